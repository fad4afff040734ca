/*
 * Inflates the item_list_my_audio_works row and caches its index, title, time, upload and delete
 * text views in public fields for later binding.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

public class MyAudioWorksParser implements ItemParser {
    public TextView index;
    public TextView title;
    public TextView time;
    public TextView uploadButton;
    public TextView deleteButton;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // attachToRoot is false, so root only supplies layout params and the row is attached later
        // by the caller.
        View view = inflater.inflate(R.layout.item_list_my_audio_works, root, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.tv_item_title);
        time = view.findViewById(R.id.tv_item_time);
        deleteButton = view.findViewById(R.id.tv_delete);
        uploadButton = view.findViewById(R.id.tv_upload);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // New instance, so each row owns its view references.
        return new MyAudioWorksParser();
    }
}
