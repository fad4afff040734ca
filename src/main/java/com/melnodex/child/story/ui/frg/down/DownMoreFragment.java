/*
 * Lists the episodes of one source page by page from the server and lets the user queue them for
 * download, one row at a time or all at once. createRequest picks the request by sourceId, with
 * sources 27 and 29 built from a bean, parseResponse parses the "list" array and, for other
 * sources, fills commonBean from the response once, and handleItems inserts or appends rows and
 * updates hasMore. Scrolling until the last row is fully visible loads the next page while hasMore
 * is true. A row counts as pending only when its history status is negative and its type is
 * Melnodex, and toggleAll, confirmDownload and single-row taps all use that rule. allSelected
 * switches the two buttons between cache-all/view-cache and cancel/confirm.
 */
package com.melnodex.child.story.ui.frg.down;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.down.DownMoreAdapter;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DownMoreFragment extends BaseLoadableFragment implements View.OnClickListener {
    static public final String TAG = "DownMoreFrg";

    protected DownMoreAdapter adapter;


    protected DuoRecycleView recyclerView;
    private TextView sizeText;
    private TextView confirmButton;
    private TextView allButton;
    /**
     * True after toggleAll has checked every pending row; while it is set, row taps are ignored
     * and confirm queues the checked rows.
     */
    private boolean allSelected;
    /**
     * Set only through newInstance; a value of zero or less produces the empty state without any
     * request.
     */
    private int sourceId;
    protected String title = "";
    private boolean useSmallPage = false;
    private CommonBean commonBean;
    private LinearLayoutManager layoutManager;
    /**
     * Filled from the current user only while it is empty.
     */
    private HashSet<Integer> cachedLikeIds = new HashSet<>();
    /**
     * Gates the scroll-triggered load; only appended pages change it.
     */
    public boolean hasMore = true;

    public static DownMoreFragment newInstance(int sourceId) {
        DownMoreFragment fragment = new DownMoreFragment();
        fragment.sourceId = sourceId;
        return fragment;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isClearOlds) {
        // A null response keeps whatever state is shown now.
        if (response == null)
            return getState();
        PagedList<CommonBean> result = null;
        if (response.has("list")) {
            result = new HeaderArrayPagedParser<CommonBean>().parseList(response, "list", CommonBeanParser.getInstance(), null, new Callbacks.ResultCallback<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean object, Object args) {
                    object.totalPages = 4;
                    return object;
                }
            });
        }

        // A missing or empty page only means "empty" (STATE_EMPTY) when nothing is shown yet; when
        // rows are already listed, the current state is kept.
        if (result == null || (result.size() == 0 && !isClearOlds)) {
            // An empty refresh page (isClearOlds true) does not stop here; it goes on to
            // handleItems, which may show the already-latest tip.
            if (adapter == null || adapter.isEmpty())
                return STATE_EMPTY;
            return getState();
        }
        // For ordinary sources ensureCommonBean only returns the current bean, so the source bean
        // is built from the first response with rows and later pages keep it; method defaults to
        // 15 and restype to "melnodex" when missing.
        if (!this.isSpecialSource() && ensureCommonBean() == null) {
            commonBean = new CommonBean();
            commonBean.tableId = JsonUtils2.getInt(response, "id", 0);
            commonBean.title = JsonUtils2.getString(response, "name", "");
            commonBean.imageUrl = JsonUtils2.getString(response, "pic", "");
            commonBean.method = JsonUtils2.getInt(response, "method", 15);
            String restype = JsonUtils2.getString(response, "restype", "melnodex");
            commonBean.resType = SourceType.parse(restype);
        }
        return handleItems(result, isClearOlds);
    }
    protected int handleItems(PagedList<CommonBean> beans, boolean isClearOlds) {
        if (beans==null) return getState();
        // Refresh pages go to the top of the list, load-more pages go to the end.
        if (isClearOlds) {
            adapter.insertItems(0, CommonBeanWrapper.wrap(beans));
        } else {
            adapter.appendItems(CommonBeanWrapper.wrap(beans));
        }
        // hasMore follows appended pages only, e.g. an appended page that reports no more sets it
        // false and scrolling stops loading; refresh pages leave it unchanged.
        if (!beans.HasMore()) {
            if (isClearOlds) {
                // The tip appears only for a refresh page that is both empty and the last page.
                if (beans.size() == 0) {
                    ToastUtils2.showTip(getString(R.string.already_lastest_data));
                }
            } else {
                hasMore = false;
            }
        } else {
            if (!isClearOlds)
                hasMore = true;
        }

        // Returns STATE_EMPTY when the list is empty and STATE_CONTENT when it has rows.
        if (adapter.isEmpty())
            return STATE_EMPTY;
        return STATE_CONTENT;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                toggleAll();
                break;
            case R.id.tv_confirm:
                confirmDownload();
                break;
        }

    }

    /**
     * Considers only items that are not yet in the download table and are of type Melnodex. If there
     * are none, the selection is left unchanged.
     */
    private void toggleAll() {
        List<CommonBeanWrapper> beans = collectPendingItems(true);
        if (beans == null || beans.size() <= 0) {
            ToastUtils2.showToast(getString(R.string.all_already_in_queue));
            return;
        }
        // Flips the shared flag and sets every pending row's check to it; rows that are not
        // pending keep their check state.
        allSelected = !allSelected;

        long totalSize=0L;
        for(CommonBeanWrapper wrapper:beans){
            wrapper.checked=allSelected;
            CommonBean bean=wrapper.getBean();
            // totalChapters is summed as the byte size handed to updateRemainSize; e.g. 1048576
            // and 2097152 give 3145728.
            long size=bean.totalChapters;
            totalSize+=size;
        }
        adapter.notifyDataSetChanged();
        // Unchecking passes 0, so only the free space is shown.
        updateActionButtons(allSelected ? totalSize : 0, beans.size());
    }

    private void confirmDownload() {
        // Outside all-selected mode the button reads view cache and just closes the host activity.
        if (!allSelected) {
            getHostActivity().finish();
            return;
        }

        List<CommonBean> beans = collectPendingItems(false);
        if (beans.size() == 0) {
            ToastUtils2.showToast("都已在下载队列");
            return;
        }
        // toggleAll runs before recordPlayList, so it collects the same pending rows as beans and
        // clears allSelected, the checks and the button labels.
        toggleAll();
        // All collected beans are queued together under the current source bean.
        StoryLocalManager.getInstance().recordPlayList(getHostActivity(), beans, commonBean);
        ToastUtils2.showToast(getResources().getString(R.string.tip_add_download_success));
        Map<String, String> map = new HashMap<>();
        map.put("video_pid", commonBean == null ? "" : "" + commonBean.tableId);
        map.put("video_pname",
                commonBean == null ? "" : commonBean.title);
        map.put("video_nums", "" + beans.size());
    }

    private void addItemToDownload(CommonBean bean, int index) {
        if (bean == null) {
            return;
        }
        // A status of zero or more means the item already has a download record.
        int downstate = DatabaseManager.getInstance().getHistoryHelper().getStatusByRid(bean.tableId);
        if (downstate >= 0) {
            ToastUtils2.showToast(getResources().getString(R.string.tip_cartoon_is_downloading));
            return;
        }
        // Only Melnodex items are queued. Other types are ignored without any message.
        if (bean.resType == SourceType.Melnodex) {
            StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, commonBean);
            // Payload 11 asks the adapter for a partial refresh of just this row.
            adapter.notifyItemChanged(index, 11);
            ToastUtils2.showToast(getResources().getString(R.string.tip_add_download_success));
        }
    }



    private void updateActionButtons(long totalSize, int totalCount) {
        updateRemainSize(totalSize);
        String beView;
        // Both labels depend only on allSelected, so this must be called after the flag changes.
        if (allSelected) {
            beView = getString(R.string.cancel);
        } else {
            beView = getString(R.string.cache_all);
        }
        allButton.setText(beView);
        String title;
        if (allSelected) {
            title = String.format(getResources().getString(R.string.down_more_confirm), totalCount);
        } else {
            title = getString(R.string.view_cache);
        }
        confirmButton.setText(title);
        // The confirm text is blue while all are selected and gray otherwise.
        confirmButton.setTextColor(allSelected ? Color.parseColor("#50a6f8") : Color.GRAY);

    }

    private void updateRemainSize(long totalSize) {

        String remainSize = com.melnodex.child.story.util.FileUtils.getAvailableExternalSizeText();
        // Zero or less shows only the free external space; a positive size also shows the
        // formatted expected size.
        if(totalSize<=0){
            sizeText.setText(String.format(getResources().getString(R.string.remain_size),remainSize));
        } else {
            String cs = FileUtils.formatSize(totalSize);
            sizeText.setText(String.format(getResources().getString(R.string.remain_size_expect),cs,remainSize));
        }
    }


    // Returns the wrappers when needWrapper is set, otherwise the beans themselves
    private List collectPendingItems(boolean needWrapper) {
        // Each row costs one status lookup in the history table; list order is kept in the result.
        List<CommonBeanWrapper> items = adapter.getDataList();
        List result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            CommonBeanWrapper beanWrapper = items.get(i);
            CommonBean bean = beanWrapper.getBean();
            int state = DatabaseManager.getInstance().getHistoryHelper().getStatusByRid(bean.tableId);
            if (state >= 0)
                continue;
            if (bean.resType == SourceType.Melnodex) {
                if (needWrapper) {
                    result.add(beanWrapper);
                } else {
                    result.add(bean);

                }
            }
        }
        return result;
    }

    private CommonBean ensureCommonBean() {
        // Only special sources get a bean built here, at most once, with method 15 and tableId
        // equal to sourceId; for other sources the current value, possibly null, is returned.
        if (isSpecialSource() && commonBean == null) {
            commonBean = new CommonBean();
            commonBean.method = 15;
            commonBean.tableId = sourceId;
        }

        return commonBean;
    }

    @Override
    protected RequestParams createRequest(boolean clearOld) {
        // Without a valid source no request is made and the empty state is set directly.
        if (sourceId <= 0) {
            setStateIfAllowed(STATE_EMPTY);
            return null;
        }
        // pageSize and pageIndex are the base class's paging fields.
        if (useSmallPage)
            pageSize = 10;

        // Special sources request by bean, all others by source id.
        if (isSpecialSource()) {
            return ServerApi.buildBeanListUrl(ensureCommonBean(), pageIndex, pageSize);
        }
        return ServerApi.getShowList(sourceId, pageIndex, pageSize, false);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // Like ids are loaded after the base reload has started.
        loadCachedLikeIds();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_down_more, container, false);
        recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
        sizeText = (TextView) findView(view, R.id.tv_size);
        // Shows the free space before anything is selected.
        updateRemainSize(0);
        allButton = view.findViewById(R.id.tv_all);
        confirmButton = view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_all).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownMoreAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // getChildCount counts the attached row views, so a value above zero means
                    // rows are laid out.
                    int first = layoutManager.getChildCount();
                    // With 20 rows lastPos is 19, and the next page loads once row 19 is fully
                    // visible.
                    int lastPos = layoutManager.getItemCount() - 1;
                    // load the next page once the last item is visible
                    if (first > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() >= lastPos) {
                        if (hasMore) {
                            loadData();
                        }
                    }
                }
            }
        });
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View sender) {
                // Single-row taps are ignored while every row is checked by toggleAll.
                if (allSelected)
                    return;
                CommonBeanWrapper beanWrapper = (CommonBeanWrapper) adapter.getDataList().get(position);
                CommonBean bean = beanWrapper.getBean();
                addItemToDownload(bean, position);
                // Shows this row's totalChapters as the expected size even when addItemToDownload
                // returned early.
                updateRemainSize(bean.totalChapters);

                Map<String, String> map = new HashMap<>();
                map.put("video_id", "" + bean.tableId);
                map.put("video_name", bean.title);
            }
        });
        return view;
    }

    private boolean isSpecialSource() {
        // Sources 27 and 29 take the bean-based request path and skip building commonBean from the
        // response.
        return (sourceId == 29 || sourceId == 27);
    }

    private void loadCachedLikeIds() {
        // Skips reloading once the set holds any id.
        if (cachedLikeIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                for (Integer id : user.getCachedLikeIds()) {
                    cachedLikeIds.add(id);
                }

            }
        }
    }
}
