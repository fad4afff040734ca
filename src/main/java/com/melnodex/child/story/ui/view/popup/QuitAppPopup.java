/*
 * Shows the exit confirmation popup with three choices: stay, finish the host activity, or send
 * the app to the background by opening the home screen. On each refresh it either features a
 * randomly picked promoted app, whose image opens its market page and logs show and click events,
 * or falls back to a plain question title. One instance is kept per host activity. Quitting clears
 * both static references, so the next request builds a fresh popup.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.utils.DrawableUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.widget.DuoImageView;

public class QuitAppPopup extends BasePopup implements OnClickListener {
    private TextView titleView = null;
    private DuoImageView adImageView = null;

    private static Activity hostActivity = null;
    private static QuitAppPopup instance = null;

    /**
     * A new popup is built whenever the activity differs from the cached host, so a popup is never
     * reused across activities. The host is assigned before construction because bindButton loads
     * drawables through it.
     */
    public static QuitAppPopup getInstance(Activity act) {
        if (instance == null || hostActivity != act) {
            hostActivity = act;
            instance = new QuitAppPopup(act);
        }
        return instance;
    }

    private QuitAppPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_quit_app, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupWindow();
    }

    private void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        launchIntent(intent);
    }

    @Override
    protected void refreshSelection() {
        // Every branch sets both the title and the image visibility, since the same popup can be
        // refreshed again with a different ad or with none.
        final QuitAdManager.QuitAd quitAd = QuitAdManager.getInstance().pickRandomAd();
        if (quitAd != null) {
            titleView.setText("乐乐猜你喜欢");
            adImageView.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImageDefault(adImageView, quitAd.picUrl);
            UmengShareHelper.logEventWithValue("quit_ad", "show_" + quitAd.pkgName);
            // The listener captures this particular ad, so each refresh replaces it with a
            // listener for the newly picked ad.
            adImageView.setOnClickListener(new DuoImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInteraction.OpenMarket(quitAd.pkgName);
                    UmengShareHelper.logEventWithValue("quit_ad", "click_" + quitAd.pkgName);
                }
            });
        } else {
            titleView.setText("确定要退出吗？");
            adImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews(View parent) {
        ViewFinder finder = new ViewFinder(parent);
        adImageView = (DuoImageView) finder.findView(R.id.ad_cover_iv);
        titleView = (TextView) finder.findView(R.id.title_tv);
        bindButton(finder, "bg_quit_btn_2", R.id.btn_cancel, "再玩玩");
        bindButton(finder, "bg_quit_btn_1", R.id.btn_ok, "退出");
        bindButton(finder, "bg_quit_btn_3", R.id.btn_hide, "隐藏");
    }

    /**
     * Backgrounds are looked up by drawable name on the host activity rather than by resource id.
     */
    private void bindButton(ViewFinder finder, String key, int id, String text) {
        TextView textView = (TextView) finder.findView(id);
        textView.setBackground(DrawableUtils.getDrawableByName(hostActivity, key));
        textView.setText(text);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                finish();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_hide:
                // Home is launched before the popup is dismissed; unlike btn_ok, this leaves the
                // activity alive.
                goHome();
                dismiss();
                break;
        }
    }

    /**
     * Dismisses before finishing the activity, then clears the static fields so that getInstance
     * creates a new popup next time.
     */
    private void finish() {
        GradeSelectController.reset();
        dismiss();
        hostActivity.finish();
        hostActivity = null;
        instance = null;
    }

    /**
     * Any exception from startActivity is printed and swallowed, so a failed launch does not break
     * the exit flow.
     */
    private void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            hostActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
