/*
 * Lists a user's works as a three-column staggered grid, fetched page by page from
 * ServerApi.getUserWorks for sourceId. parseResponse reads the "list" array, skips pages older
 * than pageIndex and hands the rest to appendPage, which appends the items and removes the footer
 * once the page reports no more. resetData undoes this for a new source, and a tap plays the whole
 * loaded list from the tapped position.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import org.json.JSONObject;

public class UserHomeListFragment extends BaseUserListFragment {
    private View footerView;

    public static UserHomeListFragment newInstance() {
        // This bean (frmPath, rootId 35, method 103) is the play source for taps; the click
        // handler builds a method-103 bean if it is null.
        final UserHomeListFragment fragment = new UserHomeListFragment();
        CommonBean frmBean = new CommonBean();
        frmBean.frmPath = "user_home";
        frmBean.rootId = 35;
        frmBean.method = 103;
        fragment.bean = frmBean;
        return fragment;
    }

    @Override
    protected int parseResponse(JSONObject responseObject, boolean refresh) {
        if (responseObject == null) {
            return getState();
        }
        PagedList<CommonBean> list = null;
        if (responseObject.has("list")) {
            list = new ObjectPagedParser<CommonBean>().parseList(responseObject, "list", CommonBeanParser.getInstance(), null, null);
        }
        // An empty page yields STATE_EMPTY only when nothing is loaded yet; otherwise the shown
        // items and state stay.
        if (null == list || list.size() == 0) {
            if (null == adapter || adapter.isEmpty()) {
                return STATE_EMPTY;
            }
            return getState();
        } else {
            // e.g. a reply for page 1 while pageIndex is 2 is left out.
            if (list.getCurPage() < pageIndex) { //收到的内容页数比期望的小，是无效数据，没有获取到服务器数据
                return getState();
            }
            if (null == adapter) {
                return getState();
            }
            return appendPage(list);
        }
    }

    @Override
    public void resetData() {
        if (adapter != null)
            adapter.clearItems();
        pageIndex = 0;
        // appendPage removes the footer on the last page, so it is put back here for the next
        // source.
        if (null != adapter && !adapter.hasFooterView()) {
            adapter.setFooterView(footerView);
        }
        hasMore = true;
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
    }

    @Override
    protected HeaderFooterAdapter createAdapter(DuoRecycleView recycleView) {
        // Assigns the adapter field itself; pageSpan keeps its span count equal to the grid's
        // column count.
        adapter = new UserVideoAdapter(getHostActivity(), pageSpan());
        footerView = getInflater().inflate(R.layout.list_more_data, recycleView, false);
        adapter.setFooterView(footerView);
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Queues every loaded item and starts at the tapped position.
                CommonBean key = bean != null ? bean
                        : new CommonBean.Builder().setTableId(0).setMethod(103).build();
                PlayList pList = new PlayList(key, adapter.getDataList(), position);
                MediaManager.getController().playList(getHostActivity(), pList);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {

        // Gap strategy 0 is GAP_HANDLING_NONE, so the grid does not move items between spans to
        // close gaps.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(pageSpan(), StaggeredGridLayoutManager.VERTICAL);
        // Passing 0 to setGapStrategy and true to setItemPrefetchEnabled configure the staggered grid; the grid always has
        // pageSpan() (3) columns.
        gridLayoutManager.setGapStrategy(0);
        gridLayoutManager.setItemPrefetchEnabled(true);
        return gridLayoutManager;
    }

    /**
     * The footer is removed and paging stops when the page says there is nothing more; returns
     * STATE_EMPTY if the adapter is still empty, else STATE_CONTENT.
     */
    protected int appendPage(PagedList<CommonBean> list) { //添加一页数据
        if (list == null) {
            return getState();
        }
        adapter.appendItems(list);
        // e.g. a last page of 4 items appended to 30 removes the footer and clears hasMore, so the
        // scroll listener stops calling loadData.
        if (!list.HasMore()) {
            adapter.removeFooter();
            this.hasMore = false;
        }
        if (adapter.isEmpty()) {
            return STATE_EMPTY;
        } else {
            return STATE_CONTENT;
        }
    }

    @Override
    protected RequestParams createRequest(boolean refresh) {
        // Without a user id no request is built.
        if (sourceId == 0) {
            return null;
        }
        // A refresh always asks for page 0; other loads ask for pageIndex, both with the base
        // class's pageSize.
        RequestParams params = refresh ? ServerApi.getUserWorks(sourceId, 0, pageSize) :
                ServerApi.getUserWorks(sourceId, pageIndex, pageSize);
        return params;
    }

    private int pageSpan() {
        // Used by both the adapter and the layout manager so item layout and columns agree.
        return 3;
    }
}
