/*
 * Single-instance popup shown before quitting, with a cancel button and a quit button that runs
 * the confirm listener and then closes. Each refreshSelection asks QuitAdManager for a random ad.
 * With one, it shows the ad image, changes the title, logs a show event, and makes the image call
 * NativeInteraction.OpenMarket with the ad's package and log a click. Without one, it shows the
 * plain quit question and hides the image. Button backgrounds are loaded by resource name through
 * the Activity held in a static field.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.utils.DrawableUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.widget.DuoImageView;

public class QuitPopup extends BasePopup implements View.OnClickListener {
    private static QuitPopup instance;

    /**
     * One listener shared by every show; each setOnConfirmListener call replaces it.
     */
    private OnConfirmListener confirmListener;

    private TextView titleView = null;

    /**
     * Ad image, hidden when no ad is picked.
     */
    private DuoImageView adView = null;

    private static Activity activity;

    private QuitPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null), -1, -1);
        super.setupWindow();
    }

    public static QuitPopup getInstance(Activity activity) {
        // set before creating: the button backgrounds are loaded with this activity
        QuitPopup.activity = activity;
        // Only the first Activity builds the popup; later calls update the static field but reuse
        // the existing views.
        if (instance == null) {
            instance = new QuitPopup(activity);
        }

        return instance;
    }

    @Override
    protected void refreshSelection() {
        // Picked again on each call, so the ad can differ from one show to the next.
        final QuitAdManager.QuitAd ad = QuitAdManager.getInstance().pickRandomAd();

        if (ad != null) {
            titleView.setText("乐乐猜你喜欢");

            adView.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImageDefault(adView, ad.picUrl);

            // The event value is a show prefix plus the package name, paired with the click event
            // below.
            UmengShareHelper.logEventWithValue("quit_ad", "show_" + ad.pkgName);

            // Replaced on each call, so a tap opens the package of the ad now shown.
            adView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NativeInteraction.OpenMarket(ad.pkgName);

                            UmengShareHelper.logEventWithValue("quit_ad", "click_" + ad.pkgName);
                        }
                    }
            );
        } else {
            titleView.setText("确定要退出吗？");
            // Only hidden here; the previous click listener stays, but a gone view receives no
            // taps.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View contentView) {
        ViewFinder viewFinder = new ViewFinder(contentView);

        adView = (DuoImageView) viewFinder.findView(R.id.ad_cover_iv);

        titleView = (TextView) viewFinder.findView(R.id.title_tv);

        // Each button gets a background looked up by name, a label, and this popup as its click
        // handler.
        setupButton(viewFinder, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        setupButton(viewFinder, "bg_quit_btn_1", R.id.btn_ok, "退出");
    }

    private void setupButton(ViewFinder viewFinder, String imgName, int id, String text) {
        TextView btn = (TextView) viewFinder.findView(id);

        btn.setBackground(DrawableUtils.getDrawableByName(activity, imgName));
        btn.setText(text);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm runs the listener before dismissing; with no listener set, it only closes
            // the popup.
            case R.id.btn_ok:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }

                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    public QuitPopup setOnConfirmListener(@NonNull OnConfirmListener listener) {
        this.confirmListener = listener;

        return this;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
