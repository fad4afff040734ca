/*
 * Plays the playlist's current video in a fragment, through a local caching HTTP proxy or straight
 * from a finished cache file. A load request (loadMvUrl) waits until the view exists. Then
 * resetAndReload drops the player, and requestMvUrl picks the source URI, prepares state and adds
 * a fresh SurfaceView. When that surface is created, the lazily built VideoPlayer gets the display
 * and data source, seeks and schedules its start. Player callbacks drive controller states,
 * retries and per-item error counts, while a periodic timer samples the position and flags items
 * that never start; pausing hands the old player to a background task and resuming reloads from
 * the saved seek position.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.TimerHelper;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.CachePaths;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.data.PlayerState;
import com.melnodex.child.story.media.BasePlayer;
import com.melnodex.child.story.media.VideoPlayer;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.MessageManager.Task;
import com.melnodex.child.story.ui.frg.BaseFragment;
import com.melnodex.child.story.ui.view.video.VideoController;
import com.melnodex.child.story.ui.view.video.VideoHost;
import com.melnodex.child.story.ui.view.video.VideoViewCallback;
import com.melnodex.child.story.util.FileNameUtil;
import com.melnodex.core.thread.ThreadUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ThrottleUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import resolver.UrlResolver;
import worker.BeanWorker;

/**
 * Serves as the controller's VideoViewCallback, the timer's listener and the caching proxy's
 * CacheListener, so UI actions, timer ticks and cache progress all land on the same fields.
 */
public class VideoCacheFrg extends BaseFragment implements TimerHelper.Listener,
        VideoViewCallback, CacheListener {

    /**
     * Quality key handed to both URL resolvers; loadMvUrl and resetAndReload set quality to it
     * before each load.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    protected static final int DEFAULT_LIMIT = 5;

    private VideoController playerView = null;
    private VideoHost host = null;
    private RelativeLayout videoContainer = null;
    /**
     * Built on demand by getMediaPlayer and set to null after release in resetAndReload,
     * onFragmentPause and onDestroy, so other code reads it through getMediaPlayer.
     */
    VideoPlayer mediaPlayer;
    private boolean playing = false;
    private Uri videoUri = null;
    public String quality = null;
    private VideoSurfaceView surfaceView = null;
    SurfaceCallback surfaceCallback = null;
    TimerHelper timer = new TimerHelper(this);
    /**
     * Position the next created surface seeks to before starting; taken from the host's saved
     * position, from the player on pause, or from setPlayPosition.
     */
    int seekPosition = 0;
    int duration = 0;
    /**
     * Last position sampled while playing; chooses BUFFERING over PREPAREING when the player
     * stalls or fails.
     */
    int currentPosition = 0;
    boolean needReload = false;
    private int bufferCount = 0;
    /**
     * Start-timeout counter: ticks counted only while it is zero or more, -2 once playback is
     * seen, -1 after the timeout has fired.
     */
    int playTimer = -1;

    /**
     * Timer period in milliseconds; the timeout constants are divided by it to get tick counts.
     */
    int timerInterval = 1000;

    private boolean requested = false;
    private boolean destroyed = false;



    /**
     * getMediaPlayer() is used for the reset so this works when no player exists; nulling the
     * field afterwards makes the next surface build a new player with fresh listeners.
     */
    private void resetAndReload() {
        quality = QUALITYTYPE_HIGH;
        needReload = true;
        fallbackMode = false;
        getMediaPlayer().reset();
        mediaPlayer.release();
        mediaPlayer = null;
        requestMvUrl();
    }

    // 进入页面是否首次 onResume 的标记，首次不播放
    private boolean skipFirstResume = true;
    private boolean wasPlaying = true;

    /**
     * URL of the item last requested; cancelPreload passes it to the proxy.
     */
    private String sourceUrl;
    /**
     * True when the item is fully on disk, either as a local cache file or reported cached by the
     * proxy.
     */
    private boolean cacheComplete;
    private int cachePercent;

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            playerView.onSeekFinished();
        }

    };

    /**
     * Order of trust: a complete cache gives 100, then the proxy's last reported percent, then the
     * player's own buffering figure, and 0 when no player exists.
     */
    private int getBufferPercent() {
        if (cacheComplete) return 100;
        if (cachePercent > 0) return cachePercent;
        VideoPlayer player = getMediaPlayer();
        return player != null ? player.getBufferPercentage() : 0;
    }

    private BasePlayer.Listener videoListener = new BasePlayer.Listener() {
        @Override
        public void onBufferingUpdate(BasePlayer player, int percent) {
        }

        @Override
        public void onCompletion(BasePlayer player) {


        }

        @Override
        public void onVideoSizeChanged(BasePlayer player, int width, int height) {
            Logger.debug("DuoMvFrg", "onVideoSizeChanged width: " + width
                    + " height: " + height);
            // The size is stored in fields because updateVideoLayout reads videoWidth and
            // videoHeight rather than parameters; auto false makes it post a controller refresh.
            videoWidth = width;
            videoHeight = height;
            updateVideoLayout(false);

        }

        @Override
        public boolean onError(BasePlayer mp, int arg1, int arg2) {
            // After onDestroyView sets destroyed, errors are only logged and nothing touches the
            // view.
            if (destroyed) {
                Logger.info("VideoCacheFrg", "onError, " + arg1 + "--->" + arg2);
                Logger.info("VideoCacheFrg", "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.info("VideoCacheFrg", "onError, " + arg1 + "--->" + arg2);
            updateBeanErrorCount();
            // updateBeanErrorCount gives the first error of an item 0, so with no playing state
            // resetting it the error screen appears on the fifth error in a row (counts 0, 1, 2,
            // 3, 4).
            if (errorCount > 3) {
                playerView.showError(arg1, arg2, ResType.Melnodex);
                return true;
            }

            if (currentPosition > 0) {
                playerView.setState(PlayerState.BUFFERING);
            } else {
                playerView.setState(PlayerState.PREPAREING);
            }

            // For these code pairs the position is kept and an error with seekRetry set is shown
            // on the message thread instead of reloading; every other error reloads at once.
            if ((arg1 == 1 || arg1 == 260 || arg1 == 261) && arg2 == -1004) {
                seekPosition = currentPosition;
                Logger.info("VideoCacheFrg", "onError  position:" + seekPosition + "--->");
                MessageManager.getInstance().post(new Task() {
                    @Override
                    public void call() {
                        seekRetry = true;
                        playerView.showError(arg1, arg2, ResType.Melnodex);
                    }
                });
                Logger.info("MVCache",
                        seekPosition + "###2" + "###" + "--------------OnErrorListener----" + arg1
                                + "-" + arg2 + "-----######" + mp.getState());
            } else {
                // Goes through the full loadMvUrl path, which discards this player and builds a
                // new surface.
                loadMvUrl();
            }

            return true;
        }

        @Override
        public void onInfo(BasePlayer mp, int arg1, int arg2) {
        }

        @Override
        public void onPrepared(BasePlayer mp) {
            Logger.info("VideoCacheFrg", "onPrepared");
            VideoPlayer player = getMediaPlayer();
            if (player.getPlayState() == 4) {
                startWhenReady(player);
            }
            // Read after the start is scheduled, so it reflects the prepared media; needReload is
            // cleared because a source has been prepared.
            duration = player.getDuration();
            needReload = false;
        }

        @Override
        public void onStateChanged(BasePlayer player) {
            if (destroyed) {
                Logger.info("VideoCacheFrg", "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            // Only records a position while the fragment is resumed and the player is playing.
            saveCurrentPosition();
            BasePlayer current = getMediaPlayer();
            // 4: 正在播放
            if (current.getState() == 4) {
                playing = true;
                // Moving playTimer below zero stops onTimerTick from counting toward the start
                // timeout.
                playTimer = -2;
                // A successful start clears the error count, though lastErrorBeanId is kept, so
                // the next error of the same item counts from 1.
                errorCount = 0;
                playerView.setState(PlayerState.PLAYING);
            } else if (current.getState() == 1) {
                //进度条文字为正在缓存位置和时间
                if (currentPosition > 0) {
                    playerView.setState(PlayerState.BUFFERING);
                } else {
                    playerView.setState(PlayerState.PREPAREING);
                }
            }

            // Checked after the state branches so COMPLETED wins over any state set just above.
            if (current.isCompleted()) {
                Logger.debug("VideoCacheFrg", "mv complete");
                playerView.setState(PlayerState.COMPLETED);
                playing = false;
            }
        }
    };
    /**
     * With a 1000 ms interval these become 12 and 32 ticks: the first marks the item, the second
     * raises the error.
     */
    private static final int START_TIMEOUT_MS = 12000;
    private static final int MAX_WAIT_MS = 32000;

    private int screenWidth = 0;

    private int screenHeight = 0;

    private int displayWidth = 0;

    private int displayHeight = 0;

    private int marginX = 0;

    private int marginY = 0;

    private int videoWidth;

    private int videoHeight;

    /**
     * Set once the start timeout has been recorded for lastBeanId; cleared on a new id or after
     * the error fires.
     */
    private boolean timeoutReached = false;

    private long lastBeanId = 0;

    /**
     * Fills the screenWidth and screenHeight fields from the default display; a failure is only
     * printed and leaves them at 0.
     */
    private void readScreenSize() {
        try {
            DisplayMetrics dMetrics = new DisplayMetrics();
            ((WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay()
                    .getMetrics(dMetrics);
            screenWidth = dMetrics.widthPixels;
            screenHeight = dMetrics.heightPixels;
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Returns whether the start timeout was already recorded for this id; a different id first
     * becomes lastBeanId and clears the flag, so it returns false.
     */
    private boolean isSameBean(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
            timeoutReached = false;
        }
        return timeoutReached;
    }

    private void logStartPlay(String msg) {
        CommonBean curBean = MediaManager.getInstance().getPlaylist().getCurBean();
        if (curBean == null) {
            return;
        }
        Logger.debug("startPlay", "logStartPlay:" + msg);
    }

    /**
     * Records that the start timeout was reached for this id, so isSameBean returns true for it
     * afterwards.
     */
    private void markBeanPlayed(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
        }
        timeoutReached = true;
    }

    /**
     * The host given here is replaced in onAttach when the activity itself implements VideoHost.
     */
    public static VideoCacheFrg newInstance(VideoHost host) {
        VideoCacheFrg vcfrg = new VideoCacheFrg();
        vcfrg.host = host;
        return vcfrg;
    }

    public final static String Tag = "VideoCacheFrg";

    /**
     * Shows the item's title and duration, clears both positions so playback begins at zero,
     * resets the player and reloads; a null item is ignored.
     */
    private void playNextBean(CommonBean bean) {
        if (bean == null) {
            return;
        }
        applyBeanToView(bean);
        seekPosition = 0;
        currentPosition = 0;
        // On a mobile network autoNext is raised only the first time, since autoPlayDone then
        // stays true.
        if (NetworkUtils.isMobileNetwork()) {
            if (!autoPlayDone){
                autoNext= true;
            }
            autoPlayDone = true;
        }
        getMediaPlayer().reset();
        Logger.info(Tag, "playNext");
        loadMvUrl();
    }

    /**
     * Picks the playback URI for the current item, then creates the surface whose callback starts
     * playback; nothing happens when there is no current item.
     */
    private void requestMvUrl() {
        CommonBean bean = MediaManager.getInstance().getCurBean();
        if (bean == null) {
            return;
        }
        Logger.info(Tag, "requestMvUrl");
        playTimer = 0;

        // Unregistering first removes this fragment's earlier registration, so cache progress
        // comes only for the URL being played.
        HttpProxyCacheServer proxy = ProxyHolder.getProxy(getActivity());
        proxy.unregisterCacheListener(this);
        proxy.registerCacheListener(this, bean.getUrl());

        sourceUrl = bean.getUrl();

        String proxyUrl;
        // A finished file in the cache directory is played by its path and marks the cache
        // complete, so getBufferPercent returns 100 and every seek stays in-buffer.
        String localFile = CachePaths.getDir(2) + FileNameUtil.getCacheName(bean) + "-0.mp4";
        File check = new File(localFile);//检测当前视频是否已经缓存，若是点击缓存。确保加载离线视频
        if (check.exists()) {
            proxyUrl = check.getPath();
            cacheComplete = true;
        } else {
            proxyUrl = proxy.getProxyUrl(bean.getUrl());
            cacheComplete = proxy.isCached(bean.getUrl());
        }
        Logger.debug(Tag, "proxyUrl: " + proxyUrl);

        videoUri = Uri.parse(proxyUrl);
        // Cleared so progress from the previous item is not used for seeks on this one.
        cachePercent = 0;
        // initPlayerState must run first: it creates the SurfaceCallback that addSurfaceView
        // registers on the new holder.
        initPlayerState();
        addSurfaceView();
    }

    /**
     * Clears position, duration and play flags so the next load starts from zero.
     */
    private void resetPlayState() {
        seekPosition = 0;
        playing = false;
        duration = 0;
        currentPosition = 0;
        requested = false;

    }

    /**
     * Sets or clears only the full-screen bit in the window flags, leaving other flags as they
     * were.
     */
    private void setFullScreenFlag(boolean flag) {
        Window myWindow = getActivity().getWindow();
        WindowManager.LayoutParams params = myWindow.getAttributes();
        if (flag) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        myWindow.setAttributes(params);
    }

    /**
     * Replaces any previous surface with a new one filling the container; the player is attached
     * later, when surfaceCreated fires for this holder.
     */
    private void addSurfaceView() {
        removeVideoView();
        surfaceView = new VideoSurfaceView(getContext());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surfaceCallback);
        // 任何View想能获得键盘事件或者按键事件，首先这个属性必须设置为true;
        surfaceView.setFocusable(true);
        // 设置为true时，不管是在触摸还是非触摸模式中，一旦调用了requestFocus，这个view就会获得焦点
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        addVideoView(surfaceView, layoutParams);

        // Places this surface above other SurfaceViews in the window while leaving it behind the
        // window's normal views.
        surfaceView.setZOrderMediaOverlay(true);
        playerView.refresh();

        // Needed because removeVideoView at the start left the container GONE.
        showVideoView();
        surfaceView.requestLayout();
        surfaceView.invalidate();
        surfaceView.requestFocus();

    }

    /**
     * Connects the surface lifecycle to the player: creation is where the display and data source
     * are set and start is scheduled.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        // 当SurfaceView创建的时候调用
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(Tag, "surfaceCreated");
            VideoPlayer player = getMediaPlayer();
            // With no URI chosen yet the surface stays empty; a later requestMvUrl adds a new
            // surface.
            if (player == null || videoUri == null) {
                return;
            }
            player.setDisplay(holder);
            player.setDataSource(videoUri);
            //这里应要seek到seek位置
            if (seekPosition != 0) {
                player.seekTo(seekPosition);
            }
            // The start goes through the controller's scheduler rather than being called directly.
            startWhenReady(player);
            if (playerView != null) {
                playerView.refresh();
            }
            // Restarts the start-timeout count from this surface's creation.
            playTimer = 0;
        }

        // 当SurfaceView的状态发生改变的时候调用
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.info(Tag, "surfaceChanged");
        }

        // 销毁的时候调用
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * A SurfaceView that does not take touch or trackball events and sizes itself from the
     * player's video size.
     */
    class VideoSurfaceView extends SurfaceView {

        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs,
                                int defStyle) {
            super(context, attrs, defStyle);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Returning false leaves touches unhandled, so they go on to the parent and the
         * controller.
         */
        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent) {
            return false;
        }

        @Override
        public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
            return super.onKeyDown(paramInt, paramKeyEvent);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent paramMotionEvent) {
            return false;
        }

        /**
         * getDefaultSize returns the spec size for EXACTLY and AT_MOST and the video size only
         * when unspecified, so the view mostly fills the space it is given.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            VideoPlayer player = getMediaPlayer();
            if (player != null) {
                int videoWidth = player.getVideoWidth();
                int videoHeight = player.getVideoHeight();
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    /**
     * Removes every child and hides the container; showVideoView makes it visible again.
     */
    public void removeVideoView() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    public void addVideoView(VideoSurfaceView videoView, RelativeLayout.LayoutParams layoutParams) {
        videoContainer.setClipChildren(true);
        videoContainer.addView(videoView, layoutParams);
    }

    public void showVideoView() {
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Consecutive error count for lastErrorBeanId; onError shows the error screen once it exceeds
     * 3.
     */
    protected int errorCount = 0;

    /**
     * Letterboxes the surface inside the screen with equal margins on one axis and stores them for
     * getMarginX and getMarginY; a width of 0 skips the margins and a zero size skips
     * setFixedSize.
     */
    @Override
    public void updateVideoLayout(boolean auto) {
        int width = videoWidth;
        int height = videoHeight;

        AppStrings.initScreenSize(getHostActivity());
        // These locals take FULL_HEIGHT as the width and FULL_WIDTH as the height, and hide the
        // screenWidth field inside this method.
        int screenWidth = AppStrings.FULL_HEIGHT;
        int screenHieght = AppStrings.FULL_WIDTH;
        Logger.debug("hw_screen", "doVideoSizeChanged width:" + width + " height:" + height + " screen width:" + screenWidth + " screen height:" + screenHieght);

        if (width != 0 && (screenWidth != 0 || auto)) {
            double screenRatio = (screenHieght * 1.0) / (screenWidth * 1.0);
            double videoRatio = (height * 1.0) / (width * 1.0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);

            // Example with screen values 1920 by 1080 and a 640x480 video: 0.5625 is not above
            // 0.75, so the else branch gives (1920 - 1080*640/480)/2 = 240 pixels left and right.
            if (screenRatio > videoRatio) {
                int videoScreenHeight = (screenHieght - (screenWidth * height / width)) / 2;
                layoutParams.setMargins(0, videoScreenHeight, 0, videoScreenHeight);
                marginY = videoScreenHeight;
                marginX = 0;
            } else {
                int videoScreenWidth = (screenWidth - (screenHieght * width / height)) / 2;
                layoutParams.setMargins(videoScreenWidth, 0, videoScreenWidth, 0);
                marginX = videoScreenWidth;
                marginY = 0;
            }
            surfaceView.setLayoutParams(layoutParams);
            displayHeight = height;
            displayWidth = width;

            // Refresh is posted to the main thread only for non-auto calls, such as the one from
            // onVideoSizeChanged.
            if (playerView != null && !auto) {
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        playerView.refresh();
                    }
                });
            }
        }
        // Sets the surface buffer to the video's pixel size while the layout params set the
        // on-screen size.
        if (surfaceView != null && width != 0 && height != 0) {
            surfaceView.getHolder().setFixedSize(width, height);
        }
    }

    /**
     * Synchronized lazy creation, so any caller gets a player wired to this fragment's listeners
     * and context; a call after the field was nulled builds a new one.
     */
    synchronized VideoPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            Logger.info(Tag, "create new media player");
            mediaPlayer = VideoPlayer.create();
            mediaPlayer.setListener(videoListener);
            mediaPlayer.setSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setContext(getActivity());
        }
        return mediaPlayer;
    }

    protected boolean errorRetried = false;
    protected long lastErrorBeanId = 0;
    /**
     * Raised once by playNextBean on a mobile network; autoPlayDone keeps it from being raised
     * again.
     */
    protected boolean autoNext = false;
    protected boolean autoPlayDone = false;

    /**
     * A saved position above 0 from the host overrides seekPosition; otherwise the current value
     * is kept.
     */
    void initPlayerState() {

        int lastPosition = host.getSavedPosition();
        if (lastPosition > 0) {
            seekPosition = lastPosition;
        }

        surfaceCallback = new SurfaceCallback();

        duration = 0;

    }

    boolean ready = false;
    boolean fallbackMode = false;
    boolean flagX = false;
    boolean seekRetry = false;

    @Override
    public void retryPlay() {
        Logger.info(Tag, "retryPlay");
        loadMvUrl();
    }

    /**
     * Runs only while resumed and playing; the controller's position and duration are set through
     * the message manager rather than directly on this thread.
     */
    void saveCurrentPosition() {
        if (!isResumed()) {
            return;
        }
        final VideoPlayer player = getMediaPlayer();
        if (player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            if (playerView != null) {
                MessageManager.getInstance().post(new Task() {
                    @Override
                    public void call() {
                        playerView.setPosition(currentPosition);
                        playerView.setDuration(player.getDuration());
                    }
                });
            }
        }
    }

    /**
     * A null item, or no controller, leaves the view unchanged.
     */
    public void applyBeanToView(CommonBean bean) {
        if (bean != null) {
            if (playerView != null) {
                playerView.setTitle(bean.name);
                playerView.setDuration(bean.duration);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof VideoHost)
            host = (VideoHost) activity;
        super.onAttach(activity);
    }

    /**
     * The controller is created only when a host is known; a load requested before the view
     * existed runs at the end, once videoContainer is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info(Tag, "onCreateView");
        // Cleared so player callbacks are handled again after a view is recreated.
        destroyed = false;
        View viewMain = inflater.inflate(R.layout.fragment_video_cache_player, container, false);
        videoContainer = viewMain.findViewById(R.id.mv_video_view);

        if (host != null) {
            playerView = host.createVideoController(this, ResType.Melnodex);
        }
        readScreenSize();

        applyBeanToView(MediaManager.getInstance().getCurBean());

        viewCreated = true;
        if (startPending) {
            startPending = false;
            loadMvUrl();
        }
        return viewMain;
    }

    /**
     * Listeners and context are removed before release so the dropped player holds no references
     * back to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null){
            mediaPlayer.setListener(null);
            mediaPlayer.setSeekCompleteListener(null);
            mediaPlayer.setContext(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops cache work and the timer, and sets destroyed so callbacks arriving later are ignored.
     */
    @Override
    public void onDestroyView() {
        Logger.info(Tag, "onDestroyView");
        cancelPreload();
        if (timer != null)
            timer.stop();
        destroyed = true;
        ProxyHolder.getProxy(getActivity()).unregisterCacheListener(this);
        super.onDestroyView();
    }

    private boolean detached;

    /**
     * After this loadMvUrl returns at once.
     */
    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    /**
     * Saves the seek target and play flag, then hands the old player to a background task and
     * drops all references to it, so the next getMediaPlayer starts fresh.
     */
    @Override
    public void onFragmentPause() {
        Logger.info(Tag, "fragment pasue");
        timer.stop();
        ensurePlayer();
        final VideoPlayer player = getMediaPlayer();
        // Unless the player reports state 2, its current position becomes the seek target for the
        // next load.
        if (player.getState() != 2) {
            seekPosition = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        final Runnable pauseTask = new PauseTask(player);

        // Reset and release run off the calling thread; mediaPlayer is nulled right after, so
        // nothing here touches that player again.
        ThreadUtil.execute(ThreadUtil.Mode.IMMEDIATELY, pauseTask);
        mediaPlayer = null;
        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        removeVideoView();
    }

    /**
     * Holds the player weakly; if it has already been collected when the task runs, nothing is
     * done.
     */
    private static class PauseTask implements Runnable {

        private WeakReference<VideoPlayer> playerRef;

        public PauseTask(VideoPlayer player) {
            this.playerRef = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void run() {
            VideoPlayer player = playerRef.get();
            if (player != null) {
                player.reset();
                player.release();
            }
        }

    }

    /**
     * The timer restarts on every resume, but the first resume loads nothing, so playback waits
     * for an explicit loadMvUrl.
     */
    @Override
    public void onFragmentResume() {
        Logger.info(Tag, "fragment resume");
        timer.start(timerInterval);
        // 第一次进入时不播放视频
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        loadMvUrl();
    }

    /**
     * Set once onCreateView has found the video container; until then loadMvUrl only sets
     * startPending.
     */
    private boolean viewCreated;

    private boolean startPending;

    /**
     * Calls the proxy's r method with the last source URL when there is one; any exception is
     * printed and ignored.
     */
    private void cancelPreload() {
        if (!TextUtils.isEmpty(sourceUrl)) {
            try {
                ProxyHolder.getProxy(getHostActivity()).r(sourceUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters here. A load before the view exists is only remembered, and a detached
     * fragment ignores it. For the Melnodex type, the URL host is rewritten to the configured
     * network host before resolving.
     */
    @Override
    public void loadMvUrl() {
        if (!viewCreated) {
            startPending = true;
            return;
        }
        if (detached) {
            return;
        }
        // Stops work for the previous URL before a new one is chosen.
        cancelPreload();
        Logger.verbose(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        requested = false;
        quality = QUALITYTYPE_HIGH;
        timer.start(timerInterval);
        CommonBean bean;
        AlbumSongList playlist = MediaManager.getInstance().getPlaylist();
        if (playlist == null) {
            return;
        }
        bean = playlist.getCurBean();
        if (bean == null || StringUtils.isEmpty(bean.getUrl())) {
            ToastUtil.show("该视频无法播放");
            return;
        }

        // String.replace rewrites every occurrence of the old host text, and it changes the item
        // held by the playlist, so later loads see the new URL.
        if (bean.resType == ResType.Melnodex) {
            String host = NetworkConfig.getInstance().getHost();
            if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(bean.getUrl())) {
                Uri uri = Uri.parse(bean.getUrl());
                if (uri != null && !StringUtils.isEmpty(uri.getHost())) {
                    bean.setUrl(bean.getUrl().replace(uri.getHost(), host));
                    Logger.debug("mvtrace", "play url::" + bean.getUrl());
                }
            }
        }
        Uri localUri = UrlResolver.getLocal().resolveUri(bean, quality);
        // playMode is changed on a copy so the playlist's item keeps its own mode.
        CommonBean copy = CommonBean.copy(bean);
        copy.playMode = 0;
        String remoteUrl = UrlResolver.getRemote().resolveUrl(copy, quality);
        // Both outcomes reload; a network check is made only when neither resolver returned
        // anything.
        if (localUri != null || !TextUtils.isEmpty(remoteUrl)) {
            resetAndReload();
            return;
        }
        // With an activity the user sees a dialog whose cancel button exits; without one a long
        // toast is shown and the video exits at once.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitVideo();
                            }
                        }).show();
            } else {
                ToastUtil.showLong("当前网络不可用，建议您播放已下载资源。");
                exitVideo();
            }
            return;
        } else {
            if (NetworkUtils.isMobileNetwork()) {
                ToastUtil.show("当前正在使用移动网络，请注意流量");
            }
            resetAndReload();
        }
    }

    /**
     * Counts errors per item: a new item id starts at 0 and each further error for the same id
     * adds one; without a current item nothing changes.
     */
    protected void updateBeanErrorCount() {
        CommonBean bean = MediaManager.getInstance().getCurBean();
        if (bean != null) {
            if (lastErrorBeanId != bean.id) {
                lastErrorBeanId = bean.id;
                errorCount = 0;
            } else {
                errorCount++;
            }
        }
    }

    /**
     * The controller's bar is updated at most every 500 ms, or on every report above 85 percent,
     * but cachePercent is stored for every report so seekTo sees the latest value.
     */
    @Override
    public void onCacheAvailable(final File file, final String url, final int percentsAvailable) {
        if (ThrottleUtil.isTimeToRun("updateProg", 500) || percentsAvailable > 85){
            playerView.setCacheProgress(percentsAvailable);
            Logger.info("VideoCacheFrg", String.format(
                    "onCacheAvailable. percents: %d, file: %s, url: %s",
                    percentsAvailable, file, url));
        }
        cachePercent = percentsAvailable;
    }

    /**
     * Samples the position, then drives the start timeout only while the controller is unlocked
     * and nothing is playing.
     */
    @Override
    public void onTimerTick() {
        saveCurrentPosition();

        if (playerView.isLocked())
            return;
        // getMediaPlayer creates a player if none exists, so this returns only when that player is
        // actually playing.
        if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
            return;
        }

        if (destroyed) {
            Logger.info("VideoCacheFrg", "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

        // Trace with 1000 ms ticks: tick 13 marks the item; from then isSameBean returns true, so
        // at tick 33 the else branch counts an error, shows ERROR and stops counting with -1.
        if (playTimer >= 0) {
            playTimer++;
            CommonBean bean = MediaManager.getInstance().getCurBean();
            if (playTimer > START_TIMEOUT_MS / timerInterval && bean != null && !isSameBean(bean.id)) {
                markBeanPlayed(bean.id);

            } else if (playTimer > MAX_WAIT_MS / timerInterval) {
                playTimer = -1;
                Logger.debug("mvtrace", "playNextMv");
                updateBeanErrorCount();
                if (playerView != null) {
                    playerView.setState(PlayerState.ERROR);
                }
                timeoutReached = false;
            }
        }
    }

    /**
     * Stops and clears this playback before the host moves on.
     */
    public void next() {
        stop();
        host.next();
    }

    /**
     * Removes the surface callback first so an exit does not start playback on a surface created
     * later.
     */
    public void exitVideo() {
        if (surfaceView != null)
            surfaceView.getHolder().removeCallback(surfaceCallback);
        host.exit();
    }

    @Override
    public int getCurrentPosition() {
        return getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    /**
     * State 4 is the playing state checked in onStateChanged.
     */
    @Override
    public boolean isPlaying() {
        return getMediaPlayer().getState() == 4;
    }

    /**
     * Pauses when playing; in any other state prepare is called.
     */
    @Override
    public void togglePlayPause() {
        final VideoPlayer player = getMediaPlayer();
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.prepare();
        }
    }

    /**
     * Reloads the item MediaManager reports as current from position zero.
     */
    @Override
    public void onRequestNext() {
        CommonBean bean = MediaManager.getInstance().getCurBean();
        playNextBean(bean);
    }

    /**
     * Returns true only when the target lies past the buffered part, after showing BUFFERING.
     * Example: duration 200000 and position 50000 give 25 percent, which seeks in place with 40
     * percent buffered but takes the buffering path with 10 percent.
     */
    @Override
    public boolean seekTo(int position) {
        VideoPlayer player = getMediaPlayer();
        if (player != null) {
            int duration = player.getDuration();
            int bufferPercent = getBufferPercent();
            int playPercent = (int) ((position * 1.0f / duration) * 100);
            Logger.info("VideoCacheFrg", "changeProgress, bufPercent:" + bufferPercent + ", playPercent:" + playPercent);
            // A target at or past the end is refused and nothing is seeked.
            if (playPercent >= 100) {
                return false;
            }
            if (playPercent <= bufferPercent) {// 当播放位置在缓冲之内时，调用mediaplayer
                Logger.debug("SeekTo", "track seeTo::" + position);
                if (position < 0) {
                    position = 0;
                }
                player.seekTo(position);
                player.start();
                return false;
            } else {
                if (position > duration) {
                    position = duration;
                }
                // Stored so that a stall while loading this far region shows BUFFERING rather than
                // PREPAREING.
                currentPosition = position;
                player.seekTo(position);
                player.start();
                Logger.info("SeekTo", "at buffer outter:" + playPercent + ">" + bufferPercent + ",but <"
                        + duration);
                playerView.setState(PlayerState.BUFFERING);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPlayPosition(int position) {
        seekPosition = position;
    }

    @Override
    public int getMarginX() {
        return marginX;
    }

    @Override
    public int getMarginY() {
        return marginY;
    }

    @Override
    public View getVideoView() {
        return surfaceView;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    /**
     * Resets the player but keeps it, removes the surface and clears position and play flags.
     */
    @Override
    public void stop() {
        Logger.info(Tag, "Stop play mv");
        getMediaPlayer().reset();
        removeVideoView();
        resetPlayState();
    }

    /**
     * The start runs when the controller's scheduler runs the worker; its arguments are ignored
     * and it returns null.
     */
    private void startWhenReady(final VideoPlayer player) {
        playerView.schedule(new BeanWorker<Object>() {
            @Override
            public Object work(Object current, Object next) {
                player.start();
                return null;
            }
        });
    }

    /**
     * Only makes sure a player exists so the next lines can read its state.
     */
    void ensurePlayer() {
        getMediaPlayer();
    }

}
