/*
 * Lists downloaded audio collections, read from the download database as collections of type 3.
 * Deleting removes the selected beans as favorites of that same type 3. A tap opens the
 * collection's audio page.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.View;

import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.DownCollectionAdapter;
import history.CollectedStory;

import java.util.ArrayList;

public class DownloadAudioFragment extends AudioListFragment {

    @Override
    protected BaseDownAdapter createAdapter() {
        return new DownCollectionAdapter(getActivity());
    }

    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        return CollectedStory.toBeanList(DatabaseManager.getInstance().getDownloadHelper().getCollectionsByType(3));
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        // The boolean result decides in deleteSelected whether the on-screen list is replaced.
        return StoryLocalManager.getInstance().removeFavorites(beans, 3);
    }

    @Override
    protected void onItemClicked(int position, View view) {
        CommonBeanWrapper wrapper = adapter.getDataList().get(position);
        // The source path and root id are set only on a present bean; startAudio is called either
        // way.
        if (wrapper.getBean() != null) {
            wrapper.getBean().frmPath = "down_audio";
            wrapper.getBean().rootId = 8;
        }
        // 跳转到音频列表
        MgtContainerActivity.startAudio(getActivity(), wrapper.getBean());
    }

    public static DownloadAudioFragment newInstance() {
        return new DownloadAudioFragment();
    }

    @Override
    protected String getEmptyHint() {
        // Shown by deleteSelected when it is called with nothing selected.
        return "请至少选择一个音频合集";
    }
}
