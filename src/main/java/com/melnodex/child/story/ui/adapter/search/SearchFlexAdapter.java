/*
 * Shows each string item as a text chip in the item_search_flex layout. Clicks are wired per
 * position through the inherited bindClickListener.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.ui.utils.ViewFinder;

public class SearchFlexAdapter extends HeaderFooterAdapter<String> {

    public static class SearchFlexHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public SearchFlexHolder(View v) {
            super(v);
            textView = (TextView) ViewFinder.findView(v, R.id.tv_title);
        }
    }

    public SearchFlexAdapter(Context context) {
        super(context);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, so RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_flex, parent, false);
        return new SearchFlexHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder bound here was created by createItemViewHolder.
        bindFlexItem((SearchFlexHolder) holder, position);
    }

    private void bindFlexItem(SearchFlexHolder holder, int position) {
        holder.textView.setText(getItem(position));
        bindClickListener(holder.itemView, position);
    }
}
