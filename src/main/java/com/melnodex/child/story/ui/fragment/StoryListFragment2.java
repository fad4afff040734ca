/*
 * Shows a list handed in at creation instead of loading one, reusing PictureHomeFragment's list
 * setup. reloadData feeds the stored list to the adapter and reports whether more pages exist.
 * Item taps open the page that ContentActions picks for the item.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.ParsedItemAdapter;
import com.melnodex.child.story.ui.adapter.TextItemAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class StoryListFragment2 extends PictureHomeFragment implements View.OnClickListener {

    /**
     * Filled only by newInstance, which does not set bean, so bean stays null unless arguments
     * carrying "Rid" arrive.
     */
    private PagedList<CommonBean> dataList = new PagedList<>();

    public static StoryListFragment2 newInstance(PagedList<CommonBean> dataList) {
        StoryListFragment2 frg = new StoryListFragment2();
        frg.dataList.appendList(dataList);
        return frg;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is built once; a bean with method 15 gets the parsed layout, while any other
        // method, or a null bean, gets the text layout.
        if (adapter == null) {
            if (bean != null && bean.method == 15) {
                adapter = new ParsedItemAdapter(getHostActivity());
            } else
                adapter = new TextItemAdapter(getHostActivity());
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        CommonBean commonBean = adapter.getItem(pos);
        if (commonBean != null) {
            // Needs bean to be set, since its path and root id are passed on to the chosen
            // fragment.
            Fragment fragment = ContentActions.createFragment(commonBean, bean.frmPath, bean.rootId);
            fragment.setArguments(commonBean.buildBundle(bean.frmPath, bean.rootId));
            FragmentNavigator.replaceMainContent(R.id.app_child_layout, fragment);
        }
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected void reloadData() {
        // No request is made: the stored list is shown as it is, pageIndex advances by one, and
        // further loading follows the list's own HasMore flag.
        adapter.setItems(dataList);
        pageIndex++;
        listView.setHasMore(dataList != null && dataList.HasMore());
        setStateIfAllowed(STATE_CONTENT);
    }

    @Override
    protected void onViewInit(View v) {

    }

    @Override
    public String getTitle() {
        return bean == null ? "未知分类" : bean.title;
    }
}
