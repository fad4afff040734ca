/*
 * Hosts a tabbed pager of theme pages. Theme records are parsed from an embedded JSON map keyed by
 * theme id, and a ThemePagerAdapter builds one child fragment for each id in themeIds.
 * onActivityCreated looks up the pager and tabs through getView(), so it must run after
 * onCreateView has inflated frg_rec. Each tab gets a custom view whose size, color, boldness and
 * indicator are switched by a selection listener. Visibility hints from the parent are stored in
 * pendingVisible and passed on to the pager's current child, and an EventBus handler resets the
 * pager and can relabel tabs and rebuild pages.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoTheme;
import com.melnodex.child.games.babysong.ui.base.BaseStateFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.util.child.ChildManager;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseStateFragment {
	/**
	 * Last VideoListFragment attached as a child. It is set in onAttachFragment and cleared before
	 * pages are rebuilt, and the posted runnables use it to pass on a visible hint.
	 */
	private Fragment currentFragment;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * String resources for tab labels, indexed by tab position. The tab loop reads one entry per
	 * theme id, so this needs at least as many entries as themeIds (two each here).
	 */
	private int[] tabTitles = new int[] { R.string.song, R.string.more_song,};

	/**
	 * Maps an age group, as a decimal string, to that group's theme ids. While this is null,
	 * onGradeChanged only resets the page.
	 */
	private Map<String, Integer[]> gradeThemeIds = null;
	/**
	 * Theme records keyed by theme id as a decimal string, e.g. "1" for id 1. Filled from
	 * themesJson in onActivityCreated.
	 */
	private Map<String, VideoTheme> themes = null;
	/**
	 * Theme ids shown as tabs, in order. Each must be a key of themes, because the adapter looks
	 * up every id and reads fields of the result.
	 */
	private Integer[] themeIds =new Integer[]{10001153, 1};
    private ThemePagerAdapter pagerAdapter;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The TypeReference makes fastjson build VideoTheme values rather than generic JSON
        // objects. Parsing runs on every onActivityCreated, so a recreated view gets a fresh map.
        themes =JSON.parseObject(themesJson,new TypeReference<HashMap<String, VideoTheme>>(){});

        viewPager =getView().findViewById(R.id.viewPager);
        // Setting the offscreen limit to the theme count keeps every page's fragment alive while
        // swiping, e.g. a limit of 2 for the two default themes.
        viewPager.setOffscreenPageLimit(themeIds.length);

        tabLayout = getView().findViewById(R.id.tab_layout);
        for(int i=0;i< themeIds.length;i++){
            tabLayout.addTab(tabLayout.newTab());
        }
        // With autoRefresh false, the tab layout does not follow later adapter data changes, which
        // is why onGradeChanged relabels the existing custom views itself.
        tabLayout.setupWithViewPager(viewPager, false);
		pagerAdapter = new ThemePagerAdapter(getChildFragmentManager(), themeIds,themes);
        viewPager.setAdapter(pagerAdapter);

        // Index of the tab styled as selected at start, matching the pager's initial page 0. The
        // selection listener is added afterwards, so it never reports this first selection.
        int p = 0;
        for(int i = 0; i< themeIds.length; i++){
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// Reflection, the cast or a view lookup may throw. Any exception leaves that tab
			// without custom styling, and the loop moves on to the next tab.
			try {
                LinearLayout tabView = (LinearLayout) getTabView(tab, tabLayout);
                // Zero padding on the internal tab view lets the custom view fill the whole tab.
                tabView.setPadding(0,0,0,0);
                final View view = LayoutInflater.from(context).inflate(R.layout.view_rec_tab,null);
                TextView tv_tab = view.findViewById(R.id.tv_tab);
                // The view was inflated with a null parent, so its layout params are set by hand
                // to fill the tab.
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	            tv_tab.setText(this.tabTitles[i]);
                ImageView iv_tab_selected = view.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(view);
				if(i == p) {
                    tv_tab.setTextSize(19);
                    tv_tab.setTextColor(getResources().getColor(R.color.c_222222));
                    tv_tab.getPaint().setFakeBoldText(true);
                    iv_tab_selected.setVisibility(View.VISIBLE);
                }
			}catch (Exception e){

			}
        }
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
			@Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabView = (LinearLayout) getTabView(tab, tabLayout);
                    tabView.setPadding(0,0,0,0);

                    View view = tab.getCustomView();
                    TextView tv_tab = view.findViewById(R.id.tv_tab);
                    tv_tab.setTextSize(19);
                    tv_tab.setTextColor(getResources().getColor(R.color.c_222222));
                    tv_tab.getPaint().setFakeBoldText(true);

                    ImageView iv_tab_selected = view.findViewById(R.id.iv_tab_selected);
                    iv_tab_selected.setVisibility(View.VISIBLE);
                }catch (Exception e){

                }
            }

			@Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabView = (LinearLayout) getTabView(tab, tabLayout);
                    tabView.setPadding(0,0,0,0);

                    View view = tab.getCustomView();
                    TextView tv_tab = view.findViewById(R.id.tv_tab);
                    tv_tab.setTextSize(16);
                    tv_tab.setTextColor(getResources().getColor(R.color.c_6e6e6e));
                    tv_tab.getPaint().setFakeBoldText(false);

                    ImageView iv_tab_selected = view.findViewById(R.id.iv_tab_selected);
                    iv_tab_selected.setVisibility(View.GONE);
                }catch (Exception e){

                }
            }
        });
		// When the main screen starts on this page, the fragment is marked visible. The hint to
		// the attached VideoListFragment is posted so it runs after this method returns.
		if(MainActivity.startPage == 1) {
			pendingVisible = true;
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null) {
						currentFragment.setUserVisibleHint(true);
					}
				}
			});
		}

		// Registration here is balanced by the unregister in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			// The isRegistered check stops a second onActivityCreated on the same instance from
			// registering twice, which EventBus rejects with an exception.
			EventBus.getDefault().register(this);
		}
	}

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Only VideoListFragment children are remembered. Other page types leave currentFragment
        // unchanged.
        if(childFragment instanceof VideoListFragment){
            currentFragment = childFragment;
        }
    }

    /**
     * Reads the Tab field named "view" by reflection. It returns null if the field is missing or
     * inaccessible, and callers catch the resulting exception.
     */
    public View getTabView(TabLayout.Tab tab, TabLayout tabLayout){
        Field mViewField = null;
        try {
            // The field is looked up on TabLayout.Tab itself. Callers cast the result to
            // LinearLayout, so a different view type throws there and is caught.
            mViewField = TabLayout.Tab.class.getDeclaredField("view");
            mViewField.setAccessible(true);
            View tabView = null;
            try {
                tabView = (View) mViewField.get(tab);
                return tabView;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGradeChanged(AckEvents.ErrorAck event) {
        // Age group used as a decimal-string key into gradeThemeIds, e.g. group 3 reads key "3".
        int g = ChildManager.getAgeGroup();
        // Jumps to the first page without animation, even when no id table exists.
        viewPager.setCurrentItem(0,false);
        if (gradeThemeIds == null) {
            return;
        }
        // After this, tab labels come from theme names rather than the tabTitles resources.
        themeIds = gradeThemeIds.get("" + g);
        for(int i = 0; i< themeIds.length; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
	        try {
		        View view = tab.getCustomView();
		        TextView tv_tab = view.findViewById(R.id.tv_tab);
		        tv_tab.setText(themes.get("" + themeIds[i]).name);
	        } catch (Exception e) {
	        }
        }
		// Cleared so the posted runnable below hints only a VideoListFragment attached by the
		// rebuilt pages.
		currentFragment = null;
        pagerAdapter.setThemeIds(themeIds);
		if(pendingVisible) {
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null) {
						currentFragment.setUserVisibleHint(true);
					}
				}
			});
		}
    }
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// Stored even when no view exists yet, so onGradeChanged can reapply the hint after a
		// rebuild.
		pendingVisible = visible;
		// 视图尚未创建时直接返回
		if (viewPager == null || pagerAdapter == null) {
			return;
		}
		int currentItem = viewPager.getCurrentItem();
		final List<Fragment> fragments = pagerAdapter.getFragments();
		// Guards against the fragment list being shorter than the current index. Only the current
		// page receives the hint.
		if (fragments.size() > currentItem) {
			Fragment fragment = fragments.get(currentItem);
			fragment.setUserVisibleHint(visible);
		}
	}

	public RecommendFragment() {
	}
	public static RecommendFragment newInstance() {
		return new RecommendFragment();
	}
	private int lastTab =-1;
	/**
	 * Latest visible hint from the parent. It is also set true in onActivityCreated when the main
	 * screen starts on this page.
	 */
	private boolean pendingVisible = false;
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return LayoutInflater.from(getContext()).inflate(R.layout.frg_rec, container, false);

	}

	/**
	 * Embedded theme table: a JSON object keyed by theme id string, where each value holds
	 * VideoTheme fields such as id, isVideo and name.
	 */
	private static final String themesJson ="{\"1998\":{\"fr\":\"school\",\"head_umeng_id\":\"ev_school_theme_click\",\"id\":1998,\"isVideo\":false,\"list_click_umeng_id\":\"ev_school_album_click\",\"name\":\"学堂\",\"umeng_id\":\"pv_school\",\"umeng_vv\":\"vv_school\"},\"1997\":{\"fr\":\"talent\",\"head_umeng_id\":\"ev_talent_theme_click\",\"id\":1997,\"isVideo\":false,\"list_click_umeng_id\":\"ev_talent_album_click\",\"name\":\"才艺\",\"umeng_id\":\"pv_talent\",\"umeng_vv\":\"vv_talent\"},\"1996\":{\"id\":1996,\"isVideo\":false,\"name\":\"精选\"},\"1\":{\"fr\":\"english\",\"head_umeng_id\":\"ev_eng_theme_click\",\"id\":1,\"isVideo\":false,\"list_click_umeng_id\":\"ev_eng_album_click\",\"name\":\"英语\",\"umeng_id\":\"pv_english\",\"umeng_vv\":\"vv_english\"},\"2066\":{\"fr\":\"health\",\"head_umeng_id\":\"ev_health_theme_click\",\"id\":2066,\"isVideo\":false,\"list_click_umeng_id\":\"ev_health_album_click\",\"name\":\"健康\",\"umeng_id\":\"pv_health\",\"umeng_vv\":\"vv_health\"},\"10001153\":{\"id\":10001153,\"isVideo\":true,\"list_click_umeng_id\":\"ev_song_single_click\",\"name\":\"儿歌\",\"umeng_id\":\"pv_song\",\"umeng_vv\":\"vv_song\"},\"2030\":{\"fr\":\"science\",\"head_umeng_id\":\"ev_sci_theme_click\",\"id\":2030,\"isVideo\":false,\"list_click_umeng_id\":\"ev_sci_album_click\",\"name\":\"百科\",\"umeng_id\":\"pv_science\",\"umeng_vv\":\"vv_science\"},\"1999\":{\"fr\":\"cartoon\",\"head_umeng_id\":\"ev_cartoon_star_click\",\"id\":1999,\"isVideo\":false,\"list_click_umeng_id\":\"ev_cartoon_album_click\",\"name\":\"动画\",\"umeng_id\":\"pv_cartoon\",\"umeng_vv\":\"vv_cartoon\"}}"		;

}
