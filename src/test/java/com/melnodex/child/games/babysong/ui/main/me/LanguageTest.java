/*
 * Checks that choosing Chinese in the me tab's language popup rebuilds the main screen and that
 * the URLs built for later requests switch their lang parameter from en to zh. The test drives the
 * screen only through view clicks, reading the popup from Robolectric's application shadow.
 */
package com.melnodex.child.games.babysong.ui.main.me;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.base.network.ServerApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void choosingChineseChangesLangOfTheNextRequest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The baseline before any choice; the category list call is used only to build a URL whose
        // query can be read.
        assertTrue(ServerApi.getCategoryList(38, 0, 30).getUrl().contains("&lang=en"));

        MeFragmentTest.openMeTab(main).getView().findViewById(R.id.cl_lan).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View english = popup.getContentView().findViewById(R.id.iv_english_checked);
        // The English check mark being visible shows English is the current language, so the later
        // zh check proves a change.
        assertTrue(english.getVisibility() == View.VISIBLE);
        popup.getContentView().findViewById(R.id.ll_chinese).performClick();
        // Gives the click time to recreate the activity and store the new language.
        LocalServers.settle(300);

        // the screen is made again in the new language, and the requests carry it
        assertNotSame(main, MainActivity.Instance);
        assertTrue(ServerApi.getCategoryList(38, 0, 30).getUrl().contains("&lang=zh"));
    }
}
