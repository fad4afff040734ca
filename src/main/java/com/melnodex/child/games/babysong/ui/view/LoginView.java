package com.melnodex.child.games.babysong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.base.utils.ToastUtils2;

/**
 * Login panel with two sign-in buttons and a policy checkbox. Each button's click handler shows
 * the must_agree_policy toast when the checkbox is unchecked.
 */
public class LoginView extends ConstraintLayout {

    private ImageButton qqButton;
    private ImageButton wxButton;
    private CheckBox policyCheckBox;

    /**
     * Every constructor ends in initView, so each creation path inflates the layout and wires the
     * buttons.
     */
    public LoginView(Context context) {
        super(context);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated into this view itself, so the lookups below find its children,
        // and they must come after the inflate.
        LayoutInflater.from(getContext()).inflate(R.layout.view_login, this);
        qqButton = findViewById(R.id.bt_qq);
        wxButton = findViewById(R.id.bt_wx);
        policyCheckBox = findViewById(R.id.cb_policy);
        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read at click time, so ticking it after setup is honoured.
                if (!policyCheckBox.isChecked()) {
                    ToastUtils2.showShort(R.string.must_agree_policy);
                }
            }
        });
        wxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!policyCheckBox.isChecked()) {
                    ToastUtils2.showShort(R.string.must_agree_policy);
                }
            }
        });
    }
}
