/*
 * Builds the books home screen, which has a user header (avatar, nickname, level, reading summary,
 * known-character rank, VIP status), a four-tab pager built by BookPagerAdapter from tabKeys, and
 * a grid of buttons. onActivityCreated fills the header, builds the tabs and wires the buttons, in
 * that order, and every step looks views up through getView(). The header always reads the current
 * user from the BookUserMgr singleton. It is refreshed by EventBus events, registered in onStart
 * and unregistered in onDestroy. Buttons that need an account run the same post-login flow, which
 * sends the user to profile setup, then the first test, then the action they asked for.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.LearnZiActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserinfoActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.grow.GrowRecordActivity;
import com.melnodex.games.aiword.ui.base.BaseViewFragment;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BookTypeEvent;
import events.UserEvents;

public class BooksFragment extends BaseViewFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private UserReadSummaryView summaryView;
    private LevelView levelView;
    private ImageView avatarView;
    private TextView vipDescView, openVipView;
    private ImageView vipBgImage, placeholderImage;
    private TextView nicknameView;
    /**
     * Titles shown on the tabs, in index order. They pair one-to-one with tabKeys, and both arrays
     * have four entries.
     */
    private String[] tabTitles = new String[]{"全部", "1-3生字", "4-6生字", "7-10生字"};
    /**
     * Keys handed to BookPagerAdapter, one per tab, at the same index as the matching title in
     * tabTitles.
     */
    private String[] tabKeys = new String[]{"0", "1-3", "4-6", "7-10"};

    public static BooksFragment newInstance() {
        return new BooksFragment();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_books, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user header is set up first, then the tabs, then the button listeners. Every step
        // calls getView(), so all of them need createContentView to have run already.
        initUserViews();
        initTabs();
        bindClickListeners();
    }

    /**
     * Connects the tab strip to the pager, then replaces each tab's view with a fixed-size custom
     * view showing its title. The first tab starts with the checked look, and a listener swaps the
     * checked and normal looks as the selection changes.
     */
    private void initTabs() {
        tabLayout = getView().findViewById(R.id.tab_layout);
        viewPager = getView().findViewById(R.id.view_pager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        // The second argument is the autoRefresh flag of setupWithViewPager. It is passed here
        // before the adapter is set on the pager.
        tabLayout.setupWithViewPager(viewPager, false);

        BookPagerAdapter pagerAdapter = new BookPagerAdapter(
                getChildFragmentManager(),
                tabKeys);
        viewPager.setAdapter(pagerAdapter);
        // With four tabs the limit is 3, so from any page the other three stay within range and
        // all four pages are kept alive.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Any exception while styling a tab is swallowed. That tab keeps its default look and
            // the loop moves on to the next index.
            try {
                LinearLayout tabView = (LinearLayout) ShareHelper.getTabView(tab);
                tabView.setPadding(0, 0, 0, 0);
                View customView = LayoutInflater.from(activity).inflate(R.layout.item_book_tab, null);
                // Each custom tab is sized 59 dp by 25.3 dp, converted to pixels for the current
                // screen by DisplayUtils.dp2px.
                LinearLayout.LayoutParams tabViewLP = new LinearLayout.LayoutParams(DisplayUtils.dp2px(getContext(), 59.0F), DisplayUtils.dp2px(getContext(), 25.3f));
                customView.setLayoutParams(tabViewLP);
                TextView tabTitleView = customView.findViewById(R.id.tv_item_tab);
                tabTitleView.setText(tabTitles[i]);
                tab.setCustomView(customView);
                // Only index 0 gets the checked background and white text here. The selection
                // listener is added later and fires only on later changes, so this sets the
                // starting look.
                if (i == 0) {
                    customView.setBackgroundResource(R.drawable.bg_tab_books_checked);
                    tabTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            } catch (Exception e) {
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Restyles the newly selected tab with the checked background and white text. Padding
            // is reset to zero here as it is in the setup loop, and any failure is swallowed.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabView = (LinearLayout) ShareHelper.getTabView(tab);
                    tabView.setPadding(0, 0, 0, 0);
                    View customView = tab.getCustomView();
                    TextView tabTitleView = customView.findViewById(R.id.tv_item_tab);
                    customView.setBackgroundResource(R.drawable.bg_tab_books_checked);
                    tabTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } catch (Exception e) {
                }
            }

            // Returns a tab that loses selection to the normal background and c_5c5f66 text.
            // Together with onTabSelected, this keeps exactly one tab looking checked.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    LinearLayout tabView = (LinearLayout) ShareHelper.getTabView(tab);
                    tabView.setPadding(0, 0, 0, 0);
                    View customView = tab.getCustomView();
                    TextView tabTitleView = customView.findViewById(R.id.tv_item_tab);
                    customView.setBackgroundResource(R.drawable.bg_tab_books_normal);
                    tabTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.c_5c5f66));
                } catch (Exception e) {
                }
            }

            // Reselecting the current tab needs no restyle, because it already has the checked
            // look.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Routes every button bound in bindClickListeners. Practice buttons start activities. Category
     * buttons post a BookTypeEvent with a fixed type code and play a matching sound. The rank and
     * VIP buttons act at once when a user exists, and otherwise go through login first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_learn_hanzi:
                Intent learnIntent = new Intent(activity, LearnZiActivity.class);
                // Both the learn and the find activities get the for_review flag set to true.
                learnIntent.putExtra("for_review", true);
                startActivity(learnIntent);
                break;
            case R.id.iv_test_hanzi:
                Intent findZiIntent = new Intent(activity, FindZiActivity.class);
                findZiIntent.putExtra("for_review", true);
                startActivity(findZiIntent);
                break;
            case R.id.iv_write_hanzi:
                // The writing screen is chosen by device type: HanziWrite2Activity when
                // DisplayUtils.isPad is true, HanziWriteActivity otherwise.
                Intent writeIntent = new Intent(activity, DisplayUtils.isPad(getContext()) ? HanziWrite2Activity.class : HanziWriteActivity.class);
                startActivity(writeIntent);
                break;
            case R.id.ll_picture_book:
                // Other subscribers receive the category change through EventBus, and this
                // fragment does not handle it. The four category buttons differ only in type code
                // and sound.
                EventBus.getDefault().post(new BookTypeEvent(1));
                SoundPlayer.getInstance().play(R.raw.huibeileyuan);
                break;
            case R.id.ll_poetry:
                EventBus.getDefault().post(new BookTypeEvent(105));
                SoundPlayer.getInstance().play(R.raw.gusici);
                break;
            case R.id.ll_mingzhu:
                EventBus.getDefault().post(new BookTypeEvent(3));
                SoundPlayer.getInstance().play(R.raw.mingzhu);
                break;
            case R.id.ll_guo_xue_guan:
                EventBus.getDefault().post(new BookTypeEvent(2));
                SoundPlayer.getInstance().play(R.raw.guoxuejingdian);
                break;
            case R.id.cl_user_rank:
                // 用户排行榜
                if (BookUserMgr.getIns().getUser() != null) {
                    // 已登录
                    Intent intent = new Intent(getContext(), GrowRecordActivity.class);
                    getContext().startActivity(intent);
                } else {
                    // After a successful login, the user goes to SettingUserinfoActivity if the
                    // name is empty, or to TestThousandActivity with first_test if istest is 0.
                    // Only when both checks pass does the growth record open. Start and failure
                    // callbacks do nothing.
                    BookUserMgr.getIns().doAfterLogin(getActivity(), new BookUserMgr.LoginListener() {
                        @Override
                        public void onStartLogin() {

                        }

                        @Override
                        public void onLoginSuccess(User user) {
                            if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)) {
                                Intent intent = new Intent(activity, SettingUserinfoActivity.class);
                                startActivity(intent);
                            } else {
                                if (BookUserMgr.getIns().getUser().istest == 0) {
                                    Intent intent = new Intent(activity, TestThousandActivity.class);
                                    intent.putExtra("first_test", true);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getContext(), GrowRecordActivity.class);
                                    getContext().startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onLoginFailed(int reason) {

                        }
                    });

                }
                break;
            case R.id.fl_open_vip:
                // 开通vip/续费vip
                if (BookUserMgr.getIns().getUser() != null) {
                    // 已登录
                    BookUserMgr.getIns().openVip(getActivity());
                } else {
                    // Uses the same post-login order as the rank button, a name first and then the
                    // first test. The last step here opens the VIP purchase instead of the growth
                    // record.
                    BookUserMgr.getIns().doAfterLogin(getActivity(), new BookUserMgr.LoginListener() {
                        @Override
                        public void onStartLogin() {

                        }

                        @Override
                        public void onLoginSuccess(User user) {
                            if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)) {
                                // 没有用户名
                                Intent intent = new Intent(activity, SettingUserinfoActivity.class);
                                startActivity(intent);
                            } else {
                                if (BookUserMgr.getIns().getUser().istest == 0) {
                                    // 没有测试
                                    Intent intent = new Intent(activity, TestThousandActivity.class);
                                    intent.putExtra("first_test", true);
                                    startActivity(intent);
                                } else {
                                    BookUserMgr.getIns().openVip(getActivity());
                                }
                            }
                        }

                        @Override
                        public void onLoginFailed(int reason) {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check makes unregistering a no-op if the fragment was never registered, for example
        // when it is destroyed before onStart ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * This subscriber is sticky, so on registration EventBus delivers the last posted
     * VipChangedEvent at once. The VIP area is therefore redrawn each time the fragment starts
     * after such an event was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onVipChanged(UserEvents.VipChangedEvent event) {
        updateVipUi();
    }

    /**
     * A change in known characters can also change the rank, so both the summary counts and the
     * rank line are refreshed. The read-time and read-count handlers below refresh only the
     * summary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowZiChanged(UserEvents.KnowChangedEvent event) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        showKnownRate(user.rank);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimeChanged(UserEvents.ReadTimeChangeEvent event) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCountChanged(UserEvents.ReadCountChangeEvent event) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times during the fragment's life, and EventBus throws if the same
        // subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A login changes both the profile and the VIP state, so the full header and the VIP area are
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserEvents.UserLoginEvent event) {
        showUserInfo();
        updateVipUi();
    }

    /**
     * Only the avatar and nickname are reloaded. Level, counts and rank wait for their own events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserinfoChanged(UserEvents.UserInfoChangeEvent event) {
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this).load(user.headpic).placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(avatarView);
        nicknameView.setText(user.name);
    }

    /**
     * Caches the header views, then splits on login state. With no user, placeholder texts are
     * shown, the level is hidden, and tapping the avatar or nickname starts login. With a user,
     * showUserInfo fills the header. Both branches end by setting the VIP area.
     */
    private void initUserViews() {
        summaryView = getView().findViewById(R.id.view_user_read_summary);
        avatarView = getView().findViewById(R.id.iv_avatar);
        vipDescView = getView().findViewById(R.id.tv_vip_desc);
        openVipView = getView().findViewById(R.id.tv_open_vip);
        vipBgImage = getView().findViewById(R.id.iv_bg_vip);
        levelView = getView().findViewById(R.id.level_view);
        nicknameView = getView().findViewById(R.id.tv_nickname);
        if (BookUserMgr.getIns().getUser() == null) {
            TextView markView = getView().findViewById(R.id.tv_known_count_exceed);
            markView.setText("登录后查看识字排行。");
            nicknameView.setText("点击登录");
            levelView.setVisibility(View.GONE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptLogin();
                }
            });
            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptLogin();
                }
            });
        } else {
            showUserInfo();
        }
        updateVipUi();
    }

    /**
     * Makes the avatar, level and nickname visible and fills them from the current user. It also
     * fills the summary counts and the rank line. The avatar is loaded with Glide, cropped to a
     * circle, with default_avatar shown while it loads.
     */
    private void showUserInfo() {
        avatarView.setVisibility(View.VISIBLE);
        levelView.setVisibility(View.VISIBLE);
        nicknameView.setVisibility(View.VISIBLE);
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this).load(user.headpic).placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(avatarView);
        nicknameView.setText(user.name);
        levelView.setLevel(user.level);
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        showKnownRate(user.rank);
        TextView tvGrowthCurve = getView().findViewById(R.id.tv_growth_curve);
        // Once a user exists, tapping the avatar opens profile editing, replacing the login
        // listener that initUserViews attaches when logged out.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingUserEditActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A missing user is handled like a non-VIP user. Only a non-null user with isVip true gets the
     * renew label, the expiry text and the VIP background.
     */
    private void updateVipUi() {
        User user = BookUserMgr.getIns().getUser();
        // VIP layout puts the avatar at a 22 dp left margin, and non-VIP puts it at 13 dp.
        if (user != null && user.isVip) {
            openVipView.setText("续费VIP");
            // When DateUtils.isForever accepts viptime, a permanent-VIP label is shown. Otherwise
            // viptime is inserted as-is in front of the expiry suffix, so the text follows
            // whatever format the field holds.
            if (DateUtils.isForever(user.viptime)) {
                vipDescView.setText("永久VIP");
            } else {
                vipDescView.setText(String.format(Locale.getDefault(), "%s到期", user.viptime));
            }
            vipDescView.setVisibility(View.VISIBLE);
            vipBgImage.setVisibility(View.VISIBLE);
            // The margin is set on the avatar's existing ConstraintLayout params object in place.
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            clp.leftMargin = DisplayUtils.dp2px(activity, 22.0F);
        } else {
            openVipView.setText("开通VIP");
            vipDescView.setVisibility(View.GONE);
            vipBgImage.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
            clp.leftMargin = DisplayUtils.dp2px(activity, 13.0F);
        }
    }

    /**
     * Every id bound here must have a case in onClick, or its taps will do nothing.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.iv_learn_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.iv_test_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.iv_write_hanzi).setOnClickListener(this);
        getView().findViewById(R.id.ll_picture_book).setOnClickListener(this);
        getView().findViewById(R.id.ll_poetry).setOnClickListener(this);
        getView().findViewById(R.id.ll_guo_xue_guan).setOnClickListener(this);
        getView().findViewById(R.id.ll_mingzhu).setOnClickListener(this);
        getView().findViewById(R.id.cl_user_rank).setOnClickListener(this);
        getView().findViewById(R.id.fl_open_vip).setOnClickListener(this);
    }

    /**
     * Formats the rank percentage and puts it into the known_hanzi_count_exceed string. The full
     * text, the c_00aaff color and the percentage text are then passed to TimeUtils.highlight.
     */
    private void showKnownRate(float rate) {
        TextView tvKnownHanziCountExceed = getView().findViewById(R.id.tv_known_count_exceed);
        // Rounds to one decimal and appends a percent sign, so 12.34 becomes "12.3%". No locale is
        // given, so the decimal separator follows the device default.
        String rateStr = String.format("%.1f", rate) + "%";
        tvKnownHanziCountExceed.setText(TimeUtils.highlight(
                String.format(getString(R.string.known_hanzi_count_exceed), rateStr),
                ContextCompat.getColor(getContext(), R.color.c_00aaff),
                rateStr));

    }

    /**
     * Runs login from the logged-out header. On success it checks in the same order as the
     * buttons: an empty name opens SettingUserinfoActivity, and istest equal to 0 opens
     * TestThousandActivity. It starts nothing when both checks pass.
     */
    private void promptLogin() {
        BookUserMgr.getIns().doAfterLogin(getActivity(), new BookUserMgr.LoginListener() {
            @Override
            public void onStartLogin() {

            }

            @Override
            public void onLoginSuccess(User user) {
                if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)) {
                    Intent intent = new Intent(activity, SettingUserinfoActivity.class);
                    startActivity(intent);
                } else {
                    // An istest value of 0 sends the user into the first test, with first_test set
                    // to true on the intent.
                    if (BookUserMgr.getIns().getUser().istest == 0) {
                        Intent intent = new Intent(activity, TestThousandActivity.class);
                        intent.putExtra("first_test", true);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLoginFailed(int reason) {

            }
        });
    }
}
