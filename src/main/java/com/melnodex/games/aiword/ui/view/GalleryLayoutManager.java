/*
 * Shows a RecyclerView as a snapping pager that reports each page's position to a callback. attach
 * installs this manager and a PagerSnapHelper on the list. Every scroll and every completed layout
 * then call transformChildren. That method gives each attached child its centre's offset from the
 * middle of the list, measured in that child's own width or height, to the PageTransformer when
 * one is set.
 */
package com.melnodex.games.aiword.ui.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a RecyclerView as a gallery: one page at a time snapped to the middle, each page handed to
 * a PageTransformer with its distance from the middle in pages.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface PageTransformer {
        void transformPage(GalleryLayoutManager manager, View view, float offset);
    }

    private PageTransformer transformer;

    /** orientation: 0 horizontal, 1 vertical. */
    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void attach(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(this);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                transformChildren();
            }
        });
    }

    public void setPageTransformer(PageTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    private void transformChildren() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float middle = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Math.max keeps a child that has not been measured yet (size 0) from causing a
            // division by zero.
            float size = Math.max(1, horizontal ? child.getWidth() : child.getHeight());
            float center = horizontal ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            // An offset of 0 means centred. With a 400-pixel-wide list (middle 200) and a
            // 300-pixel child spanning 350 to 650, the centre is 500 and the offset is (500 - 200)
            // / 300 = 1, one page to the right.
            transformer.transformPage(this, child, (center - middle) / size);
        }
    }
}
