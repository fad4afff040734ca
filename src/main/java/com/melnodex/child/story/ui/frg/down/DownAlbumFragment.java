/*
 * Shows the downloads that belong to one parent album, read from the history table by the album's
 * tableId, with a flagged placeholder row at position 0 that opens the download-more page. The
 * album bean comes from the fragment arguments in parseArguments, and loadItems, openDownMore and
 * playItem all read it. Tapping any other row plays every unflagged row as one list, starting at
 * the tapped item. Turning edit mode on removes the placeholder and turning it off inserts a new
 * one, and a SelectBeanEvent on the event bus reloads the whole list.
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
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.DownVideoMoreAdapter;
import com.melnodex.ui.utils.ViewUtils;

import history.StoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownAlbumFragment extends AudioListFragment {
    /**
     * Copied into the playback bean's rootId in playItem; nothing in this class assigns it.
     */
    public int rootId;
    private CommonBean commonBean;
    private HashMap<Integer, PlayList> playListMap = new HashMap<>();

    public static DownAlbumFragment newInstance() {
        return new DownAlbumFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired so the bus
        // drops its reference when the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEvents.SelectBeanEvent event) {
        // Any SelectBeanEvent reloads the full list, whichever bean it carries.
        loadData();
    }

    @Override
    protected void parseArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            // Rebuilds the album bean from the arguments; its tableId keys both the history query
            // and the download-more page.
            commonBean = CommonBean.fromBundle(arg);
        }
    }

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity())
                .inflate(R.layout.my_list_empty_view, null);
        // The hint text is hidden, so this empty view shows no message.
        ViewUtils.hide(emptyView, R.id.empty_indicate_tv );
        return emptyView;
    }

    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        // Only history records whose parent id equals the album's tableId are listed.
        PagedList<CommonBeanWrapper> beanarray = StoryRecord.toBeanList(DatabaseManager.getInstance()
                .getHistoryHelper().getByParentId(commonBean.tableId));
        // The placeholder is added even when the query returns nothing, so the returned list
        // always has at least one row.
        beanarray.add(0, createPlaceholder());
        return beanarray;
    }

    @Override
    protected BaseDownAdapter createAdapter() {
        return new DownVideoMoreAdapter(getActivity());
    }

    @Override
    protected String getEmptyHint() {
        return getString(R.string.at_least_select_one_video);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        // selectAll is true only when at least one bean is selected and the count equals the
        // adapter's item count, e.g. 4 selected of 4 rows gives true and 3 of 4 gives false; null
        // or empty input gives false.
        boolean selectAll = (beans != null && beans.size() != 0 && beans
                .size() == adapter.getItemCount());
        StoryLocalManager.getInstance().removeFavoritesGroup(beans, selectAll, commonBean,
                2);
        // Returns true whatever the removal call did.
        return true;
    }

    @Override
    protected void onItemClicked(int position, View sender) {
        // Row 0 is the placeholder, so a real row's index among the downloads is position - 1;
        // e.g. position 3 plays index 2.
        if (position == 0) {
            openDownMore();
            return;
        } else {
            playItem(position - 1);
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        List<CommonBeanWrapper> dataList = adapter.getDataList();
        // A null or empty list is left alone; otherwise row 0 is dropped when entering edit mode
        // and a new placeholder is put back when leaving it.
        if (dataList != null && dataList.size() > 0) {
            if (editMode) {
                dataList.remove(0);
            } else {
                CommonBeanWrapper holder = createPlaceholder();
                dataList.add(0, holder);
            }
        }
        // The list is changed before the base class handles the mode switch, so the base class
        // sees the list without or with the placeholder.
        super.setEditMode(editMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void openDownMore() {
        ContainerActivity.startDownMore(getActivity(), commonBean.tableId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("video_pid", "" + commonBean.tableId);
        map.put("video_pname", commonBean.title);
    }

    private void playItem(int index) {
        ArrayList<CommonBeanWrapper> items = adapter.getDataList();
        PagedList<CommonBean> pl = new PagedList<CommonBean>();

        // Flagged rows (the placeholder) are left out, so pl holds only real items and the index
        // already shifted in onItemClicked points into it; e.g. rows [placeholder, A, B] and a tap
        // on position 2 give index 1, which is B.
        for (CommonBeanWrapper item : items) {
            if (!item.isFlagged())
                pl.add(item.getBean());
        }

        // Marks the list as complete so the player gets no further pages.
        pl.setHasMore(false);
        CommonBean bean = new CommonBean();
        // This bean describes where playback comes from: the "download" path plus the album's ids,
        // title and image.
        bean.frmPath = "download";
        bean.rootId = rootId;
        bean.pathId = "8";
        bean.guid = commonBean.guid;
        bean.tableId = commonBean != null ? commonBean.tableId : 0;
        bean.method = 15;
        bean.title = commonBean == null ? "" : commonBean.title;
        bean.imageUrl = commonBean != null ? commonBean.imageUrl : "";
        bean.viewNum = "vv_mine";
        MediaManager.getController().playWithList(getActivity(), bean, pl, index);
    }

    // header entry that opens the download-more page
    private CommonBeanWrapper createPlaceholder() {
        CommonBeanWrapper holder = new CommonBeanWrapper();
        // The flag is what playItem uses to skip this row.
        holder.setFlagged(true);
        return holder;
    }


}
