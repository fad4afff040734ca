/*
 * Shows pages that no screen routes to inside a bare FragmentActivity, as a pager would, and
 * checks that the texts they display after loading from the local servers include known titles.
 * show adds a page, then marks it visible, then waits for its data and collects its texts through
 * MainPagesTest.texts. The other cases cover a page marked visible before it is created and a page
 * whose view is torn down and rebuilt while the fragment stays.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.ui.main.MainPagesTest;
import com.melnodex.child.games.babysong.ui.main.star.StarListFragment;
import com.melnodex.child.story.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pages that no screen opens yet work when a host shows them, as a pager would. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedPagesTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    static List<String> show(Fragment page) throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the page's view exists before the visibility
        // hint is given.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        LocalServers.settle(200);
        // Marked visible only after the view exists, the order a pager follows when turning to a
        // page that is already created.
        page.setUserVisibleHint(true);
        // The longer wait gives the page's request to the local servers time to finish and fill
        // the list.
        LocalServers.settle(1000);
        View view = page.getView();
        return MainPagesTest.texts(view);
    }

    @Test
    public void subjectsListRoot4() throws Exception {
        SubjectListFragment page = SubjectListFragment.newInstance();
        // its host shows it at once rather than in a pager
        page.getArguments().putBoolean("is_delay", false);
        List<String> shown = show(page);
        assertTrue(shown.toString(), shown.contains("Captain Kipi"));
    }

    @Test
    public void starsListRoot49() throws Exception {
        List<String> shown = show(StarListFragment.newInstance());
        assertTrue(shown.toString(), shown.contains("Kipi"));
    }

    @Test
    public void aPageShownBeforeItsViewExistsLoadsAtOnce() throws Exception {
        StarListFragment page = StarListFragment.newInstance();
        // a pager marks its first page visible before the page is created
        page.setUserVisibleHint(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        LocalServers.settle(1000);
        List<String> shown = MainPagesTest.texts(page.getView());
        assertTrue(shown.toString(), shown.contains("Kipi"));
    }

    @Test
    public void recommendationsShowTheirTabsAgainWhenTheirViewIsRebuilt() throws Exception {
        RecommendFragment page = RecommendFragment.newInstance();
        show(page);
        // as a pager or the back stack does: the view goes, the fragment stays
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        LocalServers.settle(200);
        List<String> shown = MainPagesTest.texts(page.getView());
        // A tab label that must appear again in the rebuilt view.
        assertTrue(shown.toString(), shown.contains("儿歌"));
    }

    @Test
    public void recommendationsShowTheSongThemesVideos() throws Exception {
        List<String> shown = show(RecommendFragment.newInstance());
        assertTrue(shown.toString(), shown.contains("Little Star Shines"));
    }
}
