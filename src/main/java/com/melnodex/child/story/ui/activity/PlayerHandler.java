package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * The tablet home's media observer: a handler on the main thread that TabletMainActivity hands to
 * DataManager when it connects the player.
 */
public class PlayerHandler extends Handler {
    public PlayerHandler() {
        super(Looper.getMainLooper());
    }
}
