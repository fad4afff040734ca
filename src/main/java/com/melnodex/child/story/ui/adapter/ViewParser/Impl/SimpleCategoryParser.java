package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

/**
 * Inflates the item_simple_category row and caches its index, title and favourite button for the
 * code that binds each row.
 */
public class SimpleCategoryParser implements ItemParser {
    public TextView index;
    public ImageView favButton;
    public TextView title;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Inflated detached, with root used only for layout params.
        View view = inflater.inflate(R.layout.item_simple_category, root,false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        favButton = view.findViewById(R.id.fav_btn);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Returns a fresh parser so each row keeps its own three views.
        return new SimpleCategoryParser();
    }
}
