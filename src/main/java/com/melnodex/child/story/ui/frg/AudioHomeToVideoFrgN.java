/*
 * Shows one album: a header with cover, blurred backdrop, title, counts and a collect button, over
 * a paged list of its audio items. Pages are requested through buildRequest, parsed in
 * parseResponse and merged into dataList and the adapter by applyLoadedList. Playback goes through
 * PlayerManager and MediaEventController. Throughout the class, comparing contentBean.rid with
 * PlayConstants.mBookId decides whether this album is the one now playing. createContentView2 must
 * run first, because it finds the views, builds the adapter and registers playStateListener, which
 * onDestroy removes again.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.MediaPlayer2;
import com.melnodex.child.story.media.PlayCallbackAdapter;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.controller.MediaEventController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.CornerTransform;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.core.utils.JsonUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import checker.DownloadChecker;
import formatter.NumberFormatter;
import jp.wasabeef.glide.transformations.BlurTransformation;
import worker.BeanWorker;

public class AudioHomeToVideoFrgN extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = AudioHomeToVideoFrgN.class.getSimpleName();

    private ImageView blurCoverView;
    private ImageView coverView;
    private TextView titleView3;
    private TextView smallTitleView;
    private TextView episodeCountView;
    private TextView playCountView;
    private TextView collectView;
    private ImageView playAllIconView;
    private TextView playAllTextView;
    private TextView audioCountView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private ConstraintLayout topContainer;
    private PullAndLoadListView listView;
    private RecyclerView recyclerView;

    /**
     * Set by createWithPosition, but playFromStartIndex matches it against bean.rid, not a list
     * position; autoplay is only tried when it is greater than 0.
     */
    private int startIndex;
    /**
     * Written by the app bar offset listener and read by the list scroll listener to decide
     * whether to re-expand the header.
     */
    private boolean headerCollapsed = false;
    /**
     * Makes the start-index autoplay happen at most once, on the first applyLoadedList call after
     * which it is cleared.
     */
    private boolean pendingAutoPlay = true;

    /**
     * Holds every loaded page: the first page replaces it, and later pages are appended to it.
     */
    private PagedList<CommonBean> dataList = new PagedList<>();
    /**
     * Taken from contentBean.childCount in bindHeader rather than from the number of loaded items,
     * so the counts show the full album size before all pages arrive.
     */
    private int totalCount = 0;
    private JsonListParser2<CommonBean> listParser;

    private AudioListAdapter adapter;
    /**
     * Registered in createContentView2 and removed in onDestroy.
     */
    MediaPlayer2.PlayStateListener playStateListener = new PlayerEventHandler();

    /**
     * Created at the end of bindHeader and attached to each bean whose download starts from this
     * page, so that download updates can refresh that bean's list row.
     */
    private DownloadController playingItemTracker = null;

    /**
     * Holds the fragment only through a WeakReference, so the download controller does not keep
     * the fragment alive; once it is collected, getItem returns null and update does nothing.
     */
    private static class WeakItemSource implements DownloadController.Callback2 {
        private WeakReference<AudioHomeToVideoFrgN> ref;

        public WeakItemSource(AudioHomeToVideoFrgN frg) {
            this.ref = new WeakReference(frg);
        }

        @Override
        public CommonBean getItem(int index) {
            return ref.get() != null ? (CommonBean) ref.get().adapter.getItem(index) : null;
        }

        @Override
        public void update(int index) {
            if (ref.get() != null) {
                ref.get().listView.refreshItem(index);
            }
        }
    }

    /**
     * If another album is current, playback starts from the first item without opening the player
     * page; otherwise, including when contentBean is null, it only toggles play and pause.
     */
    private void togglePlayAll() {
        if (contentBean != null && contentBean.rid != PlayConstants.mBookId) {
            playAudioAt(0, false);
        } else {
            MediaEventController.with(getHostActivity()).togglePlay();
        }
    }

    /**
     * Inside a ContainerActivity the fragment fills the whole activity, so the activity is
     * finished; otherwise only this fragment is popped.
     */
    private void exitPage() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.goBack(getHostActivity());
        }
    }

    class PlayerEventHandler extends PlayCallbackAdapter {

        @Override
        public void onPlayingChanged(boolean isPlaying, CommonBean playingBean) {
            // Reacts only while this album is the current book. It sets playing on the bean whose
            // rid equals PlayConstants.mRid and refreshes only rows whose flag changed; e.g.
            // moving from item A to item B refreshes exactly two rows.
            if (adapter != null && adapter.getList() != null && contentBean.rid == PlayConstants.mBookId) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    CommonBean bean = adapter.getItem(i);
                    if (bean == null || bean.excludeFromPlay) {
                        continue;
                    }
                    boolean playing = bean.playing;
                    bean.playing = bean.rid == PlayConstants.mRid;
                    if (playing != bean.playing) {
                        listView.refreshItem(i);
                    }
                }
                // The event log and the total play counter are updated on every call while this
                // album is current.
                ShareUtils.logEvent("play_audio");
                PreferencesUtils.addTotalPlayCount();
            }
        }

        @Override
        public void onPauseChanged(boolean isPause) {
            updatePlayButton(!isPause);
        }

        @Override
        public void onProgressUpdate(CommonBean bean, long currentProgress, long totalProgress, long bufferProgress, long minuteNum, boolean isPlaying, boolean isBuffering) {
            // Progress ticks also carry isPlaying, which keeps the button in sync even when no
            // pause change is reported.
            updatePlayButton(isPlaying);
        }
    }

    /**
     * Builds a new list object holding the same beans, so later appends to dataList do not change
     * the list handed to the player. Positions match adapter positions because excluded items are
     * not filtered out here. An empty list or an index past the end does nothing. If the tapped
     * item is already current, it only resumes when paused and never pauses.
     */
    private void playAudioAt(int index, boolean goPlayPage) {
        PagedList<CommonBean> pl = new PagedList<>();
        for (int i = 0; i < dataList.size(); i++) {
            pl.add(dataList.get(i));
        }
        pl.setHasMore(dataList.HasMore());
        if (pl.size() == 0) {
            return;
        }
        if (index >= pl.size()) {
            return;
        }
        if (PlayConstants.getCurrentRid() == pl.get(index).rid) {
            if (!MediaEventController.getInstance().isPlaying()) {
                MediaEventController.with(getHostActivity()).togglePlay();
            }
        } else {
            PlayerManager.with(getHostActivity()).play(pl, contentBean, index);
        }
        if (goPlayPage) {
            PlayActivity.startActivity(getHostActivity(), true, "音频列表页");
        }
    }

    /**
     * Pull-to-refresh is off, so pages are added only through load-more, which calls loadData. The
     * fragment is also the adapter's click listener, and row buttons reach onClick with their
     * position as the view tag.
     */
    private void initListView(View view) {
        listView = view.findViewById(R.id.lv_audios);
        adapter = new AudioListAdapter(getHostActivity(), true, contentBean);
        adapter.setClickListener(this);
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    /**
     * pos is stored as startIndex and later compared with item rids; a value of 0 disables
     * autoplay.
     */
    public static AudioHomeToVideoFrgN createWithPosition(CommonBean data, int pos) {
        AudioHomeToVideoFrgN frg = new AudioHomeToVideoFrgN();
        frg.contentBean = data;
        frg.startIndex = pos;
        return frg;
    }

    private void refreshCounts() {
        episodeCountView.setText(String.format("共%d集", totalCount));
        audioCountView.setText(String.format("共%d个音频", totalCount));
    }

    /**
     * While another album is current, the button always offers play all and ignores the playing
     * argument.
     */
    private void updatePlayButton(boolean playing) {
        if (contentBean != null && contentBean.rid != PlayConstants.mBookId) {
            playAllTextView.setText("播放全部");
            playAllIconView.setImageResource(R.drawable.ic_audio_play_small);
        } else {
            if (playing) {
                playAllTextView.setText("暂停播放");
                playAllIconView.setImageResource(R.drawable.ic_audio_pause_small);
            } else {
                playAllTextView.setText("继续播放");
                playAllIconView.setImageResource(R.drawable.ic_audio_play_small);
            }
        }
    }

    /**
     * Collected state is read from DownloadManager.isDownloaded, not from contentBean.collected.
     */
    private void updateCollectButton() {
        boolean favored = contentBean != null && DownloadManager.getInstance().isDownloaded(contentBean);
        if (favored) {
            collectView.setText("已收藏");
            collectView.setBackgroundResource(R.drawable.bg_audio_coll);
        } else {
            collectView.setText("收藏专辑");
            collectView.setBackgroundResource(R.drawable.bg_audio_uncoll);
        }
    }

    /**
     * Without a cover URL, the bundled default image is used for both the rounded cover and the
     * blurred backdrop. BlurTransformation(25, 10) means blur radius 25 with a sampling factor of
     * 10. playingItemTracker only exists after this method runs.
     */
    private void bindHeader() {
        if (contentBean != null) {
            totalCount = contentBean.childCount;
        }
        refreshCounts();
        if (contentBean != null && !TextUtils.isEmpty(contentBean.imgUrl)) {
            ImageLoader.getInstance().load(coverView, contentBean.imgUrl, ImageLoader.roundedOptions(R.drawable.ic_audio_rec_default, 4));
            Glide.with(getHostActivity()).load(contentBean.imgUrl)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCoverView);
        } else {
            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new CornerTransform(4))).into(coverView);

            Glide.with(getHostActivity()).load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCoverView);
        }
        if (contentBean != null) {
            titleView3.setText(contentBean.name);
            playCountView.setText(NumberFormatter.formatCount(contentBean.playCount));
            smallTitleView.setText(contentBean.name);
        }

        playCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        playCountView.setCompoundDrawablePadding(5);
        updateCollectButton();
        playingItemTracker = new DownloadController(new WeakItemSource(this));
    }

    /**
     * Every bean is tagged with fromType 46, the same value onClick passes to logDownload. An
     * empty first page returns 4, the code parseResponse also returns for an empty list. A first
     * page becomes dataList itself, while later pages are appended to both dataList and the
     * adapter. Autoplay is attempted only once data exists, and the method returns 2.
     */
    protected int applyLoadedList(PagedList<CommonBean> list) {
        if (list != null) {
            for (CommonBean bean : list) {
                bean.fromType = 46;
            }
        }
        if (adapter.isEmpty()) {
            if (list == null || list.isEmpty()) {
                return 4;
            }
            adapter.setList(list);
            listView.loadMoreComplete(list.HasMore());
            dataList = list;
        } else {
            dataList.appendList(list);
            adapter.addList(list);
            listView.loadMoreComplete(dataList.HasMore());
        }
        if (startIndex > 0 && pendingAutoPlay) {
            playFromStartIndex();
            pendingAutoPlay = false;
        }
        return 2;
    }

    /**
     * Collecting is done by downloading the whole album, and un-collecting deletes it. The toast
     * text is the message followed by the album name. contentBean.collected is flipped, but the
     * button is redrawn from download state.
     */
    protected void toggleCollect() {
        if (contentBean != null) {
            int msgId = 0;
            if (DownloadManager.getInstance().isDownloaded(contentBean)) {
                DownloadManager.getInstance().deleteAlbum(contentBean);
                msgId = R.string.toast_downlaod_delete;
            } else {
                DownloadManager.getInstance().downloadAlbum(getHostActivity(), contentBean);
                msgId = R.string.toast_begin_download;
            }
            ToastUtil.show(AppStrings.getString(msgId) + contentBean.name);
            contentBean.collected = !contentBean.collected;
            updateCollectButton();
        }
    }

    /**
     * True only for the two history source values; false when there is no contentBean.
     */
    public boolean isHistoryAudio() {
        if (contentBean == null) {
            return false;
        }
        return TextUtils.equals(contentBean.source, "his_audio_user")
                || TextUtils.equals(contentBean.source, "his_audio");
    }

    /**
     * Created once on first use and reused for every page.
     */
    protected JsonListParser2<CommonBean> getListParser() {
        if (listParser == null) {
            listParser = new JsonListParser2<CommonBean>();
        }
        return listParser;
    }

    /**
     * Skipped when this album is already current, so reopening the page does not restart playback.
     * Excluded beans are dropped and indexToPlay is counted in the filtered list: for [a excluded,
     * b rid 7, c rid 9] and startIndex 9, the list is [b, c] and the index is 1. It stays -1 when
     * no loaded bean matches.
     */
    protected void playFromStartIndex() {
        if (contentBean == null) {
            return;
        }
        if (PlayConstants.mBookId == contentBean.rid) {
            return;
        }
        PagedList<CommonBean> pl = new PagedList<CommonBean>();
        int indexToPlay = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean bean = dataList.get(i);
            if (bean.excludeFromPlay) {
                continue;
            }
            if (indexToPlay == -1 && bean.rid == startIndex) {
                indexToPlay = pl.size();
            }
            pl.add(bean);
        }
        pl.setHasMore(dataList.HasMore());
        PlayerManager.getInstance().play(pl, contentBean, indexToPlay);
    }

    @Override
    protected NetworkRequest buildRequest(boolean isRefresh) {
        Log.i("duoUrl", ApiRequests.getAudioList(contentBean == null ? 0 : contentBean.rid, pageIndex, pageSize).getUrl());
        return ApiRequests.getAudioList(contentBean != null ? contentBean.rid : 0, pageIndex, pageSize);
    }

    @Override
    protected View createContentView2(ViewGroup v) {
        showStatus = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getHostActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ViewGroup vg = (ViewGroup) getInflater()
                .inflate(R.layout.frg_audio_to_video, v, false);
        blurCoverView = vg.findViewById(R.id.iv_blur_cover);
        coverView = vg.findViewById(R.id.iv_cover);
        titleView3 = vg.findViewById(R.id.tv_title);
        episodeCountView = vg.findViewById(R.id.tv_counts);
        playCountView = vg.findViewById(R.id.tv_play_count);
        collectView = vg.findViewById(R.id.tv_coll);
        playAllTextView = vg.findViewById(R.id.tv_play_all);
        playAllIconView = vg.findViewById(R.id.iv_play_all);
        audioCountView = vg.findViewById(R.id.tv_audio_nums);
        toolbar = vg.findViewById(R.id.toolbar);
        appBarLayout = vg.findViewById(R.id.abl_head);
        topContainer = vg.findViewById(R.id.top_container);
        smallTitleView = vg.findViewById(R.id.tv_title2);

        vg.findViewById(R.id.v_back).setOnClickListener(this);
        vg.findViewById(R.id.tv_coll).setOnClickListener(this);
        vg.findViewById(R.id.v_play_outer).setOnClickListener(this);

        initListView(vg);
        bindHeader();
        updateState(2);

        MediaEventController.getInstance().addListener(playStateListener);
        // Fade in the toolbar and its title as the header collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                // offset is 0 when the header is fully expanded and grows negative as it
                // collapses, and the range is the container height minus 95dp. E.g. with a height
                // of 600px and 95dp equal to 285px, the range is 315, and an offset of -126 gives
                // a ratio of 0.4.
                float ratio = (float) -offset / (topContainer.getHeight()
                        - DensityUtil.dip2px(getContext(), 95.0F));
                // The toolbar is black with alpha ratio*255, which is capped at 102 (0.4*255) from
                // a ratio of 0.4 onward.
                toolbar.setBackgroundColor(toArgb((int) (ratio >= 0.4 ? 102.0 : ratio * 255.0F), 0, 0, 0));
                // The title fades in twice as fast as the toolbar: at a ratio of 0.4 its alpha is
                // 204, and from 0.5 it is fully opaque.
                float titleAlpha = 2.0F * ratio * 255.0F;
                if (titleAlpha > 255.0F) {
                    smallTitleView.setTextColor(toArgb(255, 255, 255, 255));
                } else {
                    smallTitleView.setTextColor(toArgb((int) titleAlpha, 255, 255, 255));
                }
                if (ratio >= 0.8F) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }
                // Collapsed means the offset has reached the full scroll range of the app bar.
                headerCollapsed = Math.abs(offset) >= layout.getTotalScrollRange();
            }
        });
        // Expand the header again once the list is scrolled back to its top
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The header expands again, with animation, only when scrolling stops at the very
                // top of the list while it is collapsed.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !listView.canScrollVertically(-1) && headerCollapsed) {
                    appBarLayout.setExpanded(true, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return vg;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isRefresh) {
        if (response == null) {
            return onLoadError();
        }
        PagedList<CommonBean> list = null;
        if (contentBean != null) {
            contentBean.banList = JsonUtil.getInt(response, "banlist", 0);
        }
        if (response.has("list")) {
            list = getListParser().parseList(response, "list", CommonBeanParser.getInstance(), null,
                    new BeanWorker<CommonBean>() {
                        @Override
                        public CommonBean work(CommonBean bean, Object obj) {
                            DownloadManager.getInstance().isDownloaded(bean);
                            DownloadManager.getInstance().syncDownloadState(bean);
                            return bean;
                        }
                    });
            Log.i("dealData 2",
                    (list == null) + "  " + (list == null ? 0 : list.size()));
        }

        if (list == null || list.size() == 0) {
            Log.i("dealData 3", " clist empty ");
            return 4;
        }
        if (list.getCurPage() < pageIndex || adapter == null) {
            return onLoadError();
        }
        return applyLoadedList(list);
    }

    @Override
    public void onClick(View v) {

        if (v.getTag() == null) {
            int id = v.getId();
            if (id == R.id.v_back) {
                exitPage();
            } else if (id == R.id.tv_coll) {
                toggleCollect();
            } else if (id == R.id.v_play_outer) {
                togglePlayAll();
            }

            return;
        }
        int pos = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(pos);
        int id = v.getId();
        if (id == R.id.download_btn) {
            // Downloads stop here when DownloadChecker rejects the bean. Otherwise the bean gets
            // playingItemTracker so its row refreshes as the download proceeds, and the download
            // is logged with source type 46.
            if (!DownloadChecker.check(bean, getHostActivity(), "download")) {
                return;
            }
            ToastUtil.show(AppStrings.getString(R.string.toast_begin_download_song) + bean.name);
            bean.downloadController = playingItemTracker;
            DownloadManager.getInstance().downloadItem(getHostActivity(), bean, contentBean);
            AnalysisLogger.logDownload(46, bean.rid, contentBean.rid);
        } else if (id == com.melnodex.games.aiword.R.id.iv_share) {
            ShareUtils.share(getHostActivity(), bean, contentBean, 3);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaEventController.with(getActivity()).removeListener(playStateListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getHostActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Packs four 0 to 255 channels into an ARGB int; e.g. toArgb(102, 0, 0, 0) is 0x66000000.
     * Callers keep alpha within 0 to 255.
     */
    public static int toArgb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Start index 0 means applyLoadedList never autoplays.
     */
    public static AudioHomeToVideoFrgN createForBean(CommonBean data) {
        return createWithPosition(data, 0);
    }

    @Override
    protected void setState(int state) {
        currentState = state;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playAudioAt(position, true);
    }
}
