/*
 * Keeps one process-wide controller that binds to PlayService, turns UI commands into broadcast
 * Intents and passes playback callbacks on to registered listeners. Play/pause, next, previous,
 * stop and seek are sent as broadcasts, while position, duration and playing state are read
 * through the bound LocalBinder. Once connected, the service reports events to the inner
 * MainPlayListener. It caches duration, positions and the current item on the controller, then
 * forwards most events to every listener in list order. Play and buffer positions are mapped onto
 * a 0–200 scale that decides when to pause for buffering, when to resume and whether a seek-bar
 * release seeks. The binder-backed getters return 0 or false until onServiceConnected has run.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.lyric.LyricLoader;
import com.melnodex.child.story.lyric.Lyrics;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NotificationHelper;
import com.melnodex.core.utils.StringUtils;

import com.melnodex.child.story.messagemgr.observer.PlayMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a seek-bar listener, so one instance must be set on the bar for the touch-tracking
 * seek logic to run.
 */
public class MainPlayController implements SeekBar.OnSeekBarChangeListener{
    private final String tag = "MainPlayController";
    /**
     * Created lazily by getInstance; every caller shares this one controller.
     */
    private static MainPlayController instance = null;
    /**
     * Application context read when the class loads; all broadcasts, binding and the main-thread
     * Handler go through it.
     */
    private static Context context = App.getInstance();
    /**
     * Static, but assigned in the private constructor, which only getInstance calls.
     */
    private static PlayServiceConnection serviceConnection;
    private PlayService.LocalBinder service;
    /**
     * True only from onServiceConnected until disconnect2 or onServiceDisconnected; the getters
     * check it before touching service.
     */
    private boolean serviceBound = false;
    /**
     * Last play state applied by updatePlayState; addListener hands it to newly added listeners.
     */
    private boolean playing;
    /**
     * Read once in onServiceConnected to send the play broadcast, then cleared.
     */
    private boolean playOnConnect;
    private Handler mainHandler;
    /**
     * Set in onBookChanged; reported is reset there and set once the real-play event has been
     * logged past position 5000.
     */
    CommonBean currentBean = null;
    boolean reported = false;

    private List<StoryPlayback.PlaybackCallbacks> listeners = new ArrayList<StoryPlayback.PlaybackCallbacks>();
    private StoryPlayback.PlaybackCallbacks playerListener;
    /**
     * Last position from onSeekComplete; addListener passes it in the bufferedPos slot of
     * onPlayRecord.
     */
    long position;

    private MainPlayController() {
        playerListener = new MainPlayListener(this);
        serviceConnection = new PlayServiceConnection();
    }

    /**
     * Reconnects without auto-play; connect returns at once if already bound.
     */
    public void onResume() {
        connectQuietly();
    }

    public void onDestroy() {
    }

    static interface ListenerAction {
        void apply(StoryPlayback.PlaybackCallbacks l);
    }

    /**
     * Iterates by index over the live list, so a listener added during the loop is also called in
     * that pass.
     */
    final void forEachListener(ListenerAction action) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++)
                action.apply(listeners.get(i));
        }
    }

    public static MainPlayController getInstance() {
        if (instance == null) {
            instance = new MainPlayController();
        }
        return instance;
    }

    /**
     * @param context may be null
     */
    @Deprecated
    public static MainPlayController getInstanceForContext(Context context) {
        return getInstance();
    }

    /**
     * Broadcasts the action without an analytics event name.
     */
    private void broadcastAction(String action) {
        broadcastAndLog(null, null, action);
    }

    /**
     * Sends the action as a broadcast and logs the event when one is given.
     */
    private void broadcastAndLog(String actionEvent,
                                 String actionVal, String action) {
        Intent intent = new Intent(action);
        if (context != null) {
        	context.sendBroadcast(intent);
        }
        if (!StringUtils.isEmpty(actionEvent)) {
            UmengShareHelper.logEventWithValue(actionEvent, actionVal);
        }
    }

    /**
     * Writes the shared play mode first, so observers notified synchronously here read the new
     * value.
     */
    private void setPlayMode(int mode) {
        PlaybackState.mPlayMode = mode;
        MessageManager.getInstance().syncNotify(ObserverType.OBSERVER_PLAY,
                new MessageManager.MessageCallback<PlayMessage>() {
                    @Override
                    public void invoke() {
                        observer.onPlayModeChanged(false);
                    }
                });
    }

    /**
     * A positive sleep time starts the sleep timer with normal play mode,
     * otherwise the timer is cancelled and the given play mode is used.
     */
    public void applySleepSetting(int sleepMinutes, int playMode) {
        if (sleepMinutes > 0) {
            SleepTimer.getInstance().start(false, sleepMinutes);
            setPlayMode(0);
        } else {
            SleepTimer.getInstance().cancel();
            setPlayMode(playMode);
        }
    }

    /**
     * The Handler is created on first use. It always posts, so the runnable runs on a later
     * main-loop turn even when called from the main thread.
     */
    public void runOnMainThread(Runnable r) {
        if (mainHandler == null)
            mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(r);
    }

    /**
     * startService comes before bindService so the service is started, not only bound. Any
     * exception is ignored, and serviceBound then stays false.
     */
    public void connect() {
        if (serviceBound)
            return;
        try {
            context.startService(new Intent(context, PlayService.class));
            context.bindService(new Intent(context,	PlayService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {}
    }

    public void connectQuietly() {
        connectAndPlay(false);
    }

    /**
     * Posted to the main thread because it touches listeners and the notification's RemoteViews.
     * The play/pause icon is swapped and reposted under the same notification id only when a
     * notification exists.
     */
    final void updatePlayState(final boolean paused) {
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                playing = !paused;
                forEachListener(new ListenerAction() {
                    public void apply(StoryPlayback.PlaybackCallbacks l) {
                        l.onPauseChanged(paused);
                    }
                });
                NotificationManager nm = NotificationHelper.getNotificationManager(context);
                Notification noti = NotificationHelper.noti;
                if (noti != null) {
                    if (paused) {
                        noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);
                    } else {
                        noti.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
                    }
                    nm.notify(67329, noti);
                }
            }
        });
    }

    public void disconnectAndExit() {
        disconnect2(true);
    }

    /**
     * Callbacks are cleared before unbinding so no service events reach the controller afterwards.
     * The exit broadcast is sent only when a bound service was actually unbound. serviceBound is
     * reset either way.
     */
    public void disconnect2(boolean isExit) {
        Logger.info(tag, "disconnect()");
        if (service != null) {
            service.clearCallback();
            service.clearPlayListener();
        }
        if (context != null && serviceBound) {
            context.unbindService(serviceConnection);
            Logger.info(tag, "disconnect");
            if (isExit) {
            	// 调用退出
            	Intent intent = new Intent("melnodex.child.story.exit");
            	context.sendBroadcast(intent);
            }
        }
        serviceBound = false;
    }

    public int getPosition() {
        return serviceBound ? service.getPosition() : 0;
    }

    public int getDuration() {
        return serviceBound ? service.getDuration() : 0;
    }

    /**
     * Returns the value cached by onBufferProgress, narrowed to int, not a value queried from the
     * service.
     */
    public int getBufferedPosition() {
        return serviceBound ? (int) bufferedPosition : 0;
    }

    /**
     * The flag is set after connect. If the service is already bound, connect returns early and
     * the flag waits for the next onServiceConnected.
     */
    public void connectAndPlay(boolean play) {
        connect();
        playOnConnect = play;
    }

    public boolean isPlaying() {
        return serviceBound ? service.isPlaying() : false;
    }

    /**
     * Does nothing unless PlaybackState reports something playing.
     */
    public void playNext() {
        if (!PlaybackState.mPlaying)
            return;
        Intent intent = new Intent("melnodex.child.story.forcenext");
        context.sendBroadcast(intent);
        UmengShareHelper.logEventWithValue("ActPlayOperate", "next");
    }

    
    /**
     * Rapid taps are filtered by ActionThrottle. When nothing is playing, a tip is shown instead
     * of toggling: missing SD card, free space at or below 10, or a prompt to choose a song.
     */
    public void togglePlayPause() {
        if (!ActionThrottle.isAllowed("play_pause_btn"))
            return;
        if (!PlaybackState.mPlaying) {
        	if (!SdCardUtils.isMounted()){
        		ToastUtils2.show(AppConstants.TIP_NO_SDCARD_PLAY);
        		return;
        	}
        	if (SdCardUtils.getFreeSpace() <= 10){
                ToastUtils2.show(AppConstants.TIP_NO_SPACE);
        		return;
        	}
            ToastUtils2.show(AppEnvironment.getStringRes(R.string.choose_song_to_play));
            return;
        }
        // The same pause action is also sent by onPlayProgress to pause and by onBufferProgress to
        // resume, so it acts as a toggle.
        broadcastAndLog("ActPlayOperate", "PlayOrPause",
                "melnodex.child.story.pause");
    }

    public void playPrevious() {
        if (!PlaybackState.mPlaying)
            return;

        Intent intent = new Intent("melnodex.child.story.prev");
        context.sendBroadcast(intent);
        UmengShareHelper.logEventWithValue("ActPlayOperate", "prev");
    }

    public void stop() {
    	Intent intent = new Intent("melnodex.child.story.stop");
    	context.sendBroadcast(intent);
    }

    /**
     * Ignored while unbound; the value goes unchanged into the pos extra.
     */
    public void seekTo(int destSeconds) {
        if (serviceBound) {
            sendSeek(destSeconds);
        }
    }

    /**
     * Remove-then-add keeps one entry per listener and moves it to the end. Cached state is
     * replayed at once, so a new screen can draw without waiting for the next event.
     */
    public void addListener(StoryPlayback.PlaybackCallbacks listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        listeners.add(listener);
        listener.onPlayRecord(currentBean, duration, bufferPosition, position,
                bufferDuration, playing, false);
    }

    public void removeListener(StoryPlayback.PlaybackCallbacks l) {
        if (l != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registering playerListener is what routes service events into this controller.
            MainPlayController.this.serviceBound = true;
            MainPlayController.this.service = (PlayService.LocalBinder) binder;
            MainPlayController.this.service.setCallback(MainPlayController.this.playerListener);

            // A pending play request is consumed here, so it fires once per connectAndPlay.
            if (MainPlayController.this.playOnConnect) {
            	MainPlayController.this.playOnConnect = false;
                if (context != null)
                    context.sendBroadcast(new Intent("melnodex.child.story.play"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (MainPlayController.this.service != null) {
            	MainPlayController.this.service.clearCallback();
                MainPlayController.this.service.clearPlayListener();
            }
            MainPlayController.this.service = null;
            MainPlayController.this.serviceBound = false;
        }
    }
    /**
     * True while the user drags the seek bar; onPlayProgress does nothing during the drag.
     */
    private boolean seeking = false;
    private long bufferedPosition;
	private long bufferDuration = 0L;
	/**
	 * Reset to 0 on every touch start, so the release after a touch always passes the 1000 ms
	 * check.
	 */
	private long lastSeekTime = 0;
	long duration = 0L;
	long bufferPosition = 0L;
	private boolean buffering = false;
	/**
	 * Scale shared by toProgress, the seek bar and the buffer thresholds; 200 means the full
	 * length.
	 */
	private final int maxProgress = 200;
    /**
     * Pauses playback when the playhead gets too close to the end of the buffered data. Example:
     * bufferDuration 100000, bufferedPosition 50000 gives 100; duration 100000, pos 48000 gives
     * 96. The gap is 4 × 100000 / 200 = 2000. If that is ≤ BUFFER_PAUSE_LEN and the buffer is
     * below 190, buffering is set and pause is broadcast.
     */
    public void onPlayProgress(long dur, long pos) {
    	// Duration is stored before the early returns, so it updates even while seeking.
    	duration = dur;
    	if (duration <= 0 || this.seeking) {
			return;
		}
    	bufferPosition = pos;
    	if (duration <= 0 || pos < 0) {
			return;
		}
    	int currentProgress = toProgress(duration, pos);
		// Skips when buffering is complete, the buffer length is still unknown (0), or a buffering
		// pause is already in effect.
		if (bufferedPosition == bufferDuration || bufferDuration == 0 || buffering) {
			return;
		}
		int bufferedProgress = toProgress(bufferDuration, bufferedPosition);
		if (currentProgress >= bufferedProgress) {
			return;
		}
		// 执行到这里表明:未曾暂停并且不是seek
    	int diff = bufferedProgress - currentProgress;
		// 分析缓冲是否发生
		long bufferedLength = diff * bufferDuration / maxProgress;
		if (bufferedLength > AppConstants.BUFFER_PAUSE_LEN) {
			return;
		}
		// 缓存条快满了
		if (bufferedProgress >= 190) {
			return;
		}
		// Set before broadcasting so later progress ticks don't send a second pause.
		buffering = true;
		broadcastAction("melnodex.child.story.pause");
    }

    /**
     * Values are stored before the validity check, so later checks see even a negative position.
     */
    public void onBufferProgress(long duration, long curPos) {
		this.bufferDuration = duration;
    	this.bufferedPosition = curPos;
		if (duration <= 0 || curPos < 0) {
			return;
		}
		int bufferedProgress;
		// An exactly equal position maps straight to 200, so the full-buffer test below matches
		// without rounding loss.
		if (duration == curPos)
			bufferedProgress = maxProgress;
		else
			bufferedProgress = (int) (curPos * maxProgress / duration);
		/*
		 * buffering = true表明现在处于暂停播放并且没有发生seek，这个时候才看缓存什么时候开始播放。
		 */
		if (!buffering) {
			return;
		}
		// Uses the play position cached from onTimeUpdate, against the duration from onPrepared.
		int playprogress = toProgress(this.duration, bufferPosition);
		int diff = bufferedProgress - playprogress;
		long len = diff * bufferDuration / maxProgress;
		/**
		 * 缓冲足够或者缓冲已经满啦，开始播放
		 */
		if ( len >= AppConstants.BUFFER_RESUME_LEN || bufferedProgress == maxProgress) {
			Intent intent = new Intent("melnodex.child.story.pause");
            context.sendBroadcast(intent);
			Logger.debug(tag, "sendSeekEvent 6");
			buffering = false;
		}
	}

    /**
     * isPlaying is false while unbound, so this does nothing without a service connection.
     */
    public void pauseIfPlaying() {
    	if (isPlaying()) {
            Intent intent = new Intent("melnodex.child.story.pause");
            context.sendBroadcast(intent);
            UmengShareHelper.logEventWithValue("ActPlayOperate", "VideoPlayOrPause");
		}
	}
   
	// seekbar相关方法
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.lastSeekTime = 0;
		this.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		long current = System.currentTimeMillis();
		long elapsed = current - lastSeekTime;
		if (elapsed > 1000) {
			lastSeekTime = current;
			int currentProgress = seekBar.getProgress();
			int bufferedProgress = seekBar.getSecondaryProgress();
			if (currentProgress < bufferedProgress) {
				long seekPosition = duration * (long)currentProgress / maxProgress;
				// 缓冲已完成
				if (bufferedPosition == bufferDuration) {
					sendSeek((int)seekPosition);
					Logger.debug(tag, "sendSeekEvent 5");
					// 在无缓冲暂停播放并且在预定的缓冲时间内，播放继续
				}else if (!buffering && ((bufferedProgress - currentProgress) * bufferDuration / maxProgress) <= AppConstants.BUFFER_PAUSE_LEN) {
					sendSeek((int)seekPosition);
					Logger.debug(tag, "sendSeekEvent 1");
					// 无缓冲暂停播放,即buffering==true, 在我应该重新开始播放的地方播放
				}else if (buffering && ((bufferedProgress - currentProgress) * bufferDuration / maxProgress) >= AppConstants.BUFFER_RESUME_LEN) {
					sendSeek((int)seekPosition);
					Logger.debug(tag, "sendSeekEvent 2");
				// 直接seek播放
				}else {
					sendSeek((int)seekPosition);
					Logger.debug(tag, "sendSeekEvent 3");
				}
			}else if(currentProgress == maxProgress){
				sendSeek((int)duration);
				Logger.debug(tag, "sendSeekEvent 4");
			}
		}
		this.seeking = false;
	}

	// 工具方法
	private int toProgress(long duration, long curPos) {
		// A zero duration gives 0 instead of dividing by zero. Example: (200000, 50000) gives 50.
		if(duration == 0){
			return 0;
		}
		return (int) (curPos * maxProgress / duration);
	}

	/*
	 * 发送seek消息
	 */
	private void sendSeek(int pos) {
		Intent intent = new Intent("melnodex.child.story.seek");
		// Each seek is sent with local false and the target under pos.
		intent.putExtra("local", false);
		intent.putExtra("pos", pos);
		context.sendBroadcast(intent);
	}

	/**
	 * Receives service callbacks, updates the controller's cache and forwards events. Most
	 * handlers return early while the request type is 19. onChapterChanged always forwards, and
	 * onSeekComplete stores the position before its check.
	 */
	class MainPlayListener implements StoryPlayback.PlaybackCallbacks {
        final MainPlayController controller;

        MainPlayListener(MainPlayController controller) {
            this.controller = controller;
        }

        private boolean shouldIgnore() {
            if (PlaybackState.mRequestType == 19) {
                return true;
            }
            return false;
        }

        @Override
        public void onPlayRecord(final CommonBean bean, final long beanDuration, final long playPosition,
                      final long bufferedPos, final long bufferedDuration, final boolean isPlaying, final boolean refresh) {
            if (shouldIgnore())
                return;
            controller.forEachListener(new ListenerAction() {
                public void apply(StoryPlayback.PlaybackCallbacks l) {
                    if (l != null) {
                        l.onPlayRecord(bean, beanDuration, playPosition, bufferedPos, bufferedDuration, isPlaying, refresh);
                    }
                }
            });
        }

		@Override
		public void onStateChanged(boolean favored, int favCount, int status,
				int likeCount) {
		}

        /**
         * The current item is replaced and reporting re-armed before listeners are told. History
         * is written unless totalPages equals 6.
         */
        @Override
        public void onBookChanged(final boolean local, final CommonBean book) {
            if (shouldIgnore()) {
                return;
            }
            controller.reported = false;
            controller.currentBean = book;
            controller.forEachListener(new ListenerAction() {
				public void apply(StoryPlayback.PlaybackCallbacks l) {
					if (l != null) {
						l.onBookChanged(local, book);
					}
				}
			});
            if (book.totalPages != 6) {
                DatabaseManager.getInstance().getDataHelper()
                        .addHistory(book);
            }
        }

		@Override
		public void onStop() {
			if(shouldIgnore()) {
				return;
			}
			controller.forEachListener(new ListenerAction() {
				public void apply(StoryPlayback.PlaybackCallbacks l) {
					if (l != null) {
						l.onStop();
					}
				}
			});
		}

		@Override
		public void onPlayEnd(final boolean local, final long bufferDuration) {
			if(shouldIgnore()) {
				return;
			}
			// Stores the buffer duration before forwarding, so listeners reading the controller
			// see the new value.
			controller.bufferDuration = bufferDuration;
			controller.forEachListener(new ListenerAction() {
				public void apply(StoryPlayback.PlaybackCallbacks l) {
					l.onPlayEnd(local, bufferDuration);
				}
			});
		}

		/**
		 * Caching, real-play logging and the buffer check run on the calling thread; only the
		 * listener calls are posted to the main thread.
		 */
		@Override
        public void onTimeUpdate(final boolean local, final long position) {
            if (shouldIgnore())
                return;
            controller.bufferPosition = position;
            // 开始播放第5s记录真正播放一次数据
            if (!controller.reported && position > 5000 && controller.currentBean != null) {
                // Any method other than 1001 is reported as 1.
                int method = controller.currentBean.method != 1001 ? 1 : 1001;
                AnalysisLogger.logRealPlay(controller.currentBean.tableId, PlaybackState.mCurBook.tableId,
                        PlaybackState.mCurBook.rootId, method, PlaybackState.mCurBook.frmPath);
                controller.reported = true;
            }
            // Passes the duration cached by onPrepared, so with no duration set onPlayProgress
            // returns early.
            controller.onPlayProgress(controller.duration, position);
            controller.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    controller.forEachListener(new ListenerAction() {
						public void apply(StoryPlayback.PlaybackCallbacks l) {
							l.onTimeUpdate(local, position);
						}
					});
                }
            });
        }

        @Override
        public void onSeekComplete(final boolean local, final long position) {
            // Stored before the ignore check, so addListener replays it even for ignored requests.
            controller.position = position;
            if (shouldIgnore())
                return;
            // The seek position goes in as the buffered position. It overwrites bufferedPosition
            // and can end a buffering pause.
            controller.onBufferProgress(controller.bufferDuration, position);
            controller.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    controller.forEachListener(new ListenerAction() {
						public void apply(StoryPlayback.PlaybackCallbacks l) {
							l.onSeekComplete(local, position);
						}
					});
                }
            });
        }

        @Override
        public void onPauseChanged(final boolean paused) {
            if (shouldIgnore()) {
                return;
            }
            controller.updatePlayState(paused);
        }

        @Override
        public void onPrepared(final boolean local, long duration) {
            if (shouldIgnore()) {
                return;
            }
            // 优先使用当前章节自带的时长
            CommonBean curBook = PlaybackState.getCurrentChapter();
            // A positive count on the current chapter takes precedence over the player's duration,
            // and listeners get the chosen value.
            if (curBook != null && curBook.count > 0) {
                controller.duration = curBook.count;
            } else {
                controller.duration = duration;
            }
            controller.forEachListener(new ListenerAction() {
                public void apply(StoryPlayback.PlaybackCallbacks l) {
                    l.onPrepared(local, controller.duration);
                }
            });
        }

        @Override
        public void onBuffering(final boolean local) {
            if (shouldIgnore()) {
                return;
            }
            controller.forEachListener(new ListenerAction() {
                public void apply(StoryPlayback.PlaybackCallbacks l) {
                    if (l != null) {
                        l.onBuffering(local);
                    }
                }
            });
            // Only local sources restart lyric loading, for the current chapter, after listeners
            // are told.
            if (local) {
            	// 更新歌词
            	LyricLoader.getInstance().setState(Lyrics.FetchState.INITIALIZATION);
            	LyricLoader.getInstance().loadLyric(PlaybackState.getCurrentChapter());
            	
            }
        }

        @Override
        public void onChapterChanged(final boolean local, final CommonBean book, final long playTime) {
            controller.forEachListener(new ListenerAction() {
                public void apply(StoryPlayback.PlaybackCallbacks l) {
                    if (l != null) {
                        l.onChapterChanged(local, book, playTime);
                    }
                }
            });
            // Logged in whole units of playTime / 1000, e.g. 65500 becomes 65, and only for
            // positive times on requests that are not ignored.
            if (playTime > 0 && book != null) {
                if (!shouldIgnore()) {
                    AnalysisLogger.logPlayDuration(book.tableId, playTime / 1000);
                }
            }
        }
	}
}
