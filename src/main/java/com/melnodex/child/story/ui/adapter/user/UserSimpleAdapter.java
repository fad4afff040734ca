/*
 * Builds plain user rows (avatar and name) for a list, inflating item_list_user and caching three
 * child views in a UserViewHolder kept in the row tag. A follow button is set up from the current
 * user's follow list with the row position as its tag, but it is hidden on every row.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

/**
 * 关注基础列表元素的adapter
 */
public class UserSimpleAdapter extends BaseListAdapter<DuoUser> {

	/**
	 * Parsed once in the constructor and reused for every row.
	 */
	private int followedColor;
	private int followColor;

	public UserSimpleAdapter(Context context) {
		super(context);
		followedColor = Color.parseColor("#9da0a5");
		followColor = Color.parseColor("#00d3de");
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		UserViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row reads the cached
		// holder back from the tag.
		if (rowView == null) {
			rowView = getInflater().inflate(R.layout.item_list_user, parent, false);

			// 初始化holder
			holder = new UserViewHolder();
			holder.avatar = rowView.findViewById(R.id.civ_usr_avatar);
			holder.name = rowView.findViewById(R.id.tv_user_name);
			holder.followButton = rowView.findViewById(R.id.tv_follow_btn);

			rowView.setTag(holder);
		} else {
			holder = (UserViewHolder) rowView.getTag();
		}
		// With no data the row is returned unbound.
		if (dataList == null || dataList.size() == 0) {
			return rowView;
		}
		DuoUser d = getItem(position);

		// 设置头像
		ImageLoaderManager.getInstance().displayImage2(holder.avatar, d.getIcon(), ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));

		// 设置名称
		holder.name.setText(d.getName());

		DuoUser curUser = UserManager.getInstance().getCurrentUser();
		// The button is set to GONE before it is configured, so the text, colour, listener and tag
		// below matter only if it is shown again.
		holder.followButton.setVisibility(View.GONE);
		holder.followButton.setOnClickListener(this.itemClickListener);
		holder.followButton.setTag(position);
		// With no logged-in user, every row shows the unfollowed label.
		if (curUser != null && curUser.isFollowing(d.getUid())) {
			holder.followButton.setText("已关注");
			holder.followButton.setBackgroundResource(R.drawable.btn_bkg_grey_empty);
			holder.followButton.setTextColor(followedColor);
		} else {
			holder.followButton.setText("＋关注");
			holder.followButton.setBackgroundResource(R.drawable.btn_bkg_blue_empty);
			holder.followButton.setTextColor(followColor);
		}
		return rowView;
	}

	/**
	 * A plain field holder whose fields getView fills in, not a constructor.
	 */
	private class UserViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView followButton;
	}
}
