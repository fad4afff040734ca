/*
 * Inflates the item_list_user_rec_song row and collects thirteen views. They fall into four
 * groups: cover and title, play count and time, the user panel with avatar and name, and the
 * action row. Lookups go through ViewFinder, and each result that is stored in a widget field is
 * cast to that field's type.
 */
package com.melnodex.child.story.ui.adapter.ViewParser.Impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemParser;
import com.melnodex.ui.utils.ViewFinder;

public class UserRecSongParser implements ItemParser {

    public TextView title;
    public ImageView cover;
    public ImageView videoPlay;

    public TextView playCount;
    public TextView time;

    /**
     * Held as a plain View with no cast, so any layout type placed at layout_user_panel works.
     */
    public View userPanel;
    public ImageView avatar;
    public TextView userName;

    public TextView downloadAction;
    public TextView albumAction;
    public TextView tracks;
    public TextView shareButton;
    /** The row's delete action; lists that cannot edit keep it hidden. */
    public View extraAction;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_user_rec_song, root, false);
        // Every lookup below searches through this finder built on the inflated row.
        ViewFinder finder = new ViewFinder(view);

        // Each cast throws ClassCastException if the layout holds a view of another type at that
        // id.
        cover = (ImageView)finder.findView(R.id.iv_item_cover);
        videoPlay = (ImageView)finder.findView(R.id.iv_video_play);
        title = (TextView)finder.findView(R.id.tv_item_title);

        playCount = (TextView)finder.findView(R.id.tv_item_playcnt);
        time = (TextView)finder.findView(R.id.tv_item_time);

        // Cast to ImageView, which accepts any ImageView subclass placed at civ_usr_avatar.
        avatar = (ImageView)finder.findView(R.id.civ_usr_avatar);
        userName = (TextView)finder.findView(R.id.tv_user_name);
        userPanel = finder.findView(R.id.layout_user_panel);

        downloadAction = (TextView)finder.findView(R.id.tv_act_download);
        tracks = (TextView)finder.findView(R.id.tv_item_tracks);
        albumAction = (TextView)finder.findView(R.id.tv_act_album);
        shareButton = (TextView)finder.findView(R.id.tv_share);
        // Read from tv_act_delete without a cast, so the layout may use any view type there.
        extraAction = finder.findView(R.id.tv_act_delete);
        return view;
    }

    @Override
    public ItemParser createParser() {
        // New parser per row, so rows never share these thirteen references.
        return new UserRecSongParser();
    }
}
