/*
 * Audio player screen that mirrors the shared player state into a cover, title, seek bar, lyric
 * views and control buttons, and turns taps and seek-bar drags into player commands or seek
 * broadcasts. Player events arrive through PlaybackListener, which stores duration, file length
 * and buffer end and pushes them into updateProgress and updateBuffer. A seek handed in from
 * outside waits in pendingSeek until seekWhenReady sees enough buffered data. Chapters of the
 * current book are fetched page by page through requestChapters and onChaptersLoaded and
 * accumulated per book id in chapterCache. Paging stops once the playing chapter is found or a
 * page comes back empty. Listeners registered in onCreateView are removed again in onDestroy.
 */
package com.melnodex.child.story.ui.frg;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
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
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.media.PlayEventDispatcher;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.media.mgr.PlayingInfoManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.MessageType;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.controller.MediaEventController;
import com.melnodex.child.story.ui.controller.PlayStateManager;
import com.melnodex.child.story.ui.util.ClickGuard;
import com.melnodex.child.story.ui.util.DownloadUtils;
import com.melnodex.child.story.ui.util.PopupHelper;
import com.melnodex.child.story.ui.util.loadImage.CornerTransform;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.util.BufferConfig;
import com.melnodex.child.story.util.DensityUtils;

import check.DownloadChecker;
import format.NumberFormatter;
import observer.PlayObserver;
import worker.BeanWorker;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AudioPlayFrg extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = PlayActivity.class.getSimpleName() + AudioPlayFrg.class.getSimpleName();
    private ViewGroup rootLayout;
    private TextView nameView;
    private ImageView coverView;
    private ImageView downloadView;
    private ImageView playModeView;
    private ImageView listView;
    private SeekBar progressBar;
    private ImageView playView;
    private TextView progressText;
    /**
     * Total playback length reported by player events, in the same units as the positions sent in
     * seek broadcasts; zero or less means unknown, and updateProgress then leaves the bar
     * untouched.
     */
    private long duration;
    public CommonBean currentBook;
    /**
     * Last position accepted by updateProgress; onProgressChanged shows it when the bar changes
     * while the user is not dragging.
     */
    private long position;
    private PlaylistDialog playlistDialog;
    private View videoView;
    private DrawLyricView lyricView;
    private DrawLyricView lyricViewBig;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress skips
     * the bar so player progress does not overwrite the user's drag.
     */
    private boolean isTracking;
    /**
     * Seek bar scale: progress and secondary progress run 0..500, half the 0..1000 scale of
     * pendingSeek, which is why seekWhenReady doubles the secondary progress before comparing.
     */
    private final int maxProgress = 500;
    private int pendingSeek = -1;          // 外部传入的待跳转位置（进度条值 0~1000）
    private boolean lyricShown = true;     // 歌词区当前是否可见
    /**
     * Kept so a new cover-margin animation can cancel a running one, and so onDestroy can stop it.
     */
    private ValueAnimator topMarginAnimator;

    /**
     * Shifts the cover down when lyrics hide (top margin dp(60)) and back up when they show
     * (dp(30)); lyricShown makes repeated callbacks for the same state do nothing.
     */
    private DrawLyricView.LyricListener lyricListener = new DrawLyricView.LyricListener() {
        @Override
        public void onShow() {
            if (!lyricShown) {
                lyricShown = true;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                // Starts from the current margin, so an animation interrupted halfway continues
                // from where it stopped instead of jumping.
                animateTopMargin(lp.topMargin, DensityUtils.dp(30.0F));
            }
        }

        @Override
        public void onHide() {
            if (lyricShown) {
                lyricShown = false;
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                animateTopMargin(lp.topMargin, DensityUtils.dp(60.0F));
            }
        }
    };
    /**
     * Next page index to request, keyed by the id from getCurrentBookId; a book with no entry
     * starts at page 0.
     */
    private HashMap<Integer, Integer> pageByBook = new HashMap<>();
    /**
     * Chapters accumulated over all pages loaded so far, keyed by book id; getChapters and
     * onChaptersLoaded read it.
     */
    private HashMap<Integer, PagedList<CommonBean>> chapterCache = new HashMap<>();
    private int pageSize = 30;

    private void appendChapters(PagedList<CommonBean> chapters) {
        // A later page is appended to the list already cached for this book; the first page's list
        // is stored as it is.
        PagedList<CommonBean> cached = chapterCache.get(getCurrentBookId());
        if (cached != null) {
            cached.addAll(chapters);
            chapters = cached;
        }
        chapterCache.put(getCurrentBookId(), chapters);
    }


    private void onChaptersLoaded(JSONObject obj) {
        // Parses the "list" array of the response; the worker hands each chapter to
        // DownloadManager to cache and save before it goes into the result.
        PagedList<CommonBean> result = (PagedList<CommonBean>) new JsonListParser<>().parse(obj, "list", CommonBeanParser.getInstance(), null, new BeanWorker<CommonBean>() {
            @Override
            public CommonBean work(CommonBean data, Object ext) {
                DownloadManager.getInstance().cacheBean(data);
                DownloadManager.getInstance().saveBean(data);
                return data;
            }
        });
        // An empty page ends the paging chain; without this return, every response would trigger
        // one more requestChapters.
        if (result == null || result.size() == 0) {
            return;
        }
        // The index is in the accumulated list: with 60 chapters already cached and a match at i =
        // 5 of this page, chapterIndex is 65.
        int chapterIndex = -1;
        int currentChapterId = MediaManager.getInstance().getCurrentChapterId();
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).chapterId == currentChapterId) {
                chapterIndex = i + getChapters().size();
                break;
            }
        }
        // Appended only after the search, because the offset above needs the size from before this
        // page is added.
        appendChapters(result);
        if (chapterIndex >= 0) {
            // Plays the whole accumulated list, so chapters from earlier pages stay in the queue
            // around the current one.
            PlayerManager.get(getHostActivity()).play(getChapters(), currentBook, chapterIndex);
            return;
        }
        // Playing chapter not on this page yet, so the next page is fetched; this repeats until it
        // is found or a page is empty.
        requestChapters();
    }

    /**
     * 下载当前正在播放的歌曲
     */
    private void downloadCurrent() {
        // Nothing happens when there is no current bean or its downloadState is 1, the state
        // updateDownloadIcon draws as downloaded.
        CommonBean item = PlayConstants.getCurrentBean();
        if (item != null && item.downloadState != 1) {
            // 已在下载列表中则只做提示
            if (DownloadManager.getInstance().contains(item.id)) {
                ToastUtil.show("已在下载列表中，请稍候");
                return;
            }

            // Checks run in order (already queued, DownloadChecker, conflict with the parent book)
            // and the first failure stops with its own toast, or none from DownloadChecker.
            if (!DownloadChecker.check(item, getHostActivity(), "download")) {
                return;
            }
            CommonBean parent = PlayConstants.getCurrentBook();
            if (DownloadUtils.isConflict(item, parent)) {
                ToastUtil.show(getHostActivity().getResources().getString(R.string.ban_down_audio));
                return;
            }
            ToastUtil.show(AppStrings.getString(R.string.toast_begin_download_song) + item.name);
            // Attaching the controller lets ControllerObserver refresh the download icon while the
            // download progresses; controller is only created in onCreateView.
            item.downloadController = controller;
            DownloadManager.getInstance().download(App.getContext(), item, parent);
            AnalysisLogger.logEvent(46, item.id, parent.id);
        }
    }

    private void seekWhenReady() {
        // needSeek is set when onPlayState reports false; pendingSeek >= 0 means an external seek
        // is still waiting.
        if (needSeek && pendingSeek >= 0) {
            Logger.d(LOG_TAG, "doSeek updateInfoProg: " + pendingSeek + " second: " + progressBar.getSecondaryProgress());
            // Seeks only inside the buffered part, less a 5-unit margin: secondary progress 255
            // gives (255 - 5) * 2 = 500, so pendingSeek 400 passes and with duration 200000 the
            // target is 400 * 200000 / 1000 = 80000.
            if (pendingSeek < (progressBar.getSecondaryProgress() - 5) * 2) {
                needSeek = false;
                long targetPos = pendingSeek * duration / 1000;
                // Cleared before broadcasting so later buffer events do not send the same seek
                // again.
                pendingSeek = -1;
                Logger.d(LOG_TAG, "doSeek newPro: " + targetPos);
                sendSeekBroadcast((int) targetPos);
            }
        }
    }

    /**
     * 分享当前图书
     */
    private void shareCurrent() {
        // Sharing needs the current book; without one the tap is ignored.
        CommonBean parent = PlayConstants.mCurBook;
        if (parent == null) {
            return;
        }
        CommonBean item = PlayConstants.getCurrentBean();
        ShareUtils.share(getHostActivity(), item, parent, 3);
    }

    /**
     * Index in PlayConstants.mChapterList of the chapter PlayingInfoManager reports as playing, by
     * linear search on id; -1 when the list is null, empty or has no match.
     */
    private int findCurrentChapterIndex() {
        List<CommonBean> list = PlayConstants.mChapterList;
        if (list == null || list.size() == 0) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            CommonBean bean = list.get(i);
            if (bean.id == PlayingInfoManager.getInstance().getPlayingInfo().playingChapterId) {
                return i;
            }
        }

        return -1;
    }

    private PagedList<CommonBean> getChapters() {
        // The empty list returned here is not stored, so adding to it does not reach the cache;
        // only appendChapters writes chapterCache.
        PagedList<CommonBean> result = chapterCache.get(getCurrentBookId());
        return result == null ? new PagedList<CommonBean>() : result;
    }

    protected void requestChapters() {
        final int page = getSavedPage();
        CommonBean book = currentBook;
        NetworkRequest request = ApiRequests.getChapterList(book, page, pageSize);
        // The page counter is advanced before the request completes and restored if the request
        // fails, so that page is requested again on the next call. Both the cache and the remote
        // callback feed onChaptersLoaded, so one page may be processed twice.
        savePage(page + 1);
        HttpClient.getInstance().request(request, new NetCallbacks.CacheResultCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                AudioPlayFrg.this.onChaptersLoaded(result);
            }
        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject result) {
                AudioPlayFrg.this.onChaptersLoaded(result);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                savePage(page);
                ToastUtil.showError("请检查网络状态");
            }
        }, false);
    }

    /**
     * Page to request next for the current book, 0 if none was saved yet.
     */
    private int getSavedPage() {
        if (pageByBook.containsKey(getCurrentBookId())) {
            return pageByBook.get(getCurrentBookId());
        }
        return 0;
    }

    /**
     * With no book loaded, paging and the chapter cache are kept under key 0.
     */
    private int getCurrentBookId() {
        CommonBean book = currentBook;
        if (book == null) {
            return 0;
        }
        return book.id;
    }

    /**
     * Text shown above the bar, position and total each passed through NumberFormatter and joined
     * by "/".
     */
    private String formatProgress(long targetPos) {
        return NumberFormatter.format(targetPos) + "/" + NumberFormatter.format(duration);
    }

    private void updateDownloadIcon(CommonBean item) {
        // downloadState 1 selects the downloaded icon; every other value shows the normal download
        // icon.
        int resId = item.downloadState == 1 ? R.drawable.ic_audio_downloaded : R.drawable.ic_audio_down_normal;
        downloadView.setImageResource(resId);
    }

    private void showBean(CommonBean bean) {
        // Resets the bar and text to position 0 with the stored duration before the null check, so
        // a null bean still clears the old progress.
        updateProgress(duration, 0);
        if (bean == null) {
            return;
        }
        nameView.setText(bean.name);
        // Video button visibility follows the bean in PlayConstants, not the bean passed in.
        videoView.setVisibility(CommonBean.hasVideo(PlayConstants.getCurrentBean()) ? View.VISIBLE : View.GONE);
        updateDownloadIcon(bean);
        // A missing cover URL falls back to a bundled default image with the same 8-unit corner
        // rounding.
        String cover = FloatingAudioOuterView.getCoverUrl(bean);
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.getInstance().load(coverView, cover, ImageLoader.placeholderOptions(R.drawable.ic_audio_rec_default, 8));
        } else {
            Glide.with(getContext()).load(R.drawable.ic_audio_play_default).apply(RequestOptions.bitmapTransform(new CornerTransform(8))).into(coverView);
        }
    }

    public static AudioPlayFrg newInstance(int pendingSeek) {
        AudioPlayFrg f = new AudioPlayFrg();
        // currentBook is built from the player's parent book when the fragment is created, so
        // onCreateView can request chapters right away.
        f.initCurrentBean();
        f.pendingSeek = pendingSeek;
        return f;
    }

    /**
     * Only pendingSeek is stored; the chapter list, book and index are not read here.
     */
    public void setPendingSeek(PagedList<CommonBean> chapters, CommonBean currentBook, int chapterIndex, int pendingSeek) {
        this.pendingSeek = pendingSeek;
    }

    /**
     * Target position is in duration units; the receiver of the seek action, with "local" set to
     * false, performs the actual seek.
     */
    private void sendSeekBroadcast(int targetPos) {
        Logger.d(LOG_TAG, "sendSeekEvent: " + targetPos);
        Intent intent = new Intent("melnodex.child.story.seek");
        intent.putExtra("local", false);
        intent.putExtra("pos", targetPos);
        getHostActivity().sendBroadcast(intent);
    }

    private void updatePlayIcon(boolean isPlay) {
        // Player callbacks may arrive before onCreateView has found the button.
        if (playView == null) {
            return;
        }
        playView.setImageResource(isPlay ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

    private void animateTopMargin(int fromDp, int toDp) {
        // A still-running animation would keep writing its own margins, so it is cancelled before
        // the new one starts.
        if (topMarginAnimator != null && topMarginAnimator.isRunning()) {
            topMarginAnimator.cancel();
        }
        topMarginAnimator = ValueAnimator.ofInt(fromDp, toDp);
        topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
                // Each frame writes the margin and sets the params again so the new margin is
                // applied to the layout.
                lp.topMargin = (Integer) animation.getAnimatedValue();
                coverView.setLayoutParams(lp);
            }
        });
        topMarginAnimator.start();
    }

    /**
     * Receives player events from MediaEventController and updates the screen; stays registered
     * from onCreateView until onDestroy.
     */
    class PlaybackListener implements PlayEventDispatcher.PlayStateListener {

        @Override
        public void onMounted(CommonBean curBook2, long total, long pos, long endPos, long fileLen, boolean isSongPlaying, boolean isAdPlaying) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onMounted");
            // duration and fileLength are stored first because showBean and updateBuffer read
            // them.
            duration = total;
            fileLength = fileLen;
            showBean(curBook2);
            updatePlayModeIcon();
            updateBuffer(fileLength, endPos);
            updatePlayIcon(isSongPlaying);
        }

        @Override
        public void onStart(boolean isAudioSong, CommonBean bean) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onStart islocal:" + isAudioSong);
            showBean(bean);
        }

        @Override
        public void onProgress(boolean isAudioSong, long time) {
            updateProgress(duration, time);
        }

        @Override
        public void onBuffer(boolean buffer, long end) {
            // More data is buffered, so a waiting pendingSeek may now fall inside the buffered
            // range.
            updateBuffer(fileLength, end);
            seekWhenReady();
        }

        @Override
        public void onDuration(boolean buffer, long d) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onDuration");
            duration = d;
        }

        @Override
        public void onFileLength(boolean buffer, long len) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onFileLength");
            fileLength = len;
        }

        @Override
        public void onPlayState(boolean play) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onPlayState: " + play);
            updatePlayIcon(!play);
            if (!play) {
                // needSeek is only true after a false play state; a true state clears it, so
                // seekWhenReady then skips pendingSeek.
                needSeek = true;
                seekWhenReady();
            } else {
                needSeek = false;
            }
        }

        @Override
        public void onPlayEvent(boolean isLocalPlayer, int event, int errorId, int state) {
        }

        @Override
        public void onLoading(boolean isBook) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onSwitch(boolean isSongPlaying, CommonBean newBean, long startTime) {
        }
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Updates that came from code, or arrive while the duration is unknown, leave the text
            // alone.
            if (duration <= 0 || !fromUser) {
                return;
            }
            if (isTracking) {
                // Dragged bar value mapped to time: progress 250 with duration 180000 gives 250 *
                // 180000 / 500 = 90000.
                long cp = progress * duration / maxProgress;
                Logger.d(LOG_TAG, "cp: " + cp);
                updateProgressText(cp);
            } else if (position > 0) {
                updateProgressText(position);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Acts only when ClickGuard.check passes for this key with a 1000 ms window;
            // isTracking is still cleared below either way.
            if (ClickGuard.check("onStopTrackingTouch", 1000L)) {
                int pro = seekBar.getProgress();
                int second = seekBar.getSecondaryProgress();
                // Drop point inside the buffered range: each branch below sends a seek to the same
                // newPro.
                if (pro < second) {
                    long newPro = pro * duration / maxProgress;
                    if (bufferedPos == fileLength) {
                        sendSeekBroadcast((int) newPro);
                    } else if (!isBuffering && (second - pro) * fileLength / maxProgress <= BufferConfig.BUFFER_PAUSE_LEN) {
                        sendSeekBroadcast((int) newPro);
                    } else if (isBuffering && (second - pro) * fileLength / maxProgress >= BufferConfig.BUFFER_RESUME_LEN) {
                        sendSeekBroadcast((int) newPro);
                    } else {
                        sendSeekBroadcast((int) newPro);
                    }
                } else if (pro == maxProgress) {
                    sendSeekBroadcast((int) duration);
                }
            }
            // Clearing this lets updateProgress drive the bar again.
            isTracking = false;
        }
    }

    PlayEventDispatcher.PlayStateListener playEventListener = new PlaybackListener();
    /**
     * Set and cleared by PlaybackListener.onPlayState and read by seekWhenReady.
     */
    private boolean needSeek = false;

    private void updateProgressText(long targetPos) {
        progressText.setText(formatProgress(targetPos));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)progressText.getLayoutParams();
        // The text slides along with the position: 45000 of 180000 gives 0.25 after BigDecimal
        // rounding to two places half up; the bias is 0 while duration is 0.
        lp.horizontalBias = duration != 0 ? (float) new BigDecimal(Double.toString(targetPos)).divide(new BigDecimal(Double.toString(duration)), 2, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
        progressText.setLayoutParams(lp);
    }

    protected PlaylistDialog getPlaylistDialog() {
        // Built once and reused: bottom-aligned, width AppStrings.WIDTH and two thirds of
        // AppStrings.HEIGHT.
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(getHostActivity(), R.style.PlaylistDialog, true);
            Window win = playlistDialog.getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams layoutParams = win.getAttributes();
            layoutParams.width = AppStrings.WIDTH;
            layoutParams.height = AppStrings.HEIGHT * 2 / 3;
            win.setAttributes(layoutParams);
        }
        return playlistDialog;
    }

    /**
     * isBuffering and bufferedPos are read by the branches in onStopTrackingTouch; bufferedPos and
     * fileLength are written by updateBuffer.
     */
    private boolean isBuffering = false;
    private long bufferedPos = 0;
    private long fileLength = 0;

    private SeekBar.OnSeekBarChangeListener seekListener = new
            SeekListener();

    public void updateProgress(long d, long pos) {
        // Duration is stored before the early returns, so a call made while dragging still updates
        // it.
        this.duration = d;
        if (duration <= 0) {
            return;
        }

        if (isTracking) {
            return;
        }
        if (progressBar == null) {
            return;
        }

        position = pos;
        if (duration <= 0 || position < 0) {
            progressBar.setProgress(0);
        } else {
            // Position mapped to bar units: 90000 of 180000 gives 90000 * 500 / 180000 = 250.
            progressBar.setProgress((int) (position * maxProgress / duration));
        }
        updateProgressText(position);

    }

    public void updateBuffer(long total, long endTime) {
        fileLength = total;
        bufferedPos = endTime;
        if (fileLength <= 0 || bufferedPos < 0) {
            progressBar.setSecondaryProgress(0);
        } else {
            // A fully loaded file is pinned to the maximum; otherwise 400000 of 1000000 gives 200.
            int bufferProgress = fileLength == bufferedPos ? 500 : (int) (bufferedPos * maxProgress / fileLength);
            progressBar.setSecondaryProgress(bufferProgress);
        }
    }

    private void savePage(int page) {
        // Stored under the current book id, so the page counter follows whichever book currentBook
        // points to.
        pageByBook.put(getCurrentBookId(), page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_audio_play, container, false);
        rootLayout = root.findViewById(R.id.v_root);
        nameView = root.findViewById(R.id.tv_name);
        coverView = root.findViewById(R.id.iv_cover);
        // The download, video and share ids come from a different R class than the other views.
        downloadView = root.findViewById(com.melnodex.games.aiword.R.id.iv_download);
        playModeView = root.findViewById(R.id.iv_circle);
        listView = root.findViewById(R.id.iv_list);
        progressBar = root.findViewById(R.id.v_prog);
        playView = root.findViewById(R.id.iv_play);
        progressText = root.findViewById(R.id.tv_progress);
        videoView = root.findViewById(R.id.v_video);
        lyricView = root.findViewById(R.id.lyric_view);
        lyricViewBig = root.findViewById(R.id.lyric_view_big);
        lyricView.setLyricVisible(true);
        lyricView.setListener(lyricListener);

        root.findViewById(R.id.iv_back).setOnClickListener(this);
        root.findViewById(com.melnodex.games.aiword.R.id.iv_video).setOnClickListener(this);
        root.findViewById(com.melnodex.games.aiword.R.id.iv_share).setOnClickListener(this);
        root.findViewById(R.id.iv_circle).setOnClickListener(this);
        root.findViewById(R.id.iv_pre).setOnClickListener(this);
        root.findViewById(R.id.iv_play).setOnClickListener(this);
        root.findViewById(R.id.iv_next).setOnClickListener(this);
        root.findViewById(R.id.iv_list).setOnClickListener(this);
        root.findViewById(com.melnodex.games.aiword.R.id.iv_download).setOnClickListener(this);
        root.findViewById(R.id.lyric_view).setOnClickListener(this);
        root.findViewById(R.id.lyric_view_big).setOnClickListener(this);
        // On screens at most 1920 high the title is centred on the back button's row with no top
        // margin.
        if (AppStrings.HEIGHT <= 1920) {
            ConstraintLayout.LayoutParams numParams = (ConstraintLayout.LayoutParams)nameView.getLayoutParams();
            numParams.topToTop = R.id.iv_back;
            numParams.bottomToBottom = R.id.iv_back;
            numParams.topMargin = 0;
        }
        // These registrations are paired with the removals in onDestroy.
        MediaEventController.instance().addListener(playEventListener);
        MessageManager.getInstance().register(MessageType.OBSERVER_PLAY, playModeListener);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // currentBook is only set here when created through newInstance; otherwise the first
        // request waits for onHiddenChanged.
        if (currentBook != null) {
            requestChapters();
        }
        // Created last; downloadCurrent attaches it to each new download.
        controller = new DownloadController(new ControllerObserver(this));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listeners and cancelling the animator stops callbacks from reaching views
        // of a destroyed fragment.
        MediaEventController.get(getActivity()).removeListener(playEventListener);
        MessageManager.getInstance().unregister(MessageType.OBSERVER_PLAY, playModeListener);
        if (topMarginAnimator != null) {
            topMarginAnimator.cancel();
            topMarginAnimator = null;
        }
    }

    /**
     * 0 表示列表循环，1表示单曲循环
     */
    public void updatePlayModeIcon() {
        // The PlayStateManager state takes precedence: states 2, 5 and 10 each have their own
        // icon, and only other states fall back to PlayConstants.mPlayMode.
        int state = PlayStateManager.getInstance().getState();
        switch (state) {
            case 2:
                playModeView.setImageResource(R.drawable.icon_playmode_detail_2);
                break;
            case 5:
                playModeView.setImageResource(R.drawable.icon_playmode_detail_5);
                break;
            case 10:
                playModeView.setImageResource(R.drawable.icon_playmode_detail_10);
                break;
            default:
                if (PlayConstants.mPlayMode == 0) {
                    playModeView.setImageResource(R.drawable.icon_playmode_detail_circle);
                } else {
                    playModeView.setImageResource(R.drawable.icon_playmode_detail_single);
                }
                break;
        }
    }

    private void initCurrentBean() {
        // The book copy gets resType 1 and the current bean's parentId as id, so the cache and
        // page keys match the chapters' parent.
        currentBook = CommonBean.from(MediaManager.getInstance().getPlayer().mParentBook);
        currentBook.resType = 1;
        currentBook.id = MediaManager.getInstance().getPlayer().getCurBean().parentId;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MediaEventController.get(getHostActivity()).pause();
        } else {
            // Compares the displayed book and chapter with what PlayingInfoManager reports as
            // playing.
            boolean isSameBook = PlayConstants.mCurBook.id == PlayingInfoManager.getInstance().getPlayingInfo().parentId;
            if (isSameBook) {
                boolean isSameChapter = PlayConstants.getCurrentBean().id == PlayingInfoManager.getInstance().getPlayingInfo().playingChapterId;
                if (isSameChapter) {
                    MediaEventController.get(getHostActivity()).play();
                    // Only values above 0 apply; with pendingSeek 500 and duration 200000 the
                    // target is 100000, and the field is cleared so it runs once.
                    if (pendingSeek > 0) {
                        // 外部传入的进度，单位是0~1000对应0~100%
                         long targetPos = pendingSeek * duration / 1000;
                         pendingSeek = -1;
                        sendSeekBroadcast((int) targetPos);
                    }
                } else {
                    int index = findCurrentChapterIndex();
                    if (index >= 0) {
                        // A copy of the shared list is handed to the player rather than the list
                        // itself.
                        PagedList<CommonBean> chapters = new PagedList<>();
                        chapters.addAll(PlayConstants.mChapterList);
                        PlayerManager.get(getHostActivity()).play(chapters, PlayConstants.mCurBook, index);
                    } else {
                        if (currentBook == null) {
                            initCurrentBean();
                            List<CommonBean> currentChapters = PlayConstants.mChapterList;
                            // The next page is derived from what is already loaded: 75 chapters
                            // with pageSize 30 resume at page 75 / 30 = 2, and the loaded chapters
                            // seed the cache.
                            savePage(currentChapters == null ? 0 : currentChapters.size() / pageSize);
                            PagedList<CommonBean> chapters = new PagedList<>();
                            chapters.addAll(PlayConstants.mChapterList);
                            appendChapters(chapters);
                        }
                        // Pages forward until onChaptersLoaded finds the playing chapter or gets
                        // an empty page.
                        requestChapters();
                    }
                }
            } else {
                // A different book is playing, so currentBook is rebuilt; any cache and page
                // already saved under that book id are reused.
                initCurrentBean();
                requestChapters();
            }
        }
        Logger.d(LOG_TAG, "onHiddenChanged " + hidden);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.melnodex.games.aiword.R.id.iv_video:
                if (!CommonBean.hasVideo(PlayConstants.getCurrentBean())) {
                    ToastUtil.show("这个音频没有视频资源，无法转到视频播放");
                    return;
                }
                // Bar progress turned back into time for the video player: progress 250 with
                // duration 180000 starts the video at 90000.
                long targetPos = duration * progressBar.getProgress() / maxProgress;
                ((PlayActivity)(getHostActivity())).switchToVideo(false, 0, (int)targetPos);
                break;
            case com.melnodex.games.aiword.R.id.iv_share:
                shareCurrent();
                break;
            case com.melnodex.games.aiword.R.id.iv_download:
                downloadCurrent();
                break;
            case R.id.iv_back:
                getHostActivity().finish();
                break;
            case R.id.iv_circle:
                PopupHelper.create(getHostActivity(), true).show(rootLayout);
                break;
            case R.id.iv_pre:
                MediaEventController.get(getHostActivity()).previous();
                break;
            case R.id.iv_play:
                MediaEventController.get(getHostActivity()).play();
                break;
            case R.id.iv_next:
                MediaEventController.get(getHostActivity()).next();
                break;
            case R.id.iv_list:
                List<CommonBean> chapters = PlayConstants.mChapterList;
                // With no chapters the playlist dialog is not shown.
                if (chapters == null || chapters.size() == 0) {
                    ToastUtil.show("暂无播放内容");
                    break;
                }
                getPlaylistDialog().show();
                break;
            case R.id.lyric_view:
                // The enlarged lyric view is only shown when the small one has lyrics.
                if (lyricView.hasLyric()) {
                    lyricViewBig.setLyricVisible(true);
                }
                break;
            case R.id.lyric_view_big:
                lyricViewBig.setLyricVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment through a WeakReference, so the controller's reference does not keep it
     * from being collected; update does nothing once it is gone.
     */
    private static class ControllerObserver implements DownloadController.Callback2 {
        private WeakReference<AudioPlayFrg> frgRef;

        public ControllerObserver(AudioPlayFrg frg) {
            frgRef = new WeakReference<>(frg);
        }

        @Override
        public void update(int pos) {
            if (frgRef.get() != null) {
                // Only a change for the chapter at PlayConstants.mIndex updates the icon.
                if (PlayConstants.mIndex == pos) {
                    frgRef.get().updateDownloadIcon(PlayConstants.getCurrentBean());
                }
            }
        }

        @Override
        public CommonBean getItem(int pos) {
            // Positions given by the controller index PlayConstants.mChapterList.
            return PlayConstants.mChapterList.get(pos);
        }
    }

    private PlayObserver playModeListener = new PlayObserver() {
        @Override
        public void onModeChanged(boolean isSpecialModel) {
            // Changes reported as special mode do not refresh the play-mode icon.
            if (!isSpecialModel) {
                updatePlayModeIcon();
            }
        }
    };

    /**
     * Null until onCreateView runs.
     */
    private DownloadController controller = null;
}
