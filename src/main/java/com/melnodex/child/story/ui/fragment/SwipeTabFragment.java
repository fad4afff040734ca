/*
 * Hosts a ViewPager of fragments under a MagicIndicator tab strip whose titles scale and change
 * color as pages move. Tabs are set before the view exists: newInstance and newInstanceAt call
 * resetTabs, which copies titles and fragments from the FragmentTab list and creates the
 * TabPagerAdapter over them. createContent then inflates the layout, wires the pager and
 * indicator, opens initialPosition, shifts the strip down when the host reports a positive page
 * id, and calls onReload. Page selections are forwarded to the overridable onPageSelected.
 */
package com.melnodex.child.story.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.ui.adapter.TabPagerAdapter;
import app.display.DensityUtils;
import com.melnodex.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class SwipeTabFragment extends BaseTitleFragment {
    private Resources resources;
    protected ImageView leftArrow, rightArrow;
    private ImageView navIcon;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TextView[] titleViews = new TextView[0];

    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private ThemeConfig dataSource;


    private int initialPosition = 0;

    private int leftMargin, rightMargin;


    /**
     * 页面切换事件回调
     */
    protected void onPageSelected(int page) {

    }

    private float selectedScale = 1.08f;
    /**
     * Used for both the selected title text and the indicator line; normalColor is used for
     * unselected titles.
     */
    private int selectedColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#5d646f");
    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        // Keeps up to 3 pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());

        MagicIndicator magicIndicator = view.findViewById(R.id.nav_indicator);
        final Context ctx = getContext();
        // Without a context the pager still works, but the indicator gets no navigator and
        // initialPosition is not applied.
        if(ctx == null) {
            return;
        }
        CommonNavigator commonNavigator = new CommonNavigator(ctx);
        // With fewer than 6 tabs they share the strip's width; with 6 or more the strip keeps its
        // own sizing.
        if (titles.size() < 6) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TabTitleView titleView = new TabTitleView(context);
                titleView.setNormalColor(normalColor);
                titleView.setSelectedColor(selectedColor);
                titleView.setText(titles.get(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title jumps to its page; index is captured per title.
                        viewPager.setCurrentItem(index);
                    }
                });

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(selectedColor);
                return indicator;
            }

        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding after setNavigator lets pager scrolls drive the title and indicator animation.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.setCurrentItem(initialPosition);
    }

    private class TabTitleView extends ColorTransitionPagerTitleView {
        /**
         * Titles shrink to this scale when fully unselected and grow back to 1.0 when selected.
         */
        final float minScale = 0.875F;
        public TabTitleView(Context context) {
            super(context);
            int dp = DensityUtils.dpToPx(context, 9);
            setPadding(dp, 0, dp, 0);
        }

        @Override
        public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, enterPercent, leftToRight);
            // enterPercent 0 gives 0.875 and 1 gives 1.0; halfway gives 0.9375.
            float scale = minScale+(1.0f-minScale)*enterPercent;
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
            super.onLeave(index, totalCount, leavePercent, leftToRight);
            // The mirror of onEnter: leavePercent 0 keeps 1.0 and 1 ends at 0.875.
            float scale = 1f-leavePercent*(1f-minScale);
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    /**
     * The tabs are set before the view is created; position becomes the page shown first.
     */
    public static SwipeTabFragment newInstanceAt(List<FragmentTab> tabs, int position) {
        SwipeTabFragment f = new SwipeTabFragment();
        f.resetTabs(tabs, position);
        return f;
    }

    public static SwipeTabFragment newInstance(List<FragmentTab> tabs) {
        return newInstanceAt(tabs, 0);
    }

    @Override
    protected final View createContent(ViewGroup container) {
        View v = getInflater().inflate(R.layout.fragment_swipetab_templete, container, false);
        resources = getResources();
        initViewPager(v);
        // The page id comes from a PermissionHost activity; 0 means the strip keeps its layout
        // margin.
        int pageId = 0;
        if (this.getStoryActivity() != null) {
            pageId = this.getStoryActivity().getPageId();
        }
        // Top margin becomes the navigation panel height plus pageId pixels. For example, a 48px
        // panel and pageId 20 give 68px. The other margins are kept, and the cast assumes the
        // strip sits in a RelativeLayout.
        if (pageId > 0) {
            View tabBar = v.findViewById(R.id.nav_indicator);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
            params.setMargins(params.leftMargin,
                    getResources().getDimensionPixelSize(R.dimen.navigation_panel_height) + pageId, params.rightMargin,
                    params.bottomMargin);
            tabBar.setLayoutParams(params);
        }

        // Called once the pager and indicator are wired, so reload work can use them.
        this.onReload();

        return v;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        // A light theme gives a translucent status bar; without dataSource the base class decides.
        return (dataSource != null) ? dataSource.isLightTheme() : super.isStatusBarTranslucent();
    }

    @Override
    protected void setupStatusBar() {
    }


    /**
     * {@link SwipeTabFragment} 单页Tab 配置
     */
    protected void setupTabs(List<FragmentTab> source, int position) {
        // Replaces the existing tabs when a source is given, so calling this again does not
        // keep the old ones.
        this.initialPosition = position;
        // A null source keeps the current tabs, but the initial position above is still updated.
        if (source != null) {
            titles.clear();
            fragments.clear();
            for (FragmentTab it : source) {
                titles.add(it.title);
                fragments.add(it.fragment);
            }
            titleViews = new TextView[titles.size()];
        }
    }

    public void resetTabs(List<FragmentTab> source, int position) {
        setupTabs(source, position);
        // Builds a new adapter on every call, over the title and fragment lists that setupTabs
        // just filled.
        pagerAdapter = new TabPagerAdapter(this, fragments, titles);
    }

    /**
     * Selects the first page whose title equals the given one. Before the view is built, or for an
     * empty title, it does nothing.
     */
    protected void selectTab(String title) {
        if (pagerAdapter != null && viewPager != null && !StringUtils.isEmpty(title)) {
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                if (title.equals(pagerAdapter.getPageTitle(i))) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Scroll callbacks are ignored; only page selection is forwarded to the fragment's
     * onPageSelected.
     */
    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            SwipeTabFragment.this.onPageSelected(position);
        }
    }
}
