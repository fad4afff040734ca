/*
 * Binds one text row per item through the ViewParser helpers with a SimpleCategoryParser. getView
 * gets a holder for convertView from ViewHolder.Builder and passes its parser to bindItem, which
 * sets the index, title and favourite button.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.SimpleCategoryParser;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ViewHolder;

public class TextItemAdapter extends BaseListAdapter<CommonBean> implements ItemBinder<SimpleCategoryParser, CommonBean> {

    private SimpleCategoryParser holder = new SimpleCategoryParser();

    public TextItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(SimpleCategoryParser holder, CommonBean bean, int position) {
        // Integer addition runs before concatenation, so position 4 gives "5  ", not "41  ".
        String indexText = position + 1 + "  ";
        holder.index.setText(indexText);
        holder.title.setText(bean.title);
        holder.favButton.setImageResource(bean.isChecked ? R.drawable.icon_favourite_checked
                : R.drawable.icon_favourite_normal);
        // The position tag lets itemClickListener map the tapped button back to its item.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(itemClickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder.Builder<SimpleCategoryParser>().setParser(holder).getHolder(context, convertView, parent);

        // With no data the row view is returned unbound.
        if (dataList == null || dataList.size() == 0) {
            return viewHolder.getView();
        }

        final CommonBean item = getItem(position);
        // Unlike the other adapters, nothing here writes bean.position.
        bindItem((SimpleCategoryParser) viewHolder.getParser(), item, position);
        return viewHolder.getView();
    }
}
