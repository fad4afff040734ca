/*
 * Binds history rows, each showing a one-based index and the title from ContentItem.getTitle().
 * updateSelectionState swaps the index for a selection icon while edit mode is on. It runs both
 * from a full bind and from the base class's selection-payload rebind.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;

import java.util.Locale;

public class AudioHisAdapter extends BaseEditAdapter<AudioHisAdapter.AudioHisHolder> {
  private int playingColor;
  private int normalColor;
  private int accentColor;

  public AudioHisAdapter(Context context) {
    super(context);
    playingColor = Color.parseColor("#00d3de");
    normalColor = Color.parseColor("#3b424c");
    accentColor = Color.parseColor("#fe8a27");
  }

  @Override
  public void onBindViewHolder(@NonNull AudioHisHolder holder, int position) {
    final ContentItem item = getItem(position);
    final CommonBean bean = item.getBean();
    bindClick(holder.itemView, position);

    // This overwrites the shared bean's index with its current adapter position on every bind.
    bean.index = position;
    holder.indexText.setText(String.format(Locale.getDefault(), "%d", position + 1));
    // The title comes from the ContentItem rather than directly from the bean.
    holder.titleText.setText(item.getTitle());
    updateSelectionState(holder, position);
  }

  @NonNull
  @Override
  public AudioHisHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.item_audio_his, parent, false);
    return new AudioHisHolder(contentView);
  }

  @Override
  protected void updateSelectionState(AudioHisHolder holder, int position) {
    final ContentItem item = getItem(position);
    // In edit mode the selection icon shows item.selected and hides the index number.
    if (editMode) {
      holder.playIcon.setVisibility(View.VISIBLE);
      holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
      holder.indexText.setVisibility(View.INVISIBLE);
    } else {
      // INVISIBLE keeps the icon's space in the layout, so the row does not shift when edit mode
      // is toggled.
      holder.playIcon.setVisibility(View.INVISIBLE);
      holder.indexText.setVisibility(View.VISIBLE);
    }
  }

  class AudioHisHolder extends RecyclerView.ViewHolder {
    public TextView indexText;
    public TextView titleText;
    /**
     * This view is looked up but never changed by this adapter.
     */
    public ImageView playingIcon;
    public ImageView playIcon;

    public AudioHisHolder(View itemView) {
      super(itemView);
      indexText = itemView.findViewById(R.id.item_index);
      titleText = itemView.findViewById(R.id.item_title);
      playingIcon = itemView.findViewById(R.id.icon_playing);
      playIcon = itemView.findViewById(R.id.iv_play);
    }
  }
}
