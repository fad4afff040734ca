/*
 * Inflates a playlist row and caches its index, title, playing icon, download button and download
 * progress text in public fields. Those fields stay null until inflate runs.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

public class PlaylistParser implements ItemParser {
    public TextView index;
    public TextView title;
    public ImageView downloadButton;
    public TextView downloadProgress;
    public ImageView playingIcon;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Passing false with root gives the row its parent's layout params without attaching it.
        View view = inflater.inflate(R.layout.item_list_playlist, root, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        playingIcon = view.findViewById(R.id.icon_playing);
        downloadButton = view.findViewById(R.id.download_btn);
        downloadProgress = view.findViewById(R.id.item_dl_progress);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Each call yields a separate parser, because a parser's fields belong to one row.
        return new PlaylistParser();
    }
}
