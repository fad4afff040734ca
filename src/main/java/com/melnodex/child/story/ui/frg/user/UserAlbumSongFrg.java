/*
 * Shows the songs of one album and lets the viewer download them or, through a confirm dialog,
 * delete them. Pages come through LoadableFrg from buildRequest and parseResponse. DownloadManager
 * records and persists each song while it is parsed, and the song is then appended to songList,
 * which feeds the adapter through setItems. Row buttons carry their song as a view tag and reach
 * onClick, and each started download gets a DownloadController that maps positions to adapter
 * items and refreshes single rows. Tapping a row plays a copy of songList from that position.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.mgr.DownloadManager2;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayHelper;
import com.melnodex.child.story.ui.adapter.user.UserAlbumSongAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.json.JSONObject;

import download.DownloadChecker;
import callbacks.ActionCallback;
import callbacks.BeanWorker;
import callbacks.Predicate;

public class UserAlbumSongFrg extends LoadableFrg implements AdapterView.OnItemClickListener, View.OnClickListener {
    private PullAndLoadListView listView;
    private UserAlbumSongAdapter songAdapter;
    private long albumId;
    private long userId;
    private String title3;
    private DownloadController listController = null;

    private PagedList<CommonBean> songList = new PagedList<>();

    private boolean isOwner() {
        // True only when a user is logged in and their uid equals the album owner's userId.
        DuoUser user = UserManager.getInstance().getUser();
        if (user == null)
            return false;

        return user.getUid() == userId;
    }

    public static UserAlbumSongFrg newInstance(long userId, long albumId, String title, CommonBean catBean) {
        // contentBean is the passed catBean itself, and its id is overwritten with albumId cast to
        // int; with a null catBean, contentBean stays null.
        UserAlbumSongFrg newFragment = new UserAlbumSongFrg();
        newFragment.albumId = albumId;
        newFragment.title3 = title;
        newFragment.userId = userId;
        newFragment.contentBean = catBean;
        if (catBean != null) {
            newFragment.contentBean.id = (int) albumId;
        }
        return newFragment;
    }

    @Override
    protected NetworkRequest buildRequest(boolean isUpdate) {
        // Update loads restart at page 0; other loads use the current pageIndex.
        if (isUpdate) {
            return ApiRequests.getAlbumSongs(userId, albumId, 0, this.pageSize);
        }
        return ApiRequests.getAlbumSongs(userId, albumId, this.pageIndex, this.pageSize);
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        listView = contentView.findViewById(R.id.content_lv);
        // Pull-to-refresh is off and shouldReload is cleared; further pages load only through the
        // load-more callback.
        listView.setRefreshable(false);
        shouldReload = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // isOwner is evaluated once, when the adapter is created.
        songAdapter = new UserAlbumSongAdapter(getHostActivity(), isOwner());
        listView.setAdapter(songAdapter);
        listView.setOnItemClickListener(this);

        songAdapter.setClickListener(this);
        // The controller looks songs up through the adapter and refreshes one row by position via
        // listView.updateItem; it is attached to each song whose download starts in onClick.
        listController = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int pos) {
                return (CommonBean) songAdapter.getItem(pos);
            }

            @Override
            public void update(int pos) {
                listView.updateItem(pos);
            }
        });

        return contentView;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean is_update) {
        if (response == null) {
            return getState();
        }
        PagedList list = null;
        if (response.has("list")) {
            list = new JsonListParser2<>().parseList(response, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
                @Override
                public CommonBean work(CommonBean bean, Object param) {
                    // Each song is recorded and persisted by DownloadManager as it is parsed,
                    // before it is added to songList.
                    DownloadManager.getInstance().record(bean);
                    DownloadManager.getInstance().persist(bean);
                    return bean;
                }
            });
        }
        // A missing or stale page keeps the current state; otherwise the page joins songList, and
        // the empty state is chosen only when no song has arrived across all pages.
        if (list == null || list.getCurPage() < this.pageIndex) {
            return getState();
        }
        songList.appendList(list);
        // 4: empty state, 2: content state
        if (songList.size() == 0) {
            return 4;
        }

        // setItems gets the whole accumulated list each time, not just the new page.
        songAdapter.setItems(songList);
        return 2;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Row buttons carry their song as the view tag; a click with no tag is ignored.
        final CommonBean item = (CommonBean) v.getTag();
        if (null == item) {
            return;
        }
        if (id == R.id.tv_act_download) {
            // When DownloadChecker.check fails nothing else happens; otherwise the controller is
            // attached to the item before startDownload, so its row callbacks apply to that song.
            if (!DownloadChecker.check(item, getHostActivity(), "user_audio_download")) {
                return;
            }
            ToastUtil.showMessage(AppStrings.getString(R.string.toast_begin_download_song) + item.name);
            item.downloadController = listController;
            DownloadManager.getInstance().startDownload(getHostActivity(), item, this.contentBean);
            AnalysisLogger.log(0, item.id, 0);
        } else if (id == R.id.tv_act_delete) {
            // Deletion runs only after the confirm button; the cancel button has no listener.
            DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + item.name + "\"吗？", new DialogButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager2.getInstance().delete(item, new ActionCallback() {
                        @Override
                        public void success() {
                            ToastUtil.showMessage("删除成功");
                            // On success every song with the same id is removed from songList and
                            // the adapter is refilled; on failure only the error code is shown and
                            // the list is left as it was.
                            songList.delete(new Predicate<CommonBean>() {
                                @Override
                                public boolean test(CommonBean bean) {
                                    return bean.id == item.id;
                                }
                            });
                            songAdapter.setItems(songList);
                        }

                        @Override
                        public void onFailure(int code) {
                            ToastUtil.showMessage("删除失败,错误码：" + code);
                        }
                    });
                }
            }), new DialogButton("取消", null));
        }
    }

    @Override
    public String getTitleText() {
        // Falls back to a fixed title when none was given.
        return StringUtils.isEmpty(title3) ? "专辑" : title3;
    }


    @Override
    protected boolean isPlayPanelEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays from a new list holding songList's items, so later deletes or page loads do not
        // change that list; a null contentBean is replaced by an empty bean.
        PagedList<CommonBean> albumList = new PagedList<>();
        for (int i = 0; i < songList.size(); ++i) {
            albumList.add(songList.get(i));
        }
        PlayHelper.getInstance(getHostActivity()).play(albumList, this.contentBean == null ? new CommonBean() : this.contentBean, position);
    }

}
