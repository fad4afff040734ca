/*
 * Shows a set of child fragments in a ViewPager, with a MagicIndicator title strip above it. Tabs
 * are passed to setTabs, directly or through the newInstance factories, before the view is built.
 * setTabs fills the parallel titles and fragments lists and wraps them in a CommonPagerAdapter.
 * createContentView then inflates the template, and initPagerAndIndicator binds the adapter, the
 * title strip and the starting page. Page selections made by swiping, by tapping a title or by
 * selectTabByTitle reach subclasses through onTabSelected, and a skin event can replace the
 * selected and normal title colours.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.messagemgr.events.DataEvents;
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

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import app.display.DensityUtils;
import com.melnodex.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.melnodex.child.story.ui.fragment.FragmentTab;

public class BaseSwipeTabFragment extends BaseTitleFrg {
    private ViewPager viewPager;
    private CommonPagerAdapter pagerAdapter;
    private int lastScrollState;

    /**
     * Parallel lists: the fragment at index i shows under titles[i]. initTabs always rebuilds both
     * together, and setTabs hands them to the pager adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TextView[] titleViews = new TextView[0];
    private Resources resources;
    /**
     * Page the pager selects when the view is built, taken from the default index given to
     * setTabs.
     */
    private int currentIndex = 0;
    private float scaleFactor = 1.08f;
    //选中颜色
    private int selectedColor = Color.parseColor("#00d3de");
    //普通颜色
    private int normalColor = Color.parseColor("#5d646f");
    private ImageView indicatorBackground;
    /**
     * Last skin config received by onMsg_Skin_Ready; while it is non-null it decides
     * shouldUseSkin.
     */
    private ThemeConfig skinConfig;
    protected ImageView headerImage;
    protected ImageView titleBackground;



    //viewpager change listener
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Scroll offsets and scroll state changes are ignored; only page selection is acted on.
         */
        @Override
        public void onPageScrolled(final int index, final float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int index) {
            //pager变化后调用
            onTabSelected(index);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Hook that receives the newly selected page index; empty here so subclasses can react, for
     * example by remembering the chosen tab.
     */
    protected void onTabSelected(int index) {

    }


    /**
     * Needs pagerAdapter from setTabs to exist already. The pager and its listener are set up
     * before the context check, so a detached fragment still gets a pager but no title strip and
     * no initial page selection.
     */
    private void initPagerAndIndicator(View contentView) {
        //引用viewpager
        viewPager = contentView.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        //设置viewpager的适配器
        viewPager.setAdapter(pagerAdapter);
        //设置viewpager的滑动监听事件
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        //导航指示器
        MagicIndicator indicator = contentView.findViewById(R.id.nav_indicator);
        Context context = getContext();
        if (context == null) {
            return;
        }

        CommonNavigator commonNavigator = new CommonNavigator(context);
        // With fewer than six titles the strip spreads them evenly over its width; with six or
        // more they keep their natural widths and the strip scrolls.
        if (titles.size() < 6) {
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                // Colours are read when each title is built, so colours changed later by the skin
                // event only reach titles built afterwards.
                ScaleColorTitleView colorTitleView = new ScaleColorTitleView(context);
                colorTitleView.setNormalColor(normalColor);
                colorTitleView.setSelectedColor(selectedColor);
                colorTitleView.setText(titles.get(position));
                colorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // Tapping a title moves the pager to that page, and the pager's listener then
                // reports the selection through onTabSelected.
                colorTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(position);
                    }
                });

                return colorTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(1);
                // The underline uses the selected colour as its only colour.
                indicator.setColors(selectedColor);
                return indicator;
            }

        });
        //绑定导航按钮
        indicator.setNavigator(commonNavigator);
        //绑定viewpager
        ViewPagerHelper.bind(indicator, viewPager);
        //选中默认页
        viewPager.setCurrentItem(currentIndex);
    }

    public BaseSwipeTabFragment() {

    }


    public static BaseSwipeTabFragment newInstance(List<FragmentTab> items) {
        return newInstanceAt(items, 0);
    }


    /**
     * Tabs are set right away, so the adapter already exists when createContentView later builds
     * the pager.
     */
    public static BaseSwipeTabFragment newInstanceAt(List<FragmentTab> items, int index) {
        BaseSwipeTabFragment frg = new BaseSwipeTabFragment();
        frg.setTabs(items, index);
        return frg;
    }

    /**
     * Replaces the existing tabs, so calling it twice does not double them. A null list keeps any
     * old tabs but still resets currentIndex.
     */
    protected void initTabs(List<FragmentTab> items, int defaultIndex) {
        currentIndex = defaultIndex;

        if (items != null) {
            titles.clear();
            fragments.clear();
            for (FragmentTab item : items) {
                titles.add(item.title);
                fragments.add(item.fragment);
            }
            // One slot per title. The skin handler walks this array and skips slots that are still
            // null.
            titleViews = new TextView[titles.size()];
        }
    }

    public void setTabs(List<FragmentTab> items, int defaultIndex) {
        initTabs(items, defaultIndex);
        // Must run before the view is created, because createContentView gives this adapter to the
        // pager.
        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected final View createContentView(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.fragment_swipetab_templete, container, false);
        resources = getResources();
        initPagerAndIndicator(contentView);

        // The value from the base activity's getPageId is used as the status bar height. When it
        // is positive, the indicator's top margin becomes the navigation panel height plus that
        // value, e.g. a 48 px panel and a 24 px value give 72 px. The cast requires the
        // indicator's parent to be a RelativeLayout.
        int statusBarHeight = getBaseActivity() != null ? getBaseActivity().getPageId() : 0;
        if (statusBarHeight > 0) {
            View indicatorView = contentView.findViewById(R.id.nav_indicator);
            RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
            indicatorParams.setMargins(indicatorParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height) + statusBarHeight
                    , indicatorParams.rightMargin, indicatorParams.bottomMargin);
            indicatorView.setLayoutParams(indicatorParams);
        }

        // Makes the base frame's content panel and root view transparent, colour 0.
        applyTransparentBackground();


        return contentView;
    }

    @Override
    protected boolean shouldUseSkin() {
        // Once a skin config has arrived, its availability decides; before then the base default
        // applies.
        return skinConfig != null ? skinConfig.isAvailable() : super.shouldUseSkin();
    }

    /**
     * Selects the first page whose adapter title equals the text exactly. Empty text, an unknown
     * title, or a call before the pager and adapter exist does nothing.
     */
    protected void selectTabByTitle(String tabTitle) {
        if (pagerAdapter == null || viewPager == null || StringUtils.isEmpty(tabTitle)) {
            return;
        }

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (tabTitle.equals(pagerAdapter.getPageTitle(i))) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * 切换主题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(DataEvents.DataItemEvent event) {
        Logger.d("SkinTab", "onMsg_Skin_Ready");

        // Stored even when null, so a null item sends shouldUseSkin back to the base default
        // before the early return.
        skinConfig = event.getItem();

        if (skinConfig == null) {
            return;
        }

        selectedColor = skinConfig.getNavSelectColor();
        normalColor = skinConfig.getNavNormalColor();

        if (indicatorBackground != null) {
            indicatorBackground.setBackgroundColor(selectedColor);
        }

        // Recolours each non-null title view: the one at currentIndex gets the selected colour and
        // every other one gets the normal colour.
        int i = 0;
        for (TextView tv : titleViews) {
            if (tv != null) {
                if (i == currentIndex) {
                    tv.setTextColor(selectedColor);
                } else {
                    tv.setTextColor(normalColor);
                }
            }
            i++;
        }


    }

    /**
     * Left empty so the base status strip handling is skipped; createContentView offsets the
     * indicator by the status bar height instead.
     */
    @Override
    protected void setupStatusBar() {

    }


    /**
     * Title that shrinks while its page is being left and grows while its page is being entered,
     * on top of the colour fade from its base class.
     */
    private class ScaleColorTitleView extends ColorTransitionPagerTitleView {
        /**
         * Resting scale of an unselected title; the selected title is drawn at 1.0.
         */
        final float normalScale = .875f;

        public ScaleColorTitleView(Context context) {
            super(context);
            int padding = DensityUtils.dpToPx(context, 9);
            setPadding(padding, 0, padding, 0);

        }



        @Override
        public void onLeave(int index, int totalCount, float scrollEndPercent, boolean leftToRight) {
            super.onLeave(index, totalCount, scrollEndPercent, leftToRight);
            // Goes from 1 at scrollEndPercent 0 down to 0.875 at 1; halfway gives 1 - 0.125 * 0.5
            // = 0.9375.
            float scale = 1-((1 - normalScale) * scrollEndPercent);
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public void onEnter(int index, int totalCount, float scrollEndPercent, boolean leftToRight) {
            super.onEnter(index, totalCount, scrollEndPercent, leftToRight);
            // Mirror of onLeave, going from 0.875 up to 1. Halfway gives 0.875 + 0.0625 = 0.9375,
            // so the leaving and entering titles pass the same size mid-swipe.
            float scale = normalScale+((1 - normalScale) * scrollEndPercent);
            setScaleX(scale);
            setScaleY(scale);
        }
    }

}
