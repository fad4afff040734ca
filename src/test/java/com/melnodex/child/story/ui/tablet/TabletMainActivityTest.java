/*
 * Runs TabletMainActivity in a landscape tablet configuration and checks its tabs, search,
 * hand-off to playback, kept series, cache clearing, play mode and back handling. start() builds
 * the activity from an explicit component intent and waits for the first load. The helpers tab,
 * search and tapRow each click and then wait, while nav and content read the texts of a page's
 * module_recycler_view and module_contain lists. Player state lives in static fields, so the
 * player controller is disconnected before each build and PlaybackState is cleared after each
 * test.
 */
package com.melnodex.child.story.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.base.db.LoadDbManager;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.activity.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.melnodex.child.games.babysong.ui.main.MainPagesTest.texts;

/** The tablet home, started by the host as its manifest declares it, with the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // screenshots
public class TabletMainActivityTest {
    /**
     * Built fresh in start() before each test.
     */
    private TabletMainActivity activity;

    @Before
    public void start() throws Exception {
        LocalServers.start();
        // an earlier test's player service (Robolectric keeps statics): the activity binds this app's own
        MainPlayController.getInstance().disconnect2(false);
        // An explicit component intent with no extras starts the activity the way its manifest
        // entry allows.
        Intent intent = new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), TabletMainActivity.class.getName()));
        activity = Robolectric.buildActivity(TabletMainActivity.class, intent).setup().get();
        LocalServers.settle(1000);
    }

    @After
    public void clearPlayerState() {
        // the process-wide player state (Robolectric keeps statics between tests)
        PlaybackState.clearState();
        // Reset to 0 because the play-mode test sets it to 1.
        PlaybackState.mPlayMode = 0;
    }

    /** Taps the navigator's tab and returns that tab's page. */
    private View tab(int index, String tag) throws InterruptedException {
        ((ViewGroup) activity.findViewById(R.id.navigator_tab_container)).getChildAt(index).performClick();
        LocalServers.settle(1000);
        // The page is found by fragment tag, so tag must match the one the activity used. isShown
        // also requires every parent to be visible.
        View page = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertTrue(page.isShown());
        return page;
    }

    private static List<String> nav(View page) {
        return texts(page.findViewById(R.id.module_recycler_view));
    }

    private static List<String> content(View page) {
        return texts(page.findViewById(R.id.module_contain));
    }

    /** Taps the row of the list that shows text. */
    private static void tapRow(RecyclerView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                View target = row.findViewById(R.id.album_item_layout);
                (target != null ? target : row).performClick();
                LocalServers.settle(1000);
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private View search(String word) throws InterruptedException {
        View page = tab(4, "search");
        EditText box = page.findViewById(R.id.search_head_edit);
        box.setText(word);
        // Both an editor action with id 0 and an Enter key-down are sent, so the search runs
        // whichever of the two the box listens for.
        box.onEditorAction(0);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        LocalServers.settle(1000);
        return page;
    }

    @Test
    public void tabsListTheServersModulesAndItems() throws Exception {
        // The cartoon page is showing at start, so it is read without tapping a tab.
        View cartoon = activity.getSupportFragmentManager().findFragmentByTag("cartoon").getView();
        assertTrue(nav(cartoon).containsAll(List.of("Momo the Panda", "Captain Kipi", "Twinkle Garden Songs")));
        assertTrue(content(cartoon).contains("1. Momo Finds a Kite"));

        View song = tab(1, "song");
        assertEquals(List.of("Sunny Morning Songs"), nav(song));
        assertTrue(content(song).containsAll(List.of("Good Morning Sunbeam", "Brush Brush Teeth")));

        View story = tab(2, "story");
        assertEquals(List.of("Lala Bedtime Stories"), nav(story));
        assertTrue(content(story).contains("The Sleepy Moon Boat"));

        View mine = tab(3, "mine");
        assertEquals(4, nav(mine).size()); // recent, songs, stories, cartoons: nothing kept yet

        // the search tab lists the server's hot words (its most played video and audio albums) until something is searched
        List<String> hot = nav(tab(4, "search"));
        assertTrue(hot.containsAll(List.of("Momo the Panda", "Lala Bedtime Stories")));
        assertFalse(hot.contains("Shape Sorter"));
    }

    @Test
    public void searchBoxListsTheMatchesAndTheirSeries() throws Exception {
        View page = search("kipi");
        assertEquals("kipi的搜索结果：", ((android.widget.TextView) page.findViewById(R.id.search_head_title)).getText().toString());
        List<String> found = content(page);
        assertTrue(found.containsAll(List.of("Captain Kipi", "Kipi and the Whale", "Kipi Builds a Raft")));
        assertFalse(found.contains("Momo Finds a Kite"));

        // more matches than a page (50): the next page loads at the list's end
        page = search("cards");
        RecyclerView list = page.findViewById(R.id.module_contain);
        // Scrolling to the last item happens twice. The first time reaches the end of the first
        // page and loads the next; the second reaches the new end after that load, where the
        // end-of-list label shows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LocalServers.settle(1000);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LocalServers.settle(300);
        assertTrue(content(page).containsAll(List.of("Word Cards 2 No. 55", "已经加载到底了")));
        Screenshot.write(activity.getWindow().getDecorView(), "tablet-search-next-page");

        // a word nothing matches leaves the list empty
        page = search("zebra");
        // Only the absence of an earlier match is checked.
        assertFalse(content(page).contains("Kipi and the Whale"));
    }

    @Test
    public void cartoonPlaysInThePlayerAndSongPlaysThroughPlayService() throws Exception {
        View cartoon = activity.getSupportFragmentManager().findFragmentByTag("cartoon").getView();
        // Tapping a cartoon row must start PlayActivity and set the controller's current item. The
        // activity is then built from that intent to check its title.
        tapRow(cartoon.findViewById(R.id.module_contain), "2. Momo Bakes Buns");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Momo Bakes Buns", MediaManager.getController().getPlayList().getCurBean().title);
        ActivityController<PlayActivity> player = Robolectric.buildActivity(PlayActivity.class, started).setup();
        LocalServers.settle(1000);
        assertEquals("Momo Bakes Buns", ((android.widget.TextView) player.get().findViewById(R.id.mv_title)).getText().toString());
        // The player is paused, stopped and destroyed so it is torn down before the song tab is
        // used.
        player.pause().stop().destroy();

        View song = tab(1, "song");
        tapRow(song.findViewById(R.id.module_contain), "Brush Brush Teeth");
        // A song goes to the play service instead: the entry at mIndex in the static chapter list
        // must be the tapped song, and a broadcast with the play action must have been sent.
        assertEquals("Brush Brush Teeth", PlaybackState.mChapterList.get(PlaybackState.mIndex).title);
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // sent is OR-ed over every broadcast the application sent, so any one with that action
            // passes.
            sent |= "melnodex.child.story.play".equals(i.getAction());
        }
        assertTrue(sent);

        // the play control's list button shows the songs of the list now playing
        activity.findViewById(R.id.tablet_play_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView rows = popup.getContentView().findViewById(R.id.tablet_data_view);
        // The popup lists four songs for the list now playing.
        assertEquals(4, rows.getAdapter().getCount());

        // closed and opened again, it still marks the chapter that starts playing
        popup.dismiss();
        activity.findViewById(R.id.tablet_play_list).performClick();
        // The same popup object shows again, so popup and rows still refer to what is on screen.
        assertTrue(popup.isShowing());
        LocalServers.settle(500);
        rows.performItemClick(rows.getChildAt(2), 2, 2); // "3 Momo Hums Along"
        LocalServers.settle(1000);
        // The playing icon must leave the second row and appear on the third, the tapped one.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.tablet_icon_playing).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.tablet_icon_playing).getVisibility());
        Screenshot.write(popup.getContentView(), "tablet-playlist");
    }

    @Test
    public void playListButtonWithNothingPlayingOnlyTells() {
        // A null chapter list stands for nothing playing, and the button then only shows a toast.
        PlaybackState.mChapterList = null;
        activity.findViewById(R.id.tablet_play_list).performClick();
        assertEquals("暂无播放内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteSeriesIsKeptInMineAndDeleted() throws Exception {
        View page = search("momo");
        // The search header grid holds the matching series; its first cell opens a panel with that
        // series' episodes.
        GridView series = page.findViewById(R.id.content_header_grid_view);
        series.getChildAt(0).findViewById(R.id.search_header_item_layout).performClick(); // "Momo the Panda"
        LocalServers.settle(1000);
        View panel = page.findViewById(R.id.module_more_video_content);
        assertTrue(panel.isShown());
        assertTrue(texts(panel).contains("1. Momo Finds a Kite"));
        page.findViewById(R.id.module_more_collect).performClick();
        // Keeping the series must write exactly one row with id 3901 to the favourite table, read
        // back through LoadDbManager.
        assertEquals(1, LoadDbManager.getInstance().queryBeans("melnodex_story_favorite_table", "id=3901").size());

        View mine = tab(3, "mine");
        assertTrue(nav(mine).contains("Momo the Panda"));
        tapRow(mine.findViewById(R.id.module_recycler_view), "Momo the Panda");
        assertTrue(content(mine).contains("1. Momo Finds a Kite"));
        mine.findViewById(R.id.title_layout_collect).performClick(); // un-keep it
        LocalServers.settle(300);
        // Un-keeping must remove the series from the mine tab's list and delete its table row.
        assertFalse(nav(mine).contains("Momo the Panda"));
        assertEquals(0, LoadDbManager.getInstance().queryBeans("melnodex_story_favorite_table", "id=3901").size());
    }

    @Test
    public void clearCacheFromTheMoreMenuEmptiesTheCache() throws Exception {
        // Writes a 2048-byte file into the directory DataPathManager gives for 11; the confirmed
        // clear must delete it.
        File cached = new File(DataPathManager.getPath(11), "cached.mp4");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        activity.findViewById(R.id.tablet_playctr_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tablet_more_popup_clear).performClick();
        // The confirm dialog is a second popup, so the latest popup is read again after the first
        // tap.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.popup_layout_clear_cache_sure).performClick();
        assertFalse(cached.exists());
        assertFalse(confirm.isShowing());
        // Only checks that a toast appeared, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playModePopupSetsTheModeThatThePlayControlShows() {
        android.widget.ImageView mode = activity.findViewById(R.id.tablet_lyric_playmode);
        mode.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Picking single mode must close the popup, set PlaybackState.mPlayMode to 1 and swap the
        // mode icon. The icon is checked by the resource its drawable was created from.
        popup.getContentView().findViewById(R.id.tablet_play_mode_single_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, PlaybackState.mPlayMode);
        assertEquals(R.drawable.tablet_icon_play_mode_single_selected, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backShowsTheQuitPopupInsteadOfLeaving() {
        // onKeyDown returning true means back was consumed. The activity keeps running until the
        // quit popup's OK button is pressed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        PopupWindow quit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(quit.isShowing());
        assertFalse(activity.isFinishing());
        quit.getContentView().findViewById(R.id.btn_ok).performClick(); // 退出
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playedSongShowsInRecentAndADownloadedOneInSongs() throws Exception {
        View song = tab(1, "song");
        tapRow(song.findViewById(R.id.module_contain), "Good Morning Sunbeam");
        RecyclerView songs = song.findViewById(R.id.module_contain);
        // Clicks the download button on the laid-out row showing "Brush Brush Teeth".
        for (int i = 0; i < songs.getChildCount(); i++) {
            if (texts(songs.getChildAt(i)).contains("Brush Brush Teeth")) {
                songs.getChildAt(i).findViewById(R.id.content_download).performClick();
            }
        }
        // Polls at most 150 times and stops as soon as a file exists at the path DownloadPaths
        // gives for that id and extension. The bound ends the wait if the file never appears.
        for (int i = 0; i < 150 && !new File(DownloadPaths.getDownloadFilePath("460202-0", "mp4")).exists(); i++) {
            LocalServers.settle(200); // the download thread starts its work 10 s after it is made
        }

        View mine = tab(3, "mine");
        // The mine tab's recent list must hold the played song, and its songs list the downloaded
        // one.
        tapRow(mine.findViewById(R.id.module_recycler_view), "最近播放");
        assertTrue(content(mine).toString(), content(mine).contains("Good Morning Sunbeam"));
        Screenshot.write(activity.getWindow().getDecorView(), "tablet-mine-recent");
        tapRow(mine.findViewById(R.id.module_recycler_view), "儿歌");
        assertTrue(content(mine).toString(), content(mine).contains("Brush Brush Teeth"));
        Screenshot.write(activity.getWindow().getDecorView(), "tablet-mine-songs");
    }
}
