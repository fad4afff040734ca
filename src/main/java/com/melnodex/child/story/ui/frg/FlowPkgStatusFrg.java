/*
 * Shows data usage for the saved package and lets the user unsubscribe. Through LoadableFrg it
 * builds a usage request for the phone stored in DownloadMgr and fills in today's and this month's
 * figures from the reply. The unsubscribe text is clickable only while DownloadMgr reports a
 * subscription whose product id is not 199; otherwise it shows the already-unsubscribed label.
 * Unsubscribing first asks for confirmation in a dialog, and on success replaces the label and
 * removes its click listener.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.mgr.DownloadMgr;
import com.melnodex.core.utils.JsonUtil;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import format.NumberFormatter;

import java.util.Locale;

import org.json.JSONObject;

public class FlowPkgStatusFrg extends LoadableFrg implements View.OnClickListener {
    private TextView dayUsageView = null;
    private TextView monthUsageView = null;
    private TextView unsubscribeView = null;

    @Override
    protected String getTitleText() {
        return "电信包月";
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_flow_pkg_status, container, false);
        dayUsageView = view.findViewById(R.id.flow_package_day);
        monthUsageView = view.findViewById(R.id.flow_package_month);

        unsubscribeView = view.findViewById(R.id.unsubscribe_flow_package_tv);

        // Product 199 gets the same unsubscribed label as a missing subscription, with no click
        // handler attached.
        int productId = DownloadMgr.getInstance().getProductId();
        if (!DownloadMgr.getInstance().isSubscribed() || productId == 199) {
            unsubscribeView.setText("已退订（次月生效）");
        } else {
            unsubscribeView.setOnClickListener(this);
        }

        // When over the limit, the "open" tip text and icon are replaced with the limit-reached
        // versions.
        if (DownloadMgr.getInstance().isOverflow()) {
            TextView tips = view.findViewById(R.id.tips_flow_pkg_open);
            tips.setText("已达流量上限，流量包不可用");

            ImageView tipsImg = view.findViewById(R.id.mark_flow_pkg_open);
            tipsImg.setImageResource(R.drawable.mark_flow_pkg_overflow);
        }
        return view;
    }

    /**
     * The same request is built whether or not fromCache is set; the phone comes from the saved
     * package record.
     */
    @Override
    protected NetworkRequest buildRequest(boolean fromCache) {
        String phone = DownloadMgr.getInstance().getPhone();
        NetworkRequest request = ApiRequests.getFlowPkgUsage(phone);
        return request;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean fromCache) {
        int ret = JsonUtil.getInt(response, "code", -1);
        if (ret != 0) {
            ToastUtil.show("服务异常,错误码:" + ret);
            return LoadableFrg.STATE_FAILED;
        }

        int day = JsonUtil.getInt(response, "day", 0);
        int month = JsonUtil.getInt(response, "month", 0);
        // The usage values are passed to NumberFormatter as raw ints from the reply.
        dayUsageView.setText(String.format(Locale.getDefault(), "今日使用流量： %s", NumberFormatter.format(day)));

        monthUsageView.setText(String.format(Locale.getDefault(), "本月使用流量（上限为6G）： %s", NumberFormatter.format(month)));

        return LoadableFrg.STATE_SUCCESS;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.unsubscribe_flow_package_tv) {
            DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示",
                    "退订服务当月申请、次月失效，退订当月本服务仍然生效。您确定要退订电信流量包月服务么？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unsubscribe();
                        }
                    }), new DialogButton("取消", null));
        }
    }

    /**
     * On code 0 the label changes and the listener is removed, so the dialog cannot be opened
     * again on this screen. On failure the label stays clickable, so the user can retry.
     */
    private void unsubscribe() {
        String phone = DownloadMgr.getInstance().getPhone();
        NetworkRequest request = ApiRequests.unsubscribeFlowPkg(phone);
        HttpClient.getInstance().send(request, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                int ret = JsonUtil.getInt(result, "code", -1);
                if (ret == 0) {
                    ToastUtil.show("您已成功退订电信流量包月服务");
                    unsubscribeView.setText("已退订（次月生效）");
                    unsubscribeView.setOnClickListener(null);
                } else {
                    ToastUtil.show("退订操作失败，错误吗：" + ret);
                }
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError e) {
                ToastUtil.show("服务器连接失败，请检查网络设置或稍后重试");
            }
        });
    }
}
