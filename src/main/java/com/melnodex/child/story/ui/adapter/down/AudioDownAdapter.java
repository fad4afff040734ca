/*
 * Binds rows of downloaded audio, each showing a one-based index, title, subtitle, VIP mark and
 * formatted play count. A row whose rid matches PlayConstants.mRid while PlayConstants.mPlaying is
 * true is highlighted, and the result is written back to bean.playing. updateSelectionState
 * handles the edit state: in edit mode a selection icon takes the place of the index and the
 * playing animation. A full bind calls it, and so does the base class's selection-payload rebind.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.core.utils.StringUtils;
import format.NumberFormatter;

import java.util.Locale;

public class AudioDownAdapter extends BaseEditAdapter<AudioDownAdapter.AudioDownHolder> {
  private int playingColor;
  private int normalColor;
  private int accentColor;

  public AudioDownAdapter(Context context) {
    super(context);
    // The colours are parsed once per adapter, not on every bind.
    playingColor = Color.parseColor("#00d3de");
    normalColor = Color.parseColor("#3b424c");
    accentColor = Color.parseColor("#fe8a27");
  }

  @Override
  public void onBindViewHolder(@NonNull AudioDownHolder holder, int position) {
    // Every item is assumed to have a bean; a null bean here would throw on the next lines.
    final CommonBean bean = getItem(position).getBean();
    bindClick(holder.itemView, position);

    // This overwrites the shared bean's index with its current adapter position on every bind.
    bean.index = position;
    // Displayed numbers start at 1, so position 0 shows "1".
    holder.indexText.setText(String.format(Locale.getDefault(), "%d", position + 1));
    holder.titleText.setText(bean.title);
    // The selection state is applied before the title colour and the bean.playing flag are set.
    updateSelectionState(holder, position);
    // The playing check compares rids by value and also requires the global playing flag. A row
    // whose rid matches while playback is stopped is drawn in normalColor.
    if (PlayConstants.mPlaying && PlayConstants.mRid == bean.rid) {
      holder.titleText.setTextColor(playingColor);
      bean.playing = true;
    } else {
      holder.titleText.setTextColor(normalColor);
      bean.playing = false;
    }

    // An empty subtitle falls back to a fixed label.
    if (StringUtils.isEmpty(bean.subtitle)) {
      holder.subtitleText.setText("童谣小屋");
    } else {
      holder.subtitleText.setText(bean.subtitle);
    }

    holder.vipMarkIcon.setVisibility(bean.vip ? View.VISIBLE : View.GONE);
    holder.playCountText.setText(NumberFormatter.formatCount(bean.playCount));
    // The download button and progress text are always hidden in this list.
    holder.downloadBtn.setVisibility(View.GONE);
    holder.downloadProgressText.setVisibility(View.GONE);
  }

  @NonNull
  @Override
  public AudioDownHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.item_list_audio, parent, false);
    return new AudioDownHolder(contentView);
  }

  @Override
  protected void updateSelectionState(AudioDownHolder holder, int position) {
    final ContentItem item = getItem(position);
    CommonBean bean = item.getBean();

    // animPlay is null when the icon's drawable is not an AnimationDrawable, and every start or
    // stop below is guarded for that case.
    AnimationDrawable animPlay = (holder.playingIcon.getDrawable() instanceof AnimationDrawable) ?
            (AnimationDrawable) holder.playingIcon.getDrawable() : null;
    // In edit mode the selection icon takes over, and both the index and the playing indicator are
    // hidden with their animation stopped.
    if (editMode) {
      holder.playIcon.setVisibility(View.VISIBLE);
      holder.playIcon.setImageResource(item.selected ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
      holder.indexText.setVisibility(View.INVISIBLE);
      holder.playingIcon.setVisibility(View.INVISIBLE);
      if (animPlay != null) {
        animPlay.stop();
      }
    } else {
      holder.playIcon.setVisibility(View.INVISIBLE);
      // This is the same test as the title colour in onBindViewHolder, so the icon and the colour
      // agree for a given row.
      if (PlayConstants.mPlaying && PlayConstants.mRid == bean.rid) {
        holder.playingIcon.setVisibility(View.VISIBLE);
        holder.indexText.setVisibility(View.INVISIBLE);
        if (animPlay != null) {
          animPlay.start();
        }
      } else {
        holder.playingIcon.setVisibility(View.INVISIBLE);
        holder.indexText.setVisibility(View.VISIBLE);
        if (animPlay != null) {
          animPlay.stop();
        }
      }
    }
  }

  /**
   * This is a non-static inner class, so each holder keeps a reference to its adapter.
   */
  class AudioDownHolder extends RecyclerView.ViewHolder {
    public TextView indexText;
    public TextView titleText;
    public ImageView downloadBtn;
    public TextView downloadProgressText;
    public TextView subtitleText;
    public ImageView playingIcon;
    public TextView playCountText;
    public ImageView vipMarkIcon;
    public ImageView playIcon;

    public AudioDownHolder(View itemView) {
      super(itemView);
      indexText = itemView.findViewById(R.id.item_index);
      titleText = itemView.findViewById(R.id.item_title);
      downloadBtn = itemView.findViewById(R.id.download_btn);
      downloadProgressText = itemView.findViewById(R.id.item_dl_progress);
      subtitleText = itemView.findViewById(R.id.item_subtitle);
      playingIcon = itemView.findViewById(R.id.icon_playing);
      playCountText = itemView.findViewById(R.id.tv_item_playcnt);
      vipMarkIcon = itemView.findViewById(R.id.item_vip_mark);
      playIcon = itemView.findViewById(R.id.iv_play);
    }
  }
}
