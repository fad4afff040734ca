/*
 * Tab container that builds its tabs from a network request. onCreate reads a page type from the
 * arguments and requests the tab list. The callback parses the result under a key equal to that
 * page type. If parsing gives nothing or the request fails, it falls back to a built-in list for
 * that page type. Each entry becomes a child fragment chosen by its type, id and style, and the
 * list goes to setTabs with the last chosen tab preselected. Each page selection saves the
 * selected tab's id in preferences so the next load can return to it, and a sub-tab event selects
 * a tab by title.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DisplayStyle;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BaseTabFrg extends BaseSwipeTabFragment {
    /**
     * Maps pager position to tab id. loadTabs fills it in the same order it fills the tab list, so
     * position i gives the id of the i-th kept tab.
     */
    private SparseIntArray tabIdByIndex = new SparseIntArray();
    /**
     * Starts at 24 until onCreate reads the "pagetype" argument. It decides the fallback list and
     * whether the play panel is shown.
     */
    private int pageType = 24;

    public BaseTabFrg() {
    }

    /**
     * Both outcomes go through loadTabs; a failure passes null, which leads to the default list.
     */
    private void requestTabs(final int pageType) {
        NetworkRequest req = ApiRequests.getCloseHomeTabsReq();
        HttpClient.getInstance().request(req, new NetCallbacks.CacheCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                loadTabs(result, pageType);
            }

            @Override
            public void onCacheFailed() {
                loadTabs(null, pageType);
            }
        });
    }

    private void loadTabs(JSONObject result, int pageType) {
        ArrayList<CommonBean> list;
        if (result != null) {
            // Parses the list stored under the page type as a string key, e.g. "24". Each parsed
            // bean gets its download state and record applied before it is kept.
            list = new JsonListParser2<CommonBean>().parse(result, "" + pageType, CommonBeanParser.getInstance(), null, new work.BeanWorker<CommonBean>() {
                @Override
                public CommonBean work(CommonBean bean, Object extra) {
                    DownloadManager.getInstance().applyState(bean);
                    DownloadManager.getInstance().applyRecord(bean);
                    return bean;
                }
            });

        } else {
            list = null;
        }
        // A missing, unparsed or empty result falls back to defaultTabs, which reads the pageType
        // field rather than this parameter.
        if (list == null || list.size() == 0) {
            list = defaultTabs();
        }

        int tabIndex = 0;
        // Id saved by onTabSelected on an earlier visit, or 0 when nothing was saved.
        int curTabId = com.melnodex.base.utils.PrefUtils.getInt("key_last_close_home_id", 0);
        List<TabItem> tabs = new ArrayList<>();
        // Null beans and beans without a fragment are skipped, so positions count only kept tabs.
        // tabIndex and the id map use tabs.size() before the add: if the second bean is skipped,
        // the third lands at position 1.
        for (CommonBean tab : list) {
            if(tab == null) {
                continue;
            }
            Fragment frg = createTabFragment(tab);
            if(frg == null) {
                continue;
            }
            // If the saved id matches more than once, the last match wins; if it is absent, the
            // first tab is used.
            if(tab.id == curTabId) {
                tabIndex = tabs.size();
            }
            tabIdByIndex.append(tabs.size(), tab.id);
            tabs.add(new TabItem(tab.name, frg));
        }

        setTabs(tabs, tabIndex);
    }

    /**
     * Picks the fragment class by tab type, with some ids and styles overriding it. Type 1 with id
     * 34 gets StoryHomeFrg. Type 21 gets CartoonHomeFrg for the cartoon or waterfall style or for
     * id 26, and SetHomeFrg otherwise. Unlisted types fall back to AudioHomeFrg.
     */
    private Fragment createTabFragment(CommonBean tab) {
        if(tab == null) {
            return null;
        }
        // The bean is marked with source "default" and its own id as source id before bundling, so
        // the child's arguments carry that source.
        tab.source = "default";
        tab.sourceId = tab.id;
        Bundle bundle = tab.toBundle("default", tab.sourceId);
        // With this flag false, a child's applyStatusHeight leaves its status strip alone.
        bundle.putBoolean(BaseTitleFrg.KEY_BUNDLE_SHOW_STATUS, false);

        switch (tab.type) {
            case 1:
                if(tab.id == 34) {
                    return StoryHomeFrg.newInstance(tab);
                } else {
                    return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
                }
            case 15:
                return Fragment.instantiate(getHostActivity(), VideoHomeFrg.class.getName(), bundle);
            case 21:
                if (tab.style == DisplayStyle.CARTOON.getStyle() || tab.id == 26) {
                    return Fragment.instantiate(getHostActivity(), CartoonHomeFrg.class.getName(), bundle);
                } else if (tab.style == DisplayStyle.WATERFALLS_FLOW.getStyle()) {
                    return Fragment.instantiate(getHostActivity(), CartoonHomeFrg.class.getName(), bundle);
                } else {
                    return Fragment.instantiate(getHostActivity(), SetHomeFrg.class.getName(), bundle);
                }
            case 18:
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
            case 26:
                return Fragment.instantiate(getHostActivity(), AudioSetFrg.class.getName(), bundle);
            case 27:
                return Fragment.instantiate(getHostActivity(), StudyHomeFrg.class.getName(), bundle);
            default:
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments; a missing "pagetype" reads as 0, for which defaultTabs adds nothing.
        // super.onCreate runs first, so the base class's isPlayPanelEnabled check there still sees
        // the default 24.
        pageType = getArguments().getInt("pagetype");
        requestTabs(pageType);

    }

    /**
     * Requests to switch tab arrive on the main thread and select by exact title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(MessageEvents2.SubTabEvent msg) {
        selectTabByTitle(msg.getTitle());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().v(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().A(this);
    }

    @Override
    protected boolean isPlayPanelEnabled() {
        // Only page type 24 shows the play panel.
        return pageType == 24;
    }

    @Override
    protected void onTabSelected(int index) {
        // Saves the newly selected tab's id for the next loadTabs; a position missing from the map
        // stores 0.
        com.melnodex.base.utils.PrefUtils.putInt("key_last_close_home_id", tabIdByIndex.get(index));
    }

    /**
     * 首页默认 list
     */
    private PagedList<CommonBean> defaultTabs() {
        // Built-in tab lists for when the network list is empty: five type-1 tabs for page type
        // 24, a mix of types 15, 21 and 18 for 23, and a single type-27 tab for 25. Any other page
        // type gives an empty list.
        PagedList<CommonBean> items = new PagedList<>();
        switch (pageType) {
            case 24: {
                items.add(new CommonBean(34, 1, "故事屋", ""));
                items.add(new CommonBean(5, 1, "儿歌", ""));
                items.add(new CommonBean(381242, 1, "小歌星", ""));
                items.add(new CommonBean(16, 1, "英语", ""));
                items.add(new CommonBean(31, 1, "诵读", ""));
            }
            break;
            case 23: {
                items.add(new CommonBean(29, 15, "儿歌", ""));

                // The builder form also sets a style, which createTabFragment uses to choose the
                // page class for type 21.
                items.add(new CommonBean.CommonBeanBuilder()
                        .id(26)
                        .type(21)
                        .name("动画片")
                        .style(2)
                        .build());

                items.add(new CommonBean.CommonBeanBuilder()
                        .id(35)
                        .type(21)
                        .name("小视频")
                        .style(3)
                        .build());


                items.add(new CommonBean.CommonBeanBuilder()
                        .id(38)
                        .type(21)
                        .name("英文动画")
                        .style(2)
                        .build());



                items.add(new CommonBean(27, 15, "故事", ""));
                items.add(new CommonBean(28, 21, "学本领", ""));
                items.add(new CommonBean(10000, 18, "绘本", ""));
            }
            break;

            case 25: {
                items.add(new CommonBean(0, 27, "宝宝学", ""));
            }
        }
        return items;
    }


}
