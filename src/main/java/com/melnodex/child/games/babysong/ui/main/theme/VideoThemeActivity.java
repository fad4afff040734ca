/*
 * Shows one VideoAlbum as a titled screen with a two-tab pager, reading the album and an optional
 * "fr" source from the intent extras. The TabLayout is linked to a ViewPager backed by
 * ThemeAlbumPagerAdapter, and each tab's view is then replaced by an inflated custom layout. A tab
 * listener restyles that layout's text colour, bold text and selection mark. getTabView reaches
 * each tab's inner view through reflection so its padding can be cleared. When themeAb() is true
 * the pager opens on the second page, and each attached VideoListFragment is kept and marked
 * visible.
 */
package com.melnodex.child.games.babysong.ui.main.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class VideoThemeActivity  extends ToolbarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Defaults to "a"; a non-empty "fr" extra replaces it.
     */
    private String sourceFrom = "a";
    /**
     * Order must match the adapter's pages: index 0 is the video list and index 1 the album
     * collection.
     */
    private String[] tabTitles = {"视频", "合集"};
    private VideoListFragment videoFragment;
    private VideoAlbum album;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_theme);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // album is null if the extras lack "videoAlbum"; the title is then left unset, but the
            // adapter still receives the null album.
            album = (VideoAlbum)bundle.getSerializable("videoAlbum");
            String from = bundle.getString("fr");
            if (!TextUtils.isEmpty(from)) {
                sourceFrom = from;
            }
            if(album != null) {
                setToolbarTitleTextWithBack(album.name,true);
            }
        }
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive once they are created, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        tabLayout.setupWithViewPager(viewPager,false);
        ThemeAlbumPagerAdapter adapter = new ThemeAlbumPagerAdapter(getSupportFragmentManager(),album);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter, so it styles the tabs as they stand once the pager is linked;
        // only index 0 starts in the selected style, matching the pager's first page.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Any failure, such as a null tab or a null view from getTabView, is swallowed; if it
            // happens before setCustomView, that tab keeps its default view.
            try {
                final View view = getTabView(tab, tabLayout);
                ((LinearLayout) view).setPadding(0,0,0,0);
                View v_recommend = LayoutInflater.from(activity).inflate(R.layout.view_rec_tab,null);
                TextView tv_tab = v_recommend.findViewById(R.id.tv_tab);
                // -1 is MATCH_PARENT in both directions, so the custom view fills the tab.
                v_recommend.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                tv_tab.setText(tabTitles[i]);

                ImageView iv_tab_selected = v_recommend.findViewById(R.id.iv_tab_selected);
                tab.setCustomView(v_recommend);
                if (i == 0) {
                    tv_tab.setTextColor(getResources().getColor(R.color.c_222222));
                    tv_tab.getPaint().setFakeBoldText(true);
                    iv_tab_selected.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
        // onTabUnselected restyles the tab losing selection and onTabSelected the tab gaining it; both must match
        // the initial styling above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Relies on the custom view set in onCreate; if that setup failed, getCustomView()
                // is null and the resulting exception is swallowed.
                try {
                    final View view = getTabView(tab, tabLayout);
                    ((LinearLayout) view).setPadding(0,0,0,0);
                    View v_recommend = tab.getCustomView();
                    TextView tv_tab = v_recommend.findViewById(R.id.tv_tab);
                    tv_tab.setTextColor(getResources().getColor(R.color.c_6e6e6e));
                    tv_tab.getPaint().setFakeBoldText(false);
                    ImageView iv_tab_selected = v_recommend.findViewById(R.id.iv_tab_selected);
                    iv_tab_selected.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Applies the same selected styling as index 0 receives in onCreate.
                    final View view = getTabView(tab, tabLayout);
                    ((LinearLayout) view).setPadding(0,0,0,0);
                    View v_recommend = tab.getCustomView();
                    TextView tv_tab = v_recommend.findViewById(R.id.tv_tab);
                    tv_tab.setTextColor(getResources().getColor(R.color.c_222222));
                    tv_tab.getPaint().setFakeBoldText(true);
                    ImageView iv_tab_selected = v_recommend.findViewById(R.id.iv_tab_selected);
                    iv_tab_selected.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        // Called after the listener is registered, so moving to page 1 fires the select and
        // unselect callbacks and moves the selected styling from tab 0 to tab 1.
        if(PreferencesUtils.themeAb())
            viewPager.setCurrentItem(1);
    }

    // Reads the tab's own view through its field "view"
    public View getTabView(TabLayout.Tab tab, TabLayout tabLayout) {
        // Returns null if TabLayout.Tab declares no field of that name or the field cannot be
        // read; callers then fail on setPadding and swallow the exception.
        Class<?> c = TabLayout.Tab.class;
        View view = null;
        try {
            Field field = c.getDeclaredField("view");
            field.setAccessible(true);
            try {
                view = (View) field.get(tab);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return view;
    }

    public static VideoThemeActivity newInstance(){
        return new VideoThemeActivity();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Stores the attached list fragment and sets its visible hint to true each time one
        // attaches, whichever page is current.
        if(fragment instanceof VideoListFragment){
            videoFragment =  (VideoListFragment)fragment;
            ((VideoListFragment) fragment).setUserVisibleHint(true);
        }

    }
}
