/*
 * Lists the download records stored under listId as an editable page of video rows and keeps those
 * rows current from download events. Rows come from the download table through queryItems. Outside
 * edit mode, a tap queues the row with DownloadManager; in edit mode it toggles the row's
 * selection. The fragment listens on the default EventBus from onCreate until onDestroy. In that
 * time, update and finish events rewrite the matching row's status and drop the row once the
 * status is 1.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.AppDatabase;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownloadingAdapter;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import entity.DownloadRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDowningFrg extends BaseManageFrg {
    /**
     * Read each time queryItems runs; nothing here assigns it, so it holds 0 unless a caller sets
     * it before the list loads.
     */
    public int listId;

    public static VideoDowningFrg newInstance() {
        VideoDowningFrg fragment = new VideoDowningFrg();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<ContentItem> queryItems() {
        List<DownloadRecord> dbItems = AppDatabase.getInstance().downloadDao().queryByListId(listId);
        return DownloadRecord.toPagedList(dbItems);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> beans) {
        // Removes from the database first, then from the in-memory download manager, and only then
        // posts the batch-delete event, so listeners see both stores already updated; the method
        // always returns true.
        AppDatabase.getInstance().downloadDao().remove(beans);
        DownloadManager.getInstance().remove(beans);
        EventBus.getDefault().post(new DownloadEvents.DownDelBatchEvent());
        return true;
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownloadingAdapter(getActivity());
    }

    @Override
    protected void onItemClicked(int position, View view) {
        ContentItem item = (ContentItem) adapter.getItem(position);
        CommonBean bean = item.getBean();
        DownloadManager dm = DownloadManager.getInstance();
        if (!dm.isInQueue(bean.id)) {
            //已经在下载状态不处理
            dm.enqueue(bean, null);
            // Payload 21 rebinds only part of this row after the bean has been queued, rather than
            // rebinding the whole row.
            adapter.notifyItemChanged(position, 21);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                ContentItem item = (ContentItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                CommonBean bean = item.getBean();
                // Rows whose adapter state is 2 ignore taps in both modes, so they can neither be
                // re-queued nor selected.
                if (((VideoDownloadingAdapter) adapter).getState(bean) == 2) {
                    return;
                }
                if (!adapter.isEditMode()) {
                    onItemClicked(position, view);
                } else {
                    // toggleSelected returns the new selection, so the count moves by +1 or -1;
                    // selecting a third row turns 2 into 3.
                    boolean selected = adapter.toggleSelected(position, true);
                    updateSelection(selectedCount + (selected ? 1 : -1));
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownUpdateEvent evt) {
        updateDownloadItem(evt.getBean());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownFinEvent evt) {
        updateDownloadItem(evt.getBean());
    }

    /**
     * Finds the first row whose bean id equals the event bean's id and copies its status across.
     * Status 1 removes the row from the list and the adapter; any other status rebinds it with
     * payload 21. The return right after the match means a removal never shifts an index the loop
     * still needs. Events for beans that are not listed are ignored.
     */
    private void updateDownloadItem(CommonBean src) {
        ArrayList<ContentItem> items = adapter.getDataList();
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            ContentItem item = items.get(i);
            CommonBean bean = item.getBean();
            if (bean.id == src.id) {
                bean.setStatus(src.getStatus());
                if (src.status == 1) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                } else {
                    adapter.notifyItemChanged(i, 21);
                }
                return;
            }
        }
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个视频";
    }
}
