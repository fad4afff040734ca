/*
 * Robolectric tests that go from the home page's video tab into an album's video list and on to
 * PlayActivity, then check playback, player controls, caching, downloads and error pages against
 * local servers. The static helpers chain together. videoPage opens MainActivity on pager page 1,
 * openAlbum taps an album and builds the VideoListActivity from the intent MainActivity started,
 * and tapVideo taps a video and builds PlayActivity the same way, then calls startSurfaces. Tests
 * check which source was opened by comparing HostMedia.lastSource with proxy URLs or download file
 * paths. run advances the main looper's clock while background threads get real time.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheFragment;
import com.melnodex.child.story.ui.frg.buy.BuyVipFragment;
import com.melnodex.child.story.ui.fragment.MvPlayerFragment;
import com.melnodex.child.story.ui.view.popup.PopupHelper;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import contentserver.ContentServer;

/** Watching a video: from an album's list on the home page into PlayActivity's player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {
    /**
     * Remote URL of the album's first video. The first test expects the proxy to serve it under
     * its Uri.encode form and to report it cached afterwards.
     */
    static final String FIRST_URL = "http://cdn.kidtunes.example/media/video/380101.mp4";

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test of the class, before the per-test call below.
        LocalServers.start();
    }

    @Before
    public void host() throws Exception {
        // Also called before every test, because two tests call ContentServer.stop() partway
        // through and the tests after them still need the servers.
        LocalServers.start();
        HostMedia.install();
    }

    @Test
    public void tappedVideoPlaysThroughTheProxyFromTheServer() throws Exception {
        PlayActivity play = tapVideo("Twinkle Garden Songs", "Little Star Shines");
        VideoCacheFragment player = player(play);
        assertTrue(player.isPlaying());
        int position = player.getCurrentPosition();
        run(1000);
        assertTrue(player.getCurrentPosition() > position);
        assertTrue(((SeekBar) play.findViewById(R.id.mv_progress)).getProgress() > 0);
        assertEquals("Little Star Shines", text(play, R.id.mv_title));
        assertEquals("http://127.0.0.1:" + port(HostMedia.lastSource) + "/" + Uri.encode(FIRST_URL), HostMedia.lastSource);
        assertTrue(VideoCacheHelper.getProxy(play).isCached(FIRST_URL));
    }

    @Test
    public void debuggableBuildPlaysThroughMvCacheManagersLocalProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the debuggable flag on the shared Application and re-inits AppEnvironment so the
        // flag is read. The finally block clears the flag and re-inits, so later tests in the same
        // runtime see the non-debuggable setup again.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppEnvironment.init(app);
        try {
            PlayActivity play = tapVideo("Twinkle Garden Songs", "Rainy Day Stomp");
            Fragment page = play.getSupportFragmentManager().findFragmentById(R.id.fl_play);
            // In this mode the fragment is read as an MvPlayerFragment, so the player() helper,
            // which casts to VideoCacheFragment, is not used here.
            MvPlayerFragment player = (MvPlayerFragment) page.getChildFragmentManager().findFragmentById(R.id.layout_melnodex_player);
            // the player asks before streaming over mobile data (the host's network is mobile)
            find(play.findViewById(R.id.common_dialog), View.NO_ID, "继续播放").performClick();
            startSurfaces(play);
            // Unlike the proxied URL in the first test, this source keeps the video's plain path
            // after the port instead of the encoded full URL.
            assertEquals("http://127.0.0.1:" + port(HostMedia.lastSource) + "/media/video/380103.mp4", HostMedia.lastSource);
            assertTrue(player.isPlaying());
            assertTrue(player.getCurrentPosition() > 0);
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            AppEnvironment.init(app);
        }
    }

    @Test
    public void albumTappedInACategoryPlaysItsFirstVideoAndOffersTheOtherAlbums() throws Exception {
        VideoAlbum category = new VideoAlbum();
        category.id = 401;
        category.name = "Animal Friends";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
        // The category travels as the "videoAlbum" extra. AlbumListActivity is built directly,
        // without going through MainActivity.
        intent.putExtra("videoAlbum", category);
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        run(1500);
        itemOf(findScrolling(albums.getWindow().getDecorView(), R.id.tv_album_name, "Captain Kipi")).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started(albums)).setup().get();
        startSurfaces(play);
        assertTrue(player(play).isPlaying());
        assertEquals("Kipi and the Whale", text(play, R.id.mv_title));
        // The rec_layout list below the player offers other albums, so one of them must appear as
        // a tv_name row.
        assertNotNull(find(play.findViewById(R.id.rec_layout), R.id.tv_name, "Twinkle Garden Songs"));
    }

    @Test
    public void playedAlbumShowsInTheVideoPagesHistory() throws Exception {
        tapVideo("Hoppy Frog Dance", "Lily Pad Hop");
        // A new MainActivity is built after playback, so the history row has to come from state
        // saved during play rather than from a view that was already on screen.
        MainActivity main = videoPage();
        assertNotNull(find(main.getWindow().getDecorView(), R.id.tv_history_name, "Lily Pad Hop"));
    }

    @Test
    public void nextPlaysTheAlbumsNextVideo() throws Exception {
        PlayActivity play = tapVideo("Twinkle Garden Songs", "Little Star Shines");
        play.findViewById(R.id.mv_btnnext).performClick();
        startSurfaces(play);
        assertEquals("Sunflower Clap", text(play, R.id.mv_title));
        assertTrue(player(play).isPlaying());
        // Next after 380101 is expected to load 380102, the following id in the same album.
        assertTrue(HostMedia.lastSource.endsWith("380102.mp4"));
    }

    @Test
    public void lockedPlayerIgnoresItsOtherControls() throws Exception {
        PlayActivity play = tapVideo("Twinkle Garden Songs", "Sunflower Clap");
        play.findViewById(R.id.video_lock_op).performClick();
        // Tapped while locked. The unchanged title and continuing playback after 1000 ms show that
        // the tap was ignored.
        play.findViewById(R.id.mv_btnnext).performClick();
        run(1000);
        assertEquals("Sunflower Clap", text(play, R.id.mv_title));
        assertTrue(player(play).isPlaying());
    }

    @Test
    public void sleepTimerStopsTheVideoAndShowsTheTimesUpScreen() throws Exception {
        PlayActivity play = tapVideo("Twinkle Garden Songs", "Rainy Day Stomp");
        play.findViewById(R.id.iv_timer).performClick();
        run(200);
        Dialog timer = ShadowDialog.getLatestDialog();
        // Picks the 15-minute row (tv text "15分钟") inside the timer dialog's own view tree.
        find(timer.getWindow().getDecorView(), R.id.tv, "15分钟").performClick();
        run(500);
        assertFalse(timer.isShowing());
        // The timer label no longer shows the default R.string.timer text once a countdown is
        // running.
        assertNotEquals(play.getString(R.string.timer), text(play, R.id.tv_timer));
        // Advances the looper clock directly rather than calling run(). At 10 ms of real sleep per
        // 50 ms step, run() would need 18000 steps, about 180 s of wall time, for 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupHelper);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player(play).isPlaying());
    }

    @Test
    public void cachedEpisodeDownloadsAndThenPlaysOfflineFromItsFile() throws Exception {
        VideoListActivity list = openAlbum("Bubble Bath Tunes");
        PlayActivity play = tapVideo(list, "Rub a Dub Bubbles");
        play.findViewById(R.id.v_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView episodes = dialog.findViewById(R.id.rv);
        run(200);
        itemOf(find(episodes, R.id.mine_item_title, "Duckie Paddle")).performClick();
        // Polls for up to 20 s of wall-clock time for id 380302 to be marked downloaded, advancing
        // the looper 200 ms per pass. If the download never finishes, the loop just ends and the
        // later icon assertion fails.
        long end = System.currentTimeMillis() + 20000;
        while (!StoryLocalManager.getInstance().isDownloaded(380302)
                && System.currentTimeMillis() < end) {
            run(200);
        }
        dialog.dismiss();
        // Reopening the dialog rebuilds its list, so the row reflects the finished download.
        play.findViewById(R.id.v_download).performClick();
        run(200);
        View done = itemOf(find(ShadowDialog.getLatestDialog().findViewById(R.id.rv), R.id.mine_item_title, "Duckie Paddle"));
        ImageView state = done.findViewById(R.id.iv_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        // The state icon is checked by the drawable resource it was created from, as the shadow
        // records it.
        assertEquals(R.drawable.ic_state_download, shadowOf(state.getDrawable()).getCreatedFromResId());
        play.finish();

        // With the content server stopped, a network source could not play, so the remaining
        // playback must come from the downloaded file.
        ContentServer.stop();
        play = tapVideo(list, "Duckie Paddle");
        assertTrue(player(play).isPlaying());
        // The local file path is built from the name "380302-0" and extension "mp4".
        assertEquals(DownloadPaths.getDownloadFilePath("380302-0", "mp4"), HostMedia.lastSource);
    }

    @Test
    public void episodesOfAnAlbumWithTheBanFlagCannotBeCached() throws Exception {
        PlayActivity play = tapVideo("Hoppy Frog Dance", "Lily Pad Hop");
        // Captured before the tap, so assertSame below proves that no new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        play.findViewById(R.id.v_download).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(play.getString(R.string.ban_down), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoWhoseUrlFailsShowsThePlayersErrorPage() throws Exception {
        VideoListActivity list = openAlbum("Hoppy Frog Dance");
        // Stopped only after the list has loaded, so that loading the list still succeeds and only
        // the video's own URL fails.
        ContentServer.stop();
        PlayActivity play = tapVideo(list, "Frog Jump Jive");
        assertEquals(View.VISIBLE, play.findViewById(R.id.layout_endpage).getVisibility());
        assertTrue(!player(play).isPlaying());
    }

    @Test
    public void buyVipButtonClosesThePlayerAndOpensTheVipPage() throws Exception {
        PlayActivity play = tapVideo("Twinkle Garden Songs", "Little Star Shines");
        Screenshot.write(play.getWindow().getDecorView(), "player");
        play.findViewById(R.id.buy_vip_tv).performClick();
        run(500);
        assertTrue(play.isFinishing());
        // The VIP page is read from the static MainActivity.Instance, not from an activity this
        // test built.
        MainActivity main = MainActivity.Instance;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout) instanceof BuyVipFragment);
        Screenshot.write(main.getWindow().getDecorView(), "vip_page_from_player");
    }

    static MainActivity videoPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // Page index 1 of vp_main holds the video tab. The run(1500) that follows gives its lists
        // time to load.
        pager.setCurrentItem(1);
        run(1500);
        return main;
    }

    static VideoListActivity openAlbum(String album) throws Exception {
        MainActivity main = videoPage();
        // The search is limited to the pager, so album names elsewhere in MainActivity are not
        // matched.
        itemOf(findScrolling(main.findViewById(R.id.vp_main), R.id.tv_album_name, album)).performClick();
        // Builds the list screen from the intent MainActivity actually started, so the extras
        // passed are the app's own.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, started(main)).setup().get();
        run(1000);
        return list;
    }

    static PlayActivity tapVideo(String album, String video) throws Exception {
        return tapVideo(openAlbum(album), video);
    }

    static PlayActivity tapVideo(VideoListActivity list, String video) throws Exception {
        itemOf(findScrolling(list.getWindow().getDecorView(), R.id.tv_video_name, video)).performClick();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started(list)).setup().get();
        startSurfaces(play);
        return play;
    }

    /** Lets the player set up, gives its surface (as the host does), then plays for 3 s. */
    static void startSurfaces(Activity play) throws Exception {
        run(1000);
        HostMedia.createSurfaces(play.getWindow().getDecorView());
        // The 3000 ms after createSurfaces is the playing time that later position and progress
        // checks rely on.
        run(3000);
    }

    /**
     * The player sits two fragment managers deep, the R.id.layout_melnodex_player child of the
     * fragment in R.id.fl_play. The cast throws ClassCastException if that child is another player
     * type.
     */
    static VideoCacheFragment player(PlayActivity play) {
        Fragment page = play.getSupportFragmentManager().findFragmentById(R.id.fl_play);
        return (VideoCacheFragment) page.getChildFragmentManager().findFragmentById(R.id.layout_melnodex_player);
    }

    static int port(String url) {
        // Uri.getPort gives -1 when the URL has no explicit port, so the expected string would
        // then contain ":-1" and fail to match.
        return Uri.parse(url).getPort();
    }

    static Intent started(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call returns the next one
        // started, or null, which the assertion rejects.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for ms of its clock while other threads (server, proxy) get real time. */
    static void run(long ms) throws InterruptedException {
        // Runs in 50 ms looper steps, each followed by 10 ms of real sleep. run(1000) is 20 steps,
        // about 200 ms of wall time, and a value that is not a multiple of 50 rounds up: run(120)
        // runs steps at t=0, 50 and 100, so 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Prints the view tree, one line per view indented two spaces per level and prefixed "EXPL".
     * Each line shows class, id entry name, quoted text, size and the visibility code.
     */
    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        // getResourceEntryName throws for ids not found in resources, such as generated ones. The
        // exception is swallowed and the id part left empty.
        try { id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("EXPL " + indent + v.getClass().getSimpleName() + id + text + " [" + v.getWidth() + "x" + v.getHeight() + "] " + v.getVisibility());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    /**
     * Depth-first, parent before children, returning the first match. The id must be equal, so
     * View.NO_ID matches views without an id, as the mobile-data dialog lookup uses. contentEquals
     * compares characters, so styled text still matches.
     */
    static TextView find(View v, int id, String text) {
        if (v instanceof TextView && v.getId() == id && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Finds the text in the lists under root, scrolling them down until it shows. */
    static TextView findScrolling(View root, int id, String text) throws Exception {
        // Makes up to 10 attempts, scrolling and waiting 100 ms of looper time between them. It
        // returns null if the text never appears, and itemOf's assertNotNull then fails the test.
        for (int i = 0; i < 10; i++) {
            TextView found = find(root, id, text);
            if (found != null) {
                return found;
            }
            scrollLists(root);
            run(100);
        }
        return null;
    }

    static void scrollLists(View v) {
        // Only RecyclerViews that are shown are scrolled, each by half its height, so a list with
        // height 0 does not move. The walk does not descend into a RecyclerView, and AbsListView
        // lists are not scrolled.
        if (v instanceof RecyclerView && v.isShown()) {
            v.scrollBy(0, v.getHeight() / 2);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The list item (a child of a RecyclerView or GridView) holding v. */
    static View itemOf(View v) {
        assertNotNull(v);
        // Climbs until the parent is a RecyclerView or AbsListView. Without such an ancestor it
        // reaches the top of the hierarchy, where the parent is not a View, and the cast throws.
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof android.widget.AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
