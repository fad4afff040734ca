/*
 * Inflates the item_list_audio row and caches its ten child views in public fields for the code
 * that binds each row. The fields cover the index and title texts, the download controls, the play
 * count, the playing icon, the VIP mark and the share button.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

public class AudioListParser implements ItemParser {

    /**
     * These fields are assigned only by inflate and stay null until it runs.
     */
    public TextView index;
    public TextView title;
    public TextView subtitle;
    public ImageView downloadButton;
    public TextView playCount;
    public TextView downloadProgress;
    public ImageView playingIcon;
    public ImageView vipMark;
    public RelativeLayout downloadLayout;
    public ImageView shareButton;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Detached inflation: root only supplies layout params, and the caller adds the row to its
        // parent.
        View view = inflater.inflate(R.layout.item_list_audio, root, false);
        index = view.findViewById(R.id.item_index);
        title = view.findViewById(R.id.item_title);
        downloadButton = view.findViewById(R.id.download_btn);
        downloadProgress = view.findViewById(R.id.item_dl_progress);
        subtitle = view.findViewById(R.id.item_subtitle);
        playingIcon = view.findViewById(R.id.icon_playing);
        playCount = view.findViewById(R.id.tv_item_playcnt);
        vipMark = view.findViewById(R.id.item_vip_mark);
        // downloadLayout is looked up separately from downloadButton and downloadProgress, as the
        // RelativeLayout at id v_download.
        downloadLayout = view.findViewById(R.id.v_download);
        shareButton = view.findViewById(R.id.iv_share);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // A fresh parser per row, so no two rows share these view references.
        return new AudioListParser();
    }
}
