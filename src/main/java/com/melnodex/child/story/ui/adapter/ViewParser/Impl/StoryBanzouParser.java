/*
 * Inflates the item_list_story_banzou row and caches its index, title, download button, playing
 * icon and progress bar. The button is a DuoImageView and the bar a BGAProgressBar.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;
import com.melnodex.ui.widget.BGAProgressBar;
import com.melnodex.ui.widget.DuoImageView;

public class StoryBanzouParser implements ItemParser {
    public TextView index;
    public TextView title;
    public DuoImageView downloadButton;
    public ImageView playingIcon;
    public BGAProgressBar progressBar;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Detached inflation; root only supplies layout params.
        View view = inflater.inflate(R.layout.item_list_story_banzou, root, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        downloadButton = view.findViewById(R.id.download_btn);
        playingIcon = view.findViewById(R.id.icon_playing);
        // progressBar comes from id dload_process, not from a download-named id like the button.
        progressBar = view.findViewById(R.id.dload_process);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Each row gets its own parser, since the fields describe one row.
        return new StoryBanzouParser();
    }
}
