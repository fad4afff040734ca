/*
 * Hosts a video feed screen. It embeds one of two player fragments, chosen by build environment,
 * and works out which album to show from its arguments or from the shared media controller's
 * current playlist. It then fetches that album's videos and a short list of related albums and
 * hands both to a feed controller, which plays the current item. Navigation (next, previous,
 * wrap-around advance, jump to index) moves the index on MediaManager's controller, and
 * playCurrent plays whatever book that controller then reports as playing. Per-album page numbers
 * and saved playlists live in maps, so switching albums resumes paging and position. Lifecycle
 * callbacks pause and resume a sleep timer, keep the window fullscreen, pair EventBus
 * registration, and reload the player layout when the screen size changed while the fragment was
 * hidden.
 */
package com.melnodex.child.story.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayerState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.media.mgr.PlayerController;
import com.melnodex.child.story.messagemgr.events.VisibilityEvent;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheFragment;
import com.melnodex.child.story.ui.controller.SleepTimer2;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.view.video.VideoFeedController;
import com.melnodex.child.story.ui.view.video.VideoPageView;
import com.melnodex.child.story.ui.view.video.VideoPlaybackControl;
import com.melnodex.child.story.ui.view.video.VideoPlayer;
import com.melnodex.child.story.ui.view.video.VideoPluginController;
import com.melnodex.core.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the VideoPageView callbacks that the feed controller and the embedded player
 * fragments call back into, such as next, hideAll, setCurrentIndex, updateItem and dismiss.
 */
public class VideoPlayFragment extends InputMethodFragment implements VideoPageView {

    private static final String TAG = VideoPlayFragment.class.getSimpleName();

    final String audioCastTag = "audiocast";
    /**
     * Screen size captured from AppEnvironment when the fragment is hidden; on showing again it is
     * compared with the current size to decide whether the player needs a reload.
     */
    private int fullWidth;
    private int fullHeight;

    /**
     * Exactly one of defaultPlayer and cachePlayer is created in onCreateView: cachePlayer when
     * AppEnvironment.isProduction() is true, defaultPlayer otherwise. The other stays null.
     */
    private FrameLayout playerContainer;
    private VideoFeedController playerController;
    private MvPlayerFragment defaultPlayer;
    private VideoCacheFragment cachePlayer;

    /**
     * While true, onConfigurationChanged returns before reloading the player; toggled from outside
     * through setConfigLocked.
     */
    private boolean configLocked = false;
    /**
     * playBean sets playSource and pendingSource together from the bean's resType. onPause,
     * onResume and isShowing branch on them.
     */
    private SourceType playSource = SourceType.Melnodex;
    private SourceType pendingSource = SourceType.Melnodex;
    private String activityTag = "VideoPlayActivity";
    /**
     * Players registered through createFeedController, keyed by source type. getCurrentPlayer
     * looks them up by the playing book's resType, and startPlayback prefers the Melnodex entry.
     */
    HashMap<SourceType, VideoPlayer> playerMap = new HashMap<>();

    /**
     * Next page number to request, per album id. An album with no entry starts at page 0.
     */
    private HashMap<Integer, Integer> pageIndexMap = new HashMap<>();
    /**
     * Playlist saved for an album when updateItem leaves it, so coming back reuses that list and
     * its current index instead of fetching again.
     */
    private HashMap<Integer, PlayList> albumListMap = new HashMap<>();

    /**
     * Album-level bean built in onVideoDetailLoaded and passed to the controller as the parent of
     * the video list. It is null until the first detail response arrives.
     */
    private CommonBean currentBean;
    /**
     * List of albums shown alongside the videos, filled from the tabAlbums argument and from
     * onPlayListLoaded, which stops appending once the size reaches 10.
     */
    private PlayList playList = new PlayList(new CommonBean());

    /**
     * Number of items requested per page. Also used to turn an existing playlist size back into a
     * page number.
     */
    private final int PAGE_SIZE = 30;

    /**
     * 视频包id
     */
    private int albumId = 0;
    /**
     * 是否是从播音过来
     */
    private boolean fromAudio = false;
    /**
     * Pending start position for the next playback. getCurrentIndex hands it out once and clears
     * it, and stop resets it to 0.
     */
    private int seekPos = 0;
    private int parentId = 0;
    private int currentBookId = 0;
    private String sourceFrom = "";
    private int rootId = 0;

    private String tabKey = "0";
    private VideoAlbum albumInfo = null;

    /**
     * Videos of the current album, accumulated across pages. loadAlbumDetail replaces it with an
     * empty list before each detail request.
     */
    private PagedList<CommonBean> videoList = new PagedList<>();


    /**
     * Position to restore when the fragment is shown again; -1 means none. Set through
     * setResumeIndex.
     */
    private int resumeIndex = -1;

    public VideoPlayFragment() {
    }

    /**
     * Packs the arguments that onCreateView reads back under the same keys. videoAlbum is stored
     * only when non-null, and tabAlbums is a JSON array of albums that onCreateView parses only
     * when videoAlbum is present.
     */
    public static VideoPlayFragment newInstance(int gameId, boolean fromAudio, int seekPos,
                                                VideoAlbum videoAlbum, String tabAlbums) {
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putBoolean("fromAudio", fromAudio);
        bundle.putInt("seekPos", seekPos);
        if (videoAlbum != null) {
            bundle.putSerializable("videoAlbum", videoAlbum);
        }
        bundle.putString("tabAlbums", tabAlbums);
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        videoPlayFragment.setArguments(bundle);
        return videoPlayFragment;
    }

    /**
     * Switches the embedded player to full screen, when one exists, before asking the feed
     * controller to reload. Called after a size or configuration change.
     */
    private void refreshPlayer() {
        if (getDuoPlayer() != null) {
            getDuoPlayer().setFullScreen(true);
        }
        getPlayerController().reload();
    }

    /**
     * Stops the current item (logging its duration), then moves the shared controller to index.
     * stop has just zeroed seekPos, so a seekPos of 0 or less leaves playback starting from the
     * beginning. setCurrentIndex passes -1 for exactly that.
     */
    private void playIndex(int index, int seekPos) {
        stop();
        MediaManager.getController().setCurIndex(index);
        if (seekPos > 0) {
            this.seekPos = seekPos;
        }
        playCurrent();
    }

    /**
     * Reports how long the current item played, in whole seconds, before stopping it: a position
     * of 65432 ms logs 65. Nothing is logged when no player is registered for the playing book's
     * source or the position is 0.
     */
    private void stop() {
        VideoPlayer player = getCurrentPlayer();
        Logger.verbose("stop", "player " + (player == null));
        if (player != null) {
            int position = player.getCurrentPosition();
            CommonBean currentBook = MediaManager.getController().getPlayingBook();
            if (currentBook != null && position > 0) {
                AnalysisLogger.logPlayDuration(currentBook.tableId, position / 1000);
            }
            player.stop();
        }
        seekPos = 0;
    }

    /**
     * Advances to the next item and wraps to the start: with curIndex 4 in a list of 5, (4 + 1) %
     * 5 = 0 plays the first item. It shares the "videoplaynext" throttle key with next, so either
     * call within 500 ms of the other is dropped.
     */
    @Override
    public void hideAll() {
        if (!ActionThrottle.checkInterval("videoplaynext", 500)) {
            return;
        }
        stop();
        PlayerController mediaManager = MediaManager.getController();
        PlayList info = mediaManager.getPlayList();
        if (info == null || info.size() == 0) {
            return;
        }
        int index = (info.getCurIndex() + 1) % info.size();
        mediaManager.setCurIndex(index);
        playCurrent();
    }

    /**
     * Returns the pending seek position and clears it, so a given position is handed out once. A
     * second call returns 0.
     */
    @Override
    public int getCurrentIndex() {
        int index = this.seekPos;
        this.seekPos = 0;
        return index;
    }

    /**
     * Replays the controller's current book, or does nothing when nothing is playing.
     */
    @Override
    public void refresh() {
        CommonBean currentBook = MediaManager.getController().getPlayingBook();
        if (currentBook == null) {
            return;
        }
        playBean(currentBook, true);
    }

    /**
     * Null when nothing is playing or when no player has been registered for the playing book's
     * resType through createFeedController.
     */
    private VideoPlayer getCurrentPlayer() {
        CommonBean currentBook = MediaManager.getController().getPlayingBook();
        if (currentBook == null) {
            return null;
        }
        return playerMap.get(currentBook.resType);
    }

    /**
     * Returns true, consuming the key, while the feed can still scroll. Otherwise it stops
     * playback, resets the controller and returns false so the host handles the key.
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent keyEvent) {
        Logger.info(activityTag, "on back keydown in");
        VideoFeedController controller = getPlayerController();
        if (controller != null && controller.canScroll()) {
            return true;
        }
        stop();
        if (controller != null) {
            controller.reset();
        }
        return false;
    }

    /**
     * Records the player for its source when both arguments are present. Either way it returns the
     * single lazily created feed controller.
     */
    @Override
    public VideoFeedController createFeedController(VideoPlayer player, SourceType sourceType) {
        if (sourceType != null && player != null) {
            playerMap.put(sourceType, player);
        }
        return getPlayerController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_video, container, false);
        playerController = getPlayerController();
        RelativeLayout mainLayout = (RelativeLayout) findView(view, R.id.main_layout);
        // Adding at childCount puts the feed view above every existing child; -1 for both
        // dimensions is MATCH_PARENT.
        int playerIndex = mainLayout.getChildCount();
        mainLayout.addView(playerController.getView(), playerIndex, new
                RelativeLayout.LayoutParams(-1, -1));
        playerContainer = (FrameLayout) findView(view, R.id.layout_melnodex_player);
        InputMethodFragment playerFragment;
        if (AppEnvironment.isProduction()) {
            cachePlayer = VideoCacheFragment.newInstance(this);
            playerFragment = cachePlayer;
        } else {
            defaultPlayer = MvPlayerFragment.newInstance(this);
            playerFragment = defaultPlayer;
        }
        /** 加载播放器 */
        getChildFragmentManager().beginTransaction().replace(R.id.layout_melnodex_player, playerFragment).commit();

        // Arguments are read after the player transaction is committed. commit() only schedules
        // it, so the child player is attached later, not by the time this code runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumId = bundle.getInt("gameId", 0);
            fromAudio = bundle.getBoolean("fromAudio");
            seekPos = bundle.getInt("seekPos", 0);
            albumInfo = (VideoAlbum) bundle.getSerializable("videoAlbum");
        }
        PlayerController mediaManager = MediaManager.getController();
        PlayList info = mediaManager.getPlayList();
        // Coming from audio needs PlaybackState.mCurBook to be set, since rootId and frmPath are
        // read from it directly.
        if (fromAudio) {
            CommonBean curBook = PlaybackState.mCurBook;
            rootId = curBook.rootId;
            sourceFrom = curBook.frmPath;
            parentId = 1999;
            // 从播音过来
            loadAlbumDetail(false);
        } else if (albumInfo != null) {
            // 具体视频包
            albumId = albumInfo.id;
            rootId = albumInfo.rootid;
            sourceFrom = albumInfo.from;
            // Falls back from the album's parentId to rootId to the fixed value 1999. For example,
            // parentId 0 with rootid 5 gives 5, and both 0 gives 1999.
            parentId = albumInfo.parentId != 0 ? albumInfo.parentId : (rootId != 0 ? rootId : 1999);
            //生成专辑列表
            String albumList = bundle.getString("tabAlbums");
            if (!TextUtils.isEmpty(albumList)) {
                List<VideoAlbum> lists = JsonUtils.getObjects(
                        albumList, VideoAlbum.class);
                if (lists != null) {
                    for (VideoAlbum album : lists) {
                        playList.add(album.toCommonBean());
                    }
                }
                if (playList.size() > 0) {
                    // Marking the list loaded here makes the loadPlayList call reached through
                    // onVideoDetailLoaded return early, so the tab albums are not topped up from
                    // the category request.
                    listLoaded = true;
                    getPlayerController().loadList(playList, albumId);
                }
            }
            loadAlbumDetail(false);
        } else if (albumId == 0 && info != null && MediaManager.getController().getPlayingBook() != null) {
            albumId = MediaManager.getController().getCollectionId();
            // Ids up to 1000 are treated as having no further pages.
            if (albumId <= 1000) {
                info.setHasMore(false);
            }
            // Page number is the ceiling of size / PAGE_SIZE: 45 items gives 45 / 30 = 1 plus 1
            // for the remainder, so the next request asks for page 2. Exactly 30 items gives page
            // 1.
            int pageIndex = 0;
            if (info.size() > 0) {
                pageIndex = info.size() / PAGE_SIZE;
                pageIndex += info.size() % PAGE_SIZE > 0 ? 1 : 0;
            }
            putPageIndex(albumId, pageIndex);
            CommonBean curBook = MediaManager.getController().getPlayingBook();
            currentBookId = curBook.tableId;
            sourceFrom = curBook.frmPath;
            rootId = curBook.rootId;
            // A numeric guid becomes parentId; an empty or non-numeric guid falls back to the
            // book's rootId.
            if (!TextUtils.isEmpty(curBook.guid)) {
                try {

                    parentId = Integer.parseInt(curBook.guid);

                } catch (Exception e) {
                    parentId = curBook.rootId;
                }
            } else {
                parentId = curBook.rootId;
            }
            if (parentId == 10000048) {
                parentId = 1999;
            }

            // The playing book seeds the album list before the related albums are requested, so
            // onPlayListLoaded skips it as a duplicate.
            playList.add(curBook);
            getPlayerController().addItem(curBook, info, MediaManager.getController().getCurIndex());
            loadPlayList();
            playCurrent();
        } else {
            // 专辑编号‘121’ parentId 1999来源game
            rootId = 121;
            sourceFrom = "game";
            parentId = 1999;
            loadAlbumDetail(true);
        }
        // Registration pairs with the unregister call in onDestroy; registering twice would throw from
        // EventBus.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Finds the playlist entry whose audioId matches the tableId of PlaybackState's current
     * chapter. Returns -1 for an empty or missing list or when no entry matches.
     */
    private int findCurrentIndex() {
        List<CommonBean> list = MediaManager.getController().getPlayList();
        if (list == null || list.size() == 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            CommonBean bean = list.get(i);
            if (bean.audioId == PlaybackState.getCurrentChapter().tableId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the controller into the preparing state first, then records the source and shows or
     * hides the native container for it. It then starts playback and bumps a persisted play
     * counter.
     */
    private void playBean(CommonBean b, boolean refresh) {
        getPlayerController().setMediaSource(PlayerState.PREPAREING);
        pendingSource = b.resType;
        playSource = pendingSource;

        // The container is shown only for Melnodex and Other sources and kept INVISIBLE for the
        // rest, so it still holds its place in the layout.
        if (playSource == SourceType.Melnodex || playSource ==
                SourceType.Other) {
            playerContainer.setVisibility(View.VISIBLE);
        } else {
            playerContainer.setVisibility(View.INVISIBLE);
        }
        startPlayback(b);
        PrefUtils.putInt("key_video_play_times",
                PrefUtils.getInt("key_video_play_times", 0) + 1);
    }

    @Override
    public void onDestroy() {
        // Destroys the controller only when getPlayerController returns one, then unregisters from
        // EventBus to balance the register in onCreateView.
        super.onDestroy();
        Logger.info(activityTag, "onDestroy");
        if (getPlayerController() != null) {
            getPlayerController().onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * When hidden, it snapshots the screen size and stops refreshing. When shown, it acts only if
     * the playing book belongs to PlaybackState's current book, reloads the player if the size
     * changed, then either restores the same chapter or jumps to the chapter that played
     * meanwhile.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged " + hidden);
        if (hidden) {
            fullWidth = AppEnvironment.FULL_WIDTH;
            fullHeight = AppEnvironment.FULL_HEIGHT;
            getPlayerController().setRefreshing(false);
        } else {
            CommonBean audioItem = MediaManager.getController().getPlayingBook();
            if (audioItem == null || audioItem.audioColId != PlaybackState.mCurBook.tableId) {
                return;
            }
            if (!AppEnvironment.isFullScreenSize(getHostActivity(), fullWidth, fullHeight)) {
                refreshPlayer();
            }

            // Same chapter still playing: with a resume index, setVolume(resumeIndex) is called on
            // the current player only when that item is not visible in the feed; without one,
            // refreshing is switched back on.
            if (PlaybackState.getCurrentChapter().tableId == MediaManager.getController().getPlayingBook().audioId) {
                if (resumeIndex >= 0) {
                    if (!getPlayerController().isItemVisible(resumeIndex)) {
                        getCurrentPlayer().setVolume(resumeIndex);
                    }
                } else {
                    getPlayerController().setRefreshing(true);
                }
            } else {
                int audioIndex = findCurrentIndex();
                if (audioIndex >= 0) {
                    // resumeIndex is passed as the seek position. playIndex keeps it only when it
                    // is above 0, and when no chapter matches the next page is loaded instead.
                    playIndex(audioIndex, resumeIndex); // 播放
                } else {
                    loadVideoList(true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SleepTimer2.getInstance().pause();
        // Only the Melnodex source drives the fragment player directly; other sources are left to
        // their own player.
        if (playSource == SourceType.Melnodex) {
            // Uses the playerController field directly, so before onCreateView has set it the
            // reset is skipped.
            getDuoPlayer().onPlayCompleted();
        }
        if (playerController != null) {
            playerController.reset();
        }
        Logger.debug("TAG", "onAd onPause");
    }

    /**
     * Calls arriving within 200 ms of the previous "innerStart" call are dropped. This absorbs the
     * several playCurrent calls that the load and navigation paths can make in quick succession.
     */
    protected void playCurrent() {
        CommonBean currentBook = MediaManager.getController().getPlayingBook();
        if (currentBook == null) {
            return;
        }
        if (ActionThrottle.checkInterval("innerStart", 200)) {
            playBean(currentBook, false);
        }
    }

    /**
     * The page counter is advanced as soon as the request is built, before any reply, so two quick
     * calls ask for consecutive pages. Both the cached-result callback and the remote callback
     * feed onVideoListLoaded, and errors are ignored.
     */
    public void loadVideoList(final boolean isLoadMore) {
        int pageIndex = getPageIndex(albumId);
        // Album lists under root 121 are requested with the extra flag set to 1, matching the
        // default path in onCreateView that calls loadAlbumDetail(true).
        RequestParams params = ServerApi.getGameList(albumId, rootId == 121 ? 1 : 0, pageIndex, PAGE_SIZE);
        putPageIndex(albumId, pageIndex + 1);
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params, new NetworkCallbacks
                .EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onVideoListLoaded(jsonObject, isLoadMore);
            }
        }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject jsonObject) {
                onVideoListLoaded(jsonObject, isLoadMore);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
            }
        });
    }

    /**
     * Resumes the sleep timer, asks the controller for more items and re-applies FLAG_FULLSCREEN
     * to the host window on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        SleepTimer2.getInstance().resume();
        if (playerController != null) {
            playerController.loadMore();
        }
        if (playSource == SourceType.Melnodex) {
            getDuoPlayer().hideControls();
        }

        WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getHostActivity().getWindow().setAttributes(attrs);
        Logger.debug("TAG", "onAd onResume");
    }

    /**
     * Returns the cache-backed player in production once it exists, otherwise defaultPlayer, which
     * is null in production builds.
     */
    private VideoPlaybackControl getDuoPlayer() {
        if (AppEnvironment.isProduction() && cachePlayer != null) {
            Logger.debug(activityTag, "获取DuoPlayer: videoCache的方式");
            return cachePlayer;
        }
        Logger.debug(activityTag, "获取DuoPlayer: 以前的方式");
        return defaultPlayer;
    }

    /**
     * Lazy creation means callers reached before onCreateView, such as createFeedController, still
     * get the same controller instance.
     */
    private VideoFeedController getPlayerController() {
        // Created lazily so it exists before onCreateView adds its view; every caller goes through here
        // rather than the field.
        if (playerController == null) {
            playerController = new VideoPluginController(getHostActivity(), this);
        }
        return playerController;
    }

    /**
     * Resets the feed and then finishes the whole host activity, not just this fragment.
     */
    @Override
    public void clearCache() {
        VideoFeedController controller = getPlayerController();
        if (controller != null) {
            controller.reset();
        }
        getHostActivity().finish();
    }

    /**
     * Returns 0 for an album never requested, which is the first page.
     */
    private int getPageIndex(int videoId) {
        if (pageIndexMap.containsKey(videoId)) {
            return pageIndexMap.get(videoId);
        }
        return 0;
    }

    private void putPageIndex(int videoId, int index) {
        pageIndexMap.put(videoId, index);
    }


    /**
     * Starts a fresh album load: videoList is emptied so the response rebuilds it, and isTemp
     * becomes the 1/0 flag of the request. Unlike loadVideoList, a failed request shows a network
     * toast.
     */
    protected void loadAlbumDetail(final boolean isTemp) {
        videoList = new PagedList<>();
        int pageIndex = getPageIndex(albumId);
        RequestParams params = ServerApi.getGameList(albumId,
                isTemp ? 1 : 0, pageIndex, PAGE_SIZE);
        putPageIndex(albumId, pageIndex + 1);
        Log.i("url", params.getUrl());
        JsonRequestFactory.createJsonObjectRequest().execute(params, new NetworkCallbacks
                .EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onVideoDetailLoaded(jsonObject);
            }
        }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject jsonObject) {
                onVideoDetailLoaded(jsonObject);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                ToastUtils2.show("请检查网络状态");
            }
        }, false);
    }

    /**
     * For a first load (isLoadMore false), it appends the page and picks the start item. That is
     * the last played id, from albumInfo.cid when albumInfo describes this same album, or else
     * from history. If the id is not found and more pages exist, it fetches the next page and
     * searches again over the accumulated list. For a load-more, the page goes straight to the
     * controller.
     */
    private void onVideoListLoaded(JSONObject jsonObject, boolean isLoadMore) {
        BaseModel albumData = JsonUtils.parseBaseModel(jsonObject.toString(),
                Video.class);
        PagedList<CommonBean> books = new PagedList<>();

        if (albumData.list != null && albumData.list.data != null) {
            for (Video video : (List<Video>) albumData.list.data) {
                books.add(video.toCommonBean());
            }
        }

        // hasmore is read only when the response carries a list.
        if (albumData.list != null) {
            // Without a list in the response, books keeps its default hasMore value.
            books.setHasMore(albumData.list.hasmore);
        }
        if (!isLoadMore) {
            int lastPlayId = 0;
            if (albumInfo != null && albumInfo.id == albumId && albumInfo.cid != 0) {
                lastPlayId = albumInfo.cid;
            } else {
                lastPlayId = HistoryManager.getAlbumLastPlayedRid(albumId);
            }
            PagedList<CommonBean> bookList = books;
            videoList.addAll(bookList);
            videoList.setHasMore(bookList.HasMore());
            if (lastPlayId != 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (lastPlayId == videoList.get(i).tableId) {
                        getPlayerController().addItem(currentBean, videoList, i);
                        getPlayerController().setMediaSource(PlayerState.PREPAREING);
                        playCurrent();
                        return;
                    }
                }
                if (bookList.HasMore()) {
                    // Recursion: the next page is loaded as a first load again, so this search
                    // repeats page by page until the id turns up or hasmore is false. In that case
                    // playback starts at index 0.
                    loadVideoList(false);
                } else {
                    getPlayerController().addItem(currentBean, videoList, 0);
                    getPlayerController().setMediaSource(PlayerState.PREPAREING);
                    playCurrent();
                }
            } else {
                getPlayerController().addItem(currentBean, videoList, 0);
                getPlayerController().setMediaSource(PlayerState.PREPAREING);
                playCurrent();
            }
        } else {
            getPlayerController().setDataListener(books);
        }
    }

    /**
     * Builds the album-level currentBean and its video list from a detail response. Each video is
     * tagged with rootId and with the album id as guid, and the fields of currentBean come from
     * albumInfo when present, otherwise from parentId, sourceFrom and rootId. It then picks the
     * start item the same way onVideoListLoaded does.
     */
    private void onVideoDetailLoaded(JSONObject jsonObject) {
        BaseModel albumData = JsonUtils.parseBaseModel(jsonObject.toString(),
                Video.class);
        PagedList<CommonBean> books = new PagedList<>();

        if (albumData.list != null && albumData.list.data != null) {
            for (Video video : (List<Video>) albumData.list.data) {
                CommonBean bean = video.toCommonBean();
                bean.rootId = rootId;
                bean.guid = albumData.id + "";
                books.add(bean);
            }
        }

        if (albumData.list != null) {
            books.setHasMore(albumData.list.hasmore);
        }
        currentBean = new CommonBean();
        currentBean.tableId = albumData.id;
        currentBean.name = albumData.name;
        currentBean.imageUrl = albumData.pic;
        currentBean.banList = albumData.banlist;
        currentBean.rootId = rootId;

        if (albumInfo != null) {
            currentBean.guid = albumInfo.parentId + "";
            currentBean.childNum = albumInfo.tracks;
            currentBean.parentName = albumInfo.pName;
            currentBean.parentImgUrl = albumInfo.pImgUrl;
            currentBean.pathId = albumInfo.pathid;
            currentBean.frmPath = albumInfo.from;
            currentBean.labels = albumInfo.tags;
            currentBean.viewNum = albumInfo.vv;
            currentBean.isUploadName = albumInfo.isUploadName;
        } else {
            currentBean.guid = parentId + "";
            currentBean.frmPath = sourceFrom;
            currentBean.pathId = rootId + "";
        }
        // An image from the matching album in playList replaces the response's picture, but only
        // when that image is non-empty.
        if (playList != null) {
            for (CommonBean videoAlbum : playList) {
                if (videoAlbum != null && videoAlbum.tableId == currentBean.tableId) {
                    if (!StringUtils.isEmpty(videoAlbum.imageUrl)) {
                        currentBean.imageUrl = videoAlbum.imageUrl;
                        break;
                    }
                }
            }
        }
        PagedList<CommonBean> bookList = books;
        videoList.addAll(bookList);
        videoList.setHasMore(bookList.HasMore());
        // 专辑改变
        if (albumId != currentBean.tableId) {
            putPageIndex(currentBean.tableId, getPageIndex(albumId));
            currentBookId = albumId = currentBean.tableId;
        }

        // Related albums are requested before the start item is chosen; loadPlayList returns
        // immediately after its first call.
        loadPlayList();
        // An empty album still goes to the controller at index 0 and triggers playCurrent, which
        // plays the shared controller's current book, if any.
        if (videoList == null || videoList.size() <= 0) {
            getPlayerController().addItem(currentBean, videoList, 0);
            getPlayerController().setMediaSource(PlayerState.PREPAREING);
            playCurrent();
            return;
        }
        // 获取播放到的位置id
        int lastPlayId = 0;
        if (albumInfo != null && albumInfo.id == albumId && albumInfo.cid != 0) {
            lastPlayId = albumInfo.cid;
        } else {
            lastPlayId = HistoryManager.getAlbumLastPlayedRid(albumId);
        }
        if (lastPlayId != 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (lastPlayId == videoList.get(i).tableId) {
                    getPlayerController().addItem(currentBean, videoList, i);
                    getPlayerController().setMediaSource(PlayerState.PREPAREING);
                    playCurrent();
                    return;
                }
            }
            if (bookList.HasMore()) {
                loadVideoList(false);
            } else {
                getPlayerController().addItem(currentBean, videoList, 0);
                getPlayerController().setMediaSource(PlayerState.PREPAREING);
                playCurrent();
            }
        } else {
            getPlayerController().addItem(currentBean, videoList, 0);
            getPlayerController().setMediaSource(PlayerState.PREPAREING);
            playCurrent();
        }
    }

    /**
     * Set before the request is sent, so loadPlayList issues at most one request per fragment even
     * if that request fails.
     */
    private boolean listLoaded = false;

    protected void loadPlayList() {
        if (listLoaded) {
            return;
        }
        listLoaded = true;
        // From here on parentId holds 2048, replacing whatever onCreateView worked out, so later detail
        // beans built without albumInfo use it as pid.
        parentId = 2048;
        // Asks for the first 10 entries under parentId, now 2048.
        RequestParams params = ServerApi.getCategoryList(parentId, 0, 10);
        JsonRequestFactory.createJsonObjectRequest().execute(params, new NetworkCallbacks
                .EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onPlayListLoaded(jsonObject);
            }
        }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject jsonObject) {
                onPlayListLoaded(jsonObject);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
            }
        }, false);
    }

    /**
     * Adds related albums that are not already in playList, matched by tableId, and stops once the
     * size reaches 10. With 3 present and 12 new ones, 7 are added. The size is checked after each
     * add, so a list already at 10 still gains one. The result is then passed to the controller.
     */
    private void onPlayListLoaded(JSONObject jsonObject) {
        BaseModel albumData = JsonUtils.parseBaseModel(jsonObject.toString(),
                VideoAlbum.class);
        PagedList<CommonBean> books = new PagedList<>();
        if (albumData.list != null && albumData.list.data != null) {
            for (VideoAlbum video : (List<VideoAlbum>) albumData.list.data) {
                books.add(video.toCommonBean());
            }
        }

        PagedList<CommonBean> bookList = books;
        HashSet<Integer> set = new HashSet();
        for (CommonBean book : playList) {
            if (book != null) {
                set.add(book.tableId);
            }
        }

        for (CommonBean book : bookList) {
            if (set.contains(book.tableId)) {
                continue;
            }
            playList.add(book);
            if (playList.size() >= 10) {
                break;
            }
        }
        getPlayerController().loadList(playList, albumId);
    }

    @Override
    public void updateItem(final int albumId, final boolean zoom) {
        stop();
        // The controller's current playlist is saved under the album being left, before albumId
        // changes, so updateItem can later restore it from albumListMap.
        putAlbumList(this.albumId, MediaManager.getController().getPlayList());
        this.albumId = albumId;
        PlayList albumList = getAlbumList(albumId);

        // An album not seen before is fetched from its own page counter, which starts at 0 for a
        // new id.
        if (albumList == null) {
            loadAlbumDetail(false);
        } else {
            VideoFeedController controller = getPlayerController();
            CommonBean videoAlbum = albumList.mParentBook;
            if (videoAlbum != null) {
                // Only the album the screen was opened with keeps its original source path; every
                // other album reached from here is tagged "play_rec".
                videoAlbum.frmPath = albumId == currentBookId ? sourceFrom :
                        "play_rec";
                videoAlbum.rootId = rootId;
            }
            controller.addItem(videoAlbum, albumList, albumList.getCurIndex());
            controller.setMediaSource(PlayerState.PREPAREING);
            playCurrent();
        }
    }

    /**
     * -1 tells playIndex to keep the zeroed seek position, so the chosen item starts from the
     * beginning.
     */
    @Override
    public void setCurrentIndex(int index) {
        playIndex(index, -1);
    }

    /**
     * Binds the player registered for Melnodex if there is one, otherwise the embedded fragment
     * player. It then sets the "play_from" extra, calls onError on the embedded player and adds to
     * the total play count.
     */
    private void startPlayback(CommonBean item) {
        // A player registered for Melnodex through createFeedController is bound in preference to
        // the fragment's own player.
        VideoPlayer vp = playerMap.get(SourceType.Melnodex);
        if (vp != null) {
            getPlayerController().bindPlayer(vp);
        } else {
            getPlayerController().bindPlayer(getDuoPlayer());
        }
        App.getApplicationInstance().putExtra("play_from", "new_start");
        getDuoPlayer().onError();
        PreferencesUtils.addTotalPlayCount();
    }

    /**
     * Stops first, then asks the playlist for its previous entry. A null result shows the "no
     * previous item" toast; otherwise whatever the controller now reports as playing is played.
     */
    @Override
    public void onBackPressed() {
        stop();
        PlayList mediaManager = MediaManager.getController().getPlayList();
        if (mediaManager == null) {
            return;
        }
        if (mediaManager.getPrev() == null) {
            ToastUtils2.showShort("没有上一首了");

        } else {
            playCurrent();
        }
    }

    /**
     * Shares the 500 ms "videoplaynext" throttle with hideAll. A null getNext shows the "no next
     * item" toast instead of playing.
     */
    @Override
    public void next() {
        if (!ActionThrottle.checkInterval("videoplaynext", 500)) {
            return;
        }
        stop();
        PlayList mediaManager = MediaManager.getController().getPlayList();
        if (mediaManager == null) {
            return;
        }
        if (mediaManager.getNext() == null) {
            ToastUtils2.showShort("没有下一首了");

        } else {
            playCurrent();
        }
    }

    @Override
    public void animateTo(boolean zoom, boolean playing, float time, View display) {

    }

    /**
     * Reloads the player after a configuration change unless configLocked is set or the host is
     * already in full screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configLocked) {
            return;
        }
        if (AppEnvironment.isFullScreen(getHostActivity())) {
            return;
        }
        refreshPlayer();
    }

    public void onFullscreenChanged(boolean isFull) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Null for an album whose playlist was never saved by updateItem.
     */
    private PlayList getAlbumList(int albumId) {
        if (albumListMap.containsKey(albumId)) {
            return albumListMap.get(albumId);
        }
        return null;
    }

    private void putAlbumList(int albumId, PlayList albumList) {
        albumListMap.put(albumId, albumList);
    }

    public void setConfigLocked(boolean lock) {
        this.configLocked = lock;
    }

    /**
     * Keeps resumeIndex, which onHiddenChanged reads: 0 or more selects restoring that position,
     * and -1 means none.
     */
    public void setResumeIndex(PagedList<CommonBean> list, CommonBean current,
                               int currentBookId, int resumeIndex) {
        this.resumeIndex = resumeIndex;
    }


    /**
     * Delivered on the main thread. Event types 101 and 102 switch the controller's refreshing off
     * and on; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VisibilityEvent event) {
        switch (event.getType()) {
            case 101:
                getPlayerController().setRefreshing(false);
                break;
            case 102:
                getPlayerController().setRefreshing(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isShowing() {
        // Reports showing only while the pending source is Melnodex, whatever the player state.
        return pendingSource == SourceType.Melnodex;
    }

    /**
     * Requests the album's next page as a load-more, which the controller receives through
     * setDataListener.
     */
    @Override
    public void dismiss() {
        loadVideoList(true);
    }
}
