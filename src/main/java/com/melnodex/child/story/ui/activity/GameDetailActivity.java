/*
 * Web page activity for a game purchase page. start encodes the bean's lock state, ids and prices
 * into the page URL and also passes the bean as a Bundle, which onCreate restores. Links opened in
 * the page go first to DeepLinkParser: a buystudy link opens the purchase flow, and other URLs
 * load in the same WebView. The activity closes on closeWindow or when a StudyListEvent arrives on
 * the EventBus, which it is registered with from onCreate until onDestroy.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.DeepLinkParser;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.PurchaseLockManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDetailActivity extends BuyWebViewActivity {
    private static final String PARAM_BEAN_KEY = "PARAM_BEAN";
    private static final String BUY_URL_FORMAT = "http://www.kidsapp.example/baby/v1/pay/pages/games/buygame.php?isbuy=%d&id=%d&price=%d&vprice=%d&oriprice=%d";
    public static void start(Activity activity, CommonBean bean) {
        Intent intent = new Intent(activity, GameDetailActivity.class);
        intent.putExtra("adTitle", "课程介绍");
        intent.putExtra("adUrl", String.format(BUY_URL_FORMAT,
                bean.lock == 1 ? 0 : 1, bean.tableId, bean.price, bean.vipPrice, bean.oriPrice));
        intent.putExtra(PARAM_BEAN_KEY, bean.toBundle());
        activity.startActivity(intent);
    }

    private CommonBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = CommonBean.fromBundle(getIntent().getBundleExtra(PARAM_BEAN_KEY));
        EventBus.getDefault().register(this);
        TextView tv = findViewById(R.id.tv_fragment_title);
        // Restyles the title view at 17sp with fake bold text.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!DeepLinkParser.dispatch(url, new DeepLinkParser.Callback() {
                    @Override
                    public void onLink(String act, String param) {
                        if (act == null) {
                            return;
                        }

                        // Other act values are ignored, and so is buystudy when no bean was
                        // restored.
                        if (act.equals("buystudy") && bean != null) {
                            Logger.d("TAG", "打开购买页面:");
                            UmengShareHelper.logEventWithValue("ev_mathh5_buy" + PurchaseLockManager.getBeanSuffix(bean), "ev_mathh5_buy");
                            ContainerActivity.startBuyStudy(activity, bean, 3);
                        }
                    }
                })) {
                    Logger.d("devlog", "shouldOverrideUrlLoading::" + url);
                    view.loadUrl(url);
                }
                return true;
            }
        };
    }

    @Override
    protected void closeWindow() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(StudyEvents.StudyListEvent event) {
        finish();
    }
}
