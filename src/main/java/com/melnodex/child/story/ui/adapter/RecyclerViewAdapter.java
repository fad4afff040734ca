/*
 * Base adapter that keeps a PagedList of items behind a count of header slots, followed by footer
 * slots. Adapter positions map to data by subtracting headerCount, so item types, getItem and
 * every insert notification use that offset. Clicks on bound views go to a single
 * OnItemClickListener, which receives the position found at click time.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

public abstract class RecyclerViewAdapter<T extends RecyclerView.ViewHolder,V> extends RecyclerView.Adapter<T> {
    protected static final int TYPE_HEADER = 0;

    protected static final int TYPE_FOOTER = 1;

    protected static final int TYPE_ITEM = 2;

    protected static int defaultType = TYPE_ITEM;

    protected Context context;

    /**
     * setDataList stores the caller's list itself, not a copy.
     */
    protected PagedList<V> dataList;

    protected int headerCount;
    protected int footerCount;

    protected OnItemClickListener itemClickListener;
    protected View.OnClickListener clickListener;

    /**
     * 每个Item的点击事件监听.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public RecyclerViewAdapter(Context context) {
        this.context = context;
        dataList = new PagedList<>();
        headerCount = 0;
        footerCount = 0;
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void appendItems(List<V> data) {
        if (data != null) {
            // The insert index is taken before adding. With one header and five items, appending
            // three notifies positions 6 to 8.
            final int last = dataList.size() + headerCount;
            dataList.addAll(data);
            notifyItemRangeInserted(last, data.size());
        }
    }

    public void insertItems(int pos, List<V> data) {
        // pos is an index into the data list, from 0 up to its size inclusive. An empty list or an
        // out-of-range pos does nothing.
        if ((!CollectionUtil.isEmpty(data)) && pos <= dataList.size() && pos >= 0) {
            dataList.addAll(pos, data);
            notifyItemRangeInserted(pos + headerCount, data.size());
        }
    }

    public V getItem(int position) {
        // With one header, position 1 maps to data index 0; header and footer positions give null.
        final int pos = position - headerCount;
        if (pos < 0 || pos >= dataList.size()) {
            return null;
        }
        return dataList.get(pos);
    }

    @Override
    public int getItemViewType(int position) {
        //如果之前是添加头尾，没必要判断哪边是头哪边是尾，那就根据position跟头尾区域来判断
        if (position < headerCount) {
            return TYPE_HEADER;
        } else if ((position + 1) > (headerCount + dataList.size())) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public void addFooter() {
        footerCount++;
        // The count is increased first, so getItemCount() - 1 is the new footer's position.
        notifyItemInserted(getItemCount() - 1);
    }
    public void addHeader() {
        headerCount++;
        notifyItemInserted(0);
    }

    public void removeFooter() {
        if (footerCount > 0) {
            // The removal is notified before the count drops, so the index still points at the
            // last footer. With no footer, nothing happens.
            notifyItemRemoved(getItemCount() - 1);
            footerCount--;
        }
    }

    public void setDataList(PagedList<V> data) {
        if(data != null) {
            dataList = data;
        }
        // A null list keeps the current data but still triggers a full refresh.
        notifyDataSetChanged();
    }

    public PagedList<V> getDataList() {
        return dataList;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    @Override
    public int getItemCount() {
        return dataList.size() + headerCount + footerCount;
    }

    public boolean isEmpty() {
        // Counts data only; header and footer slots are ignored.
        return dataList == null || dataList.size() == 0;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }


    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Does nothing when no item listener is set, so a reused view keeps any listener bound
     * earlier. The position is looked up again at click time when the view is in a RecyclerView.
     */
    public void bindClick(View view, int position) {
        if (itemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(currentPosition(v, position), v);
                }
            });
        }
    }

    private int currentPosition(View v, int fallback) {
        // Walks up the parents to the nearest RecyclerView. A view outside one, or a holder
        // without an adapter position, returns the position captured at bind time.
        ViewParent parent = v.getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return fallback;
        }
        RecyclerView.ViewHolder holder = ((RecyclerView) parent).findContainingViewHolder(v);
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return fallback;
        }
        return holder.getAdapterPosition();
    }


    class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View view) {
            super(view);
        }
    }
}
