/*
 * Lets the user order a monthly data package for a phone number in two steps: request a
 * verification code, then submit the number with that code. The phone field enables the code
 * button only at exactly 11 characters. Pressing the button locks the field, starts a 30-second
 * countdown on the button and sends the code request; any failure, or the countdown running out,
 * unlocks the field and the button. The act argument read in onCreate picks one of two API
 * variants for both the code request and the order. A successful order saves the package record,
 * posts a tab switch, clears the fragment stack and shows FlowPkgStatusFrg.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.mgr.DownloadMgr;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.JsonUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FlowPkgOrderFrg extends BaseTitleFrg implements View.OnClickListener {
    /**
     * Seconds the code button stays disabled. Each tick shows VERIFY_COUNT_DOWN minus the tick
     * count, for example "18 秒" at tick 12, and the form resets once the tick count exceeds this
     * value.
     */
    private final static int VERIFY_COUNT_DOWN = 30;

    /**
     * Request variant from the "act" argument. A value of 1 selects the Alt code request and the
     * alternate order call; any other value, including the default 0, selects the primary ones.
     */
    private int actType = 0;

    /**
     * Created in startVerifyCountdown before any code request is sent, and cancelled by
     * resetVerifyButton. resetVerifyButton therefore needs the countdown to have been started.
     */
    private CountDownTimer mTimer;
    private EditText mPhoneNumberInput;
    private EditText mVerifyCodeInput;
    private TextView mGetCodeButton;

    @Override
    protected String getTitleText() {
        return "电信包月";
    }

    @Override
    protected View createContentView(ViewGroup group) {
        View view = getInflater().inflate(R.layout.frg_flow_pkg_order, group, false);
        mGetCodeButton = ViewUtils.findTextView(view, R.id.get_verify_code_tv);
        // Stays disabled until the text watcher sees an 11-character number.
        mGetCodeButton.setEnabled(false);
        mGetCodeButton.setOnClickListener(this);
        view.findViewById(R.id.order_flow_package_tv).setOnClickListener(this);

        mPhoneNumberInput = view.findViewById(R.id.phone_num_input);
        mVerifyCodeInput = view.findViewById(R.id.verify_code_input);
        postInputMessage(0, mPhoneNumberInput);
        mPhoneNumberInput.requestFocus();
        mPhoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, so a 10- or 12-character entry disables the button
                // again. Only the length is checked, not whether the characters are digits.
                mGetCodeButton.setEnabled(s != null && s.length() == 11);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.get_verify_code_tv) {
            startVerifyCountdown();
        } else if (id == R.id.order_flow_package_tv) {
            onSubmitClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            // Defaults to 0 when the key is absent; without any arguments actType stays 0.
            actType = bd.getInt("act", 0);
        }
    }

    /**
     * Primary order path, used when actType is not 1. Both order paths share the reply handling in
     * sendOrderRequest.
     */
    private void submitOrderViaPhoneCode(String phoneNumber, String code) {
        NetworkRequest request = ApiRequests.orderFlowPkg(phoneNumber, code);
        sendOrderRequest(request, phoneNumber);
    }

    private void submitOrderViaSms(String phoneNumber, String code) {
        NetworkRequest request = ApiRequests.orderFlowPkgAlt(phoneNumber, code);
        sendOrderRequest(request, phoneNumber);
    }

    /**
     * Reply handling: code 0 counts as activated, and a nonzero code is reported as a wrong
     * verification code together with that code. A null result is reported with -9999. The phone
     * is captured so a minimal record can be built when the reply carries none.
     */
    private void sendOrderRequest(NetworkRequest request, final String phone) {
        HttpClient.getInstance().send(request, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                int ret = -9999;
                JSONObject flowPkg = null;
                if (result != null) {
                    ret = JsonUtil.getInt(result, "code", -1);
                    if (ret == 0) {
                        flowPkg = JsonUtil.getJSONObject(result, "flowpkg");
                        // When a successful reply has no flowpkg object, a record with status 200
                        // and the submitted phone is saved in its place.
                        if (flowPkg == null) {
                            try {
                                flowPkg = new JSONObject();
                                flowPkg.put("status", 200);
                                flowPkg.put("phone", phone);
                            } catch (Exception e) {
                            }
                        }
                        if (flowPkg != null) {
                            ToastUtil.show("您的电信流量包服务已激活");
                            // Saved before navigating. FlowPkgStatusFrg reads its phone and
                            // subscription flags from DownloadMgr.
                            DownloadMgr.getInstance().saveFlowPkg(flowPkg, false);
                            EventBus.getDefault().post(new MessageEvents2.TabSwitchEvent(MineTabFrg.class));
                            // The stack is cleared first, so the status fragment is shown on an
                            // emptied stack rather than on top of this form.
                            FragmentNavigator.clearStack(getActivity());
                            FragmentNavigator.showFragment(Fragment.instantiate(App.getContext(), FlowPkgStatusFrg.class.getName(), null), "FlowPkgStatusFrg");
                            return;
                        }
                    } else {
                        ToastUtil.show("验证码不正确，错误吗：" + ret);
                    }
                } else {
                    ToastUtil.show("请求出现错误，错误吗：" + ret);
                }
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError e) {
                ToastUtil.showError("网络或服务异常，请检查网络设置");
            }
        });
    }


    /**
     * Submit stays clickable at all times, so these checks are its only guard. The phone must be
     * exactly 11 characters and the code non-empty; otherwise a toast is shown and nothing is
     * sent.
     */
    private void onSubmitClicked() {
        Editable phoneNumber = mPhoneNumberInput.getText();
        if (phoneNumber == null || phoneNumber.length() != 11) {
            ToastUtil.show("请输入正确的手机号码");
            return;
        }

        Editable verifyCode = mVerifyCodeInput.getText();
        if (verifyCode == null || verifyCode.length() == 0) {
            ToastUtil.show("请输入验证码");
            return;
        }


        // actType 1 uses the alternate order call, matching the code variant requested in
        // startVerifyCountdown.
        if (actType == 1) {
            submitOrderViaSms(phoneNumber.toString(), verifyCode.toString());
        } else {
            submitOrderViaPhoneCode(phoneNumber.toString(), verifyCode.toString());
        }
    }

    /**
     * The phone field is locked before the code request, so the number cannot be edited while the
     * countdown runs. The request is then sent with the field's current text.
     */
    private void startVerifyCountdown() {
        mPhoneNumberInput.setEnabled(false);
        mGetCodeButton.setEnabled(false);
        mTimer = new CountDownTimer(new CountDownTimer.TickListener() {
            @Override
            public void onTick(CountDownTimer timer) {
                int tick = timer.getTickCount();
                if (tick > VERIFY_COUNT_DOWN) {
                    timer.cancel();
                    resetVerifyButton();
                } else {
                    mGetCodeButton.setText(String.format(Locale.getDefault(), "%d 秒", VERIFY_COUNT_DOWN - tick));
                }
            }
        });
        // Ticks at an interval of 1000; each tick steps the label down by one second.
        mTimer.start(1000);

        String phoneNumber = mPhoneNumberInput.getText().toString();
        if (actType == 1) {
            sendVerifyCodeAlt(phoneNumber);
        } else {
            sendVerifyCode(phoneNumber);
        }
    }

    /**
     * Primary code request. A reply goes to onSendCodeResponse. A network error shows a toast and
     * unlocks the form at once instead of waiting out the countdown.
     */
    private void sendVerifyCode(String phoneNumber) {
        NetworkRequest request = ApiRequests.getVerifyCode(phoneNumber);
        HttpClient.getInstance().send(request, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                onSendCodeResponse(result);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError e) {
                ToastUtil.showError("网络或服务异常，请检查网络设置");
                resetVerifyButton();
            }
        });
    }

    /**
     * Same flow as sendVerifyCode, but through the alternate API; chosen when actType is 1.
     */
    private void sendVerifyCodeAlt(String phoneNumber) {
        NetworkRequest request = ApiRequests.getVerifyCodeAlt(phoneNumber);
        HttpClient.getInstance().send(request, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                onSendCodeResponse(result);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError e) {
                ToastUtil.showError("网络或服务异常，请检查网络设置");
                resetVerifyButton();
            }
        });
    }


    /**
     * On code 0 nothing changes, so the countdown keeps running and the field stays locked until
     * it expires. Any other code, including a missing one (default -1), shows the server's
     * resMessage plus the code and unlocks the form. An empty resMessage is replaced by a fallback
     * text saying the number has no monthly order.
     */
    private void onSendCodeResponse(JSONObject result) {
        int ret = JsonUtil.getInt(result, "code", -1);
        if (ret != 0) {
            String errorMsg = JsonUtil.getString(result, "resMessage", "");
            int code = JsonUtil.getInt(result, "code", -1);
            ToastUtil.show((StringUtils.isEmpty(errorMsg) ? "此号码没有订购包月服务" : errorMsg) + ",错误码:" + code);
            resetVerifyButton();
        }
    }

    /**
     * Shared by the countdown expiry and every failure path. It cancels the timer, re-enables the
     * field and the button, and restores the label. The 11-character rule is not re-checked here,
     * because the number already had 11 characters when the countdown started.
     */
    private void resetVerifyButton() {
        mTimer.cancel();
        mPhoneNumberInput.setEnabled(true);
        mGetCodeButton.setEnabled(true);
        mGetCodeButton.setText("获取验证码");
    }
}
