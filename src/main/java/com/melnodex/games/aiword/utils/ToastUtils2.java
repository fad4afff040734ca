/*
 * Forwards toasts to the base ToastUtils2: show and showText call its show, showToast calls its
 * showToast, and showRes first looks up the string through the App instance.
 */
package com.melnodex.games.aiword.utils;

import com.melnodex.child.story.App;

/** The picture-book part's toasts, shown through the tree's com.melnodex.base.utils.ToastUtils2. */
public class ToastUtils2 {

    public static void show(CharSequence text) {
        com.melnodex.base.utils.ToastUtils2.show(text);
    }

    public static void showText(CharSequence text) {
        com.melnodex.base.utils.ToastUtils2.show(text);
    }

    public static void showToast(CharSequence text) {
        com.melnodex.base.utils.ToastUtils2.showToast(text);
    }

    public static void showRes(int resId) {
        com.melnodex.base.utils.ToastUtils2.show(App.getInstance().getString(resId));
    }
}
