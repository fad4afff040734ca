/*
 * Inflates the album row layout and caches its avatar, title, subtitle, favourite button and VIP
 * mark in public fields, so the code that binds each row can use them without looking them up
 * again.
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

public class AlbumLineParser implements ItemParser {

    public ImageView avatar;
    public TextView title;
    public TextView subtitle;
    public DuoImageView favButton;
    public ImageView vipMark;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Passing false keeps the row detached while root still supplies its layout params; the
        // caller attaches the row to the list itself.
        View view = inflater.inflate(R.layout.item_list_album_line, root, false);
        avatar = view.findViewById(R.id.item_avater);
        title = view.findViewById(R.id.item_title);
        favButton = view.findViewById(R.id.fav_btn);
        vipMark = view.findViewById(R.id.item_vip_mark);
        subtitle = view.findViewById(R.id.item_subtitle);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Returns a new instance because each parser holds the views of exactly one inflated row.
        return new AlbumLineParser();
    }
}
