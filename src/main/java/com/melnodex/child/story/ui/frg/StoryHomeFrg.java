/*
 * Hosts a four-tab pager inside a titled frame: two song-rank lists, one user rank list, and an
 * audio home page built from a fixed bean. The tab labels are taken by position from tabTitles.
 * The factory fields decide the title text and whether the play panel is shown. contentBean is
 * passed to every tab and read for its channel id, so it must be set before the content view is
 * built.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.user.UserRankFrg;
import com.melnodex.child.story.ui.frg.user.UserSongRankFrg;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryHomeFrg extends BaseTitleFrg {
  private boolean showTitle = false;
  private ViewPager viewPager;
  private PagerSlidingTabStrip tabStrip;
  private List<Fragment> fragments;
  /**
   * Labels are matched to fragments by index, so this list must keep the same length and order as
   * the fragments list.
   */
  private List<String> tabTitles = Arrays.asList("最热", "最新", "主播", "经典");

  public StoryHomeFrg() {
  }

  public static StoryHomeFrg newInstance(CommonBean bean) {
    return newInstance(bean, false, false, false);
  }

  private Boolean actionBarShown = false;

  public static StoryHomeFrg newInstance(CommonBean bean, boolean showTitle, boolean showStatus, boolean actionBarShown) {
    StoryHomeFrg frg = new StoryHomeFrg();
    frg.contentBean = bean;
    frg.showStatus = showStatus;
    frg.showTitle = showTitle;
    frg.actionBarShown = actionBarShown;
    return frg;
  }

  @Override
  protected View createContentView(ViewGroup viewGroup) {
    View v = getInflater().inflate(R.layout.frg_story_home, viewGroup, false);
    // Initialize the ViewPager and set an adapter
    viewPager = v.findViewById(R.id.view_pager);
    // Keeps up to two pages alive on each side of the current one. From the first tab this covers
    // three of the four tabs, and from the second tab it covers all four.
    viewPager.setOffscreenPageLimit(2);
    tabStrip = v.findViewById(R.id.tabStrip);
    fragments = new ArrayList<>();
    fragments.add(UserSongRankFrg.newInstance(contentBean, true));
    fragments.add(UserSongRankFrg.newInstance(contentBean, false));
    fragments.add(UserRankFrg.newInstance(contentBean));
    // The fourth tab gets its arguments through a bundle for the default channel, carrying this
    // fragment's channel id, with the status display turned off.
    Bundle args = new CommonBean(6, 1, "经典", "").toBundle("default", contentBean.channelId);
    args.putBoolean("showstatus", false);
    fragments.add(Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), args));
    viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
      @Override
      public int getCount() {
        return fragments.size();
      }

      @Override
      public Fragment getItem(int position) {
        return fragments.get(position);
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
      }
    });
    tabStrip.setViewPager(viewPager);
    viewPager.setCurrentItem(0);
    v.findViewById(R.id.btn_upload_audio).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    return v;
  }

  @Override
  protected boolean isPlayPanelEnabled() {
    // A null flag counts as shown; otherwise the value the factory stored decides.
    return actionBarShown == null ? true : actionBarShown;
  }

  @Override
  public String getTitleText() {
    // The title appears only when showTitle was requested and a bean is present; in every other
    // case it is empty.
    return (showTitle && contentBean != null) ? "故事屋" : "";
  }
}
