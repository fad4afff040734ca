/*
 * Manage list of video collections. queryItems reads type-2 history entries for albumId; if the
 * download table has an entry for that album, it puts that entry first as a type-1 downloading
 * head row. EventBus subscriptions are registered in onCreate and removed in onDestroy. They
 * reload the list after single or batch deletes and after finished downloads, while progress
 * events only refresh the head row's progress. Deleting passes the selected beans to the download
 * manager with type 2.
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
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownCollAdapter;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import convert.HistoryListConverter;

public class VideoDownCollFrg extends BaseManageFrg {
    public int albumId;

    public static VideoDownCollFrg newInstance() {
        return new VideoDownCollFrg();
    }

    @Nullable
    @Override
    protected String getEmptyHint() {
        return "请至少选择一个视频合集";
    }

    @Override
    protected void onItemClicked(int position, View view) {
        ContentItem ci = (ContentItem) adapter.getDataList().get(position);
        // Type 1 is the head row taken from the download table; tapping it opens the downloading
        // page for albumId.
        if(ci.getType() == 1) {
            if (!adapter.isEditMode()) {
                MgtContainerActivity.openDownloading(getActivity(), albumId);
            }
        } else {
            if(ci.getBean() != null) {
                // Tags the bean's source before the video download page is opened with it.
                ci.getBean().source = "down_video";
            }
            MgtContainerActivity.openVideoDown(getActivity(), ci.getBean(), albumId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment for
        // its whole lifetime and not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(DownloadEvents.DownDelBatchEvent event) {
        loadData();
    }

    // 课程下载完成之后，更新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownFinEvent event) {
        loadData();
    }

    // 下载进度变化时，更新头部“下载中”项的进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownUpdateEvent event) {
        // Progress matters only when the first row is the type-1 head; an empty list, any other
        // first row, or an event without an item stops here.
        List list = adapter.getDataList();
        if (list == null || list.size() == 0) {
            return;
        }

        // 获取第一个 item，即“下载中”的 item
        ContentItem c = (ContentItem) list.get(0);
        if (c == null) {
            return;
        }

        if (c.getType() != 1) {
            return;
        }

        if(event.getItem() == null) {
            return;
        }

        int newProgress = event.getItem().getProgress();
        // Values above 98 are shown as 0, so 99 displays 0 while 98 displays 98.
        c.setProgress(newProgress > 98 ? 0 : newProgress);
        // Refreshes only row 0, passing 21 as the change payload.
        adapter.notifyItemChanged(0, 21);
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownCollAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<ContentItem> queryItems() {
        PagedList<ContentItem> dataList = HistoryListConverter.toItemList(
                AppDatabase.getInstance().getHistoryDao().queryByType(2, albumId));
        ContentItem headItem = AppDatabase.getInstance().getDownloadDao().findItem(albumId);
        if(headItem != null) {
            // The head row goes to index 0, which onDownUpdate relies on.
            dataList.add(0, headItem);
        }
        return dataList;
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selectedItems) {
        // The delete result is whatever enqueue returns, and it decides whether BaseManageFrg
        // drops the selected rows.
        return DownloadManager.getInstance().enqueue(selectedItems, 2);
    }
}
