/*
 * Builds the home screen's tabs from a server response, falling back to a fixed tab set for each
 * page type. onCreate reads the page type and starts the request, and the callback parses the
 * list. It turns each item into a child fragment chosen by its method and table id, then hands the
 * tabs to resetTabs along with the tab to open first. The table id at each position is kept so
 * that onPageSelected can save the last viewed tab and loadTabs can reopen it next time.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.LayoutStyle;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.messagemgr.events.FragmentEvents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeFragment extends SwipeTabFragment {
    /**
     * Replaced by the "pagetype" argument in onCreate before the tabs are requested; 24 only picks the
     * default tab set if that never runs.
     */
    private int pageType = 24;

    /**
     * Maps tab position to the item's tableId; filled in loadTabs and read in onPageSelected.
     */
    private SparseIntArray idByPosition = new SparseIntArray();

    private void loadTabs(JSONObject json, int pageType) {
        ArrayList<CommonBean> recList = null;
        if (json != null) {
            // Items are read under the page type's string key, for example "24"; each parsed bean
            // first has its favourite and downloaded state checked through StoryLocalManager.
            recList = new ObjectPagedParser<CommonBean>().parseList(json, pageType + "", CommonBeanParser.getInstance(), null, new Callbacks.ResultCallback<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean bean, Object arg1) {
                    StoryLocalManager.getInstance().isFavorite(bean);
                    StoryLocalManager.getInstance().checkDownloaded(bean);
                    return bean;
                }
            });
        }
        // A null response, or a parse that yields nothing, falls back to the built-in tabs for the
        // page type.
        if (recList == null || recList.size() == 0) {
            recList = defaultTabs();
        }

        List<FragmentTab> tabs = new ArrayList<>();
        // Defaults to 0 when nothing was saved, in which case the first tab opens unless an item
        // has tableId 0.
        int lastCloseId = PrefUtils.getInt("key_last_close_home_id", 0);
        int targetIndex = 0;
        for (CommonBean bean : recList) {
            if (bean == null)
                continue;

            Fragment fragment = createFragment(bean);
            if (fragment == null)
                continue;

            // Uses the index the tab is about to take: with tabs 34, 5 and 16 and a saved id of
            // 16, targetIndex becomes 2. If ids repeat, the last match wins.
            if (bean.tableId == lastCloseId)
                targetIndex = tabs.size();
            // Keyed by tabs.size() rather than a loop counter, so skipped null beans or fragments
            // leave no gaps between positions.
            idByPosition.append(tabs.size(), bean.tableId);
            tabs.add(new FragmentTab(bean.title, fragment));
        }

        resetTabs(tabs, targetIndex);
    }

    private Fragment createFragment(CommonBean bean) {
        if (bean == null)
            return null;

        bean.frmPath = "default";
        bean.rootId = bean.tableId;
        Bundle args = bean.buildBundle("default", bean.rootId);
        // Child pages hide their own status strip, since BaseTitleFragment reads this flag in
        // onCreate.
        args.putBoolean(BaseTitleFragment.KEY_BUNDLE_SHOW_STATUS, false);
        // Method 15 gives a video page, 27 a study page, 26 a story list, and 21 a download list
        // or picture page depending on view style and table id. 1, 18 and any other value give an
        // audio grid, except table id 34 under method 1, which gets a TabbedHomeFragment.
        switch (bean.method) {
            case 15:
                return Fragment.instantiate(getHostActivity(), VideoHomeFragment.class.getName(), args);

            case 1:
                if (bean.tableId == 34)
                    return TabbedHomeFragment.newInstance(bean);
                return Fragment.instantiate(getHostActivity(), AudioGridFragment.class.getName(), args);

            case 18:
                return Fragment.instantiate(getHostActivity(), AudioGridFragment.class.getName(), args);

            case 21:
                if (bean.viewStyle == LayoutStyle.CARTOON.getStyle() || bean.tableId == 26) {
                    return Fragment.instantiate(getHostActivity(), DownloadListFragment.class.getName(), args);
                } else if (bean.viewStyle == LayoutStyle.WATERFALLS_FLOW.getStyle()) {
                    return Fragment.instantiate(getHostActivity(), DownloadListFragment.class.getName(), args);
                } else
                    return Fragment.instantiate(getHostActivity(), PictureHomeFragment.class.getName(), args);

            case 27:
                return Fragment.instantiate(getHostActivity(), StudyHomeFragment.class.getName(), args);

            case 26:
                return Fragment.instantiate(getHostActivity(), StoryListFragment.class.getName(), args);

            default:
                return Fragment.instantiate(getHostActivity(), AudioGridFragment.class.getName(), args);
        }
    }

    // 根据首页成分制定 首页顺序
    private PagedList<CommonBean> defaultTabs() {
        PagedList<CommonBean> list = new PagedList<>();
        // Any page type other than 24, 25 or 23 gives an empty list, so resetTabs then receives no
        // tabs.
        switch (pageType) {
            case 24:
                list.add(new CommonBean(34, 1, "故事屋", ""));
                list.add(new CommonBean(5, 1, "儿歌", ""));
                list.add(new CommonBean(381242, 1, "小歌星", ""));
                list.add(new CommonBean(16, 1, "英语", ""));
                list.add(new CommonBean(31, 1, "诵读", ""));
                break;
            case 25:
                list.add(new CommonBean(0, 27, "宝宝学", ""));
                break;
            case 23:
                list.add(new CommonBean(29, 15, "精选", ""));
                list.add(new CommonBean.Builder().setTableId(26).setMethod(21).setTitle("儿歌").setViewStyle(2).build());
                list.add(new CommonBean.Builder().setTableId(35).setMethod(21).setTitle("动画").setViewStyle(3).build());
                list.add(new CommonBean.Builder().setTableId(38).setMethod(21).setTitle("学堂").setViewStyle(2).build());
                list.add(new CommonBean(27, 15, "才艺", ""));
                list.add(new CommonBean(28, 21, "英语", ""));
                break;
        }
        return list;
    }

    private void requestTabs(final int pageType) {
        RequestParams params = ServerApi.getMainTab();
        // Both callbacks end in loadTabs; onEmpty passes null, so the default tabs are used.
        JsonRequestFactory.createJsonObjectRequest().loadCache(params, new NetworkCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onEmpty() {
                loadTabs(null, pageType);
            }

            @Override
            public void onSuccess(JSONObject json) {
                loadTabs(json, pageType);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set before this runs; a missing "pagetype" key gives 0, which has no
        // default tab set.
        pageType = bundle.getInt("pagetype");
        requestTabs(pageType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so title events only reach this fragment between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; it selects the tab whose title matches the event's title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(FragmentEvents.TitleEvent event) {
        selectTab(event.getTitle());
    }

    @Override
    protected void onPageSelected(int pos) {
        // Saves the table id shown at this position; a position missing from the map saves 0.
        PrefUtils.putInt("key_last_close_home_id", idByPosition.get(pos));
    }
}
