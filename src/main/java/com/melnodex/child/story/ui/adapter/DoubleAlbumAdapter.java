/*
 * Shows albums two per ListView row, with a featured list placed ahead of the regular data list.
 * getCount counts rows, while getItem, bindHolder and isFeaturedPosition take item indexes, so
 * getView maps row r to items 2r and 2r+1. Each row view keeps an AlbumPairHolder with two
 * ItemHolders, built once on inflation and reused through the view tag. setFeaturedItems replaces
 * the featured items and redraws either the whole list or only the rows whose tableId changed.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.widget.DuoListView;

import java.util.HashSet;
import java.util.Locale;

public class DoubleAlbumAdapter extends BaseListAdapter<CommonBean> {

    /**
     * Caches the child views of one album cell so binding does not look them up again on reuse.
     */
    protected static class ItemHolder {
        public View rootView;

        public ImageView coverView;

        public TextView titleView;

        public TextView subtitleView;

        public TextView scoreView;

        public ImageView sourceIcon;

        public ImageView vipMark;

        public ImageView recentPlayIcon;

        public ImageView downloadIcon;

        public TextView downloadText;
    }

    /**
     * One per row view, stored as its tag, holding the left and right cells.
     */
    protected static class AlbumPairHolder {
        public ItemHolder first;

        public ItemHolder second;
    }

    private HashSet<Integer> selectedIds = new HashSet<>();

    /**
     * Initialised here and never reassigned, so methods use it without null checks.
     */
    private PagedList<CommonBean> featuredList = new PagedList<>();

    public DoubleAlbumAdapter(Context context) {
        super(context);
    }

    // featured items come first, followed by the regular data list
    @Override
    public CommonBean getItem(int position) {
        // Counts items across both lists: 3 featured plus 4 regular gives valid indexes 0 to 6.
        final int count = featuredList.size() + (dataList == null ? 0 : dataList.size());
        if (position < 0 || position >= count) {
            return null;
        }

        CommonBean item;
        if (position < featuredList.size()) {
            item = featuredList.get(position);
        } else {
            // The index is shifted past the featured items: with 3 featured, position 5 reads
            // dataList index 2.
            item = dataList.get(position - featuredList.size());
        }

        return item;
    }

    /**
     * Looks up views inside one cell's root; getView calls it twice per new row, once for each
     * half.
     */
    protected ItemHolder createHolder(View rootView) {
        ItemHolder itemHolder = new ItemHolder();
        itemHolder.rootView = rootView;
        itemHolder.coverView = rootView.findViewById(R.id.item_cover);
        itemHolder.titleView = rootView.findViewById(R.id.item_title);
        itemHolder.subtitleView = rootView.findViewById(R.id.item_subtitle);
        itemHolder.scoreView = rootView.findViewById(R.id.tv_score);
        itemHolder.sourceIcon = rootView.findViewById(R.id.icon_source);
        itemHolder.vipMark = rootView.findViewById(R.id.item_vip_mark);
        itemHolder.recentPlayIcon = rootView.findViewById(R.id.recent_play_iv);
        itemHolder.downloadIcon = rootView.findViewById(R.id.iv_download);
        itemHolder.downloadText = rootView.findViewById(R.id.tv_download);
        return itemHolder;
    }

    protected void bindHolder(ItemHolder holder, int position) {
        CommonBean item = getItem(position);
        // Past the last item, for an odd total, the cell is hidden with INVISIBLE so it keeps its
        // space and the row layout stays aligned.
        if (null == item) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        item.position = position;
        // Marks featured entries only.
        holder.recentPlayIcon.setVisibility(position < featuredList.size() ? View.VISIBLE : View.GONE);
        ImageLoaderManager.getInstance().displayImageDefault(holder.coverView, item.imageUrl);
        // Numbering uses the item index plus one and counts featured items: with 3 featured, the
        // first regular item shows "4. title".
        holder.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, item.title));
        // isFlagA picks one of two prefixes placed before childNum.
        String summary = (item.isFlagA ? "共" : "更新至") + item.childNum + "集";
        holder.subtitleView.setText(summary);
        // The tag lets itemClickListener recover the item index from the clicked cell.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(itemClickListener);
        holder.scoreView.setVisibility(View.VISIBLE);
        holder.scoreView.setText(item.score + "分");

        // Web and Youku sources get an icon; any other type hides it, which also clears the icon a
        // recycled cell showed before.
        if (SourceType.Web.equals(item.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (SourceType.Youku.equals(item.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }

        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE: View.GONE);
    }

    public void setFeaturedItems(PagedList<CommonBean> newFeaturedList, DuoListView listView) {
        // A null list is treated as empty.
        if (newFeaturedList == null) {
            newFeaturedList = new PagedList<>();
        }
        if (featuredList.size() != newFeaturedList.size()) {
            featuredList.clear();
            featuredList.appendList(newFeaturedList);
            refresh();
        } else {
            // same size: only refresh the rows whose item changed
            PagedList<CommonBean> oldList = new PagedList<>();
            // Snapshot of the old items, taken because featuredList is cleared before the
            // comparison.
            oldList.appendList(featuredList);
            featuredList.clear();
            featuredList.appendList(newFeaturedList);
            for (int i = 0; i < featuredList.size(); ++i) {
                CommonBean newBean = featuredList.get(i);
                CommonBean oldBean = oldList.get(i);
                // Only tableId is compared, so an item with the same tableId but other changed
                // fields does not trigger a redraw of its row.
                if (newBean.tableId != oldBean.tableId) {
                    // Each row holds two items, so item index i lives in row i / 2.
                    listView.refreshItem(i / 2);
                }
            }
        }
    }

    // each row shows two items
    @Override
    public int getCount() {
        // Rounds up: 3 featured plus 4 regular items make 7, giving (7 + 1) / 2 = 4 rows, and the
        // last row's second cell stays empty.
        if (dataList != null)
            return (featuredList.size() + dataList.size() + 1) / 2;
        return (featuredList.size() + 1) / 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumPairHolder holder;

        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_double_album,
                    parent, false);

            holder = new AlbumPairHolder();
            holder.first = createHolder(convertView.findViewById(R.id.item_first));
            holder.second = createHolder(convertView.findViewById(R.id.item_sec));

            convertView.setTag(holder);
        } else {
            holder = (AlbumPairHolder) convertView.getTag();
        }

        // With no regular data the view returns unbound even when featured items exist, so a
        // reused view keeps whatever it showed before.
        if (dataList == null || dataList.size() == 0) {
            return convertView;
        }

        // Row r binds items 2r and 2r+1: row 3 shows items 6 and 7.
        bindHolder(holder.first, position * 2);
        bindHolder(holder.second, position * 2 + 1);
        return convertView;
    }

    public boolean isFeaturedPosition(int position) {
        // Takes an item index, not a row index.
        return featuredList != null && position < featuredList.size();
    }

    @Override
    public boolean isEmpty() {
        // Looks only at the regular list, so featured items alone still count as empty.
        return dataList == null || dataList.size() == 0;
    }

    /**
     * Appends without redrawing; call refresh afterwards for the rows to update.
     */
    public void addFeaturedItems(PagedList<CommonBean> items) {
        featuredList.appendList(items);
    }
}
