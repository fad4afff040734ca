package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.fragment.AudioPlayFragment;
import com.melnodex.child.story.ui.fragment.InputMethodFragment;
import com.melnodex.child.story.ui.fragment.VideoPlayFragment;

import java.util.List;

/**
 * The player screen. It hosts either AudioPlayFragment (the audio player of the current
 * chapter) or VideoPlayFragment (a video album, an album with the albums that follow it, or the
 * video list MediaManager already holds), and switches from audio to video in place.
 */
public class PlayActivity extends BaseActivity {
    /**
     * The same key keeps, in the saved state, which player is shown.
     */
    private static final String EXTRA_AUDIO = "is_audio";
    private static final String EXTRA_FROM = "from_page";
    private static final String EXTRA_ALBUM = "videoAlbum";
    private static final String EXTRA_TAB_ALBUMS = "tabAlbums";

    private boolean audio;

    /**
     * Opens the player for what MediaManager / PlaybackState hold now: the audio player when
     * audio is true, else the video player.
     */
    public static void startPlay(Activity activity, boolean audio) {
        // An empty fromPage stands for no named origin page.
        startWithFlag(activity, audio, "");
    }

    /**
     * Like startPlay; fromPage names the page the player was opened from.
     */
    public static void startWithFlag(Context context, boolean audio, String fromPage) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_AUDIO, audio);
        intent.putExtra(EXTRA_FROM, fromPage);
        context.startActivity(intent);
    }

    /**
     * Plays a video album.
     */
    public static void startVideo(Context context, VideoAlbum album) {
        startVideoWithAlbums(context, album, null);
    }

    /**
     * Plays a video album; nextAlbums (may be null) are offered as the albums to go on with.
     */
    public static void startVideoWithAlbums(Context context, VideoAlbum album, List<VideoAlbum> nextAlbums) {
        Intent intent = newIntent(context);
        intent.putExtra(EXTRA_ALBUM, album);
        // The next albums travel as a JSON string. A null or empty list leaves the extra out, so
        // VideoPlayFragment gets null for it.
        if (nextAlbums != null && !nextAlbums.isEmpty()) {
            intent.putExtra(EXTRA_TAB_ALBUMS, GsonHelper.getGson().toJson(nextAlbums));
        }
        context.startActivity(intent);
    }

    private static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PlayActivity.class);
        // Starting from a context that is not an activity needs a new task; from an activity, the
        // player joins that activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // On recreation the fragment manager restores the shown player itself. Only the audio flag
        // is read back, so the restored fragment is not replaced.
        if (savedInstanceState == null) {
            showIntent(getIntent());
        } else {
            audio = savedInstanceState.getBoolean(EXTRA_AUDIO);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the latest request, so later reads see the same extras showIntent
        // used.
        setIntent(intent);
        showIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_AUDIO, audio);
    }

    private void showIntent(Intent intent) {
        audio = intent.getBooleanExtra(EXTRA_AUDIO, false);
        if (audio) {
            // -1: no pending seek, play on from where the chapter is.
            showFragment(AudioPlayFragment.newInstance(-1));
        } else {
            // startPlay and startWithFlag put no album, so album is null and is passed on as null.
            VideoAlbum album = (VideoAlbum) intent.getSerializableExtra(EXTRA_ALBUM);
            showFragment(VideoPlayFragment.newInstance(0, false, 0, album,
                    intent.getStringExtra(EXTRA_TAB_ALBUMS)));
        }
    }

    /**
     * Switches the player in place. From the audio player to video (audio false), the video
     * player takes the current chapter's book and starts at seekPos milliseconds.
     *
     * @param audio  true for the audio player, false for the video player
     * @param gameId the album to play as video; 0 for the current book
     * @param seekPos start position (video: milliseconds; audio: on the player's 0..1000 scale,
     *                -1 for none)
     */
    public void changeAudioOrVideo(boolean audio, int gameId, int seekPos) {
        // The old mode is read before the field changes, so VideoPlayFragment can be told whether
        // the switch came from the audio player.
        boolean fromAudio = this.audio;
        this.audio = audio;
        if (audio) {
            showFragment(AudioPlayFragment.newInstance(seekPos));
        } else {
            showFragment(VideoPlayFragment.newInstance(gameId, fromAudio, seekPos, null, null));
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets a switch that arrives after onSaveInstanceState go through
        // instead of throwing; such a change may be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_play, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The player gets the back key first (e.g. to leave its locked or menu state).
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_play);
            // Only an InputMethodFragment can consume the key; otherwise back is handled as usual.
            if (fragment instanceof InputMethodFragment
                    && ((InputMethodFragment) fragment).handleKey(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
