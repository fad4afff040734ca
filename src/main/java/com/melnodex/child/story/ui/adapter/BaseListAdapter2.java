/*
 * Keeps a PagedList of items for a RecyclerView together with counts of header and footer slots,
 * laid out as headers first, then items, then footers. Adapter positions map to list indexes by
 * subtracting headerCount. Each mutator changes the list or a counter and then sends the matching
 * notify call, so RecyclerView sees insertions and removals at the right positions. Headers and
 * footers are counts only; subclasses create and bind the actual holders. Clicks go either to a
 * plain View.OnClickListener or to an ItemClickListener that receives the row's current adapter
 * position.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

public abstract class BaseListAdapter2<T extends RecyclerView.ViewHolder, V> extends RecyclerView.Adapter<T> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_ITEM = 2;
    protected static int defaultViewType = TYPE_ITEM;
    /**
     * Not null after construction, since setDataList ignores a null argument.
     */
    protected PagedList<V> dataList;

    protected Context context;

    protected int headerCount = 0;
    protected int footerCount = 0;

    protected View.OnClickListener clickListener;

    public BaseListAdapter2(Context context) {
        dataList = new PagedList<>();
        this.context = context;
    }

    /**
     * The counter is raised first so getItemCount()-1 is the new footer's position, e.g. no header
     * and 3 items: count becomes 4 and the insert is reported at 3.
     */
    public void addFooter() {
        footerCount ++;
        notifyItemInserted(getItemCount()-1);
    }

    /**
     * Headers sit at the top, so the new one is reported at position 0.
     */
    public void addHeader() {
        headerCount ++;
        notifyItemInserted(0);
    }

    /**
     * Add item to the tail.
     * @param items
     */
    public void appendItems(List<V> items) {
        if (items == null) {
            return;
        }
        // The range starts after the headers and existing items but before any footer, e.g. 1
        // header and 5 items start the new range at 6.
        int start = dataList.size() + headerCount;
        dataList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Bind click listener
     * @param view
     * @param position
     */
    public void bindClickListener(View view, final int position) {
        // Without an ItemClickListener the view keeps whatever listener it already had.
        if (itemClickListener != null) {
            // The position is looked up when clicked, so it stays right if items move without a
            // rebind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(currentPosition(v, position), v);
                }
            });
        }
    }

    /**
     * Climbs the parents from the clicked view until it reaches the direct child of a
     * RecyclerView, then asks that RecyclerView for the child's holder position, which counts
     * headers. If no RecyclerView is found or the position is NO_POSITION, the position captured
     * at bind time is returned.
     */
    private static int currentPosition(View v, int fallback) {
        View child = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            child = (View) parent;
            parent = child.getParent();
        }
        if (parent instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) parent).getChildViewHolder(child);
            if (holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                return holder.getAdapterPosition();
            }
        }
        return fallback;
    }

    public void clearItems() {
        dataList.clear();
        // No range is known after clearing, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Get item by position index
     * @param position position index
     * @return item
     */
    public V getItem(int position) {
        // Headers take the first headerCount positions; positions before or after the item range
        // return null, e.g. header and footer slots.
        int index = position - headerCount;
        if (index >= 0 && index < dataList.size()) {
            return dataList.get(index);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;
        if (position < headerCount) {
            viewType = TYPE_HEADER;
        } else if (position + 1 > headerCount + dataList.size()) {
            viewType = TYPE_FOOTER;
        }
        return viewType;
    }

    /**
     * Insert items
     * @param position insert position
     * @param items need inserted items
     */
    public void insertItems(int position, List<V> items) {
        // Here position is an index into dataList, not an adapter position; a value equal to the
        // size appends after the last item, and indexes outside 0..size are ignored.
        if (CollectionUtil.isEmpty(items) || position > dataList.size() || position < 0) {
            return;
        }
        dataList.addAll(position, items);
        // Converted to an adapter position by adding headerCount.
        notifyItemRangeInserted(position + headerCount, items.size());
    }

    public void removeFooter() {
        if (footerCount > 0) {
            // Notified before decrementing so getItemCount()-1 still points at the footer being
            // removed.
            notifyItemRemoved(getItemCount()-1);
            footerCount--;
        }
    }

    public void setDataList(PagedList<V> list) {
        if (list != null) {
            // A null argument keeps the current list but still triggers a full refresh.
            dataList = list;
        }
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

    /**
     * Counts items only; headers and footers are ignored.
     */
    public boolean isEmpty() {
        return dataList == null || dataList.size() == 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View itemView);
    }

    protected ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Plain holder with no extra fields, used by subclasses to wrap header and footer views; as an
     * inner class it holds a reference to its adapter.
     */
    class BaseViewHolder2 extends RecyclerView.ViewHolder {
        public BaseViewHolder2(View view) {
            super(view);
        }
    }
}
