/*
 * Binds collection rows, each showing a cover image, a title and an item count taken from the
 * ContentItem's bean. In edit mode each row shows a selection icon that reflects item.selected;
 * otherwise the icon is removed from the layout. Clicks are wired through the base class's
 * bindClick.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.i_2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;

public class AudioDownCollAdapter extends BaseEditAdapter<AudioDownCollAdapter.AudioDownCollHolder> {


  public AudioDownCollAdapter(Context context) {
    super(context);
  }

  @NonNull
  @Override
  public AudioDownCollHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.item_audio_down_coll, parent, false);
    return new AudioDownCollHolder(contentView);
  }

  @Override
  public void onBindViewHolder(@NonNull AudioDownCollHolder holder, int position) {
    final ContentItem item = getItem(position);
    final CommonBean bean = item.getBean();
    // The selection icon is updated first, so a full bind and a selection-payload rebind leave it
    // in the same state.
    updateSelectionState(holder, position);
    holder.titleText.setText(bean.title);
    // bean.count is inserted into the format string from the down_audio_audio_counts resource.
    holder.countText.setText(String.format(context.getString(R.string.down_audio_audio_counts), bean.count));
    // Glide loads the bean's imageUrl into coverImage, with default_story2 passed to the i_2
    // request options.
    Glide.E(context).a(item.getBean().imageUrl)
            .b(new i_2().y0(R.drawable.default_story2))
            .q1(holder.coverImage);
    bindClick(holder.itemView, position);
  }

  @Override
  protected void updateSelectionState(AudioDownCollHolder holder, int position) {
    final ContentItem item = getItem(position);
    if (editMode) {
      holder.playIcon.setVisibility(View.VISIBLE);
      holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
    } else {
      // GONE removes the icon's space completely, unlike the INVISIBLE used by the other edit
      // adapters.
      holder.playIcon.setVisibility(View.GONE);
    }
  }

  /**
   * Holds the four views found in item_audio_down_coll.
   */
  class AudioDownCollHolder extends RecyclerView.ViewHolder {
    public ImageView playIcon;
    public ImageView coverImage;
    public TextView titleText;
    public TextView countText;

    public AudioDownCollHolder(View itemView) {
      super(itemView);
      playIcon = itemView.findViewById(R.id.iv_play);
      coverImage = itemView.findViewById(R.id.iv_cover);
      titleText = itemView.findViewById(R.id.tv_title);
      countText = itemView.findViewById(R.id.tv_nums);
    }
  }


}
