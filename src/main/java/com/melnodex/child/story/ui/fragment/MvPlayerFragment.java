/*
 * Plays one video at a time through a lazily created SystemVideoView drawn on a SurfaceView that
 * is rebuilt inside a RelativeLayout for every new URI. Loading runs from onError: it waits for
 * the view, swaps the URL host for the detected CDN host, checks download and cache entries plus
 * network and mobile-data state, then restartPlayback drops the player and asks the cache
 * controller to start. The cacheListener callbacks take the playable URI and build the surface,
 * and SurfaceCallback.surfaceCreated binds player, URI and resume position, handing the actual
 * start to the feed controls. A CountdownTimer drives onTimer, which refreshes progress and
 * re-requests or fails a load that has not begun playing, while playerListener counts errors per
 * bean and fits the surface to the video's aspect ratio. The player reference is cleared by
 * restartPlayback and onPlayCompleted, so the next getMediaPlayer call builds a fresh one.
 */
package com.melnodex.child.story.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cache.CacheDbHelper;
import com.melnodex.child.story.messagemgr.observer.MvCacheObserver;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CountdownTimer;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.AbstractVideoPlayer;
import com.melnodex.child.story.media.SystemVideoView;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayerState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.mvcache.MvCacheController;
import com.melnodex.child.story.ui.view.video.VideoFeedController;
import com.melnodex.child.story.ui.view.video.VideoPageView;
import com.melnodex.child.story.ui.view.video.VideoPlaybackControl;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.io.File;

/**
 * 播放视频的播放器界面
 */
public class MvPlayerFragment extends InputMethodFragment implements CountdownTimer.CountdownCallback, VideoPlaybackControl {

    /**
     * Assigned to quality by onError and restartPlayback, and passed with the bean to every cache
     * controller call as the quality key.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";

    public static final String Tag = "DuoMvFrg";

    /**
     * 视频播放控制界面
     */
    private VideoPageView videoPanel;


    /**
     * Created on demand by getMediaPlayer; restartPlayback and onPlayCompleted set it to null so
     * the next access builds a new instance with the listeners attached.
     */
    SystemVideoView player;

    /**
     * Holds the current VideoSurfaceView; clearVideoView empties and hides it before each new
     * surface is added.
     */
    private RelativeLayout videoContainer;

    /**
     * 当前的画质
     */
    public String quality = null;

    /**
     * 供显示视频的SurfaceView
     */
    private VideoSurfaceView surfaceView = null;
    /**
     * SurfaceView进行初始化和销毁的回调, 用于获取SurfaceHolder.
     */
    SurfaceCallback surfaceCallback = null;
    /**
     * 恢复播放时跳转到的位置
     */
    int resumePosition = 0;
    /**
     * 视频播放总时长
     */
    int duration = 0;

    /**
     * 当前已经播放的时长
     */
    int currentPosition = 0;

    /**
     * Set true by restartPlayback and back to false by onPrepared.
     */
    boolean preparing = false;

    /**
     * 用于重试获取在线播放地址的时间统计, -1表示不启动
     */
    int retryTicks = -1;

    /**
     * 计时器更新时间
     */
    int tickInterval = 1000;

    /**
     * 是否从本地缓存或下载文件播放
     */
    private boolean cached = false;

    /**
     * Set by onDestroyView and cleared by onCreateView; playerListener.onError, onStateChanged and
     * onTimer return early while it is true.
     */
    private boolean viewDestroyed = false;

    /**
     * Created in onCreateView only when a videoPanel was supplied, otherwise it stays null.
     */
    private VideoFeedController videoControls = null;

    /**
     * True while playing from a partially written cache file; getBufferPercent then measures the
     * file instead of reporting 100.
     */
    boolean cacheUnfinished = false;

    boolean stateFlag = false;

    /**
     * 播放信息加密串
     */
    String antiStealingUrl = "";

    private int pendingSeek = 0;

    private int pendingOffset = 0;
    /**
     * 计时器
     */
    CountdownTimer timer = new CountdownTimer(this);

    /**
     * Attached to the MVCACHE observer channel in onAttach and detached in onDetach. The three
     * ready callbacks differ only in the cached flag, the resume seek and the source tag sent to
     * logStartPlay; each of them ignores the event while the fragment is not resumed.
     */
    private MvCacheObserver cacheListener = new MvCacheObserver() {
        @Override
        public void onPlayUrl(String url) {
        }

        // Network URL path: cached becomes false, so getBufferPercent falls back to the player's
        // own buffering percentage.
        @Override
        public void onUrlReady(Uri url) {
            if (!isResumed()) {
                return;
            }
            cached = false;
            if (null != url) {
                cacheUnfinished = false;
                // prepareSurface must run before loadAndStart, because it creates the
                // SurfaceCallback that loadAndStart registers on the new surface holder.
                prepareSurface();
                loadAndStart(url);
                // resumePosition may have just been set by prepareSurface from the panel's current
                // index; surfaceCreated seeks to it again once the surface exists.
                if (resumePosition != 0) {
                    SystemVideoView mp = getMediaPlayer();
                    mp.seekTo(resumePosition);
                    Logger.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);
                    Logger.info(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);
                }
                logStartPlay("network");
            } else {
                Logger.debug(Tag, "get mv antistealingurl error!");
            }
        }

        // Downloaded file path: cached with cacheUnfinished false makes getBufferPercent report
        // 100, so seekTo treats every position as playable.
        @Override
        public void onLocalFileReady(Uri url) {
            if (!isResumed()) {
                return;
            }
            cached = true;
            antiStealingUrl = "";
            if (null != url) {
                cacheUnfinished = false;
                prepareSurface();
                loadAndStart(url);
                Logger.info(Tag, "startplay：" + url.toString() + " pos:" + resumePosition);
                // The buffer bar is filled to 100 because the whole file is local.
                videoControls.setColumnCount(100);
                logStartPlay("download");
            } else {
                Logger.debug(Tag, "get download mv antistealingurl error!");
            }
        }

        @Override
        public void setState(int position) {
        }

        // Cache path: isFinished false leaves cacheUnfinished true, so seeking is limited to the
        // bytes already written to the cache file.
        @Override
        public void onCacheReady(Uri url, boolean isFinished) {
            Logger.debug("mvtrace", "onGetMVPlayerCacheFile");
            if (!isResumed()) {
                return;
            }
            cached = true;
            antiStealingUrl = "";
            if (null != url) {
                cacheUnfinished = !isFinished;
                prepareSurface();
                loadAndStart(url);
                if (isFinished) {
                    logStartPlay("finish_cache");
                } else {
                    logStartPlay("unfinish_cache");
                }
                Logger.info(Tag, "startplay：" + url.toString() + " pos:" + resumePosition);
            } else {
                Logger.debug(Tag, "get cache mv antistealingurl error!");
            }
        }

        // Stores the URI for surfaceCreated, replaces any previous surface with a new one and
        // shows the container; playback itself begins only after the new surface is created.
        @SuppressWarnings("deprecation")
        void loadAndStart(Uri url) {
            mediaUri = url;
            clearVideoView();
            surfaceView = new VideoSurfaceView(getActivity());
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on Android 3.0 and later, where
            // the type is set automatically.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceView.setFocusable(true);
            surfaceView.setFocusableInTouchMode(true);
            surfaceView.requestFocus();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            surfaceView.setLayoutParams(params);
            // Transparent background, so the surface itself is not covered by a view colour.
            surfaceView.setBackgroundColor(0x00000000);
            addSurfaceView(surfaceView, params);
            // Places this surface above other regular surface views in the window while still
            // behind the window itself.
            surfaceView.setZOrderMediaOverlay(true);
            videoControls.show();
            showVideoView();
            surfaceView.requestLayout();
            surfaceView.invalidate();
            surfaceView.requestFocus();
        }

        // Any proxy change closes the video regardless of the finished flag.
        @Override
        public void onProxyChanged(boolean finished) {
            closeVideo();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFileSize(long mvid) {
            // Ends the error-recovery state that playerListener.onError sets while it rechecks the
            // cache.
            errorRecovering = false;
        }

        @Override
        public void onUrlFailed(int errorCode) {
            antiStealingUrl = "";
            cacheUnfinished = false;
            Logger.debug(Tag, "get mv antistealingurl error:" + errorCode);
            // A failed URL counts as an error for the current bean, toward the limit of more than
            // 3 retries checked in playerListener.onError.
            incrementRetryCount();
            videoControls.setMediaSource(PlayerState.ERROR);
        }

        @Override
        public void onDownloadProgress(final int progress) {
        }
    };
    /**
     * 进入界面标志
     */
    private boolean skipFirstResume = true;

    /**
     * MV播放信息加密串请求状态
     */
    private boolean urlRequested = false;
    /**
     * 视频真实宽度
     */
    private int videoWidth;
    /**
     * 视频真实高度
     */
    private int videoHeight;

    /**
     * 限定url的mvid，mvid的变化需要重新获取
     */
    private long mvId = 0;

    /**
     * Set true when the player reports play state 4 and false on completion or resetState.
     */
    private boolean playing = false;
    /**
     * 播放器音视频统一URI
     */
    private Uri mediaUri = null;

    /**
     * Set once and never cleared, so the "cannot seek" toast appears at most once per fragment
     * instance.
     */
    boolean seekWarned = false;
    boolean replaying = false;
    boolean loaded = false;
    /**
     * 恢复播放时状态
     */
    private boolean wasPlaying = true;
    /**
     * 当前正在处于错误恢复中
     */
    boolean errorRecovering = false;

    /**
     * laidOutWidth and laidOutHeight record the video size last laid out; setFullScreen recomputes
     * margins only while both are 0 or when override is passed.
     */
    private int laidOutWidth = 0;
    private int laidOutHeight = 0;
    /**
     * Margins computed by setFullScreen; marginLeft is returned by getBufferedPercent and
     * marginTop by getVideoWidth.
     */
    private int marginLeft = 0;
    private int marginTop = 0;

    /**
     * The panel is kept in a field rather than in fragment arguments, so only instances built here
     * have it, and onCreateView creates the feed controls only when it is set.
     */
    public static MvPlayerFragment newInstance(VideoPageView videoPanel) {
        MvPlayerFragment pageView = new MvPlayerFragment();
        pageView.videoPanel = videoPanel;
        return pageView;
    }

    /**
     * Toggles playback: play state 4, which isPlaying also treats as playing, pauses; any other
     * state calls resume on the player.
     */
    @Override
    public void pause() {
        SystemVideoView player = getMediaPlayer();
        int playerState = player.getPlayState();
        if (playerState == 4) {
            player.pause();
        } else {
            player.resume();
        }
    }

    @Override
    public void resume() {
        // Restarts the currently playing bean from the beginning through playBean rather than
        // continuing the existing player.
        playBean(MediaManager.getController().getPlayingBean());
    }

    @Override
    public int getVideoWidth() {
        // Returns the top margin computed by setFullScreen, 0 when the video is laid out with side
        // margins.
        return marginTop;
    }

    @Override
    public void setVolume(int progress) {
        // The value becomes the resume position used by the next seek in onUrlReady or
        // surfaceCreated, not a volume level.
        resumePosition = progress;
    }

    @Override
    public View getView() {
        // Before the first surface, the fragment's own view (androidx asks for it while attaching).
        return surfaceView != null ? surfaceView : super.getView();
    }

    @Override
    public int getBufferedPercent() {
        // Returns the left margin computed by setFullScreen.
        return marginLeft;
    }

    @Override
    public int getDuration() {
        // Goes through getMediaPlayer, so a player is created if none exists.
        return getMediaPlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        int playerState = getMediaPlayer().getPlayState();
        return playerState == 4;
    }

    @Override
    public int getCurrentPosition() {
        return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public boolean isPrepared() {
        // Reports prepared whatever the player state is.
        return true;
    }

    /**
     * Converts the target into a percentage of the duration and compares it with getBufferPercent.
     * Example: duration 200000 ms and progress 50000 give 25; with 40 buffered the player seeks
     * and starts and false is returned. True is returned only when a seek beyond the buffer is
     * accepted while the cache is downloading. With duration 0, a positive progress divides to
     * Infinity, casts to Integer.MAX_VALUE and returns false.
     */
    @Override
    public boolean seekTo(int progress) {
        SystemVideoView player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufPercent = getBufferPercent();
            int current = (int) (progress * 1.0f / duration * 100.0f);
            Logger.info(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + current);

            // A target at or past 100 percent is refused without seeking.
            if (current >= 100) {
                return false;
            }
            // 当前位置在已下载部分，可以播放
            if (current <= bufPercent) {
                // A negative target is clamped to 0 before seeking inside the buffered range.
                int target = progress < 0 ? 0 : progress;
                Logger.debug("SeekTo", "track seeTo::" + progress);
                player.seekTo(target);
                player.start();
                return false;
            }
            // 不超过总播放时长
            if (progress > duration) {
                progress = duration;
            }
            // While the cache is still downloading, its data is cleared and the player jumps to
            // the target, showing the buffering state until data arrives.
            if (CacheDbHelper.getCache().isDownloading()) {
                CacheDbHelper.getCache().clearCache();
                currentPosition = progress;
                player.seekTo(progress);
                player.start();
                Logger.info("SeekTo", "at buffer outter:" + current + ">" + bufPercent + ",but <" + duration);
                videoControls.setMediaSource(PlayerState.BUFFERING);
                return true;
            }
            // Outside the buffer with no download running, the seek is refused; the toast is shown
            // only the first time.
            if (!seekWarned) {
                seekWarned = true;
                ToastUtils2.show("无法调整进度，请下载完成后重试");
            }
        }
        return false;
    }

    /**
     * Releases the player, empties the surface container and zeroes positions, duration and
     * margins through resetState.
     */
    @Override
    public void stop() {
        Logger.info(Tag, "Stop play mv");
        SystemVideoView mp = getMediaPlayer();
        mp.release();
        clearVideoView();
        resetState();
    }

    @Override
    public void release() {
        // Marks the play source as a user retry and updates the cache entry for the current bean
        // before reloading through onError.
        Logger.info(Tag, "retryPlay");
        App.getApplicationInstance().putExtra("play_from", "user_retry");
        CacheDbHelper.getCache().updateCache(MediaManager.getController().getPlayingBean(), quality);
        onError();
    }

    /**
     * 返回键处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Back closes the video and consumes the key; every other key is left unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.info(Tag, "KEYCODE_BACK");
                closeVideo();
                return true;
        }
        return false;
    }

    protected boolean isAutoPlay() {
        return true;
    }

    /**
     * Builds the feed controls from the panel, shows the current bean's title, then marks the view
     * ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        Logger.info(Tag, "onCreateView");
        viewDestroyed = false;
        View view = inflater.inflate(R.layout.fragment_duo_video_player, group, false);
        videoContainer = view.findViewById(R.id.mv_video_view);
        VideoPageView panel = this.videoPanel;
        if (panel != null) {
            videoControls = panel.createFeedController(this, SourceType.Melnodex);
        }
        bindBeanInfo(MediaManager.getController().getPlayingBean());
        // viewReady must be true before the deferred load is replayed, otherwise onError would
        // defer it again.
        viewReady = true;
        if (pendingLoad) {
            pendingLoad = false;
            onError();
        }
        return view;
    }

    /**
     * SurfaceView初始化后开始播放
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Only logs; size changes are handled by setFullScreen from the player's video-size
         * callback.
         */
        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            Logger.info(Tag, "surfaceChanged");
        }

        /**
         * Runs once the new surface exists: binds the player's display and URI, seeks to any
         * resume position and registers the start callback with the controls.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(Tag, "surfaceCreated");
            SystemVideoView mediaPlayer = getMediaPlayer();
            // With no URI loaded yet nothing is bound, and retryTicks keeps its value.
            if (null != mediaPlayer && null != mediaUri) {
                mediaPlayer.setDisplay(holder);
                mediaPlayer.setVideoUri(mediaUri);
                if (resumePosition != 0) {
                    mediaPlayer.seekTo(resumePosition);
                }
                // Does not start playback here; the start happens when the feed controls invoke
                // the registered callback.
                startWhenReady(mediaPlayer);
                // 媒体文件与surface连接成功后，显示菜单界面
                if (null != videoControls) {
                    videoControls.show();
                }
                // Starts the onTimer count: after more than 12 ticks the URL is requested again
                // for a bean not yet requested, after more than 32 ticks an error is shown.
                retryTicks = 0;
            }
        }

        /**
         * Nothing is released when the surface goes away; onPlayCompleted and stop do the
         * releasing.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * 按视频尺寸测量的SurfaceView
     */
    class VideoSurfaceView extends SurfaceView {
        /**
         * Standard SurfaceView constructors; loadAndStart uses the one-argument form.
         */
        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Touch events are not consumed, so they fall through to the parent views.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        /**
         * getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video size only for
         * UNSPECIFIED, so the video dimensions matter only when the parent leaves the size open.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            SystemVideoView systemVideoView = getMediaPlayer();
            if (systemVideoView != null) {
                int videoWidth = systemVideoView.getVideoWidth();
                int videoHeight = systemVideoView.getVideoHeight();
                setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec),
                        getDefaultSize(videoHeight, heightMeasureSpec));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * 重置全部状态参数
     */
    private void resetState() {
        resumePosition = 0;
        playing = false;
        duration = 0;
        currentPosition = 0;
        cached = false;
        marginLeft = 0;
        marginTop = 0;
        laidOutWidth = 0;
        laidOutHeight = 0;
    }

    /**
     * Defers the start: the callback ignores both of its arguments, starts the given player and
     * returns null.
     */
    private void startWhenReady(final SystemVideoView player) {
        videoControls.setResultListener(new ResultCallback<Object>() {
            @Override
            public Object onResult(Object o1, Object o2) {
                player.start();
                return null;
            }
        });
    }


    /**
     * Does nothing without a playing bean; otherwise restarts the tick count and asks the cache
     * controller to start for the bean at the current quality, with ready or failed URIs handled
     * by cacheListener.
     */
    private void requestMvUrl() {
        CommonBean bean = MediaManager.getController().getPlayingBean();
        if (bean == null) {
            return;
        }
        Logger.info(Tag, "requestMvUrl");
        retryTicks = 0;
        CacheDbHelper.getCache().startCache(bean, quality);
    }

    /**
     * Rebinds the title, zeroes the positions and releases the player, then reloads through
     * onError; restartPlayback later releases again and drops the reference.
     */
    private void playBean(CommonBean bean) {
        if (bean == null) {
            return;
        }
        bindBeanInfo(bean);
        resumePosition = 0;
        currentPosition = 0;
        // Only the first call on a mobile-only network sets both flags; later calls leave them as
        // they are.
        if (NetworkStateUtil.isMobileOnly() && !mobileConfirmed) {
            mobileConfirmed = true;
            mobileSkip = true;
        }
        getMediaPlayer().release();
        Logger.info(Tag, "playNext");
        App.getApplicationInstance().putExtra("play_from", "play_next");
        onError();
    }

    void ensurePlayer() {
        // Forces the player to exist before onPlayCompleted reads its state.
        getMediaPlayer();
    }

    /**
     * Takes the panel's current index as the resume position when it is above 0, makes a fresh
     * SurfaceCallback for the next surface and zeroes duration until onPrepared reads it again.
     */
    void prepareSurface() {
        int lastIndex = videoPanel.getCurrentIndex();
        if (lastIndex > 0) {
            resumePosition = lastIndex;
        }
        surfaceCallback = new SurfaceCallback();
        duration = 0;
        getMediaPlayer();
    }

    /**
     * 获取视频播放进度缓冲百分比
     *
     * @return
     */
    private int getBufferPercent() {
        int bufPercent = 0;
        if (cached) {
            if (cacheUnfinished) {
                String path = CacheDbHelper.getCache().getCachePath(MediaManager.getController().getPlayingBean(), quality);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        bufPercent = (int) (file.length() * 1.f / MediaManager.getController().getPlayingBean().totalChapters * 1.f * 100.f);
                    }
                }
            } else {
                bufPercent = 100;
            }
        } else {
            SystemVideoView player = getMediaPlayer();
            if (player != null) {
                bufPercent = player.getBufferPercentage();
            }
        }
        return bufPercent;
    }

    /**
     * 检测是否mvid是否发生改变
     *
     * @param beanId
     * @return
     */
    private boolean checkAndUpdateMvId(long beanId) {
        if (mvId != beanId) {
            mvId = beanId;
            urlRequested = false;
        }
        return urlRequested;
    }

    /**
     * Sends the source tag with the playlist's current bean tableId to analytics; nothing is sent
     * without a current bean.
     */
    private void logStartPlay(String rRomType) {
        CommonBean bean = MediaManager.getController().getPlayList().getCurBean();
        if (bean != null) {
            AnalysisLogger.sendKeyValueLog(rRomType, "video_start_play", "&rid=" + bean.tableId);
            Logger.debug("startPlay", "logStartPlay:" + rRomType);
        }
    }

    /**
     * 记录已请求过播放地址的mvid
     *
     * @param albumId
     */
    private void markUrlRequested(long albumId) {
        if (mvId != albumId) {
            mvId = albumId;
        }
        urlRequested = true;
    }

    protected static final int MAX_RETRY_COUNT = 5;

    /**
     * pendingLoad remembers an onError call made before onCreateView; viewReady is set in
     * onCreateView and never cleared here.
     */
    private boolean pendingLoad;
    private boolean viewReady;

    /**
     * Set at the end of onDetach, after which onError returns immediately.
     */
    private boolean destroyed;
    /**
     * With tickInterval at 1000 ms these give thresholds of 12 and 32 ticks in onTimer.
     */
    private static final int RETRY_THRESHOLD_MS = 12 * 1000;
    private static final int TIMEOUT_MS = 32 * 1000;

    /**
     * 按照下载数据、缓存、网络数据的顺序依次尝试
     */
    @Override
    public void onError() {
        // A call made before the view exists is deferred. onCreateView replays it once the view is ready.
        if (!viewReady) {
            // The flag replaces the call, so several early calls still cause only one replay.
            pendingLoad = true;
            return;
        }
        if (destroyed) {
            return;
        }
        Logger.trace(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        // Cleared here so getBufferPercent follows the player until a cache or download callback
        // sets it again.
        cached = false;
        quality = QUALITYTYPE_HIGH;
        // Each load restarts the tick timer that drives onTimer.
        timer.start(tickInterval);
        PlayList playList = MediaManager.getController().getPlayList();
        if (playList == null) {
            return;
        }
        // Stores the playlist index in history before the bean is checked, even if the bean then
        // cannot play.
        HistoryManager.Ins.updateIndex(playList.getCurIndex());
        CommonBean bean = playList.getCurBean();
        if (bean != null && !StringUtils.isEmpty(bean.getUrl())) {
            // 使用检测到的域名替换播放地址的域名
            if (bean.resType == SourceType.Melnodex) {
                // String.replace swaps every occurrence of the original host in the URL for the
                // detected CDN host; when no host is detected the URL is left as is.
                String url = DnsDetector.getInstance().getActiveCdnHost();
                boolean hostEmpty = StringUtils.isEmpty(url);
                if (!hostEmpty && !StringUtils.isEmpty(bean.getUrl())) {
                    Uri uri = Uri.parse(bean.getUrl());
                    if (null != uri && !StringUtils.isEmpty(uri.getHost())) {
                        bean.setPlayableUrl(bean.getUrl().replace(uri.getHost(), url));
                        Logger.debug("mvtrace", "play url::" + bean.getUrl());
                    }
                }
            }
            Uri url = CacheDbHelper.getDbCache().getCacheUri(bean, quality);
            String mvPath = CacheDbHelper.getCache().getCachePath(bean, quality);
            // Network and mobile-data checks apply only when neither a cached URI nor a cache path
            // exists; otherwise playback restarts directly from local data.
            if (url == null && TextUtils.isEmpty(mvPath)) {
                if (NetworkStateUtil.isConnected2()) {
                    // Plays without asking when confirmation was already given, mobile play is
                    // allowed, or the device is not on a mobile-only network.
                    if (AppConfig.PLAY_MOBILE_CONFIRM || DataManager.getInstance().isMobilePlayAllowed() || !NetworkStateUtil.isMobileOnly()) {
                        restartPlayback();
                    } else {
                        if (null != getActivity()) {
                            DuoDialog
                                    .create(getActivity(), R.id.common_dialog)
                                    .show(
                                            "提示",
                                            "当前正在使用手机流量，会由运营商收取流量费用，确定要继续播放么？",
                                            new DialogButton("取消", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    closeVideo();
                                                }
                                            }), new DialogButton("继续播放", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // The confirmation is kept in a static AppConfig
                                                    // field, so later loads in the process skip the
                                                    // dialog.
                                                    AppConfig.PLAY_MOBILE_CONFIRM = true;
                                                    restartPlayback();
                                                }
                                            }));
                        } else {
                            // Without an activity no dialog can be shown, so a toast warns and
                            // playback continues.
                            ToastUtils2.show("当前正在试用移动网络，请注意流量");
                            restartPlayback();
                        }
                    }
                } else {
                    // Offline with nothing local: the dialog offers only cancel, which closes the
                    // video.
                    if (null != getActivity()) {
                        new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeVideo();
                                    }
                                }).show();

                    } else {
                        ToastUtils2.showLong("当前网络不可用，建议您播放已下载资源。");
                        closeVideo();
                    }
                    // Stops here so the offline path never reaches restartPlayback.
                    return;
                }
            } else {
                restartPlayback();
            }
        } else {
            // A bean without a URL only gets a toast; no request is made.
            ToastUtils2.show("该视频无法播放");
        }
    }

    /**
     * Releases and drops the old player so the next getMediaPlayer call builds a new one, then
     * requests the URL for the current bean.
     */
    private void restartPlayback() {
        quality = QUALITYTYPE_HIGH;
        preparing = true;
        replaying = false;
        getMediaPlayer().release();
        player = null;
        requestMvUrl();

    }

    public void bindBeanInfo(CommonBean bean) {
        // Needs both a bean and controls; before onCreateView creates the controls it does
        // nothing.
        if (bean != null && videoControls != null) {
            videoControls.setTitle(bean.name);
            videoControls.setPosition(bean.count);
        }
    }

    /**
     * 关闭视频
     */
    public void closeVideo() {

        if (null != surfaceView) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        CacheDbHelper.getCache().cancelAll();
        if (videoPanel != null) {
            videoPanel.clearCache();
        }
    }

    public void clearVideoView() {
        // Requires onCreateView to have run, since videoContainer is assigned there.
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    /**
     * Synchronized lazy creation; the playback and seek listeners are attached once per new
     * instance, and the context is whatever getActivity returns at that moment.
     */
    synchronized SystemVideoView getMediaPlayer() {
        if (player == null) {
            Logger.info(Tag, "create new media player");
            player = SystemVideoView.newInstance();
            player.setPlaybackListener(playerListener);
            player.setOnSeekCompleteListener(seekListener);
            player.setContext(getActivity());
        }
        return player;
    }

    /**
     * 进度调整完成回调
     */
    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Clears the controls once a seek finishes.
            videoControls.clear();
        }
    };

    /**
     * 播放器事件回调
     */
    private AbstractVideoPlayer.PlaybackEventListener playerListener = new AbstractVideoPlayer.PlaybackEventListener() {

        @Override
        public void onVideoSizeChanged(AbstractVideoPlayer player, int width, int height) {
            // Stores the size for setFullScreen, which lays the surface out only while nothing has
            // been laid out yet since override is false.
            videoWidth = width;
            videoHeight = height;
            setFullScreen(false);
        }

        @Override
        public boolean onError(AbstractVideoPlayer player, final int what, final int extra) {
            // After the view is destroyed, errors are logged and reported as unhandled.
            if (viewDestroyed) {
                Logger.info(Tag, "onError, " + what + "--->" + extra);
                Logger.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.info(Tag, "onError, " + what + "--->" + extra);
            // This error pair only refreshes the cache entry; handling then continues with the
            // retry logic below.
            if ((what == 1 || what == 260) && extra == -1007) {
                CacheDbHelper.getCache().updateCache(MediaManager.getController().getPlayingBean(), quality);
            }
            incrementRetryCount();
            // The fifth counted error in a row on the same bean, after the first one resets the
            // count to 0, is handed to the controls and ends the retries.
            if (sameBeanRetries > 3) {
                videoControls.handleEvent(what, extra, SourceType.Melnodex);
                return true;
            }
            if (currentPosition > 0) {
                videoControls.setMediaSource(PlayerState.BUFFERING);
            } else {
                videoControls.setMediaSource(PlayerState.PREPAREING);
            }
            // For this error pair the current position is kept and a cache check is posted; only
            // when the cache is not ready at that position are the controls told about the error.
            if ((what == 1 || what == 260 || what == 261) && extra == -1004) {
                resumePosition = currentPosition;
                Logger.info(Tag, "onError  position:" + resumePosition + "--->");
                // 重新检测缓存，替换URI
                MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
                    @Override
                    public void invoke() {
                        errorRecovering = true;
                        MvCacheController cache = CacheDbHelper.getCache();
                        CommonBean bean = MediaManager.getController().getPlayingBean();
                        if (!cache.checkCacheReady(bean, quality, currentPosition)) {
                            videoControls.handleEvent(what, extra, SourceType.Melnodex);
                        }
                    }
                });
                Logger.info(
                        "MVCache",
                        resumePosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######"
                                + player.getPlayState());
            } else {
                // Any other error is logged to analytics, the cache entry is refreshed and the
                // whole load runs again through onError.
                AnalysisLogger
                        .sendKeyValueLog("player_error", what + "--->" + extra, "&rid=" + mvId);
                App.getApplicationInstance().putExtra("play_from",
                        "player_error");
                CacheDbHelper.getCache().updateCache(MediaManager.getController().getPlayingBean(), quality);
                MvPlayerFragment.this.onError();
            }
            // Returning true marks the error as handled by this listener.
            return true;
        }

        @Override
        public void onPrepared(AbstractVideoPlayer player) {
            Logger.info(Tag, "onPrepared");
            final SystemVideoView mPlayer = getMediaPlayer();
            // Registers the start callback only when the player's target state is 4.
            if (mPlayer.getTargetState() == 4) {
                startWhenReady(mPlayer);
            }
            duration = mPlayer.getDuration();
            preparing = false;
        }

        @Override
        public void onBufferingUpdate(AbstractVideoPlayer player, int percent) {
            videoControls.setColumnCount(percent);
        }

        @Override
        public void onStateChanged(AbstractVideoPlayer player) {
            // Once the view is destroyed, state changes are ignored so the controls are not
            // touched.
            if (viewDestroyed) {
                Logger.info(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            updatePosition();
            final AbstractVideoPlayer mPlayer = getMediaPlayer();
            if (mPlayer.getPlayState() == 4) {
                playing = true;
                // -2 takes onTimer out of its counting branch, and the bean's retry count starts
                // over once playback is under way.
                retryTicks = -2;
                sameBeanRetries = 0;
                videoControls.setMediaSource(PlayerState.PLAYING);
            } else if (mPlayer.getPlayState() == 1) {
                // State 1 shows buffering when some position was reached, otherwise preparing.
                if (currentPosition > 0) {
                    videoControls.setMediaSource(PlayerState.BUFFERING);
                } else {
                    videoControls.setMediaSource(PlayerState.PREPAREING);
                }
            }
            if (mPlayer.isCompleted()) {
                Logger.debug(Tag, "mv complete");
                videoControls.setMediaSource(PlayerState.COMPLETED);
                playing = false;
            }
        }

        @Override
        public void onCompletion(AbstractVideoPlayer player) {
        }

        @Override
        public void onInfo(AbstractVideoPlayer player, int what, int extra) {
        }
    };

    /**
     * 更新控制界面上的播放进度和总时长
     */
    void updatePosition() {
        if (!isResumed()) {
            return;
        }
        final SystemVideoView mediaPlayer = getMediaPlayer();
        if (mediaPlayer.isPlaying()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            if (videoControls != null) {
                MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
                    @Override
                    public void invoke() {
                        videoControls.scrollToPosition(currentPosition);
                        videoControls.setPosition(mediaPlayer.getDuration());
                    }
                });
            }

        }
    }

    /**
     * Restarts the tick timer on every call; the first call only clears skipFirstResume, later
     * calls mark the source as a page resume and reload through onError.
     */
    @Override
    public void hideControls() {
        Logger.info(Tag, "fragment resume");
        timer.start(tickInterval);
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }

        App.getApplicationInstance().putExtra("play_from", "page_resume");
        onError();
    }

    /**
     * 计时回调：更新进度，并在长时间未开始播放时重新请求地址或提示错误
     */
    @Override
    public void onTimer() {
        updatePosition();
        // Ticks while playing only refresh the position; the retry count below applies only to
        // loads that have not begun playing.
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }
        if (viewDestroyed) {
            Logger.info(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }
        // Values below 0, the -1 after a timeout or the -2 once playing, stop the count until
        // requestMvUrl or surfaceCreated sets 0 again.
        if (retryTicks >= 0) {
            retryTicks++;
            CommonBean bean = MediaManager.getController().getPlayingBean();
            if (retryTicks > RETRY_THRESHOLD_MS / tickInterval && bean != null && !checkAndUpdateMvId(bean.tableId)) {
                CacheDbHelper.getCache().startCache(bean, quality);
                markUrlRequested(bean.tableId);
            } else if (retryTicks > TIMEOUT_MS / tickInterval) {
                retryTicks = -1;
                Logger.debug("mvtrace", "playNextMv");
                incrementRetryCount();
                VideoFeedController controller = videoControls;
                if (controller != null) {
                    controller.setMediaSource(PlayerState.ERROR);
                }
                urlRequested = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer before marking the view destroyed, so no tick runs against a removed
        // view.
        Logger.info(Tag, "onDestroyView");
        if (null != timer) {
            timer.stop();
        }
        viewDestroyed = true;
        super.onDestroyView();
    }

    /**
     * Stops the current player before the panel moves on.
     */
    public void next() {
        stop();
        if (null != videoPanel) {
            videoPanel.next();
        }
    }

    /**
     * Cache downloads resume and the observer is attached before the superclass attach runs.
     */
    @Override
    public void onAttach(Activity activity) {
        CacheDbHelper.getCache().resumeAll();
        // The observer is attached when the fragment is attached and detached in onDetach. Cache
        // callbacks also check isResumed() before touching views.
        MessageManager.getInstance().attach(ObserverType.OBSERVER_MVCACHE, cacheListener);
        super.onAttach(activity);
    }

    /**
     * Drops the panel reference and, after the superclass detach, sets destroyed so later onError
     * calls return immediately.
     */
    @Override
    public void onDetach() {
        MessageManager.getInstance().detach(ObserverType.OBSERVER_MVCACHE, cacheListener);
        videoPanel = null;
        super.onDetach();
        destroyed = true;
    }

    protected boolean suspended = false;
    /**
     * lastBeanId and sameBeanRetries belong to incrementRetryCount, and onStateChanged resets the
     * count once playback starts.
     */
    protected long lastBeanId = 0;
    protected int sameBeanRetries = 0;

    protected boolean mobileSkip = false;
    protected boolean mobileConfirmed = false;

    /**
     * 同一个MV连续出错时累加重试次数
     */
    protected void incrementRetryCount() {
        CommonBean bean = MediaManager.getController().getPlayingBean();
        if (bean == null) {
            return;
        }
        if (lastBeanId != bean.tableId) {
            lastBeanId = bean.tableId;
            sameBeanRetries = 0;
        } else {
            sameBeanRetries++;
        }
    }

    public void addSurfaceView(VideoSurfaceView surfaceView, RelativeLayout.LayoutParams params) {
        // Children are clipped to the container bounds before the surface is added.
        videoContainer.setClipChildren(true);
        videoContainer.addView(surfaceView, params);
    }

    /**
     * Tears playback down: stops the timer, keeps the position unless the play state is 2, and
     * releases the player on a pool thread.
     */
    @Override
    public void onPlayCompleted() {
        Logger.info(Tag, "fragment pasue");
        timer.stop();
        ensurePlayer();
        final SystemVideoView current = getMediaPlayer();
        if (current.getPlayState() != 2) {
            resumePosition = current.getCurrentPosition();
        }
        wasPlaying = current.isPlaying();
        ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new Runnable() {

            @Override
            public void run() {
                // The released object is the one captured in current, since the field is cleared
                // right after this task is queued.
                current.release();
            }
        });
        // Dropping both references makes the next load build a new player and a new
        // SurfaceCallback.
        player = null;
        if (null != surfaceCallback) {
            surfaceCallback = null;
        }
        clearVideoView();
        // Zeroing the laid-out size lets the next video-size callback lay the surface out again.
        laidOutWidth = 0;
        laidOutHeight = 0;
    }

    /**
     * 自动调整到适合屏幕的模式
     *
     * @param override
     */
    @Override
    public void setFullScreen(boolean override) {
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        AppEnvironment.updateScreenSize(requireActivity());
        int deviceHeight = AppEnvironment.FULL_HEIGHT;
        int deviceWidth = AppEnvironment.FULL_WIDTH;
        // Lays out only when a video width is known and either nothing is laid out yet or override
        // is true.
        if (videoWidth != 0 && (laidOutWidth == 0 && laidOutHeight == 0 || override)) {
            int relW = deviceWidth;
            int relH = deviceHeight;
            // relRatio is screen width over height, curRatio is video width over height. Both
            // sides are compared as given, with no swap for orientation.
            double relRatio = 1.0 * relW / relH;
            double curRatio = 1.0 * videoWidth / videoHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (relRatio < curRatio) {
                // Top and bottom margins centre the video. For example, relW 1080, relH 1920 and a
                // 1280x720 video give (1920 - 1080*720/1280)/2 = (1920 - 607)/2 = 656. Integer
                // division truncates before halving.
                int margin = (relH - relW * videoHeight / videoWidth) / 2;
                params.setMargins(0, margin, 0, margin);
                marginTop = margin;
                marginLeft = 0;
            } else {
                // Left and right margins. For example, relW 1920, relH 1080 and a 960x720 video
                // give (1920 - 1080*960/720)/2 = (1920 - 1440)/2 = 240.
                int margin = (relW - relH * videoWidth / videoHeight) / 2;
                params.setMargins(margin, 0, margin, 0);
                marginLeft = margin;
                marginTop = 0;
            }
            // The margins shrink the surface inside the container to keep the video's aspect
            // ratio.
            surfaceView.setLayoutParams(params);
            laidOutHeight = videoHeight;
            laidOutWidth = videoWidth;
            // After an automatic layout the controls are shown again on the main thread.
            if (videoControls != null && !override) {
                ThreadPool.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        videoControls.show();
                    }
                });
            }
        }
        // Sets the surface buffer to the video's pixel size whenever both dimensions are known,
        // even when the layout step was skipped.
        if (surfaceView != null && videoWidth != 0 && videoHeight != 0) {
            surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    public void showVideoView() {
        // Undoes the GONE set by clearVideoView once a new surface has been added.
        videoContainer.setVisibility(View.VISIBLE);
    }
}
