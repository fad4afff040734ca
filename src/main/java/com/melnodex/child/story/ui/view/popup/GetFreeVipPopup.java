/*
 * Full-screen popup from the free-VIP layout whose share text opens a web page and whose close
 * icon dismisses it.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.PageRouter;

/**
 * 获得3天VIP提示框
 */

public class GetFreeVipPopup extends BasePopup implements View.OnClickListener {
    private String title;
    private String message;
    private Context context3;

    public GetFreeVipPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_get_free_vip, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setupWindow();

        context3 = context;
    }

    @Override
    protected void initViews(View root) {
        // Subclasses that override initViews must wire these two views themselves, since onClick
        // dispatches on their ids.
        root.findViewById(R.id.tv_share_vip).setOnClickListener(this);
        root.findViewById(R.id.iv_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_share_vip:
                // The page is opened by the key get_3_vip_popup and the popup is dismissed
                // afterwards.
                PageRouter.showWebPage("get_3_vip_popup");
                dismiss();
                break;
            case R.id.iv_close_btn:
                dismiss();
                break;
        }
    }

}
