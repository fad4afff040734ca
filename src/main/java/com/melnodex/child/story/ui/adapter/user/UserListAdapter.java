/*
 * Renders a ranked list of users. One StarUserParser is handed to ViewHolder.Builder to get each
 * row's view, which bindItem then fills. The first three positions show a rank badge and a
 * highlighted avatar background instead of a number. The follow button's text and colours show
 * whether the current user from UserManager already follows that row's user. Follow clicks go to
 * the base itemClickListener with the row position as tag.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ViewHolder;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.StarUserParser;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;

import java.util.Locale;

public class UserListAdapter extends BaseListAdapter<DuoUser> implements ItemBinder<StarUserParser, DuoUser> {

	/**
	 * The same parser is handed to the holder builder on every getView, and the bound parser is
	 * read back from the built holder.
	 */
	private StarUserParser holder;
	/**
	 * Colours are parsed once in the constructor rather than on every bind.
	 */
	private int rankColor;
	private int followedColor;
	private int followColor;

	public UserListAdapter(Context context) {
		super(context);
		holder = new StarUserParser();
		rankColor = Color.parseColor("#e3179a");
		followedColor = Color.parseColor("#9da0a5");
		followColor = Color.parseColor("#00d3de");
	}

	@Override
	public void bindItem(StarUserParser h, DuoUser item, int position) {
		if (item == null) {
			return;
		}

		ImageLoaderManager.getInstance().displayImage2(h.avatar, item.getIcon(), ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));

		// An empty name skips setText, so the view keeps its earlier text.
		if (!StringUtils.isEmpty(item.getName())) {
			h.userName.setText(item.getName());
		}
		// Positions are zero-based but shown one-based: position 4 shows "5".
		h.index.setText("" + (position + 1));
		// Positions 0 to 2 hide the number and show the badge. For later rows resId stays 0, so
		// their badge image is left unchanged but hidden.
		h.index.setVisibility(position < 3 ? View.INVISIBLE : View.VISIBLE);
		h.topMark.setVisibility(position < 3 ? View.VISIBLE : View.INVISIBLE);
		int resId = 0;
		if (position == 0) {
			resId = R.drawable.icon_user_top_1;
		} else if (position == 1) {
			resId = R.drawable.icon_user_top_2;
		} else if (position == 2) {
			resId = R.drawable.icon_user_top_3;
		}
		if (resId != 0) {
			h.topMark.setImageResource(resId);
		}
		h.vipMark.setVisibility(item.hasVipOrPaid() ? View.VISIBLE : View.GONE);

		// Passing 0 clears the background from the fourth row on, removing a highlight a recycled
		// top row may carry.
		h.avatar.setBackgroundResource(position < 3 ? R.drawable.user_star_bg : 0);
		String text = String.format(Locale.getDefault(), "故事数: %d", item.getWorks());
		h.works.setText(text);
		text = String.format(Locale.getDefault(), "粉丝数: %d", item.getFans());
		h.fans.setText(text);
		DuoUser curUser = UserManager.getInstance().getCurrentUser();

		// The tag is the row position, not the user, so a click handler has to look the user up by
		// index.
		h.followButton.setOnClickListener(this.itemClickListener);
		h.followButton.setTag(position);
		// With no logged-in user, every row shows the unfollowed state.
		if (curUser != null && curUser.isFollowing(item.getUid())) {
			h.followButton.setText("已关注");
			h.followButton.setBackgroundResource(R.drawable.user_unfollow_bg);
			h.followButton.setTextColor(followedColor);
		} else {
			h.followButton.setText("关注");
			h.followButton.setBackgroundResource(R.drawable.user_follow_bg);
			h.followButton.setTextColor(followColor);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder.Builder<StarUserParser>().setParser(this.holder).getHolder(context, convertView, parent);
		// With no data the view is returned without binding.
		if (dataList == null || dataList.size() == 0)
			return holder.getView();

		DuoUser item = getItem(position);
		bindItem((StarUserParser)holder.getParser(), item, position);
		return holder.getView();
	}

}
