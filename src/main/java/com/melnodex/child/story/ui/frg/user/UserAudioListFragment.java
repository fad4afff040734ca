/*
 * Shows a paged list of audio items, loading from the hot or the new list endpoint depending on
 * hotSort and appending each page to pagedData. Each parsed page also rebuilds filteredData, which
 * holds all loaded items except those with method 1002, and binds the full pagedData to the
 * adapter. Row clicks start playback: method-1002 items play as a queue of all such items, and
 * other items play from filteredData. Button clicks open the user home or the album, start a
 * download or share, and download update events patch matching rows. Loaded pages stay cached, so
 * reloadData can rebind them without a new request.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.messagemgr.events.SingleBeanEvents;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.support.AppGate;
import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.AlbumAdapter;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.fragment.DuoListFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageRouter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户音频列表界面，按最热或最新排序
 */
public class UserAudioListFragment extends DuoListFragment {
    private LinearLayout headerLayout;
    private int headerHeight;
    /**
     * True selects the hot endpoint and the 最热 label; false selects the new endpoint and 最新.
     */
    private boolean hotSort = true;
    /**
     * Every page loaded so far, in arrival order; the adapter shows this whole list, so row
     * positions index into it.
     */
    private PagedList<CommonBean> pagedData = new PagedList<>();
    /**
     * Playback queue for items whose method is not 1002, rebuilt from pagedData on each parsed
     * page.
     */
    PagedList<CommonBean> filteredData = new PagedList<>();
    /**
     * Built in onViewInit and attached to beans whose download starts from this list.
     */
    private PlayStateListener controller = null;
    private void bindData() {
        if (adapter != null && pagedData != null) {
            adapter.setItems(pagedData);
            listView.setHasMore(pagedData.HasMore());
        }
    }

    /**
     * albumbean becomes the fragment's context bean, which is later read for rootId and frmPath
     * and passed along when sharing; status views are turned off.
     */
    public static UserAudioListFragment newInstance(CommonBean albumbean, boolean hotSort) {
        UserAudioListFragment f = new UserAudioListFragment();
        f.bean = albumbean;
        f.hotSort = hotSort;
        f.showStatus = false;
        return f;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isFromCache) {
        // Each early return keeps the current state and adds nothing: a null response, a missing
        // list, a stale page or no adapter.
        if (response == null) {
            return getState();
        }
        PagedList<CommonBean> listData = null;
        if (response.has("list")) {
            listData = new ObjectPagedParser<CommonBean>().parseList(response, "list",
                    CommonBeanParser.getInstance(), null, new ResultCallback<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean resultBean, Object input) {
                            StoryLocalManager.getInstance().isFavorite(resultBean);
                            StoryLocalManager.getInstance().checkDownloaded(resultBean);
                            return resultBean;
                        }
                    });
        }
        if (listData == null) {
            return getState();
        }
        // Drops a page older than the one requested: with pageIndex 3, a response reporting page 2
        // is ignored.
        if (listData.getCurPage() < pageIndex) {
            return getState();
        }
        if (adapter == null) {
            return getState();
        }
        pagedData.appendList(listData);
        // Rebuilt from all pages, not only the new one: pagedData [A(1002), B, C(1002), D] gives
        // [B, D] after the predicate below.
        filteredData.clear();
        filteredData.addAll(pagedData);
        CollectionUtil.filter(filteredData, new ItemFilter<CommonBean>() {
            @Override
            public boolean accept(CommonBean commonBean) {
                return commonBean.method != 1002;
            }
        });

        // Returns STATE_EMPTY when nothing has been accumulated. Otherwise the list is rebound and
        // STATE_CONTENT is returned.
        if (pagedData == null || pagedData.size() == 0) {
            return STATE_EMPTY;
        }
        bindData();
        return STATE_CONTENT;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The clicked bean comes from the view tag and shadows the fragment's context bean, which
        // is reached as this.bean.
        CommonBean bean = (CommonBean) v.getTag();
        if (bean == null) {
            return;
        }
        switch (vid) {
            case R.id.layout_user_panel:
                PageRouter.openUserHome(getHostActivity(), this.bean != null ? this.bean.rootId : 0, bean.createTime, bean.name);
                break;
            case R.id.tv_act_album:
                FragmentNavigator.replaceFragment(getHostActivity(), R.id.app_child_layout,
                        UserAlbumSongsFragment.newInstance(bean.createTime, bean.sortId, bean.album, this.bean));
                break;
            case R.id.tv_act_download:
                if (!AppGate.isBeanNotNull(bean, getHostActivity(), "user_audio_download")) {
                    return;
                }
                // Returns when wordCount is 1 or progress is above 0, the same two fields that
                // download update events copy into rows.
                if(bean.wordCount == 1 || bean.progress > 0){
                    return;
                }
                ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
                // Attaches the PlayStateListener built in onViewInit before the bean is handed to
                // recordPlay.
                bean.mediaSource = controller;
                StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, this.bean);
                AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
                break;
            case R.id.tv_share:
                UmengShareHelper.shareContent(getHostActivity(), bean,this.bean, 3);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes pagedData because bindData gives the adapter that whole list.
        CommonBean player = pagedData.get(position);
        if(player.method == 1002){
            PagedList<CommonBean> spaces = new PagedList<>();
            int startIndex = 0;
            // Collects the method-1002 items in order and finds the clicked one among them:
            // pagedData [X(1002), Y, Z(1002)] clicked at 2 gives spaces [X, Z] and startIndex 1;
            // with repeated tableIds the last match wins.
            for(CommonBean one: pagedData){
                if(one.method == 1002){
                    if (one.tableId == pagedData.get(position).tableId){
                        startIndex = spaces.size();
                    }
                    spaces.add(one);
                }
            }
            CommonBean playlist = new CommonBean.Builder().setMethod(103)
                    .setPath("user_rank")
                    .setRootId(bean != null ? bean.rootId : 0)
                    .build();
            PlayList playList = new PlayList(playlist,spaces,startIndex);
            MediaManager.getController().playList(getHostActivity(), playList);
        }else {
            // 构造列表信息用于播放
            CommonBean listBean = new CommonBean(0, 101, hotSort ? "最热" : "最新", "");
            listBean.frmPath = this.bean == null ? "default" : this.bean.frmPath;
            listBean.rootId = this.bean == null ? 0 : this.bean.rootId;
            listBean.tableId = hotSort ? 1 : 2;
            CommonBean row = pagedData.get(position);
            // The row is found again by tableId because indexes shift once 1002 items are removed:
            // [A(1002), B, C] clicked at 2 plays filteredData [B, C] from index 1; with no match
            // nothing plays.
            for(int i = 0; i < filteredData.size(); i ++){
                if(filteredData.get(i).tableId == row.tableId){
                    PlayLauncher playLunch = PlayLauncher.getInstanceFor(getHostActivity());
                    playLunch.playChapter(filteredData, listBean, i);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(SingleBeanEvents.SingleBeanEvent event) {
        CommonBean bean = event.getBean();
        if (bean == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonBean b = adapter.getItem(i);
            if (b != null && b.tableId == bean.tableId) {
                b.progress = bean.progress;
                b.wordCount = bean.wordCount;
                listView.refreshItem(i);
            }
        }
    }


    @Override
    protected RequestParams createRequest(boolean isInit) {
        // The initial request always asks for page 0; later requests use the current pageIndex.
        if (isInit) {
            if (hotSort) {
                return ServerApi.getHotList(0, BaseLoadableFragment.pageSize);
            } else {
                return ServerApi.getNewList(0, BaseLoadableFragment.pageSize);
            }
        }
        if (hotSort) {
            return ServerApi.getHotList(pageIndex, BaseLoadableFragment.pageSize);
        } else {
            return ServerApi.getNewList(pageIndex, BaseLoadableFragment.pageSize);
        }
    }

    @Override
    protected void reloadData() {
        // Clears the adapter, then rebinds cached pages and shows content without a request; only
        // an empty cache falls through to a network reload.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (pagedData != null && pagedData.size() > 0) {
            bindData();
            setStateIfAllowed(STATE_CONTENT);
            return;
        }
        super.reloadData();
    }

    @Override
    protected boolean isPreloadEnabled() {
        // Preloading is off when the context bean's frmPath is his_audio_user or his_audio.
        if (isHisAudioUser()) {
            return false;
        }
        return super.isPreloadEnabled();
    }

    private LinearLayout createHeaderLayout() {
        return new LinearLayout(getHostActivity());
    }


    private boolean isHisAudioUser() {
        // TextUtils.equals accepts a null frmPath, and a null context bean also yields false.
        if (this.bean != null && (TextUtils.equals(this.bean.frmPath, "his_audio_user") || TextUtils.equals(this.bean.frmPath, "his_audio"))) {
            return true;
        }
        return false;
    }

    @Override
    protected void onViewInit(View rootView) {
        // The host refreshes rows through listView and reads items through the adapter, so both
        // must exist when it is called.
        controller = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int pos) {
                listView.refreshItem(pos);
            }

            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) adapter.getItem(position);
            }
        });
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new AlbumAdapter(getHostActivity());
    }

    protected boolean isSpecialUser() {
        if(isHisAudioUser()){
            return true;
        }
        return false;
    }
}
