/*
 * Lists the songs of one user album page by page and lets the user play, download or delete them.
 * Pages come from getUserSongList through the base loader's createRequest and parseResponse cycle
 * and accumulate in items. The adapter is refilled from items after each page and after each
 * deletion. Row buttons reach onClick with their CommonBean in the view tag. Downloads attach the
 * shared PlayStateListener so that state changes refresh the matching row, and deletions go
 * through FavoriteManager after a confirmation dialog. The album bean passed to newInstance serves
 * as the parent for playback and download records.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.support.AppGate;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.FavoriteManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.adapter.user.SongEditAdapter;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import com.melnodex.child.story.data.Callbacks.ActionCallback;
import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import org.json.JSONObject;

public class UserAlbumSongsFragment extends BaseLoadableFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private PullAndLoadListView listView;
    private SongEditAdapter adapter;
    private PagedList<CommonBean> items = new PagedList<CommonBean>();
    /**
     * Sent as the second argument of getUserSongList; newInstance also copies it, cast to int,
     * into the album bean's tableId.
     */
    private long ownerId;
    /**
     * Sent as the first argument of getUserSongList and compared with the logged-in uid to decide
     * ownership.
     */
    private long userId;
    private String albumTitle;

    /**
     * False when nobody is logged in; otherwise true only if the current uid equals userId, not
     * ownerId.
     */
    private boolean isOwnerCurrentUser(){
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if(user == null){
            return false;
        }
        return user.getUid() == userId;
    }

    public static UserAlbumSongsFragment newInstance(long userId, long ownerId, String title, CommonBean bean) {
        UserAlbumSongsFragment frg = new UserAlbumSongsFragment();
        frg.ownerId = ownerId;
        frg.albumTitle = title;
        frg.userId = userId;
        // bean is a field this class inherits; it holds the album used as parent for playback and
        // for recordPlay.
        frg.bean = bean;
        if (bean != null) {
            // The int cast keeps the low 32 bits, so ownerId 5 is stored as 5 and 4294967297 as 1.
            bean.tableId = (int) ownerId;
        }
        return frg;
    }

    /**
     * A null response, a missing "list" key, or a page whose curPage is below pageIndex (curPage 1
     * while pageIndex is 2, for example) all leave the state unchanged and append nothing.
     */
    @Override
    protected int parseResponse(JSONObject jo, boolean isInitRequest) {
        if (jo == null)
            return getState();

        PagedList<CommonBean> list = null;
        if (jo.has("list")) {
            list = new ObjectPagedParser<CommonBean>().
                    parseList(jo, "list",
                            CommonBeanParser.getInstance(),
                            null,
                            new ResultCallback<CommonBean>() {
                                @Override
                                public CommonBean onResult(CommonBean bean, Object object) {
                                    // Each parsed song gets the local favorite and download checks
                                    // before the same instance becomes a page element.
                                    StoryLocalManager.getInstance().isFavorite(bean);
                                    StoryLocalManager.getInstance().checkDownloaded(bean);
                                    return bean;
                                }
                            });
        }

        // 网络返回的页码与请求的页码不对应
        if (list == null || list.getCurPage() < pageIndex) {
            return getState();
        }

        items.appendList(list);
        // STATE_EMPTY is returned only when nothing has been loaded in total. A later empty page
        // still returns STATE_CONTENT.
        if(items.size() == 0)  return  STATE_EMPTY;
        // The adapter receives the full accumulated list each time, not just the new page.
        adapter.setItemsList(items);
        return STATE_CONTENT;
    }

    /**
     * Only views carrying a CommonBean tag are handled. The view id then selects download or
     * delete, and any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        final CommonBean bean = (CommonBean) view.getTag();
        if (bean == null) {
            return;
        }

        if (id == R.id.tv_act_download) {
            // AppGate decides from the bean, the activity and the "user_audio_download" key
            // whether to go on; a false result stops here with no toast from this method.
            if (!AppGate.isBeanNotNull(bean, getHostActivity(), "user_audio_download")) {
                return;
            }
            ToastUtils2.showLong(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
            // Pointing the song's mediaSource at downloadController lets its state changes refresh
            // rows of this list.
            bean.mediaSource = downloadController;
            // The song is handed to StoryLocalManager.recordPlay together with the album bean this
            // fragment was created with.
            StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, this.bean);
            AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);

        } else if (id == R.id.tv_act_delete) {
            // Nothing is deleted until the confirm button is tapped; the cancel button carries a
            // null listener.
            DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示",
                    "确定要删除\"" + bean.title + "\"吗？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The deletion is sent through FavoriteManager.submit, and the local
                            // list changes only in onSuccess.
                            FavoriteManager.getInstance().submit(bean, new ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtils2.showLong("删除成功");
                                    // Every item whose tableId matches the deleted song's is
                                    // removed, then the adapter is refilled from items.
                                    items.delete(new ItemFilter<CommonBean>() {
                                        @Override
                                        public boolean accept(CommonBean candidate) {
                                            return candidate.tableId == bean.tableId;
                                        }
                                    });
                                    adapter.setItemsList(items);
                                }

                                @Override
                                public void onFailed(int status) {
                                    // On failure items stay as they were and the status code is
                                    // shown.
                                    ToastUtils2.showLong("删除失败,错误码："+status);
                                }
                            });
                        }
                    }),
                    new DialogButton("取消", null));
        }
    }

    /**
     * Playback receives a fresh PagedList copy of items, so later page loads or deletions do not
     * change the list handed over. position is used unchanged because this list has no header row.
     * Without an album bean, an empty CommonBean is passed as parent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PagedList<CommonBean> list = new PagedList<CommonBean>();
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i));
        }
        CommonBean parentBean = this.bean;

        PlayLauncher.getInstanceFor(getHostActivity()).playChapter(
                list, parentBean == null ? new CommonBean() : parentBean, position);
    }

    /**
     * The first request asks for page 0; later ones use the base class's pageIndex, so pageIndex 2
     * requests page 2.
     */
    @Override
    protected RequestParams createRequest(boolean isInitRequest) {
        RequestParams request = null;
        if (isInitRequest) {
            request = ServerApi.getUserSongList(userId, ownerId, 0, BaseLoadableFragment.pageSize);
        } else {
            request = ServerApi.getUserSongList(userId, ownerId, pageIndex,
                    BaseLoadableFragment.pageSize);
        }

        return request;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        listView = v.findViewById(R.id.content_lv);
        // Refresh is off and autoLoad is cleared, so further pages come from the load-more
        // callback calling loadData.
        listView.setRefreshable(false);
        autoLoad = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Ownership is evaluated once here, so logging in or out later does not update the
        // adapter.
        adapter = new SongEditAdapter(getHostActivity(), isOwnerCurrentUser());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Row buttons report to onClick through this second listener, while taps on the whole row
        // go to onItemClick.
        adapter.setOnItemClickListener2(this);

        // Built here, before any row can be clicked, so onClick always finds a controller to
        // assign. It maps list positions to adapter items and refreshes one row by position.
        downloadController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int pos) {
                listView.refreshItem(pos);
            }

            @Override
            public CommonBean getItem(int pos) {
                return (CommonBean) adapter.getItem(pos);
            }
        });
        return v;
    }

    private PlayStateListener downloadController = null;

    @Override
    public String getTitle() {
        // Falls back to a fixed title when StringUtils.isEmpty reports albumTitle as empty.
        return StringUtils.isEmpty(albumTitle) ? "专辑" : albumTitle;
    }
}
