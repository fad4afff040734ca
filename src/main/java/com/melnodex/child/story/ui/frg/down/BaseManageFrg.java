/*
 * Template for the cache-management list screens. onCreateView inflates a list layout and lets the
 * subclass read its arguments. It then builds the subclass adapter, fills it through queryItems,
 * and wires clicks: outside edit mode they go to onItemClicked, and inside it they toggle an
 * item's selection. Every selection path sets the running selectedCount through updateSelection,
 * which also reports the total and selected counts to the ManageListener. delete splits the rows
 * into selected beans and kept rows, and applies the kept rows only if the subclass's deleteItems
 * reports success. An empty-hint view is attached to the root the first time the list is empty,
 * then shown or hidden after each reload or delete.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 缓存管理子 Fragment 的模板基类。
 * <p>
 * 提供 RecyclerView 初始化、选择管理、删除逻辑，
 * 与 {@link BaseEditAdapter} 配合使用。
 * </p>
 */
public abstract class BaseManageFrg extends Fragment {

    protected RecyclerView recyclerView;
    protected BaseEditAdapter adapter;
    /**
     * Number of rows currently selected; set only through updateSelection and compared with the
     * adapter count by toggleSelectAll.
     */
    protected int selectedCount = 0;
    protected ManageListener manageListener;

    private ViewGroup container;
    private View emptyView;
    /**
     * Set once emptyView has been added to container, so later empty lists only change its
     * visibility.
     */
    private boolean emptyViewAdded = false;

    // ---- Lifecycle ----

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(
                R.layout.fragment_audio_his, container, false
        );
        // The inflated root is cast to ViewGroup because updateEmptyView adds the empty view into
        // it.
        this.container = (ViewGroup) root;
        this.recyclerView = root.findViewById(R.id.rv);
        // Created before initRecyclerView runs loadData, since loadData calls updateEmptyView,
        // which uses emptyView.
        this.emptyView = createEmptyView();
        // Runs before initRecyclerView so that queryItems, called from loadData inside it, can
        // already use what the subclass read from its arguments.
        readArguments();
        initRecyclerView();
        onViewCreated(root);
        return root;
    }

    // ---- 初始化 ----

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        loadData();
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (!adapter.isEditMode()) {
                    onItemClicked(position, view);
                    return;
                }
                // In edit mode the count moves by one per click: up when toggleSelected returns
                // true, down otherwise, so 2 selected becomes 3 or 1.
                boolean toggled = adapter.toggleSelected(position, true);
                updateSelection(selectedCount + (toggled ? 1 : -1));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // ---- Template method: 数据加载 ----

    /**
     * 从子类读取参数（被调用时 Fragment 已 attach）。
     * 在 {@link #onViewCreated(View)} 之前调用。
     */
    protected void readArguments() {
    }

    /**
     * 子 Fragment 创建后可执行额外初始化。
     */
    protected void onViewCreated(@NonNull View root) {
    }

    /**
     * 返回子类创建的 adapter 实例。
     */
    @NonNull
    protected abstract BaseEditAdapter createAdapter();

    /**
     * 返回空提示文案。
     */
    @Nullable
    protected abstract String getEmptyHint();

    /**
     * 执行删除。返回 true 表示成功。
     */
    protected abstract boolean deleteItems(ArrayList<CommonBean> selectedItems);

    /**
     * 返回该子 Fragment 的数据列表。
     * 若返回 null，则创建空列表。
     */
    @Nullable
    protected abstract PagedList<ContentItem> queryItems();

    // ---- Query ----

    protected void loadData() {
        PagedList<ContentItem> items = queryItems();
        // A null result becomes an empty list, so the adapter and the empty check are not handed
        // null.
        adapter.setDataList(items != null ? items : new PagedList<ContentItem>());
        updateEmptyView();
    }

    // ---- User interaction ----

    protected void onItemClicked(int position, View view) {
    }

    // ---- Public API ----

    public void delete() {
        // With nothing selected the subclass hint is shown as a toast and nothing is deleted.
        if (selectedCount == 0) {
            ToastUtil.show(getEmptyHint());
            return;
        }

        ArrayList<CommonBean> selectedItems = new ArrayList<>();
        PagedList<ContentItem> keptData = new PagedList<>();
        // Each row goes to exactly one side: selected rows give their bean to the delete request,
        // and the rest are kept in their original order.
        for (ContentItem ci : (PagedList<ContentItem>) adapter.getDataList()) {
            if (ci.selected) {
                selectedItems.add(ci.getBean());
            } else {
                keptData.add(ci);
            }
        }

        // If deleteItems returns false, the list, the selection and the listener are left
        // untouched.
        if (deleteItems(selectedItems)) {
            adapter.setDataList(keptData);
            updateEmptyView();
            // When no row is left the listener is told everything was deleted, instead of getting
            // a zero selection update.
            if (keptData.size() == 0) {
                if (manageListener != null) manageListener.onAllDeleted();
            } else {
                updateSelection(0);
            }
        }
    }

    public void setAllSelected(boolean isSelected) {
        // Every row's flag is cleared whatever isSelected is; the argument only switches the
        // adapter's edit mode, and the count restarts at zero.
        for (Object o : adapter.getDataList()) {
            ((ContentItem) o).selected = false;
        }
        adapter.setEditMode(isSelected);
        updateSelection(0);
    }

    public void toggleSelectAll() {
        int count = adapter.getCount();
        ArrayList list = adapter.getDataList();
        // Works as a select-all switch: with 5 rows and 5 selected every flag is cleared and the
        // count becomes 0; with 3 of 5 selected every flag is set and the count becomes 5.
        if (selectedCount == count) {
            for (Object o : list) {
                ((ContentItem) o).selected = false;
            }
            updateSelection(0);
        } else {
            for (Object o : list) {
                ((ContentItem) o).selected = true;
            }
            updateSelection(count);
        }
        adapter.notifyDataSetChanged();
    }

    // ---- Selection & Empty ----

    public void updateSelection(int selectedCount) {
        this.selectedCount = selectedCount;
        if (manageListener != null) {
            manageListener.onSelectionChanged(adapter.getCount(), this.selectedCount);
        }
    }

    public int getItemCount() {
        // Can be called before onCreateView has built the adapter; it returns 0 then, or when the
        // list is null.
        return adapter == null ? 0 : (adapter.getDataList() == null ? 0 : adapter.getDataList().size());
    }

    private void updateEmptyView() {
        if (adapter.getDataList() == null || adapter.getDataList().size() == 0) {
            // The parent check keeps the same view from being added to a second parent, which
            // Android rejects.
            if (!emptyViewAdded && emptyView.getParent() == null) {
                container.addView(emptyView);
                emptyViewAdded = true;
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the attached empty view in the layout but hidden while rows exist.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        // Default audio wording; subclasses override this method to supply their own empty view.
        ViewUtils.setText(view, R.id.empty_indicate_tv, String.format(getString(R.string.his_empty_audio_hint), "儿歌"))
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        return view;
    }

    public void setManageListener(ManageListener listener) {
        this.manageListener = listener;
    }

    // ---- Callback ----

    public interface ManageListener {
        /**
         * Called after each updateSelection with the adapter count and the new selected count.
         */
        void onSelectionChanged(int totalCount, int selectedCount);

        /**
         * Called by delete when a successful delete leaves no rows.
         */
        void onAllDeleted();
    }
}
