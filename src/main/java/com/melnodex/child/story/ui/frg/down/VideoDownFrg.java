/*
 * Manage list for one video album. readArguments builds the album bean from the fragment arguments
 * before queryItems uses its id to read the album's download entries and put an empty header row
 * in front of them. Outside edit mode, a tap on the header opens the album's download-more page,
 * and a tap on any other row plays the album's cached videos starting at that row. setAllSelected
 * removes the header when edit mode turns on and inserts it again when it turns off, so selection
 * and delete work on video rows only. Finished downloads, received through EventBus, reload the
 * list.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.down.BaseEditAdapter;
import com.melnodex.child.story.ui.adapter.down.VideoDownAdapter;
import com.melnodex.child.story.base.db.AppDatabase;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import convert.DownloadListConverter;

/**
 * 视频专辑缓存页面。
 * <p>
 * 首项为头部入口，其余为已缓存的视频。
 * 操作：单集点击 → 播放；批量删除。
 * 头部在编辑模式切换时通过 {@link #setAllSelected(boolean)} 移除/插入。
 * </p>
 */
public class VideoDownFrg extends BaseManageFrg {

    @Nullable
    @Override
    protected String getEmptyHint() {
        return "请至少选择一个视频";
    }
    public int albumId;
    private CommonBean albumBean;
    private HashMap<Integer, AlbumSongList> mediaInfoMap = new HashMap<>();

    public static VideoDownFrg newInstance() {
        return new VideoDownFrg();
    }

    @Override
    protected void onItemClicked(int position, View view) {
        // Row 0 is the header while not editing.
        if (position == 0) {
            openAlbumDetail();
        } else {
            // Subtracts one because the header is not in the played list: tapping row 3 plays from
            // index 2, the third video.
            downloadSelected(position - 1);
        }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(DownloadEvents.DownFinEvent event) {
        loadData();
    }

    @Override
    protected void readArguments() {
        Bundle args = getArguments();
        // Without arguments albumBean stays null.
        if (args == null) return;

        // Runs before the adapter is filled, so queryItems can read albumBean.id.
        albumBean = CommonBean.fromBundle(args);
    }

    @Override
    protected BaseEditAdapter createAdapter() {
        return new VideoDownAdapter(getActivity());
    }

    @Override
    protected View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_list_empty_view, null);
        ViewUtils.setText(view, R.id.empty_indicate_tv, getString(R.string.his_empty_video_hint));
        return view;
    }

    @Override
    protected PagedList<ContentItem> queryItems() {
        PagedList<ContentItem> dataList = DownloadListConverter.toItemList(
                AppDatabase.getInstance().getDownloadDao().queryByAlbum(albumBean.id));
        // The header is added on every reload, so loadData always rebuilds it at index 0.
        dataList.add(0, createHeaderItem());
        return dataList;
    }

    @Override
    public void setAllSelected(boolean isSelected) {
        /*进入编辑模式时移除头部，退出时重新插入*/
        List list = adapter.getDataList();
        // Nothing is removed or inserted when the list is empty.
        if(list != null && list.size() > 0) {
            if(isSelected) {
                list.remove(0);
            } else {
                list.add(0, createHeaderItem());
            }
        }

        // The base call then clears every flag and switches edit mode after the header change.
        super.setAllSelected(isSelected);
    }

    @Override
    protected boolean deleteItems(ArrayList<CommonBean> selectedItems) {
        // clearAlbum is true only when a non-empty selection matches the adapter count; with the
        // header removed in edit mode, that means every video of the album is selected.
        boolean clearAlbum = selectedItems != null && selectedItems.size() != 0 && selectedItems.size() == adapter.getItemCount();
        DownloadManager.getInstance().enqueueWithAlbum(selectedItems, clearAlbum, albumBean, 2);
        // Always reports success, so the base class drops the selected rows right away.
        return true;
    }

    private ContentItem createHeaderItem() {
        ContentItem c = new ContentItem();
        // The header flag is how downloadSelected tells this row apart from the videos.
        c.setHeader(true);
        return c;
    }

    /**
     * 跳转到专辑详情页面。
     */
    private void openAlbumDetail() {
        // Opens the download-more page for this album id, then logs the album id and name as an
        // analytics event.
        ContainerActivity.openDownMore(getActivity(), albumBean.id);

        MobclickAgent.onEvent(
                getActivity(),
                "down_more_click",
                new HashMap<String, String>() {{
                    put("video_pid", "" + albumBean.id);
                    put("video_pname", albumBean.name);
                }});
    }

    private void downloadSelected(int pos) {
        ArrayList<ContentItem> dataList = adapter.getDataList();
        PagedList<CommonBean> beans = new PagedList<>();
        for (ContentItem ci : dataList) {
            // Header rows are skipped so list indexes line up with the position passed in.
            if (ci.isHeader()) continue;
            beans.add(ci.getBean());
        }
        // The list is marked as having no more pages.
        beans.setHasMore(false);
        CommonBean initBean = new CommonBean();
        initBean.source = albumBean == null ? "down_video" : albumBean.source;
        initBean.albumId = albumId;
        initBean.parentId = albumBean.parentId;
        initBean.id = albumBean != null ? albumBean.id : 0;
        // The start bean carries the album's id, name and picture with method 15; its source falls
        // back to down_video when there is no album bean.
        initBean.method = 15;
        initBean.name = albumBean == null ? "" : albumBean.name;
        initBean.picUrl = albumBean != null ? albumBean.picUrl : "";
        /*从指定位置开始播放已缓存的视频*/
        PlayerManager.getInstance().play(getActivity(), initBean, beans, pos);
    }
}
