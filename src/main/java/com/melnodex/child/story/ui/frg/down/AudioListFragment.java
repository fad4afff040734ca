/*
 * Base fragment for a local audio list with a multi-select edit mode. onCreateView inflates the
 * layout and lets the subclass read its arguments. It then builds the adapter, loads items and
 * wires clicks, and finally calls onViewReady. Subclasses supply the adapter, the items, the
 * delete action and the empty hint. Selection lives in two places that must agree: the checked
 * flag on each wrapper and selectedCount, which every selection path sets through
 * notifySelectionChanged so the listener hears the total and selected counts.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AudioListFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected BaseDownAdapter<?> adapter;
    private View emptyView;
    /**
     * Guards against adding emptyView to rootContainer a second time.
     */
    private boolean emptyViewAttached = false;
    private ViewGroup rootContainer;

    protected SelectionListener listener;
    /**
     * Kept by hand as items are toggled, not recounted from the wrappers, so every change to
     * checked flags must also pass a new count here.
     */
    protected int selectedCount = 0;

    // 初始化adapter
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter has to exist before loadData, which fills it and may show the empty view.
        adapter = createAdapter();
        loadData();
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int i, View v) {
                if (!adapter.isSelectionMode()) { // 正常播放，跳转至列表详情
                    onItemClicked(i, v);
                } else { // 切换到选择状态
                    // toggleItemSelected returns the new checked state, so the count moves by one
                    // each way: 2 selected plus a newly checked row gives 3, and unchecking one of
                    // 2 gives 1.
                    boolean b = adapter.toggleItemSelected(i, true);
                    // 通知更新
                    notifySelectionChanged(selectedCount + (b ? 1 : -1));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // 更新空页面
    private void updateEmptyView() {
        // A null list and an empty list both count as empty.
        if (null == adapter.getDataList() || adapter.getDataList().size() == 0) {
            if (!emptyViewAttached && emptyView.getParent() == null) {
                rootContainer.addView(emptyView);
                emptyViewAttached = true;
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than removal, so once added the empty view stays in the container.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    // 更新列表模式,是否支持多选
    public void setEditMode(boolean isEditMode) {
        // Clearing every flag first means switching into or out of edit mode always starts from
        // zero selected.
        for (CommonBeanWrapper wrapper : adapter.getDataList()) {
            wrapper.checked = false;
        }
        adapter.setSelectionMode(isEditMode);
        notifySelectionChanged(0);
    }

    // 通知界面更新
    public void notifySelectionChanged(int selected) {
        this.selectedCount = selected;
        if (listener != null) {
            int total = adapter.getListSize();// 全部数量
            listener.onSelectionChanged(total, selectedCount);
        }
    }

    // 全选/全不选
    public void toggleSelectAll() {
        int total = adapter.getListSize();// 全部数量
        ArrayList<CommonBeanWrapper> items = adapter.getDataList();
        // All selected clears everything; any other count selects everything. On an empty list 0
        // equals 0, so the clear branch runs.
        if (selectedCount == total) {
            for (CommonBeanWrapper wrapper : items) {
                wrapper.checked = false;
            }
            notifySelectionChanged(0);
        } else {
            for (CommonBeanWrapper wrapper : items) {
                wrapper.checked = true;
            }
            notifySelectionChanged(total);
        }
        // Flags were changed on the wrappers directly, so a full redraw is needed for the rows to
        // show them.
        adapter.notifyDataSetChanged();
    }

    // 删除所有刚才勾选中的item
    public void deleteSelected() {
        if (selectedCount == 0) {
            ToastUtils2.show(getEmptyHint());
            return;
        }

        // Splits the data into checked beans to remove and unchecked wrappers to keep, keeping
        // their order.
        ArrayList<CommonBean> deleteItems = new ArrayList<>();
        PagedList<CommonBeanWrapper> leftItems = new PagedList<>();
        for (CommonBeanWrapper wrapper : adapter.getDataList()) {
            if (wrapper.checked) {
                deleteItems.add(wrapper.getBean());
            } else {
                leftItems.add(wrapper);
            }
        }

        // 删除数据库
        boolean b = saveSelected(deleteItems);
        // If saveSelected reports failure, the list and the selection stay as they were.
        if (b) {
            // 更新
            adapter.setDataList(leftItems);
            updateEmptyView();
            // When nothing is left, the listener gets onItemsEmpty instead of a selection update.
            if (leftItems.size() == 0) {
                if (listener != null) {
                    listener.onItemsEmpty();
                }
            } else {
                notifySelectionChanged(0);
            }
        }
    }

    protected void parseArguments() {
    }

    // 点击后跳转到详情页--留给子类实现
    protected void onItemClicked(int position, View view) {
        //可以去做去详情页等等操作
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_audio_his, container, false);
        rootContainer = (ViewGroup) mRootView;
        recyclerView = mRootView.findViewById(R.id.rv);
        // Created before initRecyclerView because loadData calls updateEmptyView, which uses
        // emptyView.
        emptyView = createEmptyView();

        // Runs before the adapter is built, so a subclass's loadItems can rely on fields set here.
        parseArguments();
        initRecyclerView();

        onViewReady(mRootView);

        return mRootView;
    }

    // 视图创建后--留给子类实现
    protected void onViewReady(View rootView) {
        //可以做初始化等等操作
    }

    // 加载数据
    protected void loadData() {
        PagedList<CommonBeanWrapper> list = loadItems();
        // A null from loadItems becomes an empty list, so the empty view shows instead of the
        // adapter getting null.
        if (list == null) {
            list = new PagedList<>();
        }
        adapter.setDataList(list);
        updateEmptyView();
    }

    // 创建空页面
    protected View createEmptyView() {
        //创建页面
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        TextView tvEmptyHint = ViewUtils.setText(empty, R.id.empty_indicate_tv, String.format(getString(R.string.his_empty_audio_hint), "儿歌"));
        tvEmptyHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        return empty;
    }

    // 设置勾选的信息
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the size of the whole data list, not selectedCount; 0 when the adapter or its list
     * is missing.
     */
    public int getSelectedCount() {
        if (adapter == null) {
            return 0;
        }
        List data = adapter.getDataList();
        return data != null ? data.size() : 0;
    }

    // 加载列表数据 -- 留给子类实现
    protected abstract PagedList<CommonBeanWrapper> loadItems();

    // 保存/删除勾选的信息- 留给子类实现
    protected abstract boolean saveSelected(ArrayList<CommonBean> beans);

    // 创建适配器-留给子类实现
    protected abstract BaseDownAdapter createAdapter();

    // 空提示内容 -- 留给子类实现
    protected abstract String getEmptyHint();

    /**
     * onSelectionChanged gets the list size and the selected count after each change; onItemsEmpty
     * fires when a delete removes the last row.
     */
    public interface SelectionListener {
        void onSelectionChanged(int total, int selected);

        void onItemsEmpty();
    }
}
