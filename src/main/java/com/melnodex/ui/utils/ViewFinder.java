package com.melnodex.ui.utils;

import android.view.View;

/**
 * Finds child views of one root view by id. Used as an object bound to a root, or statically with
 * the root passed in.
 */
public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    /** The child of this finder's root with the given id, or null. */
    public View findView(int id) {
        // Null when this finder was built with a null root.
        return findView(root, id);
    }

    /** The child of {@code root} with the given id, or null when root is null or has none. */
    public static View findView(View root, int id) {
        // Searches the root itself as well as all its descendants.
        return root == null ? null : root.findViewById(id);
    }
}
