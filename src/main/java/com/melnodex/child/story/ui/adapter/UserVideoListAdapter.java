/*
 * Shows video covers in a staggered grid that can have header and footer rows, scaling each
 * cover's height so the image keeps its aspect ratio at the column width. The first content view
 * that is inflated supplies the left and right padding. The column width is worked out once from
 * the screen width, the span count and that padding, then cached for every later bind. Rows whose
 * type is not 2 are set to span the whole grid when they are attached.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.ui.utils.ViewFinder;

public class UserVideoListAdapter extends RecyclerHeaderFooterAdapter {
  /**
   * Holds -1 until createContentViewHolder reads the padding from the first inflated item view.
   */
  private int paddingLeft = -1;
  private int paddingRight = -1;
  public int spanCount;
  /**
   * A value of 0 means not yet computed; once set it is never recomputed, so later changes to
   * spanCount or padding have no effect.
   */
  private int itemWidth = 0;

  private int computeItemWidth() {
    if (itemWidth == 0) {
      // Example: WIDTH 1080, spanCount 2 and padding 10+10 give 1080/2 - 20 = 520. This relies on
      // createContentViewHolder having already replaced the -1 padding values.
      itemWidth = AppStrings.WIDTH / spanCount - (paddingLeft + paddingRight);
    }
    return itemWidth;
  }

  public UserVideoListAdapter(Context context, int spanCount) {
    super(context);
    this.spanCount = spanCount;
  }

  @Override
  public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
    // A spanCount above 2 uses the v2 layout. Padding is read from whichever layout is inflated
    // first.
    View view = LayoutInflater.from(parent.getContext()).inflate(spanCount > 2 ? R.layout.item_user_video_list_v2
            : R.layout.item_user_video_list, parent, false);
    if (paddingLeft == -1 || paddingRight == -1) {
      paddingLeft = view.getPaddingLeft();
      paddingRight = view.getPaddingRight();
    }
    return new VideoListHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final CommonBean bean = getItem(position);
    if (bean == null) {
      return;
    }

    // 类型 2 为内容项
    if (getItemViewType(position) == 2) {
      VideoListHolder videoHolder = (VideoListHolder) holder;
      final ViewGroup.LayoutParams layoutParams = videoHolder.cover.getLayoutParams();
      // A zero width or height is skipped, which avoids dividing by zero; the cover then keeps its
      // layout's own height.
      if (bean.height != 0 && bean.width != 0) {
        // Multiplying by 1.0 makes the product a double. Example: itemWidth 520 with an image of
        // width 400 and height 300 gives 520*300/400 = 390.
        layoutParams.height = (int) ((computeItemWidth() * bean.height * 1.0) / bean.width);
        videoHolder.cover.setLayoutParams(layoutParams);
      }

      ImageLoader.getInstance().display(videoHolder.cover, bean.imageUrl);
      // The listener is attached only if itemClickListener is set at bind time; a holder bound
      // earlier keeps whatever listener it already had.
      if (itemClickListener != null) {
        videoHolder.cover.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Removing headerCount turns the adapter position into an index within the content
            // list. The position is the one captured when the row was bound.
            itemClickListener.onItemClick(position - headerCount, v);
          }
        });
      }
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // The type is looked up from the holder's layout position at the moment of attach.
    int type = getItemViewType(holder.getLayoutPosition());

    if (type != 2) {
      // 非内容项（header/footer）占满整行
      StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
              .getLayoutParams();
      // This only has an effect when the RecyclerView uses a StaggeredGridLayoutManager, since the
      // cast assumes its LayoutParams.
      layoutParams.setFullSpan(true);
    }
  }

  /**
   * Caches the cover ImageView so each bind avoids a fresh view lookup.
   */
  public static class VideoListHolder extends RecyclerView.ViewHolder {
    ImageView cover;

    public VideoListHolder(View itemView) {
      super(itemView);
      cover = (ImageView) ViewFinder.find(itemView, R.id.video_cover);
    }
  }

}
