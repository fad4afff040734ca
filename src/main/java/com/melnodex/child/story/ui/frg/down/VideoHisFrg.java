/*
 * Shows the video play history as an editable list and replays a tapped entry as an album. Each
 * load runs queryItems, which rebuilds historyMap from the history table. openHistoryItem later
 * looks up the tapped bean's id in that map to find the album to play. Data reloads on every
 * onResume, so the list reflects plays made while the fragment was hidden.
 */
package com.melnodex.child.story.ui.frg.down;

import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.AppDatabase;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoHisAdapter;
import com.melnodex.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import entity.HistoryListFactory;

public class VideoHisFrg extends BaseManageFrg {
    /**
     * Keyed by bean id and matches only the rows of the latest query, because queryItems clears it
     * first.
     */
    private HashMap<Integer, AlbumSongList> historyMap = new HashMap<>();

    public static VideoHisFrg newInstance() {

        VideoHisFrg fragment = new VideoHisFrg();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }


    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<ContentItem> queryItems() {
        List<HistoryListFactory> dbItems = AppDatabase.getInstance().historyDao().queryHistory(0);
        // Cleared before the query result is converted, so entries for rows no longer in history
        // do not linger.
        historyMap.clear();
        return HistoryListFactory.toPagedList(dbItems, historyMap);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> beans) {
        AppDatabase.getInstance().historyDao().delete(beans, false);
        return true;
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoHisAdapter(getActivity());
    }

    @Override
    protected void onItemClicked(int position, View view) {
        openHistoryItem(position);
    }


    private void openHistoryItem(int position) {
        ContentItem item = (ContentItem) adapter.getItem(position);
        if (item == null) {
            return;
        }
        CommonBean src = item.getBean();
        AlbumSongList albumSongList = historyMap.get(src.id);
        // A row with no map entry or an empty album does nothing when clicked.
        if (albumSongList == null) {
            return;
        }
        if (albumSongList.size() < 1) {
            return;
        }

        CommonBean parentBook = albumSongList.mParentBook;
        // Tags the album's parent before playback so PlayerManager receives the history source
        // along with it; this is skipped when the album has no parent.
        if (parentBook != null) {
            parentBook.sourceTag = "his_video";
            parentBook.sourceType = 8;
        }

        PlayerManager.getInstance().playAlbum(getActivity(), albumSongList);
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个视频";
    }
}
