package com.melnodex.games.aiword.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.melnodex.games.aiword.ui.model.RecordBook;

/** The picture-book part's small shared actions: sign-in and VIP screens, sharing, tab views and hint animations. */
public class ShareHelper {

    public static void showLogin(Activity activity) {
        LoginActivity.start(activity);
    }

    public static void requestLogin(Activity activity) {
        LoginActivity.start(activity);
    }

    public static void b(Activity activity) {
        LoginActivity.start(activity);
    }

    /** The picture-book VIP order screen. */
    public static void showVipPurchase(Activity activity) {
        activity.startActivity(new Intent(activity, OrderActivity.class));
    }

    /**
     * Shares only the app's name as plain text.
     */
    public static void share(Activity activity) {
        send(activity, activity.getString(R.string.app_name));
    }

    /** Shares a recording: its title and where it can be heard. */
    public static void share(Activity activity, RecordBook record, boolean mine) {
        // A recording with no audio shares its title followed by a space.
        send(activity, record.title + " " + (record.audio == null ? "" : record.audio));
    }

    private static void send(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Always shows the chooser, with no title.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The view that draws a tab. */
    public static View getTabView(TabLayout.Tab tab) {
        return tab.view;
    }

    /** The layout that holds the tab's views. */
    public static View getTabContainer(TabLayout.Tab tab) {
        return tab.view;
    }

    /** A short sideways shake, to point at a box the user must tick. */
    public static void shakeView(View view) {
        // Offsets are in px, not dp: right 12, left 12, right 8, left 8, then back to rest over
        // 400 ms.
        ObjectAnimator.ofFloat(view, "translationX", 0, 12, -12, 8, -8, 0).setDuration(400).start();
    }

    public static void startHintAnimation(View view) {
        startAnim(view);
    }

    public static void stopHintAnimation(View view) {
        stopAnim(view);
    }

    /** A repeating gentle pulse. */
    public static void startAnim(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.setDuration(800);
        // Kept in the view's tag so that stopAnim can find and cancel it.
        view.setTag(R.id.tag_hint_anim, a);
        a.start();
    }

    public static void stopAnim(View view) {
        Object a = view.getTag(R.id.tag_hint_anim);
        if (a instanceof ObjectAnimator) {
            ((ObjectAnimator) a).cancel();
        }
        // Cancelling leaves the view mid-pulse, so its scale is reset by hand.
        view.setScaleX(1f);
    }
}
