/*
 * Lets the user pick the Ali or Wx pay channel using the shared login layout, relabelled with a
 * title and an Ali icon on its first button. One instance is built on the application context;
 * getInstance stores the latest activity and listener, and each button reports its channel and
 * dismisses.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.util.BasePopup;
import app.display.DensityUtils;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 选择支付渠道的pop
 */

public class PayChannelPopup extends BasePopup implements View.OnClickListener {
    private static PayChannelPopup instance;
    private static Activity activity;
    /**
     * Replaced on each getInstance call; when null, a button still dismisses the popup without
     * reporting a channel.
     */
    private OnChannelSelectedListener listener = null;

    public PayChannelPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_user_login_n, null),
                DensityUtils.dpToPx(context, 260.0F), DensityUtils.dpToPx(context, 205.0F));
        super.setupWindow();
    }

    public static PayChannelPopup getInstance(Activity activity, OnChannelSelectedListener listener) {
        PayChannelPopup.activity = activity;
        if (instance == null) {
            instance = new PayChannelPopup(App.getInstance());
        }
        instance.listener = listener;

        return instance;
    }


    @Override
    protected void initViews(View root) {
        final TextView tipsTextView = root.findViewById(R.id.tips_tv);
        tipsTextView.setText("请选择支付方式");

        DuoImageView qqLoginButton = root.findViewById(R.id.qq_login_btn);
        // The buttons are null-checked, so a layout lacking one leaves that channel unselectable
        // instead of throwing.
        if (qqLoginButton != null) {
            qqLoginButton.setStatusImage("icon_pay_channel_ali");
            qqLoginButton.setOnClickListener(this);
        }

        DuoImageView wxLoginButton = root.findViewById(R.id.wx_login_btn);
        if (wxLoginButton != null) {
            wxLoginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The qq_login_btn view carries the Ali icon set in initViews, so its id maps to
            // PayChannelType.Ali, while wx_login_btn maps to Wx.
            case R.id.qq_login_btn: {
                if (listener != null) {
                    listener.onPayChannelSelected(PayChannelType.Ali);
                }
                dismiss();
                break;
            }
            case R.id.wx_login_btn: {
                if (listener != null) {
                    listener.onPayChannelSelected(PayChannelType.Wx);
                }
                dismiss();
                break;
            }
        }
    }

    public interface OnChannelSelectedListener {
        void onPayChannelSelected(PayChannelType payChannel);
    }
}
