/*
 * Shows one album per row with a cover, a numbered title and a favourite CheckBox. Row views are
 * inflated once and their child views cached in a SetItemHolder kept as the view tag, which later
 * calls read back.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

public class SetListAdapter extends BaseListAdapter<CommonBean> {

    /**
     * Caches the three child views of a row so reuse skips findViewById.
     */
    private static class SetItemHolder {
        private ImageView cover;
        private TextView title;
        private CheckBox favButton;
    }

    public SetListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SetItemHolder holder;

        if (convertView == null) {
            // Inflated against the parent for layout parameters but not attached, as ListView adds
            // the row itself.
            convertView = getInflater().inflate(R.layout.item_list_set,
                    parent, false);

            holder = new SetItemHolder();
            holder.cover = convertView.findViewById(R.id.item_avater);
            holder.title = convertView.findViewById(R.id.item_title);
            holder.favButton = convertView.findViewById(R.id.fav_btn);

            convertView.setTag(holder);
        } else {
            holder = (SetItemHolder) convertView.getTag();
        }

        // With no data the row view is returned unbound.
        if (dataList == null || dataList.size() == 0) {
            return convertView;
        }

        final CommonBean bean = getItem(position);
        bean.position = position;
        ImageLoaderManager.getInstance().displayImageDefault(holder.cover,
                bean.imageUrl);
        // Numbering starts at one: position 0 shows "1. title".
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, bean.title));
        // The check state comes from isChecked on every bind, so a recycled row does not keep the
        // previous item's state.
        holder.favButton.setChecked(bean.isChecked);
        // the position tag tells the click listener which item was tapped
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(itemClickListener);

        return convertView;
    }

}
