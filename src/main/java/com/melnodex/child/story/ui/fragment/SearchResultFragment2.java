/*
 * Shows a search screen that switches between a hot-word panel and a paged result list. A keyword
 * from a hot word, a history entry or a result row goes through search(), which resets paging and
 * calls requestSearch(); both the cached and the remote reply land in onSearchLoaded(). That
 * method turns the "rec" block and the per-method sections of "list" into ListItemEntity rows for
 * the adapter. Scrolling to the end increments page and re-enters requestSearch(), and child
 * clicks on rows are routed by view type to playback, detail or download actions. EventBus events
 * and a playback listener update download progress and marks on rows already shown, and
 * createContentView() must run before search() because the adapter and views it builds are used
 * without null checks.
 */
package com.melnodex.child.story.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.BeanEventSet;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.search.ListItemEntity;
import com.melnodex.child.story.ui.adapter.search.SearchResultAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.util.DownloadChecker;
import com.melnodex.child.story.ui.util.SearchTagUtils;
import com.melnodex.core.utils.JsonUtils2;

import app.codec.DateTextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultFragment2 extends LoadableFragment {
    private static final String TAG = SearchResultFragment2.class.getSimpleName();
    /**
     * Offset used when a row of tips is inserted: the insert index is tipsPosition + 5 + 1, so
     * with tipsPosition 4 the row goes to index 10, and only when the adapter already holds more
     * than 10 items.
     */
    public static final int TIPS_LATER_AUDIO_NUMS = 5;

    /**
     * onSearch is called from onKeywordClick before the new search starts; onHotVisibilityChanged
     * is called by setHotVisible on every call, even when the visibility did not change.
     */
    public interface SearchStateListener{
        void onSearch(String key);
        void onHotVisibilityChanged(boolean hotVisible);
    }

    private RecyclerView resultList;
    private SearchResultAdapter resultAdapter;

    /**
     * True while the hot-word panel is shown instead of results. Only setHotVisible writes it, and
     * canShowHot and resumeHotIfNeeded read it.
     */
    private boolean hotShowing = true;
    /**
     * Stays null until the first requestSearch; loadData uses its emptiness to choose between
     * fetching hot words and repeating the search.
     */
    private  String keyword = null;
    private SearchStateListener stateListener;
    private PlayStateListener playbackController;


    private View hotLayout;
    private SearchPanel hotWordsView;

    private View emptyView2;
    /**
     * Blocks a second hot-word request while one is running. The remote and error callbacks clear
     * it; the cached onSuccess callback does not.
     */
    private boolean requestingHot = false;

    /**
     * Method id passed to ServerApi, SearchTagUtils and the adapter with each request; search()
     * replaces it with the caller's methodId.
     */
    private int searchType = 33;

    private boolean searching = false;

    /**
     * Zero-based result page. Page 0 uses searchByKeyword, and later pages use searchWithMethod
     * with a page size of 16. The load-more listener increments it, and a failed request rolls it
     * back.
     */
    public int page = 0;
    public int pageSize = 30;

    /**
     * Registered with GradeSelectController in createContentView. A back press is consumed only
     * when resumeHotIfNeeded swaps the results back to the hot panel.
     */
    private GradeSelectController.BackInterceptor visibilityListener = new GradeSelectController.BackInterceptor(){
        @Override
        public boolean interceptBack() {
            return resumeHotIfNeeded();
        }
    };

    /**
     * When DownloadChecker reports a flag, a refusal toast is shown instead: method 16 picks the
     * ban_down text and every other method picks ban_down_audio. Otherwise a start toast with the
     * title is shown and the detail is loaded.
     */
    private void download(final CommonBean target){
        if(DownloadChecker.hasFlagInEither(target,null)){
            ToastUtils2.showToast(getHostActivity().getResources().getString(target.method
                    == 16 ?
                    R.string.ban_down : R.string.ban_down_audio));
            return;
        }
        ToastUtils2.showToast(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + target.title);
        loadDetailThenOpen(target);
    }

    /**
     * Parses the category reply with its own "cdnhost" and tags the parsed bean with the search
     * key path and root 7, as the other open paths do. If parsing throws JSONException, bean is
     * used as the source bean instead.
     */
    private void onDetailParsed(JSONObject obj, CommonBean target) {
        CommonBean realBean;
        String host = JsonUtils2.getString(obj, "cdnhost", "");
        try {
            realBean = CommonBeanParser.withHost(host).parse(obj);
            realBean.frmPath = SearchTagUtils.getSearchKey(searchType);
            realBean.rootId = 7;
        } catch (JSONException e) {
            e.printStackTrace();
            realBean = null;
        }

        // target is always the bean recorded; only the source passed alongside it depends on
        // whether parsing succeeded.
        openBean(target, realBean == null ? bean : realBean);
    }

    @Override
    protected boolean shouldShowTopShadow() {
        return false;
    }

    @Override
    protected boolean shouldShowBottomShadow() {
        return false;
    }

    /**
     * showStatus is set before the fragment is attached, so it is in effect when the base class
     * builds its views.
     */
    public static SearchResultFragment2 newInstance() {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        fragment.showStatus = false;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; the two @Subscribe methods below receive events
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the playback listener that createContentView added, so the controller stops
        // calling into this fragment after it is destroyed.
        MainPlayController.getInstanceForContext(this.getHostActivity()).removeListener(downloadStateListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing while results are present, so returning to the fragment keeps the list. With no
     * keyword it shows hot words; otherwise it repeats the last search with the current
     * searchType.
     */
    @Override
    protected void loadData() {
        if (!isResultEmpty()){
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            requestHotWords();
        } else {
            search(keyword, searchType);
        }
    }

    private void onHotWordsLoaded(JSONObject obj) {
        if (obj == null) {
            // STATE_FAILED is used both for a null hot-word response and for request errors. The loaded
            // path passes parseHotkeys' return value straight to showState.
            showState(STATE_FAILED);
            return;
        }
        int hasWords = hotWordsView.parseHotkeys(obj);
        showState(hasWords);
    }

    /**
     * A null reply is handled like an empty result: on page 0 the empty view is shown, and on
     * later pages load-more is ended.
     */
    private void onSearchLoaded(JSONObject obj) {
        if (obj == null) {
            showState(STATE_CONTENT);
            if (page > 0) {
                resultAdapter.loadMoreEnd();
            } else {
                showEmpty();
            }
            return;
        }

        // The four section holders. near1 comes from the "rec" block, and the other three come
        // from entries in "list" keyed by method 15, 16 and 27.
        PagedList<CommonBean> near1 = null;
        PagedList<CommonBean> videoColl = null;
        PagedList<CommonBean> video = null;
        PagedList<CommonBean> course = null;

        // The same host string is handed to every CommonBeanParser built below, for both the
        // recommendations and each section.
        final String cdnhost = JsonUtils2.getString(obj, "cdnhost", "");

        boolean hasMore = false;

        // searchId is the tableId of the first recommendation when its method is 16, 4 or 27, and
        // 0 otherwise. The section filter below uses it so the recommended item is not listed
        // twice. For example, a first "rec" item with method 16 and tableId 512 removes every
        // section item with tableId 512, while method 100 gives 0 and filters nothing.
        final int searchId;
        if (obj.has("rec")) {
            PagedList<CommonBean> recommends = new ObjectPagedParser<CommonBean>().parseList(
                    obj, "rec", CommonBeanParser.withHost(cdnhost), null,
                    new ResultCallback<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean result, Object tag) {
                            // Marks each parsed bean's download state before it becomes a row, so
                            // the rows show the current local state when first bound.
                            StoryLocalManager.getInstance().checkDownloaded(result);
                            return result;
                        }
                    });
            near1 = recommends;
            if (near1 != null && near1.size() > 0) {
                int tmpType = near1.get(0).method;
                if (tmpType == 16 || tmpType == 4 || tmpType == 27) {
                    searchId = near1.get(0).tableId;
                } else {
                    searchId = 0;
                }
            } else {
                searchId = 0;
            }
        } else {
            searchId = 0;
        }

        JSONArray list;
        try {
            list = JsonUtils2.getJsonArray(obj, "list");
            if (list == null) {
                // With no "list" array an empty list is used, so recommendations are still shown
                // and the loading state is cleared below.
                list = new JSONArray(); //没有搜索数据
            }
        } catch (Exception e) {
            // Any exception while reading "list" also falls back to an empty array, so parsing
            // continues with recommendations only.
            list = new JSONArray();
        }

        // Each "list" entry is a section with its own "list" array and "method". Empty sections
        // are skipped, unknown methods are dropped, and a later section with the same method
        // replaces an earlier one. If any entry throws, the empty catch stops the loop and keeps
        // the sections parsed so far.
        try {
            int count = list.length();
            for (int i = 0; i < count; i++) {
                JSONObject subObj = list.getJSONObject(i);
                PagedList<CommonBean> tmpList = new ObjectPagedParser<CommonBean>().parseList(
                        subObj, "list", CommonBeanParser.withHost(cdnhost),
                        new ItemFilter<CommonBean>() {
                            @Override
                            public boolean accept(CommonBean item) {
                                // With no searchId every item passes; otherwise only items whose
                                // tableId differs are kept, and a null item also passes.
                                if (searchId <= 0) {
                                    return true;
                                }
                                return item == null || item.tableId != searchId;
                            }
                        },
                        new ResultCallback<CommonBean>() {
                            @Override
                            public CommonBean onResult(CommonBean result, Object tag) {
                                StoryLocalManager.getInstance().checkDownloaded(result);
                                return result;
                            }
                        });
                int method = JsonUtils2.getInt(subObj, "method",0);
                if (tmpList == null ||tmpList.size()==0) {
                    continue;
                }
                switch (method) {
                    case 15:
                        videoColl = tmpList;
                        break;

                    case 16:
                        video = tmpList;
                        break;

                    case 27:
                        course = tmpList;
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

        // Rows are built in a fixed order: the recommendation block, then video collections, then
        // courses, then videos.
        List<ListItemEntity> allEntityList = new ArrayList<>();

        // Only recommendation methods 100, 16 and 27 produce rows. For 100 the whole list goes
        // into one type-1 row under a title. For 16 and 27 only the first recommendation is shown,
        // as a type-3 or type-2 row. Any other method, including 4, adds nothing here even though
        // it still sets searchId.
        if (near1 != null && near1.size() > 0) {
            int method = near1.get(0).method;
            if (method == 100) {
                ListItemEntity entity = ListItemEntity.createUiTitle("动画明星");
                allEntityList.add(entity);
                ListItemEntity albumEntity = new ListItemEntity(1);
                albumEntity.setBeanList(near1);
                allEntityList.add(albumEntity);
            } else if (method == 16) {
                allEntityList.add(ListItemEntity.createUiTitle("推荐视频"));
                ListItemEntity entity = new ListItemEntity(3, near1.get(0));
                allEntityList.add(entity);
            } else if (method == 27) {
                    allEntityList.add(ListItemEntity.createUiTitle("推荐课件"));
                    ListItemEntity entity = new ListItemEntity(2, near1.get(0));
                    allEntityList.add(entity);
            }
        }

        //存在视频合集
        if (videoColl != null && videoColl.size() > 0) {
            // A header with a "more" link is used when the server reports more collections;
            // without more, a plain title is used.
            if(videoColl.HasMore()){
                allEntityList.add(ListItemEntity.createHeaderWithCount("视频合集", "查看更多",15));
            }else{
                allEntityList.add(ListItemEntity.createUiTitle("视频合集"));
            }
            // sort holds the index of the header just added, and each collection row carries it as
            // its sort order.
            int sort = allEntityList.size() - 1;
            // With more than one collection, at most the first three become rows; for example,
            // five collections give three rows. A single collection becomes one type-18 row
            // instead.
            if(videoColl.size() > 1){
                for(int i = 0,count = Math.min(videoColl.size(),3);i<count;i++){
                    allEntityList.add(ListItemEntity.createVideoColl(videoColl.get(i),sort));
                }
            }else{
                ListItemEntity entity = new ListItemEntity(18,videoColl.get(0));
                entity.setSortOrder(sort);
                allEntityList.add(entity);
            }
        }

        // Every course becomes a type-13 row, with no cap on the count.
        if (course != null && course.size() > 0 ) {
            allEntityList.add(ListItemEntity.createUiTitle("课件"));
            for(int i = 0;i<course.size();i++){
                CommonBean bean = course.get(i);
                allEntityList.add(new ListItemEntity(13, bean));
            }
        }


        //视频
        int sort;
        // hasMore follows only the video section, so a page without videos ends load-more even if
        // other sections have more.
        if (video != null && video.size() > 0) {
            hasMore = video.HasMore();
            // The "视频" title is added only on page 0, and its index is saved. Later pages reuse
            // that index, so appended video rows point at the first page's header; for example, a
            // header at index 6 gives every page-2 row sort order 6.
            if(page == 0){
                allEntityList.add(ListItemEntity.createUiTitle("视频"));
                sort = allEntityList.size()-1;
                videoHeaderPosition = sort;
            }else{
                sort = videoHeaderPosition;
            }
            for(int i = 0 ; i <video.size();i++){
                ListItemEntity entity = new ListItemEntity(
                        15,video.get(i));
                entity.setSortOrder(sort);
                allEntityList.add(entity);
            }



        }

        // An empty result shows the empty view only on page 0. On later pages it ends load-more
        // and keeps the data already shown.
        if(allEntityList.size() == 0){
            // The content state is set before the empty view appears, so a loading overlay from
            // requestSearch is cleared either way.
            showState(STATE_CONTENT);
            if (page > 0) {
                resultAdapter.loadMoreEnd();
            } else {
                showEmpty();
            }
        }else{
            // Page 0 replaces the adapter data, and later pages append after the rows already
            // shown.
            if(page==0){
                resultAdapter.setNewData(allEntityList);
            }else{
                resultAdapter.addData(allEntityList);
            }
            // loadMoreComplete lets the adapter ask for the next page on scroll, while loadMoreEnd
            // stops further load-more requests.
            if(hasMore){
                resultAdapter.loadMoreComplete();
            }else{
                resultAdapter.loadMoreEnd();
            }
            showState(STATE_CONTENT);

        }
    }

    private int tipsPosition = 0;
    /**
     * Index of the page-0 videos title; it is reused for every later page of the same search.
     */
    private int videoHeaderPosition = 0;
    private void onTipsLoaded(JSONObject obj, String oldKey){
        if(obj == null || !obj.has("list")){
            return;
        }
        if(!TextUtils.equals(oldKey,keyword)){
            return;
        }
        if(resultAdapter != null && tipsPosition > 0 && resultAdapter.getItemCount() > tipsPosition + TIPS_LATER_AUDIO_NUMS + 1) {
            try{
                String tipsStr = obj.getString("list");
                if(TextUtils.isEmpty(tipsStr)){
                    return;
                }
                Logger.d(TAG,"搜到的keytips 结果是："+tipsStr);
                ArrayList<String> tips = new ArrayList<String>();
                try {
                    Gson gson = GsonHelper.getGson();
                    tips = gson.fromJson(tipsStr,
                            new TypeToken<List<String>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(tips.size() == 0){
                    return;
                }
                resultAdapter.addData(tipsPosition + TIPS_LATER_AUDIO_NUMS + 1,ListItemEntity.createRecommend(tips));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    public boolean canShowHot(){
        // Hot words can be brought back only while this fragment reports isVisible() and results are
        // currently shown.
        return isVisible() && !hotShowing;
    }

    /**
     * Returns true only when results were showing and the hot panel replaced them. The back
     * interceptor passes this value on as "handled".
     */
    public boolean resumeHotIfNeeded() {
        boolean used = false;
        if (isVisible() && !hotShowing) {
            setHotVisible(true);
            used = true;
        }

        return used;
    }

    /**
     * Adds the keyword to the panel's history, then clears the adapter so isResultEmpty() is true.
     * That makes requestSearch show the loading state and makes the reply replace the list. Page
     * and tip position restart at 0 before the request.
     */
    public void search(String key, int methodId) {
        if(hotWordsView!=null){
            hotWordsView.addHistory(key);
        }
        resultAdapter.setNewData(null);
        page = 0;
        tipsPosition = 0;
        searchType = methodId;
        requestSearch(key);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Views are set up in order: the result list first, then the hot panel, whose init ends in
        // setHotVisible and needs both resultList and emptyView2 already set.
        View view = getInflater().inflate(R.layout.frg_search_result_n2, parent, false);
        initResultView(view);
        initHotView(view);
        GradeSelectController.getInstance(this.getHostActivity()).setCallback(visibilityListener);
        MainPlayController.getInstanceForContext(this.getHostActivity()).addListener(downloadStateListener);
        // Maps adapter positions to row content for PlayStateListener. Changes are sent back with
        // payload 101, the same payload updateDownloadState uses, so rows rebind only partly.
        playbackController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public CommonBean getItem(int position) {
                ListItemEntity entity = (ListItemEntity)resultAdapter.getItem(position);
                return entity == null ? null : entity.getContent();
            }

            @Override
            public void notifyChanged(int position) {
                resultAdapter.notifyItemChanged(position, 101);
            }
        });
        return view;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * The bean gets this fragment's PlayStateListener as its media source before the play is
     * recorded with the source bean.
     */
    private void openBean(CommonBean targetBean, CommonBean fromBean){
        targetBean.mediaSource = this.playbackController;
        StoryLocalManager.getInstance().recordPlay(getHostActivity(), targetBean, fromBean);
    }

    private void playBean(int pos, CommonBean targetBean){
        String searchKey = SearchTagUtils.getSearchKey(searchType);
        SearchPanel.setKeyword(keyword);
        MediaManager.getController().playFromSource(getHostActivity(),pos,targetBean,searchKey, 7);
    }

    /**
     * Beans with a positive sortId first fetch category page 0 with 30 items, and both the cached
     * and the remote listener pass the reply to onDetailParsed. A failure only shows a network
     * toast and does not open the bean. Without a sortId, the bean is opened with bean as its
     * source.
     */
    private void loadDetailThenOpen(final CommonBean target) {
        final int baseId = target.sortId;
        if (baseId > 0) {
            RequestParams params = ServerApi.getCategoryList(baseId, 0, 30);
            JsonRequestFactory.createJsonObjectRequest().execute(params, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject obj) {
                    onDetailParsed(obj, target);
                }
            }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                @Override
                public void onRemote(JSONObject obj) {
                    onDetailParsed(obj, target);
                }
            }, new NetworkCallbacks.ErrorListener() {
                @Override
                public void onError(HttpResult httpResult) {
                    ToastUtils2.showMessage("请检查网络状态");
                }
            }, false);
        } else {
            openBean(target, bean);
        }
    }

    /**
     * Used for view types 11 and 18. It tags the bean with the search path and roots "7", stores
     * the keyword on SearchPanel, then starts PlayActivity with a VideoAlbum marked "vv_search".
     */
    private void playCommonBean(CommonBean bean) {

        bean.frmPath = SearchTagUtils.getSearchKey(searchType);
        bean.rootId = 7;

        bean.pathId = "7";
        SearchPanel.setKeyword(keyword);
        VideoAlbum album = VideoAlbum.fromCommonBean(bean);
        album.vv = "vv_search";
        PlayActivity.startVideo(getContext(), album);
    }


    public void setStateListener(SearchStateListener listener){
        stateListener = listener;
    }

    /**
     * Each book change from MainPlayController refreshes the marks in the list for the bean it
     * reports.
     */
    private StoryPlayback.PlaybackCallbacks downloadStateListener = new NullPlaybackCallbacks(){

        @Override
        public void onBookChanged(boolean start, CommonBean other) {
            refreshListOnDownloadAll(other);
        }
    };

    //更新列表的下载状态
    private void refreshListOnDownloadAll(CommonBean downBean){
        if(isResultEmpty()) return;
        for (int i=0;i <resultAdapter.getItemCount();i++){
            ListItemEntity tmp = resultAdapter.getItem(i);
            if(tmp == null) continue;
            CommonBean srcBean = tmp.getContent();
            if(srcBean == null) continue;
            boolean fav = srcBean.isFavorite;
            srcBean.isFavorite = (srcBean.tableId == downBean.tableId);
            if((fav ^ srcBean.isFavorite)) {
                resultAdapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Builds a placeholder bean that stands for the search itself: tableId -1, the current
     * searchType, and the trimmed key as both title and search key. key must be non-null because
     * trim() is called on it.
     */
    private CommonBean buildSearchBean(String key){
        key = key.trim();
        CommonBean bean = new CommonBean();
        bean.tableId = -1;
        bean.method = searchType;
        bean.title = key;
        bean.searchKey = key;
        String path = SearchTagUtils.getSearchKey(bean.method);
        bean.frmPath = path;
        bean.rootId = 7;
        return bean;
    }

    /**
     * Handles child clicks for type-16 rows and picks the action by the id of the clicked child
     * view.
     */
    private void onRecommendClick(CommonBean bean, View view){
        if(isBlocked(bean)){
            return;
        }

        switch (view.getId()) {
            case R.id.v_container:
                onOpenClick(bean);
                break;

            case R.id.download_btn:
                download(bean);
                break;
        }
    }

    private void onOpenClick(CommonBean bean) {
    }

    /**
     * Handles type-4 rows: the tv_down child starts a download and the tv_open child opens the
     * item.
     */
    private void onCourseClick(CommonBean bean, View view) {
        if(isBlocked(bean)){
            return;
        }

        int id = view.getId();

        if (id == R.id.tv_down) {
            download(bean);
        } else if (id == R.id.tv_open) {
            onOpenClick(bean);
        }
    }

    private boolean isBlocked(CommonBean bean){
        return false;
    }

    private void onAlbumItemClick(CommonBean bean) {
    }


    /**
     * Only the tv_open child reacts. It opens the detail with a search placeholder as the source
     * and the "jumpFrSearch" tag.
     */
    private void onTypeTwoClick(ListItemEntity entity, View view, int position){
        CommonBean src = entity.getContent();
        if(src == null) return;
        entity.getContent();
        if(view.getId() == R.id.tv_open){
            ContentActions.openDetail(entity.getContent(),buildSearchBean(keyword),getHostActivity(),"jumpFrSearch");
        }


    }

    /**
     * tv_down downloads the item. tv_open plays it through a VideoAlbum built from a search
     * placeholder whose tableId comes from the item's guid, while cid keeps the item's own
     * tableId.
     */
    private void onTypeThreeClick(ListItemEntity entity, View view){
        CommonBean src = entity.getContent();
        if(src == null) return;
        CommonBean bean = entity.getContent();
        int id = view.getId();

        if (id == R.id.tv_down) {
            download(bean);
        } else if (id == R.id.tv_open) {
            CommonBean jumpBean = buildSearchBean(keyword);
            try{
                // A guid that cannot be parsed as an int leaves the placeholder's tableId at -1
                // from buildSearchBean.
                jumpBean.tableId = Integer.parseInt(bean.guid);
            }catch (Exception e){
               //ignore
            }
            VideoAlbum album = VideoAlbum.fromCommonBean(jumpBean);
            album.cid = bean.tableId;
            album.vv = "vv_search";
            PlayActivity.startVideo(getContext(), album);
        }

    }
    /**
     * A negative count makes the header do nothing. Otherwise AlbumListActivity opens in search
     * mode with the current keyword.
     */
    private void openAlbumList(ListItemEntity entity){
        if(entity.getCount() < 0){
            return;
        }
        Intent intent = new Intent(getContext(), AlbumListActivity.class);
        intent.putExtra("isSearched", true);
        intent.putExtra("keys", keyword);
        getHostActivity().startActivity(intent);
    }


    /**
     * Handles type-15 video rows the same way as opening a type-3 row, and also sets the album's
     * path id to "7".
     */
    private void  playVideoItem(ListItemEntity item,View view){
        CommonBean bean = item.getContent();
        CommonBean jumpBean = buildSearchBean(keyword);
        try{
            jumpBean.tableId = Integer.parseInt(bean.guid);
        }catch (Exception e){
            //ignore
        }
        VideoAlbum album = VideoAlbum.fromCommonBean(jumpBean);
        album.cid = bean.tableId;
        album.vv = "vv_search";
        album.pathid = "7";
        PlayActivity.startVideo(getContext(), album);
    }


    /**
     * The listener is told first, so the host can show the tapped keyword. Then the keyboard is
     * hidden and a new search runs with the tapped word's type.
     */
    private void onKeywordClick(String key,int type,View view){
        if(stateListener!=null){
            stateListener.onSearch(key);
        }
        DateTextUtils.hideKeyboard(this.getActivity(),view);
        search(key,type);
    }

    /**
     * Treats both a null and an empty data list as no results.
     */
    private boolean isResultEmpty(){
        return resultAdapter.getData() == null || resultAdapter.getData().size() == 0;
    }

    // EventBus the method argument can be of any type. It should be public.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(final BeanEventSet.AudioBeanEvent event) {
        // Album events take the same path through updateDownloadState.
        updateDownloadState(event);
    }

    // EventBus the method argument can be of any type. It should be public.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgDownGame(final BeanEventSet.AlbumBeanEvent event) {
        updateDownloadState(event);
    }

    /**
     * The event's position is used as an adapter index. The update applies only if the row there
     * still holds a bean with the same tableId, which skips events for rows that moved or were
     * replaced. The event's bean must be non-null because the log line reads it before any check.
     */
    private void updateDownloadState(final BeanEventSet.BeanCarrier evt){
        final int pos = evt.getPosition();
        final CommonBean bean = evt.getBean();
        Logger.d("event_study_home", "pos: " + pos + " bean:" + bean.title + " prog: "
                + bean.progress);
        if (resultAdapter == null) {
            return;
        }
        final ListItemEntity entity = resultAdapter.getItem(pos);
        if (entity == null
                || entity.getContent() == null
                || entity.getContent().tableId != bean.tableId) {
            return;
        }
        CommonBean ownerBean = entity.getContent();
        // Only progress and wordCount are copied onto the row's own bean, then the row is rebound
        // with payload 101.
        ownerBean.progress = bean.progress;
        ownerBean.wordCount = bean.wordCount;
        resultAdapter.notifyItemChanged(pos, 101);
    }

    /**
     * Hides both the hot panel and the list so only the empty view and its star grid remain.
     */
    private void showEmpty(){
        hotLayout.setVisibility(View.GONE);
        emptyView2.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        hotWordsView.bindEmptyStars();
    }

    private void requestTips(){
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        final String oldKey = keyword;
        RequestParams params = ServerApi.getKeyTips(oldKey);
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(params, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteEmpty() {

            }

            @Override
            public void onRemote(JSONObject obj){
                onTipsLoaded(obj,oldKey);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult error) {
                Logger.d(TAG,"HttpResult: "+error.url+" ");
            }
        });
    }

    /**
     * Stores the keyword, passes it to the adapter, and switches to results view before building
     * the request. If params is null, the method returns with results shown and no request sent.
     * Loading is shown only when the list is empty, so a load-more request keeps the current rows
     * on screen.
     */
    private void requestSearch(String key) {
        keyword = key;
        if(resultAdapter != null){
            resultAdapter.setSearchKeyword(keyword, searchType);
        }
        setHotVisible(false);
        RequestParams params;
        if(page == 0){
            params = ServerApi.searchByKeyword(keyword, searchType);
        }else{
            params = ServerApi.searchWithMethod(keyword,searchType,page,16);
        }
        if (params == null) {
            return;
        }
        searching = true;
        if(isResultEmpty()) {
            showState(STATE_LOADING);
        }
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params,new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                onSearchLoaded(obj);
            }
        }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject obj) {
                onSearchLoaded(obj);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult httpResult) {
                // A failed later page rolls page back and marks load-more failed, so the next
                // scroll asks for the same page again.
                if (page > 0) {
                    page--;
                    resultAdapter.loadMoreFail();
                    return;
                }
                // A failed first page shows the failed state and clears the inherited dataLoaded
                // flag.
                showState(STATE_FAILED);
                dataLoaded = false;
            }
        });
    }

    private void initResultView(View view){
        resultList = view.findViewById(R.id.rv_result);
        // A six-column grid; the adapter decides how many columns each row spans.
        resultList.setLayoutManager(new GridLayoutManager(getHostActivity(),6));
        // Hot-word taps inside result rows go through onKeywordClick, the same path the hot panel
        // uses.
        resultAdapter = new SearchResultAdapter(null,getActivity(),new SearchPanel.OnHotkeyClickListener(){
            @Override
            public void onHotkeyClick(String key, int type, View view) {
                onKeywordClick(key,type,view);
            }
        });
        resultAdapter.bindToRecyclerView(resultList);

        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is incremented before the request and is rolled back if the
                // request fails.
                page++;
                requestSearch(keyword);
            }
        }, resultList);

        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child clicks are dispatched by the row's view type, and types without a case are
                // ignored.
                int type = adapter.getItemViewType(position);
                ListItemEntity entity = resultAdapter.getItem(position);
                switch (type) {
                    case 2:
                        onTypeTwoClick(entity,view,position);
                        break;

                    case 3:
                        onTypeThreeClick(entity,view);
                        break;

                    case 4:
                        onCourseClick(entity.getContent(),view);
                        break;

                    case 11:
                    case 18:
                        CommonBean cbean = entity.getContent();
                        playCommonBean(cbean);
                        break;
                    case 12:
                        openContainer(entity.getContent());
                        break;
                    case 13:
                        CommonBean bean = entity.getContent();
                        ContentActions.openDetail(bean,buildSearchBean(keyword),getHostActivity(),"jumpFrSearch");
                        break;
                    case 14:
                        onAlbumItemClick(entity.getContent());
                        break;
                    case 15:
                        playVideoItem(entity,view);
                        break;
                    case 16:
                        onRecommendClick(entity.getContent(),view);
                        break;
                    case 21:
                        openAlbumList(entity);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Tags the bean with the search path and root 7 and stores the keyword before opening
     * ContainerActivity's book list at index 0.
     */
    private void openContainer(CommonBean bean){
        bean.frmPath = SearchTagUtils.getSearchKey(searchType);
        bean.rootId = 7;
        SearchPanel.setKeyword(keyword);
        ContainerActivity.startBookList(getActivity(),bean,0);

    }

    private void initHotView(View view){
        hotLayout = view.findViewById(R.id.search_hot_layout);
        final RecyclerView hotRecycler = view.findViewById(R.id.rv);
        // Hides the keyboard on touch-down and returns false, so the list still scrolls and
        // receives clicks.
        hotRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction( ) == MotionEvent.ACTION_DOWN )
                    DateTextUtils.hideKeyboard(getActivity(),hotRecycler);
                return false;
            }
        });
        hotWordsView = new SearchPanel();
        // SearchPanel is given the whole root view, and its keyword taps start a search through
        // onKeywordClick.
        hotWordsView.init((ViewGroup)view, getHostActivity(), new SearchPanel.OnHotkeyClickListener() {
                    @Override
                    public void onHotkeyClick(String key , int type, View v) {
                        onKeywordClick(key,type,v);
                    }
                });
        initEmptyView(view);
        // The screen starts on the hot panel until the first search switches to results.
        setHotVisible(true);

    }

    private void initEmptyView(View view){
        emptyView2 = view.findViewById(R.id.view_search_empty);
        hotWordsView.initEmptyStarGrid(emptyView2);
    }

    /**
     * Shows the hot panel or the result list, never both, and always hides the empty view.
     * Returning to hot scrolls the list to the top so the next results start there. The listener
     * is told on every call.
     */
    private void setHotVisible(boolean visible){
        // The content state clears any loading or failed overlay before the panels are switched.
        showState(STATE_CONTENT);
        hotLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyView2.setVisibility(View.GONE);
        resultList.setVisibility(visible ? View.GONE : View.VISIBLE);
        hotShowing = visible;
        if(visible){
            resultList.scrollToPosition(0);
        }
        if(stateListener != null){
            stateListener.onHotVisibilityChanged(visible);
        }
    }

    /**
     * Returns early while a hot-word request is running. Otherwise it shows the hot panel with a
     * loading state and asks for cached and remote hot words; a null params leaves the panel
     * visible without loading.
     */
    private void requestHotWords() {
        if (requestingHot) {
            return;
        }
        setHotVisible(true);
        RequestParams params = ServerApi.getHotKey();
        if (params == null) {
            return;
        }

        requestingHot = true;
        showState(STATE_LOADING);
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params,
                new NetworkCallbacks.EmptyResultListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject obj) {
                        onHotWordsLoaded(obj);
                    }
                }, true,
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                    @Override
                    public void onRemote(JSONObject obj) {
                        onHotWordsLoaded(obj);
                        // The flag is cleared only after the remote reply, so a cached reply alone
                        // still blocks a new request.
                        requestingHot = false;
                    }

                }, new NetworkCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult error) {
                        requestingHot = false;
                        // A stale cache may already show the words; only a screen still loading fails.
                        if (currentState == STATE_LOADING) {
                            showState(STATE_FAILED);
                        }
                    }
                });
    }




}
