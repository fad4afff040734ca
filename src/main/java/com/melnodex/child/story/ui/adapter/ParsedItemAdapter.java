/*
 * Binds one album per row through the ViewParser helpers. getView asks a ViewHolder.Builder,
 * seeded with the adapter's AlbumLineParser, for a holder matching convertView, then passes that
 * holder's parser to bindItem. bindItem fills the cover, numbered title, favourite icon, VIP mark
 * and episode count from a CommonBean.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.AlbumLineParser;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ViewHolder;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

public class ParsedItemAdapter extends BaseListAdapter<CommonBean> implements ItemBinder<AlbumLineParser, CommonBean> {

    /**
     * Handed to the builder on each getView call; bindItem receives whatever getParser returns,
     * cast to AlbumLineParser.
     */
    private AlbumLineParser holder = new AlbumLineParser();

    public ParsedItemAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(AlbumLineParser holder, CommonBean bean, int position) {
        bean.position = position;
        ImageLoaderManager.getInstance().displayImageDefault(holder.avatar,
                bean.imageUrl);
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, bean.title));
        // The favourite state is shown by swapping the image rather than by a checked state.
        holder.favButton.setImageResource(bean.isChecked ? R.drawable.icon_favourite_checked
                : R.drawable.icon_favourite_normal);
        // The position tag lets itemClickListener map the tapped button back to its item.
        holder.favButton.setTag(position);
        holder.favButton.setOnClickListener(itemClickListener);
        holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
        // The subtitle places childNum between fixed text.
        holder.subtitle.setText("共" + bean.childNum + "集");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder.Builder<AlbumLineParser>().setParser(holder).getHolder(context, convertView, parent);

        // With no data the row view is returned unbound.
        if (dataList == null || dataList.size() == 0) {
            return viewHolder.getView();
        }

        final CommonBean item = getItem(position);
        item.position = position;
        bindItem((AlbumLineParser) viewHolder.getParser(), item, position);
        return viewHolder.getView();
    }
}
