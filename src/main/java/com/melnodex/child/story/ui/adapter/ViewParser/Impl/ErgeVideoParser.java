/*
 * Reuses the video row parsing with its own layout and also fills ergeButton, which VideoParser
 * declares but never assigns.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

public class ErgeVideoParser extends VideoParser {

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // The base inflate calls getLayoutId, so this inflates item_list_video_erge and fills the
        // shared fields before ergeButton is looked up.
        View view = super.inflate(root, inflater);
        ergeButton = view.findViewById(R.id.sing_erge_btn);
        return view;
    }

    @Override
    public ItemParser createParser() {
        return new ErgeVideoParser();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_list_video_erge;
    }
}
