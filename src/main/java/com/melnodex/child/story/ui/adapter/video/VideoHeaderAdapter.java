/*
 * Binds a row of CommonBean header items, each drawn as a fixed-width cover image with a title.
 * One index is marked as selected: its title is drawn in the selected colour and a background view
 * is shown. The cover uses catPic when it is non-empty and imageUrl otherwise; the title uses
 * shortName when it is non-empty and title otherwise. setSelectedPosition only stores the index,
 * so the highlight moves when rows are next bound.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;

public class VideoHeaderAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder>{
    public static final int MARGIN_NORMAL = 3;
    public static final int MARGIN_EDGE = 9;

    private int selectedPosition = 0;
    /**
     * Computed once per adapter from the screen width: (WIDTH - 39dp) / 5.3. For example, 1080px
     * at density 3 gives (1080 - 117) / 5.3 ≈ 181px.
     */
    private int coverWidth = (int) ((AppEnvironment.WIDTH - DensityUtils.dpToPx(39)) / 5.3);

    public VideoHeaderAdapter(){
        super(R.layout.item_video_header, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item) {
        int position = helper.getLayoutPosition();

        View rootView = helper.getView(R.id.v_container);
        // The first item gets 3dp of left padding and the last gets 3dp of right padding; a list
        // with a single item takes the first branch only.
        if(position == 0) {
            rootView.setPadding(DensityUtils.dpToPx(MARGIN_NORMAL), 0, 0, 0);
        } else if(position == getItemCount() - 1) {
            rootView.setPadding(0, 0, DensityUtils.dpToPx(MARGIN_NORMAL), 0);
        } else {
            rootView.setPadding(0, 0, 0, 0);
        }

        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) helper.getView(R.id.iv_cover).getLayoutParams();
        lp.width = coverWidth;
        // Every branch sets 3dp on both sides, so all covers get the same margins whatever their
        // position.
        if(position == 0) {
            lp.leftMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
            lp.rightMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
        } else if(position == getData().size() - 1) {
            lp.leftMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
            lp.rightMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
        } else {
            lp.leftMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
            lp.rightMargin = DensityUtils.dpToPx(MARGIN_NORMAL);
        }
        // The params are set back on the view so that the new width and margins apply to recycled
        // views.
        helper.getView(R.id.iv_cover).setLayoutParams(lp);

        String imgUrl = TextUtils.isEmpty(item.catPic) ? item.imageUrl : item.catPic;
        ImageLoaderManager.getInstance().displayImage2((ImageView) helper.getView(R.id.iv_cover), imgUrl,
                ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
        helper.setText(R.id.tv_title, TextUtils.isEmpty(item.shortName) ? item.title : item.shortName);
        helper.setTextColor(R.id.tv_title,
                mContext.getResources().getColor(selectedPosition == position ? R.color.blue_permission : R.color.default_black));
        helper.setVisible(R.id.v_choosed_bg, selectedPosition == position);
        helper.addOnClickListener(R.id.v_container);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
