/*
 * Base activity giving subclasses three services: runtime permission requests reported to one
 * PermissionCallback, soft-keyboard show and hide posted through a Handler, and transparent
 * status-bar setup that records the status bar height. requestPermissions stores the callback, and
 * onRequestPermissionsResult answers it and then clears it, so a second request made before the
 * first answer replaces the callback. onDestroy removes queued keyboard messages. The status-bar
 * code in onCreate and setActionBarShown runs only when getMinSdkVersion is overridden to return a
 * level the device reaches.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.AppEnvironment;
import app.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DdFragmentActivity extends BaseActivity implements PermissionHost {

    /**
     * 权限获取的回调接口
     */
    public static interface PermissionCallback {
        void onAllPermissionsGranted();

        /**
         * @param grantedPermissions 已经授权的权限
         */
        void onPermissionsGranted(List<String> grantedPermissions);

        /***
         * @param deniedPermissions 已拒绝的权限
         */
        void onPermissionsDenied(List<String> deniedPermissions);
    }

    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;
    /**
     * Milliseconds spent retrying showSoftInput; it grows by IDLE per retry and is reset to 0 when
     * focus is requested.
     */
    private int waitTime = 0;
    public static final int IDLE = 50;
    public static final int LIMIT_TIME = 3000;

    private InputMethodManager inputMethodManager;
    private PermissionCallback permissionCallback;
    /**
     * Set when the retry loop ends and focus is requested, and it stays true afterward, so later
     * showInputMethod calls still retry the keyboard but no longer call requestFocus.
     */
    private boolean focusRequested = false;
    private int statusBarHeight = 0;
    /**
     * Null until the first setActionBarShown call, so the first call always applies flags and
     * later calls with the same value return early.
     */
    private Boolean lightStatusBar = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View v = (View) msg.obj;
            switch (msg.what) {
                case INPUT_METHOD_SHOW:
                    // 输入法未弹出时每隔 IDLE 毫秒重试，直到 LIMIT_TIME
                    if (!inputMethodManager.showSoftInput(v, 0) && waitTime < LIMIT_TIME) {
                        waitTime += IDLE;
                        // Message.obtain(msg) copies what and obj into a new message, because the
                        // message being handled is recycled once handleMessage returns.
                        Message message = Message.obtain(msg);
                        handler.sendMessageDelayed(message, IDLE);
                    } else if (!focusRequested) {
                        waitTime = 0;
                        v.requestFocus();
                        focusRequested = true;
                    }
                    break;
                case INPUT_METHOD_DISAPPEAR:
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    break;

            }
        }
    };

    /**
     * if u want to execute a request by a handler
     */
    private void sendInputMessage(int what, View v) {
        Message msgMessage = handler.obtainMessage(what);
        msgMessage.obj = v;
        handler.sendMessage(msgMessage);
    }

    @Override
    public void requestPermissions(String[] permissions, PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
        List<String> requestPermissionList = new ArrayList<>();
        List<String> requestPermissionShowTip = new ArrayList<>();
        for (String per : permissions) {
            if (AppEnvironment.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                        requestPermissionShowTip.add(per);
                    } else {
                        requestPermissionList.add(per);
                    }
                }
            } else {
                if (PermissionChecker.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissionList.add(per);
                }
            }

        }

        if (AppEnvironment.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
            if (!requestPermissionShowTip.isEmpty()) {
                // 有需要请求的权限
                permissionCallback.onPermissionsDenied(requestPermissionShowTip);
            } else if (!requestPermissionList.isEmpty()){
                // Request code 1 is the only code onRequestPermissionsResult acts on.
                ActivityCompat.requestPermissions(this, requestPermissionList.toArray(new String[requestPermissionList.size()]), 1);
            } else {
                permissionCallback.onAllPermissionsGranted();
            }
        }else {
            if (!requestPermissionList.isEmpty()) {
                permissionCallback.onPermissionsDenied(requestPermissionList);
            } else {
                permissionCallback.onAllPermissionsGranted();
            }
        }
    }


    /**
     * Integer.MAX_VALUE makes Math.max(LOLLIPOP, ...) equal MAX_VALUE, which SDK_INT never
     * reaches, so the status-bar code stays off unless a subclass returns a real API level.
     */
    protected int getMinSdkVersion() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void setActionBarShown(boolean shown) {
        // 设置状态栏icon状态
        if(lightStatusBar != null && lightStatusBar == shown) {
            return;
        }
        lightStatusBar = shown;
        final int versionSdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinSdkVersion());
        if (Build.VERSION.SDK_INT >= versionSdk) {
            Window window = getWindow();
            if(shown) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 透明状态栏
        final int versionSdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinSdkVersion());
        if (Build.VERSION.SDK_INT >= versionSdk) {
            Window window = getWindow();
            // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
            // setStatusBarColor take effect, and LAYOUT_FULLSCREEN lets content extend under the
            // transparent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarHeight = DensityUtils.getStatusBarHeight(this);
            if(statusBarHeight == 0) {
                statusBarHeight = 66;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops keyboard retries still queued by sendMessageDelayed before the activity is torn
        // down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored and leave the stored callback in place.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                // 有请求结果
                List<String> deniedPermissions = new ArrayList<>();
                List<String> grantedPermissions = new ArrayList<>();
                // permissions and grantResults are parallel arrays, so index i pairs each result
                // with its name; [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives denied
                // [RECORD_AUDIO] and granted [CAMERA].
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permissions[i]);
                    } else {
                        grantedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    permissionCallback.onAllPermissionsGranted();
                } else {
                    permissionCallback.onPermissionsDenied(deniedPermissions);
                    permissionCallback.onPermissionsGranted(grantedPermissions);
                }
            } else {
                // 无请求结果
                permissionCallback.onPermissionsDenied(new ArrayList<String>());
            }
            // 回调之后置空
            permissionCallback = null;
        }
    }


    @Override
    public int getPageId() {
        return this.statusBarHeight;
    }

    public void hideInputMethod(View v) {
        this.sendInputMessage(INPUT_METHOD_DISAPPEAR, v);
    }

    public void showInputMethod(View v) {
        this.sendInputMessage(INPUT_METHOD_SHOW, v);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
