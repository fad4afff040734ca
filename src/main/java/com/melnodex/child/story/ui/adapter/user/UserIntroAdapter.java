/*
 * Shows intro text in a RecyclerView through HeaderFooterAdapter, and every item type inflates the
 * same intro layout. Only rows of view type 2 are filled, taking their text from the bean's title;
 * a row whose bean is null stays as inflated.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;

public class UserIntroAdapter extends HeaderFooterAdapter<CommonBean> {

	public UserIntroAdapter(Context context) {
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int itemType) {
		View v = inflater.inflate(R.layout.frg_user_intro, parent, false);
		return new IntroViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CommonBean bean = getItem(position);
		if (bean == null) {
			return;
		}
		// Rows of any other type keep the layout's default text.
		if (getItemViewType(position) == 2) {
			IntroViewHolder h = (IntroViewHolder) holder;
			h.contentText.setText(bean.title);
		}
	}

	public class IntroViewHolder extends RecyclerView.ViewHolder {
		private TextView contentText;

		public IntroViewHolder(View itemView) {
			super(itemView);
			contentText = itemView.findViewById(R.id.item_content);
		}
	}
}
