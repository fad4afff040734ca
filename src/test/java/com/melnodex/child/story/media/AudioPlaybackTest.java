package com.melnodex.child.story.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Songs of the audio page, played through PlayService, in the play modes and with a sleep timer. */
@RunWith(RobolectricTestRunner.class)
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

    /** Opens the audio page (swiped to, as a user does), the album "Sunny Morning Songs", taps a song. */
    ListView tapSong(int index) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        View album = null;
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (hasText(albums.getChildAt(i), "Sunny Morning Songs")) {
                album = albums.getChildAt(i);
            }
        }
        album.performClick();
        run(800);
        ListView songs = main.findViewById(R.id.lv_audios);
        int pos = songs.getHeaderViewsCount() + index;
        songs.performItemClick(songs.getChildAt(pos), pos, 0);
        run(800);
        return songs;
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
        PlayActivity player = openPlayer();
        TextView title = player.findViewById(R.id.tv_name);
        assertEquals("Good Morning Sunbeam", title.getText().toString());
        int before = MainPlayController.getInstance().getDuration(); // the service's play position
        run(1500);
        int after = MainPlayController.getInstance().getDuration();
        assertTrue(before + " -> " + after, after >= before + 1000);
        assertTrue(MainPlayController.getInstance().isPlaying());
        // the floating view on the tab bar spins the song's cover while it plays
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        View floating = tabs.getChildAt(2).findViewById(R.id.v_floating_aucio);
        assertEquals(View.VISIBLE, floating.findViewById(R.id.iv_mask).getVisibility());
        assertEquals(View.INVISIBLE, floating.findViewById(R.id.iv_play).getVisibility());
    }
}
