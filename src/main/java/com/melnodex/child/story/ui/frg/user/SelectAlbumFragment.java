/*
 * Shows a paged album list fetched with albumId so one can be picked, and hands the picked album
 * back through the AlbumCreatedListener given to newInstance before popping itself. Pages come
 * through the base loader's createRequest and parseResponse cycle, with automatic loading turned
 * off and further pages requested from the list's load-more callback. They accumulate in items and
 * in the adapter. A header row opens UserAddAlbumFragment, and an album created there is inserted
 * at the top of items rather than returned to this fragment's caller.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.ui.adapter.user.UserSongListAdapter;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.PullAndLoadListView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import org.json.JSONObject;

public class SelectAlbumFragment extends BaseLoadableFragment implements AdapterView.OnItemClickListener {
    private UserSongListAdapter adapter;
    private UserAddAlbumFragment.AlbumCreatedListener listener;
    private PullAndLoadListView listView;
    /**
     * Accumulates every page appended in parseResponse plus albums created from the header;
     * reloadData reuses it instead of refetching whenever it is non-empty.
     */
    private PagedList<CommonBean> items = new PagedList<CommonBean>();
    /**
     * Passed straight to ServerApi.getUserAlbumList as its first argument for every page.
     */
    private long albumId;

    private void addCreateAlbumHeader() {
        // Inflated with the list as parent but not attached, so the list view itself can take it
        // as a header.
        View header = getInflater().inflate(R.layout.view_add_new_album, listView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.replaceFragment(getHostActivity(),
                        R.id.app_child_layout,
                        UserAddAlbumFragment.newInstance(new UserAddAlbumFragment.AlbumCreatedListener() {
                            @Override
                            public void onAlbumCreated(CommonBean albumBean) {
                                // A new album goes to index 0 of items and the adapter receives
                                // the whole list again, so it appears above the loaded pages
                                // without a reload; it is not reported to this fragment's own
                                // listener.
                                items.add(0, albumBean);
                                adapter.setItemsList(items);
                            }
                        }));
            }
        });
        // Header views shift ListView positions by the header count. onItemClick resolves the
        // raw position through the list view, which accounts for the header.
        listView.addHeaderView(header);
    }

    public static SelectAlbumFragment newInstance(long albumId, UserAddAlbumFragment.AlbumCreatedListener listener) {
        SelectAlbumFragment frg = new SelectAlbumFragment();
        frg.albumId =  albumId;
        frg.listener = listener;
        return frg;
    }

    /**
     * A null response keeps the current state. Otherwise a "list" array is parsed into a page; if
     * the key is absent, list stays null and nothing is appended, but STATE_CONTENT is still
     * returned.
     */
    @Override
    protected int parseResponse(JSONObject jo, boolean isInitRequest) {
        if (jo == null)
            return getState();

        PagedList<CommonBean> list = null;
        if (jo.has("list")) {
            list = new ObjectPagedParser<CommonBean>().
                    parseList(jo, "list",
                            CommonBeanParser.getInstance(),
                            null,
                            new ResultCallback<CommonBean>() {
                                @Override
                                public CommonBean onResult(CommonBean bean, Object object) {
                                    // Each parsed bean runs through the local favorite and
                                    // download checks before the same instance is returned as the
                                    // page element; the checks' return values are not used.
                                    StoryLocalManager.getInstance().isFavorite(bean);
                                    StoryLocalManager.getInstance().checkDownloaded(bean);
                                    return bean;
                                }
                            });
        }

        // 网络返回的页码与请求的页码对应时才追加
        if (list != null && list.getCurPage() >= pageIndex) {
            // With pageIndex 2, a page reporting curPage 1 is dropped, while one reporting 2 or
            // more is appended. The adapter receives only the new page through appendFiltered,
            // while items keeps the full set.
            items.appendList(list);
            adapter.appendFiltered(list);
        }
        return STATE_CONTENT;
    }

    /**
     * A null item skips the listener, but the fragment is popped either way.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = (CommonBean) parent.getItemAtPosition(position);
        if(bean != null && listener != null){
            listener.onAlbumCreated(bean);
        }
        FragmentNavigator.popFragment(getHostActivity());
    }

    /**
     * The first request always asks for page 0 with the base page size; later ones use the base
     * class's current pageIndex, so pageIndex 3 requests page 3.
     */
    @Override
    protected RequestParams createRequest(boolean isInitRequest) {
        RequestParams request = null;
        if (isInitRequest) {
            request = ServerApi.getUserAlbumList(albumId, 0, BaseLoadableFragment.pageSize);
        } else {
            request = ServerApi.getUserAlbumList(albumId, pageIndex,
                    BaseLoadableFragment.pageSize);
        }

        return request;
    }

    /**
     * When items already holds albums, the adapter is refilled from it and no request is made;
     * only an empty or null list falls back to the base reload.
     */
    @Override
    protected void reloadData() {
        if(items != null && items.size() >0 ){
            adapter.setItemsList(items);
        } else {
            super.reloadData();
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        listView = v.findViewById(R.id.content_lv);
        // Pull-to-refresh is off and autoLoad is cleared, so new pages come from the load-more
        // callback below calling loadData.
        listView.setRefreshable(false);
        autoLoad = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // The header is added before setAdapter, the order ListView requires on older Android
        // releases.
        addCreateAlbumHeader();
        adapter = new UserSongListAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public String getTitle() {
        return "选择专辑";
    }
}
