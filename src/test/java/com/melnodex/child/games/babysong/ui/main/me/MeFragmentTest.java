/*
 * Drives the me tab of MainActivity: its rows start the history, download and feedback screens,
 * the language row and head open popups, and the settings row sits behind a multiplication quiz.
 * openMeTab also serves other tests as the way in to this page. Each click is checked through
 * Robolectric's shadows, either by the next activity the main screen started or by the latest
 * popup the application showed.
 */
package com.melnodex.child.games.babysong.ui.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.setting.FeedbackActivity;
import com.melnodex.child.games.babysong.ui.setting.SettingActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.view.popup.LoginPopup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /**
     * Returns whichever popup the application showed last, so right after a click it is the one
     * that click opened; null if none was shown.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void settingsOpenOnlyAfterTheParentsRightAnswer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openMeTab(activity).getView();
        page.findViewById(R.id.cl_setting).performClick();
        View quiz = latestPopup().getContentView();
        GridView options = quiz.findViewById(R.id.gv_options);
        // a wrong answer: no settings; the quiz stays with a new question
        int answer = answerIndex(quiz);
        // (answer + 1) % count picks a position other than the right one and wraps at the end:
        // with 4 options and the answer at 3 it taps 0.
        options.performItemClick(null, (answer + 1) % options.getCount(), 0);
        // getNextStartedActivity removes what it returns, so null here means the wrong answer
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(latestPopup().isShowing());

        // Read again because the wrong answer replaced the question.
        int right = answerIndex(quiz);
        options.performItemClick(null, right, right);
        // The settings screen is the one activity the right answer starts, and the quiz popup
        // closes with it.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(latestPopup().isShowing());
    }

    /** The position of the right answer to the quiz's question among its options. */
    static int answerIndex(View quiz) {
        // Takes the first "a × b" in the question text; for "7 × 8" the answer is the string "56",
        // which must equal an option's text exactly.
        Matcher m = Pattern.compile("(\\d+) × (\\d+)").matcher(((TextView) quiz.findViewById(R.id.tv_ques)).getText());
        assertTrue(m.find());
        String answer = String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)));
        GridView options = quiz.findViewById(R.id.gv_options);
        // Each option view is built afresh through the adapter with no recycled view, so its text
        // comes from the data, not from what the grid has laid out.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (((TextView) options.getAdapter().getView(i, null, options)).getText().toString().equals(answer)) {
                return i;
            }
        }
        // Fails the test when no offered option equals the product.
        throw new AssertionError("no right answer offered");
    }

    /** Opens the "me" tab of a freshly started MainActivity and returns its page. */
    public static MeFragment openMeTab(MainActivity activity) throws InterruptedException {
        ViewGroup panel = activity.findViewById(R.id.main_tab_panel);
        // Child 2 of the tab panel is the me tab, as the lookup by the "me" tag below confirms;
        // child 0 is the play tab used at the end of the other test.
        panel.getChildAt(2).performClick();
        // Lets the tab's fragment transaction run before the fragment is looked up.
        LocalServers.settle(100);
        // Null if the tab did not add a fragment under this tag, which the caller's assertNotNull
        // catches.
        return (MeFragment) activity.getSupportFragmentManager().findFragmentByTag("me");
    }

    @Test
    public void meTabShowsMePageAndItsRowsOpenTheirScreens() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragment me = openMeTab(activity);
        assertNotNull(me);
        assertTrue(me.isVisible());
        View page = me.getView();
        Screenshot.write(activity.getWindow().getDecorView(), "me_page"); // over the pager's pages

        // Rows and the screens they must start are paired by index.
        int[] rows = {R.id.fl_play_his, R.id.fl_down, R.id.cl_feedback};
        Class<?>[] screens = {HistoryActivity.class, DownloadMgtActivity.class, FeedbackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            // Each click must queue exactly one start; taking it here also keeps it from being
            // seen by the next row's check.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        page.findViewById(R.id.cl_lan).performClick();
        // Only the language popup holds this view, so finding it proves the right popup opened.
        assertTrue(latestPopup().getContentView().findViewById(R.id.ll_english) != null);
        page.findViewById(R.id.cl_head).performClick();
        assertTrue(latestPopup() instanceof LoginPopup);

        // back to the play tab: the me page hides again
        ((ViewGroup) activity.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();
        // Lets the tab switch commit before the hidden state is checked.
        LocalServers.settle(50);
        assertTrue(me.isHidden());
    }
}
