/*
 * Row parser contract: inflate builds and caches one row's views, and createParser returns a fresh
 * parser.
 */
package com.melnodex.child.story.ui.adapter.ViewParser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemParser {
    View inflate(ViewGroup parent,LayoutInflater inflater);
    ItemParser createParser();
}
