/*
 * Lists downloaded video collections of type 2 from the download helper, with an optional summary
 * row from the history helper at position 0. That summary row is recognized by getDuration() == 1:
 * tapping it outside selection mode opens the downloading screen, and PlayBeanEvent writes
 * download progress into it in place. SelectBeanEvent, ClearBeanEvent and RefreshBeanEvent each
 * reload the whole list, and deleting selected collections goes through removeFavorites. Tapping
 * any other row opens the video screen for that collection.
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
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.DownCollAdapter;
import com.melnodex.ui.utils.ViewUtils;

import history.CollectedStory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownVideoFragment extends AudioListFragment {
    public int rootId;

    public static DownVideoFragment newInstance() {
        return new DownVideoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy. These two calls must stay paired, or the bus
        // keeps a reference to a fragment that is gone.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEvents.SelectBeanEvent event) {
        // Every reload event re-reads both the collections and the summary row from the database.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEvents.ClearBeanEvent event) {
        loadData();
    }


    /**
     * Same method name as the ClearBeanEvent handler; the bus tells them apart by parameter type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEvents.RefreshBeanEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(BeanEvents.PlayBeanEvent event) {
        // get(0) on an empty list throws instead of returning null, so an empty list is skipped.
        if (adapter.getDataList().isEmpty())
            return;
        CommonBeanWrapper header = (CommonBeanWrapper) adapter.getDataList().get(0);
        // the first entry of type 1 is the in-progress download item
        if (header != null && header.getDuration() == 1) {
            if (event.getBean() == null)
                return;
            int progress = event.getBean().getProgress();
            // Progress is stored in the index field, and values above 98 are stored as 0, e.g. 99
            // becomes 0 and 98 stays 98.
            header.setIndex(progress > 98 ? 0 : progress);
            // Payload 21 asks for a partial refresh of row 0 only.
            adapter.notifyItemChanged(0, 21);
        }
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity())
                .inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(emptyView, R.id.empty_indicate_tv,
                getString(R.string.his_empty_video_hint));
        return emptyView;
    }

    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        PagedList<CommonBeanWrapper> items = CollectedStory.toBeanList(DatabaseManager.getInstance()
                .getDownloadHelper()
                .getCollectionsByType(2));
        // A null summary means no row is added, so row 0 is not always the summary; both
        // onDownUpdate and onItemClicked check getDuration() rather than relying on position.
        CommonBeanWrapper beanWrapper = DatabaseManager.getInstance().getHistoryHelper()
                .getSummary();
        if (beanWrapper != null) {
            items.add(0, beanWrapper);
        }
        return items;
    }

    @Override
    protected BaseDownAdapter createAdapter() {
        return new DownCollAdapter(getActivity());
    }

    @Override
    protected String getEmptyHint() {
        return getString(R.string.select_at_least_one_video_album);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        // Unlike the other download lists, this returns the removal result instead of always true.
        boolean ret = StoryLocalManager.getInstance().removeFavorites(beans, 2);
        return ret;
    }

    @Override
    protected void onItemClicked(int position, View view) {
        CommonBeanWrapper beanWrapper = (CommonBeanWrapper) adapter.getDataList().get(position);
        if (beanWrapper.getDuration() == 1) {
            // In selection mode a tap on the summary row does nothing, and it never reaches
            // startVideo.
            if (!adapter.isSelectionMode())
                MgtContainerActivity.startDownloading(getActivity());
            return;
        }
        if (beanWrapper.getBean() != null) {
            // Marks where the video screen was opened from; a row without a bean skips this and is
            // passed on as null.
            beanWrapper.getBean().frmPath = "down_video";
        }
        MgtContainerActivity.startVideo(getActivity(), beanWrapper.getBean());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
