package com.melnodex.child.story.util;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.melnodex.child.story.App;

/**
 * What the app knows about its runtime permissions before it explains or requests them.
 */
public class PermissionPrefs {

    /**
     * True when the permission need not be asked for: the app holds it already.
     */
    public static boolean isNotAsked(String permission) {
        // Only the grant is checked and nothing is stored. A permission revoked in settings reads
        // as not held again.
        return ContextCompat.checkSelfPermission(App.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
