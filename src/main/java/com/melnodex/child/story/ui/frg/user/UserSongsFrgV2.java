/*
 * Fragment for one user's home page: a profile header over a paged list of that user's albums and
 * songs. newInstance sets the user id and top offset and registers for EventBus;
 * createContentView2 then builds views, sizes, adapter, header and footer in a fixed order.
 * loadRemote binds the cached or freshly requested profile, then either redraws lists it already
 * holds or falls back to the inherited network load. buildRequest and parseResponse are the
 * overrides that shape each page request and merge its JSON into songList and albumList. Scrolling
 * stretches the header and fades it into a compact bar, and follow toggles update labels and
 * counts through actionCallback.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.adapter.user.UserSongRecyclerAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.widgets.UserHomeRecycleView;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import format.NumberFormatter;

import callback.BeanWorker;
import callback.DataCallback;

public class UserSongsFrgV2 extends LoadableFrg implements View.OnClickListener {
    /**
     * Whose page this is; set only by newInstance, and compared with the logged-in uid by isSelf
     * and onMsg_InfoChanged.
     */
    long userId = 0;
    private String nickname = "";
    private String followText = " ＋关注 ";
    private String unfollowText = "取消关注";
    private String editText = "编辑资料";

    private UserHomeRecycleView recyclerView = null;

    /**
     * Profile accepted by bindUser; stays null until a matching profile arrives, so onClick guards
     * the action buttons on it and passes 0 counts to the relation screens meanwhile.
     */
    private DuoUser user = null;

    private View footerView = null;
    private View firstLoadingView = null;
    private View emptyDataView = null;
    private View loadFailedView = null;
    private View loadingView4 = null;

    private View userInfoPanel = null;

    private View statusLayout2 = null;
    private View simpleInfoPanel = null;
    private TextView nicknameView = null;
    private ImageView bgImageView = null;
    private TextView uidView = null;
    private ImageView avatarView = null;
    private ImageView vipView = null;
    private TextView fansButton = null;
    private TextView followButton = null;
    private TextView actButton = null;

    private TextView simpleNameView = null;
    private TextView introView = null;
    private TextView simpleActButton = null;

    DownloadController controller = null;

    /**
     * Result handler for ClickActionHelper.toggleFollow: null restores the edit label, 0 means
     * unfollowed, 1 means followed, and any other value changes nothing. It dereferences user,
     * which onClick checks for null before starting a toggle.
     */
    private BeanWorker<Integer> actionCallback = new BeanWorker<Integer>() {
        @Override
        public Integer work(Integer bean, Object extra) {
            if (bean == null) {
                actButton.setText(editText);
                simpleActButton.setText(editText);
                return null;
            }
            // Unboxing is safe here because the null case returned above.
            if (bean == 0) {
                actButton.setText(followText);
                simpleActButton.setText(followText);
                // Counts are adjusted locally rather than re-requested, e.g. 10 fans becomes 9 and
                // the header immediately shows the smaller number.
                user.decreaseFans();
                updateCounts(user.getFansCount(), user.getFollowCount());
                ToastUtil.showToast("取消关注成功");
            } else if (bean == 1) {
                user.increaseFans();
                actButton.setText(unfollowText);
                simpleActButton.setText(unfollowText);
                updateCounts(user.getFansCount(), user.getFollowCount());
                ToastUtil.showToast("关注成功");
            }
            return null;
        }
    };

    /**
     * False whenever nobody is logged in, so a logged-out viewer never gets the edit label.
     */
    private boolean isSelf() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.getUid() == userId;
    }

    /**
     * Read from the logged-in user's own follow data; false when logged out.
     */
    private boolean isFollowing() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        return user != null && user.hasFollowed(userId);
    }

    /**
     * topOffset must be set here, before createContentView2 runs initSizes, because fadeDistance
     * and the status bar height both depend on it.
     */
    public static UserSongsFrgV2 newInstance(int sourceIndex, long userId, String nickname, int offset) {
        UserSongsFrgV2 frg = new UserSongsFrgV2();
        frg.userId = userId;
        frg.nickname = nickname;
        frg.topOffset = offset;
        frg.showStatus = false;
        CommonBean bean = new CommonBean();
        bean.source = "user_home";
        bean.sourceIndex = sourceIndex;
        frg.contentBean = bean;
        // Registration happens at creation instead of in a lifecycle callback; onDestroy is the
        // matching unregister.
        EventBus.getDefault().register(frg);
        return frg;
    }

    /**
     * Needs the header views from initHeaderView. It first shows what is already known (the passed
     * nickname, the uid, zero counts), then replaces it through bindUser on success; on error only
     * a toast appears and the placeholders stay.
     */
    private void loadUserInfo() {
        nicknameView.setText(nickname);
        simpleNameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        updateCounts(0, 0);

        UserManager.getInstance().requestUserInfo(userId, new DataCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser value) {
                bindUser(value);
            }

            @Override
            public void onError(String message) {
                ToastUtil.showToast("获取用户信息失败");
            }
        });
    }

    private void bindUser(DuoUser value) {
        // Ignores a null profile or one whose uid differs from this page's owner, so the header
        // never shows another user's data.
        if (value == null || value.getUid() != this.userId)
            return;
        this.user = value;
        this.nickname = this.user.getNickname();
        this.simpleNameView.setText(nickname);
        this.nicknameView.setText(nickname);
        this.vipView.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
        // With no icon URL the avatar view keeps whatever it already shows.
        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoader.getInstance().display(avatarView, user.getIcon(),
                    ImageLoader.createOptions(R.drawable.default_round_user_avatar, 0));
        }
        if (StringUtils.isEmpty(user.getBgUrl())) {
            bgImageView.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageLoader.getInstance().display(bgImageView, user.getBgUrl(), ImageLoader.createOptions(R.drawable.user_home_bg_loading, 0));
        }
        updateCounts(user.getFansCount(), user.getFollowCount());
        String intro = user.getIntro();
        // An empty intro leaves introView's existing text untouched.
        if (!StringUtils.isEmpty(intro))
            introView.setText(intro);
    }

    private int panelHeight;
    private int simpleHeight;
    private int fadeDistance;
    private int tabStripHeight;
    private int topOffset = 0;

    /**
     * Runs before initHeaderView, which reads panelHeight. The panel is 694/1080 of screen width,
     * e.g. 1080 gives 694 and 720 gives 462 after integer division. fadeDistance is the scroll
     * span over which the full header fades, e.g. 694 - 150 - 60 = 484.
     */
    private void initSizes() {
        Resources resources = getResources();
        panelHeight = AppStrings.WIDTH * 694 / 1080;
        tabStripHeight = resources.getDimensionPixelOffset(R.dimen.user_info_tabstrip_height);
        simpleHeight = resources.getDimensionPixelOffset(R.dimen.user_info_panel_simple_height);
        fadeDistance = panelHeight - simpleHeight - topOffset;
    }

    /**
     * 更新头部透明背景，含文字等
     */
    private void updateHeaderAlpha(int scrollY) {
        // Inside the fade range the black overlay alpha rises linearly from 0 to 0xc0 while header
        // views fade from 1 to 0, e.g. fadeDistance 484 and scrollY 242 give alpha 96 and scale
        // 0.5. Division only happens when 0 <= scrollY < fadeDistance, so fadeDistance is positive
        // there. A negative scrollY skips recoloring but still hides the compact bar.
        int color;
        if (scrollY < fadeDistance) {
            if (scrollY >= 0) {
                color = (int) (scrollY * 0xc0 / fadeDistance);
                color = Color.argb(color, 0, 0, 0);
                // statusLayout2 is sized to topOffset in createContentView2, so it is tinted only
                // when it actually takes space.
                if (topOffset > 0)
                    statusLayout2.setBackgroundColor(color);
                simpleInfoPanel.setBackgroundColor(color);
                float scale = 1 - scrollY * 1.0f / fadeDistance;
                setHeaderAlpha(scale);
            }
            simpleNameView.setVisibility(View.GONE);
            simpleActButton.setVisibility(View.GONE);

        } else {
            color = Color.argb(0xc0, 0, 0, 0);
            if (topOffset > 0)
                statusLayout2.setBackgroundColor(color);
            simpleInfoPanel.setBackgroundColor(Color.argb(0xc0, 0, 0, 0));
            simpleNameView.setVisibility(View.VISIBLE);
            simpleActButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both suffixes (" 粉丝" and " 关注") are three characters, so length - 3 is the index of the
     * space and the 1.3x span covers the number plus that space. For example "12 粉丝" has length 5,
     * dIndex 2, and the span covers "12 ".
     */
    private void updateCounts(int fansCount, int followCount) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(NumberFormatter.format(fansCount) + " 粉丝");
        int dIndex = ssb.length() - 3;
        ssb.setSpan(new RelativeSizeSpan(1.3f), 0, dIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.fansButton.setText(ssb);

        ssb = new SpannableStringBuilder(NumberFormatter.format(followCount) + " 关注");
        dIndex = ssb.length() - 3;
        ssb.setSpan(new RelativeSizeSpan(1.3f), 0, dIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.followButton.setText(ssb);
    }

    /**
     * Fades the full-header views together; introView and the background image are not in this set
     * and keep their alpha.
     */
    private void setHeaderAlpha(float scale) {
        View[] views = new View[]{nicknameView, uidView, avatarView, vipView, fansButton, followButton, actButton};
        for (View v : views) {
            v.setAlpha(scale);
        }
    }

    /**
     * Relies on recyclerView, songAdapter, simpleActButton and panelHeight already being set,
     * which createContentView2 guarantees by its call order. The action label is decided once
     * here: edit for one's own page, unfollow when already following, follow otherwise.
     */
    public void initHeaderView() {
        LayoutInflater inflater = getInflater();
        int userLayout = R.layout.view_user_info_header;
        View userHeader = inflater.inflate(userLayout, recyclerView, false);

        userInfoPanel = userHeader.findViewById(R.id.user_info_panel);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) userInfoPanel.getLayoutParams();
        lParams.height = panelHeight;
        userInfoPanel.setLayoutParams(lParams);
        nicknameView = userHeader.findViewById(R.id.tv_user_nickname);
        uidView = userHeader.findViewById(R.id.tv_user_uid);
        bgImageView = userHeader.findViewById(R.id.iv_user_bg);
        avatarView = userHeader.findViewById(R.id.iv_user_avatar);
        vipView = userHeader.findViewById(R.id.iv_user_vip);
        fansButton = userHeader.findViewById(R.id.tv_fans_list_btn);
        followButton = userHeader.findViewById(R.id.tv_follow_list_btn);
        actButton = userHeader.findViewById(R.id.tv_act_btn);
        introView = userHeader.findViewById(R.id.tv_user_intro);

        if (isSelf()) {
            actButton.setText(editText);
            simpleActButton.setText(editText);
        } else if (isFollowing()) {
            actButton.setText(unfollowText);
            simpleActButton.setText(unfollowText);
        } else {
            actButton.setText(followText);
            simpleActButton.setText(followText);
        }
        // All four buttons share this fragment as listener and are told apart by view id in
        // onClick.
        fansButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);
        songAdapter.setHeaderView(userHeader);
        // The extra over-scroll height scales with screen width, e.g. 1080 gives 150 and 720 gives
        // 100.
        recyclerView.setScrollOverHeight(AppStrings.WIDTH * 150 / 1080);

        footerView = getInflater().inflate(R.layout.view_user_song_footer, recyclerView, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyDataView = footerView.findViewById(R.id.empty_data_layout);
        loadingView4 = footerView.findViewById(R.id.loading_layout);

        // The footer starts in the first-loading state until a page arrives or a failure is
        // reported.
        showState(1);
        songAdapter.setFooterView(footerView);
    }

    /**
     * A refresh always asks for page 0, while a normal load uses the inherited pageIndex; both use
     * the inherited pageSize.
     */
    @Override
    protected NetworkRequest buildRequest(boolean refresh) {
        return refresh ? ApiRequests.getUserSongs(userId, 0, pageSize)
                : ApiRequests.getUserSongs(userId, pageIndex, pageSize);
    }

    protected static final int PAGE_SIZE = 5;

    /**
     * These accumulate pages across loads and outlive adapter clears, which lets loadRemote redraw
     * without a request.
     */
    PagedList<CommonBean> songList = new PagedList<CommonBean>();
    PagedList<CommonBean> albumList = new PagedList<CommonBean>();

    protected UserSongRecyclerAdapter songAdapter;

    /**
     * Albums are passed first, so they come before songs in the adapter. Only songList decides
     * whether more can be loaded: with more pages the footer shows the loading-more spinner,
     * otherwise state 2 hides the whole footer.
     */
    protected void refreshLists() {
        List<PagedList<CommonBean>> list = new ArrayList<PagedList<CommonBean>>();
        list.add(albumList);
        list.add(songList);
        songAdapter.setData(list);
        recyclerView.setHasMore(songList.HasMore());
        showState(songList.HasMore() ? 5 : 2);
    }

    // 1: first loading, 2: all loaded, 3: load failed, 4: empty, 5: loading more
    protected void showState(int state) {
        // Each view is null-checked because calls can arrive before initHeaderView inflates the
        // footer. Only state 2 hides the footer itself; any other value keeps it visible with at
        // most one child shown.
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(
                    state == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView4 != null) {
            loadingView4.setVisibility(
                    state == 5 ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(
                    state == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyDataView != null) {
            emptyDataView.setVisibility(
                    state == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the failed state reaches the footer; every other state is dropped without calling
     * super.setState.
     */
    @Override
    protected void setState(int state) {
        if (state == 3) {
            showState(state);
            return;
        }
    }

    /**
     * Clears the adapter, then rebinds the cached profile or requests it. If either list already
     * has items it redraws them through refreshLists and makes no request; only when both are
     * empty does the inherited remote load run.
     */
    @Override
    protected void loadRemote() {
        if (this.songAdapter != null) {
            this.songAdapter.clear();
        }
        if (this.user != null) {
            bindUser(this.user);
        } else {
            loadUserInfo();
        }
        // && binds tighter than ||, so this is true when either list is non-empty.
        if (this.albumList != null && this.albumList.size() > 0 || this.songList != null && this.songList.size() > 0) {
            refreshLists();
        } else {
            super.loadRemote();
        }
    }

    @Override
    protected View createContentView2(ViewGroup cntViewGroup) {
        View frgView = getInflater().inflate(R.layout.frg_user_song, cntViewGroup, false);
        simpleInfoPanel = frgView.findViewById(R.id.user_simple_info_panel);
        frgView.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        statusLayout2 = frgView.findViewById(com.melnodex.games.aiword.R.id.status_layout);
        simpleNameView = frgView.findViewById(R.id.simple_panel_user_name);
        simpleActButton = frgView.findViewById(R.id.simple_panel_act_btn);
        recyclerView = frgView.findViewById(R.id.content_lv);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(getHostActivity());
        lm.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(lm);
        initSizes();
        // Reaching the list end triggers the inherited loadData, which pages through buildRequest
        // with the current pageIndex.
        recyclerView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        shouldReload = false;

        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) statusLayout2.getLayoutParams();
        lParams.height = topOffset;
        statusLayout2.setLayoutParams(lParams);

        // isSelf() is evaluated once here, when the adapter is built.
        songAdapter = new UserSongRecyclerAdapter(getHostActivity(), isSelf());
        songAdapter.setOnSongActionListener(new SongItemListener(UserSongsFrgV2.this));
        initHeaderView();
        recyclerView.setAdapter(songAdapter);
        // RecyclerView reports dx = dy = 0 after a layout pass, so the first such call is skipped
        // to avoid fading the header before any real scroll.
        recyclerView.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (skipFirstScroll && dy == 0) {
                    skipFirstScroll = false;
                    return;
                }
                if (isResumed()) {
                    int scrollY = recyclerView.getViewScrollY();
                    // Pulling past the top gives a negative scrollY, which grows the panel, e.g.
                    // panelHeight 694 and scrollY -50 give 744.
                    if (scrollY <= 0) {
                        ViewGroup.LayoutParams params = userInfoPanel.getLayoutParams();
                        params.height = panelHeight - recyclerView.getViewScrollY();
                        userInfoPanel.setLayoutParams(params);
                    }
                    updateHeaderAlpha(recyclerView.getViewScrollY());
                }
            }
        });
        // Sets the base state directly, because this class's setState override ignores every state
        // except 3.
        super.setState(2);
        this.songList.setTitle("音频");
        this.albumList.setTitle("专辑");

        // Lets download updates map an adapter position to its bean and redraw only that row.
        controller = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int position) {
                return songAdapter.getItem(position);
            }

            @Override
            public void update(int pos) {
                songAdapter.notifyItemChanged(pos);
            }
        });
        return frgView;
    }

    /**
     * Cleared by the first zero-delta scroll callback so later ones are handled normally.
     */
    private boolean skipFirstScroll = true;

    /**
     * A null response keeps the current state. Albums come from "albumlist" and songs from "list";
     * each song gets its download state and progress synced and is tagged with this page's owner.
     * A page is merged only when songs were parsed and their page number is at least pageIndex;
     * otherwise the current state is returned and any parsed albums are discarded as well.
     */
    @Override
    protected int parseResponse(JSONObject jsonObj, boolean isReload) {
        if (jsonObj == null)
            return getState();
        PagedList<CommonBean> alblumList = null;
        PagedList<CommonBean> songList = null;

        if (jsonObj.has("albumlist")) {
            alblumList = new JsonListParser2<CommonBean>()
                    .parse(jsonObj, "albumlist", CommonBeanParser.getInstance(), null, null);
        }

        if (jsonObj.has("list")) {
            songList = new JsonListParser2<CommonBean>()
                    .parse(jsonObj, "list", CommonBeanParser.getInstance(),
                            null, new BeanWorker<CommonBean>() {
                        @Override
                        public CommonBean work(CommonBean bean, Object extra) {
                            DownloadManager.getInstance().syncDownloadState(bean);
                            DownloadManager.getInstance().syncDownloadProgress(bean);
                            // Uses the nickname current at parse time, which is the one passed to
                            // newInstance until bindUser replaces it.
                            bean.ownerName = nickname;
                            bean.ownerId = userId;
                            return bean;
                        }
                    });
        }

        if (songList != null && songList.getCurPage() >= pageIndex) {
            albumList.appendList(alblumList);
            this.songList.appendList(songList);
            // Empty after merging means both lists have nothing, so the footer shows the empty
            // view instead of refreshLists' state.
            if (this.songList.size() == 0 && this.albumList.size() == 0) {
                showState(4);
                return 2;
            } else {
                refreshLists();
            }
        } else {
            return getState();
        }
        return 2;
    }

    /**
     * The follow and fan buttons open the same relation screen, differing only in the boolean flag
     * (false for follows, true for fans). Both action buttons need a loaded profile: the owner
     * goes to the edit activity, and anyone else toggles the follow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow_list_btn:
                FragmentNavigator.showFragment(getHostActivity(),
                        R.id.list_frag_layout,
                        UserRelationHomeFrg.newInstance(userId,
                                user == null ? 0 : user.getFansCount(),
                                user == null ? 0 : user.getFollowCount(), false, topOffset));
                break;
            case R.id.tv_fans_list_btn:
                FragmentNavigator.showFragment(getHostActivity(),
                        R.id.list_frag_layout,
                        UserRelationHomeFrg.newInstance(userId,
                                user == null ? 0 : user.getFansCount(),
                                user == null ? 0 : user.getFollowCount(), true, topOffset));
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                if (user == null) {
                    ToastUtil.showToast("用户信息获取失败");
                    break;
                }

                if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    intent.putExtra("user", this.user);
                    this.startActivity(intent);
                } else {
                    ClickActionHelper.toggleFollow(getHostActivity(),
                            this.userId, this.actionCallback);
                }
                break;
            case R.id.iv_left_btn:
                getHostActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in newInstance.
        EventBus.getDefault().unregister(UserSongsFrgV2.this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so bindUser can update views directly; it rebinds from the
     * logged-in user object without a new request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(UserEvents.InfoChangedEvent msg) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // Nothing is updated if no user is logged in, because getCurrentUser() returns null. The
        // header only updates when the changed info belongs to the page's owner.
        if (user != null && userId == user.getUid()) {
            bindUser(user);
        }
    }

    /**
     * When the fragment is detached, UserHomeActivityV2.Instance is returned instead of null, so
     * callers such as onClick and adapter creation still get an activity.
     */
    @Override
    public FragmentActivity getHostActivity() {
        FragmentActivity act = super.getActivity();
        return act == null ? UserHomeActivityV2.Instance : act;
    }

    /**
     * Constant false, whatever songList and albumList currently hold.
     */
    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean isPlayPanelEnabled() {
        return true;
    }
}
