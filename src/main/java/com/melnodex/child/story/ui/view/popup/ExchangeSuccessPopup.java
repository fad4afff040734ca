/*
 * Reuses the free-VIP popup layout to confirm a VIP exchange, rewriting its texts in initViews.
 * Every click, on the share text or the close icon, only dismisses, replacing the parent's routing
 * to a web page.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.StringUtils;

public class ExchangeSuccessPopup extends GetFreeVipPopup {
    private TextView shareVipText = null;

    public ExchangeSuccessPopup(Context context) {
        super(context);
    }


    @Override
    protected void initViews(View root) {
        final TextView tipsTextView = root.findViewById(R.id.tv_tips_free_vip_3);
        tipsTextView.setText("恭喜您，VIP兑换成功");

        shareVipText = root.findViewById(R.id.tv_rec_share_vip);

        String vipTime = UserManager.getInstance().getVipTime();

        // When StringUtils.isEmpty reports no expiry, a prompt to log in and bind the VIP to an
        // account is shown instead.
        if (!StringUtils.isEmpty(vipTime)) {
            shareVipText.setText("vip有效期至 " + vipTime);
        } else {
            shareVipText.setText("登录后VIP可绑定到账号");
        }

        final TextView shareVip = root.findViewById(R.id.tv_share_vip);
        shareVip.setOnClickListener(this);
        shareVip.setText("继续分享得更多VIP");

        root.findViewById(R.id.iv_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
