/*
 * Base parser for video rows. inflate asks getLayoutId for the layout and then fills the fields
 * shared by all variants, so a subclass can swap the layout and look up extra views after calling
 * super. ergeButton is declared here but only ErgeVideoParser assigns it, so it stays null in
 * plain VideoParser rows.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;

public class VideoParser implements ItemParser {

    public ImageView cover;
    public TextView title;
    public TextView subtitle;
    /**
     * downloadButton and shareButton are typed as View, so the ids download_btn and v_share may
     * hold any view type.
     */
    public View downloadButton;
    public TextView downloadText;
    public TextView downloadProgress;
    public TextView playCount;
    public ImageView vipMark;
    public View shareButton;
    public TextView ergeButton;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        // Because the layout comes from the overridable getLayoutId, a subclass layout needs the
        // same ids. findViewById returns null for any id that layout lacks.
        View view = inflater.inflate(getLayoutId(), root, false);
        cover = view.findViewById(R.id.item_avater);
        title = view.findViewById(R.id.item_title);
        subtitle = view.findViewById(R.id.item_subtitle);
        downloadButton = view.findViewById(R.id.download_btn);
        downloadProgress = view.findViewById(R.id.item_dl_progress);
        playCount = view.findViewById(R.id.item_playcnt);
        vipMark = view.findViewById(R.id.item_vip_mark);
        downloadText = view.findViewById(R.id.tv_download);
        shareButton = view.findViewById(R.id.v_share);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // Subclasses must override this too; otherwise new rows would get a plain VideoParser,
        // losing the subclass layout and its extra fields.
        return new VideoParser();
    }

    /** Layout inflated for the item; subclasses supply their own variant. */
    protected int getLayoutId() {
        return R.layout.item_list_video;
    }
}
