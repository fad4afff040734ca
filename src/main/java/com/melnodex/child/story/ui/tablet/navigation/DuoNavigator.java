/*
 * Vertical tab strip built from TabItem descriptions, with an optional colored indicator that
 * slides from the old tab to the new one. A caller adds items, sets options and a listener, then
 * calls buildTabs, which makes one DuoTag per item and selects the first. Every selection, whether
 * from a tap or a selectTab call, goes through selectTabInternal. It either updates tag states at
 * once or animates the indicator and updates and notifies only when the slide ends. The animating
 * flag and the tracked scroll offset are the state shared between these steps.
 */
package com.melnodex.child.story.ui.tablet.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;

public class DuoNavigator extends FrameLayout {
    private static final String TAG = "DuoNavigator";

    /**
     * May stay null, in which case notifyTabListener returns without doing anything.
     */
    private OnTabSelectedListener tabSelectedListener;

    /**
     * Holds the indicator at child index 0, so it is drawn beneath the container's other children.
     */
    private FrameLayout container;

    private FrameLayout overlay;
    private LinearLayout tabContainer;
    private ObservableScrollView tabScroll;
    private View indicator;

    /**
     * Index of the selected tag, or noSelection; after buildTabs resets it, only updateTabState
     * changes it.
     */
    private int selectedIndex;
    public final int noSelection = -1;

    private boolean animated = false;
    /**
     * True from the start to the end of an indicator slide; while set, selectTabInternal ignores
     * every request, taps included.
     */
    private boolean animating = false;
    /**
     * Latest vertical offset of tabScroll, kept by the listener set in initViews and subtracted
     * from tag coordinates when animating.
     */
    private int scrollY = 0;
    /**
     * Read when each animation is created, so a change applies from the next slide on.
     */
    private int animationDuration = 100;   // ms
    private final int defaultDuration = 100;
    private int selectedColor = Color.WHITE;

    /**
     * Tab descriptions in order; tags holds one view per item in the same order.
     */
    private ArrayList<TabItem> items = new ArrayList<>();
    private ArrayList<DuoTag> tags = new ArrayList<>();

    public DuoNavigator(@NonNull Context context) {
        this(context, null);
    }

    public DuoNavigator(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoNavigator(@NonNull Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only records the item; no view appears until buildTabs runs.
     */
    public DuoNavigator addItem(@NonNull TabItem item) {
        items.add(item);
        return this;
    }

    public DuoNavigator addItems(@NonNull ArrayList<TabItem> items) {
        this.items.addAll(items);
        return this;
    }

    /**
     * Read by buildTabs to decide whether to create the indicator, which animated selections use,
     * so it must be set before that call.
     */
    public DuoNavigator setAnimated(boolean animate) {
        this.animated = animate;
        return this;
    }

    /**
     * Read each time a tag is selected and when buildTabs colors the indicator.
     */
    public DuoNavigator setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public DuoNavigator setAnimationDuration(int duration) {
        animationDuration = duration;
        return this;
    }

    public void setTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /**
     * Tags are created before the first selection because selection looks them up by index. That
     * selection is forced, so it never animates and never notifies; with no items, index 0 matches
     * no tag and only selectedIndex changes.
     */
    public void buildTabs() {
        selectedIndex = -1;

        tags.clear();

        if (animated) {
            // A DuoTag given only a background color, serving as the sliding block.
            indicator = new DuoTag(getContext());
            indicator.setBackgroundDrawable(new ColorDrawable(selectedColor));
            indicator.setVisibility(GONE);

            container.addView(indicator, 0);
        }

        for (TabItem item : items) {
            addTab(item);
        }

        // default select the first item.
        selectTabInternal(0, true, false, false);
    }

    /**
     * Same as selectTab(index, true): the listener hears only onTabSelected, even when index is
     * already selected.
     */
    public void selectAndNotify(int index) {
        selectTab(index, true);
    }

    /**
     * notify fills both notifyListener and callByCaller, so a selection made from code reports
     * onTabSelected alone, never onTabUnselected or onTabReselected.
     */
    public void selectTab(int index, boolean notify) {
        selectTabInternal(index, false, notify, notify);
    }

    private void addTab(TabItem item) {
        DuoTag tag = new DuoTag(getContext());
        tag.setIcon(item.loadIcon(getContext()));
        tag.setInactiveIcon(item.loadInactiveIcon(getContext()));
        // Position comes from indexOf, so if one TabItem object is added twice, both tags get the
        // index of its first occurrence.
        tag.setPosition(items.indexOf(item));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps notify in full: a new tab reports onTabSelected then onTabUnselected for
                // the old one, and a repeat tap reports onTabReselected.
                selectTabInternal(((DuoTag)v).getPosition(), false, true, false);
            }
        });

        // Builds the icon's state list and leaves the tag showing its inactive icon until it is
        // selected.
        tag.updateIconState();

        tags.add(tag);

        tabContainer.addView(tag);
    }

    private void initViews(Context context) {
        // Wraps its content horizontally and fills the parent's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View layout = LayoutInflater.from(context).inflate(R.layout.tablet_navigator_layout, this, true);
        container       = layout.findViewById(R.id.navigator_container);
        overlay         = layout.findViewById(R.id.navigator_overlay);
        tabContainer    = layout.findViewById(R.id.navigator_tab_container);
        tabScroll       = layout.findViewById(R.id.navigator_tab_scroll);

        // Only t, the new vertical offset, is kept.
        tabScroll.setOnScrollChangeListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                scrollY = t;
            }
        });

        setOutlineProvider(ViewOutlineProvider.BOUNDS);
        setClipToPadding(false);
    }

    /**
     * force skips the animation even when animated is set; notifyListener decides whether the
     * listener hears of the change; callByCaller picks the reduced onTabSelected-only form.
     * Selecting the current index again changes no views and only notifies.
     */
    private void selectTabInternal(int index,
                                   boolean force,
                                   boolean notifyListener,
                                   boolean callByCaller) {
        if (animating) {
            return;
        }

        int oldIndex = selectedIndex;
        if (index != oldIndex) {
            if (animated && !force) {
                animateIndicator(index, oldIndex, notifyListener, callByCaller);
            }
            else {
                updateTabState(index, oldIndex);

                if (notifyListener) {
                    notifyTabListener(oldIndex, index, callByCaller);
                }
            }
        }
        else if (notifyListener) {
            notifyTabListener(oldIndex, index, callByCaller);
        }
    }

    /**
     * Example: with tab 1 selected and a tap on tab 3, the listener gets onTabSelected(3) then
     * onTabUnselected(1); when the old index is noSelection, the unselect call is skipped.
     */
    private void notifyTabListener(int oldIndex, int index, boolean callByCaller) {
        if (tabSelectedListener == null) {
            return;
        }

        if (callByCaller) {
            tabSelectedListener.onTabSelected(index);
        }
        else if (oldIndex == index) {
            tabSelectedListener.onTabReselected(oldIndex);
        }
        else {
            tabSelectedListener.onTabSelected(index);
            if (oldIndex != noSelection) {
                tabSelectedListener.onTabUnselected(oldIndex);
            }
        }
    }

    /**
     * Tag states and the listener are updated only when the slide ends, so listeners see the new
     * tab after the motion. Both indices must name existing tags, or tags.get throws.
     */
    private void animateIndicator(int index, int oldIndex, boolean notifyListener, boolean callByCaller) {
        FrameLayout tab1 = tags.get(oldIndex);
        FrameLayout tab2 = tags.get(index);

        // Clears the old tab's highlight so that during the slide only the moving indicator shows
        // the selected color.
        tab1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        indicator.setVisibility(VISIBLE);

        // Tag coordinates are relative to the scrolled tab container while the indicator is not
        // scrolled, so scrollY is subtracted: a tag at y 300 with 120 scrolled starts the slide at
        // y 180.
        TranslateAnimation translate = new TranslateAnimation(tab1.getX(),
                tab2.getX(),
                tab1.getY() - scrollY,
                tab2.getY() - scrollY);

        translate.setDuration(animationDuration);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set when the animation begins, and cleared in onAnimationEnd before the listener
                // runs, so a listener may select another tab.
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                indicator.setVisibility(GONE);

                updateTabState(index, oldIndex);

                animating = false;

                if (notifyListener) {
                    notifyTabListener(oldIndex, index, callByCaller);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        indicator.startAnimation(translate);
    }

    /**
     * Indices outside tags skip the view changes, but index is still stored, so selectedIndex can
     * name a tag that does not exist.
     */
    private void updateTabState(int index, int oldIndex) {
        if (oldIndex != noSelection && oldIndex < tags.size()) {
            tags.get(oldIndex).deselect();
            tags.get(oldIndex).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (index >= 0 && index < tags.size()) {
            tags.get(index).select();
            tags.get(index).setBackgroundDrawable(new ColorDrawable(selectedColor));
        }

        selectedIndex = index;
    }

    /**
     * Empty implementation, so a caller overrides only the events it needs.
     */
    public static class TabSelectedAdapter implements OnTabSelectedListener {
        @Override public void onTabSelected(int index) {}
        @Override public void onTabUnselected(int index) {}
        @Override public void onTabReselected(int index) {}
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
        void onTabUnselected(int index);
        void onTabReselected(int index);
    }
}
