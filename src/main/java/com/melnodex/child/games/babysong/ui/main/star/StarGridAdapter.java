/*
 * Binds CommonBean items into a grid of cover, title and history-badge cells on top of
 * HeaderFooterAdapter. createItemViewHolder inflates item_gridview_star into a GridViewHolder.
 * onBindViewHolder hands each position to bindItem, which fills the views and calls isHistory to
 * check the bean's tableId against the set given through setHistoryIds.
 */
package com.melnodex.child.games.babysong.ui.main.star;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.utils.ViewFinder;

import java.util.HashSet;
import java.util.Set;

public class StarGridAdapter extends HeaderFooterAdapter<CommonBean> {
    private boolean enabled = true;
    /**
     * Starts empty, so no badge shows until setHistoryIds is called.
     */
    private Set<Integer> historyIds = new HashSet<>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Keeps the caller's set by reference rather than copying it; null is accepted and makes every
     * item count as not history.
     */
    public void setHistoryIds(Set<Integer> historyIds) {
        this.historyIds = historyIds;
    }

    public StarGridAdapter(Context context) {
        super(context);
    }

    /**
     * Fills one cell from getItem(position). A null item makes the cell INVISIBLE rather than
     * GONE, so it still takes its grid slot, and the method returns before touching the child
     * views. The position is written back onto the bean and set as the view tag before the click
     * listener is bound.
     */
    private void bindItem(GridViewHolder holder, int position) {
        CommonBean item = getItem(position);
        if (item == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        item.position = position;
        ImageLoaderManager.getInstance().displayImage2(holder.cover, item.imageUrl,
                ImageLoaderManager.createOptions(0, 3));
        holder.title.setText(item.title);

        holder.itemView.setTag(position);
        bindClickListener(holder.itemView, position);
        // The badge is set in both branches because holders are recycled and may still carry a
        // VISIBLE badge from an earlier item.
        if (isHistory(item)) {
            holder.historyBadge.setVisibility(View.VISIBLE);
        } else {
            holder.historyBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The inflater argument is not used; the layout is inflated from the parent's context with
        // attachToRoot false, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_star, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((GridViewHolder) holder, position);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public ImageView historyBadge;

        public GridViewHolder(View v) {
            super(v);
            this.cover = (ImageView) ViewFinder.findView(v, R.id.iv_cover);
            this.title = (TextView) ViewFinder.findView(v, R.id.item_title);
            this.historyBadge = (ImageView) ViewFinder.findView(v, R.id.iv_his);
        }
    }

    /**
     * Returns false when either the history set or the bean is null, and otherwise whether the set
     * holds the bean's tableId.
     */
    public boolean isHistory(CommonBean bean) {
        if (historyIds != null && bean != null && historyIds.contains(bean.tableId)) {
            return true;
        }
        return false;
    }
}
