/*
 * Mirrors pager state on a tab strip: scroll progress, the selected page, scroll-state changes and
 * the tabs shown.
 */
package pager;

import java.util.List;

import com.melnodex.child.story.ui.fragment.FragmentTab;

public interface TabIndicator {

    void onPageScrolled(int position, float offset, int offsetPixels);

    void setTabs(List<FragmentTab> mControllerList);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
