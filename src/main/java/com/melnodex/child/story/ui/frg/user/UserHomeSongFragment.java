/*
 * Shows a user's home page: a header with profile data and follow counts above album and song
 * groups, loaded page by page from the server. newInstance sets the arguments and registers with
 * EventBus, then createContentView finds the views, builds the adapter with its header and footer,
 * and wires the scroll listener that stretches the header and fades the top bar. reloadData binds
 * cached user data or fetches it, then either reuses loaded lists or falls back to the base
 * loader, whose responses parseResponse appends to songList and albumList. Small integer codes in
 * updateViewState drive the footer, and SongItemListener and DeleteResultCallback work on this
 * fragment's package-private fields.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import app.codec.DateTextUtils;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.adapter.user.UserContentAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.widgets.UserHomeRecycleView;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户主页
 */

public class UserHomeSongFragment extends BaseLoadableFragment implements View.OnClickListener {

    /**
     * Shows albumList and songList as two titled groups between the header and footer views;
     * created in createContentView.
     */
    protected UserContentAdapter adapter;

    /**
     * refreshLists sets this footer state while songList reports more pages.
     */
    protected final static int FOOTER_LOADING_MORE = 5;

    /**
     * Id of the user whose page is shown; used for requests, for follow and self checks, and to
     * filter incoming user data.
     */
    long userId = 0;

    /**
     * Starts as the name given to newInstance and is replaced by the fetched name in bindUserInfo;
     * parseResponse copies it onto every song.
     */
    private String userName = "";
    /**
     * Texts for the three relationship states; actButton and simpleActButton are always given the
     * same one.
     */
    private String followLabel = " ＋关注 ";
    private String unfollowLabel = "取消关注";
    private String editProfileLabel = "编辑资料";

    private UserHomeRecycleView listView = null;
    /**
     * Profile of the shown user once fetched or pushed by an event. While it is null, onClick
     * refuses follow actions and passes 0 counts to the relation pages.
     */
    private DuoUser currentUser = null;
    private View footerView = null;
    private View firstLoadingLayout = null;
    private View emptyLayout = null;
    private View loadFailedLayout = null;
    private View loadingLayout = null;
    /**
     * Header panel sized to headerHeight; it is stretched taller while the list is pulled past the
     * top.
     */
    private View infoPanel = null;
    /**
     * Strip behind the status bar, sized to statusHeight and coloured only when statusHeight is
     * positive.
     */
    private View statusLayout2 = null;
    /**
     * Compact top bar whose black background fades in as the list scrolls.
     */
    private View simpleInfoPanel = null;
    private TextView nicknameView = null;            // 首页显示名称
    private ImageView backgroundImage = null;
    private TextView uidView = null;                 // 多多号
    private ImageView avatarImage = null;
    private ImageView vipIcon = null;                // vip 图标
    private TextView fansCountView = null;
    private TextView followCountView = null;
    private TextView actButton = null;               // 关注， 取消关注或者编辑
    private TextView simpleNameView = null;          // 简易信息栏中的名称
    private TextView introView = null;               // 简介
    private TextView simpleActButton = null;         // 简易信息栏的按钮

    /**
     * Created in createContentView; it updates single adapter rows and is attached to beans that
     * start downloading.
     */
    PlayStateListener progressController = null;

    private int scrollThreshold;          // 滚动到什么高度，显示标题栏

    /**
     * Receives the follow toggle result. Null sets the edit label, 0 sets the follow label and
     * takes one fan off the local count, and 1 adds one; counts are not fetched again. onClick
     * only starts the toggle when currentUser is set.
     */
    private ResultCallback<Integer> followCallback = new ResultCallback<Integer>() {

        @Override
        public Integer onResult(Integer state, Object obj) {
            // state is an Integer, so the null check has to come first; comparing null with 0
            // would throw while unboxing.
            if (state == null) {
                actButton.setText(editProfileLabel);
                simpleActButton.setText(editProfileLabel);
            } else if (state == 0) {    // 未关注状态
                actButton.setText(followLabel);
                simpleActButton.setText(followLabel);
                currentUser.decrementFans();
                updateCounts(currentUser.getFans(), currentUser.getFollows());
                ToastUtils2.showToast("取消关注成功");
            } else if (state == 1) {  // 已关注状态
                currentUser.incrementFans();
                actButton.setText(unfollowLabel);
                simpleActButton.setText(unfollowLabel);
                updateCounts(currentUser.getFans(), currentUser.getFollows());
                ToastUtils2.showToast("关注成功");
            }
            return null;
        }
    };

    /**
     * Ignores a null user or one whose uid differs from userId, so data about another account
     * never overwrites this page. The avatar only loads when an icon exists, and an empty intro
     * leaves the previous text in place.
     */
    private void bindUserInfo(DuoUser user) {
        if (user == null || user.getUid() != userId)
            return;

        currentUser = user;
        userName = user.getName();
        simpleNameView.setText(userName);
        nicknameView.setText(userName);
        vipIcon.setVisibility(user.hasVipOrPaid() ? View.VISIBLE : View.GONE);

        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoaderManager.getInstance().displayImage2(avatarImage, user.getIcon(), ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
        }

        if (StringUtils.isEmpty(user.getBgImg())) {
            // 设置默认背景
            backgroundImage.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageLoaderManager.getInstance().displayImage2(backgroundImage, user.getBgImg(), ImageLoaderManager.createOptions(R.drawable.user_home_bg_loading, 0));
        }

        updateCounts(currentUser.getFans(), currentUser.getFollows());

        String intro = currentUser.getIntro();
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }
    }

    /**
     * Must run after newInstance has set statusHeight and before addHeaderView, which sizes the
     * info panel with headerHeight.
     */
    private void initHeights() {
        Resources res = getResources();
        // header 高度为 屏宽*694/1080
        headerHeight = AppEnvironment.WIDTH * 694 / 1080;
        tabStripHeight = res.getDimensionPixelOffset(R.dimen.user_info_tabstrip_height);
        simpleHeight = res.getDimensionPixelOffset(R.dimen.user_info_panel_simple_height);
        // Example: a 1080-pixel-wide screen gives headerHeight 694; with simpleHeight 150 and
        // statusHeight 60 the threshold is 694 - 150 - 60 = 484.
        scrollThreshold = headerHeight - simpleHeight - statusHeight;
    }

    /**
     * False when nobody is signed in; otherwise asks the signed-in user whether it follows userId.
     */
    private boolean isFollowing() {
        DuoUser duoUser = UserManager.getInstance().getCurrentUser();
        return duoUser != null && duoUser.isFollowing(userId);
    }

    /**
     * False when nobody is signed in.
     */
    private boolean isSelf() {
        // 当前用户即是自身
        DuoUser duoUser = UserManager.getInstance().getCurrentUser();
        return duoUser != null && duoUser.getUid() == userId;
    }

    /**
     * Registers with EventBus here rather than in a lifecycle method; the matching unregister is
     * in onDestroy, so every instance made here must reach onDestroy.
     */
    public static UserHomeSongFragment newInstance(int rootId, long userId, String userName, int statusHeight) {
        // rootId is stored on the fragment's own bean with frmPath "user_home"; that bean goes on
        // to recordPlay, playChapter and the album page.
        UserHomeSongFragment fragment = new UserHomeSongFragment();
        fragment.userId = userId;
        fragment.userName = userName;
        fragment.statusHeight = statusHeight;
        fragment.showStatus = false;
        fragment.bean = new CommonBean();
        fragment.bean.frmPath = "user_home";
        fragment.bean.rootId = rootId;
        // 将当前Fragment加入到事件的订阅和发布
        EventBus.getDefault().register(fragment);
        return fragment;
    }

    /**
     * 加载用户的资料，主要用于将相关信息展示出来，其中头像、vip信息需要刷新时再加载
     */
    private void loadUserInfo() {
        // Fills in what is already known first: the passed name, the uid as the account number and
        // zero counts. A successful fetch replaces them through bindUserInfo, while a failure only
        // shows a toast and keeps them.
        simpleNameView.setText(userName);
        nicknameView.setText(userName);
        uidView.setText("多多号: " + userId); // 默认为Uid
        updateCounts(0, 0);
        // 获取同步用户信息
        UserManager.getInstance().fetchUserById(userId, new JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser duoUser) {
                bindUserInfo(duoUser);
            }

            @Override
            public void onError(String error) {
                ToastUtils2.showToast("获取用户信息失败");
            }
        });
    }

    /**
     * 更新标题以及titlebar的颜色，当滚动到一个阈值的时候，titlebar的颜色达到最大值
     */
    private void updateTitleAlpha(int scroll) {
        // Division only happens when 0 <= scroll < scrollThreshold, so a threshold of zero or
        // below never divides by zero. A negative scroll only hides the compact name and button.
        if (scroll < scrollThreshold) {
            // Example: threshold 484 and scroll 242 give a background alpha of 192*242/484 = 96
            // and header views at 1 - 242/484 = 0.5; scroll 0 gives a clear bar and fully opaque
            // views.
            if (scroll >= 0) {
                // 评分0-192
                int iScore = 192 * scroll / scrollThreshold;
                // 标题栏背景为黑色，透明度渐变
                int color = Color.argb(iScore, 0, 0, 0);
                if (statusHeight > 0) {
                    statusLayout2.setBackgroundColor(color);
                }
                simpleInfoPanel.setBackgroundColor(color);
                float alpha2 = 1.0f - (scroll) * 1.0f / scrollThreshold;
                setViewsAlpha(alpha2);
            }
            simpleNameView.setVisibility(View.GONE);
            simpleActButton.setVisibility(View.GONE);
        } else {
            // Past the threshold the bar stays at alpha 192 and the compact name and button
            // appear; the header views keep the alpha last set below the threshold.
            int alpha = 192;
            if (statusHeight > 0) {
                statusLayout2.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
            simpleInfoPanel.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            simpleNameView.setVisibility(View.VISIBLE);
            simpleActButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新被关注和关注的数字
     */
    private void updateCounts(int fans, int follows) {
        String fansLabel = " 粉丝";
        // This local followLabel shadows the field of the same name, which holds the follow button
        // text.
        String followLabel = " 关注";
        String fansString = DateTextUtils.formatCount(fans);
        SpannableStringBuilder fansSsb = new SpannableStringBuilder(fansString + fansLabel);
        // The 1.3x span ends one character past the number, so it also covers the label's leading
        // space: "12" + " 粉丝" is 5 long, so the end is 5 - 3 + 1 = 3.
        fansSsb.setSpan(new RelativeSizeSpan(1.3f), 0, fansSsb.length() - fansLabel.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        fansCountView.setText(fansSsb);

        String followString = DateTextUtils.formatCount(follows);
        SpannableStringBuilder followSsb = new SpannableStringBuilder(followString + followLabel);
        followSsb.setSpan(new RelativeSizeSpan(1.3f), 0, followSsb.length() - followLabel.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        followCountView.setText(followSsb);
    }

    /**
     * Fades only these header views; the background image and intro keep full opacity.
     */
    private void setViewsAlpha(float alpha) {
        View[] views = new View[]{nicknameView, uidView,
                avatarImage, vipIcon,
                fansCountView, followCountView,
                actButton};
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Parses one page. "albumlist" and "list" are read separately, and each song gets its local
     * favourite and download state plus the owner's name and id before both pages are appended to
     * the fragment's lists.
     */
    @Override
    protected int parseResponse(JSONObject response, boolean isLoadMore) {
        if (response == null) {
            // A null response leaves the current state as it is.
            return getState();
        }

        PagedList<CommonBean> songList = null;
        PagedList<CommonBean> albumList = null;

        if (response.has("albumlist"))
            albumList = new ObjectPagedParser<CommonBean>().parseList(response, "albumlist", CommonBeanParser.getInstance(), null, null);
        if (response.has("list")) {
            songList = new ObjectPagedParser<CommonBean>().parseList(response, "list", CommonBeanParser.getInstance(), null, new ResultCallback<CommonBean>() {

                @Override
                public CommonBean onResult(CommonBean bean, Object obj) {
                    // 更新该bean是否被收藏
                    StoryLocalManager.getInstance().isFavorite(bean);
                    StoryLocalManager.getInstance().checkDownloaded(bean);
                    // name and createTime carry the owner's name and userId on each song.
                    bean.name = userName; // 为自身信息
                    bean.createTime = userId;
                    return bean;
                }
            });
        }

        // A response without "list", or one whose page is behind pageIndex, is dropped whole,
        // albums included: pageIndex 2 with curPage 1 just returns the current state.
        if (songList == null || songList.getCurPage() < pageIndex) {
            // 返回的数据当前页小于请求的下一页，则不处理
            return getState();
        }

        this.albumList.appendList(albumList);
        this.songList.appendList(songList);

        // State 4 shows the empty footer only when both lists are still empty after appending;
        // otherwise refreshLists picks state 5 or 2.
        if (this.songList.size() == 0 && this.albumList.size() == 0) {
            updateViewState(4);
        } else {
            refreshLists();
        }

        return STATE_CONTENT;
    }

    @Override
    public FragmentActivity getHostActivity() {
        // Falls back to the static UserHomeActivityV2.Instance while the fragment is detached, so
        // late callbacks still get an activity to work with.
        FragmentActivity innerActivity = super.getActivity();
        return innerActivity == null ? UserHomeActivityV2.Instance : innerActivity;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Needs createContentView to have found simpleActButton and listView, created the adapter and
     * called initHeights first, because it labels both buttons, inflates into listView and sizes
     * the panel with headerHeight.
     */
    public void addHeaderView() {
        View headerView = this.getInflater().inflate(R.layout.view_user_info_header, listView, false);
        infoPanel = headerView.findViewById(R.id.user_info_panel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoPanel.getLayoutParams();
        layoutParams.height = headerHeight;
        infoPanel.setLayoutParams(layoutParams);
        nicknameView = headerView.findViewById(R.id.tv_user_nickname);
        uidView = headerView.findViewById(R.id.tv_user_uid);
        backgroundImage = headerView.findViewById(R.id.iv_user_bg);
        avatarImage = headerView.findViewById(R.id.iv_user_avatar);
        vipIcon = headerView.findViewById(R.id.iv_user_vip);
        fansCountView = headerView.findViewById(R.id.tv_fans_list_btn);
        followCountView = headerView.findViewById(R.id.tv_follow_list_btn);
        actButton = headerView.findViewById(R.id.tv_act_btn);
        introView = headerView.findViewById(R.id.tv_user_intro);

        // Checks self first, then following; followCallback changes the label again after each
        // toggle.
        if (isSelf()) {
            actButton.setText(editProfileLabel);
            simpleActButton.setText(editProfileLabel);
        } else if (isFollowing()) {
            actButton.setText(unfollowLabel);
            simpleActButton.setText(unfollowLabel);
        } else {
            actButton.setText(followLabel);
            simpleActButton.setText(followLabel);
        }
        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);

        adapter.setHeaderView(headerView);
        // 设置滚动器与头部的重叠部分
        listView.setScrollOverHeight(AppEnvironment.WIDTH * 150 / 1080);

        // 添加footerview
        footerView = this.getInflater().inflate(R.layout.view_user_song_footer, listView, false);
        loadFailedLayout = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingLayout = footerView.findViewById(R.id.first_loading_layout);
        emptyLayout = footerView.findViewById(R.id.empty_data_layout);
        loadingLayout = footerView.findViewById(R.id.loading_layout);
        // The footer starts in state 1, the first-loading view, before any data arrives.
        updateViewState(1);
        adapter.setFooterView(footerView);
    }

    /**
     * Pages gathered so far. SongItemListener builds playlists from songList, and
     * DeleteResultCallback removes entries from both lists.
     */
    PagedList<CommonBean> songList = new PagedList<>();
    PagedList<CommonBean> albumList = new PagedList<>();

    /**
     * Albums are always the first group and songs the second. Only songList decides whether more
     * pages exist, both for listView's load-more and for footer state 5 versus 2.
     */
    protected void refreshLists() {
        List<PagedList<CommonBean>> groups = new ArrayList<>();
        groups.add(albumList);
        groups.add(songList);
        adapter.setGroups(groups);
        listView.setHasMore(songList.HasMore());
        int state = songList.HasMore() ? 5 : 2;
        updateViewState(state);
    }

    @Override
    public void onClick(View v) {
        // Both follow buttons share one path: with no profile yet a toast is shown, for self the
        // editor opens with currentUser, and for anyone else the follow state is toggled.
        int vid = v.getId();
        switch (vid) {
            case R.id.iv_left_btn:   // 左上方的返回键
                getHostActivity().finish();
                break;
            case R.id.tv_act_btn:   // 关注按钮
            case R.id.simple_panel_act_btn:  // 第二个关注按钮
                if (currentUser == null) {
                    ToastUtils2.showToast("用户信息获取失败");
                } else if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    intent.putExtra("user", currentUser);
                    startActivity(intent);
                } else {
                    ContentActions.followUser(getHostActivity(), userId, followCallback);
                }
                break;
            case R.id.tv_fans_list_btn:  // 粉丝
                // Relation pages get the cached counts, or 0 before the profile arrives; the fans
                // button passes true and the follow button false.
                FragmentNavigator.replaceFragment(getHostActivity(), R.id.list_frag_layout, UserRelationFragment.newInstance(userId,
                        currentUser == null ? 0 : currentUser.getFans(),
                        currentUser == null ? 0 : currentUser.getFollows(), true, statusHeight));
                break;
            case R.id.tv_follow_list_btn:  // 关注
                FragmentNavigator.replaceFragment(getHostActivity(), R.id.list_frag_layout, UserRelationFragment.newInstance(userId,
                        currentUser == null ? 0 : currentUser.getFans(),
                        currentUser == null ? 0 : currentUser.getFollows(), false, statusHeight));
                break;
        }
    }

    /**
     * 用户信息变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(ProgressEvents.SeekEvent event) {
        // Binds the signed-in user only when this page shows that same user; bindUserInfo checks
        // the uid again.
        DuoUser curUser = UserManager.getInstance().getCurrentUser();
        // Nothing is bound when no user is signed in.
        if (curUser != null && userId == curUser.getUid()) {
            bindUserInfo(curUser);
        }
    }


    /**
     * Lets the scroll listener drop the first zero-distance callback, which RecyclerView sends
     * after layout rather than for a real scroll.
     */
    private boolean skipFirstScroll = true;
    /**
     * Height of the compact top panel, read from resources in initHeights.
     */
    private int simpleHeight = 0;
    /**
     * tabs的高度
     */
    private int tabStripHeight = 0;
    /**
     * Follows the screen width; set in initHeights and used for the panel and the scroll
     * threshold.
     */
    private int headerHeight = 0;
    /**
     * Comes from newInstance; 0 leaves the status strip with no height and no colour.
     */
    private int statusHeight = 0;

    /**
     * State codes: 1 first loading, FOOTER_LOADING_MORE (5) loading more, 2 footer hidden, 3 failed, 4 empty. Null
     * checks allow calls before the footer is inflated.
     */
    protected void updateViewState(int state) {
        if (firstLoadingLayout != null)
            firstLoadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);

        if (loadingLayout != null)
            loadingLayout.setVisibility(state == FOOTER_LOADING_MORE ? View.VISIBLE : View.GONE);

        // State 2 hides the whole footer, so the inner layouts no longer matter; any code outside
        // 1 to 5 shows the footer with all inner layouts gone.
        if (footerView != null)
            footerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);

        if (loadFailedLayout != null)
            loadFailedLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);

        if (emptyLayout != null)
            emptyLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected RequestParams createRequest(boolean isRefresh) {
        RequestParams request = null;
        // A refresh always asks for page 0; later pages use the base class's pageIndex, which
        // parseResponse checks against the page that comes back.
        if (isRefresh) {
            request = ServerApi.getUserHomeList(userId, 0, pageSize);
        } else {
            request = ServerApi.getUserHomeList(userId, pageIndex, pageSize);
        }
        return request;
    }

    @Override
    protected void reloadData() {
        // Clears the adapter rows, then binds the cached profile or fetches it when none is cached
        // yet.
        if (adapter != null)
            adapter.clearItems();

        if (currentUser != null)
            bindUserInfo(currentUser);
        else
            loadUserInfo();

        // Lists that already hold data are shown again without a request; the base class reloads
        // only when both are empty.
        if (albumList != null && albumList.size() > 0
                || songList != null && songList.size() > 0) {
            refreshLists();
            return;
        }

        super.reloadData();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Order matters: views are found, heights computed and the adapter created before
        // addHeaderView uses them, and listView gets the adapter only after its header and footer
        // exist.
        View view = getInflater().inflate(R.layout.frg_user_song, container, false);
        simpleInfoPanel = view.findViewById(R.id.user_simple_info_panel);

        view.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        statusLayout2 = view.findViewById(R.id.status_layout);
        simpleNameView = view.findViewById(R.id.simple_panel_user_name);
        simpleActButton = view.findViewById(R.id.simple_panel_act_btn);
        listView = view.findViewById(R.id.content_lv);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        ((LinearLayoutManager)layoutManager).setItemPrefetchEnabled(false);
        listView.setLayoutManager(layoutManager);

        initHeights();
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        autoLoad = false;

        // The status strip takes its height from the statusHeight given to newInstance.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusLayout2.getLayoutParams();
        layoutParams.height = statusHeight;
        statusLayout2.setLayoutParams(layoutParams);

        // isSelf is read once here, so the adapter's self mode stays as it was if the login
        // changes later.
        adapter = new UserContentAdapter(getHostActivity(), isSelf());
        adapter.setListener(new SongItemListener(this));

        addHeaderView();
        listView.setAdapter(adapter);

        listView.setListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Only the first zero-distance callback is dropped; any later one goes through.
                if (skipFirstScroll && dy == 0) {
                    skipFirstScroll = false;
                    return;
                }

                if(!isResumed())
                    return;

                // Only a zero or negative position changes the panel height: scroll -100 with
                // headerHeight 694 gives 794, and positive scrolls leave the height as last set.
                if (listView.getViewScrollY() <= 0) {
                    ViewGroup.LayoutParams layoutParams = infoPanel.getLayoutParams();
                    layoutParams.height = headerHeight - listView.getViewScrollY();
                    infoPanel.setLayoutParams(layoutParams);
                }
                updateTitleAlpha(listView.getViewScrollY());
            }
        });

        // Hands the base class STATE_CONTENT once; the override below passes only the failure state (3)
        // through to the footer.
        super.updateStateViews(STATE_CONTENT);

        songList.setTitle("音频");
        albumList.setTitle("专辑");
        // Lets play progress redraw one adapter row by position and read the bean at that row.
        progressController = new PlayStateListener(new PlayStateListener.ListHost() {

            @Override
            public void notifyChanged(int position) {
                adapter.notifyItemChanged(position);
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });

        return view;
    }

    @Override
    protected void updateStateViews(int state) {
        // All other base states are ignored, so the footer otherwise follows parseResponse and
        // refreshLists.
        if (state == 3) {
            updateViewState(state);
        }
    }
}
