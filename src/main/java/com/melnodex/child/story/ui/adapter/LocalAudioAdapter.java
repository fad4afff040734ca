/*
 * Lists local AudioItem entries with an A–Z plus # section index for fast scrolling. setData
 * stores the list, builds sectionMap from each section letter to a position, and refreshes;
 * getView and the SectionIndexer methods then read that map and each item's sortKey. setData must
 * run before getPositionForSection can find any section.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.AudioItem;
import com.melnodex.child.story.data.MediaItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.core.utils.StringUtils;

import java.util.HashMap;

public class LocalAudioAdapter extends BaseListAdapter<AudioItem> implements
		SectionIndexer {


	private class LocalAudioHolder {
		TextView alphaView;
		TextView titleView;
		TextView pathView;
		TextView indexView;
	}

	private HashMap<String, Integer> sectionMap;
	private final String letters= "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	public LocalAudioAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * The section is the upper-cased first character of sortKey, or "#" when the item or its
	 * sortKey is null or empty, or when StringUtils.isLetter rejects that first character.
	 */
	private String getSectionLetter(int position) {
		String letter = "";
		String sn = dataList.get(position) == null ? "" : dataList.get(position).sortKey;
		if (sn != null && sn.length() > 0) {
			letter += sn.charAt(0);
		}
		if (letter.equals("") || !StringUtils.isLetter(letter.charAt(0))) {
			letter = "#";
		}
		return letter.toUpperCase();
	}

	public void setData(PagedList<AudioItem> data) {
		dataList = data;
        sectionMap = new HashMap<>();
		// Only the first position of each letter is kept, so a letter that appears again later in
		// the list still maps to its first occurrence.
		for(int i=0; i< data.size(); i++ ) {
			String curSection = getSectionLetter(i);
            if (!sectionMap.containsKey(curSection)) {
                sectionMap.put(curSection, i);
            }
		}
		// letters without items point at the position of the previous section
		int pre =0;
        // For example, if A starts at 0 and C at 3 with no B items, B maps to 0 and every empty
        // letter after C maps to 3; empty letters before the first present one map to 0.
        for(int i = 0; i < 27; i++ ){
			if (sectionMap.containsKey(String.valueOf(letters.charAt(i)))){
				pre =sectionMap.get(String.valueOf(letters.charAt(i)));
			}
			else
				sectionMap.put(String.valueOf(String.valueOf(letters.charAt(i))),pre);

		}
		refresh();
	}

	@Override
	public int getPositionForSection(int section) {
		// Any failure, such as a section index outside 0..26 or a lookup before setData, is logged
		// and yields position 0.
		try {
			String[] selections = (String[]) getSections();
			return sectionMap.get(selections[section]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalAudioHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_local_audio,
					parent, false);
			holder = new LocalAudioHolder();
			holder.alphaView = convertView.findViewById(R.id.tv_local_song_item_alpha);
			holder.titleView = convertView.findViewById(R.id.tv_local_song_title);
			holder.pathView = convertView.findViewById(R.id.tv_local_song_path);
			holder.indexView = convertView.findViewById(R.id.tv_local_song_index);
			convertView.setTag(holder);
		}
		else {
			holder = (LocalAudioHolder) convertView.getTag();
		}
		MediaItem item = getItem(position);
		holder.alphaView.setText(getSectionLetter( position));
		holder.titleView.setText(item.name);
		String path = item.path;
		// Strips the type-15 base path so the row shows the path relative to it.
		if (path.contains(DataPathManager.getPathByType(15)))
			path = item.path.replace(DataPathManager.getPathByType(15),"");
		holder.pathView.setText(path);
		holder.indexView.setText(String.valueOf(position + 1));

		String letter = getSectionLetter(position);
		String preLetter = " ";
		// The first row compares against " ", which never equals a section letter, so the first
		// row always shows its header.
		if (position - 1 >= 0) {
			preLetter = getSectionLetter(position - 1);
		}
		if (!preLetter.equals(letter)) {
			holder.alphaView.setVisibility(View.VISIBLE);
			holder.alphaView.setText(letter);
		} else {
			holder.alphaView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[27];
		for (int i = 0; i < 27; i++){
			sections[i]= String.valueOf(letters.charAt(i));
		}
		return sections;
	}
}
