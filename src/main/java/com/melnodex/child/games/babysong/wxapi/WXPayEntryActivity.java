package com.melnodex.child.games.babysong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.child.story.pay.wxpay.WxPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat opens (by this name, in the app package's wxapi folder) to return a payment
 * result; it passes the answer to WxPayHelper and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent reports false the screen closes at once; otherwise onReq or onResp
        // closes it.
        if (!WxPayHelper.handleIntent(this, getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest callback when WeChat reuses this screen.
        setIntent(intent);
        if (!WxPayHelper.handleIntent(this, intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The result is passed on before the screen closes.
        WxPayHelper.onPayResp(resp);
        finish();
    }
}
