/*
 * Base fragment that resolves a host activity even after detach, finds a PermissionHost, offers a
 * key-event hook, and shows or hides the soft keyboard through a message handler. Showing the
 * keyboard retries until the input method accepts it or a time limit is reached.
 */
package com.melnodex.child.story.ui.frg;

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

public class BaseFragment extends Fragment {

	public static final int SOFT_INPUT_SHOW = 0;
	public static final int SOFT_INPUT_HIDDEN = 1;
	/**
	 * IDLE is the retry delay in milliseconds, and LIMIT_TIME caps the accumulated retry time,
	 * allowing about 60 retries.
	 */
	public static final int IDLE = 50;
	public static final int INPUT_METHOD_SHOW = 0;
	public static final int INPUT_METHOD_DISAPPEAR = 1;
	public static final int LIMIT_TIME = 3000;
	protected Bundle extraBundle = new Bundle();
	public String title;
	public String label = "";
	protected InputMethodManager inputMethodManager;
	@SuppressLint("HandlerLeak")
	private Handler inputHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			if (msg.what == INPUT_METHOD_SHOW) {
				// While showSoftInput fails, the message is retried every 50 ms until focusRetries
				// reaches 3000. Message.obtain copies it because the handled message is recycled
				// once this method returns.
				if (!inputMethodManager.showSoftInput(view, 0) && focusRetries < LIMIT_TIME) {
					focusRetries += IDLE;
					Message newMsg = Message.obtain(msg);
					inputHandler.sendMessageDelayed(newMsg, IDLE);
				} else {
					// The view is asked for focus only once per fragment, because focusGranted is
					// never cleared.
					if (!focusGranted) {
						focusRetries = 0;
						view.requestFocus();
						focusGranted = true;
					}
				}
			} else {
				if (msg.what == INPUT_METHOD_DISAPPEAR) {
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
	};
	private int focusRetries = 0;
	private boolean focusGranted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inputMethodManager is null until onCreate runs, so postInputMessage must not be used
		// before then.
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * When the fragment is detached, this falls back to MainActivity.Instance.
	 */
	public FragmentActivity getHostActivity() {
		FragmentActivity a = super.getActivity();
		if (a == null) {
			a = MainActivity.Instance;
		}
		return a;
	}

	public PermissionHost getBaseActivity() {
		FragmentActivity activity = getHostActivity();
		// Returns null when the host is not a PermissionHost.
		if (activity != null && activity instanceof PermissionHost) {
			return (PermissionHost) activity;
		}
		return null;
	}

	/**
	 * Returns false by default, meaning the key was not consumed; subclasses override it.
	 */
	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	protected void postInputMessage(int what, View view) {
		Message msg = inputHandler.obtainMessage(what);
		msg.obj = view;
		inputHandler.sendMessage(msg);
	}

	public <T extends View> T findView(View container, @IdRes int viewID) {
		return container.findViewById(viewID);
	}
}
