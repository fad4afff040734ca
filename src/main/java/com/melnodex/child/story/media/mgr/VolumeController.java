/*
 * Wraps the system AudioManager for the music stream through one instance created when the class
 * loads. It does nothing useful until init runs, directly or through getInstance(Context). Before
 * that, getVolume returns 0, isMuted returns false, the setters return without effect and
 * getMaxVolume returns 0. Muting drops the stream level to 0 and remembers the old level so
 * unmuting can restore it.
 */
package com.melnodex.child.story.media.mgr;

import android.content.Context;
import android.media.AudioManager;

public class VolumeController {
    private static VolumeController instance = new VolumeController();
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;

    /**
     * Holds the level before the last mute. If the stream reached 0 outside setMuted, unmuting
     * restores the last saved level, which is 0 until setMuted(true) has run.
     */
    private int savedVolume;


    public int getVolume() {
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    public void init(Context context) {
        // Each call replaces the manager and re-reads the maximum and current levels.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isMuted() {
        // Muted here means a stream level of 0, not the stream's mute flag.
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            return true;
        }
        return false;
    }

    public void setMuted(boolean muted) {
        if (audioManager == null) {
            return;
        }
        // Without this check a second mute would overwrite savedVolume with 0 and lose the level
        // to restore.
        if (muted == isMuted()) {
            return;
        }
        if (muted) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // Clears the stream mute flag before restoring the saved level.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    public void setVolume(int volume) {
        // Accepts 0 to maxVolume only; before init maxVolume is 0, so only 0 passes, and that
        // equals getVolume and returns.
        if (volume < 0 || volume > maxVolume) {
            return;
        }
        // The live stream level is compared, so a call matching the level already set is
        // skipped.
        if (getVolume() == volume) {
            return;
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            currentVolume = volume;
        }

    }

    public static VolumeController getInstance() {
        return instance;
    }

    /**
     * The shared instance, set up with context the first time one is given.
     */
    public static VolumeController getInstance(Context context) {
        // Initialises only once; a context given after that is ignored.
        if (instance.audioManager == null && context != null) {
            instance.init(context);
        }
        return instance;
    }

    public int getMaxVolume() {
        return maxVolume;
    }
}
