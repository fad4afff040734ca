package com.melnodex.child.games.babysong.ui.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.setting.FeedbackActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /** Opens the "me" tab of a freshly started MainActivity and returns its page. */
    public static MeFragment openMeTab(MainActivity activity) throws InterruptedException {
        ViewGroup panel = activity.findViewById(R.id.main_tab_panel);
        panel.getChildAt(2).performClick();
        LocalServers.settle(100);
        return (MeFragment) activity.getSupportFragmentManager().findFragmentByTag("me");
    }

    @Test
    public void meTabShowsMePageAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragment me = openMeTab(activity);
        assertNotNull(me);
        assertTrue(me.isVisible());
        View page = me.getView();

        int[] rows = {R.id.fl_play_his, R.id.fl_down, R.id.cl_feedback, R.id.cl_setting};
        Class<?>[] screens = {HistoryActivity.class, DownloadMgtActivity.class, FeedbackActivity.class,
                com.melnodex.child.games.babysong.ui.setting.SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        page.findViewById(R.id.cl_lan).performClick();
        LocalServers.settle(50);
        assertNotNull(shadowOf(activity.getWindow().getDecorView()).toString());

        // back to the play tab: the me page hides again
        ((ViewGroup) activity.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        LocalServers.settle(50);
        assertTrue(me.isHidden());
    }
}
