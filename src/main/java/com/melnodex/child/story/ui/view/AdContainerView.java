/*
 * A banner-ad container that builds one AdView on the first load and reuses it for later loads.
 * When the ad closes or fails to load, the AdView is destroyed and a message is posted to the
 * handler, which reloads after 20 seconds. Because the field is null by then, the reload builds a
 * new AdView and listener. The handler, the visibility and the adView field are shared by loadAd,
 * the listener callbacks and hideAd. Impressions, opens, clicks and load failures are logged as a
 * "banner" analytics event.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melnodex.child.story.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdContainerView extends RelativeLayout {

    private static final String AD_UNIT_ID = "";

    /**
     * Any message reaching this handler triggers reload, whatever its "what" value. The 20-second
     * retry messages rely on this, and loadAd and hideAd clear pending ones.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reload();
        }
    };

    private AdView adView;

    public AdContainerView(Context context) {
        super(context);
        init();
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    public void reload() {
        loadAd();
    }


    /**
     * Clears any queued retry first, so a manual reload and a pending timer cannot both start
     * loads. An existing AdView is simply asked for a new ad. Otherwise a fresh one is built,
     * sized BANNER, added as a child and given the listener.
     */
    private void loadAd() {

        handler.removeCallbacksAndMessages(null);
        setVisibility(VISIBLE);
        if (adView != null) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // Sets the child-directed treatment tag on the process-wide MobileAds request
            // configuration, so it applies to every later request, not only this banner.
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(1).build());
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT_ID);
            addView(adView);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // Tearing down and nulling adView makes the next loadAd take the else branch,
                    // which creates a new view and listener instead of reusing the destroyed one.
                    removeAllViews();
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }

                    handler.sendEmptyMessageDelayed(100, 20000);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Bundle params = new Bundle();
                    // The numeric error code is sent as a string under the key "onAdLoadFailed".
                    params.putString("onAdLoadFailed", loadAdError.getCode() + "");
                    logAdEvent("banner", params);

                    removeAllViews();
                    if (adView != null) {
                        adView.destroy();
                        adView = null;
                    }

                    handler.sendEmptyMessageDelayed(100, 20000);
                }

                @Override
                public void onAdImpression() {
                    Bundle params = new Bundle();
                    params.putString("onAdImpression", "");
                    logAdEvent("banner", params);
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                    Bundle params = new Bundle();
                    params.putString("onAdOpened", "");
                    logAdEvent("banner", params);
                }

                @Override
                public void onAdClicked() {
                    Bundle params = new Bundle();
                    params.putString("onAdClicked", "");
                    logAdEvent("banner", params);
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public static void logAdEvent(String name, Bundle bundle) {
        // Uses the App singleton as the Context, so this static helper works without a view
        // instance.
        FirebaseAnalytics.getInstance(App.getInstance()).logEvent(name, bundle);
    }


    /**
     * Hides the container and drops any queued retry, so a pending timer cannot reload and make it
     * visible again. A later reload() starts from scratch with a new AdView.
     */
    public void hideAd() {
        setVisibility(GONE);
        removeAllViews();

        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
