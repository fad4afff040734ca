/*
 * Creates header and footer holders the same way as HeaderFooterAdapter, with the footer serving
 * as a load-more row that setHasMore(false) removes. Item holders come from the subclass's
 * createItemViewHolder. onBindViewHolder only computes the view type and binds nothing, so item
 * content appears only where a subclass overrides it.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LoadMoreAdapter<T> extends BaseListAdapter2<RecyclerView.ViewHolder, T> {

    private View headerView;
    private View footerView;

    public LoadMoreAdapter(Context context) {
        super(context);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected View getHeaderView() {
        return headerView == null ? new View(context) : headerView;
    }

    protected View getFooterView() {
        // With no stored view, an empty View stands in for the footer slot.
        return footerView == null ? new View(context) : footerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            View view = getHeaderView();
            viewHolder = new BaseViewHolder2(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = getFooterView();
            viewHolder = new BaseViewHolder2(view);
        } else {
            viewHolder = createItemViewHolder(inflater, parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The result is discarded; no holder receives data here.
        getItemViewType(position);
    }

    @Override
    public void removeFooter() {
        // The stored view is cleared before the slot is removed, so hasFooterView turns false even
        // if no slot existed.
        footerView = null;
        super.removeFooter();
    }

    public void setHeaderView(View headerView) {
        // Each call adds another header slot while only the last view is kept.
        this.headerView = headerView;
        addHeader();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        addFooter();
    }

    public boolean hasFooterView() {
        // True only with both a stored view and at least one footer slot.
        return footerView != null && footerCount > 0;
    }

    public void setHasMore(boolean hasMore) {
        // Passing true changes nothing: it neither adds nor restores a footer, which takes a call
        // to setFooterView.
        if (!hasMore) {
            removeFooter();
        }
    }
}
