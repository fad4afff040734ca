/*
 * Drives the audio playback screen: it shows the title, cover, lyrics, play-mode icon, a progress
 * bar with the buffered amount as secondary progress, and the control buttons. Player events
 * arrive through PlayEventListener, which is registered with MainPlayController while the view
 * exists, and through a PlayMessage observer. Seeks go out as "melnodex.child.story.seek"
 * broadcasts. A pending start position from newInstance or onPlayListReady is applied once
 * playback resumes and the buffer covers it. Chapters of the current album are paged from the
 * server, and the next page number and loaded list are kept per book id in two maps. Each page is
 * scanned for the playing id to launch playback at the right index.
 */
package com.melnodex.child.story.ui.fragment;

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
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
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
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.lyric.DrawLyricView;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.media.mgr.DefaultPlayerManager;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayModeController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.util.DownloadChecker;
import com.melnodex.child.story.ui.util.PlayModePopup;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.RoundedCornerTransformation;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.util.AppConstants;
import app.display.DensityUtils;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;
import app.support.AppGate;
import app.codec.DateTextUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AudioPlayFragment extends InputMethodFragment implements View.OnClickListener {
    private static final String LOG_TAG = PlayActivity.class.getSimpleName() + AudioPlayFragment.class.getSimpleName();
    private ViewGroup rootView;
    private TextView titleText;
    private ImageView coverImage;
    private ImageView playModeButton;
    private View videoButtonView;
    private PlaylistDialog playlistDialog;
    private DrawLyricView lyricView;
    private DrawLyricView bigLyricView;
    private ValueAnimator coverAnimator;
    /**
     * Track length in milliseconds, the same unit formatProgress and the seek math use. It is
     * overwritten by updateProgress, onPrepared and onPlayRecord. While it is zero or negative,
     * progress updates and drag handling do nothing.
     */
    private long duration;
    /**
     * Album bean used to request chapter pages. Its tableId is the key into pageNumbers and
     * pageLists, and it stays null when the player has no play list.
     */
    public CommonBean currentBean;
    /**
     * SeekBar scale. Primary progress is 500 * position / duration, so 60000 ms of a 240000 ms
     * track sits at 125.
     */
    private final int progressMax = 500;
    /**
     * Stored on the player's 0..1000 scale (not the SeekBar's 0..500), despite the name. -1 means
     * no seek is pending.
     * tryPendingSeek and onHiddenChanged convert it with duration * value / 1000, so a value of
     * 250 on a 240000 ms track gives 60000 ms.
     */
    private int pendingSeekSecond = -1;
    /**
     * True while the cover sits at its 30dp top margin. The lyric listener flips it only on a real
     * change, so repeated callbacks do not restart the margin animation.
     */
    private boolean isLyricExpanded = true;
    /**
     * When the lyric view reports it is hidden, the cover slides from its current margin down to
     * 60dp. When the lyrics show again, it slides back to 30dp.
     */
    private DrawLyricView.LyricViewListener lyricListener = new DrawLyricView.LyricViewListener() {
        @Override
        public void onLyricHidden() {
            //折叠
            if (isLyricExpanded) {
                isLyricExpanded = false;
                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                animateCoverMargin(layoutParams.topMargin, DensityUtils.dpToPx(60.0F));
            }
        }

        @Override
        public void onLyricShown() {
            //展开
            if (!isLyricExpanded) {
                isLyricExpanded = true;

                ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                animateCoverMargin(layoutParams.topMargin, DensityUtils.dpToPx(30.0F));
            }
        }
    };
    private TextView progressText;
    private ImageView downloadButton;
    private ImageView listButton;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    /**
     * Last position accepted by updateProgress. A user-originated progress change outside a drag
     * shows this value instead of the thumb's value.
     */
    private long position;
    /**
     * Next page to request for each book id. loadPageData advances it before the response arrives,
     * and onHiddenChanged can seed it from the chapter count.
     */
    private HashMap<Integer, Integer> pageNumbers = new HashMap<>();
    /**
     * Chapters loaded so far for each book id, grown one page at a time by appendPageList.
     */
    private HashMap<Integer, PagedList<CommonBean>> pageLists = new HashMap<>();
    /**
     * Page size for the chapter request. It also turns a known chapter count into a page number:
     * 65 chapters give 65 / 30 = 2.
     */
    private int pageSize = 30;
    /**
     * Added to MainPlayController in onCreateView and removed in onDestroyView.
     */
    StoryPlayback.PlaybackCallbacks playEventListener = new PlayEventListener();
    /**
     * Set when playback resumes and cleared when it pauses. tryPendingSeek acts only while it is
     * true, so a pending seek is never sent to a paused player.
     */
    private boolean needsSeek = false;
    private boolean isBuffering = false;
    /**
     * Bytes buffered and total file length, which updateBuffer turns into secondary progress. When
     * they are equal, a drag anywhere below the buffered mark seeks at once.
     */
    private long bufferedLength = 0;
    private long fileLength = 0;
    /**
     * True from the moment a drag starts until it ends. updateProgress skips its work meanwhile,
     * so playback ticks do not pull the thumb away from the user's finger.
     */
    private boolean isUserSeeking;

    /**
     * A running animation is cancelled first, so two animators never write the same margin. Each
     * frame sets topMargin and reassigns the params, which applies the new margin to the cover.
     */
    private void animateCoverMargin(int from, int to) {
        if (coverAnimator != null && coverAnimator.isRunning()) {
            coverAnimator.cancel();
        }
        coverAnimator = ValueAnimator.ofInt(from, to);
        coverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverImage.getLayoutParams();
                layoutParams.topMargin = (int) animation.getAnimatedValue();
                coverImage.setLayoutParams(layoutParams);
            }
        });
        coverAnimator.start();
    }

    private void initCurrentBean() {
        // Opened for the chapter list PlaybackState plays, with no video list to switch from:
        // currentBean stays null and nothing is paged.
        if (DefaultPlayerManager.getInstance().getPlayList() == null) {
            return;
        }
        // The album is built from the play list's parent book. Its tableId is replaced by the
        // current item's audioColId, so page requests and map keys use that column id. method is
        // set to 1 before ServerApi.buildBeanListUrl reads it.
        currentBean = CommonBean.copy(DefaultPlayerManager.getInstance().getPlayList().mParentBook);
        currentBean.method = 1;
        currentBean.tableId = DefaultPlayerManager.getInstance().getPlayList().getCurBean().audioColId;
    }

    /**
     * 更新进度文本，以及它按当前进度在SeekBar上的位置
     */
    private void updateTimeText(long cp) {
        progressText.setText(formatProgress(cp));
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) progressText.getLayoutParams();
        if (duration != 0) {
            // Double.toString is used so BigDecimal gets the plain decimal value, not the binary
            // expansion of the double. The ratio is rounded to two places, so 45000 / 180000 gives
            // 0.25. The result is put into layoutParams.horizontalBias, and zero duration maps to 0.
            BigDecimal bigDecimalPosition = new BigDecimal(Double.toString(cp));
            BigDecimal bigDecimalDuration = new BigDecimal(Double.toString(duration));
            layoutParams.horizontalBias = (float) bigDecimalPosition
                    .divide(bigDecimalDuration, 2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } else {
            layoutParams.horizontalBias = 0f;
        }
        // The params are reassigned so the new horizontalBias moves the progress label along the
        // bar.
        progressText.setLayoutParams(layoutParams);
    }

    /**
     * 把一页歌曲追加到当前专辑已加载的列表
     *
     * @param pagedList 歌曲信息
     */
    private void appendPageList(PagedList<CommonBean> pagedList) {
        // If this book already has a list, the new page is appended to it and that list is stored
        // again. Otherwise the page itself becomes the stored list. The key is read at call time,
        // so a response that arrives after currentBean changes is filed under the new book.
        PagedList<CommonBean> pageListData = pageLists.get(currentBookId());
        if (pageListData != null) {
            pageListData.addAll(pagedList);
            pagedList = pageListData;
        }
        pageLists.put(currentBookId(), pagedList);
    }

    private void handlePageResponse(JSONObject jsRet) {
        // The result callback fills each parsed item's favorite and downloaded state from
        // StoryLocalManager before the item is used.
        PagedList<CommonBean> pagedList = new HeaderArrayPagedParser<CommonBean>().parseList(
                jsRet, "list", CommonBeanParser.getInstance(), null,
                new ResultCallback<CommonBean>() {
                    @Override
                    public CommonBean onResult(CommonBean object, Object userParams) {
                        StoryLocalManager.getInstance().isFavorite(object);
                        StoryLocalManager.getInstance().checkDownloaded(object);
                        return object;
                    }
                });

        // An empty or unparsable page ends paging; no further request is made.
        if (pagedList == null || pagedList.size() == 0) {
            return;
        }
        // The index is computed before the page is appended, as loaded size plus position in the
        // page. With 30 chapters loaded and a match at position 4, it is 34 in the combined list.
        int index = -1;
        //检查要播放的歌曲的索引，-1表示未找到
        int curId = DefaultPlayerManager.getInstance().getPlayingRid();
        for (int i = 0; i < pagedList.size(); i++) {
            if (pagedList.get(i).tableId == curId) {
                index = currentPageList().size() + i;
                break;
            }
        }
        // The page must be appended before playChapter, so the list passed there contains the
        // index found above.
        appendPageList(pagedList);
        if (index >= 0) {
            PlayLauncher.getInstanceFor(getHostActivity()).playChapter(
                    currentPageList(), currentBean, index);
        } else {
            // The playing chapter is not on this page, so the next page is requested. This repeats
            // until the chapter is found or a page comes back empty.
            loadPageData();
        }
    }

    /**
     * The checks run in order: nothing to do if there is no chapter or downloadState is 1; a toast
     * if it is already queued; the AppGate check; then a toast if DownloadChecker finds the flag
     * on the chapter or the book. Only after all of them pass is the chapter recorded and logged.
     */
    private void downloadCurrent() {
        final CommonBean chapterBean = PlaybackState.getCurrentChapter();
        if (chapterBean == null || chapterBean.downloadState == 1) {
            return;
        }

        if (StoryLocalManager.getInstance().isActive(chapterBean.tableId)) {
            ToastUtils2.show("已在下载列表中，请稍候");
            return;
        }
        if (!AppGate.isBeanNotNull(chapterBean, getHostActivity(), "download")) {
            return;
        }
        final CommonBean curBook = PlaybackState.getCurrentBook();
        if (DownloadChecker.hasFlagInEither(chapterBean, curBook)) {
            ToastUtils2.show(getHostActivity().getResources().getString(R.string.ban_down_audio));
            return;
        }

        ToastUtils2.show(AppEnvironment.getString(R.string.toast_begin_download_song) + chapterBean.name);
        // The bean carries listController, the PlayStateListener built in onCreateView, before it
        // is handed to StoryLocalManager.recordPlay together with the book.
        chapterBean.mediaSource = listController;
        StoryLocalManager.getInstance().recordPlay(App.getContext(), chapterBean, curBook);
        AnalysisLogger.sendListDownloadLog(46, chapterBean.tableId, curBook.tableId);
    }

    /**
     * Sends the pending seek only while playing and only once the buffer reaches past it.
     */
    private void tryPendingSeek() {
        if (!needsSeek || pendingSeekSecond < 0) {
            return;
        }

        Logger.d(LOG_TAG, "doSeek updateInfoProg: " + pendingSeekSecond + " second: " + progressBar.getSecondaryProgress());
        // Secondary progress is on the 0..500 scale. Subtracting 5 and doubling puts it on the
        // 0..1000 scale with a small margin. With secondary progress 300 the limit is 590, so a
        // pending 250 passes.
        if (pendingSeekSecond < (progressBar.getSecondaryProgress() - 5) * 2) {
            needsSeek = false;
            long pos = duration * pendingSeekSecond / 1000;
            // The pending value is cleared before the broadcast, so a later onSeekComplete or
            // resume does not seek again.
            pendingSeekSecond = -1;
            Logger.d(LOG_TAG, "doSeek newPro: " + pos);
            sendSeekBroadcast((int) pos);
        }
    }

    private void shareCurrent() {
        CommonBean album = PlaybackState.mCurBook;
        if (album == null) {
            return;
        }

        // Shares the current chapter together with its album, using type 3. Nothing happens when
        // no album is set.
        UmengShareHelper.shareContent(
                getHostActivity(), PlaybackState.getCurrentChapter(), album,
                3);
    }

    /**
     * Returns the position in PlaybackState.mChapterList whose tableId equals the playing bean's
     * audioId. It returns -1 for a null or empty list or when nothing matches.
     */
    private int findChapterIndex() {
        List<CommonBean> chapters = PlaybackState.mChapterList;
        if (chapters == null || chapters.size() == 0) {
            return -1;
        }
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).tableId == MediaManager.getController().getPlayingBean().audioId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing entry yields a new empty list that is not stored, so callers see size 0 without
     * creating a map entry.
     */
    private PagedList<CommonBean> currentPageList() {
        PagedList<CommonBean> list = pageLists.get(currentBookId());
        if (list == null) {
            list = new PagedList<CommonBean>();
        }
        return list;
    }

    /**
     * Page 0 is the first page requested for a book with no entry.
     */
    private int currentPageNumber() {
        if (pageNumbers.containsKey(currentBookId())) {
            return pageNumbers.get(currentBookId());
        }
        return 0;
    }

    /**
     * Book id 0 is the map key used while currentBean is null.
     */
    private int currentBookId() {
        if (currentBean == null) {
            return 0;
        }
        return currentBean.tableId;
    }

    /**
     * 格式化为 当前进度/总时长
     */
    private String formatProgress(long position) {
        String progress = DateTextUtils.formatMillis(position);
        progress += "/" + DateTextUtils.formatMillis(duration);
        return progress;
    }

    /**
     * The bar is reset to position 0 with the current duration before the null check, so even a
     * null bean clears the progress. Video button visibility follows PlaybackState's current
     * chapter, not the passed bean.
     */
    private void updateForBean(CommonBean bean) {
        updateProgress(duration, 0);

        if (bean == null) {
            return;
        }
        titleText.setText(bean.title);

        videoButtonView.setVisibility(CommonBean.hasVideo(PlaybackState.getCurrentChapter()) ? View.VISIBLE
                : View.GONE);
        updateDownloadIcon(bean);

        String cover_url = FloatingAudioOuterView.getCoverUrl(bean);
        // The cover comes from the bean's URL with a default placeholder. Without a URL, a fixed
        // default image is drawn with 8-unit rounded corners.
        if (!TextUtils.isEmpty(cover_url)) {
            ImageLoaderManager.getInstance().displayImage2(
                    coverImage, cover_url,
                    ImageLoaderManager.createOptions(R.drawable.ic_audio_rec_default,
                            8));
        } else {
            Glide.with(getContext()).load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornerTransformation(8)))
                    .into(coverImage);
        }
    }

    /**
     * The given value becomes the pending seek on the 0..1000 scale. The album bean is set up here,
     * before any view exists.
     */
    public static AudioPlayFragment newInstance(int pos) {
        AudioPlayFragment fragment = new AudioPlayFragment();
        fragment.initCurrentBean();
        fragment.pendingSeekSecond = pos;
        return fragment;
    }

    /**
     * pos is in milliseconds, and local is always false here.
     */
    private void sendSeekBroadcast(int pos) {
        Logger.d(LOG_TAG, "sendSeekEvent: " + pos);
        Intent i = new Intent("melnodex.child.story.seek");
        i.putExtra("local", false);
        i.putExtra("pos", pos);
        getHostActivity().sendBroadcast(i);
    }

    private void updatePlayIcon(boolean isPlaying) {
        // Player events can arrive before onCreateView has bound the button.
        if (playPauseButton == null) return;
        playPauseButton.setImageResource(
                isPlaying ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

    /**
     * Sleep timer totals 10, 5 and 2 have their own icons and take priority. Otherwise play mode 0
     * shows the loop icon and any other mode shows the single icon.
     */
    public void updatePlayModeIcon() {
        switch (SleepTimer.getInstance().getTotal()) {
            case 10:
                playModeButton.setImageResource(R.drawable.icon_playmode_detail_10);
                break;
            case 5:
                playModeButton.setImageResource(R.drawable.icon_playmode_detail_5);
                break;
            case 2:
                playModeButton.setImageResource(R.drawable.icon_playmode_detail_2);
                break;
            default:
                if (PlaybackState.mPlayMode == 0) {
                    playModeButton.setImageResource(R.drawable.icon_playmode_detail_circle);
                } else {
                    playModeButton.setImageResource(R.drawable.icon_playmode_detail_single);
                }
                break;
        }
    }

    public void updateProgress(long duration, long position) {
        // The duration is stored even when the method returns early, so a later drag or seek uses
        // it.
        this.duration = duration;
        if (duration <= 0 || isUserSeeking) {
            return;
        }
        if (progressBar == null) {
            return;
        }
        this.position = position;
        if (duration > 0 && position >= 0) {
            // The multiplication runs in long before dividing, so 90000 ms of 180000 ms gives 500
            // * 90000 / 180000 = 250 without truncating to zero first.
            progressBar.setProgress((int) (progressMax * position / duration));
        } else {
            progressBar.setProgress(0);
        }

        updateTimeText(this.position);
    }

    /**
     * Secondary progress is buffered * 500 / length. For example, 250000 of 1000000 bytes gives
     * 125. Equal values map straight to 500, and a zero length clears it. Unlike updateProgress,
     * this method needs progressBar to be bound already.
     */
    public void updateBuffer(long length, long buffered) {
        fileLength = length;
        bufferedLength = buffered;
        if (fileLength > 0 && bufferedLength >= 0) {
            if (fileLength == bufferedLength) {
                progressBar.setSecondaryProgress(progressMax);
            } else {
                progressBar.setSecondaryProgress((int) (bufferedLength * progressMax / fileLength));
            }
        } else {
            progressBar.setSecondaryProgress(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_audio_play, container,
                false);
        rootView = view.findViewById(R.id.v_root);
        titleText = view.findViewById(R.id.tv_name);
        coverImage = view.findViewById(R.id.iv_cover);
        downloadButton = view.findViewById(R.id.iv_download);
        playModeButton = view.findViewById(R.id.iv_circle);
        listButton = view.findViewById(R.id.iv_list);
        progressBar = view.findViewById(R.id.v_prog);
        playPauseButton = view.findViewById(R.id.iv_play);
        progressText = view.findViewById(R.id.tv_progress);
        videoButtonView = view.findViewById(R.id.v_video);

        lyricView = view.findViewById(R.id.lyric_view);
        bigLyricView = view.findViewById(R.id.lyric_view_big);
        lyricView.setLyricVisible(true);//设置歌词view可见
        lyricView.setListener(lyricListener);

        //添加点击事件
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_video).setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
        view.findViewById(R.id.iv_circle).setOnClickListener(this);
        view.findViewById(R.id.iv_pre).setOnClickListener(this);
        view.findViewById(R.id.iv_play).setOnClickListener(this);
        view.findViewById(R.id.iv_next).setOnClickListener(this);
        view.findViewById(R.id.iv_list).setOnClickListener(this);
        view.findViewById(R.id.iv_download).setOnClickListener(this);
        view.findViewById(R.id.lyric_view).setOnClickListener(this);
        view.findViewById(R.id.lyric_view_big).setOnClickListener(this);

        // On screens up to 1920 pixels high, the title is centred vertically on the back button
        // with no top margin.
        if (AppEnvironment.HEIGHT <= 1920) {
            ConstraintLayout.LayoutParams tv_name_layoutParams =
                    (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
            tv_name_layoutParams.topToTop = R.id.iv_back;
            tv_name_layoutParams.bottomToBottom = R.id.iv_back;
            tv_name_layoutParams.topMargin = 0;
        }

        // Both listeners are registered on each view creation and removed in onDestroyView.
        MainPlayController.getInstance().addListener(playEventListener);
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PLAY, playStateObserver);
        progressBar.setOnSeekBarChangeListener(progresslistener);

        // Paging starts at once only when newInstance found a play list to build the album from.
        if (currentBean != null) {
            loadPageData();
        }
        // A weak wrapper is passed, so the listener does not hold this fragment in memory.
        listController = new PlayStateListener(new WeakPlayListAdapterListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cover animator is cancelled so its updates stop touching coverImage after the view
        // is gone.
        super.onDestroyView();
        MainPlayController.getInstanceForContext(getActivity()).removeListener(playEventListener);
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PLAY, playStateObserver);
        if (coverAnimator != null) {
            coverAnimator.cancel();
            coverAnimator = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MainPlayController.getInstanceForContext(getHostActivity()).pauseIfPlaying();
        } else if (PlaybackState.mCurBook.tableId == MediaManager.getController().getPlayingBean().audioColId) {
            // 当前专辑id与正在播放的专辑一致
            if (PlaybackState.getCurrentChapter().tableId == MediaManager.getController().getPlayingBean().audioId) {
                // 当前章节id与正在播放的章节一致
                MainPlayController.getInstanceForContext(getHostActivity()).togglePlayPause();
                // This test needs a value above 0, unlike tryPendingSeek, which accepts 0.
                if (pendingSeekSecond > 0) {
                    long pos = duration * pendingSeekSecond / 1000;
                    pendingSeekSecond = -1;
                    sendSeekBroadcast((int) pos);
                }
            } else {
                // Index of the player's chapter in PlaybackState's list. The list is copied into a
                // new PagedList before it is handed to PlayLauncher.
                int position = findChapterIndex();
                if (position >= 0) {
                    //当前章节出现在了播放列表中
                    PagedList<CommonBean> list = new PagedList<CommonBean>();
                    list.addAll(PlaybackState.mChapterList);
                    PlayLauncher.getInstanceFor(getHostActivity()).playChapter(
                            list, PlaybackState.mCurBook, position);
                } else {
                    // On the first fetch, the book is built and its page counter is seeded from
                    // the chapters PlaybackState already holds. For example, 65 chapters give page
                    // 2. Those chapters are appended, so found indexes count from them.
                    if (currentBean == null) {
                        initCurrentBean();
                        int p = PlaybackState.mChapterList == null ? 0 : PlaybackState.mChapterList.size();
                        if (p > 0) p = p / pageSize;
                        savePageNumber(p);

                        PagedList<CommonBean> list = new PagedList<CommonBean>();
                        list.addAll(PlaybackState.mChapterList);
                        appendPageList(list);
                    }
                    loadPageData();
                }
            }
        } else {
            // A different album is playing, so the album bean is rebuilt from the player list
            // before paging.
            initCurrentBean();
            loadPageData();
        }
        Logger.d(LOG_TAG, "onHiddenChanged " + hidden);
    }

    private SeekBar.OnSeekBarChangeListener progresslistener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { // 监听状态变化
            // Programmatic progress changes are ignored; only the user's moves update the label.
            if (duration <= 0 || !fromUser) {
                return;
            }
            // While dragging, the label shows the thumb's time. At 125 of 500 on a 240000 ms
            // track, that is 60000 ms.
            if (isUserSeeking) {
                long cp = progress * duration / progressMax;
                Logger.d(LOG_TAG, "cp: " + cp);
                updateTimeText(cp);
            } else if (position > 0) {
                updateTimeText(position);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) { // 开始拖动
            isUserSeeking = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) { // 结束拖动
            // At most one seek per 1000 ms under this key. A throttled release sends nothing, but
            // it still ends the drag below.
            if (ActionThrottle.checkInterval("onStopTrackingTouch", 1000)) {//限制事件响应的频率
                int progress = seekBar.getProgress();
                int buf_progress = seekBar.getSecondaryProgress();
                long newPro = 0;
                // A seek is sent for any target below the buffered mark. The four buffer branches
                // all send the same position. Dropping above the mark sends nothing, except at the
                // very end, which seeks to the full duration.
                if (progress < buf_progress) {
                    newPro = duration * progress / progressMax;
                    if (bufferedLength == fileLength) {
                        sendSeekBroadcast((int) newPro);
                    } else if (!isBuffering
                            && (buf_progress - progress) * fileLength / progressMax <= AppConstants.BUFFER_PAUSE_LEN) {
                        sendSeekBroadcast((int) newPro);
                    } else if (isBuffering
                            && (buf_progress - progress) * fileLength / progressMax >= AppConstants.BUFFER_RESUME_LEN) {
                        sendSeekBroadcast((int) newPro);
                    } else {
                        sendSeekBroadcast((int) newPro);
                    }
                } else if (progress == progressMax) {
                    newPro = duration;
                    sendSeekBroadcast((int) newPro);
                }
            }
            // Cleared in every case, so updateProgress resumes moving the bar.
            isUserSeeking = false;
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                getHostActivity().finish();
                break;
            }
            case R.id.lyric_view: {
                // The large lyric view opens only when the small view has lyrics. Tapping the
                // large view hides it again.
                if (lyricView.hasLyric()) {
                    bigLyricView.setLyricVisible(true);//点击歌词view后，显示大歌词
                }
                break;
            }
            case R.id.lyric_view_big: {
                bigLyricView.setLyricVisible(false);//点击大歌词后，隐藏大歌词
                break;
            }
            case R.id.iv_share: {
                shareCurrent();
                break;
            }
            case R.id.iv_circle: {
                PlayModePopup.getInstance(getHostActivity(), true).show(rootView);
                break;
            }
            case R.id.iv_pre: {
                MainPlayController.getInstanceForContext(getHostActivity()).playPrevious();
                break;
            }
            case R.id.iv_play: {
                MainPlayController.getInstanceForContext(getHostActivity()).togglePlayPause();
                break;
            }
            case R.id.iv_next: {
                MainPlayController.getInstanceForContext(getHostActivity()).playNext();
                break;
            }
            case R.id.iv_list: {
                // The play list dialog opens only when PlaybackState holds chapters; otherwise a
                // toast is shown.
                List<CommonBean> chapterList = PlaybackState.mChapterList;
                if (chapterList == null || chapterList.size() == 0) {
                    ToastUtils2.show("暂无播放内容");
                    return;
                }
                getPlaylistDialog().show();
                break;
            }
            case R.id.iv_download: {
                downloadCurrent();
                break;
            }
            case R.id.iv_video: {
                CommonBean audio = PlaybackState.getCurrentChapter();
                if (!CommonBean.hasVideo(audio)) {
                    ToastUtils2.show("这个音频没有视频资源，无法转到视频播放");
                    return;
                }
                // The bar position is converted back to milliseconds for the switch to video. This
                // needs the host activity to be a PlayActivity.
                long pos = duration * progressBar.getProgress() / progressMax;
                ((PlayActivity) getHostActivity()).changeAudioOrVideo(false, 0, (int) pos);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Created once and reused. It sits at the bottom, spans the full width and takes two thirds of
     * the height, for example 1280 of 1920.
     */
    protected PlaylistDialog getPlaylistDialog() {
        if (playlistDialog == null) {
            playlistDialog = new PlaylistDialog(getHostActivity(),
                    R.style.PlaylistDialog, true);
            Window window = playlistDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppEnvironment.WIDTH;
            lp.height = AppEnvironment.HEIGHT * 2 / 3;
            window.setAttributes(lp);
        }
        return playlistDialog;
    }

    /**
     * 加载相关专辑音频
     */
    protected void loadPageData() {
        int pagenumber = currentPageNumber();
        RequestParams params = ServerApi.buildBeanListUrl(currentBean,
                pagenumber, pageSize);
        savePageNumber(pagenumber + 1);

        JsonRequestFactory.createJsonObjectRequest().execute(
                params,
                new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsRet) {
                        handlePageResponse(jsRet);
                    }
                },
                true,
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject jsRet) {
                        handlePageResponse(jsRet);
                    }
                },
                new NetworkCallbacks.ErrorListener() {
                    // The success and remote listeners both pass their JSON to handlePageResponse.
                    @Override
                    public void onError(HttpResult result) {
                        ToastUtils2.showError("请检查网络状态");
                    }
                }, false);
    }

    /**
     * downloadState 1 shows the downloaded icon; any other value shows the normal one.
     */
    private void updateDownloadIcon(CommonBean bean) {
        downloadButton.setImageResource(bean.downloadState == 1 ?
                R.drawable.ic_audio_downloaded
                : R.drawable.ic_audio_down_normal);
    }

    /**
     * Keyed by the current book id, so this must run after currentBean is set for that book.
     */
    private void savePageNumber(int number) {
        pageNumbers.put(currentBookId(), number);
    }

    /**
     * Only the start position, on the 0..1000 scale, is kept. The list, album and index are not
     * used here.
     */
    public void onPlayListReady(PagedList<CommonBean> list, CommonBean album, int index, int second) {
        pendingSeekSecond = second;
    }

    /**
     * Forwards player callbacks to the fragment. onPlayRecord pushes the full state at once, while
     * the other callbacks update duration, position, buffer, file length or the play icon one at a
     * time.
     */
    class PlayEventListener implements StoryPlayback.PlaybackCallbacks {
        @Override
        public void onPrepared(boolean local, long duration) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onDuration");
            AudioPlayFragment.this.duration = duration;
        }

        /**
         * The position is passed as the buffered amount, and the pending seek is retried because
         * the buffer may now cover it.
         */
        @Override
        public void onSeekComplete(boolean local, long position) {
            updateBuffer(AudioPlayFragment.this.fileLength, position);
            tryPendingSeek();
        }

        /**
         * The value named buffered is used as the playback position for the bar.
         */
        @Override
        public void onTimeUpdate(boolean local, long buffered) {
            updateProgress(AudioPlayFragment.this.duration, buffered);
        }

        /**
         * Resuming enables and retries the pending seek. Pausing disables it until the next
         * resume.
         */
        @Override
        public void onPauseChanged(boolean isPaused) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onPlayState: " + isPaused);
            AudioPlayFragment.this.updatePlayIcon(!isPaused);//响应播放或暂停的按钮图标
            if (!isPaused) {
                needsSeek = true;
                tryPendingSeek();
            } else {
                needsSeek = false;
            }
        }

        @Override
        public void onStateChanged(boolean local, int mSeekedTime, int tags, int itemCount) {

        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onBookChanged(boolean local, CommonBean audio) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onStart islocal:" + local);
            updateForBean(audio);
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onChapterChanged(boolean local, CommonBean story, long position) {

        }

        /**
         * The value reported here is kept as the file length for buffer math.
         */
        @Override
        public void onPlayEnd(boolean local, long length) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onFileLength");
            AudioPlayFragment.this.fileLength = length;
        }

        /**
         * Full snapshot: it sets the duration and file length, then refreshes the title, cover,
         * mode icon, buffer and play icon.
         */
        @Override
        public void onPlayRecord(CommonBean audio, long duration, long position, long bufferedPosition, long fileLength, boolean isPlaying, boolean isLocal) {
            Logger.d(LOG_TAG, "MyOnPlayEventListener onMounted");
            AudioPlayFragment.this.duration = duration;
            AudioPlayFragment.this.fileLength = fileLength;
            AudioPlayFragment.this.updateForBean(audio);
            AudioPlayFragment.this.updatePlayModeIcon();//初始化播放模式
            AudioPlayFragment.this.updateBuffer(AudioPlayFragment.this.fileLength, bufferedPosition);
            AudioPlayFragment.this.updatePlayIcon(isPlaying);
        }
    }

    /**
     * Holds the fragment weakly. notifyChanged refreshes the download icon only when groupId
     * equals PlaybackState.mIndex, and getItem reads straight from PlaybackState.mChapterList.
     */
    private static class WeakPlayListAdapterListener implements PlayStateListener.ListHost {
        private WeakReference<AudioPlayFragment> activityRef;

        public WeakPlayListAdapterListener(AudioPlayFragment actRef) {
            activityRef = new WeakReference<>(actRef);
        }

        @Override
        public void notifyChanged(int groupId) {
            if (activityRef.get() != null
                    && PlaybackState.mIndex == groupId) {
                activityRef.get().updateDownloadIcon(PlaybackState.getCurrentChapter());
            }
        }

        @Override
        public CommonBean getItem(int adapterIndex) {
            return PlaybackState.mChapterList.get(adapterIndex);
        }
    }

    /**
     * Null until onCreateView creates it. downloadCurrent attaches it to the chapter it records.
     */
    private PlayStateListener listController = null;

    /**
     * Attached and detached with the view. It refreshes the mode icon on each change that is not a
     * stop.
     */
    private PlayMessage playStateObserver = new PlayMessage() {
        @Override
        public void onPlayModeChanged(boolean isStop) {
            if (!isStop) {
                updatePlayModeIcon();
            }
        }
    };

}
