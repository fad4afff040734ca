/*
 * Plays the current playlist item's video inside a fragment. A remote URL goes through an
 * HttpProxyCacheServer, which fills a disk cache as it plays; a downloaded file is played directly
 * when one exists. Loading starts in onError, which checks caches and the network and then calls
 * resetPlayback; requestMvUrl then builds the play Uri and a fresh SurfaceView, and surfaceCreated
 * hands that Uri to a lazily built SystemVideoView. A CountdownTimer drives progress reports and a
 * stall counter, while player callbacks update the feed controller's state and retry count.
 * onError must follow onCreateView, or it is deferred through pendingLoad.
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
import android.view.Display;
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
import com.melnodex.base.utils.CountdownTimer;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.media.AbstractVideoPlayer;
import com.melnodex.child.story.media.SystemVideoView;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayerState;
import com.melnodex.child.story.media.mgr.DefaultPlayerManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.fragment.InputMethodFragment;
import com.melnodex.child.story.ui.view.video.VideoFeedController;
import com.melnodex.child.story.ui.view.video.VideoPageView;
import com.melnodex.child.story.ui.view.video.VideoPlaybackControl;
import com.melnodex.child.story.util.DownloadFileUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.child.story.ui.util.ActionThrottle;

import cache.CacheDbHelper;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

/** 
 * 自己播放主页面
 */
public class VideoCacheFragment extends InputMethodFragment
		implements CountdownTimer.CountdownCallback, VideoPlaybackControl, CacheListener {

    /**
     * Quality key passed to the cache database lookups; onError and resetPlayback set qualityType
     * back to it on every load.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    public static final String Tag="VideoCacheFrg";

	/**
	 * Original video URL of the last load; releaseProxy uses it to free the proxy's hold on that
	 * URL.
	 */
	private String playUrl;

	/**
	 * True when a downloaded file exists or the proxy reports the URL fully cached;
	 * getCachePercent then reports 100.
	 */
	private boolean localCached;//是否是cache的播放
	/**
	 * Set when onError runs before the view exists; onCreateView replays the load once and clears
	 * it.
	 */
	private boolean pendingLoad;
	private boolean viewCreated;

	private VideoPageView pageView = null;

	private RelativeLayout videoContainer = null;
	/**
	 * Built lazily by getMediaPlayer; resetPlayback and resume null it after releasing, so the
	 * next access creates a new instance with listeners attached.
	 */
	SystemVideoView mediaPlayer;
	private boolean playing = false;
	private Uri playUri = null;
	public String qualityType = null;// 质量
	private VideoSurfaceView surfaceView = null;
	PlayerSurfaceCallback surfaceCallback = null;
	/**
	 * Set in onDetach; once true, onError returns without loading.
	 */
	private boolean destroyed;

	CountdownTimer timer = new CountdownTimer(this);
	/**
	 * Millisecond position that surfaceCreated seeks to before arming start; zero means start from
	 * the beginning.
	 */
	int resumePosition = 0;
	int duration = 0;
	/**
	 * Last position read while playing; a value above zero makes waiting states show BUFFERING
	 * instead of PREPAREING.
	 */
	int playPosition = 0;
	boolean preparing = false;
	private int seekTarget = 0;
	/**
	 * Counts timer ticks while not playing; 0 is set on each load and surface creation, -2 once
	 * playback starts and -1 after a stall error, and any negative value stops counting.
	 */
	int stallCounter = -1;

	/**
	 * Also the divisor for the stall limits in onTimer: with 1000, RETRY_WAIT_MS gives 12 ticks
	 * and MAX_WAIT_MS gives 32.
	 */
	int timerInterval = 1000; // 1s
	private static final int RETRY_WAIT_MS = 12 * 1000;// 12s
	private static final int MAX_WAIT_MS = 32 * 1000;// 32s
	protected static final int MAX_RETRY = 5;

	private boolean retryFlag = false;
	private boolean viewDestroyed = false;
	private VideoFeedController videoView = null;
	/**
	 * Latest percentage reported by the proxy cache listener, reset to 0 by requestMvUrl for each
	 * load.
	 */
	private int bufferPercent;
	private int videoWidth;
	private int videoHeight;
	/**
	 * The first hideControls call only starts the timer; later calls also reload through onError.
	 */
	private boolean skipFirstResume = true;
	private boolean wasPlaying = true; // 记录从后台回退前的播放状态

	/**
	 * Each finished seek clears the feed controller.
	 */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			videoView.clear();
		}
	};
    /**
     * getMediaPlayer installs this listener on every new SystemVideoView; onDestroy removes it.
     */
    private AbstractVideoPlayer.PlaybackEventListener playerListener = new AbstractVideoPlayer.PlaybackEventListener() {

		@Override
		public boolean onError(AbstractVideoPlayer videoPlayer, int what, int extra) {

            // After the view is gone, errors are only logged and false is returned to the player.
            if (viewDestroyed) {
                Logger.info(Tag, "onError, " + what + "--->" + extra);
                Logger.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.info(Tag, "onError, " + what + "--->" + extra);
            // updateRetryCount adds one per error on the same bean id and resets to 0 when the
            // bean changes, so errors on one bean give 0, 1, 2, 3 and keep retrying, and the fifth
            // (4 > 3) is handed to the controller without a reload. Reaching the PLAYING state
            // resets the count.
            updateRetryCount();
            //重试超过3次仍未成功则放弃，不再重试。

            if (retryCount > 3) {
                videoView.handleEvent(what, extra, SourceType.Melnodex);
                return true;
            } else {
                if (playPosition > 0) {
                    videoView.setMediaSource(PlayerState.BUFFERING);
                } else {
                    videoView.setMediaSource(PlayerState.PREPAREING);
                }
            }

            // For these error codes with extra MEDIA_ERROR_IO, the position is kept in
            // resumePosition and the controller is told through a posted MessageManager callback.
            // Any other error reloads the current bean through onError.
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    || what == 260
                    || what == 261) && (extra == MediaPlayer.MEDIA_ERROR_IO)) {
                resumePosition = playPosition; // 记录被暂停的当前播放点
                Logger.info(Tag, "onError"
                        + "  position:" + resumePosition + "--->");
                MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
                    @Override
                    public void invoke() {
                        errorHandled = true;
                        videoView.handleEvent(what, extra, SourceType.Melnodex);
                    }
                });

                Logger.info(
                        "MVCache",
                        resumePosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######"
                                + videoPlayer.getPlayState());
            } else {
                VideoCacheFragment.this.onError();
            }

            return true;
        }

        // Stores the reported video size and recomputes the letterbox margins and surface buffer
        // size through setFullScreen(false).
        @Override
		public void onVideoSizeChanged(AbstractVideoPlayer videoPlayer, int width, int height) {
			Logger.debug("DuoMvFrg", "onVideoSizeChanged width: "+width+" height: "+height);
            videoWidth = width;
            videoHeight = height;
            setFullScreen(false);
		}

		@Override
		public void onInfo(AbstractVideoPlayer videoPlayer, int what, int extra) {
		}

		// Target state 4 is the same value isPlaying treats as playing; startWhenReady only arms a
		// start on the controller's result rather than starting now.
		@Override
		public void onPrepared(AbstractVideoPlayer videoPlayer) {
            Logger.info(Tag, "onPrepared");
            SystemVideoView mp = getMediaPlayer();
            if (mp.getTargetState() == 4) {
                startWhenReady(mp);
            }
			duration = mp.getDuration();
			preparing = false;
		}

		@Override
		public void onCompletion(AbstractVideoPlayer videoPlayer) {
            // 播放完成
		}

		@Override
		public void onBufferingUpdate(AbstractVideoPlayer videoPlayer, int percent) {
		}

		// Each state change first refreshes progress, then maps the player's play state to the
		// controller state.
		@Override
		public void onStateChanged(AbstractVideoPlayer videoPlayer) {
            if (viewDestroyed) {
                Logger.info(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            reportProgress();
            AbstractVideoPlayer player = getMediaPlayer();
            if (player.getPlayState() == 4) {
                playing = true;
                // 开始正常播放，重设计数
                stallCounter = -2;
                retryCount = 0;
                videoView.setMediaSource(PlayerState.PLAYING);
            } else if (player.getPlayState() == 1) {
                // Reached for play state 1: a position already reached means the player is
                // rebuffering, otherwise it is still preparing.
                if (playPosition > 0) {
                    videoView.setMediaSource(PlayerState.BUFFERING);
                } else {
                    videoView.setMediaSource(PlayerState.PREPAREING);
                }

            }
            // Checked after the state mapping, so a completed player ends in COMPLETED whatever
            // the branch above set.
            if (player.isCompleted()) {
                Logger.debug(Tag, "mv complete");
                videoView.setMediaSource(PlayerState.COMPLETED);
                playing = false;
            }
        }
	};
	/**
	 * readScreenSize fills the screen size; setFullScreen sets marginLeft and marginTop, which
	 * getBufferedPercent and getVideoWidth return.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int scaledWidth = 0;
	private int scaledHeight = 0;
	private int marginLeft = 0;
	private int marginTop = 0;

    /**
     * 重新播放当前的视频
     */
    private void resetPlayback() {
        // Reload sequence: the current player is released and its field nulled, so requestMvUrl's
        // surface gets a fresh player from getMediaPlayer.
        qualityType = QUALITYTYPE_HIGH;
        preparing = true;
        restartPending = false;
        SystemVideoView media = getMediaPlayer();
        media.release();
        mediaPlayer = null;
        requestMvUrl();
    }

    /**
     * Picks the first available source: 100 when fully cached, else the proxy's last percentage,
     * else the player's own buffer percentage; with bufferPercent 40, 40 is returned whatever the
     * player reports.
     */
    private int getCachePercent() {
        int percent = 0;
        if (localCached) {
            percent = 100;
        } else if (bufferPercent > 0) {
            percent = bufferPercent;
        } else {
            SystemVideoView mp = getMediaPlayer();
            if (mp != null) {
                percent = mp.getBufferPercentage();
            }
        }
        return percent;
    }

	/**
	 * On failure the exception is printed and both sizes keep their previous values, 0 at first.
	 */
	private void readScreenSize() {
		try {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager windowMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowMgr.getDefaultDisplay();
			display.getMetrics(metric);
			screenWidth = metric.widthPixels; // 屏幕宽度（像素）
			screenHeight = metric.heightPixels; // 屏幕高度（像素）
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Tracks whether onTimer has already passed the first stall limit for the bean in lastBeanId.
	 */
	private boolean sameTime = false;
	private long lastBeanId = 0;

	/**
	 * A different bean id is recorded and clears the flag, so each bean gets its own first-limit
	 * pass.
	 */
	private boolean isSameTime(long beanId) {
		if (lastBeanId != beanId) {
			lastBeanId = beanId;
			sameTime = false;
		}
		return sameTime;
	}

	private void logStartPlay(String name) {
		if (DefaultPlayerManager.getInstance().getPlayList().getCurBean() != null) {
			Logger.debug("startPlay", "logStartPlay:" + name);
		}
	}

	/**
	 * Records the bean and sets the flag, so the first branch in onTimer fires only once per bean
	 * until onTimer clears it after a stall error.
	 */
	private void markSameTime(long beanId) {
		if (lastBeanId != beanId) {
			lastBeanId = beanId;
		}
		sameTime = true;
	}

	public static VideoCacheFragment newInstance(VideoPageView view) {
		final VideoCacheFragment frg = new VideoCacheFragment();
		frg.pageView = view;
		return frg;
	}

	/**
	 * A host activity that implements VideoPageView replaces any page view given to newInstance.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof VideoPageView) {
			pageView = (VideoPageView) activity;
		}
		super.onAttach(activity);
	}

	/**
	 * The controller exists only when pageView is set. viewCreated turns true before the deferred
	 * load is replayed, so that onError passes its first guard.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(Tag, "onCreateView");
		viewDestroyed = false;
		View view = inflater.inflate(R.layout.fragment_video_cache_player, container, false);
		videoContainer = view.findViewById(R.id.mv_video_view);
        if (pageView != null) {
            videoView = pageView.createFeedController(this,SourceType.Melnodex);
        }

		// 获取屏幕分辨率
		readScreenSize();
		CommonBean bean = DefaultPlayerManager.getInstance().getPlayingBean();
		bindBean(bean);
		viewCreated = true;
		if (pendingLoad) {
			pendingLoad = false;
			onError();
		}

		return view;
	}

	/**
	 * Positions are zeroed so the next surface starts at the beginning; the mobile-network tip
	 * flags are set once per fragment; onError then reloads the current playlist bean.
	 */
	private void playNextBean(CommonBean inBean) {
		if (inBean == null) {
			return;
		}
		bindBean(inBean);
		resumePosition = 0;
		playPosition = 0;

		if (NetworkStateUtil.isMobileOnly()) {
			if (!mobileTipShown) {
				mobileTipShown = true;
				mobileTipPending = true;
			}
		}

		SystemVideoView mp = getMediaPlayer();
		mp.release();

		Logger.info(Tag, "playNext");
		onError();
	}

	// 缓存进度
	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		// The column count is updated when ActionThrottle.checkInterval for "updateProg" with 500 ms passes,
		// and always above 85 percent. bufferPercent is stored on every call, so seekTo sees the
		// latest value.
		if (ActionThrottle.checkInterval("updateProg",500) || percentsAvailable > 85)
		{
			videoView.setColumnCount(percentsAvailable);
			Logger.info(Tag, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
		}
		bufferPercent = percentsAvailable;
	}

    /**
     * With no playing bean, neither the count nor the tracked id changes.
     */
    protected void updateRetryCount() {
        CommonBean cur = DefaultPlayerManager.getInstance().getPlayingBean();
        if (cur != null) {
            if (lastRetryBeanId != cur.tableId) {
                retryCount = 0;
                lastRetryBeanId = cur.tableId;
            } else {
                retryCount++;
            }
        }
    }


	/**
	 * Builds the play Uri and the surface; the player receives the Uri only later, in
	 * surfaceCreated.
	 */
	private void requestMvUrl() {
		CommonBean bean = DefaultPlayerManager.getInstance().getPlayingBean();
		if (bean == null) {
			return;
		}
		Logger.info(Tag, "requestMvUrl");
		// 0 turns stall counting on for this load.
		stallCounter = 0;

		HttpProxyCacheServer proxy = VideoCacheHelper.getProxy(getActivity());
		// Unregistering first keeps a single registration, tied to the current URL.
		proxy.unregisterCacheListener(this);
		proxy.registerCacheListener(this, bean.getVideoUrl());
		playUrl = bean.getVideoUrl();
		String cacheFullName = DataPathManager.getPath(2) + DownloadFileUtils.getFileKey(bean) + "-0.mp4";
 		File file = new File(cacheFullName);
		localCached = file.exists();
		String realUrl;
 		// A downloaded file named from the data path and the bean's file key takes precedence.
 		// Otherwise the proxy URL is used, and the proxy decides whether it is already complete.
 		if (localCached) {
            realUrl = file.getPath();
        } else {
            realUrl = proxy.getProxyUrl(playUrl);
 		    localCached = proxy.isCached(playUrl);
        }
		Logger.debug("VideoCacheFrg", "proxyUrl: "+realUrl);
		playUri = Uri.parse(realUrl);

		bufferPercent = 0;
		initSurfaceCallback();
		setupSurface();
	}

    /**
     * Clears positions, duration and flags so that a later load starts fresh.
     */
    private void resetState() {
        resumePosition = 0;
        playing = false;
        duration = 0;
        playPosition = 0;
        retryFlag = false;
    }

	/**
	 * Toggles FLAG_FULLSCREEN on a copy of the window attributes, which takes effect only when
	 * written back with setAttributes.
	 */
	private void setKeepScreenOn(boolean screenOn) {
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		if (screenOn) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		window.setAttributes(winParams);
	}

	/**
	 * The old surface is removed first, so the container holds one. showSurface must follow,
	 * because removeSurfaceView leaves the container GONE.
	 */
	private void setupSurface() {
		removeSurfaceView();
		surfaceView = new VideoSurfaceView(getContext());
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(surfaceCallback);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.requestFocus();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        addSurfaceView(surfaceView,params);
		// The media overlay layer keeps the video surface above other surfaces in the window.
		surfaceView.setZOrderMediaOverlay(true);
        videoView.show();
        showSurface();
        surfaceView.requestLayout();
        surfaceView.invalidate();
        surfaceView.requestFocus();
	}

    public void addSurfaceView(VideoSurfaceView view,RelativeLayout.LayoutParams params) {
        videoContainer.setClipChildren(true);
        videoContainer.addView(view, params);
    }

	/**
	 * Empties the container and hides it; showSurface makes it visible again.
	 */
	public void removeSurfaceView() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
	}

	/**
	 * Surface that sizes itself from the player's video dimensions and passes touch and trackball
	 * events on.
	 */
	class VideoSurfaceView extends SurfaceView {

		public VideoSurfaceView(Context context) {
			super(context);
		}

		public VideoSurfaceView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * getDefaultSize uses the video dimension only for an UNSPECIFIED spec and the spec size
		 * otherwise, so with MATCH_PARENT params the surface fills the container.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			SystemVideoView mp = getMediaPlayer();
			if (mp != null) {
				int width = mp.getVideoWidth();
				int height = mp.getVideoHeight();
				int mWidthMeasured = getDefaultSize(width, widthMeasureSpec);
				int mHeightMeasured = getDefaultSize(height, heightMeasureSpec);
				setMeasuredDimension(mWidthMeasured, mHeightMeasured);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		/**
		 * Returning false leaves trackball and touch events for the views behind the surface.
		 */
		@Override
		public boolean onTrackballEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent ev) {
			return super.onKeyDown(keyCode, ev);
		}
	}

	/**
	 * A failing release is only printed, so teardown carries on.
	 */
	private void releaseProxy() {
		if (!TextUtils.isEmpty(playUrl)) {
			try {
                VideoCacheHelper.getProxy(getHostActivity()).release(playUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * viewDestroyed makes the player listener and onTimer stop acting; the timer is cancelled and
	 * the cache listener unregistered.
	 */
	@Override
	public void onDestroyView() {
        Logger.info(Tag, "onDestroyView");
		releaseProxy();
        if (timer != null) {
            timer.cancel();
        }
		viewDestroyed = true;
        VideoCacheHelper.getProxy(getActivity()).unregisterCacheListener(this);
        super.onDestroyView();
	}

	/**
	 * Listeners and context are cleared before stop, so callbacks after stop do not reach this
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setContext(null);
            mediaPlayer.stop();
            mediaPlayer = null;
        }

	}
	@Override
    public void onDetach() {
        destroyed = true;
        super.onDetach();
    }

	/**
	 * A playing player (state 4) is paused; in any other state resume is called.
	 */
	@Override
	public void pause() {
		SystemVideoView player = getMediaPlayer();
		int state = player.getPlayState();
		if (state == 4) {
			player.pause();
		} else {
			player.resume();
		}
	}

	/**
	 * Creates the player when the field is null and attaches the seek listener, the playback
	 * listener and the activity.
	 */
	synchronized SystemVideoView getMediaPlayer() {
		if (mediaPlayer == null) {
            Logger.info(Tag, "create new media player");
            mediaPlayer = SystemVideoView.newInstance();
			mediaPlayer.setPlaybackListener(playerListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setContext(getActivity());
        }
		return mediaPlayer;
	}

	/**
	 * Saves the position (unless state is 2) and whether it was playing, releases the player on a
	 * pool thread, and drops the player, surface callback and surface, so the next load builds new
	 * ones and seeks to resumePosition.
	 */
	@Override
	public void resume() {
        Logger.info(Tag, "fragment pasue");
        timer.cancel();
		initPlayer();
		SystemVideoView mp = getMediaPlayer();

		if (mp.getPlayState() != 2) {
			resumePosition = mp.getCurrentPosition();
		}
		wasPlaying = mp.isPlaying();
        ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new PlayRunnable(mp));
		mediaPlayer = null;

        if (surfaceCallback != null) {
			surfaceCallback = null;
		}
		removeSurfaceView();

	}

	/**
	 * A positive current page index from pageView replaces resumePosition before a new surface
	 * callback is made.
	 */
	void initSurfaceCallback() {
		int curPage = pageView.getCurrentIndex();
		if (curPage > 0) {
			resumePosition = curPage;
		}
		surfaceCallback = new PlayerSurfaceCallback();
		duration = 0;
	}

	/**
	 * Returns the horizontal margin last computed by setFullScreen.
	 */
	@Override
	public int getBufferedPercent() {
		return marginLeft;
	}

	/**
	 * Returns the vertical margin last computed by setFullScreen.
	 */
	@Override
	public int getVideoWidth() {
		return marginTop;
	}

	/**
	 * The argument becomes resumePosition, which the next surfaceCreated seeks to.
	 */
	@Override
	public void setVolume(int playPosition) {
        this.resumePosition = playPosition;
	}

	/**
	 * Letterboxes the surface by comparing height-to-width ratios of the area and the video, with
	 * fullWidth taken from FULL_HEIGHT and fullHeight from FULL_WIDTH.
	 */
	@Override
	public void setFullScreen(boolean reset) {
		int videoWidth = this.videoWidth;
		int videoHeight = this.videoHeight;

		AppEnvironment.isFullScreen(getHostActivity());
		int fullWidth = AppEnvironment.FULL_HEIGHT;
		int fullHeight = AppEnvironment.FULL_WIDTH;
		Logger.debug("hw_screen", "doVideoSizeChanged width:" + videoWidth + " height:" + videoHeight + " screen width:" + fullWidth + " screen height:" + fullHeight);

		// Needs a known video width, because it divides by it.
		if (videoWidth != 0 && (fullWidth != 0 || reset)) {
			double sr = (double) (fullHeight) / fullWidth;
			double vr = (double) (videoHeight) / videoWidth;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Example with a 1920x1080 area: a 1920x800 video gives vr 0.417 < sr 0.5625, so the
			// top and bottom margins are (1080 - 1920*800/1920)/2 = 140.
			if (sr > vr) {
				int margin = (fullHeight - (fullWidth * videoHeight / videoWidth)) / 2;
				params.setMargins(0, margin, 0, margin);
				marginTop = margin;
				marginLeft = 0;
			} else {
				// Example: a 640x480 video gives vr 0.75 ≥ sr, so the left and right margins are
				// (1920 - 1080*640/480)/2 = 240.
				int margin = (fullWidth - (fullHeight * videoWidth / videoHeight)) / 2;
				params.setMargins(margin, 0, margin, 0);
				marginLeft = margin;
				marginTop = 0;
			}
			surfaceView.setLayoutParams(params);
			scaledHeight = videoHeight;
			scaledWidth = videoWidth;
			if (videoView != null && !reset) {
	            ThreadPool.runOnMainThread(new Runnable() {
	                @Override
	                public void run() {
	                    videoView.show();
	                }
	            });
	        }
		}
		// Sets the surface buffer to the video's pixel size, while the layout params decide its
		// displayed size.
		if (surfaceView != null && videoWidth != 0 && videoHeight != 0) {
			surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
		}
	}

	/**
	 * Starts the stall/progress timer; after the first call, each call also reloads through
	 * onError.
	 */
	@Override
	public void hideControls() {
		Logger.info(Tag, "fragment resume");
		timer.start(timerInterval);
		if (skipFirstResume) {
            skipFirstResume = false;
        } else {
		    onError();
        }
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

	/**
	 * Removes the surface callback before the page view clears its cache, so a surface created
	 * later does not start playback.
	 */
	public void exitFragment() {
		if (surfaceView != null) {
			SurfaceHolder holder = surfaceView.getHolder();
			holder.removeCallback(surfaceCallback);
		}
		pageView.clearCache();
	}

	/**
	 * Only surfaceCreated acts. The display is set before the Uri, and the seek comes before start
	 * is armed.
	 */
	class PlayerSurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Logger.info(Tag, "surfaceChanged");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
            Logger.info(Tag, "surfaceCreated");
			SystemVideoView mp = getMediaPlayer();
			if (mp != null && playUri != null) {
				mp.setDisplay(holder);
				mp.setVideoUri(playUri);
				if (resumePosition != 0) {
					mp.seekTo(resumePosition);
				}
				startWhenReady(mp);
                if (videoView != null) {
                    videoView.show();
                }
				// Restarts the stall count from the moment the surface exists.
				stallCounter = 0;
			}
		}

	}


	/**
	 * Skipped when the fragment is not added. The position is read only while playing, and
	 * controller updates go through a posted MessageManager callback that captures this player.
	 */
	void reportProgress() {
		if (!isAdded()) {
			return;
		}
		SystemVideoView player = getMediaPlayer();
		if (player.isPlaying()) {
			playPosition = player.getCurrentPosition();
			if (videoView != null) {
                MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
                    @Override
                    public void invoke() {
                        videoView.scrollToPosition(playPosition);
                        videoView.setPosition(player.getDuration());
                    }
                });
            }
		}
	}

	@Override
	public boolean isPlaying() {
		return getMediaPlayer().getPlayState() == 4;
	}

	/**
	 * errorHandled is set by the posted IO-error callback; retryCount and lastRetryBeanId belong
	 * to updateRetryCount.
	 */
	boolean seekDone = false;
	boolean restartPending = false;
	boolean mediaReady = false;
	boolean errorHandled = false;
	protected boolean paused = false;
    protected boolean mobileTipPending;
    protected boolean mobileTipShown;
    protected long lastRetryBeanId = 0;
    protected int retryCount = 0;

	/**
	 * Runs on each timer tick. Progress is always reported; stall counting is skipped when the
	 * controller has more, the player is playing, or the counter is negative, and a destroyed view
	 * cancels the timer.
	 */
	@Override
	public void onTimer() {
		reportProgress();
        if (videoView.hasMore()) {
            return;
        }

        SystemVideoView mp = getMediaPlayer();
		if (mp != null && mp.isPlaying()) {
            return;
        }

        if (viewDestroyed) {
            Logger.info(Tag, "onTimer, Frg has destroyed, return");
            timer.cancel();
            return;
        }

        if (stallCounter < 0) {
            return;
        }

		stallCounter++;
		CommonBean playingBean = DefaultPlayerManager.getInstance().getPlayingBean();
 		// With 1000 ms ticks, tick 13 marks the bean once. Later ticks skip this branch, and at
 		// tick 33 the else-branch shows ERROR, counts a retry, stops counting and clears the mark.
 		if (stallCounter > RETRY_WAIT_MS / timerInterval && playingBean != null && !isSameTime(playingBean.tableId)) {
 		    markSameTime(playingBean.tableId);
		} else if (stallCounter > MAX_WAIT_MS / timerInterval) {
			stallCounter = -1;
            Logger.debug("lxpmoon", "playNextMv");
            updateRetryCount();
            if (videoView != null) {
                videoView.setMediaSource(PlayerState.ERROR);
            }
            sameTime = false;
		}
	}

	/**
	 * Releases the player and clears the surface before the page view moves on.
	 */
	public void next() {
        stop();
		pageView.next();
	}

    /**
     * Copies the bean's title and count into the controller; a null bean or missing controller is
     * skipped.
     */
    public void bindBean(CommonBean bean) {
        if (bean != null && videoView != null) {
        	videoView.setTitle(bean.title);
			videoView.setPosition(bean.count);
        }

    }

	/**
	 * Main load path. It is deferred before view creation and ignored after detach; otherwise the
	 * timer starts before the playlist checks, so an early return leaves it running.
	 */
	@Override
	public void onError() {
        if (!viewCreated) {
            pendingLoad = true;
            return;
        }

        if (destroyed) {
            return;
        }
        releaseProxy();
        Logger.verbose(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        retryFlag = false;
        qualityType = QUALITYTYPE_HIGH;
        timer.start(timerInterval);
        PlayList playlist = DefaultPlayerManager.getInstance().getPlayList();
        if (playlist == null) {
            return;
        }
        CommonBean bean = playlist.getCurBean();
        if (bean == null || StringUtils.isEmpty(bean.getVideoUrl())) {
            ToastUtils2.show("该视频无法播放");
            return;
        }
        if (bean.resType == SourceType.Melnodex) {
            // For this source type, the host in the video URL is replaced by the active CDN host
            // when both are known; String.replace changes every occurrence of the host text.
            String cdnHost = DnsDetector.getInstance().getActiveCdnHost();
            if (!StringUtils.isEmpty(cdnHost) && !StringUtils.isEmpty(bean.getVideoUrl())) {
                Uri u = Uri.parse(bean.getVideoUrl());
                if (u != null && !StringUtils.isEmpty(u.getHost())) {
                    bean.setPlayableUrl(bean.getVideoUrl().replace(u.getHost(), cdnHost));
                    Logger.debug("lxpmoon","play url::"+ bean.getVideoUrl());
                }
            }
        }

        // Two cache lookups: one for the bean and one for a copy with totalChapters set to 0. A
        // hit in either reloads without any network check.
        Uri cachePath = CacheDbHelper.getDbCache().getCacheUri(bean, qualityType);
        CommonBean copy = CommonBean.copy(bean);
        copy.totalChapters = 0;
        Uri copyCache = CacheDbHelper.getDbCache().getCacheUri(copy, qualityType);
        String pathCache = copyCache == null ? null : copyCache.getPath();
        if (cachePath != null || !TextUtils.isEmpty(pathCache)) {
            // 本地有缓存的视频
            resetPlayback();
        } else if (NetworkStateUtil.isConnected2()) {
            if (NetworkStateUtil.isMobileOnly())
                ToastUtils2.show("当前正在使用移动网络，请注意流量");
            resetPlayback();
        } else {
            // With no cache and no network, a dialog is shown when an activity exists; otherwise a
            // toast is shown and the page view's cache is cleared directly.
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitFragment();
                        }
                    }).show();
            } else {
                ToastUtils2.showError("当前网络不可用，建议您播放已下载资源。");
                exitFragment();
            }

        }
    }

	/**
	 * Does not start the player. It replaces the controller's result listener, and start runs when
	 * the controller delivers a result.
	 */
	private void startWhenReady(final SystemVideoView player) {
        videoView.setResultListener(new ResultCallback<Object>() {
            @Override
            public Object onResult(Object o, Object o2) {
                player.start();
                return null;
            }
        });
    }

	/**
	 * Returns true only when the target is beyond the cached part and buffering is shown. Example:
	 * duration 200000, bufPercent 40: position 50000 (25%) seeks without waiting; 150000 (75%)
	 * seeks, records playPosition, shows BUFFERING and returns true.
	 */
	@Override
	public boolean seekTo(int position) {
		SystemVideoView mPlayer = getMediaPlayer();
		if (mPlayer != null) {
			int duration = mPlayer.getDuration();
			int bufPercent = getCachePercent();
			// Float division, so a zero duration gives Infinity, which casts to Integer.MAX_VALUE
			// and skips the seek, or NaN when position is also 0, which casts to 0.
			int playPercent = (int) ((position * 1.0f) / duration * 100);
            Logger.info(Tag,"changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playPercent);

            boolean waitting = false;
            // 100% or more leaves the player where it is.
            if (playPercent >= 100) {
				// 已到结尾，不跳转
			} else if (playPercent <= bufPercent) {
                Logger.debug("SeekTo","track seeTo::"+position);
                if (position < 0) {
                    position = 0;
                }
				mPlayer.seekTo(position);
                mPlayer.start();
			} else {

				// Clamps to the end before the position is recorded and sought.
				if (position > duration) {
					position = duration;
				}
				playPosition = position;
				mPlayer.seekTo(position);
                mPlayer.start();
				Logger.info("SeekTo","at buffer outter:" + playPercent + ">" + bufPercent + ",but <" + duration);
				waitting = true;
				videoView.setMediaSource(PlayerState.BUFFERING);
			}

			return waitting;
		}
		return false;
	}

	/**
	 * Releases the player, hides the surface and clears the saved positions.
	 */
	@Override
	public void stop() {
        Logger.info(Tag, "Stop play mv");
        getMediaPlayer().release();
		removeSurfaceView();
        resetState();
	}

	/**
	 * Reloads the current bean through onError.
	 */
	@Override
	public void release() {
        Logger.info(Tag, "retryPlay");
	    onError();
	}

    @Override
    public int getDuration() {
        return getMediaPlayer().getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return getMediaPlayer().getCurrentPosition();
    }

    /**
     * Reloads the currently playing bean from position 0.
     */
    @Override
	public void onPlayCompleted() {
		playNextBean(DefaultPlayerManager.getInstance().getPlayingBean());
	}

	/**
	 * Ensures a player instance exists, with listeners attached.
	 */
	void initPlayer() {
		getMediaPlayer();
	}

	@Override
    public View getView() {
        // Before the first surface, the fragment's own view (androidx asks for it while attaching).
        return surfaceView != null ? surfaceView : super.getView();
    }

    /**
     * Undoes the GONE set by removeSurfaceView.
     */
    public void showSurface() {
        videoContainer.setVisibility(View.VISIBLE);
    }

	/**
	 * Holds the player weakly, so a player already collected when the task runs is skipped.
	 */
	private static class PlayRunnable implements Runnable {
	    private WeakReference<SystemVideoView> player;
        public PlayRunnable(SystemVideoView mp) {
            this.player = new WeakReference<>(mp);
        }
        @Override
        public void run() {
            if (player.get() != null) {
                player.get().release();
            }
        }
    }
}
