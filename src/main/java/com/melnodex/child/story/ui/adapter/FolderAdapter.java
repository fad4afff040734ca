/*
 * Lists FileEntry items by showing each entry's sortKey in a single TextView. A row is inflated
 * only when no recycled view is passed in, and its TextView is cached in a DirHolder tag so later
 * rebinds skip findViewById.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.FileEntry;

public class FolderAdapter extends BaseListAdapter<FileEntry> {
	public FolderAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.menu_download_dirsetting_item,
					parent, false);
			DirHolder holder = new DirHolder();
			holder.nameView = convertView.findViewById(R.id.menu_dir_name_item);
			convertView.setTag(holder);
		}
		DirHolder holder = (DirHolder) convertView.getTag();
		FileEntry item = getItem(position);
		holder.nameView.setText(item.sortKey);

		return convertView;
	}

	private static class DirHolder {
		private TextView nameView;
	}
}
