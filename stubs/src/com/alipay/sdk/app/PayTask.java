// Stand-in for the Alipay SDK's pay call (alipaySdk), which no registry serves: no Alipay app or
// pay page can be reached, so every payment answers as not paid (resultStatus 6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order; answers with the SDK's result keys (resultStatus, result, memo). */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        // Order ignored; always answers 6001, where the SDK pays.
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
