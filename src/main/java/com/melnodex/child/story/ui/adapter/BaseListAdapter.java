/*
 * Keeps a list of items behind an Android ListView and runs an optional filter over items as they
 * come in. Each add, insert and replace method passes its input through filterList or filterItem,
 * so only accepted items reach dataList, which is created lazily on first use; getOrCreateList
 * alone hands out the list itself. Appending, merging, clearing and replacing call refresh, which
 * calls notifyDataSetChanged, while the insert and remove methods leave notifying to the caller.
 * Subclasses supply getView and read dataList, itemClickListener and context directly.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.PagedList;

import java.util.List;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Created on first call to getInflater and reused afterwards.
     */
    private LayoutInflater inflater;
    protected Context context;

    /**
     * Stored by setViewMode; no code in this class reads it.
     */
    public int viewMode;

    /**
     * Set through setOnItemClickListener2; the shown subclasses attach it to row views tagged with
     * the item position, so the listener can look the item up from the tag.
     */
    protected View.OnClickListener itemClickListener;

    /**
     * Stored by setItemListener; this class never invokes it.
     */
    protected OnItemClickListener<T> itemListener;

    /**
     * Stays null until the first add, insert or set; getCount and getItem treat null as an empty
     * list.
     */
    protected PagedList<T> dataList;

    protected ListView listView;

    /**
     * Checked only when items are added, so a filter set later does not re-check items already in
     * dataList.
     */
    private ItemFilter<T> filter;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the array in order without filtering; callers then send the result through
     * appendFiltered or setItems, which apply the filter.
     */
    private PagedList<T> arrayToList(T[] items) {
        PagedList<T> result = new PagedList<>();
        for (T item : items)
            result.add(item);
        return result;
    }

    // keeps only the items accepted by the filter, if one is set
    private PagedList<T> filterList(List<T> items) {
        PagedList<T> result = new PagedList<>();
        // Null or empty input yields a new empty list rather than null.
        if (items != null && items.size() > 0) {
            for (T item : items) {
                if (null == filter || filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Also registers this adapter on the list view, so it belongs at wiring time; getListView
     * returns the same view later.
     */
    public void bindListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(this);
    }

    /**
     * Example: with a filter accepting only even ids, input [1, 2, 3, 4] appends [2, 4] to
     * dataList and then redraws.
     */
    public void appendFiltered(PagedList<T> newItems) {
        PagedList<T> filtered = filterList(newItems);
        if (filtered != null) {
            if (this.dataList == null)
                this.dataList = new PagedList<>();
            this.dataList.appendList(filtered);
            refresh();
        }
    }

    public void addItem(T item) {
        // A rejected item comes back null and is dropped with no refresh.
        item = filterItem(item);
        if (item == null) return;
        if (this.dataList == null) {
            this.dataList = new PagedList<>();
        }
        this.dataList.add(item);
        refresh();
    }

    public void appendArray(T[] items) {
        // A null or empty array returns without any redraw; filtering happens inside
        // appendFiltered.
        if (items == null || items.length == 0) return;
        PagedList<T> filteredList = arrayToList(items);
        appendFiltered(filteredList);
    }

    /**
     * With no list yet, the filtered copy itself becomes dataList; otherwise its items are added
     * to the end with addAll, then the list redraws.
     */
    public void mergeList(PagedList<T> tmpList) {
        PagedList<T> filteredList = filterList(tmpList);
        if (filteredList == null) return;
        if (dataList == null)
            this.dataList = filteredList;
        else
            dataList.addAll(filteredList);
        refresh();
    }

    /**
     * Keeps the existing list object and empties it, and redraws even when there was no list.
     */
    public void clearItems() {
        if (dataList != null)
            dataList.clear();
        refresh();
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // A missing list or an out-of-range position gives null instead of an exception.
        return dataList == null || position < 0 || position >= dataList.size() ? null
                : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Uses the list's contains, so matching follows T's equals.
     */
    public final boolean containsItem(T item) {
        if (dataList == null)
            return false;
        return dataList.contains(item);
    }

    public final ListView getListView() {
        return listView;
    }

    /**
     * Falls back to the application instance from App.getInstance when no context was given; the
     * inflater is cached after the first call.
     */
    public LayoutInflater getInflater() {
        if (inflater == null)
            inflater = context != null
                    ? LayoutInflater.from(context)
                    : LayoutInflater.from(App.getInstance());
        return inflater;
    }

    /**
     * Returns the live list, so items added through it skip the filter and cause no redraw.
     */
    public final PagedList<T> getOrCreateList() {
        if (dataList == null)
            dataList = new PagedList<>();
        return dataList;
    }

    /**
     * A negative position or one past the size appends at the end instead: with 3 items, position
     * 5 appends and position 3 inserts at index 3, the same place. No refresh happens here, so
     * call refresh afterwards.
     */
    public void insertList(PagedList<T> newItems, int position) {
        if (dataList == null) {
            dataList = new PagedList<>();
        }
        PagedList<T> filtered = filterList(newItems);
        if (position < 0 || position > dataList.size())
            dataList.appendList(filtered);
        else
            dataList.addAll(position, filtered);
    }

    /**
     * Uses the same position rule as insertList; a rejected item is dropped, and no refresh
     * happens.
     */
    public void insertItem(T item, int position) {
        item = filterItem(item);
        if (item == null) return;
        if (dataList == null) {
            dataList = new PagedList<>();
        }
        if (position < 0 || position > dataList.size())
            dataList.add(item);
        else
            dataList.add(position, item);
    }

    public final boolean removeItemAt(int position) {
        if (dataList == null || position < 0 || position > dataList.size())
            return false;
        dataList.remove(position);
        return true;
    }

    public final boolean removeItem(T item) {
        boolean result = true;
        if (dataList != null)
            result = dataList.remove(item);
        return result;
    }

    /**
     * Stops after the first match, so the count captured before the loop stays valid once an index
     * is removed; later matches remain. No refresh happens.
     */
    public final boolean removeFirstMatching(ItemFilter<T> filter) {
        final int count;
        if (dataList == null || (count = dataList.size()) == 0)
            return false;
        boolean result = false;
        for (int i = 0; i < count; ++i) {
            if (filter.accept(dataList.get(i))) {
                dataList.remove(i);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Removes using the list's equality; no refresh happens.
     */
    public final void removeAllItems(PagedList<T> items) {
        if (dataList == null) return;
        dataList.removeAll(items);
    }

    /**
     * Checks the position against the size, so only an existing index is removed; otherwise it
     * returns false. No refresh happens.
     */
    public final boolean removeItemAtSafe(int position) {
        if (dataList == null || position < 0 || position >= dataList.size())
            return false;
        dataList.remove(position);
        return true;
    }

    /**
     * Replaces rather than appends: the filtered copy becomes dataList, onCountChanged gets its
     * size, then the list redraws.
     */
    public void setItems(PagedList<T> items) {
        items = filterList(items);
        dataList = items;
        if (dataList != null) {
            onCountChanged(this.dataList.size());
        }
        refresh();
    }

    /**
     * Same steps as setItems, but accepts any List.
     */
    public void setItemsList(List<T> items) {
        PagedList<T> filtered = filterList(items);
        dataList = filtered;
        if (dataList != null) {
            onCountChanged(this.dataList.size());
        }
        refresh();
    }

    /**
     * Returns null for a rejected item so callers can drop it; without a filter a null input also
     * comes back null and is dropped by callers.
     */
    private T filterItem(T t) {
        if (filter != null && !filter.accept(t)) {
            return null;
        }
        return t;
    }

    /**
     * A null array leaves the current items in place; otherwise the array is copied and setItems
     * filters it.
     */
    public final void setItemsArray(T[] items) {
        if (items == null)
            return;
        setItems(arrayToList(items));
    }

    public void setOnItemClickListener2(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Empty hook for subclasses, called by setItems and setItemsList with the new item count.
     */
    public void onCountChanged(int count) {

    }

    public void setItemListener(OnItemClickListener<T> listener) {
        this.itemListener = listener;
    }

    /**
     * Affects only items added after this call.
     */
    public void setFilter(ItemFilter<T> filter) {
        this.filter = filter;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item);
    }
}
