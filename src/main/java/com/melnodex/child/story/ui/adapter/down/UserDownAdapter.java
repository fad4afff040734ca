/*
 * Draws download tiles. Each wrapper becomes one of three kinds: a "more" tile, a downloading tile
 * with a pending count, or a collection or video tile with cover, title and item count. isLoaded
 * is tested first, then getDuration: 1 for downloading, 3 for collections, 2 for videos. Covers
 * come from bundled drawables for collection ids and negative video ids, and from the image URL
 * for positive video ids. Each branch sets the visibility and layout params of the views it uses,
 * since holders are recycled between tile kinds.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import app.display.DensityUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class UserDownAdapter extends
        BaseListAdapter2<UserDownAdapter.UserDownViewHolder, CommonBeanWrapper> {
    /**
     * Tile size comes from the screen width: width is WIDTH / 3.4 and height keeps a 104:58 ratio.
     * For WIDTH 1080, itemWidth is (int) 317.6 = 317 and itemHeight is (int) (317 * 58 / 104) =
     * (int) 176.8 = 176.
     */
    private int itemWidth = (int) (AppEnvironment.WIDTH / 3.4);
    private int itemHeight = (int) (itemWidth * 58f / 104f);

    @Override
    public void onBindViewHolder(@NonNull UserDownViewHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean item = wrapper.getBean();
        bindClickListener(holder.itemView, position);

        // Reset first, so the pending-count badge appears only in the downloading branch and only
        // when its count is positive.
        holder.downingCountText.setVisibility(View.INVISIBLE);
        if (wrapper.isLoaded()) {
            // The more tile has no title, count, cover or shade; only moreIcon is shown.
            holder.titleText.setText("");
            holder.countText.setVisibility(View.GONE);
            holder.coverImage.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.topShadeView.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams moreIconLp = (ConstraintLayout.LayoutParams)
                    holder.moreIcon.getLayoutParams();
            // moreIcon becomes a square whose side is itemHeight plus the down_shade_top_height
            // dimension. That matches the taller cover height used by the downloading tile.
            moreIconLp.width = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            moreIconLp.height = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);

            holder.moreIcon.setLayoutParams(moreIconLp);
        } else if (wrapper.getDuration() == 1) {//正在下载统计下载个数
            ConstraintLayout.LayoutParams coveImagelp = (ConstraintLayout.LayoutParams)
                    holder.coverImage.getLayoutParams();
            coveImagelp.width = itemWidth;
            // The cover is made taller by down_shade_top_height, and the top shade is hidden in
            // this branch.
            coveImagelp.height = itemHeight + (int) context.getResources().getDimension(R.dimen.down_shade_top_height);
            holder.coverImage.setLayoutParams(coveImagelp);

            holder.coverImage.setImageResource(R.drawable.ic_downloading_user);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
            holder.titleText.setText("正在下载");
            holder.countText.setVisibility(View.GONE);
            holder.topShadeView.setVisibility(View.GONE);
            // getTotal is read as the pending count; zero or less leaves the badge hidden.
            int dcount = wrapper.getTotal();
            if (dcount > 0) {
                holder.downingCountText.setVisibility(View.VISIBLE);
                holder.downingCountText.setText("" + dcount);
            }

        } else {//其他的直接显示新的界面
            ConstraintLayout.LayoutParams coveImagelp = (ConstraintLayout.LayoutParams)
                    holder.coverImage.getLayoutParams();
            coveImagelp.width = itemWidth;
            // Regular tiles reset the cover to the base size, undoing the taller size a recycled
            // downloading tile may have set.
            coveImagelp.height = itemHeight;
            holder.coverImage.setLayoutParams(coveImagelp);

            holder.coverImage.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);


            ConstraintLayout.LayoutParams topShadelp = (ConstraintLayout.LayoutParams)
                    holder.topShadeView.getLayoutParams();
            // The top shade is made 4dp narrower than the cover; its height stays as the layout
            // gives it.
            topShadelp.width = itemWidth - DensityUtils.dpToPx(context, 4.0f);

            holder.topShadeView.setLayoutParams(topShadelp);
            holder.topShadeView.setVisibility(View.VISIBLE);

            holder.titleText.setText(item.title);
            holder.countText.setVisibility(View.VISIBLE);
            if (wrapper.getDuration() == 3) {//合集或者默认合集的下载
                // Collection tiles use bundled drawables: positive table ids get ic_down_audio,
                // and -2 and -3 each get their own default image.
                if (item.tableId > 0) {
                    holder.coverImage.setImageResource(R.drawable.ic_down_audio);
                } else if (item.tableId == -2) {
                    holder.coverImage.setImageResource(R.drawable.ic_default_down_storys);
                } else if (item.tableId == -3) {
                    holder.coverImage.setImageResource(R.drawable.ic_default_down_musics);
                }
                holder.countText.setText(String.format(context.getResources().getString(R.string.down_audio_nums),
                        item.childNum));
            } else if (wrapper.getDuration() == 2) {//视频的下载
                // Video tiles load the bean's imageUrl with center crop for positive ids, or show
                // the default videos image stretched with FIT_XY for -1. The scale type is set in
                // both cases because a recycled view keeps the last one.
                if (item.tableId > 0) {
                    ImageLoaderManager.getInstance().displayImageDefault(holder.coverImage, item.imageUrl);
                    holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (item.tableId == -1) {
                    holder.coverImage.setImageResource(R.drawable.ic_default_down_videos);
                    holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                holder.countText.setText(String.format(context.getResources().getString(R.string.down_video_nums),
                        item.childNum));
            }
        }
    }

    @NonNull
    @Override
    public UserDownViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_down, parent, false);
        return new UserDownViewHolder(v);
    }

    public class UserDownViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView moreIcon;
        public TextView titleText;
        public TextView countText;
        public View shadeView;
        public View topShadeView;
        public TextView downingCountText;

        public UserDownViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            moreIcon = itemView.findViewById(R.id.v_more);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_nums);
            shadeView = itemView.findViewById(R.id.v_shade);
            topShadeView = itemView.findViewById(R.id.v_top_shade);
            downingCountText = itemView.findViewById(R.id.tv_downing_nums);
        }
    }

    public UserDownAdapter(Context context) {
        super(context);
    }

}
