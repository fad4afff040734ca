/*
 * Shows one album's episodes in a two-column grid, loading pages from the network through
 * buildRequest and parseResponse and appending them to the adapter. The first parsed response also
 * yields the album itself, which is saved and placed at index 0 ahead of the episodes; click
 * handling and the play list depend on that offset. Scrolling to the end while hasMore is true
 * calls loadData for the next page. The fragment stays registered with EventBus for its whole life
 * so play events update the header's current-episode notice, and the title-bar right button
 * toggles the album's favorite/download state.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.BeanWorker;
import check.DownloadChecker;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.StoryApplication;
import com.melnodex.child.story.base.analysis.AnalysisHelper;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.messagemgr.events.PlayEvents;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.CartoonlistAdapterN;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonlistFrgN extends LoadableFrg {
    public static final String TAG = CartoonlistFrgN.class.getSimpleName();
    protected String subtitle = "";
    protected CartoonlistAdapterN adapter;
    protected DuoRecycleView recyclerView;
    public AlbumSongList playList;
    private GridLayoutManager layoutManager;
    /**
     * Connects the shared download controller to this grid: positions map to adapter items, and an
     * update redraws only that cell, passing 1 as the change payload.
     */
    private DownloadController downloadController = new DownloadController(new DownloadController.Callback2() {

        @Override
        public CommonBean getItem(int pos) {
            return adapter.getItem(pos);
        }

        @Override
        public void update(int pos) {
            adapter.notifyItemChanged(pos, 1);
        }
    });
    /**
     * Set on the first response so the album header is parsed, saved and inserted only once.
     */
    private boolean has_parsed_album = false;
    /**
     * Mirrors HasMore from the last appended page and gates the scroll-triggered loadData.
     */
    public boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscription spans the fragment's
        // lifetime rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().release();
    }

    /**
     * Reads this album's saved play state from DataManager by id, so the notice shows the last
     * played episode before any play event arrives.
     */
    private void loadCurrentPlay() {
        if (contentBean == null) return;
        AlbumSongList currentPlay = DataManager.Ins.load(contentBean.id);
        showCurrentEpisode(currentPlay);
    }

    private void showCurrentEpisode(AlbumSongList currentPlay) {
        if (currentPlay != null) {
            // Kept so playLastPlay can resume this list.
            playList = currentPlay;
            CommonBean curPlayBean = currentPlay.getCurBean();
            if (curPlayBean != null) {
                // getCurIndex is zero-based, so index 0 is shown as episode 1; row 0 is redrawn
                // because it carries the notice.
                adapter.setNotice(String.format(Locale.getDefault(), "第%d集 %s", currentPlay.getCurIndex() + 1, curPlayBean.name));
                adapter.notifyItemChanged(0);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayEvents.StartPlay event_) {
        showCurrentEpisode(event_.getAlbum());
    }

    private void updateFavIcon() {
        rightButton.setImageResource(DownloadManager.getInstance().isFavorite(contentBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    protected void onRightButtonReady() {
        if (contentBean == null) return;
        rightButton.setVisibility(View.VISIBLE);
        updateFavIcon();
    }

    @Override
    protected void onRightButtonClick() {
        if (contentBean != null) {
            // A favorited album is deleted and any other starts downloading; the log records the
            // new state (!isFav), the local downloaded flag is flipped, and the icon is re-read
            // from DownloadManager rather than from that flag.
            boolean isFav = DownloadManager.getInstance().isFavorite(this.contentBean);

            int strId;
            if (isFav) {
                strId = R.string.toast_downlaod_delete;
                DownloadManager.getInstance().delete(this.contentBean);
            } else {
                strId = R.string.toast_begin_download;
                DownloadManager.getInstance().startDownload(getHostActivity(), this.contentBean);
            }
            AnalysisHelper.logDownload(this.contentBean.id, contentBean.id, !isFav, contentBean.from);
            ToastUtil.show(StoryApplication.getString(strId) + this.contentBean.name);
            this.contentBean.downloaded = ! this.contentBean.downloaded;
            updateFavIcon();
        }
    }

    @Override
    protected NetworkRequest buildRequest(boolean isPullRefresh) {
        // A pull refresh always requests page 0; other loads use the current pageIndex.
        // contentBean must be set here.
        if (isPullRefresh) {
            return ApiRequests.getAlbumList(contentBean.id, 0, pageSize);
        }

        return ApiRequests.getAlbumList(contentBean.id, pageIndex, pageSize);
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View frg_contentview = getInflater().inflate(R.layout.frg_cartoon_listn,parent,false);
        recyclerView = (DuoRecycleView) findView(frg_contentview,com.melnodex.games.aiword.R.id.recycler);
        // Two columns; the scroll listener below reads its positions from this manager.
        layoutManager = new GridLayoutManager(getHostActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CartoonlistAdapterN(getHostActivity(),downloadController);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only once scrolling stops with the last item fully visible. For
                // example, with 21 items, last fully visible position 20 triggers loadData but 19
                // does not. A childCount of 0 means nothing is laid out yet.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int childCount = layoutManager.getChildCount();
                    int itemCount = layoutManager.getItemCount();
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (childCount > 0) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastCompletelyVisibleItemPosition >= itemCount - 1) {
                            if (hasMore) {
                                loadData();
                            }
                        }
                    }
                }
            }
        });
        View footerView = getInflater().inflate(com.melnodex.games.aiword.R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(footerView);

        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // position indexes the adapter's data list, where index 0 is the album header.
                CommonBean model = adapter.getDataList().get(position);
                switch (view.getId()) {
                    case R.id.last_play_panel:
                        CartoonlistFrgN.this.playLastPlay();
                        break;
                    case com.melnodex.games.aiword.R.id.iv_download:
                        ClickActionHelper.handleClick(model, CartoonlistFrgN.this.contentBean, getHostActivity(), downloadController);
                        break;
                    case com.melnodex.games.aiword.R.id.iv_share:
                        ShareUtils.share(getHostActivity(), model, contentBean, 2);
                        break;
                    case R.id.v_buy_container:
                        ContainerActivity.start(getActivity(),model.buyUrl,model.buyTitle);
                        Map<String,String> map = new HashMap<>();
                        map.put("cartoon_id",""+model.id);
                        map.put("cartoon_name",model.name);
                        MobclickAgent.onEvent(getHostActivity(),"cartoon_ad_click",map);
                        break;
                    default:
                        // When DownloadChecker.check returns false, the handler returns and no
                        // playback starts.
                        if (!DownloadChecker.check(model, getHostActivity(), "cartoon_click")) return;

                        // the first entry is the album itself, the episodes follow it
                        PagedList<CommonBean> songList = new PagedList<>();
                        // Starting at 1 skips the header, so a tap at position 3 plays the list
                        // from episode index 2.
                        for (int i = 1; i < adapter.getDataList().size(); i++) {
                            CommonBean bean = adapter.getDataList().get(i);
                            songList.add(bean);
                        }
                        PlayerManager.getInstance().playList(getHostActivity(), contentBean, songList, position - 1);
                        break;
                }
            }
        });
        loadCurrentPlay();
        return frg_contentview;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isPullRefresh) {
        // A null response leaves the current state unchanged.
        if (null == response) {
            return getState();
        }

        CommonBean rnObj = null;
        if (!has_parsed_album) {
            has_parsed_album = true;
            try {
                // Only the first response is parsed as the album, so rnObj stays null for later
                // pages and appendPage adds the header once; a JSONException is only logged and
                // the list is still parsed.
                rnObj = CommonBeanParser.getInstance().parse(response);
                if (rnObj != null) {
                    DownloadManager.getInstance().isFavorite(rnObj);
                    DownloadManager.getInstance().saveBean(rnObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!response.has("list")) {
            return 4;
        }
        JsonListParser<CommonBean> parser = new JsonListParser<>();
        // Each episode is saved through DownloadManager and given state 4; one that findById
        // already knows and that has lockType 0 also gets downloadState 1.
        PagedList<CommonBean> albums = parser.parseList(response, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
            @Override
            public CommonBean work(CommonBean bean, Object arg) {
                DownloadManager.getInstance().isFavorite(bean);
                DownloadManager.getInstance().saveBean(bean);
                bean.state = 4;
                if (null != DownloadManager.getInstance().findById(bean.id) && bean.lockType == 0) {
                    bean.downloadState = 1;
                }
                return bean;
            }
        });

        // Returns 3 when the list cannot be parsed; a response without a list key already returned
        // 4.
        if(albums==null) {
            return 3;
        }

        // A page older than pageIndex is dropped and the current state kept.
        if (albums.getCurPage() < pageIndex) {
            return getState();
        }

        // Until createContentView2 has built the adapter, parsed pages are dropped.
        if (adapter == null) {
            return getState();
        }

        return appendPage(rnObj,albums);
    }

    private int appendPage(CommonBean rnObj, PagedList<CommonBean> albums) {
        // An empty page adds nothing, the album header included, and returns 4.
        if (albums == null || albums.isEmpty()) {
            return 4;
        } else {
            if(rnObj!=null) {
                adapter.getDataList().add(rnObj);
                // The buy panel counts as shown only when both buyTitle and buyUrl are non-empty;
                // then a show event is logged with the album id and name.
                boolean show_ad = !TextUtils.isEmpty(rnObj.buyTitle) && !TextUtils.isEmpty(rnObj.buyUrl);

                if(show_ad){
                    Map<String,String> map = new HashMap<>();
                    map.put("cartoon_id",""+rnObj.id);
                    map.put("cartoon_name",rnObj.name);
                    MobclickAgent.onEvent(getHostActivity(),"cartoon_ad_show",map);
                }
            }
            adapter.appendItems(albums);
            // When the server reports no more pages, the last row is redrawn and the adapter is
            // told there is no more; hasMore then stops the scroll loader.
            if (!albums.HasMore() && adapter.getItemCount() > 0) {
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                adapter.setHasMore(false);
            }

            hasMore = albums.HasMore();
            return 2;
        }
    }

    @Override
    protected boolean isDataLoaded() {
        // Reports no preloaded data to the base class.
        return false;
    }

    @Override
    protected String getTitleText(){
        return contentBean == null ? "未知分类" : contentBean.name;
    }

    @Override
    protected boolean hasTopShadow() {
        return true;
    }

    public void playLastPlay() {
        // Tags the parent album's source for the resumed play: "home" becomes "home_last_play", a
        // value already ending in "last_play" is kept, and a missing source becomes "last_play".
        final CommonBean parentBook = playList.mParentBook;
        if (null != parentBook) {
            if (null != this.contentBean && !StringUtils.isEmpty(this.contentBean.from)) {
                if (this.contentBean.from.endsWith("last_play")) {
                    parentBook.from = this.contentBean.from;
                } else {
                    parentBook.from = this.contentBean.from + "_last_play";
                }
            } else {
                parentBook.from = "last_play";
            }
            parentBook.fromPage = 26;
        }
        PlayerManager.getInstance().playAlbum(getHostActivity(), playList);
    }




}
