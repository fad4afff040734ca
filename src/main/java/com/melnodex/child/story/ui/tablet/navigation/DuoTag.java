/*
 * One tab view inflated from a layout, showing an icon that switches between an active and an
 * inactive drawable. The navigator sets both drawables and a position, then calls updateIconState,
 * which puts them in a state list on the icon view. select and deselect only flip the selected
 * state of the icon and the frame, and the state list picks the matching drawable.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.CallSuper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melnodex.child.games.babysong.R;

public class DuoTag extends FrameLayout {
    protected Drawable icon;
    protected Drawable inactiveIcon;

    /**
     * Index of this tag among the navigator's tags, read back by the click handler to identify the
     * tapped tab.
     */
    protected int position;

    private FrameLayout tabFrame;
    private ImageView iconView;

    public DuoTag(@NonNull Context context) {
        this(context, null);
    }

    public DuoTag(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoTag(@NonNull Context context,
                  @Nullable AttributeSet attrs,
                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateLayout(context);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stored wrapped, and shown only after the next updateIconState.
     */
    public void setIcon(Drawable icon) {
        this.icon = DrawableCompat.wrap(icon);
    }

    public void setInactiveIcon(Drawable icon) {
        this.inactiveIcon = DrawableCompat.wrap(icon);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void inflateLayout(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View layout = LayoutInflater.from(context).inflate(R.layout.tablet_navigator_tab_layout, this, true);
        tabFrame = layout.findViewById(R.id.navigator_tab);
        iconView = layout.findViewById(R.id.navigator_tab_icon);
    }

    /**
     * Entries are matched in order: selected shows icon, not selected shows inactiveIcon, and the
     * empty set is a fallback that also shows inactiveIcon. A subclass that overrides this must
     * call it.
     */
    @CallSuper public void updateIconState() {
        // Reset first, so a rebuilt tag shows its inactive icon until select is called.
        iconView.setSelected(false);

        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, icon);
        drawable.addState(new int[] {-android.R.attr.state_selected}, inactiveIcon);
        drawable.addState(new int[] {}, inactiveIcon);
        iconView.setImageDrawable(drawable);
    }

    /**
     * Both views are flagged, so the icon's state list and any selected-state styling on the frame
     * change together.
     */
    public void select() {
        iconView.setSelected(true);
        tabFrame.setSelected(true);
    }

    public void deselect() {
        iconView.setSelected(false);
        tabFrame.setSelected(false);
    }
}
