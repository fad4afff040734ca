/*
 * Binds search-result videos to the item_search_result_video layout, showing the title and cover
 * and registering a child click on v_container. Each bind also sets the cover's margins by
 * position, so the first card gets a wider left inset.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;

import java.util.List;

public class SearchVideoAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public SearchVideoAdapter(@Nullable List<CommonBean> data) {
        super(R.layout.item_search_result_video, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommonBean item) {
        helper.setText(R.id.tv_title, item.title);
        ImageView iconView = helper.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(iconView, item.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));
        int pos = helper.getLayoutPosition();
        // The cast requires iv_cover to sit directly in a ConstraintLayout; with any other parent
        // it throws ClassCastException.
        ConstraintLayout.LayoutParams ll = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
        // Position 0 gets a 15dp left margin and every other position 0dp. Both branches set the
        // margins because a recycled holder keeps its previous ones. getLayoutPosition counts any
        // header views, so with a header present the first result is not at 0.
        if(pos==0){
            ll.setMargins(DensityUtils.dpToPx(15),DensityUtils.dpToPx(13),DensityUtils.dpToPx(9), 0);
            iconView.setLayoutParams(ll);
        }else{
            ll.setMargins(DensityUtils.dpToPx(0),DensityUtils.dpToPx(13),DensityUtils.dpToPx(9), 0);
            iconView.setLayoutParams(ll);
        }
        helper.addOnClickListener(R.id.v_container);
    }
}
