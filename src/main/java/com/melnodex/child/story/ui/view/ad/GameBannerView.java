/*
 * Shows a single-platform banner on a game screen, with a close button that hides it and brings it
 * back later. loadAd builds the loader once from the configured platform, requests a 360x54 dp
 * banner into the container, and reveals the view and the close button. Tapping close clears the
 * ad and posts a message that calls loadAd again after 30 s. dismissAd instead destroys the loader
 * and cancels any pending reload.
 */
package com.melnodex.child.story.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.config.AdSlotConfig;
import com.melnodex.child.story.data.user.UserManager;

public class GameBannerView extends RelativeLayout {
    private FrameLayout container;
    private ImageView closeButton;
    private AdLoader adLoader;
    /**
     * True from a load request until close or dismissAd. It tracks the request, not whether an ad
     * actually arrived.
     */
    private boolean showing = false;

    public GameBannerView(Context context) {
        super(context);
        initViews();
    }

    public GameBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_game_banner_ad, this);
        container = findViewById(R.id.fl_container);
        closeButton = findViewById(R.id.iv_close_banner);
    }

    /**
     * Removes all pending handler messages, so a caller that wants a later reload must post it
     * after this call, as the close button does.
     */
    public void close() {
        if (adLoader != null) {
            adLoader.clear();
        }
        setVisibility(View.GONE);
        showing = false;
        closeButton.setVisibility(GONE);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike close, destroys the loader rather than clearing it, and leaves the close button's
     * visibility unchanged.
     */
    public void dismissAd() {
        if (adLoader != null) {
            adLoader.destroy();
        }
        setVisibility(View.GONE);
        showing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void loadAd() {
        if (UserManager.getInstance().isAdFree()) {
            return;
        }
        // The loader is chosen only on the first call, so a later change to the configured
        // platform has no effect on this view.
        if (adLoader == null) {
            switch (AppConfig.GAME_BANNER_CONF.platform) {
                case TT:
                    adLoader = new TtBannerLoader();
                    break;
                case BD:
                    adLoader = new BdBannerLoader();
                    break;
                case GDT:
                    adLoader = new GdtBannerLoader();
                    break;
            }
        }

        AdSlotConfig conf = new AdSlotConfig();
        conf.appid = AppConfig.GAME_BANNER_CONF.appId;
        conf.posid = AppConfig.GAME_BANNER_CONF.posId;
        conf.width = DensityUtils.dpToPx(getContext(), 360f);
        conf.height = DensityUtils.dpToPx(getContext(), 54f);
        conf.type = BannerType.BANNER;

        adLoader.load(getContext(), conf, container);
        setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                // Posted after close() because close removes every pending message; the reverse
                // order would cancel the reload.
                handler.sendEmptyMessageDelayed(0, 30000);
            }
        });
        showing = true;
    }


    public boolean isShowing() {
        return showing;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Any message,
     * whatever its what value, triggers loadAd.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadAd();
        }
    };
}
