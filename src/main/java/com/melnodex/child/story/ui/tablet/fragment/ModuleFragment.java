/*
 * Drives one tablet tab whose kind (cartoon, story, song, mine or search) comes from the "tag"
 * argument: a left list of nav entries and a right list of content items, each backed by a
 * PagedList field that its adapter displays. Nav entries load once through loadRequest, or from
 * StoryLocalManager on the mine tab; when the nav adapter reports a selection, the content list is
 * reset to page 0 and refilled by requestCartoon, requestFeed, requestSearch or a local load.
 * Those three content requests share currentRequest, so starting one cancels the previous, and
 * their responses pass through handleResponse into appendContent, which stores the page number and
 * hasMore flag that loadMore reads next. Clicks hand a copy of the content list to a player, and a
 * playback listener registered in onCreate and removed in onDestroy re-marks the row matching the
 * playing id. setupViews must run before loadData, because loadData and its callbacks use the
 * adapters that setupViews creates.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.RemoteListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ResultListener;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.data.parser.ListParsers;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.tablet.adapter.AlbumAdapter;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;
import com.melnodex.child.story.ui.tablet.popup.DeletePopup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * navItems and contentItems are the lists the two adapters render, so every change to them here is
 * followed by an adapter notify call.
 */
public class ModuleFragment extends BaseFragment {
    private static final String TAG = "DuoModuleFragment";

    /**
     * Values expected in the "tag" argument; any other value matches no branch in loadData or
     * updateTitleVisibility, so nothing is requested and no header band is shown.
     */
    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_STORY = "story";
    public static final String TYPE_SONG = "song";
    public static final String TYPE_MINE = "mine";
    public static final String TYPE_SEARCH = "search";

    /**
     * Passed as searchType to ServerApi.searchStories: input after a typed query, hotkey after
     * tapping a nav entry on the search tab.
     */
    public static final String SEARCH_TYPE_INPUT = "input";
    public static final String SEARCH_TYPE_HOTKEY = "hotkey";

    /**
     * Condition string sent with every requestFeed; the story and song tabs replace it whole
     * through ConditionSelector, and the mine tab's feed requests keep this default.
     */
    private String filter = "-1_-1";

    /**
     * Set once in onCreate and read by every tab check below.
     */
    private String tabType;
    
    /**
     * Query and mode for requestSearch; both are set together before each new search, and loadMore
     * reuses them for later pages of the same search.
     */
    private String searchType;
    private String keyword;

    private RecyclerView navRecycler;
    /**
     * Left-hand entries: categories, albums or search hotkeys depending on the tab; the nav
     * adapter's selected position indexes into this list.
     */
    private PagedList<CommonBean> navItems;
    private AlbumAdapter navAdapter;

    private RecyclerView contentRecycler;
    /**
     * Right-hand items; its curPage and hasMore fields act as the paging cursor, reset by
     * clearContent and advanced by appendContent.
     */
    private PagedList<CommonBean> contentItems;
    private ContentAdapter contentAdapter;

    /**
     * Created from moreVideoStub on first use in showMoreVideo and reused after that.
     */
    private MoreVideoHolder moreVideoHolder;
    private ViewStub moreVideoStub;

    /**
     * Only created on the search tab; initAdapters installs it as the content adapter's header,
     * which is why search-tab row indexes are shifted by one elsewhere.
     */
    private View headerView;
    private HeaderHolder headerHolder;

    private View titleLayout;
    private TextView titleText;
    private ImageView collectButton;

    private View conditionLayout;
    private View searchHeadLayout;
    private EditText searchEdit;
    private TextView searchTitleView;

    /**
     * The one in-flight content request; each content request cancels it before replacing it, so a
     * page for an earlier selection is not appended. Nav loads in loadRequest do not use it.
     */
    private NetworkRequest currentRequest;
    /**
     * Built lazily by getController and shared by every bean passed to recordPlay.
     */
    private PlayStateListener controller = null;

    @Override
    protected int getLayoutId() {
        return R.layout.tablet_fragment_module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle falls back to the cartoon tab.
        Bundle bundle = getArguments();
        if ( bundle != null){
            tabType = bundle.getString("tag");
        } else {
            tabType = TYPE_CARTOON;
        }
        // This listener is removed again in onDestroy; keep the two calls paired so the controller does
        // not keep a reference to this fragment.
        MainPlayController.getInstanceForContext(getActivity()).addListener(playStateListener);
        // Created here, before setupViews, because initAdapters hands these same list instances to
        // the adapters; they are cleared and refilled in place, never replaced.
        navItems = new PagedList<>();
        contentItems = new PagedList<>();
    }

    /**
     * On each book change it walks contentItems and sets isFavorite true only for the bean whose
     * tableId equals PlaybackState.mRid, and false for every other checked bean.
     */
    private StoryPlayback.PlaybackCallbacks playStateListener = new NullPlaybackCallbacks() {
        @Override
        public void onBookChanged(boolean playing, CommonBean playingBean) {
            if (contentAdapter != null && contentItems != null){
                for (int i = 0; i < contentItems.size(); i++) {
                    CommonBean bean = contentItems.get(i);
                    // Null and cached beans are skipped and keep their current flag.
                    if ( bean == null || bean.isCached ){
                        continue;
                    }
                    boolean oldState = bean.isFavorite;
                    boolean newState = bean.tableId == PlaybackState.mRid;
                    bean.isFavorite = newState;
                    // XOR limits redraws to rows whose flag flipped: if the old match sat at index
                    // 0 and the new one at index 3, only rows 0 and 3 are notified, or 1 and 4 on
                    // the search tab.
                    if (oldState ^ newState){
                        if ( contentAdapter != null ) {
                            // the search tab has a header row before the content items
                            if (isSearchTab()){
                                contentAdapter.notifyItemChanged(i + 1 );
                            } else {
                                contentAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };
    
    @Override
    protected void setupViews() {
        // Order matters: initViews creates headerView, which initAdapters attaches, and
        // setListeners needs both adapters to exist.
        initViews();
        updateTitleVisibility();
        // Cartoon content uses view type 3 and every other tab type 2; on the mine tab
        // handleNavItem later switches the type per nav entry.
        initAdapters(TYPE_CARTOON.equals(tabType)?3:2);
        setListeners();
    }

    @Override
    protected void loadData() {
        RequestParams request;
        // Picks the nav-list request for the tab; the mine tab instead fills navItems from local
        // categories and selects the first entry directly, so it sends no request.
        switch (tabType){
            case TYPE_CARTOON:
                request = ServerApi.getVideo();
                break;
            case TYPE_STORY:
                request = ServerApi.getNav(6);
                break;
            case TYPE_SONG:
                request = ServerApi.getNav(5);
                break;
            case TYPE_SEARCH:
                request = ServerApi.getHotKeys();
                break;
            case TYPE_MINE:
                // Drops the category at index 4 from the loaded list, so at least five categories
                // are expected; refreshFavorites repeats the same removal, keeping indexes
                // consistent between the two.
                navItems.addAll(StoryLocalManager.getInstance().loadCategories());
                navItems.remove(4);
                navAdapter.selectPosition(0);
                request = null;
                break;
            default:
                request = null;
                break;
        }
        // A null request returns at once inside loadRequest.
        loadRequest(request);
    }

    private void initViews(){
        navRecycler = (RecyclerView) findView(R.id.module_recycler_view);
        contentRecycler = (RecyclerView) findView(R.id.module_contain);
        // Both item animators are turned off, so the single-row notifyItemChanged calls redraw
        // without animation.
        navRecycler.setItemAnimator(null);
        contentRecycler.setItemAnimator(null);

        titleLayout = findView(R.id.title_layout);
        titleText = (TextView) findView(R.id.title_layout_title);
        collectButton = (ImageView) findView(R.id.title_layout_collect);

        conditionLayout = findView(R.id.condition_select_layout);
        // Only story and song tabs get a condition selector; a changed filter restarts paging from
        // page 0 for the current nav entry.
        if (isStoryTab() || isSongTab()){
            new ConditionSelector(conditionLayout, new ConditionSelector.ConditionListener() {
                @Override
                public void onSelectionChanged(String filter) {
                    ModuleFragment.this.filter = filter;
                    clearContent();
                    // clearContent runs first so that requestFeed reads page 0 from contentItems.
                    requestFeed();
                }
            });
        }
        searchHeadLayout = findView(R.id.search_head_layout);

        if (isSearchTab()){
            // Inflated with no parent; it becomes the content adapter's header in initAdapters.
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_content_header_view,null);
            // Choosing an item in the header opens the more-video panel for it.
            headerHolder = new HeaderHolder(headerView, getActivity()) {
                @Override
                void onContentSelected(CommonBean bd) {
                    showMoreVideo(bd);
                }
            };
            searchEdit = (EditText) findView(R.id.search_head_edit);
            searchTitleView = (TextView) findView(R.id.search_head_title);
            // A submitted query deselects any hotkey (position -1), resets content and header,
            // then requests page 0 of the search with searchType set to input.
            new SearchInputWatcher(searchEdit, new SearchInputWatcher.SearchListener() {
                @Override
                public void onSearchSubmitted(String text) {
                    Logger.debug( TAG, text);
                    keyword = text;
                    searchType = SEARCH_TYPE_INPUT;
                    // The result title starts hidden and is shown by the first search, whether
                    // typed or chosen from a hotkey.
                    if ( searchTitleView.getVisibility() == View.GONE){
                        searchTitleView.setVisibility(View.VISIBLE);
                    }
                    searchTitleView.setText( keyword + "的搜索结果：");
                    navAdapter.selectPosition(-1);
                    clearContent();
                    refreshHeader();
                    requestSearch();
                }
            });
        }

        // Only the stub is looked up here; it is inflated later through MoreVideoHolder.
        moreVideoStub = (ViewStub) findView(R.id.module_more_video_stub);
    }

    private void setListeners(){
        // On a nav selection the content side is reset before the new load, so items from the
        // previous entry never mix with the new ones.
        navAdapter.setListener(new AlbumAdapter.OnAlbumSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                if ( isSearchTab() ){
                    searchType = SEARCH_TYPE_HOTKEY;
                    // The hotkey's title becomes the search keyword; it is read through the
                    // adapter's selected position rather than the callback argument.
                    keyword = navItems.get(navAdapter.getSelectedPosition()).title;
                    if ( searchTitleView.getVisibility() == View.GONE){
                        searchTitleView.setVisibility(View.VISIBLE);
                    }
                    searchTitleView.setText( keyword + "的搜索结果：");
                }
                updateTitle(position);
                refreshHeader();
                // clearContent sets page 0 and hasMore true, so loadMore's guard passes and the
                // first page is requested; on the cartoon tab this runs loadMore, then
                // requestCartoon with page 0.
                clearContent();
                if (isMineTab()){
                    // Mine-tab content depends on the selected entry's method code and is loaded
                    // by handleNavItem instead of loadMore.
                    handleNavItem(position);
                } else {
                    loadMore();
                }
            }
        });

        contentAdapter.setListener(new ContentAdapter.ContentListener() {
            @Override
            public void onItemClick(int position) {
                // Cartoon rows play directly through the media controller, while song, story and
                // search rows open the player list; the checks are separate ifs, but each tab
                // matches only one of them.
                if (isCartoonTab()){
                    playItem(position);
                }
                // On the mine tab the action follows the selected nav entry's method: codes that
                // handleNavItem shows with view type 2 open the player list, codes shown with view
                // type 3 play directly, and any other code does nothing.
                if (isMineTab()){
                    int selectedPosition = navAdapter.getSelectedPosition();
                    if (selectedPosition >= 0 && selectedPosition < navItems.size()){
                        CommonBean bd = navItems.get(selectedPosition);
                        if ( bd != null ) {
                            switch (bd.method) {
                                case 1:
                                case 4:
                                case 5:
                                case 6:
                                case 9:
                                case 10:
                                case 11:
                                    openPlayerList(position);
                                    break;
                                case 15:
                                case 16:
                                case 17:
                                    playItem(position);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                if (isSongTab() || isStoryTab() || isSearchTab()){
                    openPlayerList(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                int selectedIndex = navAdapter.getSelectedPosition();
                // Deletion is offered only on the mine tab, only for nav entries 1 to 3, and only
                // for an in-range row.
                if ( isMineTab() && (selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3) && position >= 0 && position < contentItems.size()){
                    DeletePopup.getInstance(getContext()).setOnConfirmListener(new DeletePopup.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming removes the favorite from storage and the row from the
                            // list, then redraws the whole list.
                            StoryLocalManager.getInstance().removeFavorite(contentItems.get(position));
                            contentItems.remove(position);
                            contentAdapter.notifyDataSetChanged();
                        }
                    }).showWithTitle(navRecycler, AppEnvironment.getStringRes(R.string.delete_sure)+ contentItems.get(position).title + AppEnvironment.getStringRes(R.string.ma));
                }
            }

            @Override
            public void onDownloadClick(int position) {
                if ( position >= 0 && position < contentItems.size() ){
                    CommonBean bd = contentItems.get(position);
                    // Attaching the shared PlayStateListener lets updates for this bean redraw its
                    // row through the ListHost built in getController.
                    bd.mediaSource = getController();
                    StoryLocalManager.getInstance().recordPlay(getActivity(), bd, null);
                }
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selected nav entry's favorite state; navItems.get is called with the
                // selected index, so a valid selection is required.
                int selectedIndex = navAdapter.getSelectedPosition();
                if (StoryLocalManager.getInstance().isFavorite(navItems.get(selectedIndex))){
                    StoryLocalManager.getInstance().removeFavorite(navItems.get(selectedIndex));
                } else {
                    StoryLocalManager.getInstance().addFavoriteDefault(getActivity(), navItems.get(selectedIndex));
                }
                // On the mine tab the entry leaves the nav list and the first entry is selected;
                // on other tabs only the icon is redrawn.
                if ( isMineTab() ){
                    navItems.remove(selectedIndex);
                    navAdapter.notifyItemRemoved(selectedIndex);
                    navAdapter.selectPosition(0);
                } else {
                    updateCollectIcon();
                }
                // The host must be a TabletMainActivity, or the cast throws; refreshMinePage lets
                // the mine tab pick up the changed favorites.
                TabletMainActivity activity = (TabletMainActivity) ModuleFragment.this.activity;
                activity.refreshMinePage();
            }
        });
    }

    /**
     * Creates the listener once and reuses it; its ListHost maps list positions to contentItems
     * and back to adapter rows.
     */
    private PlayStateListener getController(){
        if (this.controller == null){
            this.controller = new PlayStateListener(new PlayStateListener.ListHost() {
                @Override
                public void notifyChanged(int pos) {
                    if ( contentAdapter != null && pos >= 0 && pos < contentItems.size()){
                        // A progress of 100 asks the activity to reload the mine page before the
                        // row is redrawn.
                        if ( contentItems.get(pos).progress == 100){
                            TabletMainActivity activity = (TabletMainActivity) ModuleFragment.this.activity;
                            activity.reloadMinePage();
                        }
                        // On the search tab each adapter row sits one below its list index because
                        // of the header row.
                        int index = isSearchTab()? pos + 1 : pos;
                        contentAdapter.notifyItemChanged(index);
                    }
                }


                @Override
                public CommonBean getItem(int pos) {
                    // Out-of-range positions yield null instead of throwing.
                    if ( pos >= 0 && pos < contentItems.size()){
                        return contentItems.get(pos);
                    }
                    return null;
                }
            });
        }
        return this.controller;
    }

    /**
     * The player receives its own list holding the same beans and the same page and hasMore state,
     * so a later clearContent leaves the play queue intact.
     */
    private void playItem(int position){
        if ( position >= 0 && position < contentItems.size() ){
            CommonBean data = contentItems.get(position);
            PagedList<CommonBean> playList = new PagedList<>();
            playList.setHasMore(contentItems.HasMore());
            playList.setCurPage(contentItems.getCurPage());
            playList.addAll(contentItems);
            MediaManager.getController().playWithList(getActivity(), data, playList, position);
        }
    }

    private void loadMore(){
        // Loads the next page only while a valid nav item is selected (the search tab needs none)
        // and the last page reported more data. The mine tab has no case here and never pages.
        if ((isSearchTab() || navAdapter.getSelectedPosition() >= 0 && navAdapter.getSelectedPosition() < navItems.size()) && contentItems.HasMore()){
            // Because && binds tighter than ||, the guard above reads (search tab, or a valid
            // selection) and hasMore, so hasMore false blocks every tab.
            switch (tabType){
                case TYPE_CARTOON:
                    requestCartoon();
                    break;
                case TYPE_STORY:
                case TYPE_SONG:
                    requestFeed();
                    break;
                case TYPE_SEARCH:
                    requestSearch();
                    break;
            }
        }
    }
    
    /**
     * Requests the page named by contentItems.getCurPage for the selected entry's tableId and the
     * current filter; without a valid selection nothing is sent.
     */
    private void requestFeed(){
        if (navAdapter.getSelectedPosition() >= 0 && navAdapter.getSelectedPosition() < navItems.size()){
            RequestParams request = ServerApi.getListWithGrade(contentItems.getCurPage(), "" + navItems.get(navAdapter.getSelectedPosition()).tableId, filter);
            // Cancelling first means only the newest content request can deliver a page.
            if ( currentRequest != null ){
                currentRequest.cancel();
            }
            currentRequest = JsonRequestFactory.createJsonObjectRequest();
            // Cached and remote results both go to handleResponse; empty results and errors leave
            // contentItems and its paging state untouched, and errors are only logged.
            currentRequest.enqueueCacheable(request, new ResultListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleResponse(jsonObject);
                }

                @Override
                public void onEmpty() {
                }
            }, true, new RemoteListener<JSONObject>() {
                @Override
                public void onRemote(JSONObject remote) {
                    handleResponse(remote);
                }

                @Override
                public void onRemoteEmpty() {
                }
            }, new ErrorListener() {
                @Override
                public void onError(HttpResult hr) {
                    Logger.error(TAG, hr.getText());
                }
            });
        }
    }

    /**
     * Unlike the other two content requests it needs no nav selection: keyword, current page and
     * searchType fully define it.
     */
    private void requestSearch(){
        RequestParams request = ServerApi.searchStories(keyword, contentItems.getCurPage(), searchType);
        Logger.debug(TAG, request.getUrl());
        if ( currentRequest != null ){
            currentRequest.cancel();
        }
        currentRequest = JsonRequestFactory.createJsonObjectRequest();
        currentRequest.enqueueCacheable(request, new ResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            @Override
            public void onEmpty() {
            }
        }, true, new RemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject remote) {
                handleResponse(remote);
            }

            @Override
            public void onRemoteEmpty() {
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpResult hr) {
                Logger.error(TAG, hr.getText());
            }
        });
    }

    /**
     * Same flow as requestFeed but with no filter; used by the cartoon tab and by the mine tab's
     * method 15 and 16 entries.
     */
    private  void requestCartoon(){
        if (navAdapter.getSelectedPosition() >= 0 && navAdapter.getSelectedPosition() < navItems.size()){
            RequestParams request = ServerApi.getVideos(contentItems.getCurPage(), "" + navItems.get(navAdapter.getSelectedPosition()).tableId);
            Logger.debug(TAG, request.getUrl());
            if ( currentRequest != null ){
                currentRequest.cancel();
            }
            currentRequest = JsonRequestFactory.createJsonObjectRequest();
            currentRequest.enqueueCacheable(request, new ResultListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleResponse(jsonObject);
                }

                @Override
                public void onEmpty() {
                }
            }, true, new RemoteListener<JSONObject>() {
                @Override
                public void onRemote(JSONObject remote) {
                    handleResponse(remote);
                }

                @Override
                public void onRemoteEmpty() {
                }
            }, new ErrorListener() {
                @Override
                public void onError(HttpResult hr) {
                    Logger.error(TAG, hr.getText());
                }
            });
        }
    }

    /**
     * viewType picks the content row layout.
     */
    private void initAdapters(int viewType){
        navAdapter = new AlbumAdapter(navItems, getContext(), tabType);
        contentAdapter = new ContentAdapter(contentItems, getContext(), viewType);
        navRecycler.setAdapter(navAdapter);
        navRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        contentRecycler.setAdapter(contentAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // headerView is non-null here only because initViews inflated it for the search tab.
        if ( isSearchTab() ){
            contentAdapter.setHeaderView(headerView);
        }
    }

    /**
     * Each tab shows only its own header band: the search input, the title bar, or the title bar
     * plus the condition selector.
     */
    private void updateTitleVisibility() {
        switch (tabType) {
            case TYPE_SEARCH:
                searchHeadLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_CARTOON:
            case TYPE_MINE:
                titleLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_STORY:
            case TYPE_SONG:
                conditionLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void handleResponse(JSONObject jsonObject){
        // One response carries the content page under "list" and, for the search tab, related
        // albums under "nav".
        PagedList<CommonBean> contents = new HeaderArrayPagedParser<CommonBean>().parseList(jsonObject, "list", CommonBeanParser.getInstance(), null, null);
        PagedList<CommonBean> albums = new HeaderArrayPagedParser<CommonBean>().parseList(jsonObject, "nav", CommonBeanParser.getInstance(), null, null);
        updateNav(albums);
        appendContent(contents);
    }

    /**
     * Rebuilds the mine nav list from storage while keeping the selection on the same entry by
     * tableId: an entry with tableId 42 that moves from index 2 to 1 is reselected at 1, and if it
     * is gone, index 0 is selected. Returns early before the view exists or when nothing is
     * selected.
     */
    public void refreshFavorites(){
        if ( !isViewCreated ){
            return;
        }
        if ( navAdapter  == null || navAdapter.getSelectedPosition() == -1){
            return;
        }
        // Captured before the clear, because the list is rebuilt below.
        CommonBean item = navItems.get(navAdapter.getSelectedPosition());
        if (item == null){
            return;
        }
        navItems.clear();
        navAdapter.notifyDataSetChanged();
        navItems.addAll(StoryLocalManager.getInstance().loadCategories());
        navItems.remove(4);
        int newPos = -1;
        for (int i = 0; i < navItems.size(); i++) {
            if ( navItems.get(i).tableId == item.tableId ){
                newPos = i;
                break;
            }
        }
        if (newPos == -1){
            newPos = 0;
        }
        navAdapter.selectPosition(newPos);
    }

    /**
     * Reloads content for mine entries whose data comes from local storage (method codes 9, 10, 11
     * and 17); other entries are left as they are.
     */
    public void refreshContent(){
        if ( !isViewCreated){
            return;
        }
        if ( contentAdapter == null ){
            return;
        }
        int selectedPosition = navAdapter.getSelectedPosition();
        if ( selectedPosition >= 0 && selectedPosition < navItems.size()){
            if (navItems.get(selectedPosition) == null){
                return;
            }
            int method = navItems.get(selectedPosition).method;

            switch (method){
                case 9:
                    // Clearing and notifying first means an empty stored list leaves an empty view
                    // instead of stale rows.
                    contentItems.clear();
                    contentAdapter.notifyDataSetChanged();
                    List recentList = StoryLocalManager.getInstance().loadRecent();
                    if ( recentList != null && recentList.size() > 0 ){
                        contentItems.addAll(recentList);
                        contentAdapter.setContentViewType(2);
                        contentAdapter.notifyDataSetChanged();
                        contentAdapter.setLoadFinished(true);
                    }
                    break;
                case 10:
                    contentItems.clear();
                    contentAdapter.notifyDataSetChanged();
                    List<CommonBean> songsList = StoryLocalManager.getInstance().loadSongs();
                    if ( songsList != null && songsList.size() > 0){
                        contentItems.addAll(songsList);
                        contentAdapter.setContentViewType(2);
                        contentAdapter.notifyDataSetChanged();
                        contentAdapter.setLoadFinished(true);
                    }
                    break;
                case 11:
                    contentItems.clear();
                    contentAdapter.notifyDataSetChanged();
                    List<CommonBean> storyList = StoryLocalManager.getInstance().loadStories();
                    if ( storyList != null && storyList.size() > 0){
                        contentItems.addAll(storyList);
                        contentAdapter.setContentViewType(2);
                        contentAdapter.notifyDataSetChanged();
                        contentAdapter.setLoadFinished(true);
                    }
                    break;
                case 17:
                    contentItems.clear();
                    contentAdapter.notifyDataSetChanged();
                    List list = StoryLocalManager.getInstance().getAnimations();
                    if ( list != null && list.size() > 0 ){
                        contentItems.addAll(list);
                        contentAdapter.setContentViewType(3);
                        contentAdapter.notifyDataSetChanged();
                        contentAdapter.setLoadFinished(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The holder is built once from the stub and rebound to each chosen item.
     */
    private void showMoreVideo(CommonBean bd){
        if ( moreVideoHolder == null ){
            moreVideoHolder = new MoreVideoHolder(moreVideoStub, getActivity());
        }
        moreVideoHolder.bind(bd);
    }

    private void updateNav(PagedList<CommonBean> albums){
        // Only the search tab shows albums, in the header; a missing or empty "nav" part keeps the
        // previous header items.
        if ( isSearchTab() ){
            if (albums == null || albums.size() == 0){
                return;
            }
            headerHolder.setItems(albums);
        }
    }

    private void appendContent(PagedList<CommonBean> items){
        // An empty or missing page changes nothing, so hasMore and the current page keep their
        // earlier values.
        if ( items == null || items.size() == 0){
            return;
        }
        contentItems.addAll(items);
        // The parsed page's number and hasMore become the cursor for the next loadMore; a page
        // reporting hasMore false ends paging and marks the adapter finished.
        contentItems.setCurPage(items.getCurPage());
        contentItems.setHasMore(items.HasMore());
        contentAdapter.notifyDataSetChanged();
        contentAdapter.loadMoreComplete();
        contentAdapter.setLoadFinished(!contentItems.HasMore());
    }

    /**
     * Loads the nav list: search-tab hotkeys arrive as a JSON object and go to appendData, while
     * other tabs get a JSON array for appendArrayData. The request is not stored in
     * currentRequest, so content requests never cancel it.
     */
    public void loadRequest(RequestParams request){
        if ( request == null ){
            return;
        }
        if ( isSearchTab()){
            JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(request, new ResultListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    appendData(jsonObject);
                }

                @Override
                public void onEmpty() {
                }
            }, true, new RemoteListener<JSONObject>() {
                @Override
                public void onRemote(JSONObject remote) {
                    appendData(remote);
                }

                @Override
                public void onRemoteEmpty() {
                }
            }, new ErrorListener() {
                @Override
                public void onError(HttpResult hr) {
                    Logger.error(TAG, hr.getText());
                }
            });
        } else {
            JsonRequestFactory.createJsonArrayRequest().enqueueCacheable(request, new ResultListener<JSONArray>() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    appendArrayData(jsonArray);
                }

                @Override
                public void onEmpty() {
                }
            }, true, new RemoteListener<JSONArray>() {
                @Override
                public void onRemote(JSONArray remote) {
                    appendArrayData(remote);
                }

                @Override
                public void onRemoteEmpty() {
                }
            }, new ErrorListener() {
                @Override
                public void onError(HttpResult hr) {
                    Logger.error(TAG, hr.getText());
                }
            });
        }
    }

    private void appendArrayData(JSONArray jsonArray){
        PagedList<CommonBean> contents = ListParsers.parseJsonArray(jsonArray, CommonBeanParser.getInstance(), null);
        if ( contents == null ){
            return;
        }
        navItems.addAll(contents);
        navAdapter.notifyDataSetChanged();
        // Every tab but search selects its first entry; search starts with no hotkey selected.
        if ( !isSearchTab() ){
            navAdapter.selectPosition(0);
        }
    }

    private void appendData(JSONObject jsonObject){
        // Hotkeys are read from the "list" key of the object.
        PagedList<CommonBean> contents = new HeaderArrayPagedParser<CommonBean>().parseList(jsonObject, "list", CommonBeanParser.getInstance(), null, null);
        if ( contents == null ){
            return;
        }
        navItems.addAll(contents);
        navAdapter.notifyDataSetChanged();
        if ( !isSearchTab() ){
            navAdapter.selectPosition(0);
        }
    }
    
    /**
     * Resets the cursor to page 0 with hasMore true, so the next request fetches the first page
     * and loadMore's guard passes.
     */
    private void clearContent(){
        contentItems.clear();
        contentAdapter.notifyDataSetChanged();
        contentItems.setCurPage(0);
        contentItems.setHasMore(true);
        contentAdapter.setLoadFinished(false);
    }

    /**
     * Only the search tab has a header to reset.
     */
    private void refreshHeader(){
        if (isSearchTab()) {
            headerHolder.reset();
        }
    }

    /**
     * Runs only for cartoon, song and story tabs: the title becomes the nav entry's title and the
     * favorite icon follows its stored state.
     */
    private void updateTitle(int position) {
        if (isCartoonTab() || isSongTab() || isStoryTab()){
            titleText.setText(navItems.get(position).title);
            if ( !TYPE_MINE.equals(tabType) ) {
                collectButton.setVisibility(View.VISIBLE);
                updateCollectIcon();
            } else {
                collectButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a valid selected position, since it indexes navItems directly.
     */
    private void updateCollectIcon(){
        if (StoryLocalManager.getInstance().isFavorite(navItems.get(navAdapter.getSelectedPosition()))){
            collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
        } else {
            collectButton.setImageResource(R.drawable.tablet_favor_btn_normal);
        }
    }

    /**
     * Mine-tab loader: the collect button is hidden first and shown again, with the selected icon,
     * only for the server-fed entries (codes 1, 4, 5, 6, 15 and 16).
     */
    private void handleNavItem(int position){
        titleText.setText(navItems.get(position).title);
        if (collectButton.getVisibility() == View.VISIBLE){
            collectButton.setVisibility(View.GONE);
        }
        // The method code is read through the adapter's selected position, which the adapter
        // reported as position.
        int method = navItems.get(navAdapter.getSelectedPosition()).method;
        switch (method){
            case 1:
            case 4:
            case 5:
            case 6:
                contentAdapter.setContentViewType(2);
                if (collectButton.getVisibility() == View.GONE){
                    collectButton.setVisibility(View.VISIBLE);
                    collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
                }
                // requestFeed sends the default filter here, since the mine tab has no condition
                // selector, and because loadMore skips the mine tab only this first page is
                // loaded.
                requestFeed();
                break;
            case 9:
                // Local lists are shown whole and marked finished, so no further page is asked
                // for; an empty list leaves the view type unchanged.
                List recentList = StoryLocalManager.getInstance().loadRecent();
                if ( recentList != null && recentList.size() > 0 ){
                    contentItems.addAll(recentList);
                    contentAdapter.setContentViewType(2);
                    contentAdapter.notifyDataSetChanged();
                    contentAdapter.setLoadFinished(true);
                }
                break;
            case 10:
                List<CommonBean> songsList = StoryLocalManager.getInstance().loadSongs();
                if ( songsList != null && songsList.size() > 0){
                    contentItems.addAll(songsList);
                    contentAdapter.setContentViewType(2);
                    contentAdapter.notifyDataSetChanged();
                    contentAdapter.setLoadFinished(true);
                }
                break;
            case 11:
                List<CommonBean> storyList = StoryLocalManager.getInstance().loadStories();
                if ( storyList != null && storyList.size() > 0){
                    contentItems.addAll(storyList);
                    contentAdapter.setContentViewType(2);
                    contentAdapter.notifyDataSetChanged();
                    contentAdapter.setLoadFinished(true);
                }
                break;
            case 15:
            case 16:
                contentAdapter.setContentViewType(3);
                if (collectButton.getVisibility() == View.GONE){
                    collectButton.setVisibility(View.VISIBLE);
                    collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
                }
                requestCartoon();
                break;
            case 17:
                List videos = StoryLocalManager.getInstance().getAnimations();
                if ( videos != null && videos.size() > 0 ){
                    contentItems.addAll(videos);
                    contentAdapter.setContentViewType(3);
                    contentAdapter.notifyDataSetChanged();
                    contentAdapter.setLoadFinished(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the list the same way as playItem, but hands it to PlayLauncher.playChapter.
     */
    private void openPlayerList(int position){
        if ( position >= 0 && position < contentItems.size()){
            CommonBean data = contentItems.get(position);
            PagedList<CommonBean> playList = new PagedList<>();
            playList.setHasMore(contentItems.HasMore());
            playList.setCurPage(contentItems.getCurPage());
            playList.addAll(contentItems);
            PlayLauncher.getInstanceFor(getActivity()).playChapter(playList, data, position);
        }
    }

    private boolean isMineTab(){
        return TYPE_MINE.equals(tabType);
    }

    private boolean isCartoonTab(){
        return TYPE_CARTOON.equals(tabType);
    }

    private boolean isSearchTab(){
        return TYPE_SEARCH.equals(tabType);
    }

    private boolean isSongTab(){
        return TYPE_SONG.equals(tabType);
    }

    private boolean isStoryTab(){
        return TYPE_STORY.equals(tabType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate.
        MainPlayController.getInstanceForContext(getActivity()).removeListener(playStateListener);
    }
}
