/*
 * Shows a user's profile page: a collapsing header with avatar, counts, intro and a follow or edit
 * button, above a two-tab pager of the user's video and audio works. createContentView2 inflates
 * the layout, binds views, builds the pager and the app-bar fade, then registers for EventBus;
 * loadRemote later binds a cached DuoUser or fetches one by userId. The userId field is the shared
 * key: loadUserInfo passes it to both tab fragments, bindUser rejects any fetched user whose uid
 * differs, and a PlayUserVideoEvent can switch it to another user while the page is open. Follow
 * toggles update the cached user's fan count through followCallback.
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

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.PagerSlidingTabStrip;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import format.NumberFormatter;

import callback.BeanWorker;

import callback.DataCallback;

public class UserHomeFrgN extends LoadableFrg implements View.OnClickListener {
    /**
     * Zero means no user, and loadUserInfo returns without fetching while it stays zero.
     */
    private long userId = 0;

    private String nickname = "";
    private String followText = " ＋关注 ";
    private String unfollowText = "取消关注";
    private String editText = "编辑资料";
    private DuoUser user = null;
    protected View rootView2;
    private RelativeLayout simpleInfoPanel;
    private AppBarLayout appBarLayout;
    private int panelScrollRange;
    /**
     * Set by newInstance, and newInstanceDefault passes 2002; it is read only to pick the starting
     * tab.
     */
    private int source = 2002;

    private TextView nicknameView = null;
    private ImageView bgImage = null;
    private TextView uidView = null;
    private ImageView avatarView = null;
    private ImageView vipIcon = null;
    private TextView fansCountView = null;
    private TextView followCountView = null;
    private TextView actButton = null;
    private TextView userNameView = null;
    private TextView introView = null;
    private TextView simpleActButton = null;

    List<SimpleBaseUserFrg> fragments = new ArrayList<>();

    private ViewPager viewPager = null;
    private List<String> tabTitles = Arrays.asList("视频作品", "音频作品");

    /**
     * Receives the result of ClickActionHelper.toggleFollow. A null status resets both buttons to
     * the edit label, 0 means the user is now unfollowed and 1 means now followed; each of those
     * adjusts the cached user's fan count by one and redraws the counts. Any other value changes
     * nothing, and the return value is always null.
     */
    private BeanWorker<Integer> followCallback = new BeanWorker<Integer>() {
        @Override
        public Integer work(Integer status, Object params) {
            if (status == null) {
                actButton.setText(editText);
                simpleActButton.setText(editText);
            } else {
                if (status == 0) {
                    actButton.setText(followText);
                    simpleActButton.setText(followText);
                    user.decFansCount();
                    updateCounts(user.getFansCount(), user.getFollowCount());
                    ToastUtil.show("取消关注成功");
                } else if (status == 1) {
                    user.incFansCount();
                    actButton.setText(unfollowText);
                    simpleActButton.setText(unfollowText);
                    updateCounts(user.getFansCount(), user.getFollowCount());
                    ToastUtil.show("关注成功");
                }
            }
            return null;
        }
    };

    /**
     * The fragment registers with EventBus in createContentView2 and unregisters in onDestroyView.
     * titleIndex is accepted but not used.
     */
    public static UserHomeFrgN newInstance(long id, String nickname, int titleIndex, int source) {
        UserHomeFrgN frg = new UserHomeFrgN();
        frg.userId = id;
        frg.nickname = nickname;
        frg.showStatus = false;
        frg.contentBean = new CommonBean();
        frg.contentBean.pageName = "user_home";
        frg.contentBean.pageType = 35;
        frg.source = source;
        return frg;
    }

    public static UserHomeFrgN newInstanceDefault(long id, String nickname, int titleIndex) {
        return newInstance(id, nickname, titleIndex, 2002);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(UserEvents.PlayUserVideoEvent event) {
        // userId is overwritten before the comparison, so the check below asks whether the user
        // already bound is the one in the event; if so nothing is reset or reloaded.
        long userId = this.userId = event.getUid();
        if (user != null && user.getUid() == userId) {
            return;
        }
        // Dropping the cached user makes onClick refuse follow or edit until bindUser accepts the
        // new fetch, while the header shows placeholders built from the event's data.
        this.user = null;
        nickname = event.getNickname();
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        if (!StringUtils.isEmpty(event.getIcon())) {
            ImageLoader.getInstance().display(avatarView, event.getIcon(), ImageLoader.buildOptions(R.drawable.default_round_user_avatar, 0));
        }
        vipIcon.setVisibility(View.GONE);
        bgImage.setImageResource(R.drawable.user_info_bg);
        updateCounts(0, 0);
        introView.setText("TA很懒，什么也没留下");
        loadUserInfo();
        // Runs after loadUserInfo has given each tab the new userId through setUserId, so the
        // reload targets the new user.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).reloadData();
        }
    }

    @Override
    protected void loadRemote() {
        // Posting to the pager's queue defers the bind or fetch until the UI thread runs it after
        // the current call returns; a cached user is rebound without a network call.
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

    private void bindUser(DuoUser user) {
        // Drops null results and users fetched for an earlier userId, such as a response that
        // arrives after a PlayUserVideoEvent switched to another user.
        if (user == null || user.getUid() != userId) {
            return;
        }
        this.user = user;
        nickname = user.getNickname();
        userNameView.setText(nickname);
        nicknameView.setText(nickname);
        if (user.isVip()) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(user.getIcon())) {
            ImageLoader.getInstance().display(avatarView, user.getIcon(), ImageLoader.buildOptions(R.drawable.default_round_user_avatar, 0));
        }
        // An empty background URL falls back to the bundled image; otherwise the loading drawable
        // shows while the remote image downloads.
        if (StringUtils.isEmpty(user.getBgUrl())) {
            bgImage.setImageResource(R.drawable.user_info_bg);
        } else {
            ImageLoader.getInstance().display(bgImage, user.getBgUrl(), ImageLoader.buildOptions(R.drawable.user_home_bg_loading, 0));
        }
        int fansCount = this.user.getFansCount();
        int followingCount = this.user.getFollowCount();
        updateCounts(fansCount, followingCount);
        String intro = user.getIntro();
        // An empty intro leaves whatever text the view already has, such as the placeholder set by
        // the event handler.
        if (!StringUtils.isEmpty(intro)) {
            introView.setText(intro);
        }
        // The own profile shows the edit label; for anyone else the label follows the signed-in
        // user's follow list.
        if (isSelf()) {
            actButton.setText(editText);
            simpleActButton.setText(editText);
        } else {
            updateActButton();
        }
    }

    private void initAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the collapsible range scrolled; verticalOffset is zero when fully
                // expanded and grows negative as the header collapses. With panelScrollRange 300,
                // an offset of -270 gives 0.9 and the compact panel shows at 0.9 alpha, while -150
                // gives 0.5 and keeps it hidden.
                float alpha = Math.abs((verticalOffset * 1.0f) / panelScrollRange);

                // The compact panel stays invisible until the header is at least 80 percent
                // collapsed, then fades in with the same ratio.
                if (alpha >= 0.8) {
                    simpleInfoPanel.setAlpha(alpha);
                } else {
                    simpleInfoPanel.setAlpha(0f);
                }
            }
        });
        // Heights are read in a posted runnable because the app bar has no measured height until
        // layout has run.
        rootView2.post(new Runnable() {
            @Override
            public void run() {
                int tabStripHeight = getResources().getDimensionPixelSize(R.dimen.user_info_tabstrip_height);
                int panelHeight = getResources().getDimensionPixelSize(R.dimen.user_info_panel_simple_height);
                int appbarHeight = appBarLayout.getHeight();
                // The distance the header can scroll before only the tab strip and the compact
                // panel remain; a 600 px app bar with a 100 px strip and a 120 px panel gives 380.
                panelScrollRange = appbarHeight - tabStripHeight - panelHeight;
            }
        });
    }

    private void updateActButton() {
        if (isFollowing()) {
            actButton.setText(unfollowText);
            simpleActButton.setText(unfollowText);
        } else {
            actButton.setText(followText);
            simpleActButton.setText(followText);
        }
    }

    private void initViewPager() {
        viewPager = rootView2.findViewById(R.id.vp);
        // A limit of 2 keeps both tab pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(2);
        PagerSlidingTabStrip tabStrip = rootView2.findViewById(R.id.tabStrip);
        SimpleUserVideos videos = SimpleUserVideos.newInstance();
        SimpleUserAudios audios = SimpleUserAudios.newInstance(null);
        // The add order must match tabTitles: index 0 holds video works, index 1 audio works.
        fragments.add(videos);
        fragments.add(audios);
        FragmentPagerAdapter fPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(fPagerAdapter);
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
        // source 2002 opens the video tab, anything else the audio tab
        viewPager.setCurrentItem(source == 2002 ? 0 : 1);
        updateState(2);
    }

    private boolean isFollowing() {
        DuoUser me = UserManager.getInstance().getCurrentUser();
        // With no signed-in user this is false, so the follow label is shown.
        return me != null && me.isFollowing(userId);
    }

    private boolean isSelf() {
        DuoUser me = UserManager.getInstance().getCurrentUser();
        return me != null && me.getUid() == userId;
    }

    private void loadUserInfo() {
        // With no id there is nothing to fetch, and the tabs keep whatever id they had.
        if (userId == 0) {
            return;
        }
        userNameView.setText(nickname);
        nicknameView.setText(nickname);
        uidView.setText("多多号: " + userId);
        // Counts read zero until fetchUser succeeds and bindUser redraws them; on failure only a
        // toast appears and the placeholders stay.
        updateCounts(0, 0);
        UserManager.getInstance().fetchUser(userId, new DataCallback<DuoUser>() {
            @Override
            public void onSuccess(DuoUser data) {
                bindUser(data);
            }

            @Override
            public void onError(String reason) {
                ToastUtil.show("获取用户信息失败");
            }
        });
        // Tabs receive the id right after the fetch starts rather than after it succeeds, so they
        // can load works even when the profile request fails.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUserId(userId);
        }
    }

    private void updateCounts(int fans, int follows) {
        String fansText = NumberFormatter.formatCount(fans) + " 粉丝";
        SpannableStringBuilder builder = new SpannableStringBuilder(fansText);
        // The suffix is a space plus two characters, so end is the index of that space and the
        // span up to end+1 enlarges the number and the space. If formatCount returned "12", the
        // text "12 粉丝" has length 5, end is 2 and the span covers indices 0 to 2.
        int end = builder.length() - 3;
        builder.setSpan(new RelativeSizeSpan(1.3f), 0, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        fansCountView.setText(builder);
        String followText = NumberFormatter.formatCount(follows) + " 关注";
        builder = new SpannableStringBuilder(followText);
        end = builder.length() - 3;
        builder.setSpan(new RelativeSizeSpan(1.3f), 0, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        followCountView.setText(builder);
    }

    /**
     * Precondition: rootView2 must already be assigned, because the app bar is looked up from it
     * rather than from the argument; createContentView2 assigns it before calling here.
     */
    public void bindViews(View rootView) {
        userNameView = rootView.findViewById(R.id.simple_panel_user_name);
        simpleActButton = rootView.findViewById(R.id.simple_panel_act_btn);
        nicknameView = rootView.findViewById(R.id.tv_user_nickname);
        uidView = rootView.findViewById(R.id.tv_user_uid);
        bgImage = rootView.findViewById(R.id.iv_user_bg);
        avatarView = rootView.findViewById(R.id.iv_user_avatar);
        vipIcon = rootView.findViewById(R.id.iv_user_vip);
        fansCountView = rootView.findViewById(R.id.tv_fans_list_btn);
        followCountView = rootView.findViewById(R.id.tv_follow_list_btn);
        actButton = rootView.findViewById(R.id.tv_act_btn);
        introView = rootView.findViewById(R.id.tv_user_intro);
        simpleInfoPanel = rootView.findViewById(R.id.user_simple_info_panel);
        appBarLayout = rootView2.findViewById(R.id.appbar);
        // The label is set now from the signed-in user's data, so it is correct even before the
        // profile fetch completes.
        if (isSelf()) {
            actButton.setText(editText);
            simpleActButton.setText(editText);
        } else {
            updateActButton();
        }
        rootView.findViewById(R.id.iv_left_btn).setOnClickListener(this);
        rootView.findViewById(R.id.iv_left_btn_2).setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        followCountView.setOnClickListener(this);
        actButton.setOnClickListener(this);
        simpleActButton.setOnClickListener(this);
    }


    @Override
    protected View createContentView2(ViewGroup group) {
        // Order matters: bindViews needs rootView2, initViewPager fills fragments before any event
        // can reload them, and initAppBarListener needs the app bar bound above.
        rootView2 = getInflater().inflate(R.layout.frg_user_home_n, group, false);
        bindViews(rootView2);
        initViewPager();
        initAppBarListener();
        // Registering last means onMsg_PlayUserVideo can arrive only once the views it writes to
        // exist.
        EventBus.getDefault().register(this);
        return rootView2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_btn:
            case R.id.iv_left_btn_2:
                getHostActivity().finish();
                break;
            case R.id.tv_act_btn:
            case R.id.simple_panel_act_btn:
                // Without a fetched user neither editing nor following is allowed.
                if (user == null) {
                    ToastUtil.show("用户信息获取失败");
                    return;
                }
                if (isSelf()) {
                    Intent intent = new Intent(getHostActivity(), UserInfoEditActivity.class);
                    // The fetched user goes in the "user" extra, which requires DuoUser to be
                    // Parcelable or Serializable for putExtra to accept it.
                    intent.putExtra("user", user);
                    startActivity(intent);
                } else {
                    // The outcome returns through followCallback, which relabels both buttons and
                    // adjusts the fan count.
                    ClickActionHelper.toggleFollow(getHostActivity(), userId, followCallback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops events from reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
