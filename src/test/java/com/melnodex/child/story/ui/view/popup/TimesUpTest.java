/*
 * Runs the sleep timer and the time's-up screen under Robolectric with native graphics. The timer
 * test picks the second option in TimerDialog while registered on the default EventBus. It then
 * advances the main looper's clock and expects exactly one VideoEvent at the fifteenth minute. The
 * other test shows the time's-up dialog, checks that Back leaves it up, and answers the
 * multiplication quiz opened from its back icon: a wrong choice keeps both dialogs up, and the
 * right one closes both. clickChoice lays out the quiz list so its cells exist, then taps one by
 * whether it matches.
 */
package com.melnodex.child.story.ui.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.messagemgr.events.TypedEvents;
import com.melnodex.child.story.ui.controller.SleepTimer2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sleep timer's dialog (TimerDialog, SleepTimer2) and the time's-up screen (PopupHelper). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimesUpTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    final List<Object> fired = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Subscribe
    public void onTimeUp(TypedEvents.VideoEvent event) {
        fired.add(event);
    }

    @Test
    public void timerPickedInTheDialogFiresAfterItsMinutes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TimerDialog dialog = new TimerDialog(main, R.style.DialogRight);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = dialog.findViewById(R.id.rv);
        assertEquals(9, options.getAdapter().getItemCount());
        // Registering just before the click means only events from the chosen timer reach
        // onTimeUp.
        EventBus.getDefault().register(this);
        try {
            options.getChildAt(1).findViewById(R.id.tv).performClick(); // 15 minutes
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(15, SleepTimer2.getInstance().getMinutes());
            // Fourteen simulated minutes stop short of the deadline; the next minute reaches
            // fifteen, so the event must arrive in that step and only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
            assertTrue(fired.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals(1, fired.size());
            assertEquals(0, SleepTimer2.getInstance().getMinutes());
        } finally {
            // Unregistering in finally keeps this instance off the process-wide bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void timesUpScreenClosesOnlyThroughTheMathQuiz() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupHelper.show(main);
        Dialog timesUp = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = timesUp.getWindow().getDecorView();
        Screenshot.assertLaidOut(screen, timesUp.findViewById(R.id.v_play), timesUp.findViewById(R.id.iv_back));
        Screenshot.write(screen, "times-up");
        // Back on the dialog must not close it, which leaves the quiz as the only way out.
        timesUp.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timesUp.isShowing());
        timesUp.findViewById(R.id.iv_back).performClick();
        Dialog quiz = ShadowDialog.getLatestDialog();
        assertNotSame(timesUp, quiz);
        RecyclerView choices = quiz.findViewById(R.id.rv);
        String question = ((TextView) quiz.findViewById(R.id.tv_addition)).getText().toString();
        // The question reads like 3x4=?: dropping =? and splitting on x gives 3 and 4, so the
        // answer is 12.
        String[] ab = question.replace("=?", "").split("x");
        int answer = Integer.parseInt(ab[0]) * Integer.parseInt(ab[1]);
        // a wrong choice only brings a new question
        clickChoice(choices, answer, false);
        assertTrue(timesUp.isShowing());
        // The wrong choice brought a new question, so the answer is worked out again from the
        // fresh text.
        question = ((TextView) quiz.findViewById(R.id.tv_addition)).getText().toString();
        ab = question.replace("=?", "").split("x");
        clickChoice(choices, Integer.parseInt(ab[0]) * Integer.parseInt(ab[1]), true);
        assertFalse(quiz.isShowing());
        assertFalse(timesUp.isShowing());
    }

    static void clickChoice(RecyclerView choices, int answer, boolean right) {
        // A RecyclerView creates child views only when measured and laid out; at 800 by 4000
        // pixels all eight cells must be present, as the count check requires.
        choices.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 800, 4000);
        assertEquals(8, choices.getChildCount());
        for (int i = 0; i < choices.getChildCount(); i++) {
            TextView cell = choices.getChildAt(i).findViewById(R.id.tv_sum);
            // Comparing the match with right picks the wanted kind of cell. With answer 12 and
            // right false, a cell showing 12 is skipped and the first other cell is clicked; if no
            // cell qualifies, nothing is clicked.
            if ((Integer.parseInt(cell.getText().toString()) == answer) == right) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
