/*
 * Adds an optional header view and footer view on top of BaseListAdapter2. Setting a view stores
 * it and raises the matching slot count, and onCreateViewHolder wraps the stored view in a
 * BaseViewHolder2 for those slots while item rows come from the subclass's createItemViewHolder.
 * Binding of any row is left to subclasses.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderFooterAdapter<V> extends BaseListAdapter2<RecyclerView.ViewHolder, V> {

    private View headerView;
    private View footerView;

    public HeaderFooterAdapter(Context context) {
        super(context);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected View getHeaderView() {
        // With no stored view, an empty View is created so a header slot still gets a holder.
        return headerView == null ? new View(context) : headerView;
    }

    protected View getFooterView() {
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
            // Every view type other than header and footer is created by the subclass, with an
            // inflater built from the adapter's context.
            viewHolder = createItemViewHolder(inflater, parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void removeFooter() {
        // The stored view is cleared even when footerCount is already 0 and no removal is
        // notified.
        footerView = null;
        super.removeFooter();
    }

    /**
     * Each call adds another header slot; only the last view is kept, and getHeaderView returns it
     * for every header slot.
     */
    public void setHeaderView(View headerView) {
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

}
