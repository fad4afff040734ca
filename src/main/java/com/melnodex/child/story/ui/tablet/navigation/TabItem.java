/*
 * Holds the resource ids of a tab's active and inactive icons plus an optional label, and loads
 * the drawables from a given context when tag views are built.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class TabItem {
    private int iconRes;
    private int inactiveIconRes;

    private String label;

    public TabItem(){ }

    /**
     * Takes the inactive id first, the reverse of the three-argument constructor.
     */
    public TabItem(int inactiveIconRes, int iconRes) {
        this.iconRes = iconRes;
        this.inactiveIconRes = inactiveIconRes;
    }

    public TabItem(int activeIconRes, int inactiveIconRes, String label) {
        this.iconRes = activeIconRes;
        this.inactiveIconRes = inactiveIconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Resolved again on every call through ContextCompat, so the id must name a drawable resource
     * reachable from the given context.
     */
    Drawable loadIcon(Context context) {
        return ContextCompat.getDrawable(context, iconRes);
    }

    public int getInactiveIconRes() {
        return inactiveIconRes;
    }

    Drawable loadInactiveIcon(Context context) {
        return ContextCompat.getDrawable(context, inactiveIconRes);
    }

    public String getLabel() {
        return label;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setInactiveIconRes(int inactiveIconRes) {
        this.inactiveIconRes = inactiveIconRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
