/*
 * Hosts a video playback screen as a fragment: it embeds one player child fragment, builds the
 * starting play list from one of three sources, and drives playback through a PlayPresenter that
 * calls back into it. onCreateView picks the source from its arguments: an audio hand-off fetches
 * the list and searches it for the playing item, a saved list from PlayerManager is replayed at
 * once, and otherwise the list is fetched in game mode. Page counters, saved lists and players are
 * kept in maps keyed by book id or ResType. PlayerManager's current list and index decide what
 * each play call starts. Navigation methods stop the current player, move that index, then call
 * playCurrent, which throttles and hands off to playBook and startPlay.
 */
package com.melnodex.child.story.ui.frg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.data.PlayState;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.messagemgr.events.MessageEvent;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheFrg;
import com.melnodex.child.story.ui.util.ClickGuard;
import com.melnodex.child.story.ui.view.video.DuoPlayer;
import com.melnodex.child.story.ui.view.video.PlayHost;
import com.melnodex.child.story.ui.view.video.PlayPresenter;
import com.melnodex.child.story.ui.view.video.PlayPresenterImpl;
import com.melnodex.child.story.ui.view.video.PlayerItem;
import com.melnodex.core.utils.JsonUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ThrottleUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements PlayHost; the presenter is built with this fragment as its host, and players hand
 * themselves over through registerPlayer.
 */
public class VideoPlayFrg extends BaseFragment implements PlayHost {

    private static final String TAG = VideoPlayFrg.class.getSimpleName();

    /**
     * Marker passed as searchStr; when a list response arrives with this value, the handlers
     * search the page for the playing item and keep requesting pages until it is found.
     */
    final String audioCastType = "audiocast";

    /**
     * When true, onConfigurationChanged leaves the player alone; set from outside through
     * setOrientationLocked.
     */
    private boolean orientationLocked = false;

    /**
     * Resource type of the item last started by playBook; it decides the player container's
     * visibility and whether onPause and onResume touch the embedded player.
     */
    private ResType currentResType = ResType.Melnodex;

    /**
     * Only one of these two is created in onCreateView, depending on AppStrings.useVideoCache();
     * getDuoPlayer returns whichever applies.
     */
    private DuoMvFrg duoMvPlayer;
    private VideoCacheFrg videoCachePlayer;
    private FrameLayout playerContainer;

    /**
     * Created lazily by getPresenter; onCreateView forces creation so the presenter's plugin view
     * can be added to the layout.
     */
    private PlayPresenter playPresenter;

    private boolean fromAudio;

    private String logTag = "VideoPlayActivity";

    /**
     * Set together with currentResType in playBook; isMelnodexRes answers from this field.
     */
    private ResType requestResType = ResType.Melnodex;

    /**
     * Players handed over through registerPlayer, one per ResType; a later registration for the
     * same type replaces the earlier one. getCurrentPlayer looks up the current bean's type here.
     */
    HashMap<ResType, PlayerItem> resTypePlayers = new HashMap<ResType, PlayerItem>();

    /**
     * The Melnodex player registered through registerPlayer is preferred. If none has been
     * registered yet, the player created in onCreateView is attached instead.
     */
    private void startPlay(final CommonBean bookBean) {
        PlayerItem p = resTypePlayers.get(ResType.Melnodex);
        if (p != null) {
            getPresenter().attachPlayer(p);
        } else {
            getPresenter().attachPlayer(getDuoPlayer());
        }

        App.getInstance().recordEvent("play_from", "new_start");
        // Start is always sent to the embedded player from getDuoPlayer, whichever player was
        // attached above, and the total play counter is bumped on each start.
        getDuoPlayer().start();
        PreferencesUtils.addTotalPlayCount();
    }

    /**
     * Returns the value passed to the next list request before it is incremented; 0 for a book
     * that has never been paged.
     */
    private int getPageCount(int id) {
        if (pageCounts.containsKey(id)) {
            return pageCounts.get(id);
        }
        return 0;
    }

    /**
     * True only when onCreateView took its final branch; forwarded to every list request.
     */
    private boolean isGameMode;
    /**
     * Per book id count of list pages requested so far; incremented when the request is sent,
     * before any response arrives.
     */
    private HashMap<Integer, Integer> pageCounts = new HashMap<Integer, Integer>();
    /**
     * Lists saved by switchBook under the book being left, so switching back reuses them without a
     * request.
     */
    private HashMap<Integer, AlbumSongList> playLists = new HashMap<Integer, AlbumSongList>();
    /**
     * Used as the recommendation list: the current book is added first, then handleRecommendList
     * tops it up.
     */
    private AlbumSongList currentPlayList = new AlbumSongList(new CommonBean());
    private final int pageSize = 30;

    /**
     * Looks up the player by the ResType of PlayerManager's current bean; null when nothing is
     * current or no player was registered for that type.
     */
    private PlayerItem getCurrentPlayer() {
        CommonBean bean = PlayerManager.getInstance().getCurrentBean();
        if (bean == null) {
            return null;
        }
        return resTypePlayers.get(bean.resType);
    }

    /**
     * Null when no list is stored for this id.
     */
    private AlbumSongList getPlayList(int id) {
        if (playLists.containsKey(id)) {
            return playLists.get(id);
        }
        return null;
    }

    /**
     * Prefers the cache-backed player when cache mode is on and that player exists, otherwise
     * returns the other one.
     */
    private DuoPlayer getDuoPlayer() {
        if (AppStrings.useVideoCache() && videoCachePlayer != null) {
            Logger.debug(logTag, "获取DuoPlayer: videoCache的方式");
            return videoCachePlayer;
        }
        Logger.debug(logTag, "获取DuoPlayer: 以前的方式");
        return duoMvPlayer;
    }

    /**
     * Every caller goes through here, so the same presenter instance is shared by the whole
     * fragment.
     */
    private PlayPresenter getPresenter() {
        if (playPresenter == null) {
            playPresenter = new PlayPresenterImpl(getHostActivity(), this);
        }
        return playPresenter;
    }

    /**
     * Linear search of PlayerManager's current list for the item whose mediaId equals the playing
     * book's id; returns -1 for a missing or empty list or no match. Example: mediaIds [5, 9, 12]
     * with playing id 9 give 1.
     */
    private int findCurrentIndex() {
        int index = -1;
        List<CommonBean> list = PlayerManager.getInstance().getCurrentList();
        if (list == null || list.size() == 0) {
            return index;
        }
        int size = list.size();
        int playingId = PlayConstants.getPlayingBook().id;
        for (int i = 0; i < size; i++) {
            if (list.get(i).mediaId == playingId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Stops first so the old item's play time is logged, then sets the index. A positive seekTo is
     * stored afterwards because stop resets seekPos to 0; zero or negative values, such as the -1
     * from playAt, leave it at 0.
     */
    private void playIndex(final int index, final int seekTo) {
        stop();
        PlayerManager.getInstance().setCurrentIndex(index);
        if (seekTo > 0) {
            seekPos = seekTo;
        }
        playCurrent();
    }

    /**
     * Logs play time in whole seconds before stopping, e.g. a position of 83500 ms logs 83; a zero
     * position or no current bean skips the log. seekPos is cleared even when no player is found.
     */
    private void stop() {
        final PlayerItem player = getCurrentPlayer();
        Logger.verbose("stop", "player " + (player == null));
        if (player != null) {
            int position = player.getPosition();
            CommonBean cb = PlayerManager.getInstance().getCurrentBean();
            if (cb != null && position > 0) {
                AnalysisLogger.logPlayDuration(cb.id, position / 1000);
            }
            player.stop();
        }
        seekPos = 0;
    }

    /**
     * Start offset for the next player, read once through consumeSeekPos; loaded from arguments,
     * set by playIndex, cleared by stop.
     */
    private int seekPos = 0;
    /**
     * Id of the book the screen opened with or last loaded from a list response; switchBook
     * compares against it to restore the original playSource tag.
     */
    private int lastBookId = 0;

    /**
     * Read-once: returns the pending offset and clears it, so a second call before another
     * playIndex returns 0.
     */
    @Override
    public int consumeSeekPos() {
        int result = seekPos;
        seekPos = 0;
        return result;
    }

    /**
     * Pauses through the presenter before finishing the host activity.
     */
    @Override
    public void closePlayer() {
        PlayPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.pause();
        }
        getHostActivity().finish();
    }

    /**
     * Origin tag and numeric source type of the opening book; copied into books shown by
     * handleBookResult and switchBook, and sourceType picks the event playBook logs.
     */
    private String playSource = "";
    private int sourceType = 0;

    /**
     * Marks the presenter as preparing, records the item's resource type, then starts playback.
     * forceNet is true only from retryCurrent, and then a failure event carrying the item name is
     * sent before the restart.
     */
    private void playBook(CommonBean bookBean, boolean forceNet) {
        PlayPresenter presenter = getPresenter();
        presenter.setState(PlayState.PREPAREING);
        currentResType = bookBean.resType;
        requestResType = bookBean.resType;
        if (forceNet) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "fail");
            map.put("name", bookBean.name);
            MobclickAgent.onEvent(getHostActivity(), "youku_play", map);
        }
        // The embedded player view is only visible for Melnodex and Other resources. For any other
        // type it is kept invisible but still takes up its layout space.
        playerContainer.setVisibility(currentResType == ResType.Melnodex || currentResType == ResType.Other ? View.VISIBLE : View.INVISIBLE);
        startPlay(bookBean);

        // Lifetime counter of video starts, read and written back through PrefUtils on each call.
        PrefUtils.putInt("key_video_play_times", PrefUtils.getInt("key_video_play_times", 0) + 1);
        // Only three source type values send a play_src event; any other value logs nothing.
        switch (sourceType) {
            case 26:
                ShareUtils.logEvent("play_src", "动画儿歌");
                break;
            case 38:
                ShareUtils.logEvent("play_src", "英语");
                break;
            case 39:
                ShareUtils.logEvent("play_src", "国学才艺");
                break;
        }
    }

    /**
     * Arguments are read back in onCreateView; fromAudio takes priority, and a gameId of 0 with a
     * non-null current list selects the saved-list branch.
     */
    public static VideoPlayFrg newInstance(int gameId, boolean fromAudio,
                                           int seekPos) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putBoolean("fromAudio", fromAudio);
        bundle.putInt("seekPos", seekPos);
        VideoPlayFrg frg = new VideoPlayFrg();
        frg.setArguments(bundle);
        return frg;
    }

    private void putPageCount(int bookId, int pageCount) {
        pageCounts.put(bookId, pageCount);
    }

    /**
     * Overwrites any earlier list stored for the same id.
     */
    private void putPlayList(int bookId, AlbumSongList list) {
        playLists.put(bookId, list);
    }

    // 释放当前播放器并重置播放界面
    private void resetPlayer() {
        // Skipped when neither embedded player exists; the presenter is reset either way.
        if (getDuoPlayer() != null) {
            getDuoPlayer().setReleased(true);
        }
        getPresenter().reset();
    }

    /**
     * A configuration change resets the player unless orientation is locked or AppStrings says the
     * change should be skipped for this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationLocked || AppStrings.shouldSkipConfigChange(getHostActivity())) {
            return;
        }

        resetPlayer();
    }

    /**
     * Book whose list is being paged; comes from arguments, PlayerManager's saved id or a list
     * response, and switchBook replaces it.
     */
    private int bookId = 0;
    /**
     * -1 means no pending seek; set by setPendingSeek and applied when the fragment is shown again
     * or an audio-cast match is played immediately.
     */
    private int pendingSeekPos = -1;
    /**
     * Guards loadRecommend so recommendations are fetched at most once per fragment instance, even
     * after switchBook changes bookId.
     */
    private boolean recommendRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video, container, false);

        playPresenter = getPresenter();
        RelativeLayout main = (RelativeLayout) findView(view, R.id.main_layout);
        int count = main.getChildCount();
        // Placed last among main's children, so by default it draws over them and fills the whole
        // layout.
        main.addView(playPresenter.getPlugin(), count, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        playerContainer = (FrameLayout) findView(view, R.id.layout_melnodex_player);
        BaseFragment duoMvFrg;
        if (AppStrings.useVideoCache()) {
            videoCachePlayer = VideoCacheFrg.newInstance(this);
            duoMvFrg = videoCachePlayer;
        } else {
            duoMvPlayer = DuoMvFrg.newInstance(this);
            duoMvFrg = duoMvPlayer;
        }
        // The chosen player fragment replaces anything in the container; commit is asynchronous,
        // so the child is not yet attached when the code below runs.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_melnodex_player, duoMvFrg)
                .commit();

        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getInt("gameId", 0);
            fromAudio = bundle.getBoolean("fromAudio");
            seekPos = bundle.getInt("seekPos", 0);
        }

        AlbumSongList playList = PlayerManager.getInstance().getCurrentList();

        // Audio hand-off: source fields come from PlayConstants.mCurBook and the list is fetched
        // with the audio-cast marker so the playing item can be located.
        if (fromAudio) {
            isGameMode = false;
            CommonBean book = PlayConstants.mCurBook;
            sourceType = book.sourceType;
            playSource = book.from;
            loadBookList(audioCastType);
        } else if (bookId == 0 && playList != null) {
            isGameMode = false;
            bookId = PlayerManager.getInstance().getSavedBookId();
            // A saved id of 1000 or less marks the list as having no further pages.
            if (bookId <= 1000) {
                playList.setHasMore(false);
            }
            int pageSize = 30;
            // Ceiling division: 30 items give 1 page, 31 give 2, an empty list gives 0, so a later
            // page request starts from this count.
            int pageCount = playList.size() > 0 ? (playList.size() - 1) / pageSize + 1 : 0;
            putPageCount(bookId, pageCount);
            CommonBean book = PlayerManager.getInstance().getLastBook();
            lastBookId = book.id;
            playSource = book.from;
            sourceType = book.sourceType;
            currentPlayList.add(book);
            PlayPresenter presenter = getPresenter();
            presenter.showBook(book, playList, PlayerManager.getInstance().getCurrentIndex());
            // The saved current item is played right away, without a list request.
            loadRecommend();
            playCurrent();
        } else {
            // Fallback: the list is fetched in game mode with a fixed source type and tag.
            isGameMode = true;
            sourceType = 25;
            playSource = "game";
            loadBookList("game");
        }
        // Pairs with the unregister call in onDestroy and feeds the @Subscribe handler below.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Both the cached and the remote response go through handleRecommendList, so it can run twice
     * for one request.
     */
    protected void loadRecommend() {
        if (recommendRequested) {
            return;
        }
        recommendRequested = true;
        NetworkRequest request = ApiRequests.getRecommend(bookId);
        HttpClient.getInstance().fetchWithFlag(request, new NetCallbacks.CacheResultCallback<JSONObject>() {

            @Override
            public void onCacheResult(JSONObject data) {
                handleRecommendList(data);
            }

        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {

            @Override
            public void onRemoteResult(JSONObject data) {
                handleRecommendList(data);
            }

        }, new NetCallbacks.ErrorCallback() {

            @Override
            public void onError(HttpError error) {
                ToastUtil.show("请检查网络状态");
            }

        }, false);
    }

    /**
     * Restarts the current item with forceNet set, which only adds the failure event; does nothing
     * when no item is current.
     */
    @Override
    public void retryCurrent() {
        CommonBean cb = PlayerManager.getInstance().getCurrentBean();
        if (cb == null) {
            return;
        }
        playBook(cb, true);
    }

    /**
     * Skips recommendations whose id is already listed and adds the rest until the list holds at
     * least three. Example: list [A] and recommendations [A, B, C, D] give [A, B, C].
     */
    private void handleRecommendList(final JSONObject json) {
        ArrayList<CommonBean> playList = new JsonListParser2<CommonBean>().parse(json, "list",
                CommonBeanParser.getInstance(), null, null);
        HashSet<Integer> idSet = new HashSet<Integer>();
        for (CommonBean bean : currentPlayList) {
            if (bean == null) {
                continue;
            }
            idSet.add(bean.id);
        }
        int maxCount = 3;
        for (CommonBean bean : playList) {
            if (idSet.contains(bean.id)) {
                continue;
            }
            currentPlayList.add(bean);
            if (currentPlayList.size() >= maxCount) {
                break;
            }
        }
        getPresenter().showRecommend(currentPlayList, bookId);
    }

    /**
     * The page counter is incremented before the response, so each call, including the repeat from
     * handleAudioCastList, asks for a new page. Example: counter 2 sends 2 and stores 3. Errors
     * are ignored.
     */
    public void loadAudioCast(final String searchStr, final boolean playNow) {
        NetworkRequest request;
        int pageNum;
        request = ApiRequests.getBookList(bookId, getPageCount(bookId), 30, isGameMode);
        pageNum = getPageCount(bookId);
        pageNum++;
        putPageCount(bookId, pageNum);

        HttpClient.getInstance().fetch(request, new NetCallbacks.CacheResultCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                handleAudioCastList(data, searchStr, playNow, request);
            }
        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                handleAudioCastList(data, searchStr, playNow, request);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
            }

        });
    }

    /**
     * baseIndex is the list size read before the page is shown, so a match at position k in this
     * page is played at baseIndex + k; with 30 items already held and a match at 4, index 34 is
     * used.
     */
    private void handleAudioCastList(JSONObject json, String searchStr, boolean playNow, NetworkRequest request) {
        JsonListParser<CommonBean> parser = new JsonListParser<CommonBean>();
        PagedList<CommonBean> playlist = parser.parse(json, "list", CommonBeanParser.getInstance(), null, null);
        // A null parse is reported with the request URL and raw JSON; the search below is then
        // skipped because playlist is null.
        if (playlist == null) {
            ShareUtils.logEvent("list_null", request.getUrl());
            ShareUtils.logEvent("list_null_json", json.toString());
        }
        int hasMore = JsonUtil.getInt(json, "hasmore", 0);
        int baseIndex = 0;
        if (PlayerManager.getInstance().getCurrentList() != null) {
            baseIndex = PlayerManager.getInstance().getCurrentList().size();
        }
        getPresenter().showBookList(playlist);
        if (TextUtils.equals(searchStr, audioCastType) && playlist != null && playlist.size() > 0) {
            boolean matched = false;
            int selection = 0;
            int playId = PlayConstants.getPlayingBook().id;
            for (int k = 0; k < playlist.size(); k++) {
                if (playId == playlist.get(k).mediaId) {
                    selection = k;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                // playNow stops the old item and applies pendingSeekPos; otherwise only the index
                // moves and play starts with no seek.
                if (playNow) {
                    playIndex(baseIndex + selection, pendingSeekPos);
                } else {
                    PlayerManager.getInstance().setCurrentIndex(baseIndex + selection);
                    playCurrent();
                }
            } else {
                // 当前页没有找到，继续加载下一页
                loadAudioCast(searchStr, playNow);
            }
        }
    }

    /**
     * Same paging as loadAudioCast, but the response is handled as a whole book with its metadata,
     * and network errors show a toast.
     */
    protected void loadBookList(final String searchStr) {
        NetworkRequest request;
        request = ApiRequests.getBookList(bookId, getPageCount(bookId), 30, isGameMode);
        int pageNum;
        pageNum = getPageCount(bookId);
        pageNum++;
        putPageCount(bookId, pageNum);

        HttpClient.getInstance().fetchWithFlag(request, new NetCallbacks.CacheResultCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject data) {
                handleBookResult(data, searchStr);
            }
        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                handleBookResult(data, searchStr);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                ToastUtil.show("请检查网络状态");
            }

        }, false);
    }

    private void handleBookResult(JSONObject json, String searchStr) {
        JsonListParser<CommonBean> parser = new JsonListParser<CommonBean>();
        PagedList<CommonBean> playlist = parser.parse(json, "list", CommonBeanParser.getInstance(), null, null);
        PlayPresenter presenter = getPresenter();
        int hasMore = JsonUtil.getInt(json, "hasmore", 0);


        // The book is built from the response's top-level fields, defaulting to 0, empty strings,
        // method 15 and the melnodex resource type when a field is missing.
        CommonBean playBook = new CommonBean();
        playBook.id = JsonUtil.getInt(json, "id", 0);
        playBook.name = JsonUtil.getString(json, "name", "");
        playBook.pic = JsonUtil.getString(json, "pic", "");
        playBook.method = JsonUtil.getInt(json, "method", 15);
        playBook.resType = ResType.parse(JsonUtil.getString(json, "restype", "melnodex"));
        playBook.from = searchStr;
        playBook.sourceType = sourceType;
        // A non-empty picture already known for the same id in the recommendation list replaces
        // the response's picture.
        if (currentPlayList != null) {
            for (CommonBean item : currentPlayList) {
                if (item != null && item.id == playBook.id && !StringUtils.isEmpty(item.pic)) {
                    playBook.pic = item.pic;
                    break;
                }
            }
        }
        presenter.showBook(playBook, playlist, 0);
        presenter.setState(PlayState.PREPAREING);
        // When the response names another book, its page counter inherits the one just
        // incremented. Example: requesting id 0 sets pageCounts[0] to 1, and a response with id 57
        // copies 1 to pageCounts[57].
        if (bookId != playBook.id) {
            putPageCount(playBook.id, getPageCount(bookId));
            lastBookId = bookId = playBook.id;
        }
        if (TextUtils.equals(searchStr, audioCastType)) {
            currentPlayList.add(playBook);
        }

        // Called after bookId is updated, so a first recommendation request uses the book from the
        // response.
        loadRecommend();

        // Unlike handleAudioCastList, the match position is used with no offset; a miss hands over
        // to loadAudioCast with playNow false.
        if (TextUtils.equals(searchStr, audioCastType) && playlist != null && playlist.size() > 0) {
            int selection = 0;
            boolean matched = false;
            int playId = PlayConstants.getPlayingBook().id;
            for (int k = 0; k < playlist.size(); k++) {
                if (playId == playlist.get(k).mediaId) {
                    selection = k;
                    matched = true;
                    break;
                }
            }
            if (matched) {
                PlayerManager.getInstance().setCurrentIndex(selection);
                playCurrent();
            } else {
                loadAudioCast(audioCastType, false);
            }
        } else {
            // Other results play whatever PlayerManager now points at.
            playCurrent();
        }
    }

    /**
     * Does nothing when PlayerManager has no current bean; starts under the shared innerStart key
     * closer than 200 ms apart are dropped.
     */
    protected void playCurrent() {
        CommonBean currentBean = PlayerManager.getInstance().getCurrentBean();
        if (currentBean == null) {
            return;
        }
        if (ClickGuard.isAllowed("innerStart", 200L)) {
            playBook(currentBean, false);
        }
    }

    @Override
    public void playPrevious() {
        // stop runs before the list check, so with no previous item playback stays stopped and
        // only a toast is shown.
        stop();
        AlbumSongList list = PlayerManager.getInstance().getCurrentList();
        if (list != null) {
            if (list.getPrev() == null) {
                ToastUtil.showLong("没有上一首了");
            } else {
                playCurrent();
            }
        }
    }

    @Override
    public void playNextInList() {
        // Shares the videoplaynext key and 500 ms window with next, so either call briefly blocks
        // the other.
        if (ThrottleUtils.isAllowed("videoplaynext", 500L)) {
            stop();
            AlbumSongList list = PlayerManager.getInstance().getCurrentList();
            if (list != null) {
                int size = list.size();
                if (size == 0) {
                    return;
                }
                int curIndex = list.getCurIndex();
                // Wraps around: with 5 items at index 4, (4 + 1) % 5 gives 0. An empty list leaves
                // playback stopped.
                int nextIndex = (curIndex + 1) % size;
                PlayerManager.getInstance().setCurrentIndex(nextIndex);
                playCurrent();
            }
        }
    }

    @Override
    public void next() {
        if (ThrottleUtils.isAllowed("videoplaynext", 500L)) {
            stop();
            AlbumSongList list = PlayerManager.getInstance().getCurrentList();
            if (list != null) {
                // No wrap-around here: a null next item shows a toast and nothing restarts.
                if (list.getNext() == null) {
                    ToastUtil.showLong("没有下一首了");
                } else {
                    playCurrent();
                }
            }
        }
    }

    @Override
    public void playAt(int index) {
        // -1 means no seek, so the item starts from the beginning.
        playIndex(index, -1);
    }

    @Override
    public void switchBook(int newBookId, boolean fromRec) {
        stop();
        // The list being left is saved under the old bookId, so returning to it resumes at its
        // stored index.
        putPlayList(bookId, PlayerManager.getInstance().getCurrentList());
        bookId = newBookId;
        AlbumSongList playlist = getPlayList(newBookId);
        if (playlist == null) {

            // A book with no saved list is fetched and tagged play_rec.
            loadBookList("play_rec");
        } else {
            PlayPresenter presenter = getPresenter();
            CommonBean book = playlist.mParentBook;
            if (book != null) {
                // The opening book keeps its original source tag; any other book is tagged
                // play_rec.
                book.from = newBookId == lastBookId ? playSource : "play_rec";
                book.sourceType = sourceType;
            }
            presenter.showBook(book, playlist, playlist.getCurIndex());
            presenter.setState(PlayState.PREPAREING);
            playCurrent();
        }
    }

    public void onPlayerVisibilityChanged(boolean shown) {
    }

    @Override
    public void onPlayerLayout(boolean fullscreen, boolean onLeft, float visibleRatio, View content) {
    }

    public void setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
    }

    public void setPendingSeek(PagedList<CommonBean> playList, CommonBean bookBean, int index, int seekPos) {
        // Only the seek offset is kept; it stays until overwritten.
        pendingSeekPos = seekPos;
    }

    @Override
    public void loadDefaultAudioCast() {
        // A null searchStr never equals the audio-cast marker, so the page is only shown, with no
        // search or playback.
        loadAudioCast(null, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(logTag, "onDestroy");

        // Notifies the presenter, then removes the EventBus registration made in onCreateView.
        PlayPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Screen size captured from AppStrings when hidden and reapplied when shown again.
     */
    private int savedWidth;
    private int savedHeight;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged " + hidden);
        // On hide, the size is saved and the player hidden. On show, work happens only when the
        // current bean belongs to the book in PlayConstants.mCurBook.
        if (hidden) {
            savedWidth = AppStrings.FULL_WIDTH;
            savedHeight = AppStrings.FULL_HEIGHT;
            getPresenter().setPlayerVisible(false);
        } else if (PlayerManager.getInstance().getCurrentBean() != null && PlayerManager.getInstance().getCurrentBean().parentBookId == PlayConstants.mCurBook.id) {
            // If the saved size cannot be reapplied, the player is reset.
            boolean ok = AppStrings.applySavedSize(getHostActivity(), savedWidth, savedHeight);
            if (!ok) {
                resetPlayer();
            }
            // Same item still current: a pending seek goes to the presenter, or straight to the
            // current player if the presenter declines; without one, the player is just made
            // visible.
            if (PlayConstants.getPlayingBook().id == PlayerManager.getInstance().getCurrentBean().mediaId) {
                if (pendingSeekPos >= 0) {
                    if (!getPresenter().trySeek(pendingSeekPos)) {
                        getCurrentPlayer().seekTo(pendingSeekPos);
                    }
                } else {
                    getPresenter().setPlayerVisible(true);
                }
            } else {
                // Another item is playing: jump to it in the list, or page through the list and
                // play it with the pending seek once found.
                int index = findCurrentIndex();
                if (index >= 0) {
                    playIndex(index, pendingSeekPos);
                } else {
                    loadAudioCast(audioCastType, true);
                }
            }
        }
    }

    /**
     * Runs on the main thread, so views can be touched; two event types toggle player visibility
     * and all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getType()) {
            case 102:
                getPresenter().setPlayerVisible(true);
                break;
            case 101:
                getPresenter().setPlayerVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng session and page tracking, paired with the calls in onResume under the same page
        // name.
        MobclickAgent.onPause(getHostActivity());
        MobclickAgent.onPageEnd("VideoPlayActivity");
        // Only the Melnodex player is paused and resumed here. Other resource types rely on the
        // presenter.
        if (currentResType == ResType.Melnodex) {
            getDuoPlayer().pause();
        }
        if (playPresenter != null) {
            playPresenter.pause();
        }
        Logger.debug("TAG", "onAd onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getHostActivity());
        MobclickAgent.onPageStart("VideoPlayActivity");

        if (playPresenter != null) {
            playPresenter.resume();
        }
        if (currentResType == ResType.Melnodex) {
            getDuoPlayer().resume();
        }
        WindowManager.LayoutParams attrs = getHostActivity().getWindow()
                .getAttributes();
        // The full-screen flag is added to the window's existing flags on every resume.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getHostActivity().getWindow().setAttributes(attrs);
        Logger.debug("TAG", "onAd onResume");
    }



    /**
     * The presenter gets the key first; if it consumes it, playback is untouched. Otherwise the
     * item is stopped, its time logged, the presenter paused, and false lets the caller carry on
     * with default handling.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        Logger.info(logTag, "on back keydown in");
        PlayPresenter presenter = getPresenter();
        if (presenter != null) {
            if (presenter.handleBack()) {
                return true;
            }
        }
        stop();
        if (presenter != null) {
            presenter.pause();
        }
        return false;
    }

    @Override
    public PlayPresenter registerPlayer(PlayerItem player, ResType resType) {
        if (resType != null && player != null) {
            resTypePlayers.put(resType, player);
        }
        return getPresenter();
    }

    @Override
    public boolean isMelnodexRes() {
        return requestResType == ResType.Melnodex;
    }
}
