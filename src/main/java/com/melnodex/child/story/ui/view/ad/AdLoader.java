package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.melnodex.child.story.config.AdPlatform;
import com.melnodex.child.story.config.AdSlotConfig;
import com.melnodex.child.story.util.AdInfo;

/**
 * Loads banner ads of one ad platform: two bidding requests for BannerADView (loadPrimary /
 * loadSecondary, answered through AdLoadCallback, then notifyWin / notifyLoss and show for the
 * winner) or one slot for GameBannerView (load). The platforms' SDKs are not part of this build:
 * every request is answered, as an SDK answers, later on the main thread, with "no fill"
 * (AdInfo.STATE_FAILED), so no ad view is ever added.
 */
public abstract class AdLoader {

    public interface AdLoadCallback {
        void onLoaded(AdInfo adInfo);

        void onFailed(AdInfo adInfo);
    }

    public interface OnAdCloseListener {
        void onAdClose();
    }

    /**
     * Because this handler uses the main looper, answers arrive on the UI thread as an SDK's
     * would, never inside the load call itself.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected OnAdCloseListener closeListener;
    /** Where the shown ad sits; cleared by clear() and destroy(). */
    protected ViewGroup adContainer;

    protected abstract AdPlatform getPlatform();

    public void setOnAdCloseListener(OnAdCloseListener listener) {
        this.closeListener = listener;
    }

    public void loadPrimary(Context context, AdLoadCallback callback) {
        request(callback);
    }

    public void loadSecondary(Context context, AdLoadCallback callback) {
        request(callback);
    }

    /**
     * Loads one ad for the slot and shows it in container when filled.
     */
    public void load(Context context, AdSlotConfig config, final ViewGroup container) {
        // container must stay usable until the answer arrives; destroy() drops answers still
        // pending.
        request(new AdLoadCallback() {
            @Override
            public void onLoaded(AdInfo adInfo) {
                show(container.getContext(), adInfo, container);
            }

            @Override
            public void onFailed(AdInfo adInfo) {
            }
        });
    }

    private void request(final AdLoadCallback callback) {
        final AdInfo noFill = new AdInfo(getPlatform(), AdInfo.STATE_FAILED, 0);
        // The answer is posted rather than called at once, so every caller sees the load call
        // return before its callback runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(noFill);
            }
        });
    }

    /**
     * Shows a filled ad of this platform in container; an unfilled one leaves it empty.
     */
    public void show(Context context, AdInfo adInfo, ViewGroup container) {
        // Only STATE_LOADED ads are shown. Anything else leaves the container untouched and not
        // remembered, so clear() will not empty it.
        if (adInfo == null || adInfo.state != AdInfo.STATE_LOADED) {
            return;
        }
        // Kept so that clear() and destroy() can empty this container later.
        adContainer = container;
    }

    /**
     * Reports the won bid (price) and the runner-up's (secondPrice) to the platform.
     */
    public void notifyWin(AdInfo adInfo, int price, int secondPrice) {
    }

    /**
     * Reports a lost bid (filled: it had an ad; winPrice: the winning bid) to the platform.
     */
    public void notifyLoss(AdInfo adInfo, boolean filled, int winPrice) {
    }

    /**
     * Removes the shown ad.
     */
    public void clear() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    /**
     * Drops pending answers and the shown ad; the loader is not used afterwards.
     */
    public void destroy() {
        // Removes the queued no-fill answers, so no callback runs after destroy.
        handler.removeCallbacksAndMessages(null);
        clear();
    }
}
