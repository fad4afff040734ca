/*
 * Inflates the item_video_works row and caches its cover, title and time, plus three text actions
 * for share, upload and delete.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;
import com.melnodex.ui.widget.DuoImageView;

public class VideoWorksParser implements ItemParser {
    public DuoImageView cover;
    public TextView title;
    public TextView time;
    public TextView shareButton;
    public TextView uploadButton;
    public TextView deleteButton;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // attachToRoot is false; root supplies layout params and the caller attaches the row.
        View view = inflater.inflate(R.layout.item_video_works, root, false);
        cover = view.findViewById(R.id.iv_item_cover);
        title = view.findViewById(R.id.tv_item_title);
        time = view.findViewById(R.id.tv_item_time);
        deleteButton = view.findViewById(R.id.tv_delete);
        uploadButton = view.findViewById(R.id.tv_upload);
        shareButton = view.findViewById(R.id.tv_share);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Returns a fresh parser so each row keeps its own six view references.
        return new VideoWorksParser();
    }
}
