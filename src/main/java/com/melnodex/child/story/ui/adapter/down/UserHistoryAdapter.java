/*
 * Draws history tiles: a wrapper marked isLoaded becomes a square "more" tile, and every other
 * wrapper shows a cover and its display name. All tiles take their size from the screen width.
 * Both branches set the visibility of the cover and more icon explicitly because holders are
 * recycled.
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
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class UserHistoryAdapter extends BaseListAdapter2<UserHistoryAdapter.UserHistoryViewHolder, CommonBeanWrapper> {
    /**
     * Width is WIDTH / 3.4 and height keeps a 104:58 ratio. WIDTH 720 gives (int) 211.76 = 211
     * wide by (int) (211 * 58 / 104) = (int) 117.7 = 117 high.
     */
    private int itemWidth = (int) (AppEnvironment.WIDTH / 3.4);
    private int itemHeight = (int) (itemWidth * 58f / 104f);

    @Override
    public void onBindViewHolder(@NonNull UserHistoryViewHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean item = wrapper.getBean();
        bindClickListener(holder.itemView, position);

        if (wrapper.isLoaded()) {
            holder.titleText.setText("");
            holder.coverImage.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams coverImagelp = (ConstraintLayout.LayoutParams)
                    holder.moreIcon.getLayoutParams();
            // Unlike UserDownAdapter, the more tile here is a square of just itemHeight, with no
            // shade height added.
            coverImagelp.width = coverImagelp.height = itemHeight;
            holder.moreIcon.setLayoutParams(coverImagelp);
        } else {
            ConstraintLayout.LayoutParams coverImagelp = (ConstraintLayout.LayoutParams)
                    holder.coverImage.getLayoutParams();
            coverImagelp.width = itemWidth;
            coverImagelp.height = itemHeight;
            holder.coverImage.setLayoutParams(coverImagelp);

            // Both views are toggled in each branch, so a holder reused between tile kinds never
            // shows the cover and the more icon together.
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);

            holder.titleText.setText(wrapper.getDisplayName());
            // Wrappers of kind 2 show the bundled ic_his_audio image; any other kind loads the
            // bean's imageUrl through ImageLoaderManager.
            if (wrapper.kind == 2) {
                holder.coverImage.setImageResource(R.drawable.ic_his_audio);
            } else {
                ImageLoaderManager.getInstance().displayImageDefault(holder.coverImage, item.imageUrl);
            }

        }
    }

    @NonNull
    @Override
    public UserHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_his, parent, false);
        return new UserHistoryViewHolder(v);
    }

    public class UserHistoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView moreIcon;
        public TextView titleText;
        public TextView progressText;

        public UserHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            moreIcon = itemView.findViewById(R.id.v_more);
            titleText = itemView.findViewById(R.id.tv_title);
            progressText = itemView.findViewById(R.id.tv_prog);
        }
    }

    public UserHistoryAdapter(Context context) {
        super(context);
    }
}
