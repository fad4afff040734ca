/*
 * Handles a phone-based flow package order in two steps: getting a verification code and
 * submitting it. Typing exactly 11 characters enables the code button. Pressing it locks the phone
 * field, starts a countdown on the button and sends activeOrder or placeOrder depending on action;
 * a failed reply or network error unlocks the form through resetVerifyButton. The order button
 * checks the phone and code, then sends activate or subscribeFlow, and on success sendOrderRequest
 * saves the package data, posts an event for MineTabFragment, clears the back stack and opens
 * FlowPackageStatusFragment.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks.EmptyRemoteListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.messagemgr.events.FragmentEvents.FragmentClassEvent;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.CountDownTimer.TimerCallback;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FlowPackageOrderFragment extends BaseTitleFragment implements View.OnClickListener {
    private TextView verifyButton;
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private CountDownTimer countDownTimer;
    /**
     * Read from the "act" argument in onCreate. 1 selects activate/activeOrder, and any other
     * value selects subscribeFlow/placeOrder.
     */
    private int action = 0;

    /**
     * Used when action is 1; sends the phone and code through ServerApi.activate and the shared
     * reply handling in sendOrderRequest.
     */
    private void submitOrder(String phone, String code) {
        RequestParams request = ServerApi.activate(phone, code);
        sendOrderRequest(request, phone);
    }

    /**
     * Code request for action 1. A reply goes to handleVerifyCodeResponse, and a network error
     * shows a toast and unlocks the form so the user can ask again.
     */
    private void requestVerifyCodeNew(String phone) {
        RequestParams request = ServerApi.activeOrder(phone);
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(request, new EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject result) {
                handleVerifyCodeResponse(result);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                ToastUtils2.showError("网络或服务异常，请检查网络设置");
                resetVerifyButton();
            }
        });
    }

    /**
     * A missing code field reads as -1 and counts as failure. On failure the toast shows
     * resMessage, or a fixed text when it is empty, plus the code, and the form is unlocked; on
     * code 0 nothing changes and the countdown keeps running.
     */
    private void handleVerifyCodeResponse(JSONObject result) {
        int code = JsonUtils2.getInt(result, "code", -1);
        if (code != 0) {
            String errorMsg = JsonUtils2.getString(result, "resMessage", "");
            int errorCode = JsonUtils2.getInt(result, "code", -1);
            ToastUtils2.show((StringUtils.isEmpty(errorMsg) ? "此号码没有订购包月服务" : errorMsg)
                    + ",错误码:" + errorCode);
            resetVerifyButton();
        }
    }

    private void startCountdown() {
        phoneInput.setEnabled(false);
        verifyButton.setEnabled(false);
        // Each tick writes 30 minus the tick count on the button. For example, tick 1 shows 29 秒,
        // tick 30 shows 0 秒, and tick 31 cancels the timer and unlocks the form.
        countDownTimer = new CountDownTimer(new TimerCallback() {
            @Override
            public void onTick(CountDownTimer counter) {
                int ticks = counter.getTicks();
                if (ticks > 30) {
                    counter.cancel();
                    resetVerifyButton();
                } else {
                    verifyButton.setText(String.format(Locale.getDefault(), "%d 秒", 30 - ticks));
                }
            }
        });
        // The timer is assigned before the request is sent, so a resetVerifyButton from a failed
        // reply or error has a timer to cancel.
        countDownTimer.start(1000);
        String phone = phoneInput.getText().toString();
        if (action == 1) {
            requestVerifyCodeNew(phone);
        } else {
            requestVerifyCode(phone);
        }
    }

    /**
     * Undoes startCountdown: stops the timer, re-enables the phone field and button, and restores
     * the label. Reached from the end of the countdown, a failed code reply or a network error.
     */
    private void resetVerifyButton() {
        countDownTimer.cancel();
        phoneInput.setEnabled(true);
        verifyButton.setEnabled(true);
        verifyButton.setText("获取验证码");
    }

    /**
     * Path for every action other than 1, through ServerApi.subscribeFlow.
     */
    private void submitOrderLegacy(String phone, String verifyCode) {
        RequestParams request = ServerApi.subscribeFlow(phone, verifyCode);
        sendOrderRequest(request, phone);
    }

    /**
     * Code request for actions other than 1, through ServerApi.placeOrder; error handling matches
     * requestVerifyCodeNew.
     */
    private void requestVerifyCode(String phone) {
        RequestParams request = ServerApi.placeOrder(phone);
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(request, new EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject result) {
                handleVerifyCodeResponse(result);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                ToastUtils2.showError("网络或服务异常，请检查网络设置");
                resetVerifyButton();
            }
        });
    }

    private void onOrderButtonClick() {
        Editable phone = phoneInput.getText();
        // The phone must be exactly 11 characters, the same length that enables the code button;
        // the code only needs to be non-empty.
        if (phone == null || phone.length() != 11) {
            ToastUtils2.show("请输入正确的手机号码");
            return;
        }
        Editable code = verifyCodeInput.getText();
        if (code == null || code.length() == 0) {
            ToastUtils2.show("请输入验证码");
            return;
        }
        if (action == 1) {
            submitOrder(phone.toString(), code.toString());
        } else {
            submitOrderLegacy(phone.toString(), code.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments or a missing act key leave action at 0.
        if (args != null) {
            action = args.getInt("act", 0);
        }
    }

    @Override
    protected View createContent(ViewGroup parent) {
        LayoutInflater inflater = getInflater();
        View view = inflater.inflate(R.layout.frg_flow_pkg_order, parent, false);
        verifyButton = ViewUtils.findView(view, R.id.get_verify_code_tv);
        // Disabled until the text watcher below sees an 11-character phone number.
        verifyButton.setEnabled(false);
        verifyButton.setOnClickListener(this);
        view.findViewById(R.id.order_flow_package_tv).setOnClickListener(this);
        phoneInput = view.findViewById(R.id.phone_num_input);
        verifyCodeInput = view.findViewById(R.id.verify_code_input);
        postInputMessage(0, phoneInput);
        phoneInput.requestFocus();
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so deleting a character disables the button
                // again.
                verifyButton.setEnabled(s != null && s.length() == 11);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code_tv:
                startCountdown();
                break;
            // The listener for order_flow_package_tv is attached in createContent.
            case R.id.order_flow_package_tv:
                onOrderButtonClick();
                break;
        }
    }

    /**
     * Shared by both order paths. A null reply shows a toast with -9999, code 0 counts as success,
     * and any other code is shown in a toast while the user stays on the form.
     */
    private void sendOrderRequest(RequestParams request, final String phone) {
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(request, new EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject result) {
                if (result == null) {
                    ToastUtils2.show("请求出现错误，错误吗：" + -9999);
                    return;
                }
                int code = JsonUtils2.getInt(result, "code", -1);
                if (code == 0) {
                    // When the reply has no flowpkg object, a minimal one is built with status 200
                    // and the submitted phone, so the save below gets data; the catch covers the
                    // JSONException that put declares.
                    JSONObject flowData = JsonUtils2.getJSONObject(result, "flowpkg");
                    try {
                        if (flowData == null) {
                            flowData = new JSONObject();
                            flowData.put("status", 200);
                            flowData.put("phone", phone);
                        }
                    } catch (Exception e) {
                    }
                    if (flowData != null) {
                        ToastUtils2.show("您的电信流量包服务已激活");
                        // After the package is saved and the event posted, the back stack is
                        // cleared so the status fragment opens as the main fragment under the tag
                        // FlowPkgStatusFrg.
                        DataManager.getInstance().saveFlowPackage(flowData, false);
                        EventBus.getDefault().post(
                                new FragmentClassEvent(MineTabFragment.class));
                        FragmentNavigator.clearBackStack(getActivity());
                        FragmentNavigator.showMainFragment(
                                Fragment.instantiate(App.getInstance(),
                                        FlowPackageStatusFragment.class.getName(), null), "FlowPkgStatusFrg");
                    }
                } else {
                    ToastUtils2.show("验证码不正确，错误吗：" + code);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                // Network errors only show a toast; the form stays as it is.
                ToastUtils2.showError("网络或服务异常，请检查网络设置");
            }
        });
    }

    @Override
    protected String getTitle() {
        return "电信包月";
    }
}
