/*
 * Keeps the items in mObjects and, whenever a load-more listener is set, adds one footer row after
 * them. Binding that footer drives a small state machine: from idle it calls onLoadMore and moves
 * to loading, addAll moves it back to idle so the next footer bind asks for another page, and
 * stopMore and pauseMore switch it to the no-more and error states and redraw. Item rows get a
 * click listener that reports the holder's position at click time. Subclasses build item holders
 * in onCreateHolder and may split rows into view types through getViewType.
 */
package com.melnodex.games.aiword.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over an array of items with a "load more" footer: when the last row shows and
 * more may come, OnLoadMoreListener.onLoadMore is called; stopMore shows the no-more footer,
 * pauseMore an error footer that resumes on a tap.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemClickListener extends ItemClickListener {
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnErrorListener {
        default void onErrorClick() {
        }
    }

    /**
     * Every footer row gets this view type, and onCreateViewHolder checks for it before calling
     * onCreateHolder, so getViewType in a subclass must never return -1000.
     */
    private static final int TYPE_FOOTER = -1000;
    /**
     * The states change as follows: IDLE goes to LOADING when the footer binds, LOADING goes back
     * to IDLE on addAll, stopMore sets NONE, pauseMore sets ERROR, and clear, resumeMore or a
     * footer tap while in ERROR set IDLE.
     */
    private static final int MORE_IDLE = 0, MORE_LOADING = 1, MORE_NONE = 2, MORE_ERROR = 3;

    protected Context context;
    protected final List<T> mObjects = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnErrorListener errorListener;
    private int noMoreLayout;
    private int moreState = MORE_IDLE;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public RecyclerArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        if (objects != null) {
            mObjects.addAll(objects);
        }
    }

    /**
     * Called for every view type except the footer's.
     */
    public abstract BaseViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    /**
     * Returns the live backing list, so changing it directly does not notify the RecyclerView.
     */
    public List<T> getAllData() {
        return mObjects;
    }

    public int getDataCount() {
        return mObjects.size();
    }

    public int getHeaderCount() {
        return 0;
    }

    /**
     * The footer row exists whenever a load-more listener is set, even in the no-more state, where
     * it shows the no-more layout.
     */
    public int getFooterCount() {
        return loadMoreListener != null ? 1 : 0;
    }

    /**
     * Even a null collection resets LOADING to IDLE and redraws, so the next time the footer binds
     * another page is requested.
     */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mObjects.addAll(items);
        }
        if (moreState == MORE_LOADING) {
            moreState = MORE_IDLE;
        }
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> items) {
        addAll(items);
    }

    /**
     * position indexes mObjects directly (0..getCount()-1), because the adapter has no header rows
     * before the items.
     */
    public void update(T item, int position) {
        mObjects.set(position, item);
        notifyItemChanged(position);
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * After clear the list is empty, and the footer never triggers a load on an empty list, so the
     * caller must load the first page itself.
     */
    public void clear() {
        mObjects.clear();
        moreState = MORE_IDLE;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setNoMoreView(int layoutId) {
        noMoreLayout = layoutId;
    }

    public void stopMore() {
        moreState = MORE_NONE;
        notifyDataSetChanged();
    }

    public void stopLoadMore() {
        stopMore();
    }

    /**
     * Switches to the error footer; a tap on it calls the error listener and then resumeMore.
     */
    public void pauseMore() {
        moreState = MORE_ERROR;
        notifyDataSetChanged();
    }

    public void resumeMore() {
        moreState = MORE_IDLE;
        notifyDataSetChanged();
    }

    /** Footer rows span the whole grid. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
        // Example with spanCount 3 and 5 items: positions 0 to 4 span one column each, and
        // position 5, the footer, spans all 3.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position >= mObjects.size() ? spanCount : 1;
            }
        };
    }

    @Override
    public int getItemCount() {
        return mObjects.size() + getFooterCount();
    }

    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the footer, because at most one footer row follows them.
        return position >= mObjects.size() ? TYPE_FOOTER : getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Without a no-more layout the footer is an empty View, so it takes a row but shows
            // nothing.
            View v = noMoreLayout != 0 ? LayoutInflater.from(parent.getContext()).inflate(noMoreLayout, parent, false)
                    : new View(parent.getContext());
            return new BaseViewHolder<>(v);
        }
        return onCreateHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position >= mObjects.size()) {
            // The footer is visible only when no more pages are coming and the list has items;
            // otherwise it is INVISIBLE and still keeps its space.
            holder.itemView.setVisibility(moreState == MORE_NONE && !mObjects.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            // The listener is set again on every bind and acts only in the error state; resumeMore
            // redraws, the footer binds again while idle, and that bind calls onLoadMore once
            // more.
            holder.itemView.setOnClickListener(v -> {
                if (moreState == MORE_ERROR) {
                    if (errorListener != null) {
                        errorListener.onErrorClick();
                    }
                    resumeMore();
                }
            });
            // Requiring IDLE keeps repeated binds during loading from asking for the same page
            // twice; an empty list never loads on its own.
            if (moreState == MORE_IDLE && loadMoreListener != null && !mObjects.isEmpty()) {
                moreState = MORE_LOADING;
                loadMoreListener.onLoadMore();
            }
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position when clicked, not the bound position, so moves and
            // removals since binding are taken into account; a holder no longer in the adapter
            // reports NO_POSITION and is ignored.
            int p = holder.getAdapterPosition();
            if (itemClickListener != null && p != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(p);
            }
        });
        holder.setData(mObjects.get(position));
    }
}
