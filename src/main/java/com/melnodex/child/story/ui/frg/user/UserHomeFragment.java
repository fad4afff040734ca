/*
 * Shows a user's profile page: a collapsible header with nickname, id, avatar, background, VIP
 * badge, intro and fan/follow counts, above a pager holding a video list and an audio list.
 * createContentView inflates the layout, binds the views, builds the pager, installs the app bar
 * listener and registers on the EventBus. reloadData then either rebinds a cached DuoUser or calls
 * loadUserInfo, which shows the known nickname at once and fetches the full user asynchronously
 * into bindUser. The header button opens profile editing for the signed-in user's own page and
 * toggles following otherwise, with followCallback updating labels and counts. A TimedTextEvent
 * switches the page to another user in place.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.data.Callbacks.JsonCallback;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import app.codec.DateTextUtils;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PagerSlidingTabStrip;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeFragment extends BaseLoadableFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, kept so bindViews, initViewPager and the posted app bar
     * measurement can look up views after createContentView returns.
     */
    protected View contentView2;

    /**
     * 0 means no user is chosen, and loadUserInfo then does nothing; onMsg_PlayUserVideo can
     * replace it later.
     */
    private long userId = 0;
    /**
     * Shown before the fetch completes, then overwritten with the fetched name in bindUser.
     */
    private String nickname = "";

    private String followText = " ＋关注 ";
    private String unfollowText = "取消关注";
    private String editProfileText = "编辑资料";

    /**
     * Stays null until a fetch succeeds and is reset to null when the event handler switches user;
     * while it is null, onClick refuses the action button.
     */
    private DuoUser user = null;
    private int defaultTab = 2002;

    /**
     * Delegates with 2002, so the video tab opens first.
     */
    public static UserHomeFragment newInstance(long userId, String nickname, int rootId) {
        return newInstance(userId, nickname, rootId, 2002);
    }

    /**
     * The instance registers itself on the EventBus in createContentView and unregisters in
     * onDestroyView.
     * defaultTab 2002 opens the video tab and any other value opens the audio tab.
     */
    public static UserHomeFragment newInstance(long userId, String nickname, int rootId, int defaultTab) {
        UserHomeFragment yyHomeFragment = new UserHomeFragment();
        yyHomeFragment.userId = userId;
        yyHomeFragment.nickname = nickname;
        yyHomeFragment.showStatus = false;
        yyHomeFragment.bean = new CommonBean();
        yyHomeFragment.bean.frmPath = "user_home";
        yyHomeFragment.bean.rootId = 35;
        yyHomeFragment.defaultTab = defaultTab;
        return yyHomeFragment;
    }

    @Override
    protected View createContentView(final ViewGroup container) {
        // The order below matters: bindViews reads contentView2 (set here) and assigns
        // appBarLayout and simplePanel, which setupAppBarListener needs.
        contentView2 = getInflater().inflate(R.layout.frg_user_home_n, container, false);
        bindViews(contentView2);
        initViewPager();
        setupAppBarListener();
        EventBus.getDefault().register(this);
        return contentView2;
    }


    /**
     * Returns false when nobody is signed in, so a guest never gets the edit-profile label.
     */
    private boolean isSelf() {
        DuoUser userMe = UserManager.getInstance().getCurrentUser();
        return userMe != null && userMe.getUid() == userId;
    }

    /**
     * Follow state comes from the signed-in user object rather than from the viewed user.
     */
    private boolean isFollowing() {
        DuoUser userMe = UserManager.getInstance().getCurrentUser();
        return userMe != null && userMe.isFollowing(userId);
    }

    /**
     * Both buttons are updated because the expanded header and the collapsed simple panel each
     * carry one.
     */
    private void refreshActButton() {
        if(isFollowing()) {
            mainActButton.setText(unfollowText);
            simpleActButton.setText(unfollowText);
        } else {
            mainActButton.setText(followText);
            simpleActButton.setText(followText);
        }
    }

    /**
     * Passed to ContentActions.followUser from onClick, in the branch taken only when user is
     * non-null. Status 1 means now following and 0 means no longer following; null restores the
     * edit label, and any other value leaves the screen unchanged.
     */
    private ResultCallback<Integer> followCallback = new ResultCallback<Integer>() {
        @Override
        public Integer onResult(final Integer status, final Object arg) {
            if (status == null) {
                mainActButton.setText(editProfileText);
                simpleActButton.setText(editProfileText);
            } else if (status == 0) {
                mainActButton.setText(followText);
                simpleActButton.setText(followText);
                // The local fan count is adjusted instead of refetching, so the header count
                // changes immediately.
                user.decrementFans();
                updateCounts(user.getFans(), user.getFollows());
                ToastUtils2.show("取消关注成功");
            } else if (status == 1) {
                user.incrementFans();
                mainActButton.setText(unfollowText);
                simpleActButton.setText(unfollowText);
                updateCounts(user.getFans(), user.getFollows());
                ToastUtils2.show("关注成功");
            }
            return null;
        }
    };

    private TextView nicknameView = null;
    private ImageView backgroundView = null;
    private TextView uidView = null;
    private ImageView avatarView = null;
    private ImageView vipIcon = null;
    private TextView fansCountView = null;
    private TextView followCountView = null;
    private TextView mainActButton = null;
    private TextView simpleNameView = null;
    private TextView introView = null;
    private TextView simpleActButton = null;

    public void bindViews(View inflate) {
        simpleNameView = inflate.findViewById(R.id.simple_panel_user_name);
        simpleActButton = inflate.findViewById(R.id.simple_panel_act_btn);

        nicknameView = inflate.findViewById(R.id.tv_user_nickname);
        uidView = inflate.findViewById(R.id.tv_user_uid);
        backgroundView = inflate.findViewById(R.id.iv_user_bg);
        avatarView = inflate.findViewById(R.id.iv_user_avatar);
        vipIcon = inflate.findViewById(R.id.iv_user_vip);
        fansCountView = inflate.findViewById(R.id.tv_fans_list_btn);
        followCountView = inflate.findViewById(R.id.tv_follow_list_btn);

        mainActButton = inflate.findViewById(R.id.tv_act_btn);
        introView = inflate.findViewById(R.id.tv_user_intro);

        simplePanel = inflate.findViewById(R.id.user_simple_info_panel);
        // Looked up through contentView2 rather than the parameter; in createContentView both are
        // the same view.
        appBarLayout = contentView2.findViewById(R.id.appbar);

        // Sets the initial label from the signed-in state only; bindUser repeats this once the
        // user is fetched.
        if (isSelf()) {
            mainActButton.setText(editProfileText);
            simpleActButton.setText(editProfileText);
        } else {
            refreshActButton();
        }

        // Both back buttons, one in each panel, finish the host activity.
        inflate.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        inflate.findViewById(R.id.iv_left_btn_2).setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        mainActButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
            case R.id.iv_left_btn_2:
                getHostActivity().finish();
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                if (user == null) {
                    ToastUtils2.show("用户信息获取失败");
                } else {
                    if (isSelf()) {
                        // Editing opens only for the own page; the current DuoUser travels as the
                        // "user" extra.
                        Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                        intent.putExtra("user", user);
                        startActivity(intent);
                    } else {
                        ContentActions.followUser(getHostActivity(), userId, followCallback);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 is the video list and index 1 the audio list, matching tabTitles; loadUserInfo and
     * the event handler push userId into each.
     */
    List<BaseUserListFragment> fragments = new ArrayList<>();
    private ViewPager viewPager = null;
    private List<String> tabTitles = Arrays.asList("视频作品", "音频作品");

    private void initViewPager() {
        viewPager = contentView2.findViewById(R.id.vp);
        // A limit of 2 keeps both pages attached while switching between the two tabs.
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip tabStrip = contentView2.findViewById(R.id.tabStrip);
        UserHomeListFragment videos = UserHomeListFragment.newInstance();
        UserSongListFragment audios = UserSongListFragment.newInstance(null);
        fragments.add(videos);
        fragments.add(audios);

        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setViewPager(viewPager);
        // For example, defaultTab 2002 selects index 0 (video) and any other value, such as 2001,
        // selects index 1 (audio).
        int index = defaultTab == 2002 ? 0 : 1;
        viewPager.setCurrentItem(index);
        // Marks the fragment as showing content immediately, so the pager appears while the header
        // is still loading.
        setStateIfAllowed(STATE_CONTENT);
    }

    /**
     * Fills the header with the known nickname and id, then requests the full user; the result
     * goes through bindUser.
     */
    private void loadUserInfo() {
        if (userId == 0) {
            return;
        }

        simpleNameView.setText(nickname);
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);

        // Counts read 0 until the fetched user arrives.
        updateCounts(0, 0);

        UserManager.getInstance().fetchUserById(userId, new JsonCallback<DuoUser>() {
            @Override
            public void onSuccess(final DuoUser user) {
                bindUser(user);
            }

            @Override
            public void onError(final String message) {
                ToastUtils2.show("获取用户信息失败");
            }
        });

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setSourceId(userId);
        }
    }

    private void bindUser(DuoUser user) {
        // Drops stale replies: if the event switches from user 5 to user 7 while the fetch for 5
        // is in flight, the reply's uid 5 differs from userId 7 and is ignored.
        if(user == null || user.getUid() != userId) {
            return;
        }
        this.user = user;
        nickname = user.getName();
        simpleNameView.setText(nickname);
        nicknameView.setText(nickname);

        vipIcon.setVisibility(user.hasVipOrPaid() ? View.VISIBLE : View.GONE);
        // An empty icon leaves the current avatar in place, such as the one set by the event
        // handler.
        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoaderManager.getInstance().displayImage2(avatarView, user.getIcon(),
                    ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
        }

        if (StringUtils.isEmpty(user.getBgImg())) {
            backgroundView.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageLoaderManager.getInstance().displayImage2(backgroundView, user.getBgImg(),
                    ImageLoaderManager.createOptions(R.drawable.user_home_bg_loading, 0));
        }

        updateCounts(this.user.getFans(), this.user.getFollows());
        String intro = this.user.getIntro();
        // An empty intro keeps the previous text, such as the placeholder set by the event
        // handler.
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }
        if (isSelf()) {
            mainActButton.setText(editProfileText);
            simpleActButton.setText(editProfileText);
        } else {
            refreshActButton();
        }
    }

    /**
     * The count part and the following space are drawn 1.3 times larger; each label is a space
     * plus two characters, so length - 3 is the count's length.
     */
    private void updateCounts(int fans, int follows) {
        SpannableStringBuilder fansStr = new SpannableStringBuilder(DateTextUtils.formatCount(fans) + " 粉丝");
        // For a formatted count "12", the text is 5 characters long, span is 2, and the span
        // covers indices 0 to 3 exclusive, i.e. "12 ".
        final int span = fansStr.length() - 3;
        fansStr.setSpan(new RelativeSizeSpan(1.3f), 0, span + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        fansCountView.setText(fansStr);

        SpannableStringBuilder followsStr = new SpannableStringBuilder(DateTextUtils.formatCount(follows) + " 关注");
        final int span2 = followsStr.length() - 3;
        followsStr.setSpan(new RelativeSizeSpan(1.3f), 0, span2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        followCountView.setText(followsStr);
    }

    private RelativeLayout simplePanel;
    private AppBarLayout appBarLayout;
    /**
     * Number of app bar pixels that scroll away before only the tab strip and simple panel remain;
     * measured after layout in setupAppBarListener.
     */
    private int scrollRange;

    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // With scrollRange 300, an offset of -270 gives 0.9 and the simple panel shows at
                // alpha 0.9; an offset of -200 gives about 0.67, which hides it.
                float ratio = Math.abs(verticalOffset * 1.0f / scrollRange);
                if (ratio >= 0.8) {
                    simplePanel.setAlpha(ratio);
                } else {
                    simplePanel.setAlpha(0); //不显示
                }
            }
        });

        // 获取app_bar视图的高度
        contentView2.post(new Runnable() {
            @Override
            public void run() {
                // The measurement is posted so it runs after layout, when appBarLayout.getHeight()
                // returns the real height.
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.user_info_tabstrip_height);
                int simpleHeight = getResources().getDimensionPixelSize(R.dimen.user_info_panel_simple_height);
                int mainHeight  =  appBarLayout.getHeight();
                // AppBar需要滚动的范围
                scrollRange = mainHeight - tabHeight - simpleHeight;
            }
        });
    }

    @Override
    protected void reloadData() {
        // Posted so it runs after the pending layout; a cached user is rebound without a new
        // request.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    bindUser(user);
                } else {
                    loadUserInfo();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in createContentView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(ProgressEvents.TimedTextEvent event) {
        // The event's time field carries the new user id and is assigned before the same-user
        // check, so userId stays set even on the early return.
        userId = event.getTime();
        if (user != null && user.getUid() == userId) {
            return;
        }
        // Clearing user makes the action button refuse until the new fetch succeeds; the header
        // fields below are reset to placeholders for the new user.
        user = null;
        nickname = event.getText();
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        if (!StringUtils.isEmpty(event.getSubtitle())) {
            ImageLoaderManager.getInstance().displayImage2(avatarView, event.getSubtitle(),
                    ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
        }
        vipIcon.setVisibility(View.GONE);
        backgroundView.setImageResource(R.drawable.user_info_bg);
        updateCounts(0, 0);
        introView.setText("TA很懒，什么也没留下");

        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setSourceId(userId);
        }
        loadUserInfo();
    }

}
