/*
 * Entry point for external VIEW links. It reads the act query parameter of the URI and either
 * passes a payment result on to pay observers (alisign) or asks them to start a VIP purchase
 * (buyvip), then finishes without showing any screen. Intents that are not ACTION_VIEW or carry no
 * URI finish at once, and any other act value just finishes.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;

public class OuterStartActivity extends Activity {
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (null == intent || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            finish();
            return;
        }
        Uri uri = intent.getData();
        if (null == uri) {
            finish();
            return;
        }

        String act = uri.getQueryParameter("act");
        if ("alisign".equals(act)) {
            handleAlipayResult(uri);
        } else if ("buyvip".equals(act)) {
            String frm = uri.getQueryParameter("frm");
            int frmRid = 0;
            try {
                // A missing or non-numeric frmrid makes parseInt throw, and the catch leaves
                // frmRid at 0.
                frmRid = Integer.parseInt(uri.getQueryParameter("frmrid"));
            } catch (Exception e) {
            }
            handleBuyVip(frm, frmRid);
        }

        // Reached after both handled actions and after any unknown act value, so these paths close
        // the activity here.
        finish();
    }

    private void handleBuyVip(final String frm, final int frmRid) {
        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PAY,
            new MessageManager.MessageCallback<PayObserver>() {
                @Override
                public void invoke() {
                    // Forwards frm and frmRid to the observer's onBuyVip.
                    observer.onBuyVip(frm, frmRid);
                }
            });
    }

    private void handleAlipayResult(Uri uri) {
        if (null == uri) {
            return;
        }

        int payState = 0;
        // payState becomes 1 only when ret is "1" and trade_status is TRADE_SUCCESS or
        // TRADE_FINISHED; for example, ret=1 with TRADE_CLOSED leaves it at 0.
        if ("1".equals(uri.getQueryParameter("ret"))) {
            String status = uri.getQueryParameter("trade_status");
            if ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status)) {
                payState = 1;
            }
        }

        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PAY,
            new MessageManager.MessageCallback<PayObserver>() {
                @Override
                public void invoke() {
                }
            });

        if (payState==0){
            finish();
            return;
        }

        String tradeNoStr = uri.getQueryParameter("tradeNo");
        String isuser = uri.getQueryParameter("isUser");
        // An empty or missing tradeNo shows a toast and returns here; handleIntent still finishes
        // afterward.
        if(StringUtils.isEmpty(tradeNoStr)){
            ToastUtils2.show("数据同步异常，请稍后重新登录以同步VIP信息");
            return;
        }

        // isUser counts as true only when it is exactly "1".
        final boolean suc = "1".equals(isuser);
        ThreadPool.execute(ThreadPool.TaskType.NET, new Runnable() {
            @Override
            public void run() {
            }
        });
        finish();
    }
}
