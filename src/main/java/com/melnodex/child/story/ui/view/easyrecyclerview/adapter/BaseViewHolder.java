package com.melnodex.child.story.ui.view.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a {@link RecyclerArrayAdapter}: subclasses look up their views with findView and
 * fill them in setData, which the adapter calls with the row's item.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The child of this row's view with the given id, cast to the type the caller expects. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // The cast is unchecked. A wrong type throws ClassCastException at the caller's
        // assignment, and an unknown id gives null.
        return (T) itemView.findViewById(id);
    }

    /** Shows the item in this row; the adapter calls it on every bind. */
    public void setData(M data) {
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /** Index of this row's item in the adapter's data, i.e. the position less the headers. */
    protected int getDataPosition() {
        RecyclerView.Adapter<?> adapter = getBindingAdapter();
        // This is NO_POSITION (-1) while the row is not bound, and taking off the headers makes it
        // more negative. For example, position 5 with 2 headers gives data index 3.
        int position = getBindingAdapterPosition();
        if (adapter instanceof RecyclerArrayAdapter) {
            return position - ((RecyclerArrayAdapter<?>) adapter).getHeaderCount();
        }
        return position;
    }
}
