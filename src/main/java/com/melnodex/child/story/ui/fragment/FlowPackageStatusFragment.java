/*
 * Shows the day and month usage of a flow package and lets the user unsubscribe. As a
 * BaseLoadableFragment it builds a queryFlow request for the phone stored in DataManager, and
 * parseResponse writes the usage into the content view and returns the state the base class shows.
 * The unsubscribe label is clickable only for a subscribed user whose plan id is not 199. A click
 * opens a confirm dialog whose confirm button sends unsubscribeFlow.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks.EmptyRemoteListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import app.codec.DateTextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class FlowPackageStatusFragment extends BaseLoadableFragment implements View.OnClickListener {

    private TextView dayUsageView = null;
    private TextView monthUsageView = null;
    private TextView unsubscribeView = null;

    /**
     * On code 0 the label changes and its click listener is removed, so a second unsubscribe
     * cannot be started from this screen; other codes, including -1 for a missing field, only show
     * a toast.
     */
    private void unsubscribeFlowPackage() {
        String phone = DataManager.getInstance().getPhone();
        RequestParams request = ServerApi.unsubscribeFlow(phone);
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(request, new EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject result) {
                int code = JsonUtils2.getInt(result, "code", -1);
                if (code == 0) {
                    ToastUtils2.show("您已成功退订电信流量包月服务");
                    unsubscribeView.setText("已退订（次月生效）");
                    unsubscribeView.setOnClickListener(null);
                } else {
                    ToastUtils2.show("退订操作失败，错误吗：" + code);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                ToastUtils2.show("服务器连接失败，请检查网络设置或稍后重试");
            }
        });
    }

    @Override
    protected int parseResponse(JSONObject response, boolean refresh) {
        int code = JsonUtils2.getInt(response, "code", -1);
        if (code != 0) {
            String errorMessage = "服务异常";
            ToastUtils2.show(errorMessage + ",错误码:" + code);
            return STATE_FAILED;
        }
        long day = JsonUtils2.getLong(response, "day", 0);
        long month = JsonUtils2.getLong(response, "month", 0);
        dayUsageView.setText(String.format(Locale.getDefault(), "今日使用流量： %s", DateTextUtils.formatFileSize(day)));
        monthUsageView.setText(String.format(Locale.getDefault(), "本月使用流量（上限为6G）： %s", DateTextUtils.formatFileSize(month)));
        return STATE_CONTENT;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unsubscribe_flow_package_tv) {
            DialogButton confirmButton = new DialogButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unsubscribeFlowPackage();
                }
            });
            // Cancel has no listener; only the confirm button sends the request.
            DialogButton cancelButton = new DialogButton("取消", null);
            DuoDialog.create(getHostActivity(), R.id.common_dialog)
                    .show("提示", "退订服务当月申请、次月失效，退订当月本服务仍然生效。您确定要退订电信流量包月服务么？",
                            confirmButton, cancelButton);
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        LayoutInflater inflater = getInflater();
        View contentView = inflater.inflate(R.layout.frg_flow_pkg_status, parent, false);
        dayUsageView = contentView.findViewById(R.id.flow_package_day);
        monthUsageView = contentView.findViewById(R.id.flow_package_month);
        unsubscribeView = contentView.findViewById(R.id.unsubscribe_flow_package_tv);
        DataManager dataManager = DataManager.getInstance();
        int planId = dataManager.getPlanId();
        boolean subscribed = dataManager.isSubscribed();
        // Otherwise the label reads as unsubscribed and gets no click listener.
        if (subscribed && planId != 199) {
            unsubscribeView.setOnClickListener(this);
        } else {
            unsubscribeView.setText("已退订（次月生效）");
        }
        // When DataManager reports overflow, the open tip text and mark image are switched to
        // their overflow variants.
        if (DataManager.getInstance().isOverflow()) {
            // 已达流量上限，流量包不可用
            TextView mark = contentView.findViewById(R.id.tips_flow_pkg_open);
            mark.setText("已达流量上限，流量包不可用");
            ImageView markImg = contentView.findViewById(R.id.mark_flow_pkg_open);
            markImg.setImageResource(R.drawable.mark_flow_pkg_overflow);
        }
        return contentView;
    }

    @Override
    protected String getTitle() {
        return "电信包月";
    }

    @Override
    protected RequestParams createRequest(boolean isRetry) {
        // Called by the base class on every load and retry; isRetry does not change the request.
        String phone = DataManager.getInstance().getPhone();
        return ServerApi.queryFlow(phone);
    }
}
