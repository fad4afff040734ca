/*
 * Inflates the item_list_video_recent row and caches its cover, title and two mark images for
 * binding. recentMark and recMark come from separate ids, item_recent_mark and item_rec_mark.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;
import com.melnodex.ui.widget.DuoImageView;

public class RecentVideoParser implements ItemParser {

    public DuoImageView cover;
    public TextView title;
    public ImageView recentMark;
    public ImageView recMark;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // The row is not attached here; root only provides layout params.
        View view = inflater.inflate(R.layout.item_list_video_recent, root, false);
        cover = view.findViewById(R.id.item_cover);
        title = view.findViewById(R.id.item_title);
        recentMark = view.findViewById(R.id.item_recent_mark);
        recMark = view.findViewById(R.id.item_rec_mark);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // A new parser per row keeps each row's view references apart.
        return new RecentVideoParser();
    }
}
