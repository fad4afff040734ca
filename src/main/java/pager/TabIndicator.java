package pager;

import java.util.List;

import tab.TabItem;

/**
 * Obtained from PagerAdapter.createTabIndicator; mirrors page scroll and selection.
 */
public interface TabIndicator {

    void onPageScrolled(int position, float offset, int offsetPixels);

    void setTabs(List<TabItem> mControllerList);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
