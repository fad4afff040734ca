/*
 * Chooses how the current item plays: from a local download, a finished proxy cache, an unfinished
 * cache, or online through a local HTTP proxy. It reports each outcome to MVCACHE observers
 * through MessageManager callbacks. startCache picks the mode by checking the cache database
 * first, then the MvCacheFile's finished and unfinished URIs, and otherwise requests a URL on a
 * network thread; startPlayRequest then acts on that playMode. initProxyCache creates the
 * MvCacheFile and HttpGetProxy together, and cancelAll releases both. CacheFileListener callbacks
 * update the downloading, cacheComplete and hasError flags, which later calls read; ThreadPool
 * tasks and observer callbacks share these plain fields.
 */
package com.melnodex.child.story.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.mvcache.cache.CacheFileListener;
import com.melnodex.child.story.mvcache.cache.CacheFilterNode;
import com.melnodex.child.story.mvcache.cache.MvCacheFile;
import com.melnodex.child.story.mvcache.cache.MvCacheFileImpl;
import com.melnodex.child.story.mvcache.proxy.HttpGetProxy;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.util.FileUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;
import cache.CacheDbHelper;
import com.melnodex.child.story.messagemgr.observer.MvCacheObserver;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MvCacheManager implements MvCacheController, CacheFileListener {
	private static final String TAG = "Video_mvcachemgr";
	/**
	 * Seven days, 604,800,000 ms, which still fits in an int; resumeAll deletes files in the cache
	 * directory last modified longer ago than this.
	 */
	private static final long CACHE_EXPIRE_MILLIS = 7 * 24 * 60 * 60 * 1000;
	/**
	 * Values of playMode, also sent to observers through setState; startCache assigns each one,
	 * and startPlayRequest, updateCache, clearCache and onCacheError switch on them.
	 */
	static final int STATE_LOCAL_FILE = 1;
	static final int STATE_FINISHED_CACHE = 2;
	static final int STATE_UNFINISHED_CACHE = 3;
	static final int STATE_ONLINE = 4;
	/**
	 * These three are written together by setProxyInfo.
	 */
	public static volatile boolean useWoProxy = false;
	public static volatile String agentIp = "";
	public static volatile int agentPort = 0;

	/**
	 * Static, so resumeAll's old-file sweep is queued at most once in the process, across all
	 * manager instances.
	 */
	private static boolean autoClearStarted;
	boolean playable = false;
	/**
	 * Gates deleteCache's call to startPlayRequest, and is what isCacheFull returns unless the
	 * current bean is the one recorded by hasCache.
	 */
	boolean canRequest = false;
	/**
	 * Set while a play request waits for a playable path; it is cleared when a path is delivered,
	 * and on cancel, error, or when startCache switches bean or url.
	 */
	boolean requesting = false;
	/**
	 * True when the proxy cache holds the whole file, as judged by onCacheSaved comparing sizes,
	 * or set up front by startCache until a branch finds no finished cache.
	 */
	boolean cacheComplete = false;
	/**
	 * True from onCacheCreated or onCacheLoaded until onCacheSaved, onCacheCancelled or
	 * onCacheError.
	 */
	boolean downloading = false;
	/**
	 * Stays set after the first cache error until stopCache clears it; while it is set and no
	 * download runs, startPlayRequest refuses to start.
	 */
	boolean hasError = false;
	/**
	 * Id recorded by hasCache, with 0 meaning none; when it equals the bean being started,
	 * canRequest is forced false and the cache reset is skipped.
	 */
	long lastBeanId = 0;
	CommonBean currentBean;
	Uri currentUri;
	String currentUrl;
	int playMode = STATE_ONLINE;
	HttpGetProxy proxyServer;

	/**
	 * Seeded with the current time and used only to make rename targets in clearCacheDir.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Request counters for trackedRid; requestUrlInThread reads them to decide between a redirect
	 * lookup and giving up.
	 */
	private int successCount = 0, failCount = 0;
	private long trackedRid = 0;

	/**
	 * Limits checkCacheReady to one resume per startCache, which clears it again.
	 */
	boolean continueRequested = false;
	/**
	 * Last progress value sent to observers; -1 means the next onCacheProgress call is always
	 * reported.
	 */
	private int downloadProgress = -1;

	// Rotates the image host index between 1 and 3 on each call.
	public static String nextImageUrl(String rid) {
		final StringBuilder builder = new StringBuilder();
		try {
			builder.append("http://img").append(imgHostIndex + "");
			imgHostIndex++;
			if (imgHostIndex >= 4) {
				imgHostIndex = 1;
			}
			builder.append(".cdn.example:81/wmvpic/").append(rid);
		} catch (Throwable e) {
			return null;
		}
		return builder.toString();
	}

	/**
	 * Shared by all callers of nextImageUrl; it starts at 1 and cycles through 1 to 3.
	 */
	private static volatile int imgHostIndex = 1;

	/**
	 * Creates the cache object and the proxy together on first use, so the proxy wraps that same
	 * MvCacheFile. It then configures both for currentBean and currentUrl, so callers must set
	 * those fields first. Passing false closes the proxy's open sockets, dropping the previous
	 * stream, while true keeps them for a resume.
	 */
	private void initProxyCache(boolean bContinusPlay) throws Exception {
		Logger.debug(TAG, "initProxyCacheObj, bContinusPlay:" + bContinusPlay);
		if (cacheManager == null) {
			MvCacheFileImpl cacheImpl = new MvCacheFileImpl(this);
			cacheManager = cacheImpl;
			proxyServer = new HttpGetProxy(cacheImpl);
		}
		if (proxyServer != null) {
			proxyServer.configure(currentBean, bContinusPlay);
			cacheManager.setMvInfo(currentBean, currentUrl);
			if (!bContinusPlay) {
				proxyServer.closeProxySockets();
			}
		} else {
			throw new Exception("create proxy object exception!");
		}
	}

	/**
	 * Acts on the mode chosen by startCache. It returns false when it gives up, either after an
	 * error with no download running or when no cache object exists, and true otherwise.
	 */
	private boolean startPlayRequest(final CommonBean bean,
			final String currentUrl) {
		// After an error with no download running, observers are told to fall back to online and
		// nothing else happens.
		if (hasError && !downloading) {
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.setState(STATE_ONLINE);
						}
					});
			return false;
		}
		switch (playMode) {
		case STATE_LOCAL_FILE:
			// A local file exists but the database does not mark it cached, so a CacheDownloadTask
			// records it and hands its path to observers.
			if (!CacheDbHelper.getDbCache().isCached(bean, currentUrl)) {
				canRequest = true;
				requesting = true;
				ThreadPool.execute(ThreadPool.TaskType.NORMAL,
						new CacheDownloadTask(this, bean, currentUrl));
			}
			break;
		case STATE_FINISHED_CACHE:
			if (cacheManager == null) {
				return false;
			}
			this.currentBean = bean;
			this.currentUrl = currentUrl;
			cacheComplete = true;
			cacheManager.setMvInfo(bean, currentUrl);
			// The finished file is copied and played on a pool thread, not on the caller's thread.
			ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
				@Override
				public void run() {
					playCachedFile(currentUrl);
				}
			});
			break;
		case STATE_UNFINISHED_CACHE:
			// Only onStart is signalled here; the resume itself happens in checkCacheReady.
			requesting = true;
			playable = false;
			canRequest = true;
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.onStart();
						}
					});
			break;
		case STATE_ONLINE: {
			// The cache became complete, for example when onCacheSaved found matching sizes, so
			// the item plays from the cache instead of waiting for a URL.
			if (cacheComplete) {
				if (cacheManager == null) {
					return false;
				}
				this.currentBean = bean;
				cacheManager.setMvInfo(bean, currentUrl);
				ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
					@Override
					public void run() {
						playCachedFile(currentUrl);
					}
				});
			} else {
				requesting = true;
				playable = false;
				canRequest = true;
				// onStart is sent now only when a download is already running; otherwise
				// onCacheCreated sends it later, because requesting is now set.
				if (downloading) {
					MessageManager.getInstance()
							.notifyObservers(
									ObserverType.OBSERVER_MVCACHE,
									new MessageManager.MessageCallback<MvCacheObserver>() {
										public void invoke() {
											observer.onStart();
										}
									});
				}
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Deletes the path recursively and then handles what is left. Inside a remaining directory it
	 * recurses only into entries with the .dat suffix, and a file that still exists is renamed.
	 */
	private void clearCacheDir(String path) {
		FileUtils.deleteRecursively(path);
		File cacheFile = new File(path);
		if (cacheFile.exists()) {
			if (cacheFile.isDirectory()) {
				File[] cacheFiles = FileUtils.listFilesWithSuffix(path,
						DAT_SUFFIXES);
				for (File file : cacheFiles) {
					clearCacheDir(file.getPath());
				}
			} else {
				// A file that could not be deleted is moved aside under a random unused name.
				String targetDir = FileUtils.getParentPath(path)
						+ File.separator;
				// Example of a collision: if 17.delay exists and the next random int is 42, the
				// candidate becomes 4217.delay; names grow until one is free.
				String targetFile = random.nextInt() + DELAY_SUFFIX;
				while (FileUtils.fileExists(targetDir + targetFile)) {
					targetFile = random.nextInt() + targetFile;
				}
				cacheFile.renameTo(new File(targetDir + targetFile));
			}
		}
	}

	/**
	 * useWoProxy is written last. Because all three fields are volatile, a thread that reads the
	 * new flag also sees the ip and port written before it.
	 */
	public static void setProxyInfo(boolean useProxy, String ip, int port) {
		Logger.debug(TAG, "set proxy info useProxy=" + useProxy + " ip=" + ip
				+ " port=" + port);
		agentIp = ip;
		agentPort = port;
		useWoProxy = useProxy;
		MessageManager.getInstance().notifyObservers(
				ObserverType.OBSERVER_MVCACHE,
				new MessageManager.MessageCallback<MvCacheObserver>() {
					public void invoke() {
						observer.onProxyChanged(useWoProxy);
					}
				});
	}

	protected void playCachedFile(final String type) {
		// Copied to a local variable so that cancelAll nulling the field on another thread cannot
		// break the use below.
		final MvCacheFile manager = cacheManager;
		if (manager == null) {
			return;
		}
		// An empty or null path means there is nothing to play, and observers are told to go
		// online instead.
		final String cachePath = manager.copyFinishedFile();
		if (!TextUtils.isEmpty(cachePath)) {
			MessageManager.getInstance().runInBackground(
					new MessageManager.MessageCallback2() {
						@Override
						public void invoke() {
							// When type is "MP4", an extra "MP4L" entry is saved for the same bean
							// before checkCache records the path.
							if ("MP4".equals(type)) {
								CacheDbHelper.getDbCache().saveEntry(currentBean,
										"MP4L");
							}
							CacheDbHelper.getDbCache().checkCache(currentBean,
									type, cachePath);
						}
					});
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							// The flags change inside the observer callback, together with
							// onPlayUrl, rather than when this method returns.
							requesting = false;
							playable = true;
							canRequest = false;
							observer.onPlayUrl(cachePath);
						}
					});
		} else {
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.setState(STATE_ONLINE);
						}
					});
		}
	}

	/**
	 * Counts outcomes per rid, and a new rid resets both counts. For example, (true,5), (true,5),
	 * (false,5) leaves success 2 and fail 1; a following (true,7) gives 1 and 0. A null suc throws
	 * NullPointerException when it is unboxed.
	 */
	public void recordRequest(Boolean suc, long rid) {
		if (trackedRid != rid) {
			trackedRid = rid;
			successCount = 0;
			failCount = 0;
		}
		if (suc) {
			successCount++;
		} else {
			failCount++;
		}
	}

	@Override
	public boolean checkCacheReady(final CommonBean bean,
			final String currentUrl, final long position) {
		// Acts only in unfinished-cache mode, and only once per startCache; later calls return
		// true and do nothing. position is used only in the log.
		if (playMode != STATE_UNFINISHED_CACHE)
			return false;
		if (this.continueRequested) {
			return true;
		}
		Logger.debug(TAG, "3.continueRequestMVPlayUrl-------------posi:"
				+ position);
		// The flag is set before initProxyCache, so if that init fails, the next call returns true
		// without retrying.
		continueRequested = true;
		cacheComplete = false;
		this.currentBean = bean;
		this.currentUrl = currentUrl;
		try {
			// Passing true keeps the proxy sockets open, so the partly cached stream continues
			// while the mode switches to online.
			initProxyCache(true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		this.playable = true;
		this.canRequest = true;
		playMode = STATE_ONLINE;
		long rid = bean.tableId;
		if (rid == lastBeanId) {
			canRequest = false;
		} else {
			lastBeanId = 0L;
		}
		// Counted as a failure, whereas startCache's online branch counts a success; failCount
		// above 7 triggers the redirect lookup, and above 10 it gives up.
		recordRequest(false, rid);
		requestUrlInThread(currentUrl, bean.tableId, bean.getUrl());
		return true;
	}

	@Override
	public boolean hasCache(CommonBean bean) {
		if (bean == null)
			return false;
		// Returns true for any non-null bean. Its real effect is to record the id that startCache,
		// isCacheFull, deleteCache and checkCacheReady compare against, and to stop caching when
		// that id is the current bean.
		lastBeanId = bean.tableId;
		if (currentBean != null && currentBean.tableId == lastBeanId) {
			canRequest = false;
			if (cacheManager != null)
				cacheManager.cancelCaching();
		}
		return true;
	}

	@Override
	public String getCachePath(CommonBean bean, String currentUrl) {
		String cachePath = null;
		if (bean != null && !TextUtils.isEmpty(currentUrl)) {
			// Example: tableId 42 and totalChapters 3 give "42-3.mp4" in the getPath(13)
			// directory; the path is returned only if that file exists.
			cachePath = DataPathManager.getPath(13)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".mp4";
			File file = new File(cachePath);
			if (file.exists())
				return cachePath;
		}
		return null;
	}

	@Override
	public boolean isCached(CommonBean bean, String currentUrl) {
		File cacheFile;
		// currentUrl is only null-checked and does not enter the path. The same name is looked up
		// first in the getPath(13) directory and then in the getPath(2) directory.
		if (bean == null || currentUrl == null) {
			return false;
		} else {
			boolean isCacheFileExist = false;
			String cacheFilePath = null;
			cacheFilePath = DataPathManager.getPath(13)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".mp4";
			cacheFile = new File(cacheFilePath);
			if (cacheFile.exists()) {
				isCacheFileExist = true;
				return isCacheFileExist;
			}
			cacheFilePath = DataPathManager.getPath(2)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".mp4";
			cacheFile = new File(cacheFilePath);
			isCacheFileExist = cacheFile.exists();
			return isCacheFileExist;
		}
	}

	@Override
	public void startCache(CommonBean bean, String currentUrl) {
		if (bean == null)
			return;
		// requesting is cleared when the bean id differs or the url reference differs from the
		// current one.
		if (currentBean == null || currentBean.tableId != bean.tableId
				|| this.currentUrl != currentUrl) {
			requesting = false;
		}
		currentBean = bean;
		this.currentUrl = currentUrl;
		continueRequested = false;
		// Stays true for the local-file and finished-cache branches; the branches below clear it
		// when no finished cache exists.
		cacheComplete = true;
		Logger.debug(TAG, "name:" + bean.title + ", rid:" + bean.tableId
				+ ", filesize:" + bean.totalChapters);
		Logger.debug(TAG, "online url:" + bean.getUrl());
		currentUri = CacheDbHelper.getDbCache().getCacheUri(bean, currentUrl);
		if (currentUri != null) {
			playMode = STATE_LOCAL_FILE;
			playable = true;
			// Requests stay allowed only while the database does not mark the item cached, which
			// lets startPlayRequest queue a CacheDownloadTask.
			canRequest = !CacheDbHelper.getDbCache().isCached(bean, currentUrl);
			Logger.debug(TAG, "1.本地已有下载文件，downCacheFileReturn:"
					+ currentUri.toString());
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.onLocalFileReady(currentUri);
						}
					});
		} else {
			try {
				// If init fails, the method returns without changing playMode or notifying anyone.
				initProxyCache(false);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The cache state is reset unless hasCache already recorded this bean.
			if (lastBeanId != bean.tableId) {
				cacheManager.reset(false);
			}
			final Uri finishUri = cacheManager.getFinishUri();
			currentUri = finishUri;
			if (finishUri != null) {
				playMode = STATE_FINISHED_CACHE;
				playable = true;
				canRequest = true;
				Logger.debug(TAG, "2.本地有完整缓存文件，getFinishedCacheFile:"
						+ currentUri.toString());
				MessageManager.getInstance().notifyObservers(
						ObserverType.OBSERVER_MVCACHE,
						new MessageManager.MessageCallback<MvCacheObserver>() {
							public void invoke() {
								observer.onCacheReady(finishUri, true);
							}
						});
			} else {
				cacheComplete = false;
				currentUri = cacheManager.getUnfinishUri();
				if (currentUri != null) {
					this.playMode = STATE_UNFINISHED_CACHE;
					this.playable = true;
					canRequest = true;
					Logger.debug(TAG, "3.本地有未完成缓存文件，getUnfinishCacheFile:"
							+ currentUri.toString());
					MessageManager.getInstance().notifyObservers(
							ObserverType.OBSERVER_MVCACHE,
							new MessageManager.MessageCallback<MvCacheObserver>() {
								public void invoke() {
									observer.onCacheReady(currentUri, false);
								}
							});
				} else {
					playMode = STATE_ONLINE;
					playable = true;
					canRequest = true;
					// When hasCache recorded this bean, the URL is still requested but canRequest
					// stays false; otherwise the recorded id is dropped.
					if (bean.tableId == lastBeanId) {
						canRequest = false;
					} else {
						lastBeanId = 0L;
					}
					Logger.debug(TAG, "4.没有下载文件也没有缓存，准备下载");
					// Counted as a success, so repeated starts of the same rid switch to a
					// redirect URL from the second start on and give up from the sixth.
					recordRequest(true, bean.tableId);
					requestUrlInThread(currentUrl, bean.tableId, bean.getUrl());
				}
			}
		}
	}

	@Override
	public void stopCache(CommonBean bean, String currentUrl) {
		// lastBeanId is cleared before startCache, so that startCache neither skips the cache
		// reset nor forces canRequest off.
		downloadProgress = -1;
		lastBeanId = 0L;
		if (hasError && cacheManager != null) {
			hasError = false;
			cacheManager.reset(false);
		}
		startCache(bean, currentUrl);
		// Set after startCache because its branches set playable to true; startPlayRequest then
		// acts on the freshly chosen playMode.
		requesting = true;
		playable = false;
		startPlayRequest(bean, currentUrl);
	}

	@Override
	public boolean isCacheEnabled() {
		if (cacheComplete) {
			return true;
		}
		return downloading;
	}

	@Override
	public boolean isCacheFull() {
		// The bean recorded by hasCache always reports false; any other bean reports canRequest.
		if (currentBean != null && currentBean.tableId == lastBeanId) {
			return false;
		}
		return canRequest;
	}

	@Override
	public boolean canPlayOffline(CommonBean bean) {
		if (isCached(bean, "MP4")) {
			return true;
		}
		if (isCached(bean, "MP4L")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteCache(CommonBean bean, String currentUrl) {
		// Returns true without a new request while one is already pending, false for the bean
		// hasCache recorded or when requests are off, and otherwise the result of
		// startPlayRequest.
		if (canRequest) {
			if (requesting) {
				return true;
			}
			if (bean != null && bean.tableId == lastBeanId) {
				return false;
			}
			return startPlayRequest(bean, currentUrl);
		}
		return false;
	}

	@Override
	public void resumeAll() {
		if (autoClearStarted) {
			return;
		}
		autoClearStarted = true;
		ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, deleting files in the getPath(13) directory older than
				// CACHE_EXPIRE_MILLIS and logging how many were deleted.
				File[] cacheFiles = FileUtils
						.listFiles(DataPathManager
								.getPath(13));
				if (cacheFiles != null && cacheFiles.length > 0) {
					int fileCounter = 0;
					try {
						for (int i = cacheFiles.length - 1; i >= 0; i--) {
							File file = cacheFiles[i];
							if (System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRE_MILLIS) {
								fileCounter++;
								file.delete();
							}
						}
						Logger.debug(TAG, "-----autoClearOldCacheFiles--count="
								+ fileCounter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void pauseAll() {
		// Removes the whole getPath(13) cache directory through clearCacheDir.
		clearCacheDir(DataPathManager
				.getPath(13));
	}

	@Override
	public void cancelAll() {
		// Both objects are nulled so that the next initProxyCache creates a new pair.
		if (cacheManager != null) {
			cacheManager.release();
			cacheManager = null;
		}
		if (proxyServer != null) {
			proxyServer.stop();
			proxyServer = null;
		}
		// playMode, hasError, downloading and currentUrl are left as they were.
		requesting = false;
		playable = false;
		canRequest = false;
		cacheComplete = false;
		lastBeanId = 0;
		currentBean = null;
		currentUri = null;
	}

	@Override
	public void onCacheLoaded(CacheFilterNode node, final long size) {
		downloading = true;
		MessageManager.getInstance().notifyObservers(
				ObserverType.OBSERVER_MVCACHE,
				new MessageManager.MessageCallback<MvCacheObserver>() {
					public void invoke() {
						observer.onFileSize(size);
					}
				});
	}

	@Override
	public void onCacheProgress(CacheFilterNode node, final int progress) {
		// Only changes are reported, so progress values 10, 10, 11 send 10 and 11. The callback
		// reads the field when it runs, so it may report a newer value than this call had.
		if (downloadProgress != progress) {
			downloadProgress = progress;
			Logger.debug("CacheDown", "---downloadCacheProcess-------"
					+ progress + "--------------------");
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.onDownloadProgress(downloadProgress);
						}
					});
		}
	}

	@Override
	public void onCacheCreated(CacheFilterNode node) {
		downloading = true;
		if (requesting) {
			// Set to 0 so that a following progress report of 0 is not sent again after onStart.
			downloadProgress = 0;
			Logger.debug("CacheDown", "---startCacheFile---" + node.toString());
			MessageManager.getInstance().notifyObservers(
					ObserverType.OBSERVER_MVCACHE,
					new MessageManager.MessageCallback<MvCacheObserver>() {
						public void invoke() {
							observer.onStart();
						}
					});
		}
	}

	@Override
	public void onCacheSaved(CacheFilterNode node) {
		downloading = false;
		if (node == null)
			return;
		// The cache is complete only when the cached bytes equal the content size; 5,000 of 8,000
		// bytes leaves it incomplete and nothing plays.
		this.cacheComplete = node.cacheFileSize == node.urlContentSize;
		if (!cacheComplete) {
			return;
		}
		if (requesting) {
			Logger.debug("CacheDown", "---endCacheFile---" + node.toString());
			// node.quality serves as the type, so an "MP4" node also gets the "MP4L" database
			// entry; playCachedFile runs on this listener's thread.
			playCachedFile(node.quality);
			requesting = false;
		}
	}

	@Override
	public void onCacheCancelled(CacheFilterNode node) {
		downloading = false;
		requesting = false;
	}

	@Override
	public void onCacheError(CacheFilterNode node, Exception e) {
		downloading = false;
		// Observers are told to go online only for the first error, and only while a request is
		// pending.
		if (!hasError) {
			if (requesting) {
				MessageManager.getInstance().notifyObservers(
						ObserverType.OBSERVER_MVCACHE,
						new MessageManager.MessageCallback<MvCacheObserver>() {
							public void invoke() {
								observer.setState(STATE_ONLINE);
							}
						});
			}
		}
		hasError = true;
		requesting = false;
		// playable becomes true in every mode; requests stay allowed only in the local-file and
		// finished-cache modes, the same table that clearCache applies.
		switch (playMode) {
		case STATE_LOCAL_FILE:
			playable = true;
			canRequest = true;
			break;
		case STATE_FINISHED_CACHE:
			playable = true;
			canRequest = true;
			break;
		case STATE_UNFINISHED_CACHE:
			playable = true;
			canRequest = false;
			break;
		case STATE_ONLINE: {
			playable = true;
			canRequest = false;
		}
			break;
		}
	}

	@Override
	public int getCacheCount() {
		return 0;
	}

	@Override
	public void updateCache(CommonBean bean, String currentUrl) {
		if (bean == null) {
			return;
		}
		if (currentUrl == null) {
			return;
		}
		String temp = null;
		// Deletes the file for the current mode: the getPath(2) .mp4 for a local file, the
		// getPath(13) .mp4 for a finished cache, the getPath(13) .cat for an unfinished cache, and
		// nothing when online.
		switch (playMode) {
		case STATE_LOCAL_FILE:
			temp = DataPathManager
					.getPath(2)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".mp4";
			break;
		case STATE_FINISHED_CACHE:
			temp = DataPathManager
					.getPath(13)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".mp4";
			break;
		case STATE_UNFINISHED_CACHE:
			temp = DataPathManager
					.getPath(13)
					+ bean.tableId
					+ "-"
					+ bean.totalChapters
					+ ".cat";
			break;
		case STATE_ONLINE:
			break;
		}
		if (temp != null) {
			File file = new File(temp);
			if (file.exists()) {
				Logger.debug(TAG, "--checkCacheFileIsValid-deleted--bad--file---"
						+ temp);
				file.delete();
			}
		}
	}

	@Override
	public void clearCache() {
		if (cacheManager != null) {
			cacheManager.cancelCaching();
		}
		switch (playMode) {
		case STATE_LOCAL_FILE:
			playable = true;
			canRequest = true;
			break;
		case STATE_FINISHED_CACHE:
			playable = true;
			canRequest = true;
			break;
		case STATE_UNFINISHED_CACHE:
			playable = true;
			canRequest = false;
			break;
		case STATE_ONLINE:
			playable = true;
			canRequest = false;
			break;
		}
	}

	@Override
	public boolean isDownloading() {
		// Returns false while a request is pending; in online or unfinished mode without a
		// complete cache it returns playable, and otherwise true.
		if (requesting) {
			return false;
		}
		if (playMode != STATE_LOCAL_FILE && playMode != STATE_FINISHED_CACHE
				&& !cacheComplete) {
			return playable;
		}
		return true;
	}

	@Override
	public boolean isPaused() {
		switch (playMode) {
		case STATE_UNFINISHED_CACHE:
		case STATE_ONLINE:
			return requesting;
		default:
			return false;
		}
	}

	@Override
	public boolean isWifiOnly() {
		// True only in local-file mode with requests disabled.
		return playMode == STATE_LOCAL_FILE && !canRequest;
	}

	@Override
	public boolean isCacheFinished(CommonBean bean, String currentUrl) {
		// Clears requesting and returns false for any input.
		requesting = false;
		return false;
	}

	/**
	 * Null until initProxyCache creates it and again after cancelAll.
	 */
	MvCacheFile cacheManager;

	/**
	 * Used only by clearCacheDir: .dat selects which directory entries to recurse into, and .delay
	 * ends the rename targets.
	 */
	private static String DAT_SUFFIX = ".dat";
	private static String DELAY_SUFFIX = ".delay";
	private static String[] DAT_SUFFIXES = new String[] { DAT_SUFFIX };

	/**
	 * Runs on the NET pool. It checks connectivity and the request counters, may fetch a redirect
	 * URL, may resolve a 301 or 302 by hand, then wraps the result in a proxy URL and reports
	 * onUrlReady or onUrlFailed.
	 */
	public void requestUrlInThread(final String apiUrl, final long rid,
			final String onlineUrl) {
		ThreadPool.execute(ThreadPool.TaskType.NET, new Runnable() {
			@Override
			public void run() {
				String newUrl = onlineUrl;
				if (!NetworkStateUtil.isConnected2()) {

					MessageManager.getInstance().notifyObservers(
							ObserverType.OBSERVER_MVCACHE,
							new MessageManager.MessageCallback<MvCacheObserver>() {
								public void invoke() {
									observer.onUrlFailed(3);
								}
							});
					return;
				}
				// Example: after the sixth startCache for the same rid, successCount is 6, so the
				// request ends here with onUrlFailed(3) and no network call.
				if (
				successCount > 5 || failCount > 10) {
					MessageManager.getInstance().notifyObservers(
							ObserverType.OBSERVER_MVCACHE,
							new MessageManager.MessageCallback<MvCacheObserver>() {
								public void invoke() {
									observer.onUrlFailed(3);
								}
							});
					return;
				}
				// After repeated requests for the same resource, ask for an alternative download address.
				if (successCount > 1 || failCount > 7) {
					// The play_from extra only decides whether an analytics log is sent; the
					// redirect lookup runs either way, and an empty result falls back to
					// onlineUrl.
					if (App.getApplicationInstance().getExtra("play_from") != null) {
						AnalysisLogger
								.sendKeyValueLog("play_get_new_url",
										(String) App.getApplicationInstance()
												.getExtra("play_from"), "&rid="
												+ rid);
					}
					newUrl = ServerApi.getRedirectUrl(onlineUrl);
					if (!StringUtils.isEmpty(newUrl)) {
						Logger.debug(TAG, "切换新的下载地址，：" + newUrl);
					} else
						newUrl = onlineUrl;
				}
				// A null proxyServer, for example after cancelAll, ends the request with
				// onUrlFailed(1).
				if (TextUtils.isEmpty(newUrl)
						|| MvCacheManager.this.proxyServer == null) {
					MessageManager.getInstance().notifyObservers(
							ObserverType.OBSERVER_MVCACHE,
							new MessageManager.MessageCallback<MvCacheObserver>() {
								public void invoke() {
									observer.onUrlFailed(1);
								}
							});
					return;
				}
				Logger.debug(TAG, "4.threadRequestMVUrl, online url:" + newUrl);
				String localhost = null;
				// Resolve a CDN redirect manually so the proxy gets the final location.
				try {
					// Mode 0 skips this step; any other mode opens the URL without following
					// redirects, and mode 2 sends HEAD. Only a 301 or 302 replaces newUrl, with
					// the Location header, and exceptions leave newUrl unchanged.
					int mode = AppConfig.SERVER_CONF.getDeal302();

					if (mode != 0) {
						URL postUrl = new URL(newUrl);
						HttpURLConnection conn = (HttpURLConnection) postUrl
								.openConnection();
						conn.setInstanceFollowRedirects(false);
						if (mode == 2)
							conn.setRequestMethod("HEAD");

						if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
								|| conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
							newUrl = conn.getHeaderField("Location");
							Logger.info(TAG, "cdn url 302跳转，location:" + newUrl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The host is used only for the analytics events below; a parse failure leaves
					// it null, and the events are then skipped.
					localhost = Uri.parse(newUrl).getHost();
					Logger.info(TAG, "local host:" + localhost);
				} catch (Exception e) {
				}

				// proxyServer is read again because cancelAll may have nulled it since the earlier
				// check.
				String proxyUrl = MvCacheManager.this.proxyServer != null ? MvCacheManager.this.proxyServer
						.buildProxyUrl(newUrl) : null;

				final String proxyUrlFinal = proxyUrl;
				final String localhostFinal = localhost;
				MessageManager.getInstance().notifyObservers(
						ObserverType.OBSERVER_MVCACHE,
						new MessageManager.MessageCallback<MvCacheObserver>() {
							public void invoke() {
								// An empty proxy URL reports failure 1 with a host_fail event;
								// otherwise observers receive the parsed proxy URI with a host_suc
								// event.
								if (TextUtils.isEmpty(proxyUrlFinal)) {
									observer.onUrlFailed(1);
									if (localhostFinal != null) {
										UmengShareHelper.logEventWithValue(
												"host_result", localhostFinal
														+ "_fail");
									}
								} else {
									observer.onUrlReady(Uri
											.parse(proxyUrlFinal));
									if (localhostFinal != null) {
										UmengShareHelper.logEventWithValue(
												"host_result", localhostFinal
														+ "_suc");
									}
								}
							}
						});
			}
		});
	}
}
