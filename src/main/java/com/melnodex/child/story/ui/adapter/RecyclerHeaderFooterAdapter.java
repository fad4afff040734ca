/*
 * Adds header and footer slots to RecyclerViewAdapter. It serves the stored header or footer view
 * for those types and passes every other type to createContentViewHolder.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.CommonBean;

public abstract class RecyclerHeaderFooterAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder, CommonBean> {
    private View headerView;
    private View footerView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            // With no view set, a blank View fills the slot, so the counts and holders still line
            // up.
            final View view = getHeaderView();
            return new SimpleViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            final View view = getFooterView();
            return new SimpleViewHolder(view);
        }
        return createContentViewHolder(inflater, parent, viewType);
    }

    public abstract RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public void removeFooter() {
        // The view is dropped first, so hasFooter becomes false even when no footer was counted.
        footerView = null;
        super.removeFooter();
    }

    protected View getFooterView() {
        return footerView == null ? new View(context) : footerView;
    }

    public boolean hasFooter() {
        // True only after setFooterView and before removeFooter; addFooter on its own counts a
        // slot without a view.
        return footerView != null && footerCount > 0;
    }

    public void setFooterView(View footerView) {
        // A footer slot is added only when none is counted yet, so one view never fills two slots.
        this.footerView = footerView;
        if (footerCount == 0) {
            addFooter();
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Unlike setFooterView, every call adds another header slot, and all slots are served the
        // latest view.
        addHeader();
    }

    protected View getHeaderView() {
        return headerView == null ? new View(context) : headerView;
    }

    public RecyclerHeaderFooterAdapter(Context context) {
        super(context);
    }

}
