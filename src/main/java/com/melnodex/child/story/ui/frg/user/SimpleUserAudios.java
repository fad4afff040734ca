/*
 * Shows one user's albums and songs in a single paged list and lets the viewer play, download,
 * open or delete them. buildRequest fetches pages for userId, and parseResponse appends albums and
 * songs into two PagedLists. updateListState then feeds both lists to the adapter and picks which
 * footer state view is visible. SongActionListener turns row actions into playlist playback,
 * downloads tracked by one shared DownloadController, album navigation, or a confirmed server
 * delete that then drops the item locally. reloadData resets the lists, paging and footer so the
 * next load starts over.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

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
import com.melnodex.child.story.media.PlaylistPlayer;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.JsonUtil;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import download.DownloadChecker;

import functions.ActionCallback;
import functions.BeanWorker;
import functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimpleUserAudios extends SimpleBaseUserFrg {
    /**
     * Stamped onto every parsed song as its source.
     */
    private String source = "";

    public static SimpleUserAudios newInstance(String source) {

        SimpleUserAudios fragment = new SimpleUserAudios();
        fragment.source = source;
        return fragment;
    }

    PagedList<CommonBean> songList = new PagedList<>();
    PagedList<CommonBean> albumList = new PagedList<>();
    /**
     * Created in createAdapter and attached to each bean whose download starts here, so download
     * progress can refresh that bean's row by position.
     */
    DownloadController itemController = null;


    @Override
    protected boolean isPlayPanelEnabled() {
        return true;
    }

    protected static final int PAGE_SIZE = 5;
    private View footerView = null;

    private View firstLoadingView = null;
    private View emptyDataView = null;
    private View loadFailedView = null;
    private View loadingView2 = null;

    /**
     * Rebuilds the adapter data from albums first, then songs, on every call. When hasMore is
     * false, the footer is removed and paging stops until reloadData restores both. An empty
     * adapter shows state 4; otherwise the state is 5 or 2, depending on whether songList has
     * more.
     */
    protected void updateListState(boolean hasMore) {
        List<PagedList<CommonBean>> list = new ArrayList<>();
        list.add(albumList);
        list.add(songList);
        ((UserSongRecyclerAdapter) adapter).setData(list);

        if (!hasMore) {
            adapter.removeFooter();
            canLoadMore = false;
        }
        if (adapter.isEmpty()) {
            showState(4);
        } else {
            showState(songList.HasMore() ? 5 : 2);
        }
    }

    /**
     * Each of the four views inside the footer is shown for one state only (1, 5, 3 or 4), and the
     * footer itself is visible for every state except 2. For example, state 4 shows only the empty
     * view, and state 2 hides the footer. The null checks cover calls made before createAdapter
     * has inflated the footer.
     */
    protected void showState(int state) {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView2 != null) {
            loadingView2.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
        }

        if (footerView != null) {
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
    protected NetworkRequest buildRequest(boolean reset) {
        long id = userId;
        // A userId of 0 produces no request.
        if (id == 0) {
            return null;
        }
        if (reset) {
            // A reset always asks for page 0; otherwise the current pageIndex is used.
            return ApiRequests.getUserAudios(id, 0, pageSize);
        } else {
            return ApiRequests.getUserAudios(id, pageIndex, pageSize);
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {
        if (response == null) {
            // A null response leaves the current state unchanged.
            return getState();
        }
        PagedList<CommonBean> albumBeans = null;
        PagedList<CommonBean> songs = null;
        if (response.has("albumlist")) {
            albumBeans = new JsonListParser2<CommonBean>().parseList(response, "albumlist", CommonBeanParser.getInstance(), null, null);
        }
        if (response.has("list")) {
            songs = new JsonListParser2<CommonBean>().parseList(response, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
                @Override
                public CommonBean work(CommonBean bean, Object worker) {
                    // Each parsed song gets its local download status and path refreshed and is
                    // stamped with this list's source and user id before it is stored.
                    DownloadManager.getInstance().updateStatus(bean);
                    DownloadManager.getInstance().updatePath(bean);
                    bean.source = source;
                    bean.userId = userId;
                    return bean;
                }
            });
        }

        boolean hasMore = JsonUtil.getInt(response, "hasmore", 0) == 1;
        // A page with no albums and no songs shows the empty view and stops paging only when
        // nothing was shown before. If rows already exist, it returns the current state and leaves
        // the lists, footer and canLoadMore as they were.
        if ((albumBeans == null || albumBeans.size() == 0) && (songs == null || songs.size() == 0)) {
            //没有更多数据
            if (adapter == null || adapter.isEmpty()) {
                showState(4);
                canLoadMore = false;
            } else {
                return getState();
            }


            return 2;
        }


        // Pages accumulate: each response is appended after the earlier ones rather than replacing
        // them.
        albumList.appendList(albumBeans);
        songList.appendList(songs);

        updateListState(hasMore);
        return 2;
    }

    @Override
    public void reloadData() {
        // Clears both lists and the adapter, rewinds to page 0, re-adds the footer if
        // updateListState removed it, re-enables paging and scrolls to the top, so the next load
        // starts from a fresh first page.
        albumList.reset();
        songList.reset();
        if (adapter != null) {
            adapter.clear();
        }
        pageIndex = 0;

        if (adapter != null && !adapter.hasFooter()) {
            adapter.setFooterView(footerView);
        }

        canLoadMore = true;
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
    }

    @Override
    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView listView) {
        adapter = new UserSongRecyclerAdapter(getHostActivity(), false);

        // Uses the recyclerView field, which createContentView2 assigns before calling this
        // method.
        footerView = getInflater().inflate(R.layout.view_user_song_footer,recyclerView, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyDataView = footerView.findViewById(R.id.empty_data_layout);
        loadingView2 = footerView.findViewById(R.id.loading_layout);
        adapter.setFooterView(footerView);

        ((UserSongRecyclerAdapter) adapter).setListener(new SimpleUserAudios.SongActionListener());
        // Maps a position to its adapter item and rebinds that whole row.
        itemController = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public void update(int position) {
                adapter.notifyItemChanged(position);
            }
        });
        return adapter;
    }

    class SongActionListener implements UserSongRecyclerAdapter.OnSongActionListener {

        @Override
        public void onSongClick(CommonBean bean) {
            // Plays a copy of the loaded songs, starting at the tapped one. If the id appears more
            // than once, the last match wins; if it is missing, playback starts at 0. Albums are
            // not included.
            PagedList<CommonBean> temp = new PagedList<>();
            //标记当前播放的节目位置
            int startPosition = 0;
            for (int i = 0; i < songList.size(); i++) {
                CommonBean tmpBean = songList.get(i);
                if (tmpBean.id == bean.id)
                    startPosition = i;
                temp.add(tmpBean);
            }
            // A missing contentBean is replaced with an empty CommonBean.
            PlaylistPlayer
                    .getInstance(getHostActivity())
                    .setPlaylist(temp, contentBean == null ? new CommonBean() : contentBean, startPosition);
        }

        @Override
        public void onDownloadClick(CommonBean bean) {
            // Returns here when DownloadChecker rejects the bean, without a toast or a log event.
            if (!DownloadChecker.check(bean, getHostActivity(), "user_audio_download")) {
                return;
            }

            ToastUtil.show(AppStrings.getString(R.string.toast_begin_download_song) + bean.name);
            bean.controller = itemController;
            DownloadManager.getInstance().download(getHostActivity(), bean, contentBean);
            AnalysisLogger.logEvent(0, bean.id, 0);
        }

        @Override
        public void onAlbumClick(CommonBean bean) {
            FragmentNavigator.replaceFragment(getHostActivity(), R.id.list_frag_layout, UserAlbumSongFrg.newInstance(userId, bean.id, bean.name, contentBean));
        }

        @Override
        public void onDeleteClick(CommonBean bean) {
            // Only the confirm button gets a listener, and it deletes through DownloadManager2.
            DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + bean.name + "\"吗？", new DialogButton("确定", new DeleteConfirmListener(bean)), new DialogButton("取消", null));
        }

        class DeleteConfirmListener implements View.OnClickListener {
            final CommonBean bean;

            DeleteConfirmListener(CommonBean bean) {
                this.bean = bean;
            }

            @Override
            public void onClick(View v) {
                DownloadManager2.getInstance().delete(bean, new DeleteCallback());
            }

            class DeleteCallback implements ActionCallback {
                @Override
                public void success() {
                    ToastUtil.show("删除成功");
                    //删除成功后，本地直接删除对应的数据
                    if (bean.type == 101) {
                        // Type 101 beans are removed from albumList and every other type from
                        // songList, matching on id.
                        albumList.delete(new Predicate<CommonBean>() {
                            @Override
                            public boolean matches(CommonBean item) {
                                return item.id == bean.id;
                            }
                        });
                    } else {
                        songList.delete(new Predicate<CommonBean>() {
                            @Override
                            public boolean matches(CommonBean item) {
                                return item.id == bean.id;
                            }
                        });
                    }
                    // Passing true redraws the list without removing the footer or changing
                    // canLoadMore.
                    updateListState(true);
                }

                @Override
                public void onError(int errorId) {
                    // On failure, the local lists are left as they were.
                    ToastUtil.show("删除失败,错误码：" + errorId);
                }
            }
        }
    }
}
