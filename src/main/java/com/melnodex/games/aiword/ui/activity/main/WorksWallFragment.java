/*
 * Shows a three-page wall of works: a ViewPager holds three child fragments, and a TabLayout is
 * linked to it, with each tab given a custom view made of a title text and a selection icon.
 * onActivityCreated does all the wiring in order: it adds the tabs, links them to the pager, sets
 * the adapter, gives each tab its custom view and then attaches a listener that restyles tabs as
 * the selection moves. Selecting a page plays a sound clip for that page. The first page's
 * fragment is captured when it attaches, so that visibility hints given to this fragment can be
 * passed on to it.
 */
package com.melnodex.games.aiword.ui.activity.main;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseViewFragment;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.google.android.material.tabs.TabLayout;

public class WorksWallFragment extends BaseViewFragment {

    /**
     * Titles in page order. Their count sets how many tabs are added and styled, so it has to
     * match the 3 pages WorksPagerAdapter returns.
     */
    private String[] tabTitles = {"小达人", "热门", "最新"};
    private ViewPager viewPager;
    private WorksPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Set in onAttachFragment when the first page's fragment attaches to the child manager. It is
     * null until then.
     */
    private StarWorkFragment starFragment;
    /**
     * Mirrors the latest value passed to setUserVisibleHint.
     */
    private boolean userVisible = false;;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);

        for (int i = 0; i < tabTitles.length; i++){
            tabLayout.addTab(tabLayout.newTab());
        }
        // Tabs are linked to the pager before the pager has an adapter. With autoRefresh false,
        // later data changes in the adapter do not rebuild the tabs.
        tabLayout.setupWithViewPager(viewPager, false);
        pagerAdapter = new WorksPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is at least as large as the page count, so all three page fragments,
        // including the captured first one, stay alive while any other page is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0, 1 and 2 map to the three page clips. Any other position plays
                // nothing.
                switch (position){
                    case 0:
                        SoundPlayer.getInstance().play(R.raw.xiaodaren);
                        break;
                    case 1:
                        SoundPlayer.getInstance().play(R.raw.remen);
                        break;
                    case 2:
                        SoundPlayer.getInstance().play(R.raw.zuixin);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each tab's container is cast to LinearLayout and its padding is cleared, so the inflated
        // view can fill the whole tab. Any exception inside the try skips that tab's custom view,
        // and the loop still goes on to the next tab.
        for (int i = 0; i < tabTitles.length; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            try {
                LinearLayout tabContainer = (LinearLayout) ShareHelper.getTabContainer(tab);
                tabContainer.setPadding(0, 0, 0, 0);
                View tabView = LayoutInflater.from(context).inflate(R.layout.view_works_tab, null);
                TextView tabTextView = tabView.findViewById(R.id.tv_tab);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabView.setLayoutParams(layoutParams);
                tabTextView.setText(tabTitles[i]);
                ImageView selectIcon = tabView.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(tabView);
                // Only tab 0 starts in the selected style (20sp, c_00aaff, bold, icon visible),
                // because it is the page shown first. The other tabs keep the look of the inflated
                // layout.
                if (i == 0){
                    tabTextView.setTextSize(20);
                    tabTextView.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tabTextView.getPaint().setFakeBoldText(true);
                    selectIcon.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){

            }
        }
        // Selection and unselection switch between two styles: 20sp bold c_00aaff with the icon
        // visible, or 16sp plain c_5c5f66 with the icon gone. Padding is cleared again on every
        // call. A tab without a custom view throws inside the try and is left unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try{
                    LinearLayout tabContainer = (LinearLayout) ShareHelper.getTabContainer(tab);
                    tabContainer.setPadding(0, 0, 0, 0);
                    View tabView = tab.getCustomView();
                    TextView tabTextView = tabView.findViewById(R.id.tv_tab);
                    tabTextView.setTextSize(20);
                    tabTextView.setTextColor(getResources().getColor(R.color.c_00aaff));
                    tabTextView.getPaint().setFakeBoldText(true);
                    ImageView selectIcon = tabView.findViewById(R.id.iv_tab_selected);
                    selectIcon.setVisibility(View.VISIBLE);
                }catch (Exception e){ }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try{
                    LinearLayout tabContainer = (LinearLayout) ShareHelper.getTabContainer(tab);
                    tabContainer.setPadding(0, 0, 0, 0);
                    View tabView = tab.getCustomView();
                    TextView tabTextView = tabView.findViewById(R.id.tv_tab);
                    tabTextView.setTextSize(16);
                    tabTextView.setTextColor(getResources().getColor(R.color.c_5c5f66));
                    tabTextView.getPaint().setFakeBoldText(false);
                    ImageView selectIcon = tabView.findViewById(R.id.iv_tab_selected);
                    selectIcon.setVisibility(View.GONE);
                }catch (Exception e){}
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_works_wall, container, false);
    }

    /**
     * Pages from WorksPagerAdapter are added through getChildFragmentManager, so their attachment
     * reaches here. Only the StarWorkFragment is kept.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof StarWorkFragment){
            this.starFragment = (StarWorkFragment) childFragment;
        }
    }

    /**
     * The hint is forwarded only once the pager, the adapter and the first page's fragment all
     * exist. Calls made before onActivityCreated has run, or before that fragment attaches, reach
     * only this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (viewPager != null && pagerAdapter != null && starFragment != null){
            starFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem once per page and keeps the result in the child manager.
     * getCount returns a fixed 3, which must match tabTitles.
     */
    private class WorksPagerAdapter extends FragmentPagerAdapter{
        public WorksPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return StarWorkFragment.newInstance();
                case 1:
                    return HotWorksFragment.newInstance();
                case 2:
                    return NewWorksFragment.newInstance();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    public static WorksWallFragment newInstance() {
        return new WorksWallFragment();
    }
}
