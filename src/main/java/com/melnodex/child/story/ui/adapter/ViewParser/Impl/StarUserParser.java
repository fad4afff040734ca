/*
 * Inflates the item_list_star_user row and resolves its views through ViewFinder, casting each
 * result to the field's widget type. The fields are the avatar, index, name, follow button, fan
 * and work counts, and two mark images.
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
import com.melnodex.ui.widget.CircleImageView;

public class StarUserParser implements ItemParser {
    public TextView index;
    public ImageView vipMark;
    public ImageView topMark;

    public CircleImageView avatar;
    public TextView userName;

    public TextView followButton;
    public TextView fans;
    public TextView works;

    @Override
    public View inflate(ViewGroup root,LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_star_user, root, false);
        // All lookups below go through this finder built on the inflated row.
        ViewFinder finder = new ViewFinder(view);

        // Each cast fails with ClassCastException if the layout puts a view of another type at
        // that id.
        avatar = (CircleImageView)finder.findView(R.id.civ_usr_avatar);

        index = (TextView)finder.findView(R.id.tv_index);
        userName = (TextView)finder.findView(R.id.tv_user_name);
        followButton = (TextView)finder.findView(R.id.tv_follow_btn);
        fans = (TextView)finder.findView(R.id.tv_user_fans);
        works = (TextView)finder.findView(R.id.tv_user_works);

        topMark = (ImageView)finder.findView(R.id.iv_top_mark);
        vipMark = (ImageView)finder.findView(R.id.iv_user_vip);

        return view;
    }

    @Override
    public ItemParser createParser() {
        // New instance per row, since the fields hold one row's views.
        return new StarUserParser();
    }
}
