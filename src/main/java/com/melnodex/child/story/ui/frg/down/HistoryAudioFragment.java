/*
 * Lists recently played albums from the data helper and deletes selected ones through it. A tap
 * tags the bean with a source path and root id 8. It then opens one of two pages depending on the
 * bean's tableId.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.HistoryAudioAdapter;
import history.HistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class HistoryAudioFragment extends AudioListFragment {

    @Override
    protected BaseDownAdapter createAdapter() {
        return new HistoryAudioAdapter(getActivity());
    }

    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        // Passing null as the second argument makes it build the item list from the recent albums
        // alone.
        return HistoryRecord.toItemList(DatabaseManager.getInstance().getDataHelper().getRecentAlbums(), null);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        DatabaseManager.getInstance().getDataHelper().deleteBeans(beans, true);
        // Always reports success, so deleteSelected always updates the list after the delete.
        return true;
    }

    @Override
    protected void onItemClicked(int position, View view) {
        List<CommonBeanWrapper> list = adapter.getDataList();
        CommonBeanWrapper bwrp = list.get(position);
        CommonBean bean = bwrp.getBean();
        // tableId 34 opens the audio story page; any other id opens the book list at the wrapper's
        // stored position.
        if (bean.tableId == 34) {
            bean.frmPath = "his_audio_user";
            bean.rootId = 8;
            ContainerActivity.startAudioStory(getActivity(), bean);
        } else {
            bean.frmPath = "his_audio";
            bean.rootId = 8;
            ContainerActivity.startBookList(getActivity(), bean, bwrp.getPosition());
        }
    }

    public static HistoryAudioFragment newInstance() {
        return new HistoryAudioFragment();
    }

    @Override
    protected String getEmptyHint() {
        // Shown by deleteSelected when it is called with nothing selected.
        return "请至少选择一个音频";
    }
}
