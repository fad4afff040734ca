/*
 * Carries an image update for the UI. The Bitmap, index and selected flag are set at construction,
 * while width, height and visibility are set only through setters. Every field has a setter, so a
 * receiver can change the event in place.
 */
package com.melnodex.child.story.messagemgr.events;

import android.graphics.Bitmap;

/**
 * 图像处理更新UI
 */

public class ImageEvent {

    private Bitmap bitmap;
    private boolean selected;
    private int index;
    /**
     * Width, height and visible default to 0, 0 and false until their setters are called.
     */
    private int width;
    private int height;
    private boolean visible;

    public ImageEvent(int index, boolean selected, Bitmap bitmap) {
        this.index = index;
        this.selected = selected;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
