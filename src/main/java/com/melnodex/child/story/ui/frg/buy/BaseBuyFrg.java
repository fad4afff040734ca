package com.melnodex.child.story.ui.frg.buy;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.pay.PayManager;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.fragment.BaseTitleFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A buy page that is a web page (BuyVipFragment): it shows getBaseUrl() and hands the signed-in
 * user to the page (buildRequestUrl). The page calls back through its script bridge "duobuy":
 * buy(json) with the chosen goods ({gid, channel, isContract}) goes to handleBuyResult, any other
 * call to handleJsMethod. startPay orders the chosen goods through PayManager once a user is signed
 * in; the pay result comes back to payObserver, which reloads the page.
 */
public abstract class BaseBuyFrg extends BaseTitleFragment {

    protected WebView webView;
    /** The goods of the page's last buy call. */
    private long buyGid;

    /**
     * Attached in onCreate and detached in onDestroy, so pay results reach only a page that still
     * exists.
     */
    protected final PayObserver payObserver = new PayObserver() {
        @Override
        public void onBuyVip(String src, int rid) {
        }

        @Override
        public void onPayStateChanged(PayChannelType channel, boolean success) {
            if (!success) {
                // Paid or not, the page is reloaded so it shows the user's current state.
                ToastUtils2.show("支付未完成");
            }
            refreshPage();
        }
    };

    protected abstract void handleBuyResult(String result);

    protected abstract String getSubtitle();

    protected abstract String getBaseUrl();

    protected abstract void handleJsMethod(String method);

    protected abstract String buildRequestUrl(DuoUser user);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy undoes both registrations in reverse order.
        EventBus.getDefault().register(this);
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PAY, payObserver);
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PAY, payObserver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected android.view.View createContent(ViewGroup parent) {
        webView = new WebView(getHostActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Bridge methods run on a WebView thread, not the main thread. Each one therefore posts
        // its work to the main handler before it touches the fragment or its WebView.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void buy(final String json) {
                App.getMainHandler().post(() -> onBuy(json));
            }

            @JavascriptInterface
            public void call(final String method) {
                App.getMainHandler().post(() -> handleJsMethod(method));
            }
        }, "duobuy");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // refreshPage may load a "javascript:" URL. Its finish must not call refreshPage
                // again, or the two would loop.
                if (!url.startsWith("javascript:")) {
                    refreshPage();
                }
            }
        });
        // getBaseUrl() has to end so that "did=" can follow, for example with "?" or "&". That
        // gives "...?did=<device id>&ver=<version code>".
        webView.loadUrl(getBaseUrl() + "did=" + AppEnvironment.DEVICE_ID + "&ver=" + AppEnvironment.VERSION_CODE);
        return webView;
    }

    /** Tells the page who is signed in and whether VIP is on. */
    protected void refreshPage() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // When signed out, the page keeps what it shows. A null webView means the content is not
        // created yet.
        if (user != null && webView != null) {
            webView.loadUrl(buildRequestUrl(user));
        }
    }

    void onBuy(String json) {
        try {
            // A missing, zero or unparsable gid leaves buyGid at 0, which startPay takes as
            // nothing to buy. handleBuyResult still gets the raw json.
            buyGid = new JSONObject(json).optLong("gid", 0);
        } catch (Exception e) {
            buyGid = 0;
        }
        handleBuyResult(json);
    }

    /** Orders the page's goods through the chosen channel, signing the user in first. */
    protected void startPay(final PayChannelType channel) {
        final Activity activity = getHostActivity();
        // One callback serves both outcomes of requireLoginForPay. It orders only when there is a
        // user and a positive gid from the page's last buy call.
        ResultCallback<DuoUser> pay = new ResultCallback<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser user, Object tag) {
                if (user != null && buyGid > 0) {
                    PayManager.buyAlbum(activity, channel, buyGid, "buyvip", 0, 0, 0, 0, 0);
                }
                return user;
            }
        };
        UserManager.getInstance().requireLoginForPay(activity, channel, pay, pay);
    }
}
