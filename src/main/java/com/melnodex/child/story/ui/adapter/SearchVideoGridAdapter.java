/*
 * Shows search video results in a grid but reveals only the first visibleCount items, starting
 * with one page of 3 × 2 = 6. loadMore reveals two more pages, and hasMore reports whether items
 * are still hidden. Items with method 19 or 15 show a mark image and a favourite button; Youku
 * items show no buttons; all others show download state.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class SearchVideoGridAdapter extends BaseListAdapter<CommonBean> {
	/**
	 * Static fields are initialised before any instance exists, so this starts at pageSize, which
	 * is 6.
	 */
	private int visibleCount = pageSize;
	private static int columnCount = 3;
	private static int rowCount = 2;
	private static int pageSize = columnCount * rowCount;

	public SearchVideoGridAdapter(Context context) {
		super(context);
	}

	public void loadMore() {
		// Reveals two more pages at a time: 6, then 18, then 30.
		visibleCount += pageSize*2;
		notifyDataSetChanged();
	}
	
	/**
	 * Goes back to one page and empties the list, which is used before a new search is loaded.
	 */
	public void resetVisibleCount(){
		visibleCount = pageSize;

		clearItems();
	}
	
	/**
	 * A lastCount of zero or less removes the limit, so getCount returns the full list size;
	 * otherwise it goes back to one page. Nothing is redrawn here.
	 */
	public void setShowAll(int lastCount){
		if(lastCount<=0){
			visibleCount = Integer.MAX_VALUE;
		}else{
			visibleCount = pageSize;
		}
	}
	
	@Override
	public int getCount() {
		if(dataList != null){
			return Math.min(visibleCount, dataList.size());
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoGridHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_grid_search_video_result, parent, false);
			holder = new VideoGridHolder();
			holder.titleView = convertView.findViewById(R.id.item_title);
			holder.avatarView = convertView.findViewById(R.id.item_avater);
			holder.downloadBtn = convertView.findViewById(R.id.download_btn);
			holder.favBtn = convertView.findViewById(R.id.fav_btn);
			holder.markView = convertView.findViewById(R.id.item_mark);
			convertView.setTag(holder);
		}
		holder = (VideoGridHolder) convertView.getTag();
		if (dataList != null && dataList.size() != 0) {
			final CommonBean cb = (CommonBean) getItem(position);
			cb.position = position;
			holder.titleView.setText(cb.title);
			ImageLoaderManager.getInstance().displayImageDefault(holder.avatarView, cb.imageUrl);
			if(cb.method == 19 || cb.method == 15 ){
				holder.markView.setVisibility(View.VISIBLE);
				// Method 19 uses the picture mark and method 15 uses the set mark.
				int markResId = cb.method == 19? R.drawable.icon_picture_mark : R.drawable.icon_set_mark;
				holder.markView.setImageResource(markResId);
				holder.downloadBtn.setVisibility(View.INVISIBLE);
				holder.favBtn.setVisibility(View.VISIBLE);
				holder.favBtn.setTag(position);
				holder.favBtn.setOnClickListener(itemClickListener);
				
				// isChecked chooses the label and the small icon drawn to the left of the button
				// text.
				if(cb.isChecked){
					holder.favBtn.setText("已收藏");
					holder.favBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_fav_checked_small, 0, 0, 0);
				}else{
					holder.favBtn.setText("收藏");
					holder.favBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_fav_normal_small, 0, 0, 0);
				}
			}else{
				holder.markView.setVisibility(View.INVISIBLE);
				if(cb.resType == SourceType.Youku){
					holder.downloadBtn.setVisibility(View.INVISIBLE);
					holder.favBtn.setVisibility(View.INVISIBLE);
				}else{
					holder.downloadBtn.setVisibility(View.VISIBLE);
					holder.favBtn.setVisibility(View.INVISIBLE);
					
					// A finished (wordCount == 1) or in-progress item disables the button and
					// shows "完成" or, for example, "30%". Otherwise the button reads "下载" and gets
					// the click listener.
					if(cb.wordCount == 1 || cb.progress > 0){
						holder.downloadBtn.setEnabled(false);
						if(cb.wordCount == 1){
							holder.downloadBtn.setText("完成");
						}else{
							String s = cb.progress+"%"; 
							holder.downloadBtn.setText(s);
						}
					}else{
						holder.downloadBtn.setText("下载");
						holder.downloadBtn.setEnabled(true);
						holder.downloadBtn.setTag(position);
						holder.downloadBtn.setOnClickListener(itemClickListener);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns false for a null list and whenever visibleCount is Integer.MAX_VALUE.
	 */
	public boolean hasMore(){
		return dataList != null && dataList.size() > visibleCount;
	}
	public class VideoGridHolder {
		public TextView titleView;
		private ImageView avatarView;
		private Button downloadBtn, favBtn;
		private ImageView markView;
	}
}
