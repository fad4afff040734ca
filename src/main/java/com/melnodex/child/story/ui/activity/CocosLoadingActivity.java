/*
 * Loading screen that fetches a game package, makes sure its files are on disk, and then hands off
 * to the matching game activity. onCreate reads the game's CommonBean from the intent extras and
 * logs the start, and the first tick of a CountDownTimer calls startDownload. The DownloadTask
 * reports state, progress and errors as messages to DownloadHandler; on completion it calls
 * ResourceCheckCallback, which runs prepareGameResources and applies the outcome through a
 * MessageManager post. Success sets loaded and calls launchGame unless the exit dialog is open
 * (exitPending). Failures open showErrorDialog, whose retry deletes the given files and calls
 * startDownload again.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.IoUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.ZipUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.download.DownloadError;
import com.melnodex.child.story.download.DownloadMessageType;
import com.melnodex.child.story.download.DownloadState;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.download.DownloadTaskInfo;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.core.utils.CountDownTimer;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class CocosLoadingActivity extends BaseActivity {
	private static final String TAG = "CocosLoadingActivity";
	private CommonBean gameBean;
	/**
	 * Public static flag that is set to true only when a Cocos game is launched; nothing in this
	 * class resets it.
	 */
	public static boolean canShowInter = false;

	/**
	 * Filled in by startDownload, then used as the unzip target and as the game_dir extra.
	 */
	private String gameDir = null;
	/**
	 * Becomes true only after prepareGameResources succeeds; launchGame does nothing until then.
	 */
	private boolean loaded = false;
	private DownloadTask downloadTask = null;

	private TextView progressText;

	/**
	 * True while the exit confirmation dialog is showing, so a download that finishes then waits
	 * instead of launching behind the dialog.
	 */
	private boolean exitPending = false;

	/**
	 * Holds the activity only weakly, so a queued message cannot keep a finished activity in
	 * memory; messages that arrive after it is gone are dropped.
	 */
	private static class DownloadHandler extends Handler {
		private WeakReference<CocosLoadingActivity> activityRef;

		public DownloadHandler(CocosLoadingActivity activity) {
			activityRef = new WeakReference<CocosLoadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadTaskInfo info = (DownloadTaskInfo) msg.obj;
			CocosLoadingActivity activity = activityRef.get();
			if (info == null || activity == null)
				return;

			// msg.what must be a valid ordinal of DownloadMessageType, so the sender and this enum
			// must list the types in the same order.
			DownloadMessageType msgType = DownloadMessageType.values()[msg.what];
			switch (msgType) {
				case STATE_CHANGED:
					if (activity.progressText == null)
						return;

					// Completion only changes the text; the launch is driven by
					// ResourceCheckCallback.
					if (info.state == DownloadState.COMPELETED) {
						activity.progressText.setText("正在打开游戏");
					}
					break;
				case PROGRESS_REPORT:
					if(activity.progressText != null){
						activity.progressText.setText("正在加载资源  "+info.getProgress()+"%");
					}
					break;
				case ERROR:
					try {
						// msg.arg1 carries the DownloadError ordinal; a bad value throws inside
						// the try and is only logged.
						DownloadError error = DownloadError.values()[msg.arg1];
						if (error == DownloadError.NOT_ENOUGH_SPACE) {
							activity.showErrorDialog("手机空间不足，无法加载游戏");
							Logger.d("lxpmoon", "手机空间不足，无法加载游戏：");
						} else if (error == DownloadError.NETWORK_UNAVAILABLE) {
							activity.showErrorDialog("请检查手机网络状态");
							Logger.d("lxpmoon", "请检查手机网络状态：");
						} else {
							// For other errors the saved file and the temporary file are passed,
							// so retry deletes both before downloading again.
							activity.showErrorDialog("游戏资源下载失败，是否重试", info.getSavePath(), info.getTempPath());
							Logger.d("lxpmoon", "游戏资源下载失败，是否重试");
						}
						Logger.d("lxpmoon", "未知错误");
					} catch (Exception e) {
						Logger.e(TAG, e);
					}
					break;
			}
		}
	};

	/*
	 * 这个线程用来检测本地文件是否已经下载好
	 */
	private static class ResourceCheckCallback implements Callbacks.ResultCallback {
		private WeakReference<CocosLoadingActivity> activityRef;

		public ResourceCheckCallback(CocosLoadingActivity activity) {
			activityRef = new WeakReference<CocosLoadingActivity>(activity);
		}

		@Override
		public Object onResult(Object result, Object data) {
			// With the activity gone, the check is skipped entirely: no unzip, no dialog and no
			// launch.
			if(activityRef.get() == null){
				return null;
			}
			final boolean success = activityRef.get().prepareGameResources();
			MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
				@Override
				public void invoke() {
					// The weak reference is read again inside the posted block, because the
					// activity may have been released since the check ran.
					if (activityRef.get() == null)
						return;
					if (success) {
						activityRef.get().loaded = true;
						if (!activityRef.get().exitPending) {
							activityRef.get().launchGame();
						}
					} else {
						// Passes the zip path held in subtitle, so retry deletes the zip and
						// downloads it afresh.
						activityRef.get().showErrorDialog("游戏资源加载失败", activityRef.get().gameBean.subtitle);
					}
				}
			});
			return null;
		}
	}

	/**
	 * Picks the DataPathManager type code for the zip folder: 22 when gType is 1, otherwise 14.
	 * getGameDirType below does the same for the unpacked folder, with 21 and 12.
	 */
	public int getZipDirType() {
		return gameBean.gType == 1 ? 22 : 14;
	}

	public int getGameDirType() {
		return gameBean.gType == 1 ? 21 : 12;
	}

	private void startDownload() {
		Logger.d(TAG, "downloadGame");
		// subtitle is overwritten with the local zip path, which prepareGameResources unzips from
		// and the failure dialog deletes. With tableId 42 and version 3, the zip is 42_v3.zip and
		// the game folder is 42_v3, so each version gets its own folder.
		gameBean.subtitle = PathUtils.join(DataPathManager.getPath(getZipDirType()),
				gameBean.tableId + "_v" + gameBean.version + ".zip");
		gameDir = PathUtils.join(DataPathManager.getPath(getGameDirType()), gameBean.tableId + "_v" + gameBean.version);
		// Each call, including each retry, builds a new task that reports to the same handler.
		downloadTask = new DownloadTask(gameBean, handler, new ResourceCheckCallback(this));
		downloadTask.start();
	}

	private void launchGame() {
		if (loaded) {
			// gType 1 opens GameServerActivity when origin is 0 and PortraitGameServerActivity
			// otherwise; any other gType opens CocosGameActivity with the extras it reads in
			// onCreate.
			if (gameBean.gType == 1) {
				Intent htmlIntent = new Intent(this, gameBean.origin==0? GameServerActivity.class:PortraitGameServerActivity.class);
				htmlIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				htmlIntent.putExtra("version", gameBean.version);
				htmlIntent.putExtra("rid", gameBean.tableId);
				htmlIntent.putExtra("PARAM_BEAN", gameBean.toBundle());
				startActivity(htmlIntent);
			} else {
				Intent intent = new Intent(this, CocosGameActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("game_dir", gameDir);
				intent.putExtra("source", AppEnvironment.INSTALL_SOURCE);
				intent.putExtra("vip", UserManager.getInstance().isVip() ? 1 : 0);
				intent.putExtra("rid", gameBean.tableId);
				startActivity(intent);
				canShowInter = true;
			}
			// Stores the game with the current time through insertOrReplace, so playing it again
			// replaces the row with the same key, then posts it on EventBus before closing this
			// screen.
			Game game = Game.fromCommonBean(gameBean);
			game.time = System.currentTimeMillis();
			DatabaseManager.getInstance().getDaoSession().getGameDao().insertOrReplace(game);
			EventBus.getDefault().post(new GameEvents.GameEvent(game));
			finish();
		}
	}

	protected void confirmExit() {
		// Set before the dialog shows, so a download that finishes meanwhile only marks loaded;
		// confirming finishes the activity.
		exitPending = true;
		DuoDialog.create(this, R.id.common_dialog).show("提示", "确定要退出吗？",
				new DialogButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}), new DialogButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitPending = false;
						// If the download has been done, when user cancels exiting, launch game
						if (loaded) {
							launchGame();
						}
					}
				}));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of a back press opens the dialog, and it is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmExit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature are applied before setContentView, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DialogUtils.enterImmersiveMode(getWindow());
		setContentView(R.layout.activity_cocos_game);

		progressText = findViewById(R.id.tv_dload_process);

		Intent intent = getIntent();
		if (intent != null) {
			gameBean = CommonBean.fromBundle(intent.getExtras());
			UmengShareHelper.logEventWithValue("GameClick", gameBean.title);

			UmengShareHelper.logEventWithValue("play_src", "课件");

			// rid stays 0 when guid is empty or not a number, since the parse error is ignored.
			int rid = 0;
			try {
				if (!TextUtils.isEmpty(gameBean.guid)) {
					rid = Integer.parseInt(gameBean.guid);
				}
			} catch (Exception e) {
			}
			AnalysisLogger.logGameStart(
					gameBean.tableId,
					rid, gameBean.rootId, gameBean.method,
					gameBean.frmPath);
		}

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});

		// 首次计数时开始下载，计数超过10次后停止
		new CountDownTimer(new CountDownTimer.TimerCallback() {
			@Override
			public void onTick(CountDownTimer cdt) {
				int count = cdt.getCount();
				if (count == 1) {
					startDownload();
				} else if (count > 10) {
					cdt.stop();
				}
			}
		}).start(100);

		super.onCreate(savedInstanceState);
	}

	/**
	 * A field initializer, so the handler exists before onCreate runs and before startDownload
	 * passes it to the task.
	 */
	private Handler handler = new DownloadHandler(this);

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 检查游戏资源是否正确加载到磁盘
	 */
	@SuppressWarnings("resource")
	private boolean prepareGameResources() {
		// The status text is set through runOnUiThread, so the label updates whichever thread
		// calls this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressText != null) {
					progressText.setText("正在解压游戏资源");
				}
			}
		});
		boolean suc = false;
		// Reuses already unpacked files when the folder's .cfg.dat lists them as name:size lines
		// and each file exists with exactly that size; blank lines are skipped. For example, a
		// line main.js:1024 passes only if gameDir/main.js is 1024 bytes long.
		String confFile = PathUtils.join(gameDir, ".cfg.dat");
		File configFile = new File(confFile);

		if (configFile.exists()) {
			InputStreamReader ir = null;
			BufferedReader in = null;
			boolean fileMiss = false;
			boolean isEmpty = true;
			try {
				ir = new InputStreamReader(new FileInputStream(configFile));
				in = new BufferedReader(ir);
				String line = "";
				while (line != null) {
					line = in.readLine();
					if (line != null && !StringUtils.isEmpty(line.trim())) {
						String[] split = line.trim().split(":");
						long size = -1;
						if (split != null && split.length == 2) {
							String fileName = split[0];
							try {
								size = Long.parseLong(split[1]);
								String filePath = PathUtils.join(gameDir, fileName);
								if (FileUtils.exists(filePath)
										&& size == FileUtils.getFileSize(filePath)) {
									isEmpty = false;
									continue;
								}
							} catch (Exception e) {
								Logger.e("lxpmoon", e);
							}
						}
						// 格式错误或文件缺失/大小不符
						Logger.d(TAG, "set suc false 165");
						fileMiss = true;
						break;
					}
				}
				in.close();
				ir.close();
				in = null;
				ir = null;
				Logger.d(TAG, "set suc !isEmpty :" + !isEmpty);
				// At least one entry must be verified, so a config with only blank lines still
				// leads to an unzip.
				if (!isEmpty && !fileMiss) {
					suc = true;
				}
			} catch (Exception e) {
			} finally {
				if (in != null) {
					IoUtils.closeQuietly(in);
				}
				if (ir != null) {
					IoUtils.closeQuietly(ir);
				}
			}
		}

		if (suc) {
			Logger.d(TAG, "old game is OK!!!");
			suc = true;
		} else{
			try {
				Logger.d(TAG, "unzip game!!!");
				ZipUtils.unzip(gameBean.subtitle, gameDir);
				suc = true;
			} catch (Exception e) {
				suc = false;
				Logger.e(TAG, e);
			}
		}
		return suc;
	}

	/**
	 * Retry deletes each non-empty path in dirs before starting a fresh download, and cancel
	 * closes the screen. Space and network errors pass no paths, so their retry only downloads
	 * again.
	 */
	public void showErrorDialog(String message, final String... dirs) {
		DuoDialog.create(this, R.id.common_dialog).show("提示", message,
				new DialogButton("重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dirs != null) {
							for (int i = 0; i < dirs.length; ++i) {
								if (!StringUtils.isEmpty(dirs[i])) {
									FileUtils.delete(dirs[i]);
								}
							}
						}
						startDownload();
					}
				}), new DialogButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}));
	}
}
