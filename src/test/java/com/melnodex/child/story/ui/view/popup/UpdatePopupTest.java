/*
 * Tests the update popup shown when the installed version is below the server's newest. Both tests
 * set AppEnvironment.VERSION to 0, start the main activity, wait for the config answer and read
 * the latest popup, then restore the changed static fields in finally. The first test checks the
 * notes and that update opens the store page. It also checks that on the hht channel the same
 * button queues a DownloadManager request whose file is fetched in full. The second test checks
 * that later lets the popup return on the next config load while ignore keeps it away.
 */
package com.melnodex.child.story.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.config.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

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
            // The store intent is taken off the started-activity queue before the channel changes.
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.melnodex.child.story", market.getDataString());

            // on the "hht" channel the package that the answer names is fetched, all 2048 bytes of it
            AppEnvironment.UMENG_CHANNEL = "hht";
            // The same popup is clicked again after the channel changes, so the button has to read
            // the channel at click time.
            popup.getContentView().findViewById(R.id.dialog_btn_sure).performClick();
            DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            // The first request queued on the shadow DownloadManager holds the package URI, which
            // is then opened directly.
            String apk = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
            try (InputStream in = new URL(apk).openStream()) {
                assertEquals(2048, in.readAllBytes().length);
            }
        } finally {
            // Static fields outlive the test, so both are put back even when an assertion fails.
            AppEnvironment.VERSION = installed;
            AppEnvironment.UMENG_CHANNEL = "";
        }
    }

    @Test
    public void laterClosesThePopupAndIgnoreKeepsThatVersionFromComingBack() throws Exception {
        int installed = AppEnvironment.VERSION;
        AppEnvironment.VERSION = 0;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            LocalServers.settle(1000);
            // Each round needs an UpdatePopup showing at its start, so the ignore round also
            // proves that later let the popup come back.
            for (int id : new int[]{R.id.dialog_btn_cancel, R.id.dialog_btn_ignore}) {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue(popup instanceof UpdatePopup && popup.isShowing()); // after "later" it comes back
                popup.getContentView().findViewById(id).performClick();
                assertFalse(popup.isShowing());
                AppConfig.load(); // as the program's next start does
                LocalServers.settle(1000);
            }
            // the ignored version is offered no more
            PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The latest popup may be the ignored one, now closed, or a popup of another kind;
            // either way, no showing UpdatePopup is allowed.
            assertFalse(last instanceof UpdatePopup && last.isShowing());
        } finally {
            AppEnvironment.VERSION = installed;
        }
    }
}
