/*
 * Base fragment that shows or hides the soft keyboard through a Handler and finds a host activity
 * even when detached. postInputMessage sends a message carrying the target view. For
 * INPUT_METHOD_SHOW, the handler retries showSoftInput every IDLE ms until it succeeds or
 * waitedTime reaches LIMIT_TIME, then requests focus once. inputMethodManager is assigned in
 * onCreate, so messages should be posted only after that.
 */
package com.melnodex.child.story.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.ui.activity.PermissionHost;

public class InputMethodFragment extends Fragment {

    public static final int SOFT_INPUT_SHOW = 0;
    public static final int SOFT_INPUT_HIDDEN = 1;

    /**
     * 自动显示输入法，焦点延时
     */
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;

    /**
     * 焦点/输入法 等待时间上限
     */
    public static final int LIMIT_TIME = 3000;
    public static final int IDLE = 50;
    
    protected Bundle extras = new Bundle();
    public String title;

    protected InputMethodManager inputMethodManager;

    public String text = "";

    @SuppressLint("HandlerLeak")
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View rv = (View) msg.obj;
            switch (msg.what) {
            // Each failed attempt re-posts after IDLE ms. With LIMIT_TIME 3000 and IDLE 50, focus
            // is requested anyway after at most 60 retries.
            case INPUT_METHOD_SHOW:
                boolean success = inputMethodManager.showSoftInput(rv, 0);
                if (success || waitedTime >= LIMIT_TIME) {
                    // focused is never cleared in this class, so focus is requested at most once
                    // per instance. waitedTime is reset only on that path.
                    if (!focused) {
                        waitedTime = 0;
                        rv.requestFocus();
                        focused = true;
                    }
                } else {
                    waitedTime += IDLE;
                    // A copy is sent because the dispatched message is recycled after
                    // handleMessage returns; Message.obtain(msg) keeps both what and obj.
                    msg = Message.obtain(msg);
                    focusHandler.sendMessageDelayed(msg, IDLE);
                }
                break;

            case INPUT_METHOD_DISAPPEAR:
                inputMethodManager.hideSoftInputFromWindow(rv.getWindowToken(), 0);
                break;
            }
        }
    };

    private int waitedTime = 0;
    private boolean focused = false;

    public boolean handleKey(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * When the fragment has no activity, this returns the static MainActivity.Instance. That may
     * not be the activity hosting this fragment, and it may be null.
     */
    public FragmentActivity getHostActivity() {
        FragmentActivity activity = super.getActivity();
        if (activity == null) {
            activity = MainActivity.Instance;
        }
        return activity;
    }

    /**
     * Returns null when no activity is found or when it does not implement PermissionHost.
     */
    public PermissionHost getStoryActivity() {
        FragmentActivity activity = getHostActivity();
        if (activity == null || !(activity instanceof PermissionHost)) {
            return null;
        }
        return (PermissionHost) activity;
    }

    public <T extends View> T findView(View root, @IdRes int id) {
        return root.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on the activity being attached, which it is during onCreate.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 发送输入法相关的消息
     */
    protected void postInputMessage(int what, View view) {
        Message msg = focusHandler.obtainMessage(what);
        msg.obj = view;
        focusHandler.sendMessage(msg);
    }
}
