/*
 * Returns fixed policy page addresses and opens one in WebViewActivity, passing the title and
 * address as the extras adTitle and adUrl.
 */
package com.melnodex.games.aiword.utils;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.ui.activity.WebViewActivity;

/** The picture-book part's policy pages, opened in the program's WebViewActivity like its other policy links. */
public class PolicyUtils {

    public static String getPrivacyPolicyUrl() {
        return "http://cdn.policy.example/policy/privacy_policy_new.html";
    }

    public static String getUserPolicyUrl() {
        return "http://cdn.policy.example/policy/user_policy_pirate.html";
    }

    public static String getVipPolicyUrl() {
        return "http://cdn.policy.example/policy/vip_policy.html";
    }

    public static void openPolicy(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", title);
        intent.putExtra("adUrl", url);
        // Started from the given activity, so the page opens in that activity's task and needs no
        // new-task flag.
        activity.startActivity(intent);
    }

    public static void open(Activity activity, String title, String url) {
        openPolicy(activity, title, url);
    }
}
