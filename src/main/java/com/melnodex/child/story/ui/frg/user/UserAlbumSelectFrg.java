/*
 * Lists a user's albums for picking one, with a header row that opens the album creation screen.
 * Pages come through the base LoadableFrg from buildRequest and parseResponse. DownloadManager
 * records and persists each parsed album, which is then added both to albumList and to the
 * adapter. albumList is the fragment's own copy, so loadRemote reuses it instead of fetching
 * again, and an album created from the header goes to its front. Choosing a row passes that album
 * to the listener from newInstance and pops back.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.ui.adapter.user.UserAlbumAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.PullAndLoadListView;

import callbacks.BeanWorker;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserAlbumSelectFrg extends LoadableFrg implements AdapterView.OnItemClickListener {
    private PullAndLoadListView listView;
    private UserAlbumAdapter adapter;
    private long userId;
    private UserAddAlbumFrg.AlbumCreatedListener callback;
    /**
     * Holds every page received plus newly created albums, and is the source for setItems whenever
     * the list is rebuilt.
     */
    private PagedList<CommonBean> albumList = new PagedList<>();

    public static UserAlbumSelectFrg newInstance(long userId, UserAddAlbumFrg.AlbumCreatedListener listener) {
        UserAlbumSelectFrg newFragment = new UserAlbumSelectFrg();
        newFragment.userId = userId;
        newFragment.callback = listener;
        return newFragment;
    }

    @Override
    protected NetworkRequest buildRequest(boolean isUpdate) {
        // Update loads restart at page 0; other loads use the current pageIndex.
        if (isUpdate) {
            return ApiRequests.getUserAlbums(userId, 0, this.pageSize);
        }
        return ApiRequests.getUserAlbums(userId, this.pageIndex, this.pageSize);
    }

    @Override
    protected void loadRemote() {
        // When albumList already has items the adapter is refilled from it and no request is sent;
        // only an empty list goes to the network.
        ArrayList list = albumList;
        if (list != null && list.size() > 0) {
            adapter.setItems(albumList);
        } else {
            super.loadRemote();
        }
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        listView = contentView.findViewById(R.id.content_lv);
        // Pull-to-refresh is off and shouldReload is cleared; further pages load only through the
        // load-more callback.
        listView.setRefreshable(false);
        shouldReload = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // The header is added before setAdapter, so it sits above the album rows and is counted in
        // the positions onItemClick receives.
        addCreateAlbumHeader();

        adapter = new UserAlbumAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean is_update) {
        if (response == null) {
            return getState();
        }
        PagedList list = null;
        if (response.has("list")) {
            list = new JsonListParser2<>().parseList(response, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
                @Override
                public CommonBean work(CommonBean bean, Object param) {
                    // Each album is recorded and persisted by DownloadManager as it is parsed,
                    // before it reaches either list.
                    DownloadManager.getInstance().record(bean);
                    DownloadManager.getInstance().persist(bean);
                    return bean;
                }
            });
        }
        // 2: content state
        if (list == null || list.getCurPage() < this.pageIndex) {
            // A missing page, or a stale one numbered below pageIndex, is ignored, but the state
            // still reports content.
            return 2;
        }
        // Appended to both albumList and the adapter so the held copy stays in step with what is
        // shown.
        albumList.appendList(list);
        adapter.appendItems(list);
        return 2;
    }

    @Override
    public String getTitleText() {
        return "选择专辑";
    }


    @Override
    protected boolean isPlayPanelEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position here counts the header rows, so they are subtracted before asking the adapter.
        CommonBean albumBean = adapter.getItem(position - listView.getHeaderViewsCount());
        // When the adapter returns no album the listener is skipped, but the screen pops back
        // either way.
        if (null != albumBean) {
            if (callback != null) {
                callback.onAlbumCreated(albumBean);
            }
        }
        FragmentNavigator.popBack(getHostActivity());
    }

    private void addCreateAlbumHeader() {
        View v = getInflater().inflate(R.layout.view_add_new_album, listView, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creation screen gets its own listener, which puts the new album at index 0
                // of albumList and rebuilds the adapter from it so it shows first.
                FragmentNavigator.showFragment(getHostActivity(), R.id.app_child_layout, UserAddAlbumFrg.newInstance(new UserAddAlbumFrg.AlbumCreatedListener() {
                    @Override
                    public void onAlbumCreated(CommonBean album) {
                        // 把新建专辑插入列表并刷新列表
                        albumList.add(0, album);
                        adapter.setItems(albumList);
                    }
                }));
            }
        });
        listView.addHeaderView(v);
    }
}
