/*
 * Lists a user's published albums and songs in one recycler adapter, albums first. parseResponse
 * reads the "albumlist" and "list" arrays of each page and appends them to albumList and songList.
 * updateAdapterData then hands both lists to the adapter and picks the footer state. The footer
 * holds loading, loading-more, failed and empty layouts, and setViewState shows the one that
 * matches a state number. WorkActionListener handles download, delete, play and album taps on
 * rows, and reaches back into this fragment's lists and download controller. switchUser is how a
 * user is set: it resets every list and reloads from page 0.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.mgr.DownloadManager2;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import checker.DownloadChecker;
import callback.ActionCallback;
import callback.BeanWorker;
import callback.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户发布的作品页（专辑和单曲）
 */
@Deprecated
public class UserSAudioWorks extends UserScrollSubFrg {

    protected PagedList<CommonBean> dataList = new PagedList<>();
    PagedList<CommonBean> songList = new PagedList<>();
    PagedList<CommonBean> albumList = new PagedList<>();
    long userId;
    /**
     * Extra footer state meaning more data can be loaded; setViewState shows loadingView3 for it.
     */
    protected static final int STATE_LOADING2 = 5;
    private String userName = "";
    /**
     * Built in createAdapter and attached to each bean downloaded from a row, so download updates
     * refresh that row by its adapter index.
     */
    DownloadController downloadHelper = null;
    private View footerView = null;
    private View firstLoadingView = null;
    private View emptyDataView = null;
    private View loadFailedView = null;
    private View loadingView3 = null;

    public static UserSAudioWorks newInstance(String userName) {
        UserSAudioWorks frg = new UserSAudioWorks();
        frg.userName = userName;
        return frg;
    }

    @Override
    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight, int footerHeight) {
        adapter = new UserSongRecyclerAdapter(getHostActivity(), false);
        footerView = getInflater().inflate(R.layout.view_user_song_footer, this.recyclerView, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyDataView = footerView.findViewById(R.id.empty_data_layout);
        loadingView3 = footerView.findViewById(R.id.loading_layout);
        adapter.setFooterView(footerView);
        // With a positive header height, an empty spacer of that height is added as the header. It
        // also takes focus in touch mode.
        if (headerHeight > 0) {
            RelativeLayout headerLayout = new RelativeLayout(getHostActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            View header = new View(getHostActivity());
            headerLayout.addView(header, params);
            headerLayout.setFocusableInTouchMode(true);
            headerLayout.requestFocus();
            adapter.setHeaderView(headerLayout);
        }
        ((UserSongRecyclerAdapter) adapter).setOnSongActionListener(new WorkActionListener(this));
        // Download updates find their bean and refresh their row by adapter index. The index
        // therefore counts the header row too, as the adapter numbers its items.
        downloadHelper = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int index) {
                return (CommonBean) adapter.getItem(index);
            }

            @Override
            public void update(int index) {
                adapter.notifyItemChanged(index);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Both overloads return false, so focus or child rectangle requests never scroll the list,
        // including the focus the header takes.
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                return false;
            }
        };
    }

    /**
     * Resets paging to 0 and clears the adapter and scroll position. dataList, albumList and
     * songList are replaced with empty lists.
     */
    public void resetData() {
        pageIndex = 0;
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
        dataList = new PagedList<>();
        albumList = new PagedList<>();
        songList = new PagedList<>();
    }

    protected void updateAdapterData() {
        // This local list shadows the dataList field. The adapter receives albumList and songList
        // in that order, so albums render above songs.
        List<PagedList<CommonBean>> dataList = new ArrayList<>();
        dataList.add(albumList);
        dataList.add(songList);
        ((UserSongRecyclerAdapter) adapter).setData(dataList);
        if (!albumList.HasMore()) {
            songList.HasMore();
        }
        // The footer shows loading-more (5) while songList reports more pages, otherwise state 2
        // hides the footer. An empty adapter then overrides either choice with 4. For example, 2
        // albums and 0 songs with no more pages gives 2 and a hidden footer.
        setViewState(songList.HasMore() ? STATE_LOADING2 : 2);
        if (adapter.isEmpty()) {
            setViewState(4);
        }
    }

    public void switchUser(long userId) {
        // Switching to the same user skips the reload only when rows are already shown; the same
        // user with an empty adapter is fetched again.
        if (this.userId == userId && (adapter != null && !adapter.isEmpty())) {
            return;
        }
        this.userId = userId;
        resetData();
        loadRemote();
    }

    // 1 首次加载, 2 已加载, 3 加载失败, 4 空数据, 5 加载更多
    protected void setViewState(int state) {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView3 != null) {
            loadingView3.setVisibility(state == STATE_LOADING2 ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            // The whole footer is hidden only in state 2. In any other state it stays visible with
            // the one matching child layout. For example, state 3 shows only loadFailedView inside
            // it.
            footerView.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyDataView != null) {
            emptyDataView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected NetworkRequest buildRequest(boolean isFirstPage) {
        if (isFirstPage) {
            // The first page always requests index 0; later pages use the inherited pageIndex and
            // pageSize.
            return ApiRequests.getUserAudioWorks(userId, 0, pageSize);
        }
        return ApiRequests.getUserAudioWorks(userId, pageIndex, pageSize);
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isFirstPage) {
        if (response == null) {
            return getState();
        }
        PagedList<CommonBean> tlist = null;
        // Each section is parsed only if its key is present, so a page may carry albums, songs,
        // both or neither.
        if (response.has("albumlist")) {
            @SuppressWarnings("deprecation")
            JsonListParser2<CommonBean> albumParser = new JsonListParser2<>();
            tlist = albumParser.parse(response, "albumlist", CommonBeanParser.create(), null, null);
        }
        PagedList<CommonBean> tlist2 = null;
        if (response.has("list")) {
            @SuppressWarnings("deprecation")
            JsonListParser2<CommonBean> dataParser = new JsonListParser2<>();
            tlist2 = dataParser.parse(response, "list", CommonBeanParser.create(), null, new BeanWorker<CommonBean>() {

                @Override
                public CommonBean work(CommonBean bean, Object p) {
                    DownloadManager.getInstance().applyDownloadState(bean);
                    DownloadManager.getInstance().applyLocalState(bean);
                    bean.author = userName;
                    bean.uid = userId;
                    return bean;
                }
            });
        }

        // When both sections come back empty and nothing is shown yet, the empty footer is set
        // directly but 2 is returned. With rows already shown, the state is left unchanged.
        if ((tlist == null || tlist.size() == 0) && (tlist2 == null || tlist2.size() == 0)) {
            if (adapter == null || adapter.isEmpty()) {
                setViewState(4);
                return 2;
            }
            return getState();
        }
        albumList.appendList(tlist);
        songList.appendList(tlist2);
        updateAdapterData();
        return 2;
    }

    /**
     * Static nested class that keeps an explicit reference to the fragment, through which every
     * action reaches its lists, host activity and contentBean.
     */
    static class WorkActionListener implements UserSongRecyclerAdapter.OnSongActionListener {

        final UserSAudioWorks works;

        WorkActionListener(UserSAudioWorks works) {
            this.works = works;
        }

        @Override
        public void onDownload(CommonBean bean) {
            // 下载
            if (!DownloadChecker.canDownload(bean, works.getHostActivity(), "user_audio_download")) {
                return;
            }
            ToastUtil.show(AppStrings.getString(R.string.toast_begin_download_song) + bean.name);
            // Set before download starts, so updates from this download go to this fragment's
            // controller and refresh the right row.
            bean.downloadController = works.downloadHelper;
            DownloadManager.getInstance().download(works.getHostActivity(), bean, works.contentBean);
            AnalysisLogger.logDownload(0, bean.rid, 0);
        }

        static class DeleteClickListener implements View.OnClickListener {

            final CommonBean bean;
            final WorkActionListener listener;

            DeleteClickListener(WorkActionListener listener, CommonBean bean) {
                this.listener = listener;
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                DownloadManager2.getInstance().delete(bean, new ActionCallback() {
                    @Override
                    public void success() {
                        ToastUtil.show("删除成功");
                        // Removes every entry with the deleted bean's rid: from albumList when
                        // resType is 101, otherwise from songList. updateAdapterData then redraws
                        // both lists and recomputes the footer.
                        if (DeleteClickListener.this.bean.resType == 101) {
                            listener.works.albumList.delete(new Predicate<CommonBean>() {
                                @Override
                                public boolean matches(CommonBean element) {
                                    return element.rid == DeleteClickListener.this.bean.rid;
                                }
                            });
                        } else {
                            listener.works.songList.delete(new Predicate<CommonBean>() {
                                @Override
                                public boolean matches(CommonBean element) {
                                    return element.rid == DeleteClickListener.this.bean.rid;
                                }
                            });
                        }
                        listener.works.updateAdapterData();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // On failure the lists are left untouched and only the error code is
                        // shown.
                        ToastUtil.show("删除失败,错误码：" + errorCode);
                    }
                });
            }
        }

        @Override
        public void onDelete(CommonBean bean) {
            DuoDialog dialog = DuoDialog.create(works.getHostActivity(), R.id.common_dialog);
            // Only the confirm button deletes; cancel has no listener.
            DialogButton btn1 = new DialogButton("确定", new DeleteClickListener(this, bean));
            DialogButton btn2 = new DialogButton("取消", null);
            dialog.show("提示", "确定要删除\"" + bean.name + "\"吗？", btn1, btn2);
        }

        @Override
        public void onPlay(CommonBean bean) {
            // The queue is a copy of songList only, so albums are never queued. playIndex is the
            // last song whose rid matches, or 0 if none does. For example, rids [7, 9, 7] with rid
            // 7 tapped give index 2.
            PagedList<CommonBean> list = new PagedList<>();
            int playIndex = 0;
            for (int i = 0; i < works.songList.size(); i++) {
                CommonBean item = works.songList.get(i);
                if (item.rid == bean.rid) {
                    playIndex = i;
                }
                list.add(item);
            }
            PlayerManager.with(works.getHostActivity()).play(list, works.contentBean != null ? works.contentBean : new CommonBean(), playIndex);
        }

        @Override
        public void onAlbumClick(CommonBean bean) {
            // Opens the album's song list for this user in list_frag_layout, passing the album rid
            // and name plus contentBean.
            FragmentNavigator.addFragment(works.getHostActivity(), R.id.list_frag_layout, UserAlbumSongFrg.newInstance(works.userId, bean.rid, bean.name, works.contentBean));
        }

    }
}
