/*
 * Checks the quit popup that Back opens on the main screen. A saved suggestion list from an
 * earlier run is written to preferences before start-up. Repeated Back presses then collect the
 * store links that the cover image opens, and these must be exactly the two packages the local
 * server offers. The test then checks the popup's title and visible cover, that cancel closes it
 * and keeps the activity, and that OK finishes it.
 */
package com.melnodex.child.story.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuitAppPopupTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void backOnTheMainScreenAsksBeforeQuitting() throws Exception {
        // an earlier run's app picks, of an app the server no longer offers
        PrefUtils.putString("key_sp_quit_ad_list", "{\"sig\":\"old\",\"list\":[{\"pic\":\"http://cdn.kidtunes.example/pic/9500.png\",\"pkg\":\"example.kidtunes.oldgame\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalServers.settle(1500); // the config and then the quit screen's app picks arrive

        // the picks shown are the server's new ones only: a tap opens that app's store page
        Set<String> offered = new HashSet<>();
        // Twenty rounds give every offered app the chance to turn up, and cancel closes each popup
        // before the next Back press.
        for (int i = 0; i < 20; i++) {
            main.onBackPressed();
            PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shown.getContentView().findViewById(R.id.ad_cover_iv).performClick();
            // getNextStartedActivity removes the intent it returns, so each round reads the intent
            // that its own tap started.
            offered.add(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
            shown.getContentView().findViewById(R.id.btn_cancel).performClick();
        }
        assertEquals(Set.of("market://details?id=example.kidtunes.doodlepad", "market://details?id=example.kidtunes.tinypiano"), offered);

        main.onBackPressed();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof QuitAppPopup && popup.isShowing());
        View view = popup.getContentView();
        // the server offers apps to try, so the popup shows one of them
        assertEquals("乐乐猜你喜欢", ((TextView) view.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ad_cover_iv).getVisibility());

        view.findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        // Cancel must leave the activity running; only OK below finishes it.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        view.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
