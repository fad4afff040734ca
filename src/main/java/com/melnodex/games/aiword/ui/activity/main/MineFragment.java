/*
 * Builds the "mine" profile page: a header with avatar, nickname, sex/age badge, VIP state and
 * level badge, a reading summary, count cards for records, likes and medals, and a grid of
 * shortcut buttons that open other screens. onActivityCreated fills everything from the user held
 * by BookUserMgr, calling bindUserViews, then initRecordViews, then initButtonGrid; the view
 * fields found there are reused later by EventBus handlers, which are registered in onStart and
 * refresh parts of the page when user data changes. Most taps first check for a logged-in user and
 * either open a screen or start login. Cache clearing goes through a VerifyDialog, and only a
 * right answer starts the background clear.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.AiWordApp;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.MyAwardActivity;
import com.melnodex.games.aiword.ui.activity.MyHonorActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserinfoActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandResultActivity;
import com.melnodex.games.aiword.ui.activity.favor.MyFavorBookActivity;
import com.melnodex.games.aiword.ui.activity.grow.GrowRecordActivity;
import com.melnodex.games.aiword.ui.activity.history.BookHistoryActivity;
import com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity;
import com.melnodex.games.aiword.ui.base.BaseFragment;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.UserReadSummaryView;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ExecutorUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.UserEvents;

/**
 * Listens for clicks on the two record tabs itself through onClick, and for VerifyDialog answers
 * through onAnswered.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, VerifyView.OnOptionClickedListener {

    /**
     * Title decorations for the two record tabs; onClick keeps exactly one of them visible,
     * matching the selected tab.
     */
    ImageView titleLeftView, titleRightView;
    private UserReadSummaryView summaryView;
    private ImageView vipBgView, avatarView, sexView;
    private TextView nicknameView, ageView, vipDescView, levelView, levelNameView, openVipView;
    private LinearLayout sexAgeLayout, vipLayout;
    private ImageView recordBgView;
    private GridView buttonGrid;
    private TextView growthRecordTab, chengjiuTab;
    private ConstraintLayout growthDetailLayout, chengjiuDetailLayout;

    private FrameLayout upLevelLayout;
    private FrameLayout openVipLayout;

    /**
     * Created on first use in showMenuPopup and reused after that, so the listener is attached
     * only once.
     */
    private VerifyDialog menuPopup;
    private ImageView levelBgView;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Maps a level to one of five backgrounds: 0 gives level0, 1–5 level1, 6–10 level2, 11–15
     * level3, and anything else, including 16 and above and negatives, level4. For example, level
     * 7 fails the first two tests and matches 6–10, so it returns mine_bg_level2.
     */
    public static int getLevelBgRes(int level) {
        if (level == 0) {
            return R.drawable.mine_bg_level0;
        }
        else if (level >= 1 && level <= 5) {
            return R.drawable.mine_bg_level1;
        }
        else if (level >= 6 && level <= 10) {
            return R.drawable.mine_bg_level2;
        }
        else if (level >= 11 && level <= 15) {
            return R.drawable.mine_bg_level3;
        }
        else {
            return R.drawable.mine_bg_level4;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false so the fragment manager attaches the view to container
        // itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    /**
     * labels and icons are parallel arrays indexed by grid position, eight entries each, and
     * onItemClick switches on the same positions. Adding or reordering a button means changing
     * both arrays and the matching case together.
     */
    private class MineButtonAdapter extends BaseAdapter {
        String labels[] = new String[]{"我的作品", "我的喜欢", "描红练习", "测字", "最近阅读","识字成就","我的荣誉", "清除缓存"};
        int icons[] = new int[]{
                R.drawable.ic_my_works, R.drawable.ic_my_like, R.drawable.ic_mine_write, R.drawable.ic_review,
                R.drawable.ic_recent_read, R.drawable.ic_hanzi_chengjiu, R.drawable.ic_my_honor,
                R.drawable.ic_more_function
        };

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            // The click handler uses only the position, so no item object or id is supplied.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new item view and fills its icon and label from the arrays at
            // position.
            View view = LayoutInflater.from(activity).inflate(R.layout.item_mime_btns, parent, false);

            ImageView ivIcon = view.findViewById(R.id.iv_btn_icon);
            TextView tvName = view.findViewById(R.id.tv_btn_name);

            ivIcon.setImageResource(icons[position]);
            tvName.setText(labels[position]);

            return view;
        }
    }

    /**
     * Attaches the adapter and the click routing; buttonGrid is looked up again here, so this
     * works even when called on its own.
     */
    private void initButtonGrid() {
        buttonGrid = getView().findViewById(R.id.gv_btns);
        MineButtonAdapter adapter = new MineButtonAdapter();
        buttonGrid.setAdapter(adapter);

        buttonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 2 (tracing practice) and 7 (cache clearing) work without login; every
                // other position needs a user. After a successful login, the user is sent to
                // SettingUserinfoActivity if the name is empty, or to TestThousandActivity with
                // first_test if istest is 0. In every other case nothing opens, so the user has to
                // tap the button again.
                if (position != 2 && position != 7 && BookUserMgr.getIns().getUser() == null) {
                    BookUserMgr.getIns().doAfterLogin(getActivity(), new BookUserMgr.LoginListener() {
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
                                }
                            }
                        }

                        // A failed or aborted login leaves the page as it is.
                        @Override
                        public void onLoginFailed(int retCode) {

                        }

                        @Override
                        public void onStartLogin() {
                        }
                    });
                }

                else {
                    // Reached when a user is present or for positions 2 and 7; some cases also
                    // play a voice clip right after starting their screen.
                    switch (position) {
                        case 0: {  //我的作品
                            Intent intent = new Intent(activity, MyRecordActivity.class);
                            startActivity(intent);
                        }
                        break;

                        case 1: {
                            //我的喜欢
                            Intent intent = new Intent(activity, MyFavorBookActivity.class);
                            startActivity(intent);
                            SoundPlayer.getInstance().play(R.raw.wodexihuan);
                        } break;

                        case 2: {
                            //描红练习
                            Intent intent = new Intent(activity,
                                    DisplayUtils.isLargeScreen(activity) ? HanziWrite2Activity.class : HanziWriteActivity.class);
                            startActivity(intent);
                        } break;

                        case 3: {
                            //测字
                            Intent intent = new Intent(activity, TestThousandActivity.class);
                            // Sets for_main rather than the first_test flag used by the post-login
                            // path, so the test screen can tell the two launches apart.
                            intent.putExtra("for_main", true);
                            startActivity(intent);

                        } break;

                        case 4: {
                            //最近阅读
                            Intent intent = new Intent(activity, BookHistoryActivity.class);
                            startActivity(intent);
                            SoundPlayer.getInstance().play(R.raw.zuijinyuedu);
                        } break;

                        case 5: {
                            //识字成就
                            Intent intent = new Intent(activity, TestThousandResultActivity.class);
                            startActivity(intent);
                            SoundPlayer.getInstance().play(R.raw.shizichengjiu);
                        } break;

                        case 6: {
                            //我的荣誉
                            Intent intent = new Intent(activity, MyHonorActivity.class);
                            startActivity(intent);
                        } break;

                        case 7: { //清除缓存
                            // Opens no screen here; the caches are cleared only after the dialog
                            // reports a right answer in onAnswered.
                            showMenuPopup();
                        }break;
                    }
                }
            }
        });
    }

    /**
     * Requires a logged-in user, because user.like is read without a check; initRecordViews calls
     * this only after its null return. The formatted _ge text gets its number coloured by
     * TimeUtils.highlight, then a 30sp size and bold are applied over [0, number length). This
     * assumes the number sits at the start of the formatted string: for like = 128 the spans cover
     * characters 0–3.
     */
    private void bindLikeCount() {
        User user = BookUserMgr.getIns().getUser();

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // With dip set to false, AbsoluteSizeSpan takes pixels, so 30sp is first converted with
        // sp2px.
        AbsoluteSizeSpan countSizeSpan = new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 30), false);

        TextView tvLikeTxt = getView().findViewById(R.id.tv_dianzan_count);

        String lianString = String.format(getString(R.string._ge), user.like);
        String countTxt = "" + user.like;

        SpannableString countStr = TimeUtils.highlight(lianString,
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                countTxt
        );

        countStr.setSpan(countSizeSpan, 0, countTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countStr.setSpan(boldSpan, 0, countTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvLikeTxt.setText(countStr);
    }

    /**
     * Formats rate to one decimal and appends a percent sign, so 87.46 becomes "87.5%", then
     * colours that substring inside the known_hanzi_count_exceed text. String.format uses the
     * default locale, so the decimal separator can be a comma. Highlighting still matches because
     * the same rateTxt is searched.
     */
    private void bindKnownRate(float rate) {
        TextView tvCountExceed = getView().findViewById(R.id.tv_known_count_exceed);

        String rateTxt = String.format("%.1f", rate) + "%";

        SpannableString rateSpanString = TimeUtils.highlight(
                String.format(getString(R.string.known_hanzi_count_exceed),
                rateTxt), ContextCompat.getColor(getContext(), R.color.c_00aaff), rateTxt);

        tvCountExceed.setText(rateSpanString);

    }

    /**
     * Same span layout as bindLikeCount but with user.count, so it also needs a non-null user.
     * Also called again from onRecordCountChanged.
     */
    private void bindRecordBookCount() {
        User user = BookUserMgr.getIns().getUser();

        AbsoluteSizeSpan countSizeSpan = new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 30), false);

        TextView recordCountTV = getView().findViewById(R.id.tv_record_book_count);
        String countBookTxt = String.format(getString(R.string._ge), user.count);
        String bookCountVal = "" + user.count;

        SpannableString countStr = TimeUtils.highlight(countBookTxt,
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                bookCountVal
        );

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        countStr.setSpan(countSizeSpan, 0, bookCountVal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countStr.setSpan(boldSpan, 0, bookCountVal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        recordCountTV.setText(countStr);
    }

    /**
     * getView() is non-null by this point because onCreateView has returned. bindUserViews must
     * run before initRecordViews, because the bindLevel call inside initRecordViews uses level
     * views that bindUserViews looks up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttonGrid = getView().findViewById(R.id.gv_btns);

        bindUserViews();
        initRecordViews();
        initButtonGrid();

    }

    /**
     * Finds the tab and record-card views, wires their taps, and shows the level badge for
     * everyone. The rate, record, medal and like counts are filled only when a user is present;
     * otherwise they keep their layout defaults.
     */
    private void initRecordViews() {
        growthRecordTab = getView().findViewById(R.id.tv_growth_record);
        chengjiuTab = getView().findViewById(R.id.tv_read_chengjiu);
        recordBgView = getView().findViewById(R.id.iv_record_bg);
        growthDetailLayout = getView().findViewById(R.id.cl_growth_record_detail);
        chengjiuDetailLayout= getView().findViewById(R.id.cl_chengjiu_detail);

        titleLeftView = getView().findViewById(R.id.iv_bg_record_title_left);
        titleRightView = getView().findViewById(R.id.iv_bg_record_title_right);

        growthRecordTab.setOnClickListener(this);
        chengjiuTab.setOnClickListener(this);

        // Each of the three cards opens its screen when logged in and otherwise asks ShareHelper
        // to start login.
        getView().findViewById(R.id.cl_user_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookUserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(getContext(), GrowRecordActivity.class);
                    getContext().startActivity(intent);
                }
                else {
                    ShareHelper.requestLogin(getActivity());
                }
            }
        });

        getView().findViewById(R.id.ll_record_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookUserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(activity, MyRecordActivity.class);
                    startActivity(intent);
                }
                else {
                    ShareHelper.requestLogin(getActivity());
                }
            }
        });

        getView().findViewById(R.id.ll_award_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookUserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(activity, MyAwardActivity.class);
                    startActivity(intent);
                }
                else {
                    ShareHelper.requestLogin(getActivity());
                }
            }
        });

        // Runs before the null check so a logged-out visitor still sees the LV.0 badge.
        bindLevel();

        User user = BookUserMgr.getIns().getUser();
        if (user == null) return;

        // user.rank is passed as a percentage value and formatted with one decimal by
        // bindKnownRate.
        bindKnownRate(user.rank);

        bindRecordBookCount();

        bindLevel();

        bindLikeCount();
    }

    /**
     * Looks up the header views, then fills them from the current user or switches to the login
     * prompt. Called again from onUserLogin, so it must be safe to repeat: views are looked up
     * again and listeners are replaced.
     */
    private void bindUserViews() {
        summaryView = getView().findViewById(R.id.view_user_read_summary);
        avatarView = getView().findViewById(R.id.iv_user_avatar);
        vipBgView = getView().findViewById(R.id.iv_bg_vip);
        nicknameView = getView().findViewById(R.id.tv_nickname);
        sexView = getView().findViewById(R.id.iv_sex);
        ageView = getView().findViewById(R.id.tv_age);
        vipDescView = getView().findViewById(R.id.tv_vip_desc);
        sexAgeLayout = getView().findViewById(R.id.ll_sex_and_age);
        levelBgView = getView().findViewById(R.id.iv_bg_level);
        levelView = getView().findViewById(R.id.tv_level);
        levelNameView = getView().findViewById(R.id.tv_level_name);

        upLevelLayout = getView().findViewById(R.id.fl_up_level);
        openVipLayout = getView().findViewById(R.id.fl_open_vip);
        openVipView = getView().findViewById(R.id.tv_open_vip);
        vipLayout = getView().findViewById(R.id.ll_vip);

        User user = BookUserMgr.getIns().getUser();
        if (user != null) {
            // Glide.with(this) ties the request to this fragment's lifecycle; the placeholder
            // shows until the image loads, and CircleCrop makes the avatar round.
            Glide.with(this).load(user.headpic)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop()).into(avatarView);


            nicknameView.setText(user.name);

            bindVipState();
            sexAgeLayout.setVisibility(View.VISIBLE);
            ageView.setText(String.format(getString(R.string._years), user.age));
            // sex 0 selects the boy icon and background; any other value selects the girl ones.
            if (user.sex == 0) {
                sexView.setImageResource(R.drawable.ic_sex_boy);
                sexAgeLayout.setBackgroundResource(R.drawable.bg_sex_boy);
            } else {
                sexView.setImageResource(R.drawable.ic_sex_girl);
                sexAgeLayout.setBackgroundResource(R.drawable.bg_sex_girl);
            }

            // Passes reading time, books read and known hanzi count to the summary view; the event
            // handlers below repeat this same call.
            summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MineFragment.this.activity, SettingUserEditActivity.class);
                    startActivity(intent);
                }
            });
        }

        else {
            // Logged-out state: shows a login prompt instead of a name, hides the sex/age badge,
            // and makes both avatar and nickname start login.
            nicknameView.setText("点击登录");
            bindVipState();
            sexAgeLayout.setVisibility(View.GONE);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.requestLogin(getActivity());
                }
            });

            nicknameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.requestLogin(getActivity());
                }
            });
        }

        // Logged in goes straight to openVip. Otherwise, after login it applies the same name and
        // istest checks as the grid, and only a named user who has already taken the test
        // continues to openVip.
        openVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (BookUserMgr.getIns().getUser() != null) {
                    BookUserMgr.getIns().openVip(getActivity());
                }
                else {
                    BookUserMgr.getIns().doAfterLogin(getActivity(), new BookUserMgr.LoginListener() {
                        @Override
                        public void onStartLogin() {

                        }

                        @Override
                        public void onLoginSuccess(User user) {
                            if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)) {
                                Intent intent = new Intent(MineFragment.this.activity, SettingUserinfoActivity.class);
                                startActivity(intent);
                            } else {

                                //if not test
                                if (BookUserMgr.getIns().getUser().istest == 0) {
                                    Intent intent =
                                            new Intent(MineFragment.this.activity, TestThousandActivity.class);
                                    intent.putExtra("first_test", true);
                                    startActivity(intent);
                                }

                                else {
                                    BookUserMgr.getIns().openVip(getActivity());
                                }

                            }

                        }

                        @Override
                        public void onLoginFailed(int retCode) {

                        }
                    });
                }
            }
        });

        // The upgrade button and the level card below both open MyHonorActivity for a logged-in
        // user.
        upLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookUserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(activity, MyHonorActivity.class);
                    startActivity(intent);
                }
                else {
                    ShareHelper.requestLogin(getActivity());
                }
            }
        });

        getView().findViewById(R.id.cl_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BookUserMgr.getIns().getUser() != null) {
                    Intent intent = new Intent(activity, MyHonorActivity.class);
                    startActivity(intent);
                }
                else {
                    ShareHelper.requestLogin(getActivity());
                }
            }
        });
    }

    /**
     * No user or a non-VIP user hides the VIP background and expiry row, sets the avatar's left
     * margin to 0, and labels the button for opening VIP. A VIP shows an expiry line, shifts the
     * avatar 10dp right, and labels the button for renewal.
     */
    private void bindVipState() {
        User user = BookUserMgr.getIns().getUser();

        if (user == null || !user.isVip) {
            vipBgView.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) avatarView.getLayoutParams()).leftMargin = 0;
            openVipView.setText("立即开通");
            vipLayout.setVisibility(View.GONE);
        }

        else {
            // A permanent membership gets a fixed label; otherwise viptime is shown as given,
            // followed by the expiry suffix.
            if (DateUtils.isPermanent(user.viptime)) {
                vipDescView.setText("永久VIP");
            }
            else {
                vipDescView.setText(String.format(Locale.getDefault(), "%s到期", user.viptime));
            }
            ((ConstraintLayout.LayoutParams) avatarView.getLayoutParams()).leftMargin
                    = DisplayUtils.dp2px(activity, 10);
            openVipView.setText("立即续费");
            vipLayout.setVisibility(View.VISIBLE);
            vipBgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses level 0 when no one is logged in and sets the background from getLevelBgRes, the "LV.n"
     * text and the level name. For a user, the medal card shows the level as its count: level 12
     * gives "LV.12", the level3 background, and a medal text whose first two characters are
     * enlarged and bolded.
     */
    private void bindLevel() {
        User user = BookUserMgr.getIns().getUser();
        int level = 0;
        if (user != null) {
            level = user.level;
        }
        levelBgView.setImageResource(getLevelBgRes(level));
        levelView.setText("LV." + level);
        levelNameView.setText(TimeUtils.getLevelName(activity, level));

        // The medal card is only filled for a logged-in user, so the text below is skipped when
        // user is null.
        if(user == null) return;

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan countSizeSpan = new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 30), false);

        TextView tvMedalCount = getView().findViewById(R.id.tv_record_medal_count);
        String lianString = String.format(getString(R.string._zhange), level);
        String countTxt = "" + level;

        SpannableString countStr = TimeUtils.highlight(lianString,
                ContextCompat.getColor(getContext(), R.color.c_ff5e00),
                countTxt
        );

        countStr.setSpan(countSizeSpan, 0, countTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countStr.setSpan(boldSpan, 0, countTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvMedalCount.setText(countStr);
    }

    /**
     * Switches between the growth-record and reading-achievement tabs. The selected tab gets 20sp
     * text in c_ed6b00 and the other 16sp white, and the background, detail panel and title
     * decoration swap sides. setTextSize(float) is in sp.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_growth_record) {
            recordBgView.setBackgroundResource(R.drawable.bg_growth_record_left);

            growthRecordTab.setTextSize(20);
            growthRecordTab.setTextColor(getResources().getColor(R.color.c_ed6b00));

            chengjiuTab.setTextSize(16);
            chengjiuTab.setTextColor(getResources().getColor(R.color.white));

            growthDetailLayout.setVisibility(View.VISIBLE);
            chengjiuDetailLayout.setVisibility(View.GONE);

            titleLeftView.setVisibility(View.VISIBLE);
            titleRightView.setVisibility(View.GONE);

            SoundPlayer.getInstance().play(R.raw.chengzhangjilv);

        } else if (id == R.id.tv_read_chengjiu) {
            recordBgView.setBackgroundResource(R.drawable.bg_growth_record_right);
            growthRecordTab.setTextSize(16);
            growthRecordTab.setTextColor(getResources().getColor(R.color.white));

            chengjiuTab.setTextSize(20);
            chengjiuTab.setTextColor(getResources().getColor(R.color.c_ed6b00));

            growthDetailLayout.setVisibility(View.GONE);
            chengjiuDetailLayout.setVisibility(View.VISIBLE);

            titleLeftView.setVisibility(View.GONE);
            titleRightView.setVisibility(View.VISIBLE);

            SoundPlayer.getInstance().play(R.raw.yueduchengjiu);
        }
    }

    /**
     * Handlers registered in onStart stay active until here, so events still update the views
     * while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard matters because onStart runs on every return to the page, and
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread and needs a logged-in user, since user fields are read without a
     * null check. It redraws only the avatar, name and sex/age badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserinfoChanged(UserEvents.UserInfoChangeEvent e) {
        User user = BookUserMgr.getIns().getUser();
        Glide.with(this).load(user.headpic)
                .placeholder(R.drawable.default_avatar)
                .transform(new CircleCrop()).into(avatarView);

        nicknameView.setText(user.name);

        sexAgeLayout.setVisibility(View.VISIBLE);
        ageView.setText(String.format(getString(R.string._years), user.age));
        if (user.sex == 0) {
            sexView.setImageResource(R.drawable.ic_sex_boy);
            sexAgeLayout.setBackgroundResource(R.drawable.bg_sex_boy);
        } else {
            sexView.setImageResource(R.drawable.ic_sex_girl);
            sexAgeLayout.setBackgroundResource(R.drawable.bg_sex_girl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordCountChanged(UserEvents.RecordCountChangeEvent e) {
        bindRecordBookCount();
    }

    /**
     * A change in known characters affects both the summary count and the exceed-rate line, so
     * both are rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowZiChanged(UserEvents.KnowChangedEvent e) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
        bindKnownRate(user.rank);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadCountChanged(UserEvents.ReadCountChangeEvent e) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadTimeChanged(UserEvents.ReadTimeChangeEvent e) {
        User user = BookUserMgr.getIns().getUser();
        summaryView.setSummaryCount(user.time, user.read, user.getKnownHanziCount());
    }

    /**
     * Sticky, so on registration in onStart it receives the last posted VIP event and catches up
     * on changes made while it was not registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onVipChanged(UserEvents.VipChangedEvent e) {
        bindVipState();
    }

    /**
     * Also sticky, so a level change posted while this page was away is applied on the next
     * onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLevelChange(UserEvents.LevelChangeEvent e) {
        bindLevel();
    }

    /**
     * Repeats the onActivityCreated order, header first, so the level views exist for
     * initRecordViews. The button grid is not rebuilt because it reads the user at click time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserEvents.UserLoginEvent e) {
        bindUserViews();
        initRecordViews();
    }


    /**
     * setFocusable(true) is applied before each show, and the dialog is anchored on the fragment's
     * root view.
     */
    private void showMenuPopup() {
        if(menuPopup == null) {
            menuPopup = new VerifyDialog(activity);
            menuPopup.setOnOptionClickedListener(this);
        }

        menuPopup.setFocusable(true);
        menuPopup.show(getView());
    }

    @Override
    public void onAnswered(boolean isRight) {
        if(isRight == true) {
            menuPopup.dismiss();
            // clear app, image and network caches off the main thread
            ExecutorUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AiWordApp.getInstance().clearCache();
                        // Glide's disk-cache clearing must run off the main thread, which is why
                        // all three clears happen inside the executor task.
                        Glide.get(activity).clearDiskCache();
                        ApiClient.clearCache();

                        // The success toast is posted back to the UI thread. If any clear step
                        // throws, the remaining steps and the toast are skipped, because the catch
                        // block is empty.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils2.show("清除缓存成功。");

                            }
                        });


                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
