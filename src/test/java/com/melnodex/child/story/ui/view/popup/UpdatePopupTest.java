package com.melnodex.child.story.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdatePopupTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void anOlderInstallIsOfferedTheServersNewestVersion() throws Exception {
        int installed = AppEnvironment.VERSION;
        AppEnvironment.VERSION = 0; // an install older than the server's newest version (1)
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            LocalServers.settle(1000);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup instanceof UpdatePopup && popup.isShowing());
            assertEquals("Bedtime stories and a calmer night mode",
                    ((TextView) popup.getContentView().findViewById(R.id.update_content)).getText().toString());
            // "update now" opens the app's store page
            popup.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.melnodex.child.story", market.getDataString());
        } finally {
            AppEnvironment.VERSION = installed;
        }
    }
}
