/*
 * Runs a timed price auction among banner ads and shows the winner in the left container.
 * setBannerAD creates the TT, GDT and HW loaders and starts loadAllAds. That method requests a
 * primary and a secondary ad from both TT and GDT and arms a 3500 ms timeout. Each result goes
 * into adList, and selection happens when four results are in or the timeout fires, whichever
 * comes first, with selectionDone allowing one selection per round. The winner gets a win notice,
 * the other ads a loss notice, and a reload 30 s later starts the next round.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AdPlatform;
import com.melnodex.child.story.config.BannerConfig;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.util.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerADView extends RelativeLayout {
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private AdLoader hwLoader;
    private AdLoader baseLoader;
    private AdLoader secondLoader;

    private BannerConfig config;

    /**
     * MSG_START_LOAD ends bidding and runs selection; MSG_RELOAD starts a new round of requests.
     */
    private static final int MSG_START_LOAD = 1001;
    private static final int MSG_RELOAD = 1002;

    /**
     * Bound to the main looper so the timeout and reload run on the UI thread, where the ad views
     * are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START_LOAD:
                    // Setting biddingDone before selecting sends any later result down the
                    // late-result path in the load callbacks. If four results already arrived,
                    // selectBestAd returns at once because selectionDone is set.
                    biddingDone = true;
                    selectBestAd();
                    break;
                case MSG_RELOAD:
                    loadAllAds();
                    break;
            }
        }
    };

    public BannerADView(Context context) {
        super(context);
        initViews();
    }

    public BannerADView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BannerADView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_banner_ad, this);
        leftContainer = findViewById(R.id.fl_left_container);
        rightContainer = findViewById(R.id.fl_right_container);

        // Fixes the left container at 360x60 dp when it has layout params.
        ViewGroup.LayoutParams lp = leftContainer.getLayoutParams();
        if (lp != null) {
            lp.width = DensityUtils.dpToPx(App.getContext(), 360.f);
            lp.height = DensityUtils.dpToPx(App.getContext(), 60f);
            leftContainer.setLayoutParams(lp);
        }
    }

    private AdLoader ttLoader;
    private AdLoader gdtLoader;
    /**
     * Results received in the current round, successes and failures alike; four means every
     * request has answered.
     */
    private int loadedCount = 0;
    private List<AdInfo> adList;
    private boolean biddingDone = false; //bidding 是否已经完成，flag
    /**
     * Set by release; after that, results that are not late are dropped without being counted.
     */
    private boolean released = false;

    /**
     * Needs ttLoader and gdtLoader from setBannerAD. Resets the counter, both flags and adList
     * before firing the four requests, so a reload starts a clean round.
     */
    private void loadAllAds() {
        App.getContext().prepareAds();
        Log.i("onAdLoaded loadAllAd", "loadAllAd");
        loadedCount = 0;
        biddingDone = false;
        selectionDone = false;
        adList = new ArrayList<>();
        ttLoader.loadPrimary(getContext(), new AdLoader.AdLoadCallback() {
            @Override
            public void onLoaded(AdInfo adInfo) {
                onAdLoadSuccess(adInfo);
            }

            @Override
            public void onFailed(AdInfo adInfo) {
                onAdLoadFailed(adInfo);
            }
        });
        ttLoader.loadSecondary(getContext(), new AdLoader.AdLoadCallback() {
            @Override
            public void onLoaded(AdInfo adInfo) {
                onAdLoadSuccess(adInfo);
            }

            @Override
            public void onFailed(AdInfo adInfo) {
                onAdLoadFailed(adInfo);
            }
        });
        gdtLoader.loadPrimary(getContext(), new AdLoader.AdLoadCallback() {
            @Override
            public void onLoaded(AdInfo adInfo) {
                onAdLoadSuccess(adInfo);
            }

            @Override
            public void onFailed(AdInfo adInfo) {
                onAdLoadFailed(adInfo);
            }
        });
        gdtLoader.loadSecondary(getContext(), new AdLoader.AdLoadCallback() {
            @Override
            public void onLoaded(AdInfo adInfo) {
                onAdLoadSuccess(adInfo);
            }

            @Override
            public void onFailed(AdInfo adInfo) {
                onAdLoadFailed(adInfo);
            }
        });
        // Clears any old timeout or reload first so only this round's timeout is pending.
        handler.removeMessages(MSG_START_LOAD);
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_START_LOAD, MSG_BIDDING_TIMEOUT);
    }


    /**
     * Guards selectBestAd so the four-result path and the timeout path cannot both select in one
     * round.
     */
    private boolean selectionDone = false;

    // picks the highest-priced loaded ad, reports the loss to the others and shows the winner
    private void selectBestAd() {
        if (selectionDone) return;
        selectionDone = true;
        AdInfo topAd = null;
        int maxPrice = 0, maxOther = 0;
        // Only entries with state 2 compete. A later ad replaces topAd only with a strictly higher
        // price, so a tie keeps the earlier one.
        for (int i = 0; i < adList.size(); i++) {
            AdInfo ad = adList.get(i);
            if (ad.state == 2) {
                if (topAd == null || ad.price > maxPrice) {
                    topAd = ad;
                    maxPrice = ad.price;
                }
            }
        }
        // Second pass finds the best price among the rest, which is passed to the winner as
        // maxOther. Example: prices 50, 80 and 30 give maxPrice 80 and maxOther 50. With a single
        // competing ad, maxOther stays 0.
        for (int i = 0; i < adList.size(); i++) {
            AdInfo node = adList.get(i);
            if (node.state == 2 && node != topAd) {
                if (node.price >= maxOther) maxOther = node.price;
            }
        }

        // Each losing TT or GDT ad is told the winning price with the flag set to true, whereas
        // late results pass false and 0.
        for (int i = 0; i < adList.size(); i++) {
            AdInfo node = adList.get(i);
            if (node.state == 2 && node != topAd) {
                if (node.platform == AdPlatform.GDT) {
                    gdtLoader.notifyLoss(node, true, maxPrice);
                } else if (node.platform == AdPlatform.TT) {
                    ttLoader.notifyLoss(node, true, maxPrice);
                }
            }
        }
        Log.i("onAdLoaded biddingAllAd", "maxPrice " + maxPrice);

        // With no competing ad nothing is shown, but a reload is still scheduled. Both the TT and
        // GDT loaders are cleared before the winner is shown.
        if (topAd != null) {
            gdtLoader.clear();
            ttLoader.clear();
            if (topAd.platform == AdPlatform.GDT) {
                gdtLoader.notifyWin(topAd, maxPrice, maxOther);
                gdtLoader.show(getContext(), topAd, leftContainer);
            } else if (topAd.platform == AdPlatform.TT) {
                ttLoader.notifyWin(topAd, maxPrice, maxOther);
                ttLoader.show(getContext(), topAd, leftContainer);
            } else if (topAd.platform == AdPlatform.HW) {
                hwLoader.notifyWin(topAd, maxPrice, maxOther);
                hwLoader.show(getContext(), topAd, leftContainer);
            }
        }
        // The next round starts 30 s after selection, whether or not an ad was shown.
        handler.removeMessages(MSG_RELOAD);
        handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
    }


    private void onAdLoadFailed(AdInfo adInfo) {
        Log.i("onAdLoaded loadFailed", adInfo.platform + "  ");
        // Once bidding has ended, a late failure is still reported to its platform as a loss and
        // then dropped without touching adList.
        if (biddingDone) {
            // deal late bidding;
            if (adInfo.platform == AdPlatform.GDT) {
                gdtLoader.notifyLoss(adInfo, false, 0);
            } else if (adInfo.platform == AdPlatform.TT) {
                ttLoader.notifyLoss(adInfo, false, 0);
            }
            return;
        }
        if (released) return;
        // Failures count toward the four, so a failed request does not hold selection until the
        // timeout.
        loadedCount++;
        adList.add(adInfo);

        if (loadedCount >= 4) {
            selectBestAd();
        }
    }

    private void onAdLoadSuccess(AdInfo adInfo) {
        Log.i("onAdLoaded loadSuccess", adInfo.platform + "  " + adInfo.price + "  " + released);
        if (biddingDone) {
            // deal late bidding;
            if (adInfo.platform == AdPlatform.GDT) {
                gdtLoader.notifyLoss(adInfo, false, 0);
            } else if (adInfo.platform == AdPlatform.TT) {
                ttLoader.notifyLoss(adInfo, false, 0);
            }
            return;
        }
        // The released check comes after the late path, so a result that arrives after bidding has
        // ended is reported as a loss even after release.
        if (released) return;
        loadedCount++;
        adList.add(adInfo);

        if (loadedCount >= 4) {
            selectBestAd();
        }
    }


    private static final int MSG_BIDDING_TIMEOUT = 3500;

    /**
     * Setting biddingDone sends results still in flight down the late path instead of into adList.
     * Cancelling both messages keeps a new round from starting while the view is hidden.
     */
    public void hide() {
        setVisibility(View.GONE);
        biddingDone = true;
        if (ttLoader != null) {
            ttLoader.clear();
        }
        if (gdtLoader != null) {
            gdtLoader.clear();
        }
        handler.removeMessages(MSG_START_LOAD);
        handler.removeMessages(MSG_RELOAD);
    }


    /**
     * Destroys each loader that exists and cancels pending messages. Setting released then makes
     * in-flight results that are not late be dropped.
     */
    public void release() {
        if (baseLoader != null) {
            baseLoader.destroy();
        }
        if (secondLoader != null) {
            secondLoader.destroy();
        }
        if (ttLoader != null) {
            ttLoader.destroy();
        }
        if (gdtLoader != null) {
            gdtLoader.destroy();
        }
        handler.removeMessages(MSG_START_LOAD);
        handler.removeMessages(MSG_RELOAD);
        released = true;
        // hwLoader is set only in setBannerAD, so it may still be null here.
        if (hwLoader != null) {
            hwLoader.destroy();
        }
        Log.i("banneradview", "release");
    }

    /**
     * Does nothing for ad-free users, or when the ad switches or the play-count threshold rule it
     * out; otherwise it starts a new round at once. Relies on setBannerAD having created the
     * loaders.
     */
    public void showIfEnabled() {
        if (UserManager.getInstance().isAdFree()) {
            return;
        }
        if (AppConfig.AD_CONF.enable
                && AppConfig.AD_CONF.banner.enable
                && PreferencesUtils.getTotalPlayCount() >= AppConfig.AD_CONF.banner.skipad) {
            //总播放数达到跳过数量时再启用广告
            loadAllAds();
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the loaders anew on each call, each with a close listener that empties the container
     * and schedules a reload 30 s later. The first round is posted rather than run directly, so it
     * starts later on the UI thread after this call returns.
     */
    public void setBannerAD(BannerConfig config) {
        if (UserManager.getInstance().isAdFree()) {
            return;
        }
        if(config==null){
            return;
        }
        setVisibility(View.VISIBLE);
        ttLoader = new TtBannerLoader();
        ttLoader.setOnAdCloseListener(new AdLoader.OnAdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });
        gdtLoader = new GdtBannerLoader();
        gdtLoader.setOnAdCloseListener(new AdLoader.OnAdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });
        hwLoader = new HwBannerLoader();
        hwLoader.setOnAdCloseListener(new AdLoader.OnAdCloseListener() {
            @Override
            public void onAdClose() {
                leftContainer.removeAllViews();
                handler.removeMessages(MSG_RELOAD);
                handler.sendEmptyMessageDelayed(MSG_RELOAD, 30000);
            }
        });
        Log.i("showBannerAD", AppConfig.AD_CONF.enable + "  " + AppConfig.AD_CONF.banner.enable + "  " + PreferencesUtils.getTotalPlayCount() + "  " + AppConfig.AD_CONF.banner.skipad);
        if (AppConfig.AD_CONF.enable
                && AppConfig.AD_CONF.banner.enable
                && PreferencesUtils.getTotalPlayCount() >= AppConfig.AD_CONF.banner.skipad) {
            //总播放数达到跳过数量时再启用广告
            post(new Runnable() {
                public void run() {
                    loadAllAds();
                }
            });
        }
    }
}
