/*
 * Binds search results into list rows, each showing a 1-based index, a title and an info line.
 * Items with method == 1 are shown as collections with an orange "[合集]" prefix and a favourite
 * checkbox; other items show a download button or their download state. The row whose tableId
 * matches PlaybackState.mRid while playback is running shows an animated playing icon in place of
 * the index, with a teal title. Taps on the download button and the checkbox go to the base
 * class's itemClickListener, with the row position as the view tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.core.utils.StringUtils;

public class SearchResultAdapter2 extends BaseListAdapter<CommonBean> {
	public SearchResultAdapter2(Context context) {
		super(context);
	}
	
	/**
	 * Title colour for the row that is currently playing; normalTextColor is used for every other
	 * row.
	 */
	private static int playingTextColor = Color.parseColor("#2bc6c8");
	private static int normalTextColor = Color.parseColor("#000000");
	/**
	 * Colours only the "[合集]" prefix of collection titles.
	 */
	private int collectionTextColor = Color.parseColor("#fe8a27");

	/**
	 * Shows the playing icon and hides the index when playback is on and mRid equals cb.tableId,
	 * and does the reverse otherwise. It also sets cb.isFavorite to true for the playing row and
	 * false for all others. Nothing happens if cb is null or the row has no playing icon.
	 */
	private void updatePlayingState(SearchResultHolder holder, CommonBean cb, int position) {
		if (cb != null && holder.playingIcon != null) {
			AnimationDrawable frameAnim = null;
			// Only an AnimationDrawable can be started or stopped; any other drawable is just
			// shown or hidden.
			if (holder.playingIcon.getDrawable() instanceof AnimationDrawable) {
				frameAnim = (AnimationDrawable) holder.playingIcon.getDrawable();
			}
			if (PlaybackState.mPlaying && PlaybackState.mRid == cb.tableId) {
				holder.playingIcon.setVisibility(View.VISIBLE);
				if (frameAnim != null) {
					frameAnim.start();
				}
				holder.indexView.setVisibility(View.INVISIBLE);
				cb.isFavorite = true;
				holder.titleView.setTextColor(playingTextColor);
			} else {
				holder.playingIcon.setVisibility(View.INVISIBLE);
				if (frameAnim != null) {
					frameAnim.stop();
				}
				holder.indexView.setVisibility(View.VISIBLE);
				cb.isFavorite = false;
				holder.titleView.setTextColor(normalTextColor);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_search_result, parent, false);
			holder = new SearchResultHolder();
			holder.indexView = convertView.findViewById(R.id.item_index);
			holder.titleView = convertView.findViewById(R.id.item_title);
			holder.downloadBtn = convertView.findViewById(R.id.download_btn);
			holder.dlProgressView = convertView.findViewById(R.id.item_dl_progress);
			holder.infoView = convertView.findViewById(R.id.item_info);
			holder.favCheckBox = convertView.findViewById(R.id.fav_btn);
			holder.playingIcon = convertView.findViewById(R.id.icon_playing);
			convertView.setTag(holder);
		}
		// Read for both new and recycled views, since a new view got its tag above.
		holder = (SearchResultHolder) convertView.getTag();
		if (dataList != null && dataList.size() != 0) {
			final CommonBean cb = (CommonBean) getItem(position);
			cb.position = position;
			// For example, position 0 gives "1  ", followed by two spaces.
			String index = position+1 + "  ";
			holder.indexView.setText(index);
			// Rows 0 to 2 show a red index, and the rest show opaque black.
			holder.indexView.setTextColor(position < 3 ? Color.RED : 0xFF000000 );
			
			boolean bCollection = cb.method == 1;	//是否为集合
			updatePlayingState(holder, cb, position);
			
			// These are the defaults by item type; the non-collection branch below then chooses
			// between the download button and the progress text.
			holder.downloadBtn.setVisibility(bCollection ? View.INVISIBLE : View.VISIBLE);
			holder.dlProgressView.setVisibility(bCollection ? View.INVISIBLE : View.VISIBLE);
			holder.favCheckBox.setVisibility(bCollection ? View.VISIBLE : View.INVISIBLE);
			if(bCollection){	
				String sJi = "[合集]" + cb.title;
				SpannableString spannableString = new SpannableString(sJi);
				ForegroundColorSpan colorSpan =  new ForegroundColorSpan(collectionTextColor);
				// The range 0 to 4 covers exactly the four characters of "[合集]", so "[合集]Song"
				// colours only the prefix.
				spannableString.setSpan(colorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.titleView.setText(spannableString);
				holder.favCheckBox.setChecked(cb.isChecked);
				// The position tag lets the shared listener tell which row was tapped.
				holder.favCheckBox.setTag(position);
				holder.favCheckBox.setOnClickListener(itemClickListener);
			}else{
				holder.titleView.setText(cb.title);
				
				// wordCount == 1 is shown as finished ("完成"). A positive progress is shown as a
				// percentage, so 45 becomes "45%". Only rows showing neither get a clickable
				// download button.
				if(cb.wordCount == 1 || cb.progress > 0){
					holder.downloadBtn.setVisibility(View.INVISIBLE);
					holder.dlProgressView.setVisibility(View.VISIBLE);
					if(cb.wordCount == 1){
						holder.dlProgressView.setText("完成");
					}else{
						String s = cb.progress+"%";
						holder.dlProgressView.setText(s);
					}
				}else{
					holder.downloadBtn.setVisibility(View.VISIBLE);
					holder.downloadBtn.setTag(position);
					holder.downloadBtn.setOnClickListener(itemClickListener);
					holder.dlProgressView.setVisibility(View.INVISIBLE);
				}
			}
			
			// The info line falls back from extraStr5 to artist to title, using the first one that
			// is not empty.
			if(!StringUtils.isEmpty(cb.extraStr5)){
				holder.infoView.setText(cb.extraStr5);
			}else if(!StringUtils.isEmpty(cb.artist)){
				holder.infoView.setText(cb.artist);
			}else{
				holder.infoView.setText(cb.title);
			}
		}

		return convertView;
	}

	public class SearchResultHolder {
		public TextView indexView;
		public TextView titleView;
		public TextView infoView;
		private ImageView downloadBtn;
		private TextView dlProgressView;
		private CheckBox favCheckBox;
		private ImageView playingIcon;
	}
}
