/*
 * Shows an overlay before a video plays: first a loading animation, then an image ad once it
 * loads, with a seconds countdown whose end releases playback. showSplashAd picks the countdown
 * length from VIP status, the test flag, network state and whether the video is cached locally,
 * then starts a timer. The timer's tick decrements remainingSeconds and, once it passes zero,
 * stops the timer, notifies the listener and runs the pending after-ad callback. remainingSeconds
 * is the shared state behind isCountingDown: 0 or above means counting, -1 means finished.
 * onAdLoaded and onAdError are called by the ad source, and clicks are reported back through the
 * stored AdItem.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.log.Logger;
import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.CountdownTimer;
import com.melnodex.base.utils.CountdownTimer.CountdownCallback;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.ad.data.AdItem;
import com.melnodex.child.story.ad.data.AdListener;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.Locale;

public class VideoSplashAdView extends RelativeLayout implements AdListener, OnClickListener {
    private static final String AD_EVENT_KEY = "GDT_AD_EVENT";
    private static final String AD_SHOW_EVENT = "ad_show";
    private static final String AD_CLICK_EVENT = "ad_click";
    private TextView adTitleTv;
    private View mainLayout = null;
    private View titleLayout = null;
    private View buyVipView = null;
    private int adPosition;
    private TextView copyrightTv = null;
    /**
     * Set only while a countdown runs; it is executed at most once and then cleared.
     */
    private ResultCallback<Object> afterAdCallback = null;
    /**
     * The value is decremented before the check, so a start of 3 shows 2, 1 and 0 and finishes on
     * the fourth tick, while a start of 0 finishes on the first tick.
     */
    private CountdownCallback countdownCallback = new CountdownCallback() {
        @Override
        public void onTimer() {
            remainingSeconds--;
            Logger.d("splash_ad", "展示广告剩余时间:" + remainingSeconds);
            // Cancelling first stops further ticks, so the listener and callback fire once per
            // countdown.
            if (remainingSeconds <= -1) {
                countdown.cancel();
                if (listener != null) {
                    listener.onAdFinished();
                }
                runAfterAdCallback();
            } else {
                clockTv.setText(String.format(Locale.getDefault(), "%d", remainingSeconds));
            }
        }
    };
    /**
     * Used by startCountdown; resumeCountdown passes 1000 directly instead of reading this field.
     */
    private long countdownInterval = 1000; // 计时间隔, 毫秒
    private CountdownTimer countdown = new CountdownTimer(countdownCallback);
    /**
     * Starts at 0, so isCountingDown reports true before any countdown has been started.
     */
    private int remainingSeconds = 0;
    private VideoSplashAdListener listener = null;
    private AdItem adData = null;
    private TextView itemTitleTv = null;
    private TextView clockTv = null;
    private DuoImageView closeButton = null;
    private TextView clickButton = null;
    private Context context;

    public VideoSplashAdView(Context context) {
        this(context, null);
    }

    public VideoSplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout as children of this view; initViews must follow because it looks
        // those children up by id.
        inflater.inflate(R.layout.gdt_view, this);
        initViews(context, attrs);
        afterInflate();
    }

    private void initViews(Context context, AttributeSet attrs) {
        ImageView img = findViewById(R.id.gdt_ad_img);
        img.setOnClickListener(this);
        mainLayout = findViewById(R.id.main_layout);
        itemTitleTv = findViewById(R.id.item_title_tv);
        clockTv = findViewById(R.id.clock_tv);
        closeButton = findViewById(R.id.btn_close_ad);
        closeButton.setOnClickListener(this);
        buyVipView = findViewById(R.id.btn_buy_vip);

        // The VIP button starts hidden; showPadded and resetLayout also keep it hidden.
        buyVipView.setVisibility(GONE);

        View adClockLayout = findViewById(R.id.ad_clock_layout);
        adClockLayout.setOnClickListener(this);

        adTitleTv = this.findViewById(R.id.tv_ad_title);

        titleLayout = this.findViewById(R.id.title_layout);

        copyrightTv = this.findViewById(R.id.copyright_tips);

    }

    private void afterInflate() {

    }

    private void hideBuyVip() {
        buyVipView = findViewById(R.id.btn_buy_vip);
        buyVipView.setVisibility(View.GONE);
    }

    /**
     * True for 0 and above; onAdError and the final tick set -1 to mark the end.
     */
    public boolean isCountingDown() {
        return (remainingSeconds >= 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setListener(VideoSplashAdListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        ViewUtils.setText(this, R.id.item_title_tv, title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All five download labels share this branch and act only once an ad has been loaded.
            case R.id.click_ad_tv_1:
            case R.id.click_ad_tv_2:
            case R.id.click_ad_tv_3:
            case R.id.click_ad_tv_4:
            case R.id.click_ad_tv_5:
                if (adData != null) {
                    showDownloadConfirm();
                }
                break;
            case R.id.ad_clock_layout:
                if (null != listener) {
                    listener.onAdClick("AdBeforeVideo");
                }
                break;
            case R.id.btn_close_ad:
                // Closing swaps back to the loading animation but leaves the countdown running, so
                // the ad still ends on schedule.
                setLoadingVisible(true);
                setAdLayoutVisible(false);
                break;
            case R.id.btn_buy_vip:
                if (null != listener) {
                    listener.onAdClick("sideAd");
                }
                break;
            default:
                break;
        }
    }

    private void showDownloadConfirm() {
        // A confirmation dialog is shown only when isValid holds, and it needs context to be an
        // Activity. Confirming reports the click and cancelling does nothing; when isValid is
        // false the click is reported at once.
        if (adData.isValid()) {
            DuoDialog.create((Activity) context, R.id.common_dialog)
                    .show("提示", "您确定要下载该应用么？", new DialogButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    handleAdClick();
                                }
                            }),
                            new DialogButton("取消", null));
        } else {
            handleAdClick();
        }
    }

    /**
     * 暂停计时
     */
    public void pauseCountdown() {
        // Stops ticking but keeps remainingSeconds, so a later resume continues from the same
        // value.
        if (countdown != null && isCountingDown()) {
            countdown.cancel();
        }
    }

    /**
     * 恢复计时
     */
    public void resumeCountdown() {
        if (countdown != null && isCountingDown()) {
            // Drops any pending after-ad callback, so callers must register again after resuming
            // if they still need one.
            afterAdCallback = null;
            countdown.start(1000);
        }
    }

    /**
     * Returns true only when the full ad path starts; the cached-video and short fallback paths
     * still count down but return false.
     */
    public boolean showSplashAd(String title, int position, int defaultPlayTime, boolean force, String copy, CommonBean bean) {
        // A VIP user gets no ad time, but the test flag overrides this with 3 seconds for
        // everyone.
        if (UserManager.getInstance().isVip()) {
            defaultPlayTime = 0;
        }
        if (AppEnvironment.TEST_AD) {
            defaultPlayTime = 3;
        }
        // A repeat call for the same position while the view is already visible does nothing
        // unless force is set.
        if (this.getVisibility() == VISIBLE && adPosition == position) {
            if (!force) {
                return false;
            }
        }
        adPosition = position;
        setVisibility(View.VISIBLE);

        if (itemTitleTv != null) {
            itemTitleTv.setText(title);
        }

        // 在广告请求得到响应前, 展示Loading gif
        setLoadingVisible(true);
        setAdLayoutVisible(false);

        copyrightTv.setVisibility(GONE);
        // The full ad path needs both a network connection and a positive play time.
        if (NetworkStateUtil.isConnectedState() && defaultPlayTime > 0) {
            Logger.d("splash_ad", "展示广告视频");
            showAdTips(copy);
            startCountdown(defaultPlayTime);
            return true;
        } else {
            // With a cached video, all ad UI is hidden and a zero countdown ends after a single
            // tick. Without one, the tips are shown for a one-second countdown, which takes two
            // ticks.
            if (hasCachedVideo(bean)) {//如果有缓存就直接播放，不展示广告
                titleLayout.setVisibility(GONE);
                setLoadingVisible(false);
                setAdLayoutVisible(false);
                copyrightTv.setVisibility(INVISIBLE);
                startCountdown(0);
            } else {//没缓存就短暂展示广告
                Logger.d("splash_ad", "不展示广告视频");
                showAdTips(copy);
                startCountdown(1);
            }
        }

        return false;
    }

    public void showPadded() {
        titleLayout.setVisibility(VISIBLE);
        hideBuyVip();
        // Applies 20 dp, converted to pixels, on the left, top and right, leaving the bottom at 0;
        // resetLayout clears it.
        int padding = DensityUtils.dpToPx(App.getInstance(), 20.0F);
        mainLayout.setPadding(padding, padding, padding, 0);
    }

    public void resetLayout() {
        titleLayout.setVisibility(GONE);
        buyVipView.setVisibility(GONE);
        mainLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * 当广告请求成功时回调.
     */
    @Override
    public void onAdLoaded(final AdItem adData) {
        ImageView imgView = findViewById(R.id.gdt_ad_img);
        if (imgView != null && adData != null) {
            adTitleTv.setText(adData.getPlatformName());
            Logger.d("splash_ad", "显示广告：" + adData.getPlatformName() + "\n" + adData.getImageUrl());
            // Falls back to the title as the image URL when the item has no image URL.
            String url = StringUtils.isEmpty(adData.getImageUrl()) ? adData.getTitle() : adData.getImageUrl();
            ImageLoaderManager.getInstance().loadImageWithListener(imgView, url, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Logger.d("ImageLoader", adData.getPlatformName() + "  load failed:");
                    UmengShareHelper.logEventWithValue("video_before_ad", "failed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The view switches from the loading animation to the ad only when the image
                    // finishes loading; on failure the animation stays up while the countdown runs
                    // on.
                    setLoadingVisible(false);
                    setAdLayoutVisible(true);
                    UmengShareHelper.logEventWithValue("video_before_ad", "success");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Stored so later clicks report against this item; the show is reported with the
            // current position.
            this.adData = adData;

            adData.reportShow(this, adPosition);
            if (clickButton != null) {
                // The label depends on isValid, the same test that decides whether clicking asks
                // for confirmation.
                clickButton.setText(adData.isValid() ? "点击下载" : "查看详情");
                clickButton.setOnClickListener(this);
            }
            UmengShareHelper.logEventWithValue(AD_EVENT_KEY, AD_SHOW_EVENT);
        }
    }

    /**
     * 广告加载失败时回调
     */
    @Override
    public void onAdError(int code) {
        // Ends the ad at once: setting -1 makes isCountingDown false, then the callback runs
        // before the listener is notified, which is the reverse of the order on the final tick.
        showAdTips(null);
        countdown.cancel();
        remainingSeconds = -1;
        runAfterAdCallback();
        if (listener != null) {
            listener.onAdFinished();
        }
    }

    /**
     * 设置在广告完成或取消之后, 需要执行的回调
     */
    public void setAfterAdCallback(ResultCallback<Object> callback) {
        Logger.d("splash_ad", "doAfterAd");
        // A null argument is ignored and does not clear a callback already stored.
        if (null == callback) return;
        afterAdCallback = null;
        // If no countdown is running the callback runs immediately; otherwise it replaces any
        // earlier pending callback.
        if (!isCountingDown()) {
            callback.onResult(null, null);
        } else {
            afterAdCallback = callback;
        }
    }

    private void runAfterAdCallback() {
        Logger.d("splash_ad", "workAfterAd");
        if (null != afterAdCallback) {
            afterAdCallback.onResult(null, null);
            // Cleared after running so the same callback cannot fire twice.
            afterAdCallback = null;
        }
    }

    public boolean hasCachedVideo(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        // Looks for chapter-0 files named by tableId in two storage locations given by
        // DataPathManager.
        String sdFile = DataPathManager.getPath(2) + bean.tableId + "-0.mp4";
        String intFile_mp4 = DataPathManager.getPath(13) + bean.tableId + "-0.mp4";
        String intFile_cat = DataPathManager.getPath(13) + bean.tableId + "-0.cat";
        File mp4File = new File(sdFile);
        File mp4File_int = new File(intFile_mp4);
        File catFile_int = new File(intFile_cat);
        // A .cat file counts only above 310 KiB after integer division, so 317,440 bytes (exactly
        // 310 KiB) does not qualify but 318,464 bytes (311 KiB) does.
        if (mp4File.exists() || mp4File_int.exists() || (catFile_int.exists() &&  FileUtils.getFileSize(intFile_cat) / 1024L > 310L)) {
            return true;
        }

        // When the bean has chapters, the file named with the last chapter number is checked the
        // same way.
        if (bean.totalChapters > 0){
            String intFile_mp4_ = DataPathManager.getPath(13) + bean.tableId + "-" + bean.totalChapters + ".mp4";
            String intFile_cat_ = DataPathManager.getPath(13) + bean.tableId + "-" + bean.totalChapters + ".cat";
            File mp4File_int_ = new File(intFile_mp4_);
            File catFile_int_ = new File(intFile_cat_);
            if (mp4File_int_.exists() || (catFile_int_.exists() && FileUtils.getFileSize(intFile_cat_) / 1024L > 310L)){
                return true;
            }
        }

        return false;
    }

    /**
     * 重置广告View, 不执行任何事件
     */
    public void reset() {
        // Hides the view and clears the image but leaves the countdown and any pending callback
        // untouched.
        this.setVisibility(View.GONE);
        setAdLayoutVisible(false);
        ImageView imgView = findViewById(R.id.gdt_ad_img);
        if (imgView != null) {
            imgView.setImageResource(0);
        }
        setLoadingVisible(false);
    }

    private void startCountdown(int timeout) {
        // The new value is set before the timer starts, so the first tick decrements it.
        remainingSeconds = timeout;
        countdown.start(countdownInterval);
    }

    private void setAdLayoutVisible(boolean visible) {
        View layout = findViewById(R.id.ad_layout);
        if (layout != null) {
            layout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setLoadingVisible(boolean visible) {
        ImageView no_ad_loading = findViewById(R.id.no_ad_loading);
        if (null != no_ad_loading) {
            // The loading view changes only when its drawable is an AnimationDrawable; for any
            // other drawable nothing happens.
            if (no_ad_loading.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) no_ad_loading.getDrawable();
                if (visible) {
                    no_ad_loading.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    no_ad_loading.setVisibility(View.GONE);
                    animationDrawable.stop();
                }
            }
        }
    }

    private void showAdTips(String adTips) {
        setLoadingVisible(true);
        setAdLayoutVisible(false);
        if (!StringUtils.isEmpty(adTips)) {
            copyrightTv.setVisibility(VISIBLE);
            copyrightTv.setText(adTips);
        } else {
            copyrightTv.setVisibility(GONE);
        }
    }

    private void handleAdClick() {
        // 广告被点击/下载后, 手动回报点击事件
        adData.reportClick(clickButton, adPosition);
        UmengShareHelper.logEventWithValue(AD_EVENT_KEY, AD_CLICK_EVENT);
    }

    /**
     * Hides all five download labels, then shows one by position: 1 picks the third, 2 the second,
     * 3 the fourth, 4 the fifth, and any other value the first.
     */
    private void selectClickButton(int position) {
        final int extraDownloadIds[] = new int[]{R.id.click_ad_tv_1, R.id.click_ad_tv_2, R.id.click_ad_tv_3, R.id.click_ad_tv_4, R.id.click_ad_tv_5,};
        int maxExtra = extraDownloadIds.length - 1;
        for (int i = 0; i <= maxExtra; i++) {
            View v = findViewById(extraDownloadIds[i]);
            v.setVisibility(GONE);
        }
        switch (position) {
            case 1:
                clickButton = findViewById(extraDownloadIds[2]);
                break;
            case 2:
                clickButton = findViewById(extraDownloadIds[1]);
                break;
            case 3:
                clickButton = findViewById(extraDownloadIds[3]);
                break;
            case 4:
                clickButton = findViewById(extraDownloadIds[4]);
                break;
            default:
                clickButton = findViewById(extraDownloadIds[0]);
                break;
        }
        clickButton.setVisibility(VISIBLE);
    }

    /**
     * 用于广告的回调
     */
    public interface VideoSplashAdListener {
        /**
         * 广告结束时回调
         */
        public void onAdFinished();

        /**
         * 点击广告区域时回调
         *
         * @param position AdBeforeVideo -- 计时区域;
         *                 sideAd -- 购买会员按钮
         */
        public void onAdClick(String position);

        void onAdDismissed();
    }
}
