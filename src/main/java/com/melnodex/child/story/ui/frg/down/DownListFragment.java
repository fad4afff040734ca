/*
 * Lists the downloads still pending in the history table and keeps each row's progress in step
 * with download events. SelectBeanEvent and PlayBeanEvent both go to updateItemState, which finds
 * the row by tableId, copies its progress, and either removes the row when the event bean's
 * wordCount is 1 or refreshes it with payload 21. The click listener installed in onViewReady
 * ignores rows whose adapter download state is 2, then either restarts an inactive download or
 * toggles selection. Deleting selected rows removes them from the database and the active set,
 * then posts a RefreshBeanEvent.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.DownloadingAdapter;
import com.melnodex.ui.utils.ViewUtils;

import history.StoryRecord;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownListFragment extends AudioListFragment {
    public int rootId;

    public static DownListFragment newInstance() {
        return new DownListFragment();
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy so the bus drops this fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEvents.SelectBeanEvent event) {
        // Both subscribers share updateItemState; only the bean's tableId, progress and wordCount
        // are read.
        updateItemState(event.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(BeanEvents.PlayBeanEvent event) {
        updateItemState(event.getBean());
    }


    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(emptyView, R.id.empty_indicate_tv,
                getString(R.string.his_empty_video_hint));
        return emptyView;
    }

    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        // No placeholder row is added here, so the list rows map one-to-one to pending downloads.
        PagedList<CommonBeanWrapper> beans = StoryRecord.toBeanList(DatabaseManager.getInstance().getHistoryHelper().getPendingDownloads());
        return beans;
    }

    @Override
    protected BaseDownAdapter createAdapter() {
        return new DownloadingAdapter(getActivity());
    }

    @Override
    protected String getEmptyHint() {
        return getString(R.string.at_least_select_one_video);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        // Rows are deleted from the download records first, then removed from the manager's active
        // set.
        DatabaseManager.getInstance().getHistoryHelper().deleteDownloads((beans));
        StoryLocalManager.getInstance().removeActive(beans);

        // DownVideoFragment reloads on this event, so its summary row reflects the deletion.
        EventBus.getDefault().post(new BeanEvents.RefreshBeanEvent());
        // Always reports success.
        return true;
    }

    @Override
    protected void onViewReady(View view) {
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {

            @Override
            public void onItemClick(int position, View sender) {
                // getItem can return null, and such clicks are dropped.
                CommonBeanWrapper wrapper = (CommonBeanWrapper) adapter.getItem(position);
                if (wrapper == null)
                    return;
                CommonBean bean = wrapper.getBean();
                DownloadingAdapter downstoryAdapter = (DownloadingAdapter) adapter;
                // finished items take no clicks
                if (downstoryAdapter.getDownloadState(bean) == 2) {
                    return;
                }
                if (!adapter.isSelectionMode()) {

                    onItemClicked(position, sender);
                } else {
                    boolean selected = adapter.toggleItemSelected(position, true);
                    // The count moves by one in the direction of the toggle; e.g. with 3 selected,
                    // toggling an unselected row reports 4.
                    notifySelectionChanged(selectedCount + (selected ? 1 : -1));
                }
            }
        });
    }

    @Override
    protected void onItemClicked(int position, View sender) {
        CommonBeanWrapper wrapper = (CommonBeanWrapper) adapter.getItem(position);
        CommonBean bean = wrapper.getBean();
        // Only a download that is not already active is restarted; tapping an active row does
        // nothing.
        if (!StoryLocalManager.getInstance().isActive(bean.tableId)) {
            StoryLocalManager manager = StoryLocalManager.getInstance();
            manager.restoreFromParent(bean, null);
            // Payload 21 asks the adapter for a partial refresh of just this row.
            adapter.notifyItemChanged(position, 21);
        }
    }

    private void updateItemState(CommonBean bean) {
        ArrayList<CommonBeanWrapper> items = adapter.getDataList();
        // Events that arrive before the list is loaded, or when it is empty, are ignored.
        if (items == null || items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            CommonBean item = items.get(i).getBean();
            // Only the first row with a matching tableId is updated, because the loop breaks after
            // it.
            if (item.tableId == bean.tableId) {
                // Progress is copied before a possible removal, so the stored bean holds the last
                // value either way.
                item.setProgress(bean.getProgress());
                if (bean.wordCount == 1) {
                    // The row is removed from the data list and then the adapter is told about
                    // that same index, so positions stay in step.
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    adapter.notifyItemChanged(i, 21);
                }
                break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
