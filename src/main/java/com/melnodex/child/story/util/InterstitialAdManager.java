/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK, keeping all
 * state in static fields shared by every caller. init must run first: it stores the Activity that
 * loads and showings use, starts the first load, and registers a receiver so that a
 * SHOW_INTER_ACTION broadcast calls showAd. A failed load schedules its own retry with growing
 * delays. A dismissed or failed showing clears the ad and loads the next one, and some dismissals
 * also call CommonInteraction.BuyVip. Nothing is shown once NoAdBilling reports the no-ad
 * purchase.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class InterstitialAdManager {
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String SHOW_INTER_ACTION = "com.melnodex.games.SHOW_INTER";
    private static Activity activity;
    /**
     * Holds the delayed load retries; loadAd clears its queue first, so at most one retry is
     * pending at a time.
     */
    private static Handler handler = new Handler();
    /**
     * Count of consecutive failed loads, which sets the retry delay; it is reset to 0 after a
     * successful load.
     */
    private static int retryCount = 0;
    /**
     * The loaded ad waiting to be shown, or null while none is loaded and after one has been
     * dismissed or failed to show.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Number of dismissed ads since the class was loaded, used to space out the BuyVip calls.
     */
    private static int showCount = 0;

    public static void init(Activity act) {
        activity = act;
        loadAd(false);
        
        // 注册广播接收器以接收显示广告的信号
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_INTER_ACTION);
        
        // 使用显式标志注册接收器
        InterstitialReceiver receiver = new InterstitialReceiver();
        // On API 33 and up the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(receiver, filter);
        }
    }

    private static void loadAd(boolean show) {
        // Dropping pending callbacks first means any direct load cancels a scheduled retry instead
        // of running alongside it.
        handler.removeCallbacksAndMessages(null);
        AdRequest adRequest = new AdRequest.Builder().build();
        
        InterstitialAd.load(
            activity,
            AD_UNIT_ID,
            adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    if (interstitialAd != null) {
                        setContentCallback();
                        // Every call in this class passes false, so a freshly loaded ad waits for
                        // the next showAd call.
                        if (show) {
                            showAd();
                        }
                    }
                    retryCount = 0;
                }

                @Override
                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadError) {
                    interstitialAd = null;
                    retryCount++;
                    // 指数退避重试，最长 64 秒
                    long delay = TimeUnit.SECONDS.toMillis(
                            (long) Math.pow(2, Math.min(6, retryCount)));
                    handler.postDelayed(() -> loadAd(false), delay);
                }
            });
    }

    public static void showAd() {
        // With the no-ad purchase set, nothing is loaded or shown.
        if(NoAdBilling.isNoAdPurchased()){
            return;
        }
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            // With nothing loaded this call does not show anything later; it only starts a load,
            // and a later showAd call shows the result.
            loadAd(false);
        }
    }

    public static void setContentCallback() {
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
            @Override
            public void onAdClicked(){
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown ad cannot be shown again, so it is dropped and the next one is loaded
                // straight away.
                interstitialAd = null;
                loadAd(false);
                showCount++;
                // showCount is incremented before the test, so BuyVip(1) runs on the 1st, 6th,
                // 11th and every fifth dismissal after that.
                if(showCount % 5 == 1){
                    //插屏广告5次里面弹出1次VIP
                    CommonInteraction.BuyVip(1);
                }
            }

            @Override
            public void onAdImpression(){
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // An ad that failed to show is discarded and replaced the same way as a dismissed
                // one, but without counting toward showCount.
                interstitialAd = null;
                loadAd(false);
            }

            @Override
            public void onAdShowedFullScreenContent(){
            }
        });
    }
    
    /**
     * 接收显示广告广播的接收器
     */
    private static class InterstitialReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAd();
        }
    }
}
