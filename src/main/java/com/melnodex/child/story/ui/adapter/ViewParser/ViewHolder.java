/*
 * Pairs an inflated row view with the parser holding its child views, and stores itself in the
 * view's tag so a reused view yields its holder back. Builder keeps a prototype parser given by
 * setParser and calls its createParser for every new row.
 */
package com.melnodex.child.story.ui.adapter.ViewParser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder<T extends ItemParser> {

    private T parser;
    private View view;

    public void bindView(View view) {
        this.view = view;
        // getHolder reads this tag back when the view is reused; replacing the tag elsewhere
        // breaks that lookup.
        view.setTag(this);
    }

    /**
     * Private, so holders are created only through Builder.getHolder.
     */
    private ViewHolder(T parser) {
        this.parser = parser;
    }
    
    public View getView() {
        return view;
    }

    public T getParser() {
        return parser;
    }

    public static class Builder<T extends ItemParser> {

        private T parser;
        public Builder() {

        }

        /**
         * Inflates a new item view with a fresh parser when no view is given,
         * otherwise reuses the holder kept in the view's tag.
         */
        public ViewHolder<T> getHolder(Context context,View view, ViewGroup parent) {
            ViewHolder<T> holder;
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // setParser must have been called first; otherwise this.parser is null and this
                // call throws NullPointerException.
                ItemParser parser = this.parser.createParser();
                view = parser.inflate(parent,inflater);
                holder = new ViewHolder(parser);
            } else {
                // A non-null view must be one returned by getHolder earlier. Its tag is cast to
                // ViewHolder, and any other tag fails with ClassCastException.
                holder = (ViewHolder)view.getTag();
            }

            // On reuse this rebinds the same view and tag, so the holder's view always matches the
            // row being returned.
            holder.bindView(view);
            return holder;
        }

        public Builder setParser(T parser) {
            this.parser = parser;
            return this;
        }
    }
}
