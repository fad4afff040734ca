/*
 * Popup showing the signed-in user's avatar, name and VIP status with cancel and confirm buttons,
 * kept as one instance built on the application context. getInstance swaps in the caller's
 * callback each time, both show methods refresh the user details just before displaying, and each
 * button reports to the callback and then dismisses.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;

import java.util.Locale;

import com.melnodex.child.story.data.Callbacks.ActionCallback;
import com.melnodex.core.utils.DateUtils;

public class BindVipPopup extends BasePopup implements View.OnClickListener {
    private static BindVipPopup instance;
    private ImageView avatarView;
    private TextView vipStatusText, nameText;
    /**
     * Replaced on every getInstance call, so only the latest caller hears the button result.
     */
    private ActionCallback listener = null;

    public BindVipPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_bind_vip, null),
                DensityUtils.dpToPx(context, 260.0F), DensityUtils.dpToPx(context, 205.0F));
        super.setupWindow();
    }

    /**
     * Any exception while reading or comparing the dates leaves vipDays at 0, which falls through
     * to showing the user's stored VIP time string.
     */
    private void refreshUserInfo() {
        long vipDays = 0;

        try {
            DateUtils startDate = new DateUtils(UserManager.getInstance().getVipTime());
            DateUtils today = new DateUtils();

            // 86400: 一天的秒数, 按天计算相差的天数
            long day = startDate.sub(today, 86400) + 1;

            vipDays = day;
        } catch (Exception e) {
        }

        DuoUser user = UserManager.getInstance().getCurrentUser();

        // With no current user the views keep whatever the previous showing set.
        if (user == null) {
            return;
        }

        // Auto-pay takes priority over the day count; more than 50*365 = 18250 days shows as
        // permanent; otherwise a positive count such as 30 shows as VIP30天 and zero or less shows
        // the stored VIP time text.
        if (UserManager.getInstance().isAutoPay()) {
            vipStatusText.setText("包月会员");
        } else if (vipDays > 50 * 365) {//永久VIP
            vipStatusText.setText("永久VIP会员");
        } else {
            vipStatusText.setText(vipDays <= 0 ? user.getVipTime() : String.format(Locale.getDefault(), "VIP%d天", vipDays));
        }

        ImageLoaderManager.getInstance().displayImage2(avatarView, user.getIcon(),
                ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
        nameText.setText(user.getName());
    }

    public static BindVipPopup getInstance(ActionCallback callback) {
        if (BindVipPopup.instance == null) {
            // Built on the application context rather than a caller's context, so the single
            // instance is not tied to one screen.
            BindVipPopup.instance = new BindVipPopup(App.getInstance());
        }
        BindVipPopup.instance.listener = callback;
        return BindVipPopup.instance;
    }

    @Override
    protected void initViews(View root) {
        vipStatusText = root.findViewById(R.id.dev_vip_tips);
        avatarView = root.findViewById(R.id.login_usr_iv);
        nameText = root.findViewById(R.id.login_user_tv);

        root.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.dialog_btn_cancel:
                if (listener != null) {
                    // Cancel reports failure with code 0; both buttons dismiss even when no
                    // callback is set.
                    listener.onFailed(0);
                }
                dismiss();
                break;
            case R.id.dialog_btn_sure: {
                if (listener != null) {
                    listener.onSuccess();
                }
                dismiss();
                break;
            }
        }
    }

    @Override
    public void show(View parent) {
        // Refreshing before super.show makes each display reflect the current user rather than the
        // state at construction.
        refreshUserInfo();
        super.show(parent);
    }


    @Override
    public void showDropDownAt(View parent, int xOff, int yOff) {
        refreshUserInfo();
        super.showDropDownAt(parent, xOff, yOff);
    }
}
