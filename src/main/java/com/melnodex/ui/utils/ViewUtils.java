package com.melnodex.ui.utils;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Small helpers that find a child view by id and set its text, click listener or visibility in
 * one call. Every helper does nothing when the view is missing.
 */
public class ViewUtils {

    /**
     * The cast is unchecked. A view of another type throws ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return root == null ? null : (T) root.findViewById(id);
    }

    public static TextView findTextView(View root, int id) {
        // A view with this id that is not a TextView throws ClassCastException here.
        return findView(root, id);
    }

    /** Sets the text of the TextView with the given id under root and returns it. */
    public static TextView setText(View root, int id, CharSequence text) {
        TextView view = findTextView(root, id);
        setText(view, text);
        return view;
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /** Sets the click listener of the view with the given id under root and returns the view. */
    public static View setOnClick(View root, int id, View.OnClickListener listener) {
        View view = findView(root, id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /**
     * Makes the TextView with the given id a button: sets its text (left as it is when text is
     * null) and its click listener, and returns it.
     */
    public static TextView bindButton(View root, int id, CharSequence text, View.OnClickListener listener) {
        TextView view = findTextView(root, id);
        if (view != null) {
            // Null keeps the current text; an empty string clears it.
            if (text != null) {
                view.setText(text);
            }
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static void hide(View root, int id) {
        View view = findView(root, id);
        if (view != null) {
            // GONE, so the view also gives up its space in the layout.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the one row of a list at the given adapter position, if it is on screen, by binding
     * the adapter's view for it onto the row's existing view.
     */
    public static void notifyItemChanged(ListView listView, Adapter adapter, int position) {
        // position counts only the adapter's own rows, not the list's headers.
        if (listView == null || adapter == null || position < 0) {
            return;
        }
        // Header rows come before the adapter's rows in the list's own positions.
        int listPosition = position + listView.getHeaderViewsCount();
        int index = listPosition - listView.getFirstVisiblePosition();
        if (index >= 0 && index < listView.getChildCount()) {
            // The returned view is not used, so the row changes only if the adapter binds into the
            // view it is given.
            adapter.getView(position, listView.getChildAt(index), listView);
        }
    }
}
