package com.melnodex.games.aiword.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a RecyclerArrayAdapter: finds its views and shows one item (setData). */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) itemView.findViewById(id);
    }

    /**
     * Does nothing by default; subclasses override it to fill their views.
     */
    public void setData(M data) {
    }

    /** The position of this row's item in the adapter's data. */
    protected int getDataPosition() {
        // Equals the adapter position because RecyclerArrayAdapter adds no header rows.
        return getAdapterPosition();
    }

    protected int getItemPosition() {
        return getAdapterPosition();
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
