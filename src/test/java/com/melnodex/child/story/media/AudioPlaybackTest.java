package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;

import org.junit.After;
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

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.PopupWindow;

import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.lyric.LyricLoader;
import com.melnodex.child.story.lyric.LyricSource;
import com.melnodex.child.story.lyric.Lyrics;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Songs of the audio page, played through PlayService, in the play modes and with a sleep timer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlaybackTest {
    MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Before
    public void freshPlayer() {
        HostMediaPlayer.install();
        // the process-wide player state of an earlier test's program (Robolectric keeps statics)
        PlaybackState.clearState();
        PlaybackState.mPlayMode = 0;
        SleepTimer.getInstance().cancel();
        MainPlayController.getInstance().disconnect2(false);
        MainPlayController.getInstance().connect();
    }

    @After
    public void stopPlaying() throws Exception {
        MainPlayController.getInstance().stop();
        run(100);
    }

    /** Opens the audio page (swiped to, as a user does), the album "Sunny Morning Songs", taps a song. */
    ListView tapSong(int index) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openAlbum(main, "Sunny Morning Songs");
        Screenshot.write(main.getWindow().getDecorView(), "audio_album_over_grid");
        ListView songs = main.findViewById(R.id.lv_audios);
        int pos = songs.getHeaderViewsCount() + index;
        songs.performItemClick(songs.getChildAt(pos), pos, 0);
        runUntil(() -> playing(), 5000);
        return songs;
    }

    @Test
    public void songsOfAnAlbumWithTheBanFlagOfferNoDownload() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openAlbum(main, "Hush Lullabies");
        ListView songs = main.findViewById(R.id.lv_audios);
        View row = songs.getChildAt(songs.getHeaderViewsCount());
        assertTrue(hasText(row, "Hush Little Lamb"));
        assertEquals(View.GONE, row.findViewById(R.id.v_download).getVisibility()); // the download area
        assertFalse(row.findViewById(R.id.download_btn).isShown());
    }

    /** Swipes to the audio page (as a user does) and taps the album. */
    public static void openAlbum(MainActivity main, String name) throws Exception {
        run(500);
        ViewPager pager = main.findViewById(R.id.vp_main);
        pager.setCurrentItem(1);
        run(300);
        pager.setCurrentItem(2);
        run(800);
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("AudioAlbumFragment")) {
                page = f.getView();
            }
        }
        RecyclerView albums = ((EasyRecyclerView) page.findViewById(R.id.rv_game_list)).getRecyclerView();
        albums.scrollToPosition(albums.getAdapter().getItemCount() - 1); // the albums follow the header rows
        run(200);
        View album = null;
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (hasText(albums.getChildAt(i), name)) {
                album = albums.getChildAt(i);
            }
        }
        album.performClick();
        run(800);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets ms pass, on the host's clock as on the wall clock, so the program's threads answer too. */
    static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs until done holds (at most maxMs): the threads of slower machines get their time. */
    static void runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 40) {
            run(40);
        }
    }

    static boolean playing() {
        return MainPlayController.getInstance().isPlaying();
    }

    static int position() {
        return MainPlayController.getInstance().getPosition();
    }

    static String playingTitle() {
        return PlaybackState.getCurrentChapter() == null ? null : PlaybackState.getCurrentChapter().title;
    }

    PlayActivity openPlayer() {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void songTappedOnAudioPagePlaysThroughPlayService() throws Exception {
        tapSong(0);
        assertTrue(PlayService.is_service_on);
        assertTrue(MainPlayController.getInstance().isPlaying());
        assertEquals("Good Morning Sunbeam", playingTitle());
        // the playback notification (NotificationHelper)
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        PlayActivity player = openPlayer();
        TextView title = player.findViewById(R.id.tv_name);
        assertEquals("Good Morning Sunbeam", title.getText().toString());
        int before = position();
        run(1500);
        int after = position();
        assertTrue(before + " -> " + after, after >= before + 1000);
        // the bar is on the fragment's 0..500 scale: about 1.5 s of the 5 s song is under a half
        SeekBar bar = player.findViewById(R.id.v_prog);
        assertTrue(bar.getProgress() + " of " + bar.getMax(), bar.getProgress() > 0 && bar.getProgress() < bar.getMax() / 2);
        Screenshot.write(player.getWindow().getDecorView(), "audio_player");
        assertTrue(MainPlayController.getInstance().isPlaying());
        // the floating view on the tab bar spins the song's cover while it plays
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        View floating = tabs.getChildAt(2).findViewById(R.id.v_floating_aucio);
        assertEquals(View.VISIBLE, floating.findViewById(R.id.iv_mask).getVisibility());
        assertEquals(View.INVISIBLE, floating.findViewById(R.id.iv_play).getVisibility());
        // the player's playlist: another song of the album is tapped there
        player.findViewById(R.id.iv_list).performClick();
        run(200);
        View playlist = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(player.getWindow().getDecorView().getWidth(), playlist.getWidth());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.data_view);
        Screenshot.assertLaidOut(playlist, playlist.findViewById(R.id.play_mode_layout), list);
        Screenshot.write(playlist, "playlist");
        list.performItemClick(null, 2, 0);
        runUntil(() -> "Momo Hums Along".contentEquals(title.getText()) && playing(), 4000);
        assertEquals("Momo Hums Along", playingTitle());
        assertEquals("Momo Hums Along", title.getText().toString());
    }

    @Test
    public void aFullyFetchedSongIsMovedIntoTheCacheAndPlaysOn() throws Exception {
        tapSong(0);
        CommonBean song = PlaybackState.getCurrentChapter();
        String key = song.tableId + "-" + song.totalChapters;
        File cached = new File(DownloadPaths.getDownloadPathOrDefault(key, "mp3"));
        runUntil(() -> cached.exists(), 3000);
        assertTrue(cached.exists());
        assertFalse(new File(DownloadPaths.getTempFilePath(key, "mp3")).exists());
        run(1000);
        assertTrue(playing());
        assertEquals("Good Morning Sunbeam", playingTitle());

        // played again, it comes from that file; paused and dragged to the middle, it stays paused there
        PlayActivity player = openPlayer();
        for (int row : new int[]{1, 0}) {
            player.findViewById(R.id.iv_list).performClick();
            run(200);
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_view)).performItemClick(null, row, 0);
            runUntil(() -> row == 0 == "Good Morning Sunbeam".equals(playingTitle()) && playing(), 4000);
            run(1000);
        }
        int duration = MainPlayController.getInstance().getDuration();
        assertTrue(duration + " ms", duration > 4900 && duration < 5100);
        player.findViewById(R.id.iv_play).performClick();
        run(300);
        assertFalse(playing());
        SeekBar bar = player.findViewById(R.id.v_prog);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        run(500);
        assertFalse(playing());
        assertTrue("at " + position(), position() >= 2400 && position() <= 2600);
    }

    /** Picks a mode in the player's play-mode popup (PlayModePopup, detail variant). */
    static void pickMode(PlayActivity player, int button) throws Exception {
        player.findViewById(R.id.iv_circle).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        run(100);
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() throws Exception {
        tapSong(0);
        PlayActivity player = openPlayer();
        pickMode(player, R.id.play_mode_single_btn);
        runUntil(() -> position() > 4000, 8000); // the 5 s song ends: single mode plays it again
        runUntil(() -> playing() && position() < 2000, 4000);
        assertTrue(playing() && position() < 2000);
        assertEquals("Good Morning Sunbeam", playingTitle());
        player.findViewById(R.id.iv_next).performClick(); // the user's next moves on in any mode
        runUntil(() -> "Brush Brush Teeth".equals(playingTitle()) && playing(), 4000);
        assertEquals("Brush Brush Teeth", playingTitle());
        pickMode(player, R.id.play_mode_circle_btn);
        runUntil(() -> "Momo Hums Along".equals(playingTitle()), 8000); // circle mode: the end moves on
        assertEquals("Momo Hums Along", playingTitle());
        player.findViewById(R.id.iv_pre).performClick();
        runUntil(() -> "Brush Brush Teeth".equals(playingTitle()) && playing(), 4000);
        assertEquals("Brush Brush Teeth", playingTitle());
        assertTrue(playing());
    }

    /** The lyric line DrawLyricView highlights: the one at the service's play position. */
    static int currentLine() {
        Lyrics.LyricProgress at = new Lyrics.LyricProgress();
        LyricLoader.getInstance().getLyric().fillPosition(MainPlayController.getInstance().getPosition(), at);
        return at.lineIndex;
    }

    static boolean drawsLyric(DrawLyricView view) {
        view.draw(new Canvas(Bitmap.createBitmap(360, 300, Bitmap.Config.ARGB_8888)));
        return view.hasLyric();
    }

    @Test
    public void lyricFollowsThePositionAndASongWithoutOneShowsTheEmptyState() throws Exception {
        tapSong(0);
        PlayActivity player = openPlayer();
        DrawLyricView lyric = player.findViewById(R.id.lyric_view);
        runUntil(() -> LyricLoader.getInstance().getState() == Lyrics.FetchState.SUCCESS && position() > 1100, 4000);
        assertEquals(Lyrics.FetchState.SUCCESS, LyricLoader.getInstance().getState());
        assertTrue(drawsLyric(lyric));
        LyricSource lrc = LyricLoader.getInstance().getLyric();
        assertEquals("Good morning sunbeam", lrc.getLines().get(0));
        int line = currentLine(); // lines at 1 s, 2 s, 3 s, 4 s
        assertTrue("line " + line, line >= 0);
        run(1000);
        assertEquals(line + 1, currentLine());
        player.findViewById(R.id.iv_next).performClick(); // an .lrcx lyric: words carry their times
        runUntil(() -> LyricLoader.getInstance().getState() == Lyrics.FetchState.SUCCESS
                && LyricLoader.getInstance().getLyric().getType() == Lyrics.LyricFormat.LRCX && playing(), 4000);
        assertEquals(Lyrics.LyricFormat.LRCX, LyricLoader.getInstance().getLyric().getType());
        assertEquals("Brush brush up", LyricLoader.getInstance().getLyric().getLines().get(0));
        runUntil(() -> position() > 2100, 4000); // its [offset:1000] moves each line 1 s later
        assertEquals(0, currentLine());
        player.findViewById(R.id.iv_next).performClick(); // no lyric on the server
        runUntil(() -> LyricLoader.getInstance().getState() == Lyrics.FetchState.FAIL, 4000);
        assertEquals("Momo Hums Along", playingTitle());
        assertEquals(Lyrics.FetchState.FAIL, LyricLoader.getInstance().getState());
        assertFalse(drawsLyric(lyric));
    }

    @Test
    public void sleepTimerStopsPlaybackAfterItsSongs() throws Exception {
        tapSong(0);
        PlayActivity player = openPlayer();
        pickMode(player, R.id.play_mode_stop_2_btn);
        assertEquals(2, SleepTimer.getInstance().getTotal());
        runUntil(() -> "Brush Brush Teeth".equals(playingTitle()) && playing(), 8000);
        assertTrue(playing());
        runUntil(() -> !playing(), 8000);
        assertFalse(playing());
        assertEquals("Brush Brush Teeth", playingTitle());
        assertEquals("小朋友，倒计时结束了~~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SleepTimer.getInstance().getTotal());
    }

    @Test
    public void vipSongIsSkippedForANonVip() throws Exception {
        tapSong(3); // "Starry Night Bells" is a VIP song; no user is signed in
        assertEquals("需购买VIP才能播放此资源，开始播放下一首", ShadowToast.getTextOfLatestToast());
        assertEquals("Good Morning Sunbeam", playingTitle());
        assertTrue(playing());
        // the VIP song's sound was never fetched
        CommonBean vip = PlaybackState.mChapterList.get(3);
        assertEquals("Starry Night Bells", vip.title);
        assertFalse(new File(DownloadPaths.getTempFilePath(vip.tableId + "-" + vip.totalChapters, "mp3")).exists());

        // in single-repeat mode too the skip moves on, once, to the next chapter (past the last: the first)
        PlayActivity player = openPlayer();
        pickMode(player, R.id.play_mode_single_btn);
        player.findViewById(R.id.iv_list).performClick();
        run(200);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.data_view)).performItemClick(null, 3, 0);
        run(100);
        int toasts = ShadowToast.shownToastCount();
        runUntil(() -> "Good Morning Sunbeam".equals(playingTitle()) && playing(), 4000);
        assertEquals("Good Morning Sunbeam", playingTitle());
        run(1500);
        assertTrue(playing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
