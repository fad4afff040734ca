/*
 * Plays one chapter at a time from the shared PlaybackState list. play() first releases any
 * previous player. It then sets byte thresholds from the URL's format, picks a cached or temporary
 * file path and starts a PlayDownloader that reports to a DownloadHandler. When enough bytes have
 * arrived, or the whole file has, a PlayRunnable thread creates a player on that path, retries
 * starting it, records the duration and starts a one-second progress timer. Player completion,
 * player errors and download errors either call play() again or release and broadcast a request
 * for the next chapter. playGeneration is bumped under playLock on every release, so a superseded
 * play thread can detect this and close only its own player.
 */
package com.melnodex.child.story.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.NotificationHelper;

import app.support.AppGate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

public class PlayController {
    private String localPath;
    private String playUrl;
    /**
     * Total byte size of the current download, taken from arg1 of the length message; it stays
     * zero until that message arrives and resetState sets it back to zero.
     */
    private long fileLength;
    /**
     * Bytes downloaded so far, from arg1 of the progress message. It is compared with
     * BUFFER_START_LEN to decide when to start playing and with fileLength to detect a finished
     * download.
     */
    private long downloadedLength;
    /**
     * The active player. Only createPlayer (under playLock) assigns a new one and only
     * releasePlayer (under playLock) clears it; every other method reads it without the lock and
     * checks it for null.
     */
    private AbstractMediaPlayer player;
    private PlayDownloader downloader;
    /**
     * streamPlayer and localPlayer keep the last player of each kind; createPlayer points player
     * at one of them, depending on whether the runnable plays a complete file.
     */
    private AbstractMediaPlayer streamPlayer;
    private AbstractMediaPlayer localPlayer;
    /**
     * Set when a download starts and cleared when a play thread is launched or the player is
     * released. Together with playThreadStarted it keeps the progress handler and the completion
     * check from launching a second play thread for the same play().
     */
    private boolean pendingStart;
    private Timer progressTimer;
    private boolean playThreadStarted;
    /**
     * Counts play() retries after download errors; after two retries the chapter is given up.
     * resetState leaves it alone, so only completion and resetRetries clear it.
     */
    int retryCount;
    /**
     * Counts play() retries after generic player errors, with the same limit of two. It lasts
     * across play() calls until a chapter completes or resetRetries runs.
     */
    int errorRetryCount;
    /**
     * what31Count and what31WindowStart count player errors with what == 31 inside a 5000 ms
     * window that begins at the first such error.
     */
    int what31Count;
    long what31WindowStart;
    long lastErrorTime;
    /**
     * Set after a failed start and read by configureBuffers, where it doubles the start threshold.
     * sendNextBroadcast, the navigation methods and completion clear it.
     */
    private boolean useLargeBuffer;
    static int playSerial;
    private static final String ASL_FAIL = "AslFail";
    private static final String ASL_FAIL_NO_NET = "AslFailNoNet";
    private static final String DOWNLOAD_FAIL = "DownloadFail";
    private static final String START_EXCEPTION = "StartException";
    private static final String PLAYING_ERROR = "PlayingError";
    private static final String TAG = "PlayController";
    private static final int MAX_RETRY_COUNT = 3;
    // message id used to re-check playback once the download has completed; never assigned, so 0
    private static int CHECK_DUR_WHAT;
    private static final int MAX_ERROR_COUNT = 5;
    private static final int WHAT31_MAX_COUNT = 5;
    /**
     * While true, resume() and togglePause() leave a paused player paused; resetState clears it.
     */
    private boolean resumeBlocked;
    /**
     * Byte floors for the thresholds set in configureBuffers: the WMA values are used as minimums,
     * AAC_START_LEN replaces the AAC start threshold outright, and AAC_PAUSE_MIN_LEN is a minimum.
     */
    private static final int WMA_START_LEN = 200000;
    private static final int WMA_PAUSE_LEN = 100000;
    private static final int WMA_RESUME_LEN = 200000;
    private static final int AAC_START_LEN = 130944;
    private static final int AAC_PAUSE_MIN_LEN = 20480;
    private CommonBean currentChapter;
    private Handler downloadHandler;
    private Handler seekHandler;
    /**
     * Chapter duration in the player's position units. play() seeds it from the chapter's count,
     * and PlayRunnable replaces it with the player's reported duration. seekTo treats a seek to
     * exactly this value as the end of the chapter.
     */
    private int totalDuration;
    /**
     * Position that PlayRunnable seeks to right after a successful start when it is non-zero;
     * resetState sets it to zero.
     */
    private int pendingSeek;
    private long lastPosition;
    private StoryPlayback.PlaybackCallbacks playListener;
    private StoryPlayback.LifecycleCallbacks bufferListener;
    private StoryPlayback.BeanCallbacks extraListener;
    int playRetryCount;
    boolean initialized;
    /**
     * Set to downloadedLength when a play thread is launched or the download finishes; reset to
     * zero by resetState.
     */
    private long seekByteOffset;
    /**
     * Estimated bytes played, recomputed each second by the progress timer.
     */
    private int playedBytes;
    private long resumePosition;
    /**
     * Set only by pause(). resume() requires it, so a player paused through togglePause() is not
     * resumed by resume().
     */
    boolean pausedByUser;
    /**
     * Counts in-place seeks made when the player reports completion but isCompleted() is false;
     * the third such seek is the last before the event is treated as an error.
     */
    int seekRetryCount;
    /**
     * Bumped under playLock by each releasePlayer. A PlayRunnable captures it when it is built and
     * compares it later to learn whether it was superseded; volatile lets those unlocked reads see
     * the latest value.
     */
    private volatile int playGeneration;
    /**
     * Guards the generation bump together with the swap of player and progressTimer, so a play
     * thread cannot install a player or timer after a release has started.
     */
    private final Object playLock = new Object();

    /**
     * playRetryCount starts at 1, so PlayRunnable makes one start attempt plus at most two
     * retries: the count goes 1→2→3 and the loop stops at 3.
     */
    public PlayController() {
        this.useLargeBuffer = false;
        this.playListener = null;
        this.bufferListener = null;
        this.extraListener = null;
        this.retryCount = 0;
        this.playRetryCount = 1;
        this.initialized = false;
        this.what31Count = 0;
        this.what31WindowStart = 0L;
        this.lastErrorTime = 0L;
        this.errorRetryCount = 0;
        this.resumePosition = 0L;
        this.playedBytes = 0;
        this.pausedByUser = false;
        this.seekRetryCount = 0;
        this.seekByteOffset = 0;
        // The no-argument Handler binds to the Looper of the thread that builds the controller, so
        // that thread must have one; messages are handled on that thread.
        this.seekHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // This message is sent when a download finishes. If a player already exists it
                    // only logs the position; otherwise it may launch the play thread itself.
                    if (msg.what == CHECK_DUR_WHAT) {
                        if (PlayController.this.player != null) {
                            Logger.i("PlayController", "SeekTO:" + PlayController.this.player.getCurrentPosition());
                        } else if (!PlayController.this.playThreadStarted && PlayController.this.pendingStart && PlayController.this.downloadedLength == PlayController.this.fileLength) {
                            PlayController.this.seekByteOffset = PlayController.this.downloadedLength;
                            PlayController.this.playThreadStarted = true;
                            PlayController.this.pendingStart = false;
                            Logger.i("PlayController", "再Check里启动播放线程");
                            Thread playThread = new Thread(new PlayController.PlayRunnable(true));
                            playThread.setName("PlayRunnable");
                            playThread.start();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        Logger.d("PlayController", "PlayController()");
    }

    /**
     * Thresholds are in bytes, with bitrate in kbps multiplied by 128 bytes per second. Start is 5
     * seconds of audio (10 with useLargeBuffer), pause is 3 and resume is 5. The results are
     * written to static AppConstants fields, which the download handler reads.
     */
    private void configureBuffers(int bitrate, String format) {
        if (this.useLargeBuffer) {
            // Example at 128 kbps for mp3: start 128*5*128 = 81920 bytes (163840 with the large
            // buffer), pause 49152 and resume 81920.
            AppConstants.BUFFER_START_LEN = bitrate * 10 * 128;
        } else {
            AppConstants.BUFFER_START_LEN = bitrate * 5 * 128;
        }
        AppConstants.BUFFER_PAUSE_LEN = bitrate * 3 * 128;
        AppConstants.BUFFER_RESUME_LEN = bitrate * 5 * 128;
        if (format.equals("wma")) {
            AppConstants.BUFFER_START_LEN = Math.max(AppConstants.BUFFER_START_LEN, WMA_START_LEN);
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, WMA_PAUSE_LEN);
            AppConstants.BUFFER_RESUME_LEN = Math.max(AppConstants.BUFFER_RESUME_LEN, WMA_RESUME_LEN);
        } else if (format.equals("aac")) {
            if (this.useLargeBuffer) {
                AppConstants.BUFFER_START_LEN = 5237760L;
            } else {
                AppConstants.BUFFER_START_LEN = AAC_START_LEN;
            }
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, AAC_PAUSE_MIN_LEN);
        }
        Logger.d("PlayController", "start: " + AppConstants.BUFFER_START_LEN + ", pause: " + AppConstants.BUFFER_PAUSE_LEN + ", resume: " + AppConstants.BUFFER_RESUME_LEN);
        Logger.d("PlayController", "bitrate: " + bitrate + " kbps");
    }

    /**
     * Each call builds a new Timer whose task fires every second after a one-second delay, on the
     * timer's own thread. releasePlayer cancels it, and updates happen only while the player is
     * playing.
     */
    private void startProgressTimer() {
        this.progressTimer = new Timer();
        this.progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if ((PlayController.this.player != null) && (PlayController.this.player.isPlaying())) {
                        int curPos = PlayController.this.player.getCurrentPosition();

                        if (PlayController.this.totalDuration != 0) {
                            // fileLength is a long, so the product is computed in long arithmetic
                            // before the cast. For example, 3000000 bytes * 150000 / 600000 =
                            // 750000.
                            PlayController.this.playedBytes = (int)(PlayController.this.fileLength * curPos / PlayController.this.totalDuration);
                        }
                        PlayController.this.notifyProgress(curPos);
                    }
                } catch (Exception e) {
                    PlayController.this.logPlayException(" Mediaplayer Timer Error:", e);
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Tries three locations in order and leaves localPath at the last one tried, even when it
     * returns false; play() then replaces it with the temporary path. The code compares the
     * chapter's totalChapters field with the file's length, so it serves here as the expected byte
     * size.
     */
    private boolean isCacheComplete(String format) {
        // a song the download manager saved (StoryLocalManager: <id>-0 with its media extension)
        this.localPath = DownloadPaths.getDownloadFilePath(this.currentChapter.tableId + "-0", StoryLocalManager.getInstance().getMediaExtension(this.currentChapter));
        // First location: an item the local manager reports as downloaded, named "<tableId>-0"
        // with the manager's media extension.
        if (StoryLocalManager.getInstance().isDownloaded(this.currentChapter.tableId) && new File(this.localPath).length() == this.currentChapter.totalChapters) {
            return true;
        }
        // Second and third locations use the name "<tableId>-<totalChapters>" with the format tag,
        // first through getDownloadFilePath and then through getDownloadPathOrDefault.
        this.localPath = DownloadPaths.getDownloadFilePath(new StringBuilder().append(this.currentChapter.tableId).append("-").append(this.currentChapter.totalChapters).toString(), format);

        File file = new File(this.localPath);
        if ((file.exists()) && (this.currentChapter.totalChapters == file.length())) {
            return true;
        }
        this.localPath = DownloadPaths.getDownloadPathOrDefault(new StringBuilder().append(this.currentChapter.tableId).append("-").append(this.currentChapter.totalChapters).toString(), format);

        file = new File(this.localPath);
        return (file.exists()) && (this.currentChapter.totalChapters == file.length());
    }

    /**
     * Used for hidden chapters. It plays the path stored in the chapter's subtitle field directly,
     * with no download, on a PlayRunnable that uses the complete-file player. It returns silently
     * when no index is set or the list is null or empty.
     */
    private void startPlayFromList() {
        if (PlaybackState.mIndex == -1) {
            return;
        }
        if ((PlaybackState.mChapterList == null) || (PlaybackState.mChapterList.size() == 0)) {
            return;
        }
        this.currentChapter = ((CommonBean)PlaybackState.mChapterList.get(PlaybackState.mIndex));
        this.localPath = this.currentChapter.subtitle;

        Logger.d("PlayController", "启动播放线程");
        PlaybackState.mPlaying = true;
        PlaybackState.mRid = this.currentChapter.tableId;
        // notifyChapterChanged ignores its argument and reports currentChapter.
        notifyChapterChanged(PlaybackState.mRid);
        try
        {
            this.playThreadStarted = true;
            this.pendingStart = false;
            Thread thread = new Thread(new PlayRunnable(true));
            thread.setName("PlayRunnable");
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears useLargeBuffer and the what==31 count, then broadcasts the next-chapter action
     * through PlaybackState.mActivity, which must be set. Whichever receiver handles the broadcast
     * chooses the next chapter.
     */
    private void sendNextBroadcast() {
        this.useLargeBuffer = false;
        this.what31Count = 0;
        Intent intent = new Intent("melnodex.child.story.next");
        PlaybackState.mActivity.sendBroadcast(intent);
    }

    /**
     * Clears per-chapter state only. The retry counters, the what==31 window, pausedByUser,
     * totalDuration and currentChapter are kept; releasePlayer clears pendingStart itself. Nulling
     * downloadHandler stops startDownload from launching another download until play() builds a
     * new handler.
     */
    private void resetState() {
        this.localPath = "";
        this.playUrl = "";
        this.fileLength = 0L;
        this.downloadedLength = 0L;
        this.playThreadStarted = false;
        this.resumeBlocked = false;
        this.pendingSeek = 0;
        this.lastErrorTime = 0L;
        this.initialized = false;
        this.playRetryCount = 1;
        this.seekRetryCount = 0;
        this.downloadHandler = null;
        this.lastPosition = 0L;
        this.seekByteOffset = 0L;
        this.playedBytes = 0;
        this.resumePosition = 0L;
        PlaybackState.mPlaying = false;
    }

    /**
     * Does nothing unless play() has just created downloadHandler. Setting pendingStart afterwards
     * is what allows the handler's progress messages to launch the play thread.
     */
    private void startDownload() {
        Logger.i("PlayController", "DownloadRunnable");
        if (this.downloadHandler != null) {
            this.downloader = new PlayDownloader(this.localPath, this.downloadHandler, this.currentChapter, false);

            this.downloader.startDownloadAsync();
            this.pendingStart = true;
        }
    }

    /**
     * Listeners are told the stop position before the player is released, since it is read from
     * the player. The download is cancelled before the player stops, and state is reset last. Any
     * exception is swallowed. A play thread still starting sees the new generation and closes
     * its own player; the old player is stopped outside playLock, as its threads call back here.
     */
    private void releasePlayer()
    {
        try {
            notifyPlaybackStopped();
            this.pendingStart = false;
            NotificationHelper.showNotification("");
            if (this.downloader != null) {
                this.downloader.stopDownload();
                this.downloader = null;
            }
            AbstractMediaPlayer oldPlayer;
            Timer oldTimer;
            synchronized (this.playLock) {
                this.playGeneration += 1;
                oldPlayer = this.player;
                this.player = null;
                oldTimer = this.progressTimer;
                this.progressTimer = null;
            }
            if (oldPlayer != null) {
                oldPlayer.stop();
                oldPlayer.release();
            }
            if (oldTimer != null) {
                oldTimer.purge();
                oldTimer.cancel();
            }
            resetState();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent calls do not interleave the read and the rewrite. The directory
     * comes from DataPathManager and is created one level deep if missing. The whole file is read
     * and rewritten with the entry appended.
     */
    private synchronized void appendErrorLog(String entry) {
        File logDir = new File(DataPathManager.getPath(10));
        if (!logDir.exists()) {
            logDir.mkdir();
        }

        try
        {
            File savedfile = new File(logDir, "playController_log.txt");
            if (!savedfile.exists()) {
                savedfile.createNewFile();
            }
            BufferedReader reader = new BufferedReader(new FileReader(savedfile));
            String line = new String();
            String log = new String();
            // Each existing line is re-terminated with a newline, so the previous entry ends up on
            // its own line once the next entry is added after it.
            while ((line = reader.readLine()) != null) {
                log = log + line + "\n";
            }
            reader.close();
            log = log + entry;

            Logger.d(TAG, "savedfile==" + savedfile);
            savedfile.createNewFile();

            FileOutputStream out = new FileOutputStream(savedfile);

            out.write(log.getBytes());
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a chapter is skipped. It advances with wrap-around and ignores the play mode.
     * For example, with 4 chapters index 3 becomes 0. Lists of 0 or 1 chapters return without
     * playing.
     */
    public void playNextChapter() {
        this.useLargeBuffer = false;
        this.what31Count = 0;
        Logger.i("PlayController", "下一首");
        if (PlaybackState.mChapterList.size() == 0) {
            return;
        }
        if (PlaybackState.mChapterList.size() == 1) {
        	return;
        }
        PlaybackState.mIndex += 1;
        if (PlaybackState.mIndex > PlaybackState.mChapterList.size() - 1) {
        	PlaybackState.mIndex = 0;
        }
        PlaybackState.mRid = PlaybackState.getCurrentChapterId();

        play();
    }

    /**
     * Returns true only when it actually paused a playing player. Listeners receive
     * onPauseChanged(true), and pausedByUser is set so that resume() will accept the call later.
     */
    public boolean pause() {
        try {
            if (this.player == null) {
                return false;
            }
            if (this.player.isPlaying()) {
                this.player.pause();
                this.pausedByUser = true;
                notifyPlayingChanged(true);
                return true;
            }

            return false;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resumes only a player that pause() paused and that is still paused while resumeBlocked is
     * false; it then reports onPauseChanged(false).
     */
    public boolean resume() {
        try {
            if (this.player == null) {
                return false;
            }
            if ((this.pausedByUser) && (this.player.isPaused()) && (!this.resumeBlocked)) {
                this.player.resume();
                this.pausedByUser = false;
                notifyPlayingChanged(false);
                return true;
            }

            return false;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 while no player exists, for example during buffering or after a release.
     */
    public int getCurrentPosition() {
        if (this.player  == null) {
            return 0;
        }
        return this.player.getCurrentPosition();
    }

    /**
     * Before the player reports a duration, this returns the chapter's count field, which play()
     * copied.
     */
    public int getDuration() {
        return this.totalDuration;
    }
    public boolean isPlaying() {
        if (this.player  == null) {
            return false;
        }
        return this.player.isPlaying();
    }

    /**
     * In play mode 0 it advances with wrap-around; in any other mode play() restarts the chapter
     * at the current index. A single-chapter list returns early only when mRequestType is 19.
     */
    public void skipToNext()
    {
        this.useLargeBuffer = false;
        this.what31Count = 0;
        Logger.i("PlayController", "下一首");
        if (PlaybackState.mChapterList.size() == 0) {
            return;
        }
        if ((PlaybackState.mChapterList.size() == 1) && (PlaybackState.mRequestType == 19)){
            return;
        }

        if (PlaybackState.mPlayMode == 0) {
            PlaybackState.mIndex += 1;
            if (PlaybackState.mIndex > PlaybackState.mChapterList.size() - 1){
                PlaybackState.mIndex = 0;
            }
            PlaybackState.mRid = PlaybackState.getCurrentChapterId();
        }

        play();
    }

    /**
     * Synchronized, so two play() calls cannot interleave their setup. Releasing first bumps the
     * generation, so any play thread from the previous chapter closes its own player instead of
     * installing it.
     */
    public synchronized void play() {
        Logger.d("PlayController", "play()");

        AppConstants.RESTART_APP = false;
        releasePlayer();
        notifyLoadingChanged(true);

        UmengShareHelper.logEventWithValue("PlayAllSrc", ""+PlaybackState.mCurBook.method);

        // A negative index is clamped to the first chapter; an index past the end returns with the
        // loading state still set.
        if (PlaybackState.mIndex < 0) {
            PlaybackState.mIndex = 0;
        }
        if (PlaybackState.mIndex >= PlaybackState.mChapterList.size()) {
            return;
        }
        // A chapter that is not visible is skipped after 500 ms through playNextChapter, which
        // calls play() again; a single-chapter list stops there.
        if (!AppGate.isBeanVisible((CommonBean)PlaybackState.mChapterList.get(PlaybackState.mIndex)))
        {
            ToastUtils2.showLong("需购买VIP才能播放此资源，开始播放下一首");
            MessageManager.getInstance().postDelayed(500, new MessageManager.MessageCallback2() {
                @Override
                public void invoke() {
                    PlayController.this.playNextChapter();
                }
            });
            return;
        }
        HistoryManager.Ins.updateIndex(PlaybackState.mIndex);

        this.currentChapter = ((CommonBean)PlaybackState.mChapterList.get(PlaybackState.mIndex));
        PlaybackState.mRid = PlaybackState.getCurrentChapterId();
        PlaybackState.mPlaying = true;
        // a copy goes to the recent list (addRecent marks the bean it keeps as recent)
        StoryLocalManager.getInstance().addRecent(CommonBean.copy(this.currentChapter));
        
        // Each play() creates a new handler, again bound to the calling thread's Looper. Older
        // handlers can still receive messages, which is why each case checks the chapter id.
        this.downloadHandler = new DownloadHandler();
        // The chapter's count serves as the provisional duration; listeners hear about it only
        // when it is non-zero.
        this.totalDuration = this.currentChapter.count;
        if (this.totalDuration != 0) {
            notifyDurationChanged(this.totalDuration);
        }
        notifyChapterChanged(this.currentChapter.tableId);
        NotificationHelper.showNotification(this.currentChapter.title + "-" + this.currentChapter.artist);

        String tag = "aac";

        this.playUrl = this.currentChapter.getUrl();
        // A URL containing "mp3" anywhere is treated as 128 kbps mp3; any other URL, or a null
        // one, as 48 kbps aac. The same rule picks the extension when the download finishes.
        if ((this.playUrl != null) && (this.playUrl.indexOf("mp3") != -1)) {
            tag = "mp3";
            configureBuffers(128, "mp3");
        } else {
            configureBuffers(48, "aac");
        }
        // Hidden chapters play straight from their stored path. The others always go through the
        // downloader, even when isCacheComplete found a complete file, because only the download
        // messages launch playback on this path.
        if (this.currentChapter.isHidden) {
            startPlayFromList();
        } else {
            if (!isCacheComplete(tag)) {
                this.localPath = DownloadPaths.getTempFilePath(this.currentChapter.tableId + "-" + this.currentChapter.totalChapters, tag);
            }
            Logger.i("PlayController", "开始播放：path " + this.localPath + ",name：" + this.currentChapter.title);

            startDownload();
        }
    }

    /**
     * Returns true when the player is left paused (or neither playing nor paused, or on an
     * exception) and false after resuming or when there is no player. Unlike pause() and resume(),
     * it leaves pausedByUser unchanged.
     */
    public boolean togglePause() {
        try {
            if (this.player == null) {
                return false;
            }
            if (this.player.isPlaying()) {
                this.player.pause();
                notifyPlayingChanged(true);
                return true;
            }
            if ((this.player.isPaused()) && (!this.resumeBlocked)) {
                this.player.resume();
                notifyPlayingChanged(false);
                return false;
            }

            return true;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Steps back one chapter. In play mode 0, index 0 wraps to the last chapter (with 5 chapters
     * it becomes 4); in other modes it stays at 0.
     */
    public void playPrevious() {
        this.useLargeBuffer = false;
        this.what31Count = 0;
        Logger.i("PlayController", "上一首");
        PlaybackState.mIndex -= 1;
        if (PlaybackState.mIndex < 0) {
            if (PlaybackState.mPlayMode == 0) {
                PlaybackState.mIndex = (PlaybackState.mChapterList.size() - 1);
            }
        }
        if (PlaybackState.mIndex < 0) {
            PlaybackState.mIndex = 0;
        }
        play();
    }

    /**
     * releasePlayer stops the download, player and timer and resets per-chapter state; it also
     * nulls player.
     */
    public void stop() {
        releasePlayer();
        try
        {
        	if (this.player != null)
                this.player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A seek to exactly totalDuration counts as the end of the chapter. For example, with
     * totalDuration 300000, seekTo(300000) releases the player, requests the next chapter and
     * returns true. Other seeks need a prepared player that is playing or paused.
     */
    public boolean seekTo(int pos) {
        try {
            if ((pos == this.totalDuration) && (this.totalDuration != 0)) {
                releasePlayer();
                sendNextBroadcast();
                return true;
            }

            if (this.player  == null) {
                return false;
            }
            if (!this.player.isPrepared()) {
                return false;
            }

            if ((this.player.isPlaying()) || (this.player.isPaused())) {
                this.player.seekTo(pos);
                return true;
            }

            return false;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each notify method does nothing when its listener is null. This one reports onPauseChanged,
     * where true means paused.
     */
    void notifyPlayingChanged(boolean playing) {
        if (this.playListener != null)
            this.playListener.onPauseChanged(playing);
    }

    void notifyBufferStart() {
        if (this.bufferListener != null)
            this.bufferListener.onStart();
    }

    /**
     * Duration updates go to onPrepared.
     */
    void notifyDurationChanged(long duration) {
        if (this.playListener != null)
            this.playListener.onPrepared(false, duration);
    }

    /**
     * Errors go to onStateChanged with the caller's three codes.
     */
    void notifyError(int errno, int msgno, int arg1) {
        if (this.playListener != null)
            this.playListener.onStateChanged(false, errno, msgno, arg1);
    }

    /**
     * The total download size goes to onPlayEnd.
     */
    void notifyFileLength(long mFileLength) {
        if (this.playListener != null)
            this.playListener.onPlayEnd(false, mFileLength);
    }

    /**
     * Must run before the player is released, because the position is read from it; without a
     * player the position reported is 0.
     */
    void notifyPlaybackStopped() {
        if (this.playListener != null) {
            int position = 0;
            if (this.player != null) {
                position = this.player.getCurrentPosition();
            }
            this.playListener.onChapterChanged(false, this.currentChapter, position);
        }
    }

    /**
     * Loading state goes to onBuffering.
     */
    void notifyLoadingChanged(boolean loading) {
        if (this.playListener != null)
            this.playListener.onBuffering(loading);
    }

    /**
     * Called from the progress timer thread, so listeners receive onTimeUpdate off the main
     * thread.
     */
    void notifyProgress(long position) {
        if (this.playListener != null)
            this.playListener.onTimeUpdate(false, position);
    }

    void notifyBufferEnd() {
        if (this.bufferListener != null)
            this.bufferListener.onStop();
    }

    /**
     * Downloaded byte counts go to onSeekComplete.
     */
    void notifyDownloadProgress(long downloaded) {
        if (this.playListener != null)
            this.playListener.onSeekComplete(false, downloaded);
    }

    void notifyChapterChanged(int rid)
    {
        if (this.playListener != null)
            this.playListener.onBookChanged(false, this.currentChapter);
    }

    /**
     * Clears both retry counters before releasing, so the next play() starts with the full retry
     * allowance.
     */
    public void resetRetries()
    {
        this.retryCount = 0;
        this.errorRetryCount = 0;
        releasePlayer();
    }

    private void logPlayError(String log) {
        UmengShareHelper.logError("PlayController" + log);
    }

    private void logPlayException(String tag, Exception ex) {
        UmengShareHelper.logException("PlayController" + tag, ex);
    }

    /**
     * Replaces any previous listener; null silences the playback notifications.
     */
    public void setPlayListener(StoryPlayback.PlaybackCallbacks playListenerBk) {
        this.playListener = playListenerBk;
    }

    public void setBufferListener(StoryPlayback.LifecycleCallbacks buffBk) {
        this.bufferListener = buffBk;
    }

    /**
     * A true completion resets every retry counter and requests the next chapter. A false one
     * makes the player seek to its current position, at most three times. After the third such
     * seek, the next event goes to errorListener with what 0 and extra 0, which reaches the
     * generic retry branch and calls play() while errorRetryCount is below 2. With no player and
     * fewer than three seeks, the event is dropped.
     */
    private AbstractMediaPlayer.CompletionCallback completionListener = new AbstractMediaPlayer.CompletionCallback() {
        @Override
        public void onCompletion(AbstractMediaPlayer mp) {
            Logger.d("PlayController", "收到播放器完成播放消息");

            if (mp.isCompleted()) {
                Logger.d("PlayController", "完成播放");

                PlayController.this.retryCount = 0;
                PlayController.this.errorRetryCount = 0;
                PlayController.this.what31Count = 0;

                PlayController.this.useLargeBuffer = false;
                PlayController.this.what31WindowStart = 0L;

                PlayController.this.releasePlayer();
                PlayController.this.sendNextBroadcast();
            } else {
                // not really finished: seek to the current position and retry up to three times
                if ((PlayController.this.player != null) &&
                        (PlayController.this.seekRetryCount < 3)) {
                    PlayController.this.seekRetryCount += 1;
                    Logger.d("PlayController", "不是真完成了，移动到：" + PlayController.this.player.getCurrentPosition());
                    PlayController.this.player.seekTo(PlayController.this.player.getCurrentPosition());
                    return;
                }

                if (PlayController.this.seekRetryCount >= 3) {
                    Logger.d("PlayController", "重试了三次了也不成");
                    PlayController.this.errorListener.onError(mp, 0, 0);
                }
            }
        }
    };

    /**
     * Always returns true. Missing storage, 10 MB or less of free space, or no network each record
     * the chapter id in mErrorList, report an error, release and show a toast, without requesting
     * the next chapter. The listed what/extra pairs after those checks are ignored without any
     * action.
     */
    private AbstractMediaPlayer.ErrorCallback errorListener = new AbstractMediaPlayer.ErrorCallback() {
        @Override
        public boolean onError(AbstractMediaPlayer mp, int what, int extra) {
            Logger.d("PlayController", "收到播放器错误消息：what=" + what + ", extra=" + extra);

            if (!SdCardUtils.isAvailable()) {
                PlayController.this.notifyLoadingChanged(false);
                PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));
                PlayController.this.logPlayError(" Mediaplayer Error: sdcardNotFount");
                PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);
                PlayController.this.releasePlayer();
                ToastUtils2.showShort(AppConstants.TIP_NO_SDCARD_PLAY);
                return true;
            }
            if (SdCardUtils.getFreeSpaceMb() <= 10) {
                PlayController.this.notifyLoadingChanged(false);
                PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));
                PlayController.this.logPlayError(" Mediaplayer Error: noEnoughSpace");

                PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);
                PlayController.this.releasePlayer();
                ToastUtils2.showShort(AppConstants.TIP_NO_SPACE);
                return true;
            }
            if (!NetworkStateUtil.isConnected2()) {
                PlayController.this.notifyLoadingChanged(false);
                PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));
                String tag = " Mediaplayer Error: noNetwork";
                PlayController.this.logPlayError(tag);

                PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);
                PlayController.this.releasePlayer();
                ToastUtils2.showShort(AppConstants.TIP_CHECK_NETWORK);
                return true;
            }
            if (what == -38) {
                return true;
            }
            if (what == 100)
            {
                return true;
            }
            if (what == -2147483648) {
                return true;
            }
            if (what == 44) {
                return true;
            }
            if ((what == -1) && (extra == 0)) {
                return true;
            }
            // Stamped before the what==31 branch, so that branch measures its 5000 ms window from
            // this moment.
            PlayController.this.lastErrorTime = System.currentTimeMillis();
            // Example: a first error at t=0 opens the window with count 1 and calls play(). Errors
            // up to t=5000 raise the count, and the sixth one (count 6 > 5) reports failure and
            // moves on. An error after t=5000 starts a new window with count 1.
            if (what == 31) {
                Logger.d("PlayController", "错误 what == 31");
                if (PlayController.this.what31Count == 0) {
                    PlayController.this.what31WindowStart = PlayController.this.lastErrorTime;
                }
                if (PlayController.this.lastErrorTime - PlayController.this.what31WindowStart <= 5000L) {
                    PlayController.this.what31Count += 1;
                    if (PlayController.this.what31Count > WHAT31_MAX_COUNT) {
                        PlayController.this.logPlayError(" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
                        UmengShareHelper.logEventWithValue("PlayFail", "PlayingError");

                        PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);

                        PlayController.this.what31Count = 0;
                        PlayController.this.what31WindowStart = 0L;
                        PlayController.this.releasePlayer();
                        PlayController.this.sendNextBroadcast();
                    } else {
                        PlayController.this.play();
                    }
                    return true;
                }
                PlayController.this.what31Count = 1;
                PlayController.this.what31WindowStart = PlayController.this.lastErrorTime;
                PlayController.this.play();
                return true;
            }

            // These what/extra pairs restart the chapter without touching any retry counter.
            if ((what == 1) && (extra == 31)) {
                PlayController.this.play();
                return true;
            }
            if ((what == 1) && ((extra == -1004) || (extra == -2147483648))) {
                PlayController.this.play();
                return true;
            }

            // The counter is incremented after play() returns, so the first two generic errors
            // retry and the third reports failure. Since play() does not reset this counter,
            // retries are shared across chapters until a completion or resetRetries().
            if (PlayController.this.errorRetryCount < 2) {
                PlayController.this.play();
                PlayController playRetry2 = PlayController.this;
                playRetry2.errorRetryCount += 1;
            } else {
                PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));

                PlayController.this.logPlayError(" Mediaplayer Error: what == " + what + " && extra == " + extra);
                UmengShareHelper.logEventWithValue("PlayFail", "PlayingError");

                PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);
                PlayController.this.releasePlayer();
                PlayController.this.sendNextBroadcast();
            }
            return true;
        }
    };

    /**
     * Runs on its own thread and owns one start attempt for the generation it captured when built.
     * If a release happens after that, even before run() begins, the runnable counts as stale.
     */
    private class PlayRunnable
            implements Runnable
    {
        /**
         * True selects SystemVideoPlayer for a complete file; false selects NativeAudioPlayer for
         * a file still downloading.
         */
        public boolean fromCache;
        private int generation;
        /**
         * This thread's own player, kept apart from the controller's field so that a stale thread
         * can close it after player has moved on.
         */
        private AbstractMediaPlayer mp;

        public PlayRunnable(boolean cache)
        {
            this.fromCache = cache;
            this.generation = PlayController.this.playGeneration;
        }

        /**
         * The check and the assignment share playLock with releasePlayer, so a release either
         * happens first (mp stays null and run() returns) or sees the new player and stops it.
         */
        private void createPlayer() {
            synchronized (PlayController.this.playLock) {
                if (!isCurrent()) {
                    return;
                }
                if (this.fromCache) {
                    PlayController.this.localPlayer = new SystemVideoPlayer();
                    PlayController.this.player = PlayController.this.localPlayer;
                } else {
                    PlayController.this.streamPlayer = new NativeAudioPlayer();
                    PlayController.this.player = PlayController.this.streamPlayer;
                }
                this.mp = PlayController.this.player;
            }
        }

        private boolean isCurrent() {
            return this.generation == PlayController.this.playGeneration;
        }

        /**
         * Only the current thread may release through the controller; a stale one would stop the
         * newer chapter's player.
         */
        private boolean releaseIfCurrent() {
            if (!isCurrent()) {
                return false;
            }
            PlayController.this.releasePlayer();
            return true;
        }

        /**
         * Closes only this thread's player and swallows failures, since the controller no longer
         * tracks it.
         */
        private void closeStale() {
            try {
                if (this.mp != null) {
                    this.mp.stop();
                    this.mp.release();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void run()
        {
            try {
                Logger.i("PlayController", "PlayRunnable.run()");
                // Loading is cleared before the player is created, because the download has
                // already buffered enough to start.
                PlayController.this.notifyLoadingChanged(false);

                createPlayer();
                if (this.mp == null) {
                    return;
                }
                boolean isStart = false;

                this.mp.setErrorCallback(PlayController.this.errorListener);
                this.mp.setCompletionCallback(PlayController.this.completionListener);

                isStart = this.mp.play(PlayController.this.localPath);

                // Each retry waits 3000 ms, so a failing start can hold this thread for about 6
                // seconds. That is why the generation is checked again afterwards.
                while ((!isStart) && (PlayController.this.playRetryCount < 3)) {
                    Thread.sleep(3000L);
                    PlayController.this.playRetryCount += 1;
                    Logger.d("PlayController", "播放重试 " + PlayController.this.playRetryCount + "次");

                    isStart = this.mp.play(PlayController.this.localPath);
                }
                if (!isCurrent()) {
                    closeStale();
                    return;
                }

                if ((PlayController.this.totalDuration == 0) && (isStart)) {
                    PlayController.this.totalDuration = this.mp.getDuration();
                    PlayController.this.notifyDurationChanged(PlayController.this.totalDuration);
                }

                // On a failed start it flags the large buffer, reports the error and, if still
                // current, releases and requests the next chapter.
                if (!isStart) {
                    UmengShareHelper.logEventWithValue("PlayFail", "StartException");
                    if (PlayController.this.currentChapter != null) {
                        PlayController.this.appendErrorLog("开始播放错误 " + PlayController.this.currentChapter.title);
                        Logger.i("test", "开始播放错误 " + PlayController.this.currentChapter.title);
                    }

                    PlayController.this.useLargeBuffer = true;
                    PlayController.this.notifyError(PlaybackState.mBookId, 0, 4);
                    if (!releaseIfCurrent()) {
                        closeStale();
                        return;
                    }
                    PlayController.this.sendNextBroadcast();
                    return;
                }
                PlayController.this.notifyPlayingChanged(false);
                // A seek requested before the player existed is applied right after a successful
                // start.
                if (PlayController.this.pendingSeek != 0) {
                    PlayController.this.seekTo(PlayController.this.pendingSeek);
                }
                // take the duration reported by the player
                if ((this.mp.getDuration() - PlayController.this.totalDuration <= 120000) || (PlayController.this.totalDuration - this.mp.getDuration() <= 120000) || (PlayController.this.totalDuration == 0)) {
                    PlayController.this.totalDuration = this.mp.getDuration();
                }
                Logger.d("PlayController", "播放器发送音频总时间: " + PlayController.this.totalDuration);
                PlayController.this.notifyDurationChanged(PlayController.this.totalDuration);
                // Starting the timer under playLock means a concurrent release either picks up
                // this timer and cancels it, or has already bumped the generation, in which case
                // no timer is started.
                synchronized (PlayController.this.playLock) {
                    if (!isCurrent()) {
                        closeStale();
                        return;
                    }
                    PlayController.this.startProgressTimer();
                }
            } catch (Exception e) {
                // After an exception it waits 3000 ms and then, if still current, releases and
                // moves on; a stale thread closes only its own player. Failures inside this
                // handler are ignored.
                try {
                    PlayController.this.logPlayException(" MediaPlayerPlayException: ", e);
                    UmengShareHelper.logEventWithValue("PlayFail", "StartException");
                    Thread.sleep(3000L);

                    if (!releaseIfCurrent()) {
                        closeStale();
                        return;
                    }
                    PlayController.this.useLargeBuffer = true;
                    PlayController.this.sendNextBroadcast();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    /**
     * Receives the downloader's length, progress and error messages on the Looper of the thread
     * that called play(). Each case drops messages whose arg2 is not the current chapter's
     * tableId, so a superseded download cannot affect the new chapter.
     */
    private class DownloadHandler extends Handler
    {
        private DownloadHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            try {
                switch (msg.what) {
                    case 134217729:
                        if (PlayController.this.currentChapter.tableId != msg.arg2) {
                            Logger.i("PlayController", "o, 不是这首歌1");
                            return;
                        }
                        // The length arrives in the int arg1, so lengths are limited to the int
                        // range.
                        PlayController.this.fileLength = Integer.valueOf(msg.arg1).intValue();
                        PlayController.this.notifyFileLength(PlayController.this.fileLength);

                        Logger.i("PlayController", "fileLength " + PlayController.this.fileLength + ": download:" + PlayController.this.downloadedLength);

                        break;

                    case 134217730:
                        if (PlayController.this.currentChapter.tableId != msg.arg2) {
                            Logger.i("PlayController", "o, 不是这首歌2");
                            return;
                        }

                        int length = msg.arg1;
                        PlayController.this.downloadedLength = length;
                        PlayController.this.notifyDownloadProgress(PlayController.this.downloadedLength);
                        Logger.i("PlayController", "Downlaodlen " + PlayController.this.downloadedLength);

                        // The play thread is launched once, when the downloaded bytes reach the
                        // start threshold. For example, with the AAC threshold of 130944, progress
                        // of 100000 waits and 140000 launches. The complete-file player is chosen
                        // only if the download is already finished at that moment.
                        if ((!PlayController.this.playThreadStarted) && (PlayController.this.pendingStart) && (PlayController.this.downloadedLength >= AppConstants.BUFFER_START_LEN)) {
                            PlayController.this.seekByteOffset = PlayController.this.downloadedLength;
                            PlayController.this.playThreadStarted = true;
                            PlayController.this.pendingStart = false;
                            Logger.i("PlayController", "启动播放线程");
                            boolean readyOffline = PlayController.this.downloadedLength == PlayController.this.fileLength;

                            Thread playThread = new Thread(new PlayController.PlayRunnable(readyOffline));
                            playThread.setName("PlayNetRunnable");
                            playThread.start();
                        }
                        // On completion, the temporary file is renamed to the download path, and
                        // localPath follows only if the rename succeeds. The handler then asks
                        // seekHandler to launch playback if no thread has started yet, and
                        // detaches itself from the controller.
                        if (PlayController.this.downloadedLength == PlayController.this.fileLength) {
                            String ext = ((PlayController.this.playUrl != null) && (PlayController.this.playUrl.indexOf("mp3") != -1)) ? "mp3" : "aac";
                            String tempPath = DownloadPaths.getTempFilePath(PlayController.this.currentChapter.tableId + "-" + PlayController.this.currentChapter.totalChapters, ext);

                            String downPath = DownloadPaths.getDownloadPathOrDefault(PlayController.this.currentChapter.tableId + "-" + PlayController.this.currentChapter.totalChapters, ext);

                            File tmpFile = new File(tempPath);

                            File downloadFile = new File(downPath);

                            if (tmpFile.renameTo(downloadFile)) {
                                PlayController.this.localPath = downPath;
                            }

                            PlayController.this.seekByteOffset = PlayController.this.downloadedLength;
                            Logger.d("PlayController", "发送CHECK_DUR消息，重新加载,length:" + length + "，mFileLength：" + PlayController.this.fileLength);

                            PlayController.this.seekHandler.sendEmptyMessage(PlayController.CHECK_DUR_WHAT);

                            PlayController.this.downloadHandler = null;
                            return;
                        }

                        break;

                    // Every error for the current chapter records its id in mErrorList. msg.obj is
                    // either the string "cacheFileRemoved" or an Exception, which the final
                    // failure path casts and logs.
                    case 134217731:
                        if (PlayController.this.currentChapter.tableId != msg.arg2) {
                            Logger.i("PlayController", "o, 不是这首歌3");
                            return;
                        }
                        Logger.d("PlayController", "播放控制 收到错误" + msg.obj);

                        PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));

                        // With no player, or a stalled one, errors either restart the chapter or
                        // count toward the two download retries. With a healthy player, only a
                        // removed cache file restarts it and other errors are logged without
                        // further action.
                        if ((PlayController.this.player == null) || (PlayController.this.player.isStalled())) {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                PlayController.this.releasePlayer();
                                ToastUtils2.showShort("缓存文件被删除,重新为您播放");
                                PlayController.this.play();
                                return;
                            }
                            Logger.d("PlayController", "播放控制 收到错误 其他错误");
                            // As in the player-error path, play() runs before the counter is
                            // incremented. The third error reports codes 1 and 9 with the chapter
                            // id, releases and requests the next chapter.
                            if (PlayController.this.retryCount < 2) {
                                PlayController.this.play();
                                PlayController.this.retryCount += 1;
                            } else {
                                PlayController.this.logPlayException(" DownloadFail: media " + PlayController.this.currentChapter.title + "url = " + PlayController.this.playUrl + " error msg: ", (Exception)msg.obj);
                                UmengShareHelper.logEventWithValue("PlayFail", "DownloadFail");

                                if (PlayController.this.currentChapter != null) {
                                    PlayController.this.appendErrorLog("下载中错误 " + PlayController.this.currentChapter.title);
                                    Logger.i("test", "下载中错误 " + PlayController.this.currentChapter.title);
                                }

                                PlayController.this.notifyLoadingChanged(false);

                                PlayController.this.notifyError(PlayController.this.currentChapter.tableId, 1, 9);
                                PlayController.this.releasePlayer();
                                PlayController.this.sendNextBroadcast();
                            }
                        } else {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                Logger.d("PlayController", "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                PlayController.this.releasePlayer();
                                ToastUtils2.showShort("缓存文件被删除,重新为您播放");
                                PlayController.this.play();
                                return;
                            }
                            Logger.d("PlayController", "收到错误 其他");
                            return;
                        }
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }
}
