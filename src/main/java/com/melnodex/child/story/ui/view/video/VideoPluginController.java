/*
 * Drives the video playback overlay: it inflates the control layer, wires buttons, seek and volume
 * bars, touch gestures, the playlist and the album strip, and turns player callbacks
 * (setMediaSource for state, scrollToPosition for progress) into UI changes. Most behaviour hangs
 * on shared fields: panelMode for the half/full-screen panel, currentState for the end page and
 * splash, playing/panelOpen for gestures and taps, and duration/seeking/seekPending for progress.
 * The constructor needs a non-null activity and listener to build views, bindPlayer must supply
 * the player before any player-dependent action works, and the panel's geometry is measured lazily
 * on the first toggle. The constructor subscribes to EventBus and the play-message channel, and
 * onDestroy releases both along with the timers.
 */
package com.melnodex.child.story.ui.view.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.download.ui.DownloadVideoDialog;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.data.PlayerState;
import com.melnodex.child.story.media.mgr.DefaultPlayerManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.events.ContentEvent;
import com.melnodex.child.story.messagemgr.events.TypedEvents;
import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.controller.PlayModeController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.SleepTimer2;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.child.story.ui.util.DownloadChecker;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.AdContainerView;
import com.melnodex.child.story.ui.view.VideoSplashAdView;
import com.melnodex.child.story.ui.view.popup.PopupHelper;
import com.melnodex.child.story.ui.view.popup.TimerDialog;
import com.melnodex.child.story.ui.widgets.VerticalSeekBar;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;
import app.codec.DateTextUtils;
import com.melnodex.child.story.media.mgr.VolumeController;

/**
 *         视频播放界面
 */
public class VideoPluginController implements VideoFeedController,
        View.OnClickListener {
	public static final String TAG_HW = "hw_screen";
	private static final String AD_DURATION_LONG_KEY = "ad_duration_long_v2";
	private static final String AD_DURATION_SHORT_KEY = "ad_duration_short_v2";
	/**
	 * Matches the 0–1000 scale that scrollToPosition (position * 1000 / duration) and
	 * setColumnCount (percent * 10) compute for the progress bar.
	 */
	public static final int VIDEO_MAX_PROGRESS = 1000;
	/**
	 * Holds the most recent animator from animateValue so onDestroy can cancel it; each new
	 * animation replaces the reference.
	 */
	private ValueAnimator animator;
	private RelativeLayout rootView = null;
	private RelativeLayout controlLayout = null;
	private View infoLayout;
	private View downloadView;

	protected TextView timerText;
	protected ImageView timerIcon;
	private LinearLayout albumContainer;


	private Activity activity;
	private PlaylistAdapter playlistAdapter;
	// video state
	private static final int STATE_NONE = 0;
	private static final int STATE_NORMAL = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PREPARING = 3;
	private static final int STATE_COMPLETED = 4;
	private static final int STATE_BUFFERING = 5;
	private static final int STATE_ERROR = 7;

	/**
	 * Last value passed to setPlayerState. The value 6 has no named constant: setPlayerState,
	 * handleEvent and setMediaSource pass it literally to show the end page, and the comparison
	 * against 6 here stops the auto-next countdown from restarting when 6 arrives twice in a row.
	 */
	private int currentState = STATE_NONE;

	// 面板状态
	private static final int PANEL_HIDDEN = 0x00;
	private static final int PANEL_SHOWN = 0x01;
	private static final int PANEL_LOCKED = 0x02;
	private static final int PANEL_EXPANDED = 0x04;
	/**
	 * Every use compares panelMode with == or !=, never as a bit mask, so it holds exactly one of
	 * these values at a time. PANEL_LOCKED is set while the panel animation runs, which makes
	 * togglePanel ignore taps until the animation ends.
	 */
	private int panelMode = PANEL_HIDDEN;

	// 列表浮层
	private PullAndLoadListView playlistView;
	// 片头loading广告
	private VideoSplashAdView loadingView = null;
	private View titleLayout;

	// 反馈和控制接口
	private VideoPageView listener;

	private ImageView touchIcon;

	private TextView touchText;

	private ProgressBar touchVolume;


	private DuoImageView playButton;


	private DuoImageView nextButton;


	private TextView timeText;

	private SeekBar progressBar;


	private ImageView lockButton;


	private DuoImageView playModeButton;


	private TextView titleText;
	// 横向滑动，快进或者快退
	private LinearLayout touchHintLayout;
	// 纵向滑动，调节音量的控件
	private VerticalSeekBar volumeSeekBar;

	private TextView bufferingText;

	private TextView nextTipText;

	private GestureDetector gestureDetector;
	// 是否正在播放、是否可切换控制面板
	private boolean playing = false, panelOpen = false;
	/**
	 * playing gates the gesture handlers and is set only on PLAYING, while panelOpen gates tap
	 * toggles and is also set during ADSHOW; both are cleared on COMPLETED and in resetPlaybackUi.
	 * autoPlayNext is cleared by the retry button so the end page does not start the next-item
	 * countdown again, and reset to true on each new item.
	 */
	private boolean autoPlayNext = true;
	private TextView adCountText = null;

	/** 定时关闭窗口 */
	private TimerDialog timerDialog;
	// 音频管理播放模式类
	private PlayModeController playModeController = null;

	// 是否打开了半屏Dialog
	private boolean halfDialogOpen = false;

	/**
	 * The PlayerState from the previous setMediaSource call; the BUFFERING branch compares against
	 * it, and the auto-hide timer stops when it is not PLAYING.
	 */
	private PlayerState playerState;

	/**
	 * Passing true shows the "mv_play" image; pausePlayback passes true, so that image stands for
	 * the paused state.
	 */
	protected void setPlayIcon(boolean playing) {
		String iconSrc = playing ? "mv_play" : "mv_pause";
		playButton.setStatusImage(iconSrc);
	}

	/** 从view的尺寸，到最大尺寸的等比例缩放数据 */
	private float scale;
	/** 正常状态下的缩放数据 */
	private float baseScaleX, baseScaleY;
	/**
	 * Placeholder view whose measured size and position calculatePlayViewSize uses to derive the
	 * shrunken player slot; also passed to listener.animateTo.
	 */
	private View calSizeView;

	private AdContainerView adContainerView;

	/**
	 * While true, onClick ignores every view except the lock button, and canScroll returns true,
	 * which makes onScroll drop gestures outside STATE_NORMAL.
	 */
	private boolean screenLocked;
	/**
	 * Each message refreshes the sleep-timer label. While SleepTimer2 returns non-empty text, the
	 * handler reposts itself every 1000 ms, forming a one-second loop; once the text is empty, the
	 * loop stops and shows either SleepTimer's remaining minutes or the default timer label.
	 * loadMore and the MediaEvent subscriber start the loop, while reset and updateTimerText
	 * remove pending messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String txt = SleepTimer2.getInstance().getRemainingText();

			if (!TextUtils.isEmpty(txt)) {
				timerText.setText(txt);
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				if (SleepTimer.getSharedInstance().getRemaining() > 0) {
					updateTimerText(SleepTimer.getSharedInstance().getRemaining());
				} else {
					timerText.setText(activity.getText(R.string.timer));
				}
			}
		}
	};

	/**
	 * Only the click callback acts: it notifies pay observers with the ad's source string and the
	 * playing item's id (0 when nothing is playing), then finishes the activity.
	 */
	private VideoSplashAdView.VideoSplashAdListener splashListener = new VideoSplashAdView.VideoSplashAdListener() {
		@Override
		public void onAdFinished() {

		}

		@Override
		public void onAdDismissed() {

		}

		@Override
		public void onAdClick(final String buySrc) {
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_PAY,
					new MessageManager.MessageCallback<PayObserver>() {
						@Override
						public void invoke() {
							CommonBean bean = MediaManager.getController()
									.getPlayingBean();
							observer.onBuyVip(buySrc, bean == null ? 0
									: bean.tableId);
						}
					});
            activity.finish();
		}
	};

	/**
	 * Attached under OBSERVER_PLAY in the constructor; switchPlayMode broadcasts
	 * onPlayModeChanged(true) on that channel, so a user mode switch comes back here and refreshes
	 * the icon.
	 */
	private PlayMessage playObserver = new PlayMessage() {

		@Override
		public void onPlayModeChanged(boolean hasMore) {
			if (hasMore) {
				updatePlayModeIcon(true);
			}
		}

	};

	/**
	 * Feeds every event to gestureDetector first so onScroll can record the seek offset, then
	 * applies the offset on release. Returning true claims the whole touch sequence so move and up
	 * events keep arriving at the control layout.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// 捕获视频播放界面手势事件
			gestureDetector.onTouchEvent(event);
			// 松开手指时跳转到手指选定位置
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 横向滑动进行seek时
					seekByGesture();
					break;
			}

			return true;
		}
	};
	private VideoPlayer player;
	private int selectedAlbumId = 0;
	/**
	 * Parallel lists filled together by loadList, so index k in both refers to the same album;
	 * highlightAlbum walks them by that shared index.
	 */
	private PagedList<CommonBean> albumList = new PagedList<>();
	private PagedList<ImageView> albumBgViews = new PagedList<>();
	/** 拖动seekBar时计算出seek到的时刻点 */
	private int seekProgress = 0;
	/** seekbar拖动seekbar时的标志位 */
	private boolean seeking = false;
	/**
	 * seekProgress holds the millisecond target computed while dragging, and seeking stays true
	 * between start and stop of a drag so scrollToPosition does not move the thumb under the
	 * finger.
	 */
	private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
			float duration = getDuration();
			if (duration > 0 && fromUser) {
				// 正在滑动seekbar时，记录拖动的进度
				if (seeking) {
					// Maps bar progress to milliseconds; for example, progress 250 on a max of
					// 1000 with a 200000 ms video gives 50000.
					int value = (int) (progress * duration / sb.getMax());
					seekProgress = value;
				} else if (seekProgress > 0) {
					seekProgress = progress;
				}
			}
		}

		// 开始拖动Seekbar
		@Override
		public void onStartTrackingTouch(SeekBar sb) {
			// 正在快进或者快退
			seeking = true;
			// 延长控制界面保留时长
			resetHideTimer();
		}

		// 停止拖动seekbar
		// 更新拖动后时间
		@Override
		public void onStopTrackingTouch(SeekBar sb) {
			// 屏蔽拖动过快
			if (!ActionThrottle.checkInterval(
					"MainPlayUIController-onStopTrackingTouch", 500)) {
				// A release within 500 ms of the last accepted one under this key is dropped;
				// seeking is still cleared so progress updates resume.
				seeking = false;
				return;
			}
			float duration = getDuration();
			// Example: progress 500 of 1000 on a 180000 ms video gives seekTime 90000, which is
			// shown at once in timeText and then sent to isItemVisible, which performs the actual
			// player seek.
			int seekTime = (int) (sb.getProgress() * duration / sb.getMax());
			String time = String.format(
					"%s/%s",
					DateTextUtils.formatMillisMinSec(seekTime),
					DateTextUtils.formatMillisMinSec((int) duration));
			timeText.setText(time);
			// 跳转到拖动到的时刻点
			isItemVisible(seekTime);
			seeking = false;
		}
	};
	/**
	 * Progress is read as a 0–100 percentage of the device maximum; for example, 50 with a maximum
	 * of 15 sets volume 7 after integer division. It shares the seeking flag with the progress
	 * bar, so dragging volume also freezes scrollToPosition updates.
	 */
	private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

		// 正在滑动Seekbar
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (fromUser) {
				VolumeController.getInstance(activity).setVolume(progress
						* VolumeController.getInstance(activity).getMaxVolume() / 100);
			}
		}

		// 开始拖动Seekbar
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}

		// 停止拖动seekbar
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;
		}
	};

	/**
	 * Auto-hide timer created lazily by startAutoHide and started with (250, 25); its callback
	 * hides the panel once its tick count reaches 25.
	 */
	private CountDownTimer repeatTimer = null;
	/**
	 * Margins of the shrunken player slot relative to the screen, computed by
	 * calculatePlayViewSize; playViewLeft == 0 is treated as "not measured yet" by togglePanel and
	 * show.
	 */
	private int playOffset = 0, playViewLeft = 0, playViewRight = 0,
			playViewTop = 0, playViewBottom = 0;
	/**
	 * Ratio of the placeholder size to the full screen; 1 until measured.
	 */
	private double playScale = 1;
	private View endPageView = null;

	/**
	 * Views are built only when both activity and listener are non-null; registration on the play
	 * channel and EventBus happens regardless and is undone in onDestroy.
	 */
	public VideoPluginController(Activity activity, VideoPageView listener) {
		this.activity = activity;
		this.listener = listener;
		if (activity != null && listener != null) {
			initViews();
		}
		MessageManager.getInstance().attach(ObserverType.OBSERVER_PLAY,
				playObserver);
		setPlayerState(STATE_NORMAL);
		EventBus.getDefault().register(this);
	}

	/**
	 * 视频左右滑动隐藏的时候需要调节左右的margins，此处根据当前值设定.
	 * 
	 * @param pres
	 *            比例，小于等于1
	 */
	private void applyPlayViewLayout(double pres, boolean isMin) {
		// pres 0 lays the player out full screen and pres 1 puts it in the measured half-screen
		// slot; values in between interpolate every margin linearly. The listener's animateTo is
		// only called at the two ends and only when isMin is false. All four early returns leave
		// the layout untouched.
		if (player == null) {
			return;
		}
		View playView = player.getView();
		if (playView == null) {
			return;
		}

		if (listener == null) {
			return;
		}
		if (!isMin) {
			// pres is exactly 1.0 only on the final frame of the opening animation (value 100 of
			// 100), and 0.01 is the final frame of the closing one (value 1 of 100).
			if (pres == 1.0) {
				listener.animateTo(false, true, scale, calSizeView);
			} else if (pres <= 0.01) {
				listener.animateTo(false, false, scale, calSizeView);
			}
		}
		int pw = RelativeLayout.LayoutParams.MATCH_PARENT, ph = RelativeLayout.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pw, ph);

		int topLeft = player.getVideoWidth();
		int topRight = player.getBufferedPercent();

		// The factor is 1 at pres 0 and playScale at pres 1. The value from getVideoWidth feeds
		// the top and bottom margins, and the value from getBufferedPercent feeds the left and
		// right margins.
		double x = topLeft * (1.0 - pres + playScale * pres);
		double y = topRight * (1.0 - pres + playScale * pres);
		int l = (int) (y + pres * playViewLeft);
		int r = (int) (y + pres * playViewRight);
		int t = (int) (x + pres * playViewTop);
		int b = (int) (x + pres * playViewBottom);
		params.setMargins(l, t, r, b);
		playView.setLayoutParams(params);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(pw, ph);
		// The info layer follows only the slot margins, with no player-derived offset; for
		// example, playViewLeft 300 at pres 0.5 gives a left margin of 150.
		int l1 = (int) (pres * playViewLeft);
		int r1 = (int) (pres * playViewRight);
		int t1 = (int) (pres * playViewTop);
		int b1 = (int) (pres * playViewBottom);
		lParams.setMargins(l1, t1, r1, b1);
		infoLayout.setLayoutParams(lParams);
	}

	/**
	 * Animates an int from minValue to maxValue and divides each frame by the larger of the two,
	 * so the 1→100 and 100→1 runs used by togglePanelMode both yield pres from 0.01 to 1. isMin is
	 * true only on the frame equal to minValue, which is the first frame in both directions, so
	 * animateTo fires only at the end value.
	 */
	@SuppressLint("NewApi")
	private void animateValue(int minValue, int maxValue, int time,
							  final AnimatorListenerAdapter listener) {
		animator = ValueAnimator.ofInt(minValue, maxValue);
		animator.setDuration(time);
		final int midValue = Math.max(minValue, maxValue);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				double pres = value * 1.0 / midValue;
				applyPlayViewLayout(pres, value == minValue);
			}
		});
		animator.addListener(listener);
		animator.start();
	}

	/**
	 * If the placeholder has not been laid out (zero width or height), it returns before any field
	 * changes, leaving playViewLeft at 0 so the next toggle measures again. Width comes from
	 * FULL_HEIGHT and height from FULL_WIDTH. Example: a 960×540 placeholder on 1920×1080 gives
	 * playScale 0.5.
	 */
	private void calculatePlayViewSize() {
		calSizeView = rootView.findViewById(R.id.layout_for_cal_size);
		int[] location = new int[2];
		calSizeView.getLocationInWindow(location);
		int width = calSizeView.getWidth();
		int height = calSizeView.getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		AppEnvironment.isFullScreen(activity);
		int widthScreen = AppEnvironment.FULL_HEIGHT;
		int heightScreen = AppEnvironment.FULL_WIDTH;
		playScale = Math.min(width * 1.0 / widthScreen, height * 1.0
				/ heightScreen);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) controlLayout
				.getLayoutParams();
		int l = param.leftMargin;
		int r = param.rightMargin;
		int t = param.topMargin;
		int b = param.bottomMargin;
		int cw = width;
		int ch = height;
		// Centers the control layout around the scaled player; with zero margins and cw 960 on
		// width 1920 at playScale 0.5, ml becomes (960 − 960) / 2 = 0.
		int ml = (int) ((l + r + cw - widthScreen * playScale) / 2.0);
		int mt = (int) ((t + b + ch - heightScreen * playScale) / 2.0);
		int mr = ml;
		int mb = mt;
		param.setMargins(ml, mt, mr, mb);
		controlLayout.setLayoutParams(param);
		playViewLeft = location[0] + (ml - l);
		playViewTop = location[1] + (mt - t);

		// The right and bottom margins take up whatever the scaled player and left/top margin
		// leave; for example, 1920 × 0.5 − 100 = 860.
		playViewRight = (int) (widthScreen * (1 - playScale)) - playViewLeft;
		playViewBottom = (int) (heightScreen * (1 - playScale)) - playViewTop;

		Log.i("size param left", "" + param.leftMargin);
		Log.i("size param.rightMargin", "" + param.rightMargin);
		Log.i("size param.topMargin", "" + param.topMargin);
		Log.i("size param.bottomMargin", "" + param.bottomMargin);

		Log.i("size mPlayViewLeft", "" + playViewLeft);
		Log.i("size mPlayViewTop", "" + playViewTop);
		Log.i("size mPlayViewRight", "" + playViewRight);
		Log.i("size mPlayViewBottom", "" + playViewBottom);

		Log.i("size screenWidth", "" + widthScreen);
		Log.i("size screenHeight", "" + heightScreen);

		// Continuing the example, (100 + 860) / 1920 gives 1 − 0.5 = 0.5, the fraction of the
		// screen the player keeps; the smaller of the two axes wins.
		scale = Math.min(1.0f - (float) (playViewLeft + playViewRight)
				/ widthScreen, 1.0f - (float) (playViewTop + playViewBottom)
				/ heightScreen);
	}

	/**
	 * 暂停
	 */
	private void pausePlayback() {
		// Pauses only when actually playing, but always switches the button to the paused image
		// and extends the auto-hide timer.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		setPlayIcon(true);
		resetHideTimer();
	}

	/**
	 * 播放、暂停
	 */
	private void togglePlayback() {
		// The image is chosen from isPlaying before the call, and the hide timer is extended only
		// when the video was playing; player.pause() is then called in both branches.
		if (player == null)
			return;
		if (player.isPlaying()) {
			playButton.setStatusImage("mv_play");
			resetHideTimer();
		} else {
			playButton.setStatusImage("mv_pause");
		}
		player.pause();
	}

	/**
	 * 分享视频
	 */
	private void shareVideo() {
		// Passes the playing item, its book and the constant 2 to the share helper; either bean
		// may be null if nothing is playing.
		CommonBean bean = MediaManager.getController().getPlayingBean();
		CommonBean book = MediaManager.getController().getPlayingBook();
		UmengShareHelper.shareContent(activity, bean, book, 2);
	}

	/**
	 * 切换列表显示状态
	 */
	private void togglePanelMode() {
		// animateTo is told the panel is opening when panelMode is HIDDEN. With a prepared player,
		// the layout change animates over 400 ms; otherwise it jumps straight to the end layout.
		listener.animateTo(true, panelMode == PANEL_HIDDEN, scale, calSizeView);
		if (player.isPrepared()) {
			if (panelMode == PANEL_SHOWN) {
				// 回到全屏
				setControlsVisible(false);
				animateValue(100, 1, 400, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						panelMode = PANEL_HIDDEN;
						updateAdBanner(true);
					}
				});
			} else {
				// 回到半屏，展示列表
				animateValue(1, 100, 400, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						setControlsVisible(true);
						playlistView.setSelection(MediaManager
								.getController().getCurIndex());
						panelMode = PANEL_SHOWN;
						startAutoHide();

						updateAdBanner(false);
					}
				});
			}
			// Runs right after animator.start(), before onAnimationEnd, so the panel reads as
			// LOCKED for the whole animation and togglePanel ignores taps until the end callback
			// sets HIDDEN or SHOWN.
			panelMode = PANEL_LOCKED;
		} else {
			if (panelMode == PANEL_SHOWN) {
				setControlsVisible(false);
				applyPlayViewScale(0);
				panelMode = PANEL_HIDDEN;
			} else {
				setControlsVisible(true);
				applyPlayViewScale(1);
				panelMode = PANEL_SHOWN;
				startAutoHide();
			}
		}
	}

	/**
	 * Caches the player's duration; while the cached value is 0 or negative, every call asks the
	 * player again. resetPlaybackUi zeroes it for the next item, and setPosition overwrites it.
	 */
	private int getDuration() {
		if (duration <= 0 && player != null) {
			duration = player.getDuration();
		}
		return duration;
	}

	/**
	 * 初始化播放列表
	 * 
	 * @param viewFinder
	 *            子控件查找器
	 */
	private void initPlaylist(ViewFinder viewFinder) {
		// Any exception while wiring is swallowed, which can leave playlistView null or partly
		// configured. Item clicks close the player when the sleep timer is due; otherwise they
		// hand the position to the listener. Scrolling keeps the panel alive, and load-more calls
		// listener.dismiss.
		try {
			playlistView = (PullAndLoadListView) viewFinder
					.findView(R.id.mv_playlist);

			playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 如果播放到指定集，则关闭播放器
					if (SleepTimer.getSharedInstance().isSleepDue()) {
						stopAndClose();
						return;
					}

					view.setSelected(true);
					if (listener != null) {
						listener.setCurrentIndex(position);
					}
				}
			});
			playlistView
					.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
														 int scrollState) {
							if (scrollState != SCROLL_STATE_IDLE) {
								resetHideTimer();
							}
						}


						@Override
						public void onScroll(AbsListView view,
													  int firstVisibleItem, int visibleItemCount,
													  int totalItemCount) {
						}


					});
			playlistView.setRefreshable(false);
			playlistView
					.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							listener.dismiss();
						}
					});

		} catch (Exception e) {
		}
	}

	/**
	 * gestureDetector is created before touchListener is attached so the first touch has a
	 * detector. The final setPlayerState call depends on adCountText, loadingView, endPageView,
	 * bufferingText and nextTipText, all found above. The same iv_timer view is found twice, once
	 * for the click listener and once as timerIcon.
	 */
	private void initViews() {

		gestureDetector = new GestureDetector(activity, new GestureListener(),
				null);

		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.view_video_plugin, null);
		rootView.setOnClickListener(this);

		ViewFinder viewFinder = new ViewFinder(rootView);

		controlLayout = (RelativeLayout) viewFinder.findView(R.id.mv_control_layout);
		controlLayout.setOnTouchListener(touchListener);

		loadingView = (VideoSplashAdView) viewFinder
				.findView(R.id.layout_loading);
		endPageView = viewFinder.findView(R.id.layout_endpage);
		//视频结束，重播按钮处理
		viewFinder.findView(R.id.btn_retryplay).setOnClickListener(this);
		// 视频标题,返回键
		titleText = (TextView) viewFinder.findView(R.id.mv_title);
		viewFinder.findView(R.id.mv_btnreturn).setOnClickListener(this);
		viewFinder.findView(R.id.buy_vip_tv).setOnClickListener(this);
		titleLayout = viewFinder.findView(R.id.mv_title_layout);

		lockButton = (ImageView) viewFinder.findView(R.id.video_lock_op);
		lockButton.setOnClickListener(this);
		playButton = (DuoImageView) viewFinder.findView(R.id.mv_btnplay);
		playButton.setOnClickListener(this);
		nextButton = (DuoImageView) viewFinder.findView(R.id.mv_btnnext);
		nextButton.setOnClickListener(this);
		// 时间进度
		timeText = (TextView) viewFinder.findView(R.id.mv_time);

		progressBar = ((SeekBar) viewFinder.findView(R.id.mv_progress));
		progressBar.setOnSeekBarChangeListener(progressListener);
		playModeButton = (DuoImageView) viewFinder.findView(R.id.mv_btn_playmode);
		playModeButton.setOnClickListener(this);

		adCountText = (TextView) viewFinder.findView(R.id.tv_ad_count);
		touchHintLayout = (LinearLayout) viewFinder.findView(R.id.mv_touch_hintlayout);
		touchIcon = (ImageView) viewFinder.findView(R.id.mv_touch_icon);
		touchText = (TextView) viewFinder.findView(R.id.mv_touch_text);
		touchVolume = (ProgressBar) viewFinder.findView(R.id.mv_touch_vol);
		volumeSeekBar = (VerticalSeekBar) viewFinder.findView(R.id.mv_volumnslide);
		volumeSeekBar.setOnSeekBarChangeListener(volumeListener);



		bufferingText = (TextView) viewFinder.findView(R.id.tv_bufferring_tips);
		nextTipText = (TextView) viewFinder.findView(R.id.play_next_tips);
		nextTipText.setVisibility(View.INVISIBLE);

		View icon = viewFinder.findView(R.id.iv_timer);
		icon.setOnClickListener(this);

		timerIcon = (ImageView) viewFinder.findView(R.id.iv_timer);
		timerText = (TextView) viewFinder.findView(R.id.tv_timer);

		initPlaylist(viewFinder);
		loadingView.setListener(splashListener);

		infoLayout = viewFinder.findView(R.id.mv_info_layout);

		albumContainer = (LinearLayout) viewFinder.findView(R.id.rec_layout);

		downloadView = viewFinder.findView(R.id.v_download);
		downloadView.setOnClickListener(this);

		updatePlayModeIcon(false);
		setPlayerState(STATE_NORMAL);
	}

	/**
	 * Sleep-timer stop: pause, post ContentEvent code 0 (this instance receives it through its
	 * ContentEvent subscriber, which resets the label), cancel the timer, force the panel open and
	 * show the popup.
	 */
	private void stopAndClose() {
		pausePlayback();
		EventBus.getDefault().post(new ContentEvent(0, TypedEvents.MediaKind.video));
		// 停止定时
		SleepTimer.getSharedInstance().cancel();
		// 显示播放控制面板
		showControlPanel();
		PopupHelper.show(activity);
	}

	/**
	 * Called on PREPAREING so a new item starts with empty title, zero progress and a fresh
	 * duration lookup; progressReported is cleared so the >5 s play report can fire again.
	 */
	private void resetPlaybackUi() {
		duration = 0;
		titleText.setText("");
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);
		timeText.setText("00:00/00:00");

		progressReported = false;
		autoPlayNext = true;
		playing = false;
		panelOpen = false;
		resetHideTimer();
	}

	/**
	 * Baseline margins 24/0/10/10 dp, the same values addLayoutListener applies;
	 * calculatePlayViewSize reads them back as l, r, t and b.
	 */
	private void setControlLayoutMargins() {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) controlLayout
				.getLayoutParams();
		param.setMargins(DensityUtils.dpToPx(activity, 24), 0, DensityUtils.dpToPx(
				activity, 10), DensityUtils.dpToPx(activity, 10));
		controlLayout.setLayoutParams(param);
	}

	/**
	 * Each call hides the ad counter and shows the splash only for STATE_NORMAL. Leaving state 6
	 * cancels any next-item countdown, and STATE_PLAYING clears seekPending so progress updates
	 * resume after a seek. For states other than 6 and PLAYING, nextTipText keeps its visibility.
	 */
	private void setPlayerState(int state) {
		adCountText.setVisibility(View.GONE);
		updateSplash(state == STATE_NORMAL, false);
		// 6: 出错后显示结束页
		endPageView.setVisibility(state == 6 ? View.VISIBLE
				: View.GONE);
		if (state != 6 && nextCountdown != null) {
			nextCountdown.cancel();
		}
		bufferingText.setVisibility(state == STATE_BUFFERING ? View.VISIBLE
				: View.GONE);

		if (state != STATE_PLAYING) {
			if (state == 6) {
				// Starts the countdown only on entry into 6, and only if retry has not cleared
				// autoPlayNext; a repeated 6 or a disabled auto-next hides the tip instead.
				if (autoPlayNext && currentState != 6) {
					nextCountdownSeconds = COUNTDOWN_SECONDS;
					nextTipText.setVisibility(View.VISIBLE);
					nextTipText.setText(nextCountdownSeconds + "秒后自动播放下一首");

					// Starts at 10, and each tick decrements and rewrites the tip; the tick that
					// finds 0 calls listener.hideAll and cancels, so the label shows 10 down to 0
					// before the advance.
					nextCountdown = new CountDownTimer(
							new CountDownTimer.TimerCallback() {
								@Override
								public void onTick(CountDownTimer task) {
									if (nextCountdownSeconds <= 0) {
										if (listener != null) {
											listener.hideAll();
										}
										task.cancel();
									} else {
										nextCountdownSeconds--;
										nextTipText.setText(nextCountdownSeconds
												+ "秒后自动播放下一首");
									}
								}
							});
					nextCountdown.start(1000);
				} else {
					nextTipText.setVisibility(View.INVISIBLE);
				}
			}
		} else if (state == STATE_PLAYING) {
			seekPending = false;
		}
		currentState = state;
	}

	/**
	 * False until the first PLAYING or ADSHOW state, so horizontal swipes before playback never
	 * enter seek mode.
	 */
	private boolean canSeek = false;

	/**
	 * The selected album gets the star background at 123×69 dp; every other album loses its
	 * background and shrinks to 104.55×58.65 dp. An id that matches no entry leaves all of them
	 * unselected.
	 */
	private void highlightAlbum(int albumId, boolean smooth) {
		selectedAlbumId = albumId;
		for (int i = 0; i < albumList.size(); i++) {
			if (albumList.get(i).tableId != albumId) {
				albumBgViews.get(i).setImageResource(0);
				final View albumView = (View) albumBgViews.get(i).getParent();

				ViewGroup.LayoutParams lp = albumView.getLayoutParams();
				lp.width = DensityUtils.dpToPx(activity, 104.55f);
				lp.height = DensityUtils.dpToPx(activity, 58.65f);
				albumView.setLayoutParams(lp);

			} else {
				albumBgViews.get(i).setImageResource(R.drawable.bg_star);
				final View albumView = (View) albumBgViews.get(i).getParent();

				ViewGroup.LayoutParams lp = albumView.getLayoutParams();
				lp.width = DensityUtils.dpToPx(activity, 123);
				lp.height = DensityUtils.dpToPx(activity, 69);
				albumView.setLayoutParams(lp);

				if (!smooth) {
					// Posting defers the scroll until after layout, when albumView.getX() is
					// valid, and places the selected album 100 dp from the left edge.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							HorizontalScrollView scrollView = rootView.findViewById(R.id.tab_container);
							scrollView.scrollTo((int) albumView.getX() - DensityUtils.dpToPx(activity, 100), 0);
						}
					});
				}
			}
		}
	}

	/**
	 * With a playing bean, the splash gets its name, id and source notice (null for most source
	 * types); without one, it gets an empty title, id 0 and firstLoad true. Hiding the splash just
	 * resets it.
	 */
	private void updateSplash(boolean showAd, boolean firstLoad) {
		if (showAd) {
			final CommonBean bean = MediaManager.getController()
					.getPlayingBean();
			if (bean != null) {
				String source = getSourceNotice(bean.resType);
				loadingView.showSplashAd(bean.name, bean.tableId, 0, firstLoad,
						source, bean);
			} else {
				loadingView.showSplashAd("", 0, 0, true, null, null);
			}
		} else {
			loadingView.reset();
		}
	}

	/**
	 * Hidden controls become INVISIBLE rather than GONE, so the layout keeps their space.
	 * switchPlayMode(false) here only restarts auto-hide. The lock button stays visible while the
	 * screen is locked, even when the panel hides.
	 */
	private void setControlsVisible(boolean visible) {
		View[] controls = new View[] { titleLayout, controlLayout, playlistView };
		for (View control : controls) {
			if (visible) {
				fadeInView(control);
			} else {
				hideView(control);
			}
		}

		switchPlayMode(false);
		if (screenLocked || visible) {
			lockButton.setVisibility(View.VISIBLE);
		} else {
			lockButton.setVisibility(View.GONE);
		}
		if (visible) {
			loadingView.showPadded();
			timerIcon.setVisibility(View.VISIBLE);
			timerText.setVisibility(View.VISIBLE);
		} else {
			loadingView.resetLayout();
			timerIcon.setVisibility(View.GONE);
			timerText.setVisibility(View.GONE);
		}
	}

	/**
	 * A click extends the hide timer and flips CIRCLE to SINGLE, with any other mode becoming
	 * CIRCLE, then broadcasts on the play channel so playObserver refreshes the icon. A non-click
	 * call only starts auto-hide.
	 */
	private void switchPlayMode(boolean clicked) {
		if (clicked) {
			resetHideTimer();
		} else {
			startAutoHide();
		}
		if (clicked) {
			PlayMode mode = MediaManager.getController().getPlayMode();
			mode = (mode == PlayMode.CIRCLE) ? PlayMode.SINGLE
					: PlayMode.CIRCLE;
			MediaManager.getController().setPlayMode(mode);
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_PLAY,
					new MessageManager.MessageCallback<PlayMessage>() {
						@Override
						public void invoke() {
							observer.onPlayModeChanged(true);
						}
					});
		}
	}

	/**
	 * Alpha goes from 0 to 1 over 500 ms, while hideView switches visibility instantly.
	 */
	private void fadeInView(final View v) {
		v.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).setDuration(500).start();
	}

	/** 视频控制界面自动消失计时改变 */
	private void resetHideTimer() {
		// Restarts the countdown from zero, but only once startAutoHide has created the timer;
		// before that it does nothing.
		if (repeatTimer != null) {
			if (repeatTimer.isRunning()) {
				repeatTimer.cancel();
			}
			repeatTimer.start(250, 25);
		}
	}

	/**
	 * Routes through togglePanel, so the locked-animation guard and the null checks still apply.
	 */
	private void autoHidePanel() {
		if (panelMode == PANEL_SHOWN) {
			togglePanel();
		}
	}

	/**
	 * Opens the panel immediately without animation, and only from HIDDEN; used when playback is
	 * stopped by the sleep timer.
	 */
	private void showControlPanel() {
		if (panelMode != PANEL_HIDDEN) {
			return;
		}
		listener.animateTo(true, panelMode == PANEL_HIDDEN, scale, calSizeView);
		setControlsVisible(true);
		applyPlayViewScale(1);
		panelMode = PANEL_SHOWN;
		startAutoHide();
	}

	/**
	 * Opens the panel only from HIDDEN and never closes it.
	 */
	private void togglePanelIfIdle() {
		if (panelMode == PANEL_HIDDEN) {
			togglePanel();
		}
	}

	/**
	 * The first toggle happens before the slot is measured (playViewLeft 0), so it registers a
	 * one-shot layout listener that measures and then toggles; later toggles go straight to
	 * togglePanelMode.
	 */
	private void togglePanel() {
		if (panelMode == PANEL_LOCKED) {
			return;
		}
		if (player == null) {
			return;
		}
		if (player.getView() == null) {
			return;
		}
		if (listener == null) {
			return;
		}
		if (playViewLeft == 0) {
			addLayoutListener(true);
		} else {
			togglePanelMode();
		}
	}

	/**
	 * A positive minute count stops the per-second handler loop so the SleepTimer2 text does not
	 * overwrite the minutes label; 0 or less shows the default timer label.
	 */
	private void updateTimerText(int minutes) {
		if (minutes > 0) {
			handler.removeCallbacksAndMessages(null);
			timerText.setText("" + minutes + activity.getText(R.string.shou));
		} else {
			timerText.setText(activity.getText(R.string.timer));
		}
	}

	/**
	 * Creates the adapter lazily on first use. A non-null list is handed to the controller's
	 * prepareList, and the adapter then shows the manager's resulting playlist rather than the
	 * passed list; a null list only ensures the adapter exists.
	 */
	@Override
	public void addItem(CommonBean bean, PagedList<CommonBean> list,
			int pageIndex) {
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activity);
			playlistView.setAdapter(playlistAdapter);
		}
		if (list != null) {
			MediaManager.getController().prepareList(bean, list, pageIndex);
			playlistAdapter
					.setItems(DefaultPlayerManager.getInstance().getPlayList());
			playlistView.setHasMore(list.HasMore());
		}
	}

	/**
	 * Albums are read from last to first, appended to the parallel lists in that order, and each
	 * view is inserted at index 0, so on screen they appear in the list's original order. The
	 * strip container is half the screen width.
	 */
	@Override
	public void loadList(PagedList<CommonBean> list, int curAlbumId) {
		if (list == null) {
			return;
		}
		AppEnvironment.isFullScreen(activity);

		HorizontalScrollView container = rootView.findViewById(R.id.tab_container);
		ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
		int widthScreen = AppEnvironment.FULL_HEIGHT;
		layoutParams.width = widthScreen / 2;

		albumContainer.setMinimumWidth(widthScreen / 2);

        // View.setOnScrollChangeListener exists only from API 23, so on older devices scrolling
        // the strip does not extend the hide timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            container.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    resetHideTimer();
                }
            });
        }
		albumContainer.setVisibility(View.VISIBLE);
		for (int i = list.size() - 1; i >= 0; i--) {

			final CommonBean album = list.get(i);
			albumList.add(album);
			View view = LayoutInflater.from(activity).inflate(R.layout.view_album, null);
			ImageView ivAlbum = view.findViewById(R.id.iv_album);

			if (!StringUtils.isEmpty(album.imageUrl)) {
				ImageLoaderManager.getInstance().displayImage2(ivAlbum, album.imageUrl, ImageLoaderManager.createOptions(R.drawable.default_star, 0));
			} else {
				ivAlbum.setImageResource(R.drawable.default_album_rec);
			}

			ImageView iv_bg = view.findViewById(R.id.iv_bg);
			albumBgViews.add(iv_bg);

			TextView tv_name = view.findViewById(R.id.tv_name);
			tv_name.setText(album.name);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(activity, 120), DensityUtils.dpToPx(activity, 67.5f));
			// The first album gets a 100 dp left margin and the last gets a 24 dp right margin,
			// padding both ends of the scroll strip.
			lp.setMargins(DensityUtils.dpToPx(activity, i == 0 ? 100 : 6), 0, i == list.size() - 1 ? DensityUtils.dpToPx(activity, 24) : 0, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    // Tapping the already selected album does nothing; otherwise a due sleep timer
                    // closes the player before the album switch is requested.
                    if (album.tableId == selectedAlbumId){
                        return;
                    }
                    // 如果播放到指定集，则关闭播放器
                    if (SleepTimer.getSharedInstance().isSleepDue()) {
                        stopAndClose();
                        return;
                    }
                    resetHideTimer();

                    listener.updateItem(album.tableId, false);
                    highlightAlbum(album.tableId, true);
				}
			});

			albumContainer.addView(view, 0, lp);
		}

		highlightAlbum(curAlbumId, false);

	}

	/**
	 * 优酷视频单独处理
	 */
	public boolean isYoukuBlocked(SourceType type) {
		// Returns true only when the playing bean's type is SourceType.Melnodex and the argument
		// is SourceType.Youku; with no playing bean, it returns false.
		CommonBean bean = MediaManager.getController().getPlayingBean();
		if (bean == null) {
			return false;
		}
		if (bean.resType == SourceType.Melnodex
				&& type == SourceType.Youku) {
			return true;
		}
		return false;
	}

	/**
	 * Always reports the event as handled: the blocked case asks the listener to refresh, and
	 * every other case shows the end page (state 6).
	 */
	@Override
	public boolean handleEvent(int eventCode, int eventType, SourceType type) {
		if (isYoukuBlocked(type)) {
            listener.refresh();
		} else {
			setPlayerState(6);
		}

		return true;
	}

	/**
	 * 设置视频总时长
	 * 
	 * @param duration
	 *            视频总时长
	 */
	@Override
	public void setPosition(int duration) {
		// The parameter is stored as the total duration; getDuration may first fetch the player's
		// value when the cache is empty.
		if (getDuration() != duration) {
			this.duration = duration;
		}
	}

	/**
	 * 按外部播放状态同步播放/暂停
	 */
	@Override
	public void setRefreshing(boolean isPlaying) {
		// Toggles only when the player's state and the requested state differ, so repeated calls
		// with the same flag do nothing.
		if (player != null && (player.isPlaying() && !isPlaying || !player.isPlaying() && isPlaying))
			togglePlayback();
	}

	/**
	 * Restores baseline margins, schedules a re-measure after the next layout without toggling,
	 * and closes the panel if it is open.
	 */
	@Override
	public void reload() {
		setControlLayoutMargins();
		addLayoutListener(false);

		if (isPanelOpen()) togglePanel();
	}

	/** 纵向滑动调节音量 */
	protected void adjustVolume(int deltaY) {
		// Finger movement down (positive deltaY) lowers the value, which is clamped to [0, bar
		// max]; for example, 50 with deltaY 3 becomes 47, and with a device maximum of 15 the
		// volume becomes 47 × 15 / 100 = 7.
		if (volumeSeekBar != null) {
			volumeValue -= deltaY;
			if (volumeValue < 0) {
				volumeValue = 0;
			} else if (volumeValue > volumeSeekBar.getMax()) {
				volumeValue = volumeSeekBar.getMax();
			}
			volumeSeekBar.setProgressAndThumb(volumeValue);
			VolumeController.getInstance(activity).setVolume(
					volumeValue * VolumeController.getInstance(activity).getMaxVolume()
							/ 100);
		}
	}

	/**
	 * 切换视频控制界面禁止与允许状态
	 */
	public void toggleScreenLock() {
		// Locking also hides the panel if it is shown; unlocking hides the lock button
		// immediately, since no panel is left to host it.
		screenLocked = !screenLocked;
		if (screenLocked) {
			lockButton.setImageResource(R.drawable.video_lock);
			autoHidePanel();
			ToastUtils2.show("屏幕已锁定");
		} else {
			lockButton.setImageResource(R.drawable.video_unlock);
			hideView(lockButton);
			ToastUtils2.show("屏幕已解锁");
		}
	}

	/**
	 * 水平通过左右滑动实现快进快退
	 */
	protected void seekByGesture() {
		// Only acts when the finished gesture was a horizontal seek; seekOffset is in seconds, so
		// a 300 px drag right (offset 30) jumps 30000 ms ahead of the current position. No
		// clamping happens here.
		if (player != null && gestureMode == GESTURE_SEEK) {
			player.seekTo(player.getCurrentPosition() + seekOffset * 1000);
		}
	}

	/**
	 * 水平进行seek手势操作时，根据左右滑动距离计算跳转时间，切得到跳转时刻后格式化输出，
	 */
	protected String formatSeekTime(int duration) {
		// The parameter is an offset in seconds, not a duration. The target is clamped to [0,
		// total]; for example, position 50000 with −10 gives 40000, and with a total of 180000 the
		// result is "00:40 | 03:00".
		int position = currentPosition;
		// 转换seekTime 防止跳转越界
		int seekTo = getDuration();
		int newPosition = position + duration * 1000;
		if (newPosition > seekTo) {
			newPosition = seekTo;
		} else if (newPosition < 0) {
			newPosition = 0;
		}

		int newPositionS = newPosition / 1000 % 60;
		int newPositionM = newPosition / 60000;
		int seekToS = seekTo / 1000 % 60;
		int seekToM = seekTo / 60000;
		return String.format(Locale.getDefault(),
				"%02d:%02d | %02d:%02d", newPositionM, newPositionS, seekToM, seekToS);
	}

	/**
	 * Built once and reused, with immersive mode applied to its window on creation.
	 */
	protected TimerDialog getTimerDialog() {
		if (timerDialog == null) {
			timerDialog = new TimerDialog(activity, R.style.DialogRight);
			DialogUtils.enterImmersiveMode(timerDialog.getWindow());
		}
		return timerDialog;
	}

	private float touchStartX, touchStartY;

	/**
	 * Set on the first move of a gesture and kept until the next onDown; seekByGesture reads it on
	 * release.
	 */
	private int gestureMode = GESTURE_IDLE;
	private int volumeValue = 0;

	private static final int GESTURE_IDLE = 1;
	private static final int GESTURE_SEEK = 2;
	private static final int GESTURE_VOLUME = 3;
	/**
	 * Seconds to jump, computed as horizontal drag distance divided by 10 px.
	 */
	private int seekOffset = 0;
	/** 当前播放位置、视频总时长 */
	private int currentPosition = 0, duration = 0;

	/**
	 * 视频界面手势处理回调函数
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * 手势按下事件，记录按下点X轴坐标
		 */
		@Override
		public boolean onDown(MotionEvent event) {
			// Touches are ignored while not playing or while the panel is shown, which leaves
			// gestureMode as it was; otherwise each new touch resets it to IDLE so the next move
			// picks a direction afresh.
			if (!playing || panelMode == PANEL_SHOWN) {
				return true;
			}

			// 界面切换状态变化时将切换状态恢复为IDLE
			gestureMode = GESTURE_IDLE;
			// 通知父类处理
			return super.onDown(event);
		}

		/**
		 * 手势滑动事件，根据判断滑动方向进行对应处理
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// The first move picks the axis by comparing distances: horizontal enters seek mode
			// only once canSeek is set, and vertical snapshots the current volume as a 0–100
			// percentage (skipped when the device maximum is 0). While locked outside
			// STATE_NORMAL, the gesture is marked IDLE and ignored.
			if (!playing || panelMode == PANEL_SHOWN) {
				return true;
			}
			if (canScroll() && currentState != STATE_NORMAL) {
				// 记录进入手势为无效手势
				gestureMode = GESTURE_IDLE;
				return true;
			}
			// 区分水平、垂直滑动方向
			if (gestureMode == GESTURE_IDLE) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					if (canSeek) {
						touchStartX = e2.getX();
						gestureMode = GESTURE_SEEK;
					}
				} else {
					touchStartY = e2.getY();
					if (VolumeController.getInstance(activity).getMaxVolume() != 0) {
						volumeValue = VolumeController.getInstance(activity)
								.getVolume()
								* 100
								/ VolumeController.getInstance(activity).getMaxVolume();

					}
					gestureMode = GESTURE_VOLUME;
				}
			} else if (gestureMode == GESTURE_SEEK) {
				// Measured from the X recorded at the first move, so the offset reflects the whole
				// drag, not just the last step.
				seekOffset = (int) ((e2.getX() - touchStartX) / 10);
			} else if (gestureMode == GESTURE_VOLUME) {
				// Volume changes in steps of 4 px, and the anchor moves after each step; for
				// example, a 9 px downward move calls adjustVolume(2) and resets the anchor to the
				// current Y.
				if (Math.abs(e2.getY() - touchStartY) >= 4) {
					adjustVolume((int) ((e2.getY() - touchStartY) / 4));
					touchStartY = e2.getY();
				}

			}
			return true;
		}

		/**
		 * A confirmed single tap toggles the panel only after playback has reached PLAYING or
		 * ADSHOW.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (!panelOpen)
				return true;
			togglePanel();
			return true;
		}
	}

	/**
	 * Rows cache their child views in a ViewHolder tag. selectedPosition marks the playing row
	 * with a distinct background, and notifyItemSelection redraws only the old and new rows
	 * instead of the whole list.
	 */
	private class PlaylistAdapter extends BaseListAdapter<CommonBean> {
		private class ViewHolder {
			public ImageView imageView;
			public TextView titleView;
			public ImageView vipView;
		}

		private int selectedPosition = ListView.INVALID_POSITION;

		private void notifyItemSelection(ListView listView, int newId) {
			if (newId == selectedPosition) {
				return;
			}
			int oldPosition = selectedPosition;
			selectedPosition = newId;
			ViewUtils.notifyItemChanged(listView, this, oldPosition);
			ViewUtils.notifyItemChanged(listView, this, selectedPosition);
		}

		public PlaylistAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getInflater().inflate(
						R.layout.video_item_gallery_image, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.video_image_item);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.video_text_item);
				holder.vipView = (ImageView) convertView
						.findViewById(R.id.item_vip_mark);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (selectedPosition == position) {
				convertView
						.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
			} else {
				convertView
						.setBackgroundResource(R.drawable.bg_video_playlist_item);
			}
			CommonBean item = (CommonBean) getItem(position);
			holder.titleView.setText(item.title);
			ImageLoaderManager.getInstance().displayImageDefault(
					holder.imageView, item.imageUrl);
			holder.vipView
					.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	/**
	 * Only SHOWN counts; HIDDEN and the LOCKED state during animation both return false.
	 */
	public boolean isPanelOpen() {
		return panelMode == PANEL_SHOWN;
	}

	/**
	 * The banner is shown only when show is true and CommonInteraction.showADBanner agrees; the
	 * work is posted to the decor view. The container is created once, centered horizontally on
	 * the decor FrameLayout, and reloaded later only if it has been hidden. Every other case hides
	 * an existing banner.
	 */
	public void updateAdBanner(final boolean show) {

		if (activity == null) {
			return;
		}

		if (show && CommonInteraction.showADBanner(show)) {
			activity.getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (show) {
						if (adContainerView == null) {
							adContainerView = new AdContainerView(activity);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
							FrameLayout frameLayout = (FrameLayout) activity
									.getWindow().getDecorView();
							params.gravity = Gravity.CENTER_HORIZONTAL;

							frameLayout.addView(adContainerView, params);

							adContainerView.reload();
						} else {
							if (adContainerView.getVisibility() == View.GONE
									|| adContainerView.getVisibility() == View.INVISIBLE) {
								adContainerView.reload();
							}
						}
					} else {
						if (adContainerView != null) {
							adContainerView.hideAd();
						}
					}
				}
			});
		} else {
			if (adContainerView != null) {
				adContainerView.hideAd();
			}
		}
	}

	/**
	 * Returns the screen-lock flag; onScroll uses it to ignore gestures outside STATE_NORMAL.
	 */
	@Override
	public boolean canScroll() {
		return screenLocked;
	}

	/**
	 * Pauses the splash countdown in STATE_NORMAL, cancels the next-item countdown and stops the
	 * timer-label loop; loadMore undoes the first and last of these.
	 */
	@Override
	public void reset() {
		if (currentState == STATE_NORMAL) {
			if (loadingView != null) {
				loadingView.pauseCountdown();
			}
		}
		if (nextCountdown != null) {
			nextCountdown.cancel();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 添加播放列表
	 * 
	 * @param playlist
	 *            待添加的播放列表
	 */
	@Override
	public void setDataListener(PagedList<CommonBean> playlist) {
		// Creates the adapter lazily, then for a non-null page appends it through appendFiltered
		// and also appends it to the controller's list.
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activity);
			playlistView.setAdapter(playlistAdapter);
		}
		if (playlist != null) {
			playlistAdapter.appendFiltered(playlist);
			playlistView.setHasMore(playlist.HasMore());
			MediaManager.getController().appendList(playlist);
		}
	}

	/**
	 * Resumes the splash countdown in STATE_NORMAL and sends one message to restart the one-second
	 * timer-label loop.
	 */
	@Override
	public void loadMore() {
		if (currentState == STATE_NORMAL) {
			if (loadingView != null) {
				loadingView.resumeCountdown();
			}
		}
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * The timer is created on first use and started only if it is not already running, unlike
	 * resetHideTimer, which restarts it.
	 */
	public void startAutoHide() {
		if (repeatTimer == null) {
			repeatTimer = new CountDownTimer(
					new CountDownTimer.TimerCallback() {
						@Override
						public void onTick(CountDownTimer task) {
							if (panelMode != PANEL_SHOWN
									|| playerState != PlayerState.PLAYING) {
								task.cancel();
							}
							// Reaching 25 ticks both cancels the timer and hides the panel through
							// autoHidePanel.
							if (task.getTickCount() >= 25) {
								// 关闭控制界面
								task.cancel();
								autoHidePanel();
							}
						}
					});
		}
		if (!repeatTimer.isRunning()) {
			repeatTimer.start(250, 25);
		}
	}

	/**
	 * Does nothing when nothing is playing; otherwise it sets the title, highlights and scrolls to
	 * the manager's current index, and refreshes the sleep-timer label.
	 */
	public void refreshPlaylistTitle() {
		final CommonBean curBean = MediaManager.getController().getPlayingBean();
		if (curBean == null) {
			return;
		}
		titleText.setText(curBean.title);
		if (playlistView.getAdapter() == null) {
			playlistAdapter = new PlaylistAdapter(activity);
			playlistView.setAdapter(playlistAdapter);
		}
		playlistAdapter.notifyItemSelection(playlistView,
				DefaultPlayerManager.getInstance().getCurIndex());
		playlistView.setSelection(DefaultPlayerManager.getInstance()
				.getCurIndex());
		updateTimerText(SleepTimer.getSharedInstance().getRemaining());
	}

	/**
	 * If the panel is already shown, the new player's view is laid out straight into the
	 * half-screen slot.
	 */
	@Override
	public void bindPlayer(VideoPlayer player) {
		this.player = player;

		if (panelMode == PANEL_SHOWN) {
			applyPlayViewScale(1.0);
		}
	}

	/**
	 * CIRCLE shows the default icon and every other mode shows the single-item icon.
	 */
	public void updatePlayModeIcon(boolean showTip) {
		PlayMode playMode = MediaManager.getController().getPlayMode();
		String iconSrc = playMode == PlayMode.CIRCLE ? "icon_video_play_mode_default"
				: "icon_video_play_mode_single_new";
		playModeButton.setStatusImage(iconSrc);
	}

	/**
	 * While locked, only the lock button responds. The play-mode branch goes through
	 * switchPlayMode(true). Retry clears autoPlayNext and cancels the countdown before releasing
	 * the player. Buy and download both depend on MediaManager's current item.
	 */
	@Override
	public void onClick(View view) {
		if (screenLocked && view.getId() != R.id.video_lock_op)
			return;

		switch (view.getId()) {
		case R.id.mv_btnplay:
			// 播放暂停操作
			togglePlayback();
			return;
		case R.id.mv_btnreturn:
			// 回退
			if (listener != null) {
				listener.clearCache();
			}
			return;
		case R.id.mv_btn_playmode:
			switchPlayModeByUser();
			return;
		case R.id.mv_btnnext:
			// 如果播放到指定集，则关闭播放器
			if (SleepTimer.getSharedInstance().isSleepDue()) {
				stopAndClose();
				return;
			}

			if (listener != null) {
				listener.hideAll();
				isPanelOpen();
			}
			return;
		case R.id.btn_retryplay:
			nextTipText.setVisibility(View.INVISIBLE);
			autoPlayNext = false;
			if (nextCountdown != null) {
				nextCountdown.cancel();
			}
			resetHideTimer();
			// 重新播放
			if (player != null) {
				player.release();
			}
			return;
		case R.id.iv_share:
			shareVideo();
			return;
		case R.id.buy_vip_tv:
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_PAY,
					new MessageManager.MessageCallback<PayObserver>() {
						@Override
						public void invoke() {
							CommonBean bean = MediaManager.getController()
									.getPlayingBean();
							observer.onBuyVip("videoCtrl",
									bean == null ? 0 : bean.tableId);
						}
					});
            activity.finish();
			return;
		case R.id.iv_timer:
				getTimerDialog().show();
				return;
		// Download needs a non-empty playlist and a playing book, and shows a toast instead of the
		// dialog when DownloadChecker flags the book.
		case R.id.v_download:
			if (playlistAdapter == null || playlistAdapter.getOrCreateList() == null
					|| playlistAdapter.getOrCreateList().size() <= 0) {
				return;
			}

			CommonBean bean = MediaManager.getController()
					.getPlayingBook();
			if (bean == null) {
				return;
			}

			if (DownloadChecker.hasFlagInEither(null, bean)) {
				ToastUtils2.show(activity
						.getResources().getString(R.string.ban_down));
				return;
			}
			DownloadVideoDialog d = new DownloadVideoDialog(activity,
					playlistAdapter.getOrCreateList(), bean);
			d.show();
			return;
		case R.id.video_lock_op:
			// 锁屏操作
			toggleScreenLock();
			return;
		case R.id.main_layout:
			if (panelOpen) {
				togglePanel();
			}
			return;
		default:
			break;
		}
	}

	/**
	 * The next-item countdown also loses its callback, and nulling listener makes later callbacks
	 * that check it skip their listener calls; the ad banner is hidden last.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		MessageManager.getInstance().detach(ObserverType.OBSERVER_PLAY,
				playObserver);
		if (nextCountdown != null) {
			nextCountdown.cancel();
			nextCountdown.setCallback(null);
		}
		if (repeatTimer != null) {
			repeatTimer.cancel();
		}
		listener = null;
		if (animator != null) {
			animator.cancel();
		}
		updateAdBanner(false);
	}

	/**
	 * Sleep-timer expiry for video: it pauses, forces the panel open and shows the popup, but
	 * unlike stopAndClose it neither posts a ContentEvent nor cancels the timer.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerMinutes(TypedEvents.VideoEvent event) {
		if (event.getType() != TypedEvents.MediaKind.video) {
			return;
		}
		pausePlayback();
		showControlPanel();
		PopupHelper.show(activity);
	}

	/**
	 * Ignored while a seek is pending, while the user drags a bar, or for position 0. Progress is
	 * in thousandths of the duration; for example, 45000 of 180000 gives 250.
	 */
	@Override
	public void scrollToPosition(int position) {
		if (seekPending || seeking || position == 0)
			return;
		this.currentPosition = position;
		int duration = getDuration();
		if (duration != 0) {
			int progress = (int) (position * 1000.0f / duration);
			if (progress >= 0 && progress <= progressBar.getMax()) {
				progressBar.setProgress(progress);
			}
			timeText.setText(String.format("%s/%s",
					DateTextUtils.formatMillisMinSec(position),
					DateTextUtils.formatMillisMinSec(duration)));
		}
		// The real-play report fires once per item, after the player has passed 5000 ms and only
		// when both item and book are known; progressReported is set even if the report is
		// skipped.
		int played = player != null ? player.getCurrentPosition() : 0;
		// 播放超过5秒后上报一次
		if (!progressReported && played > 5000) {
			CommonBean bean = MediaManager.getController().getPlayingBean();
			CommonBean book = MediaManager.getController().getPlayingBook();
			if (bean != null && book != null) {
				AnalysisLogger.logRealPlay(bean.tableId, book.tableId, book.rootId, 16, book.frmPath);
			}
			progressReported = true;
		}
	}

	private int lastPosition = 0, lastProgressValue = 0;

	/**
	 * Cleared in resetPlaybackUi so each new item can report once.
	 */
	private boolean progressReported = false;

	private int nextCountdownSeconds = 0;

	/**
	 * Starting value, in ticks, of the end-page auto-next countdown.
	 */
	private final static int COUNTDOWN_SECONDS = 10;

	private CountDownTimer nextCountdown = null;

	/**
	 * A null callback is ignored, leaving any earlier one on the splash view.
	 */
	@Override
	public void setResultListener(ResultCallback<Object> resultListener) {
		if (resultListener == null) {
			return;
		}
		if (loadingView != null) {
			loadingView.setAfterAdCallback(resultListener);
		}
	}

	/**
	 * Clears the pending-seek flag so scrollToPosition resumes updating, and hides the buffering
	 * hint.
	 */
	@Override
	public void clear() {
		seekPending = false;
		bufferingText.setVisibility(View.GONE);
	}

	/**
	 * Negative counts are ignored, leaving the previous text; for example, 5 shows "5 秒".
	 * setPlayerState hides the counter again.
	 */
	@Override
	public void setSpanOffset(int count) {
		Logger.d("vplayer", "onAdCount::" + count);
		if (count >= 0) {
			String countText = String.valueOf(count);
			countText.length();
			String text = countText + " 秒";
			adCountText.setText(text);
			adCountText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reapplies the layout for HIDDEN or SHOWN once the slot has been measured; during LOCKED, the
	 * running animation owns the layout.
	 */
	@Override
	public void show() {
		if (playViewLeft == 0) return;
		if (panelMode == PANEL_HIDDEN) {
			applyPlayViewScale(0);
		} else if (panelMode == PANEL_SHOWN) {
			applyPlayViewScale(1);
		}
	}


	/**
	 * Restarts the one-second timer-label loop immediately, clearing any pending message first so
	 * only one loop runs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerMinutes(final TypedEvents.MediaEvent event) {
		if (event.getType() != TypedEvents.MediaKind.video) {
			return;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * The event code is read as remaining minutes; stopAndClose posts 0, which restores the
	 * default label.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerMinutes(ContentEvent event) {
		if (event.getType() != TypedEvents.MediaKind.video) {
			return;
		}
		updateTimerText(event.getCode());
	}

	/**
	 * The margins are reset to the 24/0/10/10 dp baseline before measuring so
	 * calculatePlayViewSize always starts from the same values. The listener removes itself on its
	 * first layout pass, so it runs once.
	 */
	private void addLayoutListener(final boolean toggle) {
		ViewTreeObserver vto2 = controlLayout.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				((RelativeLayout.LayoutParams) controlLayout.getLayoutParams())
						.setMargins(DensityUtils.dpToPx(activity, 24), 0,
								DensityUtils.dpToPx(activity, 10), DensityUtils.dpToPx(activity, 10));
				controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
				calculatePlayViewSize();
				if (toggle)
					togglePanelMode();
			}
		});
	}

	/**
	 * Passes isMin false so the listener's animateTo fires at the two end values.
	 */
	private void applyPlayViewScale(double pres) {
		applyPlayViewLayout(pres, false);
	}

	/**
	 * Only the Iqiyi type gets a notice string; all others return null. A null type makes the enum
	 * switch throw NullPointerException.
	 */
	private String getSourceNotice(SourceType type) {
		String source = null;
		switch (type) {

		case Iqiyi:
			source = "该视频内容来源于爱奇艺，如果涉及版权问题，请与我们联系";
			break;

		default:
			break;
		}
		return source;
	}

	/**
	 * Set from the result of isItemVisible's seek and cleared on PLAYING and in clear, so
	 * scrollToPosition does not move the bar back before the seek lands.
	 */
	private boolean seekPending = false;

	private void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	private void switchPlayModeByUser() {
		switchPlayMode(true);
	}

	/**
	 * Performs the seek on the bound player and records its result in seekPending; without a
	 * player, it returns the previous flag.
	 */
	@Override
	public boolean isItemVisible(int position) {
		if (player != null) {
			seekPending = player.seekTo(position);
		}
		return seekPending;
	}

	/**
	 * Scales a 0–100 value onto the 0–1000 bar; for example, 37 sets the secondary progress to
	 * 370.
	 */
	@Override
	public void setColumnCount(int percent) {
		progressBar.setSecondaryProgress(percent * 10);
	}

	/**
	 * True while the splash ad's countdown is running.
	 */
	@Override
	public boolean hasMore() {
		return loadingView != null && loadingView.isCountingDown();
	}

	@Override
	public void setVisible(boolean visible) {
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void updateRange(int width, int height) {
	}

	@Override
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Maps player states to UI states: PREPAREING resets the UI and shows the splash; ADSHOW and
	 * PLAYING both enter STATE_PLAYING, but only PLAYING sets playing, starts auto-hide and
	 * records the history index, so gestures stay off during an ad. playerState is stored last, so
	 * the BUFFERING branch compares against the previous state.
	 */
	@Override
	public void setMediaSource(PlayerState playerState) {

		int newState;
		Logger.d("vplayer", "PlayState::" + playerState.toString());
		switch (playerState) {
            case PREPAREING:
                resetPlaybackUi();
                refreshPlaylistTitle();
                newState = STATE_NORMAL;
                setPlayerState(newState);
                break;
            case ADSHOW:
            case PLAYING:
                if (playerState == PlayerState.PLAYING) {
                    playing = true;
                    startAutoHide();
                    HistoryManager.Ins.updateIndex(MediaManager.getController().getCurIndex());
                }
                panelOpen = true;
                newState = STATE_PLAYING;
                setPlayerState(newState);
                // 状态恢复
                playButton.setStatusImage("mv_pause");
                seekPending = false;
                canSeek = true;
                break;
            case PAUSED:
                // 状态恢复
                playButton.setStatusImage("mv_play");
                break;
            // A due sleep timer closes instead of advancing; otherwise the listener is asked for
            // the next item. Both paths clear the playing flags and show the banner when the panel
            // is not open.
            case COMPLETED:
                if (SleepTimer.getSharedInstance().isSleepDue()) {
                    stopAndClose();
                } else {
                    newState = STATE_COMPLETED;
                    setPlayerState(newState);
                    if (listener != null){
                        listener.next();
                    }
                    isPanelOpen();
                }
                playing = false;
                panelOpen = false;
                if (!isPanelOpen()){
                    updateAdBanner(true);
                }
                break;
            case BUFFERING:
                // The buffering hint appears only after playback has started and not straight
                // after PREPAREING or PREPARED.
                if (playing && this.playerState != PlayerState.PREPAREING
                        && this.playerState != PlayerState.PREPARED) {
                    newState = STATE_BUFFERING;
                    setPlayerState(newState);
                }
                break;
			case ERROR:
				setPlayerState(6);
				break;
			default:
				break;
		}
		this.playerState = playerState;
	}
}
