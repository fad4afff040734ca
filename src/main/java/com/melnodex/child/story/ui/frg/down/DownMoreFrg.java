/*
 * Paged screen that lists the downloadable items of one category and queues them into the download
 * manager. newInstance stores the category id. For categories 27 and 29, buildRequest makes an
 * album request whose album bean is built locally; for other categories it makes a category
 * request, and the album bean is filled from the first response that carries a list. parseResponse
 * turns that list into beans and passes them to appendItems, which inserts or appends them and
 * keeps hasMore, the flag the scroll listener checks before asking for the next page. Tapping one
 * row queues that item. The bottom buttons toggle a select-all mode over every row not yet in the
 * download table, and while it is on they queue all of those rows at once.
 */
package com.melnodex.child.story.ui.frg.down;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.io.FileUtil;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.AppDatabase;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.DownMoreAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.child.story.util.StorageUtil;
import com.melnodex.core.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import worker.BeanWorker;

/**
 * 下载更多页面。
 * 展示指定分类的所有可下载内容列表，支持单个下载、全选下载、一键加入缓存队列。
 */
public class DownMoreFrg extends LoadableFrg implements View.OnClickListener {
    public static final String TAG = "DownMoreFrg";

    private int categoryId;
    private CommonBean albumBean;     // 专辑信息，加入下载时传给 DownloadManager

    /**
     * Returned as the title; it starts empty and is not changed in this class.
     */
    protected String title2 = "";
    protected DuoRecycleView recyclerView;
    private LinearLayoutManager layoutManager;
    protected DownMoreAdapter adapter;

    private boolean allSelected;      // 全选状态

    private TextView sizeText;        // 剩余空间/预期占用空间提示
    private TextView allButton;       // 底部左按钮文字：全部缓存 / 取消
    private TextView confirmButton;   // 底部右按钮文字：查看缓存 / 确认缓存

    /**
     * When true, buildRequest forces a page size of 10.
     */
    private boolean useLargePage = false;

    // 当前用户数据中的 ID 集合
    private HashSet<Integer> ownedIds = new HashSet<>();

    /**
     * Cleared by appendItems when a normal page reports no more data; while false, reaching the
     * end of the list no longer loads.
     */
    public boolean hasMore = true;

    public static DownMoreFrg newInstance(int catId) {
        DownMoreFrg frg = new DownMoreFrg();
        // A fragment built any other way keeps categoryId at 0, which buildRequest treats as
        // invalid.
        frg.categoryId = catId;
        return frg;
    }

    /**
     * 获取专辑Bean。
     * 特殊分类（categoryId=27/29）时在本地构建专辑Bean；
     * 其他分类的专辑信息由 parseResponse 根据返回数据填充。
     */
    private CommonBean getAlbumBean() {
        if (isSpecialCategory()) {
            // Built once and reused, so each album request for a special category sends the same
            // bean, with method 15 and the category id as its id.
            if (albumBean == null) {
                albumBean = new CommonBean();
                albumBean.method = 15;
                albumBean.id = categoryId;
            }
        }
        // For other categories this stays null until parseResponse fills it.
        return albumBean;
    }

    /**
     * 从当前用户加载 ID 集合。
     */
    private void loadOwnedIds() {
        // Loads only while the set is empty, so it fills once; if the user has no ids it is tried
        // again on the next remote load.
        if (ownedIds.size() == 0) {
            DuoUser user = UserManager.getInstance().getUser();
            if (user != null) {
                for (Integer id : user.getOwnedIds()) {
                    ownedIds.add(id);
                }
            }
        }
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_down_more, container, false);
        // The recycler id comes from another package's R class.
        recyclerView = (DuoRecycleView) findView(view, com.melnodex.games.aiword.R.id.recycler);
        sizeText = (TextView) findView(view, R.id.tv_size);
        // Shows only the free space until something is chosen.
        updateSizeText(0);
        allButton = view.findViewById(R.id.tv_all);
        confirmButton = view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_all).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownMoreAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);

        /*分页加载数据：当滚动到底部最后一个可见 item 时，自动加载下一页*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Only a settled scroll is checked, so at most one load starts per stop.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    int childCount = layoutManager.getChildCount();    // 屏幕上可见的 item 数量
                    int itemCount = layoutManager.getItemCount();      // data set 中总 item 数量

                    if (childCount > 0) {
                        // 当前完全可见的最后一个 item 位置
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                        // The pre-decrement turns itemCount into the last index: with 20 rows,
                        // loading starts once row 19 is fully visible.
                        if (state == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition >= --itemCount ) {
                            if (hasMore) {
                                loadData();
                            }
                        }
                    }
                }
            }
        });

        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (allSelected) {
                    return;   // 处于全选状态时，禁用单集点击
                }

                CommonBean bean = (CommonBean) ((ContentItem) adapter.getDataList().get(position)).getBean();   // 获取当前点击的item对应的课程数据
                addToDownload(bean, position);

                // After a single tap the size text shows this one item's size, not a running
                // total.
                updateSizeText(bean.fileSize);

                // Analytics event carrying the tapped item's id and name.
                Map<String, String> map = new HashMap<>();
                map.put("video_id", "" + bean.id);
                map.put("video_name", bean.name);
                MobclickAgent.onEvent(getHostActivity(), "down_more_item", map);
            }
        });

        return view;
    }

    /**
     * 构建分页请求；分类 ID 无效时返回 null。
     */
    @Override
    protected HttpRequest buildRequest(boolean showProgress) {
        // A category id of 0 or below sets state 4 and returns no request.
        if (categoryId <= 0) {
            updateState(4);

            return null;
        }

        if (useLargePage) {
            // Overrides the inherited page size; otherwise the base class value is used.
            pageSize = 10;
        }

        if (isSpecialCategory()) {
            return ApiRequests.byAlbum(getAlbumBean(), pageIndex, pageSize);
        } else {
            return ApiRequests.byCategory(categoryId, pageIndex, pageSize, false);
        }
    }

    @Override
    protected void loadRemote() {
        // Runs the base load first, then makes sure the owned id set is filled.
        super.loadRemote();
        loadOwnedIds();
    }

    @Override
    protected int parseResponse(JSONObject response, boolean includeMemCache) {
        // A null response keeps whatever state the fragment already has.
        if (response == null) {
            return getState();
        }

        PagedList<CommonBean> beans = null;
        if (response.has("list")) {
            beans = new JsonListParser<CommonBean>()
                    .parse(response, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
                        @Override
                        public CommonBean work(CommonBean bean, Object ob) {
                            // Each parsed bean is tagged with listType 4 before it is collected.
                            bean.listType = 4;
                            return bean;
                        }
                    });
        }
        // A missing list, or an empty normal page, is not appended: if rows are already shown the
        // current state is kept, otherwise 4 is returned.
        if (beans == null || (beans.size() == 0 && includeMemCache == false)) {
            if (adapter != null && !adapter.isEmpty()) {
                return getState();
            }
            return 4;
        }

        if (!isSpecialCategory()) {
            // Only the first usable response fills the album bean; later pages keep it.
            if (getAlbumBean() == null) {
                albumBean = new CommonBean();
                albumBean.id = JsonUtil.getInt(response, "id", 0);
                albumBean.name = JsonUtil.getString(response, "name", "");
                albumBean.picUrl = JsonUtil.getString(response, "pic", "");
                // Missing fields fall back to defaults: method 15 and resource type parsed from
                // the string melnodex.
                albumBean.method = JsonUtil.getInt(response, "method", 15);
                albumBean.resType = ResType.parse(JsonUtil.getString(response, "restype", "melnodex"));
            }
        }

        // What remains, including an empty cache page, goes to appendItems.
        return appendItems(beans, includeMemCache);
    }

    protected int appendItems(PagedList<CommonBean> beans, boolean includeMemCache) {
        if (beans == null) {
            return getState();
        }

        // Cache pages are inserted at the top, ahead of the rows already shown; normal pages go to
        // the end.
        if (includeMemCache) {
            adapter.insertItems(0, ContentItem.wrap(beans));
        } else {
            adapter.appendItems(ContentItem.wrap(beans));
        }

        if (!beans.HasMore()) {                                                // 后端没有更多数据
            // For a cache page with no more data, the toast appears only when the page also
            // brought no rows; hasMore is changed only by normal pages.
            if (includeMemCache) {
                if (beans.size() == 0) {
                    ToastUtil.showShort("已经是最新的数据");
                }
            } else {
                hasMore = false;
            }
        } else {
            if (!includeMemCache) {
                hasMore = true;                         // 翻页需要加载数据
            }
        }

        // Returns state 4 when the adapter holds nothing after the merge, and 2 otherwise.
        if(adapter.isEmpty()) {
            return 4;                                  // 列表为空
        }

        return 2;
    }

    /**
     * 底部单集点击：将单集加入下载队列。
     */
    private void addToDownload(CommonBean bean, int position) {
        if (bean != null) {
            // A non-negative index means the item already has a download entry, so it is not added
            // twice.
            int index = AppDatabase.getInstance().getDownloadDao().findIndex(bean.id);
            if (index >= 0) {
                ToastUtil.show(getResources().getString(R.string.tip_cartoon_is_downloading));
                return;
            }

            // Only items of type Melnodex are queued; others are ignored with no message.
            if (bean.resType == ResType.Melnodex) {
                DownloadManager.getInstance().add(getHostActivity(), bean, albumBean);   // 将bean加入下载队列
                // Refreshes only that row, passing 11 as the change payload.
                adapter.notifyItemChanged(position, 11);                                 // 更新adapter中指定位置的Item
                ToastUtil.show(getResources().getString(R.string.tip_add_download_success));
            }
        }
    }

    /**
     * 收集所有未下载的课程。
     */
    private List collectUndownloaded(boolean returnBeans) {
        List dataList = adapter.getDataList();
        List undownloaded = new ArrayList();
        for (int i = 0; i < dataList.size(); i++) {
            ContentItem item = (ContentItem) dataList.get(i);
            CommonBean bean = (CommonBean) item.getBean();
            // One download-table lookup per row; a row counts only if it has no entry and is of
            // type Melnodex.
            int index = AppDatabase.getInstance().getDownloadDao().findIndex(bean.id);
            if (index < 0 && bean.resType == ResType.Melnodex) {
                // returnBeans true yields the ContentItems; false yields their CommonBeans.
                if (returnBeans) {
                    undownloaded.add(item);          // 返回 ContentItem，供 toggleAllItems 使用
                } else {
                    undownloaded.add(bean);          // 直接传 CommonBean，供 confirmDownload 使用
                }
            }
        }
        return undownloaded;
    }

    /**
     * 切换全选/取消全选。
     */
    private void toggleAllItems() {
        List undownloaded = collectUndownloaded(true);
        // If every row is already queued or of another type, the toast is shown and allSelected
        // stays as it was.
        if (undownloaded == null || undownloaded.size() <= 0) {
            ToastUtil.show("都已在下载队列");
            return;
        }

        allSelected = !allSelected;               // 切换全选/取消全选状态
        long totalSize = 0;
        for (int i = 0; i < undownloaded.size(); i++) {
            ContentItem item = (ContentItem) undownloaded.get(i);
            item.selected = allSelected;
            // Sizes are summed in both directions but passed on only when selection turns on; for
            // example, rows of 10, 20 and 5 MB show an expected 35 MB.
            totalSize += item.getBean().fileSize;
        }

        adapter.notifyDataSetChanged();       // 在 RecyclerView 中刷新（显示 item 的勾选状态）

        updateButtons(allSelected ? totalSize : 0, undownloaded.size());   // 根据 allSelected 状态更新 allButton / confirmButton / sizeText
    }

    /**
     * 点击确认下载：将未下载的课程一键加入下载队列。
     */
    private void confirmDownload() {
        if (allSelected == false) {                                                    // 未处于全选状态时直接关闭页面
            getHostActivity().finish();
            return;
        }
        // Collected as CommonBeans because these are what DownloadManager.addAll receives.
        List undownloaded = collectUndownloaded(false);
        if (undownloaded.size() == 0) {                                                // 没有需要下载的课程
            ToastUtil.show("都已在下载队列");
            return;
        }

        // Flips allSelected back to false, clears the row checks and resets the buttons before the
        // beans are queued.
        toggleAllItems();                                                              // 切换全选/取消全选状态
        DownloadManager.getInstance().addAll(getHostActivity(), undownloaded, albumBean); // 将未下载的课程加入下载队列
        ToastUtil.show(getResources().getString(R.string.tip_add_download_success));
        Map<String, String> map = new HashMap<>();
        // The analytics fields fall back to empty strings when there is no album bean.
        map.put("video_pid", "" + (albumBean == null ? "" : albumBean.id));
        map.put("video_pname", albumBean == null ? "" : albumBean.name);
        map.put("video_nums", "" + undownloaded.size());
        MobclickAgent.onEvent(getHostActivity(), "down_more_coll", map);
    }

    /**
     * 刷新底部按钮状态和预期占用空间文本。
     *
     * @param downloadedSpace 预期下载大小
     * @param downloadedCount 预期下载数量
     */
    private void updateButtons(long downloadedSpace, int downloadedCount) {
        updateSizeText(downloadedSpace);
        // The texts follow allSelected: a cancel label and a count-formatted confirm while it is
        // on, cache-all and view-cache while it is off.
        allButton.setText(allSelected ? "取消" : "全部缓存");
        confirmButton.setText(allSelected ? String.format(getResources().getString(R.string.down_more_confirm), downloadedCount) : "查看缓存");
        // Confirm is highlighted only while selection is on.
        confirmButton.setTextColor(allSelected ? Color.parseColor("#50a6f8") : Color.GRAY);
    }

    /**
     * 更新底部显示的可用空间。
     */
    private void updateSizeText(long downloadedSpace) {
        // Free space is read on every call, so the text reflects current storage.
        String sdSize = StorageUtil.getFreeSpace();

        if (downloadedSpace <= 0) {                                                    // 还没有可预下载的课程
            // A size of 0 or less shows only the free space; a positive size formats both the
            // needed size and the free space.
            sizeText.setText(String.format(getResources().getString(R.string.remain_size), sdSize));
        } else {
            String needSize = FileUtil.formatSize(downloadedSpace);
            sizeText.setText(String.format(getResources().getString(R.string.remain_size_expect), needSize, sdSize));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_all) {
            toggleAllItems();
        } else if (id == R.id.tv_confirm) {
            confirmDownload();         // 确定下载按钮，把选中的课程加入到下载队列中
        }
    }

    @Override
    protected String getTitleText() {
        return title2;
    }

    private boolean isSpecialCategory() {
        // Categories 27 and 29 load by album rather than by category.
        return categoryId == 29 || categoryId == 27;
    }
}
