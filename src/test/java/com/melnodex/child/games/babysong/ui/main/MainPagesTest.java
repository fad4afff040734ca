/*
 * Covers the ViewPager pages under MainActivity's bar, filled from the local content server. The
 * tests use index 0 for games, 1 for video, 2 for audio, 3 for cartoons and 4 for English. Static
 * helpers start the activity, step the pager to a page, fetch the view of the fragment it shows,
 * and collect every TextView text. One helper waits until an expected title appears. The tests tap
 * rows and check which activity or screen opens next. MainActivity.startPage and ChildManager's
 * sex and age group are static, so they are reset after each test.
 */
package com.melnodex.child.games.babysong.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.game.collection.GameCollectionActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.ui.util.child.ChildManager;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cache.CacheStore;
import contentserver.ContentServer;

/** The pages under MainActivity's bar, with their items from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPagesTest {

    /**
     * Runs before every test, so each one starts with servers running even when a previous test
     * stopped the content server.
     */
    @Before
    public void servers() throws Exception {
        LocalServers.start();
    }

    @After
    public void resetStartPage() {
        // The grade picker in the English test changes sex and age group; resetting them to -1 and
        // the start page to 0 keeps one test's choices from shaping the next activity.
        MainActivity.startPage = 0;
        ChildManager.setSex(-1);
        ChildManager.setAgeGroup(-1);
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the first page 800 ms to request and show its content before the caller inspects
        // it.
        LocalServers.settle(800);
        return activity;
    }

    /** Swipes page by page, as a user does, up to the given page. */
    static MainActivity showPage(int page) throws InterruptedException {
        MainActivity activity = start();
        // Steps through every index from 1 up to page with a 400 ms pause each, so each page in
        // between is created and loads in turn; for page 0 the loop does nothing.
        for (int i = 1; i <= page; i++) {
            ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(i);
            LocalServers.settle(400);
        }
        return activity;
    }

    /** The texts of every TextView under v. */
    public static List<String> texts(View v) {
        // Depth-first, so texts come in view-tree order; a TextView's own text is taken without
        // descending further, and a view that is neither a TextView nor a ViewGroup adds nothing.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static View shownPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vp_main);
        MainAdapter pages = (MainAdapter) pager.getAdapter();
        // Asking the adapter to instantiate the current position yields that position's fragment,
        // whose view is the shown page; the PagerAdapter contract pairs every instantiateItem call
        // with finishUpdate.
        View page = ((Fragment) pages.instantiateItem(pager, pager.getCurrentItem())).getView();
        pages.finishUpdate(pager);
        return page;
    }

    /** The texts under root once one of them is text; fails when it does not come. */
    static List<String> shows(View root, String text) throws InterruptedException {
        // Waits while the texts under root lack the wanted one; if it never appears, the assertion
        // message carries the full list, so a failure shows what the screen held instead.
        LocalServers.settleUntil(() -> texts(root).contains(text));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains(text));
        return shown;
    }

    /** Taps the list item that shows text. */
    static void tapItem(View root, String text) {
        // find returns null when no TextView shows exactly that text, and the loop then throws;
        // otherwise it climbs to the RecyclerView's direct child, the whole row, and clicks that.
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // The match is exact and on the whole text; the first match in depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static RecyclerView list(View page) {
        List<View> found = new ArrayList<>();
        collect(page, found);
        // Returns the first RecyclerView in depth-first order and throws when the page has none;
        // collect does not search inside a RecyclerView, so lists nested in rows are skipped.
        return (RecyclerView) found.get(0);
    }

    private static void collect(View v, List<View> out) {
        if (v instanceof RecyclerView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void gamesPageListsTheServersGameAlbumsAndGamesAndAnAlbumOpensItsGames() throws Exception {
        MainActivity activity = start();
        View page = shownPage(activity);
        // shows waits for "Shape Sorter", so the other titles checked below are read only once
        // loading has produced it.
        List<String> shown = shows(page, "Shape Sorter");
        assertTrue(shown.toString(), shown.contains("Puzzle Park"));
        assertTrue(shown.toString(), shown.contains("Color Fun"));
        // the games album's videos ("song") head the list
        assertTrue(shown.toString(), shown.contains("Rub a Dub Bubbles"));

        // Row 0 of the games list is a GridView of albums; clicking its child at position 1 must
        // start GameCollectionActivity, whose own list shows "Paint Pals" but not the main page's
        // "Shape Sorter".
        GridView albums = (GridView) list(page).findViewHolderForAdapterPosition(0).itemView;
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameCollectionActivity.class.getName(), opened.getComponent().getClassName());
        GameCollectionActivity collection = Robolectric.buildActivity(GameCollectionActivity.class, opened).setup().get();
        List<String> games = shows(collection.findViewById(R.id.fl_container), "Paint Pals");
        assertTrue(games.toString(), !games.contains("Shape Sorter"));
    }

    @Test
    public void videoPageListsItsRootAndAnAlbumOpensItsVideos() throws Exception {
        MainActivity activity = showPage(1);
        View page = shownPage(activity);
        List<String> shown = shows(page, "Twinkle Garden Songs");
        assertTrue(shown.toString(), shown.contains("Bubble Bath Tunes"));

        // The album row is clicked as a whole; the recorded intent is then used to build
        // VideoListActivity by hand, and its list must show both songs.
        tapItem(page, "Twinkle Garden Songs");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, opened).setup().get();
        List<String> listed = shows(videos.findViewById(R.id.fl_container), "Little Star Shines");
        assertTrue(listed.toString(), listed.contains("Rainy Day Stomp"));
    }

    @Test
    public void audioPageListsRoot46AndAnAlbumShowsItsSongsWhoseShareTellsItFailed() throws Exception {
        MainActivity activity = showPage(2);
        View page = shownPage(activity);
        shows(page, "Lala Bedtime Stories");

        tapItem(page, "Lala Bedtime Stories");
        // The album opens inside MainActivity's app_frg_layout rather than as a new activity, so
        // its views are read from there.
        View album = activity.findViewById(R.id.app_frg_layout);
        shows(album, "The Sleepy Moon Boat");
        Screenshot.assertLaidOut(album, album.findViewById(R.id.v_back), album.findViewById(R.id.iv_cover),
                album.findViewById(R.id.tv_title), album.findViewById(R.id.tv_coll), album.findViewById(R.id.tv_play_all),
                album.findViewById(R.id.tv_audio_nums), album.findViewById(R.id.lv_audios));
        Screenshot.write(album, "audio-album");
        // a song's share button: UMeng's share, with no platform app here, ends in its error
        View row = find(album, "The Sleepy Moon Boat");
        // Climbs from the song title until an ancestor contains an iv_share view, which is the
        // song's row.
        while (row.findViewById(R.id.iv_share) == null) {
            row = (View) row.getParent();
        }
        View share = row.findViewById(R.id.iv_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The short pause lets the share attempt finish and post its toast before the latest toast
        // is read.
        LocalServers.settle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
    }

    @Test
    public void cartoonPageShowsRoot39() throws Exception {
        // Steps to page 3 and waits for the cartoon title there.
        shows(shownPage(showPage(3)), "Momo the Panda");
    }

    @Test
    public void pagesSwipedBackToStillShowTheirItems() throws Exception {
        // After reaching page 3, stepping back to 2, 1 and 0 checks that pages left and entered
        // again still hold their items rather than coming back empty.
        MainActivity activity = showPage(3);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        pager.setCurrentItem(2);
        LocalServers.settle(400);
        pager.setCurrentItem(1);
        shows(shownPage(activity), "Twinkle Garden Songs");
        pager.setCurrentItem(0);
        shows(shownPage(activity), "Shape Sorter");
    }

    @Test
    public void englishPageLoadsItsSecondPageAtTheEndAlsoAfterAGradeChangeAndAnEmptyAlbumListsNothing() throws Exception {
        MainActivity activity = showPage(4);
        View page = shownPage(activity);
        shows(page, "ABC Sunny Phonics");
        RecyclerView albums = list(page);
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) albums.getAdapter();
        // The first load gives 30 albums; scrolling to the last position must load the next page,
        // which the test expects to add exactly one, so the count becomes 31 and item 30 is "Word
        // Cards 29".
        assertEquals(30, adapter.getCount());
        albums.scrollToPosition(albums.getAdapter().getItemCount() - 1);
        LocalServers.settleUntil(() -> adapter.getCount() > 30);
        assertEquals(31, adapter.getCount());
        VideoAlbum last = (VideoAlbum) adapter.getItem(30);
        assertEquals("Word Cards 29", last.name);

        // a grade picked in the head bar reloads page 0; the next load at the end is page 1 again
        activity.findViewById(R.id.tv_grade_age).performClick();
        // The grade button opens a popup; the test picks girl and age grid position 3, then closes
        // it, which must reload the list.
        View picker = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.ll_girl).performClick();
        ((GridView) picker.findViewById(R.id.gv_age)).performItemClick(null, 3, 3);
        picker.findViewById(R.id.iv_close).performClick();
        // A new adapter object shows the list was rebuilt from page 0 instead of appended to; its
        // count goes back to 30, and the next scroll must fetch page 1 again.
        LocalServers.settleUntil(() -> albums.getAdapter() != adapter);
        RecyclerArrayAdapter<?> regraded = (RecyclerArrayAdapter<?>) albums.getAdapter();
        assertEquals(30, regraded.getCount());
        Screenshot.write(page, "english_page_regraded");
        albums.scrollToPosition(regraded.getItemCount() - 1);
        LocalServers.settleUntil(() -> regraded.getCount() > 30);
        assertEquals(31, regraded.getCount());
        assertEquals("Word Cards 29", ((VideoAlbum) regraded.getItem(30)).name);

        // Opens the last album directly through a videoAlbum extra; after 1000 ms its list must
        // still be empty.
        Intent open = new Intent(activity, VideoListActivity.class).putExtra("videoAlbum", last);
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        LocalServers.settle(1000);
        RecyclerView listed = list(videos.findViewById(R.id.fl_container));
        assertEquals(0, ((RecyclerArrayAdapter<?>) listed.getAdapter()).getCount());
    }

    @Test
    public void stoppedServerShowsTheErrorView() throws Exception {
        // With the server stopped and CacheStore cleared, nothing can supply content, so each page
        // must show load_error; the finally restarts the servers even when an assertion fails.
        ContentServer.stop();
        CacheStore.getInstance().clear();
        try {
            MainActivity activity = start();
            shows(shownPage(activity), activity.getString(R.string.load_error));
            // the video page, swiped to, says so too
            ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
            shows(shownPage(activity), activity.getString(R.string.load_error));
            // The pause lets the video page finish drawing its error view before the screenshot is
            // taken.
            LocalServers.settle(400);
            Screenshot.write(activity.getWindow().getDecorView(), "video_page_server_stopped");
        } finally {
            LocalServers.start();
        }
    }
}
