/*
 * Lists user-uploaded songs ranked by hot or new, in pages. Each parsed page has its download
 * state synced, is appended to songList, and displayList is rebuilt from it for playback. Buttons
 * inside a row start a download, share, or open the uploader's page or album. A row click plays
 * either every resType 1002 item as an album or the display list from the clicked song.
 * Download-update events patch the matching rows in place.
 */
package com.melnodex.child.story.ui.frg.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.PlayHelper;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.LoginNav;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import function.BeanWorker;
import function.Predicate;

public class UserSongRankFrg extends DuoHomeListViewFrg {
    /**
     * Chooses the hot or new endpoint in buildRequest, and the folder title and id used for
     * playback.
     */
    private boolean isHotSort = true;
    /**
     * Collects every page received so far; loadRemote rebinds it from memory when it is not empty.
     */
    private PagedList<CommonBean> songList = new PagedList<>();

    private LinearLayout layout;
    private int selectedTab;
    /**
     * Rebuilt from the whole songList on each parsed page and filtered on resType against 1002;
     * onItemClick plays from it for items that are not 1002.
     */
    PagedList<CommonBean> displayList = new PagedList<>();

    public static UserSongRankFrg newInstance(CommonBean urlItem, boolean isHotSort) {
        UserSongRankFrg frg = new UserSongRankFrg();
        frg.contentBean = urlItem;
        frg.isHotSort = isHotSort;
        frg.showStatus =false;
        return frg;
    }

    private LinearLayout createHeaderLayout() {
        LinearLayout view = new LinearLayout(getHostActivity());
        return view;
    }


    @Override
    protected boolean isPlayPanelEnabled() {
        // History sources always show the play panel; other sources defer to the parent.
        if (isHistoryAudio()) {
            return true;
        }
        return super.isPlayPanelEnabled();
    }

    @Override
    protected NetworkRequest buildRequest(boolean refresh) {
        // A refresh always asks for page 0; otherwise pageIndex is used, so pageIndex 2 with
        // pageSize 20 asks for page 2 of 20 items.
        if (refresh) {
            if (isHotSort) {
                return ApiRequests.getHotUserAudios(0, pageSize);
            } else {
                return ApiRequests.getNewUserAudios(0, pageSize);
            }
        } else {
            if (isHotSort) {
                return ApiRequests.getHotUserAudios(pageIndex, pageSize);
            } else {
                return ApiRequests.getNewUserAudios(pageIndex, pageSize);
            }
        }
    }

    @Override
    protected void loadRemote() {
        // The adapter is cleared first, then refilled from the cached songList with state 2 and no
        // request; only an empty cache goes to the network.
        if (adapter != null) {
            adapter.clearData();
        }
        if (songList != null && songList.size() > 0) {
            bindSongList();
            updateState(2);
        } else {
            super.loadRemote();
        }
    }


    private void bindSongList() {
        if (adapter != null && songList != null) {
            adapter.setData(songList);
            listView.setHasMore(songList.HasMore());
        }
    }

    @Override
    protected boolean isDataLoaded() {
        // History sources always report not loaded; other sources use the parent's answer.
        if (isHistoryAudio()) {
            return false;
        }
        return super.isDataLoaded();
    }

    @Override
    protected int parseResponse(JSONObject jsonObject, boolean isLoadMore) {
        // A null response leaves the current state unchanged.
        if (jsonObject == null) {
            return getState();
        }
        PagedList<CommonBean> songs = null;
        if (jsonObject.has("list")) {
            JsonListParser2<CommonBean> parser = new JsonListParser2<>();
            // Each parsed bean gets its download state and progress from DownloadManager, so rows
            // show downloads already in progress.
            songs = parser.parse(jsonObject, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
                @Override
                public CommonBean work(CommonBean o, Object contextData) {
                    DownloadManager.getInstance().syncDownloadState(o);
                    DownloadManager.getInstance().syncDownloadProgress(o);
                    return o;
                }
            });
        }

        // A page is kept only if its curPage is at least pageIndex and an adapter exists;
        // otherwise it is dropped and the state is unchanged.
        if (songs != null && songs.getCurPage() >= pageIndex && adapter != null) {
            songList.appendList(songs);
            displayList.clear();
            displayList.addAll(songList);
            CollectionUtils.filter(displayList, new Predicate<CommonBean>() {
                @Override
                public boolean test(CommonBean o) {
                    return o.resType != 1002;
                }
            });

            // Returns 4 when nothing has been collected; otherwise it binds the list and returns
            // 2, the same code loadRemote uses after rebinding.
            if (songList == null || songList.size() == 0) {
                return 4;
            } else {
                bindSongList();
                return 2;
            }
        } else {
           return getState();
        }
    }

    @Override
    protected void onListViewCreated(View view) {
        // The controller maps a row position to its adapter bean and refreshes that row. onClick
        // attaches it to each download it starts.
        controller = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int pos) {
                return (CommonBean) adapter.getItem(pos);
            }

            @Override
            public void update(int pos) {
                listView.refreshItem(pos);
            }
        });
    }

    private boolean isHistoryAudio() {
        return contentBean != null && (TextUtils.equals(contentBean.source, "his_audio_user")
                || TextUtils.equals(contentBean.source, "his_audio"));
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new UserSongAdapter(getHostActivity());
    }

    private DownloadController controller = null;

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        final CommonBean o = (CommonBean) v.getTag();
        if (o != null) {
            switch (id) {
                case R.id.tv_act_download:
                    CommonBean download = o;
                    // A failed check stops the click before anything is downloaded; the string
                    // tags where the download came from.
                    if (!guard.DownloadChecker.check(download, getHostActivity(), "user_audio_download")) {
                        return;
                    }
                    // A song that is in state 1 or already has progress is not started again.
                    if (download.downState == 1 || download.downProgress > 0) {

                        return;
                    }
                    ToastUtil.show(AppStrings.getString(R.string.toast_begin_download_song) + download.name);
                    download.downloadController = controller;
                    DownloadManager.getInstance().startDownload(getHostActivity(), download, contentBean);
                    AnalysisLogger.logEvent(0,
                            download.id, 0);
                    break;
                case R.id.tv_share:
                    ShareUtils.share(getHostActivity(), o, contentBean, 3);
                    break;
                case R.id.layout_user_panel:
                    // Without contentBean the root id falls back to 0.
                    LoginNav.openUserPage(getHostActivity(), contentBean != null ? contentBean.rootId : 0,
                            o.uid, o.userName);
                    break;
                case R.id.tv_act_album:
                    FragmentNavigator.addFragment(getHostActivity(), R.id.app_child_layout,
                            UserAlbumSongFrg.newInstance(o.uid, o.albumId, o.albumName, contentBean));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes songList, which matches the rows because bindSongList hands songList to
        // the adapter.
        CommonBean current = songList.get(position);
        if (current.resType == 1002) {
            PagedList<CommonBean> list = new PagedList<>();

            // For songList [A(1002), B, C(1002)] with C clicked, list becomes [A, C] and
            // focusIndex is 1.
            int focusIndex = 0;
            for (CommonBean bean : songList) {
                if (bean.resType == 1002) {
                    if (bean.id == songList.get(position).id) {
                        focusIndex = list.size();
                    }
                    list.add(bean);
                }
            }
            // The 1002 items play as one list under a type-103 folder with source "user_rank".
            CommonBean folder = new CommonBean.CommonBeanBuilder().setType(103)
                                                                  .setSource("user_rank")
                                                                  .setRootId(contentBean != null ? contentBean.rootId : 0)
                                         .build();
            AlbumSongList albumSongList = new AlbumSongList(
                    folder, list, focusIndex);
            PlayerManager.getInstance().play(getHostActivity(), albumSongList);
        } else {
            // Other items play under a type-101 folder titled by the sort, with id 1 for hot and 2
            // for new.
            CommonBean folder = new CommonBean(0, 101, isHotSort ? "最热" : "最新", "");
            folder.source = contentBean == null ? "default" : contentBean.source;
            folder.rootId = contentBean == null ? 0 : contentBean.rootId;
            folder.id = isHotSort ? 1 : 2;
            CommonBean play = songList.get(position);
            // The clicked song is looked up in displayList by id and played from that index; if no
            // id matches, nothing plays.
            for (int i = 0; i < displayList.size(); i++) {
                if (displayList.get(i).id == play.id) {
                    PlayHelper.with(getHostActivity()).play(displayList, folder, i);
                    return;
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(MessageEvents.DownloadUpdateEvent event) {
        CommonBean bean = event.getBean();
        if (bean == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); ++i) {
            CommonBean album = adapter.getItem(i);
            // Every row with a matching id copies the new progress and state and is redrawn.
            if (album != null && album.id == bean.id) {
                album.downProgress = bean.downProgress;
                album.downState = bean.downState;
                listView.refreshItem(i);
            }
        }
    }
}
