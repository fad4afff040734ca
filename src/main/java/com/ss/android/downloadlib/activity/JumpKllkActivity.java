/*
 * Reads a package name, an id and optional flags from the launching intent, passes them to
 * AppJumpHelper.startJump and then closes itself. handleIntent chooses between a backup-key jump
 * and a settings-controlled jump, and onPause closes the activity once it leaves the foreground.
 */
package com.ss.android.downloadlib.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.DownloadSettings;
import com.ss.android.downloadlib.ht.AppJumpHelper;
import com.ss.android.downloadlib.q.DownloadLogger;
import com.ss.android.socialbase.appdownloader.ActivityHelper;

public class JumpKllkActivity extends TTDelegateActivity {
    @Override
    protected void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            DownloadLogger.getInstance().log("handleIntent is null");
            ActivityHelper.finishActivity(this);
            return;
        }
        // Extras use short keys: "p" holds the package and "id" holds a long that is 0 when
        // absent.
        String mPackage = intent.getStringExtra("p");
        long id = intent.getLongExtra("id", 0L);
        if (TextUtils.isEmpty(mPackage) || id == 0L) {
            DownloadLogger.getInstance().log("getPackage or id is null");
            ActivityHelper.finishActivity(this);
        }
        boolean isAutoDowning = intent.getBooleanExtra("dl", false);
        String backUpKey = intent.getStringExtra("bk");
        // The backup-key path runs only when "dl" is true and "bk" is non-empty; it passes true to
        // startJump and closes at once.
        if (isAutoDowning & !TextUtils.isEmpty(backUpKey)) {
            AppJumpHelper.startJump(this, mPackage, id, backUpKey, true);
            ActivityHelper.finishActivity(this);
            return;
        }
        // When the "ab" setting is 1 the activity is left open after the jump
        int aId = DownloadSettings.getSettings().optInt("ab", 0);
        AppJumpHelper.startJump(this, mPackage, id,  aId == 1);
        if (aId != 1) {
            ActivityHelper.finishActivity(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closing on pause keeps the activity from staying in the back stack after another screen
        // comes to the front.
        ActivityHelper.finishActivity(this);
    }
}
