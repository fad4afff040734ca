/*
 * Shows one audio album: a collapsing header with cover, blurred backdrop, title, counts and a
 * collect button, above a paged list of its chapters. Pages come from a list request keyed by the
 * album's tableId, are parsed in parseResponse and merged into both audioList and the adapter by
 * onListLoaded, which may also start playback once at a given chapter. Row taps, the play-all
 * button and download buttons all play or record from a copy of audioList. A PlaybackCallbacks
 * listener, registered in createContentView and removed in onDestroy, keeps the play button and
 * the highlighted row in step with the shared player.
 */
package com.melnodex.child.story.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;
import app.codec.DateTextUtils;
import app.support.AppGate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.data.parser.PagedParser;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.util.loadImage.RoundedCornerTransformation;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

public class AlbumAudioFragment extends BaseLoadableFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = AlbumAudioFragment.class.getSimpleName();

    private PullAndLoadListView listView;
    private AudioListAdapter adapter;
    /**
     * Created lazily by getListParser and reused for every page.
     */
    private PagedParser<CommonBean> listParser;
    private RecyclerView recyclerView;

    //头部
    private ImageView blurCoverView;
    /**
     * Rounded cover in the header, hidden by the offset listener once the header is at least 80%
     * collapsed.
     */
    private ImageView coverView;
    private TextView titleView2;
    private TextView counts;
    private TextView playCount;
    private TextView collectTxt;
    /**
     * Header block whose height, minus 95dp, is the scroll distance used to compute the collapse
     * fraction.
     */
    private ConstraintLayout topContainer;

    //底部播放全部
    private TextView playAllTxt;
    private ImageView playAllIcon;
    /**
     * Shows the same "total" text as counts, taken from totalCount.
     */
    private TextView audioNumsTxt;

    //悬浮
    private Toolbar toolbar;
    private AppBarLayout appBar;
    /**
     * Title in the toolbar, faded in as the header collapses.
     */
    private TextView collapsedTitle;

    //view必要数据
    private PagedList<CommonBean> audioList = new PagedList<>();
    /**
     * A chapter tableId, not a list index, despite being compared with positions nowhere;
     * playFromStart looks for the item with this id. Zero means no auto-start.
     */
    private int startPosition;

    public static AlbumAudioFragment newInstance(CommonBean bean) {
        return newInstance(bean, 0);
    }

    /**
     * tid is stored as startPosition; when it is above zero the first loaded page starts that
     * chapter playing.
     */
    public static AlbumAudioFragment newInstance(CommonBean bean, int tid) {
        AlbumAudioFragment fragment = new AlbumAudioFragment();
        fragment.bean = bean;
        fragment.startPosition = tid;
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Switches off the base class status views; updateStateViews below also only records the
        // state.
        showStatus = false;
        // Full-screen layout lets the blurred header draw behind the status bar. onDestroy restores the
        // flags on the way out.
        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View view = (ViewGroup) getInflater().inflate(R.layout.frg_audio_to_video, parent, false);

        blurCoverView = view.findViewById(R.id.iv_blur_cover);
        coverView = view.findViewById(R.id.iv_cover);
        titleView2 = view.findViewById(R.id.tv_title);
        counts = view.findViewById(R.id.tv_counts);
        playCount = view.findViewById(R.id.tv_play_count);
        collectTxt = view.findViewById(R.id.tv_coll);
        playAllTxt = view.findViewById(R.id.tv_play_all);
        playAllIcon = view.findViewById(R.id.iv_play_all);
        audioNumsTxt = view.findViewById(R.id.tv_audio_nums);
        toolbar = view.findViewById(R.id.toolbar);
        appBar = view.findViewById(R.id.abl_head);
        topContainer = view.findViewById(R.id.top_container);
        collapsedTitle = view.findViewById(R.id.tv_title2);

        view.findViewById(R.id.v_back).setOnClickListener(this);
        view.findViewById(R.id.tv_coll).setOnClickListener(this);
        view.findViewById(R.id.v_play_outer).setOnClickListener(this);
        initListView(view);

        bindHeader();
        // The header is shown as content at once, before any page has loaded.
        setStateIfAllowed(STATE_CONTENT);
        // This listener is removed again in onDestroy. Both calls must stay paired.
        MainPlayController.getInstance().addListener(playStateListener);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //根据滑动的距离改变titile的透明度
                float percent = (float) -verticalOffset / (topContainer.getHeight() - DensityUtils.dpToPx(getContext(), 95.0F));
                // The toolbar darkens with the fraction and is capped at alpha 102 from 0.4 on,
                // which is also where percent * 255 reaches 102, so the fade has no jump.
                toolbar.setBackgroundColor(argb((int) (percent >= 0.4 ? 102.0 : percent * 255), 0, 0, 0));
                // The collapsed title fades in twice as fast as the toolbar; at percent 0.4 its
                // alpha is 204 and from 0.5 on it is fully opaque.
                float temp = percent * 2 * 255;
                if (temp > 255) {
                    collapsedTitle.setTextColor(argb(255, 255, 255, 255));
                } else {
                    collapsedTitle.setTextColor(argb((int) temp, 255, 255, 255));
                }

                if (percent >= 0.8) {
                    coverView.setVisibility(View.GONE);
                } else {
                    coverView.setVisibility(View.VISIBLE);
                }

                // Read by the scroll listener below to decide whether to re-expand the bar.
                appBarCollapsed = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When the list comes to rest at its very top while the bar is fully
                    // collapsed, the header is animated back open.
                    if (!listView.canScrollVertically(-1) && appBarCollapsed) {
                        appBar.setExpanded(true, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        
        return view;
    }

    /**
     * Packs four 0–255 channels into a colour int, e.g. argb(102, 0, 0, 0) gives 0x66000000.
     * Values above 255 spill into the next channel, so callers clamp first.
     */
    public static int argb(int alpha, int red, int green, int blue) {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    private void initListView(View support) {
        listView = support.findViewById(R.id.lv_audios);
        adapter = new AudioListAdapter(getHostActivity(), true, bean);
        adapter.setOnItemClickListener2(this);

        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Pull-to-refresh is off, so load-more is the only trigger for fetching further pages.
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    /**
     * True only while the app bar is scrolled through its whole range.
     */
    private boolean appBarCollapsed = false;

    private void bindHeader() {
        if (bean != null) {
            // totalCount comes from the album's own childNum, not from the number of rows loaded.
            totalCount = bean.childNum;
        }

        updateCounts();

        // With a cover URL the image is shown rounded with radius 4 and also blurred (radius 25,
        // sampling 10) as the backdrop; without one, a bundled default drawable fills both views
        // the same way.
        if (bean != null && !TextUtils.isEmpty(bean.imageUrl)) {
            ImageLoaderManager
                    .getInstance()
                    .displayImage2(coverView, bean.imageUrl, ImageLoaderManager
                            .createOptions(R.drawable.ic_audio_rec_default, 4));

            /**
             * 高斯模糊图片
             */
            Glide.with(getHostActivity())
                    .load(bean.imageUrl)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCoverView);
        } else {
            Glide.with(getHostActivity())
                    .load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornerTransformation(4)))
                    .into(coverView);

            Glide.with(getHostActivity())
                    .load(R.drawable.ic_audio_play_default)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                    .into(blurCoverView);
        }

        if (bean != null) {
            titleView2.setText(bean.title);
            playCount.setText(DateTextUtils.formatCount(bean.playCount) );
            collapsedTitle.setText(bean.title);
        }
        playCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        playCount.setCompoundDrawablePadding(5);
        updateCollectButton();

        // The controller gets only a weak handle on this fragment, so it can read rows and refresh
        // them without keeping the fragment reachable.
        playController = new com.melnodex.child.story.ui.controller.PlayStateListener(new WeakItemProvider(this));
    }

    @Override
    protected int parseResponse(JSONObject jo, boolean isMore) {
        // A null body leaves the fragment in whatever state it is already in.
        if (null == jo) {
            return getState();
        }
        PagedList<CommonBean> res = null;
        if (bean != null) {
            bean.banList = JsonUtils2.getInt(jo, "banlist", 0);
        }
        if (jo.has("list")) {
            // Each parsed item has its favourite and downloaded flags looked up in the local store
            // before it is kept.
            res = getListParser().parseList(jo, "list", CommonBeanParser.getInstance(), null, new ResultCallback<CommonBean>() {
                @Override
                public CommonBean onResult(CommonBean bean, Object lv) {
                    StoryLocalManager.getInstance().isFavorite(bean);
                    StoryLocalManager.getInstance().checkDownloaded(bean);
                    return bean;
                }
            });
        }
        // STATE_EMPTY is returned when the response holds no items at all.
        if (null == res || res.size() == 0) {
            return STATE_EMPTY;
        }
        // A page numbered below the one now expected is stale and is dropped; so is any response
        // that arrives before the adapter exists.
        if (res.getCurPage() < pageIndex || adapter == null) {
            return getState();
        }

        return onListLoaded(res);
    }

    private com.melnodex.child.story.ui.controller.PlayStateListener playController = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainPlayController.getInstanceForContext(getActivity()).removeListener(playStateListener);
        getHostActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The first page replaces audioList and the adapter contents; later pages are appended to
     * both. hasMore on the list view follows the latest page.
     */
    protected int onListLoaded(PagedList<CommonBean> pagelist) {
        if (pagelist != null) {
            for (CommonBean bean : pagelist) {
                // Every loaded item is stamped with root id 46 before it reaches the adapter or a
                // playlist.
                bean.rootId = 46;
            }
        }

        // An empty adapter marks the first page; it becomes STATE_EMPTY when that page has no
        // items.
        if (adapter.isEmpty()) {
            if (pagelist == null || pagelist.isEmpty()) {
                return STATE_EMPTY;
            } else {
                adapter.setItems(pagelist);
                listView.setHasMore(pagelist.HasMore());
                this.audioList = pagelist;
            }
        } else {
            audioList.appendList(pagelist);
            // The adapter gets a filtered append, while audioList keeps every item, so row indices
            // and audioList indices can differ.
            adapter.appendFiltered(pagelist);
            listView.setHasMore(audioList.HasMore());
        }

        // Runs at most once per fragment: the flag is cleared after the first page that reaches
        // this point.
        if (startPosition > 0 && pendingAutoScroll) {
            playFromStart();
            pendingAutoScroll = false;
        }

        return STATE_CONTENT;
    }

    /**
     * Uses the favourite store: a stored album is removed, an unstored one is added. It shows the
     * matching toast with the title, flips isChecked, and redraws the collect button.
     */
    protected void toggleDownload() {
        if (bean != null) {
            int txt;
            if (StoryLocalManager.getInstance().isFavorite(bean)) {
                StoryLocalManager.getInstance().removeFavorite(bean);
                txt = R.string.toast_downlaod_delete;
            } else {
                StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), bean);
                txt = R.string.toast_begin_download;
            }
            ToastUtils2.show(AppEnvironment.getStringRes(txt) + bean.title);
            bean.isChecked = !bean.isChecked;
            updateCollectButton();
        }
    }

    private void playAll() {
        // With no album, or when this album is already the one playing, the button only pauses or
        // resumes; otherwise playback restarts at item 0 without opening the player screen.
        if (bean == null || bean.tableId == PlaybackState.mBookId) {
            //当前专辑，切换播放状态
            MainPlayController.getInstanceForContext(getHostActivity()).togglePlayPause();
        } else {
            //从头开始播放
            playAudioAt(0, false);
        }
    }

    private void finishPage() {
        // Inside its own container activity the whole activity is closed; otherwise only this
        // fragment is popped.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popFragment(getHostActivity());
        }
    }

    public boolean isUserHistory() {
        if (bean == null) {
            return false;
        }

        // True when the album was opened from either of the two history sources.
        return TextUtils.equals(bean.frmPath, "his_audio_user") || TextUtils.equals(bean.frmPath, "his_audio");
    }

    /**
     * Bridges the controller to the list while holding the fragment weakly; after the fragment is
     * collected, getItem returns null and notifyChanged does nothing.
     */
    private static class WeakItemProvider implements com.melnodex.child.story.ui.controller.PlayStateListener.ListHost {
        private WeakReference<AlbumAudioFragment> fragmentRef;

        public WeakItemProvider(AlbumAudioFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void notifyChanged(int position) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().listView.refreshItem(position);
            }
        }

        @Override
        public CommonBean getItem(int position) {
            if (fragmentRef.get() != null) {
                return (CommonBean) fragmentRef.get().adapter.getItem(position);
            }
            return null;
        }
    }

    protected PagedParser<CommonBean> getListParser() {
        if (listParser == null) {
            listParser = new HeaderArrayPagedParser<CommonBean>();
        }

        return listParser;
    }

    /**
     * Builds a fresh list holding the same items as audioList, so the player can own its playlist
     * while later pages keep being appended here.
     */
    private PagedList<CommonBean> createPagedAudioList() {
        PagedList<CommonBean> temp = new PagedList<>();
        for (int i = 0; i < audioList.size(); i++) {
            temp.add(audioList.get(i));
        }
        temp.setHasMore(audioList.HasMore());
        return temp;
    }

    /**
     * One-shot guard for the auto-start in onListLoaded.
     */
    private boolean pendingAutoScroll = true;

    protected void playFromStart() {
        if (bean == null) {
            return;
        }
        // If this album is already the one playing, the current playback is left untouched.
        if (PlaybackState.mBookId == bean.tableId) {
            //如果是当前播放的专辑，则不再重新初始化
            return;
        }

        // index is the position in the filtered playlist, not in audioList, and stays -1 if no
        // item matches. E.g. audioList [A cached, B id 7, C id 9] with startPosition 9 gives
        // playlist [B, C] and index 1.
        int index = -1;
        PagedList<CommonBean> playlist = new PagedList<>();
        for (int i = 0; i < audioList.size(); i++) {
            CommonBean chapterBean = audioList.get(i);
            // Downloaded items are left out of the playlist.
            if (chapterBean.isCached) {
                //如果是下载数据item不放到playlist中
                continue;
            }

            if (index == -1 && chapterBean.tableId == startPosition) {
                index = playlist.size();
            }
            playlist.add(chapterBean);
        }
        playlist.setHasMore(audioList.HasMore());
        PlayLauncher.getInstance().playChapter(playlist, bean, index);
    }

    private void playAudioAt(int position, boolean storeHistory) {
        PagedList<CommonBean> temp = createPagedAudioList();
        if (temp.size() == 0) {
            return;
        }
        // Out-of-range positions are ignored, so a tap on a row past the loaded items starts
        // nothing.
        if (position >= temp.size()) {
            return;
        }

        // Tapping the chapter already loaded in the player only resumes it if paused; it never
        // restarts it from the beginning.
        if (PlaybackState.getCurrentChapterId() == temp.get(position).tableId) {
            if (!MainPlayController.getInstance().isPlaying()) {
                MainPlayController.getInstanceForContext(getHostActivity()).togglePlayPause();
            }
        } else {
            PlayLauncher.getInstanceFor(getHostActivity()).playChapter(temp, bean, position);
        }
        // Only row taps pass true here, so only they open the player screen; play-all passes
        // false.
        if (storeHistory) {
            PlayActivity.startWithFlag(getHostActivity(), true, "音频列表页");
        }
    }

    @Override
    protected RequestParams createRequest(boolean isRefresh) {
        // Page pageIndex of size pageSize for the album's tableId, or for id 0 when there is no
        // album.
        return ServerApi.getListWithLang(null == bean ? 0 : bean.tableId, pageIndex, pageSize);
    }

    @Override
    public void onClick(View view) {
        // Row controls carry their row index as a tag; views without a tag are the header buttons
        // handled in the switch below.
        if (view.getTag() != null) {  //列表标签响应
            int index = Integer.parseInt(view.getTag().toString());
            CommonBean bean = adapter.getItem(index);
            switch (view.getId()) {
                case R.id.iv_share:
                    UmengShareHelper.shareContent(getHostActivity(), bean, this.bean, 3);
                    break;
                case R.id.download_btn:
                    if (!AppGate.isBeanNotNull(bean, getHostActivity(), "download")) {
                        return;
                    }
                    ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);

                    // The row item is handed the play-state controller and recorded against this
                    // album, and a download event is logged with both ids.
                    bean.mediaSource = playController;
                    StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, this.bean);
                    AnalysisLogger.sendListDownloadLog(46, bean.tableId, this.bean.tableId);
                    break;
            }
            // A tagged view never falls through to the header switch, even when its id matches
            // none of the cases.
            return;
        }
        switch (view.getId()) {
            case R.id.v_back:
                finishPage();
                break;
            case R.id.tv_coll:
                toggleDownload();
                break;
            case R.id.v_play_outer:
                playAll();
                break;

        }
    }

    private void updateCounts() {
        //集数
        counts.setText(String.format("共%d集", totalCount));
        audioNumsTxt.setText(String.format("共%d个音频", totalCount));
    }

    private void updateCollectButton() {
        if (bean != null && StoryLocalManager.getInstance().isFavorite(bean)) {
            collectTxt.setText("已收藏");
            collectTxt.setBackgroundResource(R.drawable.bg_audio_coll);
        } else {
            collectTxt.setText("收藏专辑");
            collectTxt.setBackgroundResource(R.drawable.bg_audio_uncoll);
        }
    }

    private void updatePlayButton(boolean isPlaying) {
        // Unless this album is the one in the player, the button always offers "play all",
        // whatever the player is doing.
        if (bean != null && bean.tableId != PlaybackState.mBookId) {
            playAllTxt.setText("播放全部");
            playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
        } else {
            if (isPlaying) {
                playAllTxt.setText("暂停播放");
                playAllIcon.setImageResource(R.drawable.ic_audio_pause_small);
            } else {
                playAllTxt.setText("继续播放");
                playAllIcon.setImageResource(R.drawable.ic_audio_play_small);
            }
        }
    }

    private int totalCount = 0;

    @Override
    protected void updateStateViews(int state) {
        // Only stores the state; with showStatus off, no loading or empty views are swapped in.
        this.state = state;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position is passed straight to playAudioAt, which indexes a copy of audioList.
        playAudioAt(position, true);
    }

    StoryPlayback.PlaybackCallbacks playStateListener = new PlayStateListener();

    /**
     * Reacts to the shared player's events; registered in createContentView and removed in
     * onDestroy.
     */
    class PlayStateListener extends NullPlaybackCallbacks {
        @Override
        public void onBookChanged(boolean pause_or_resume, CommonBean media) {
            if (adapter == null || adapter.getOrCreateList() == null) {
                return;
            }
            // Events for any other album are ignored.
            if (bean.tableId != PlaybackState.mBookId) {
                return;
            }
            // Marks via isFavorite the one non-cached row whose tableId equals PlaybackState.mRid,
            // and refreshes only rows whose flag actually changed (the XOR), so unchanged rows are
            // not redrawn.
            for (int i = 0; i < adapter.getCount(); i++) {
                CommonBean b = (CommonBean) adapter.getItem(i);
                if (null != b && !b.isCached) {
                    boolean wasPlaying = b.isFavorite;
                    b.isFavorite = (b.tableId == PlaybackState.mRid);
                    if (wasPlaying ^ b.isFavorite) {
                        listView.refreshItem(i);
                    }
                }
            }
            // The event log and the total play counter advance on every book change that passes
            // the guards above.
            UmengShareHelper.logEvent("play_audio");
            PreferencesUtils.addTotalPlayCount();
        }

        @Override
        public void onPauseChanged(boolean pause_or_resume) {
            // The argument is negated, so true shows the paused ("continue") label when this album
            // is current.
            updatePlayButton(!pause_or_resume);
        }

        @Override
        public void onPlayRecord(CommonBean m, long progress, long dur, long bufferStart, long bufferEnd, boolean isPlaying, boolean bufferload) {
            updatePlayButton(isPlaying);
        }

    }

}
