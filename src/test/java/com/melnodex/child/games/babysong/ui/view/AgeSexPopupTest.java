/*
 * Checks the age and sex picker: a choice changes the grade parameter of request URLs, the
 * first-run picker shows after its 2 s wait only on a screen still in use, and the top bar shows
 * the age picked. The choice is kept in ChildManager's static state, so the @After hook resets it
 * to -1 for both before the next test.
 */
package com.melnodex.child.games.babysong.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.ui.util.child.ChildManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgeSexPopupTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /** The child's choice lives on in the app's singletons: back to "all ages" for the next tests. */
    @After
    public void allAges() {
        ChildManager.setSex(-1);
        ChildManager.setAgeGroup(-1);
    }

    @Test
    public void chosenSexAndAgeChangeGradeOfTheNextRequest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalServers.settle(100);
        // Before any choice both parts of grade are -1.
        assertTrue(ServerApi.getCategoryList(38, 0, 30).getUrl().contains("&grade=-1_-1"));

        // the top bar's age opens the picker: a girl of the fourth age group (3 to 5)
        main.findViewById(R.id.tv_grade_age).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof AgeSexPopup && popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_girl).performClick();
        GridView ages = popup.getContentView().findViewById(R.id.gv_age);
        // The fourth cell, position 3; with the girl chosen above the grade becomes "0_3", so girl
        // is sent as 0 and the position unchanged.
        ages.performItemClick(null, 3, 3);
        // Closing the picker applies the choice; the settle lets it be stored before the URL is
        // built.
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        LocalServers.settle(100);

        assertTrue(ServerApi.getCategoryList(38, 0, 30).getUrl().contains("&grade=0_3"));
    }

    @Test
    public void leftWithinTwoSecondsTheFirstRunPickerWaitsForTheNextStart() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroyed right after setup, so the first run's 2 s wait ends with no screen to show on.
        first.pause().stop().destroy(); // the child leaves before the picker's 2 s wait is over
        // Advances the looper clock 3 s, past the 2 s wait.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // null is accepted since no popup may have been made at all.
        assertTrue(popup == null || !popup.isShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof AgeSexPopup && popup.isShowing());
        // The picker is shown on the new screen, not on the destroyed one.
        assertEquals(main, popup.getContentView().getContext());
    }

    @Test
    public void theTopBarShowsTheAgePicked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_grade_age).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView ages = popup.getContentView().findViewById(R.id.gv_age);
        // The third cell's view is built through the adapter so its label can be read and passed
        // as the clicked view.
        View third = ages.getAdapter().getView(2, null, ages);
        String label = ((TextView) third.findViewById(R.id.tv_age)).getText().toString();
        ages.performItemClick(third, 2, 2);
        // Runs the click's effects before the screenshot.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Screenshot.write(popup.getContentView(), "age_picker");
        popup.getContentView().findViewById(R.id.iv_close).performClick();
        LocalServers.settle(100);

        assertEquals("1-3岁", label);
        // The top bar must show the very label of the cell picked.
        assertEquals(label, ((TextView) main.findViewById(R.id.tv_grade_age)).getText().toString());
    }
}
