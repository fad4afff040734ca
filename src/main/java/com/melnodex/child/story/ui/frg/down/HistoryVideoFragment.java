package com.melnodex.child.story.ui.frg.down;

import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.HistoryAdapter;
import com.melnodex.ui.utils.ViewUtils;
import history.HistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的视频-播放记录
 */
public class HistoryVideoFragment extends AudioListFragment {

    /**
     * Filled by HistoryRecord.toItemList on every load; cleared first so entries from an earlier
     * load never survive into a new one.
     */
    private HashMap<Integer, PlayList> mediaByPosition = new HashMap<>();
    private List<HistoryRecord> records;

    @Override
    protected View createEmptyView() {
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(emptyView, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return emptyView;
    }

    public static HistoryVideoFragment newInstance() {
        return new HistoryVideoFragment();
    }

    @Override
    protected BaseDownAdapter createAdapter() {
        return new HistoryAdapter(getActivity());
    }

    @Override
    protected String getEmptyHint() {
        return getResources().getString(R.string.at_least_select_one_video);
    }

    /**
     * Replaces records and rebuilds the play list map together; playItem looks the tapped row's
     * record up in records.
     */
    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        records = DatabaseManager.getInstance().getDataHelper().getRecentPlays(50);
        mediaByPosition.clear();
        return HistoryRecord.toItemList(records, mediaByPosition);
    }

    @Override
    protected boolean saveSelected(ArrayList<CommonBean> selectList) {
        DatabaseManager.getInstance().getDataHelper().deleteBeans(selectList, false);
        return true;
    }

    @Override
    protected void onItemClicked(int position, View view) {
        playItem(position);
    }

    /**
     * Plays the record of the tapped row: a video row's guid is its record's resourceId (the id
     * that deletion goes by), so rows left after a deletion still find their own record.
     */
    private void playItem(int position) {
        String guid = adapter.getItem(position).getBean().guid;
        HistoryRecord r = null;
        for (int i = 0; r == null && i < records.size(); i++) {
            if (guid.equals("" + records.get(i).getResourceId())) {
                r = records.get(i);
            }
        }
        CommonBean bean = HistoryRecord.toCommonBean(r);
        VideoAlbum video = VideoAlbum.fromCommonBean(bean);
        // Fixed origin values tag this play as coming from the history list, whatever the record's
        // own origin was.
        video.from = "his_list_video";
        video.rootid = 8;
        video.pathid = "8";
        video.vv = "vv_mine";
        PlayActivity.startVideo(getContext(), video);
    }

    /**
     * Reloads after the base onResume has run, so history added elsewhere shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
