/*
 * Builds a self-contained user panel that shows login and VIP status, plus two horizontal lists of
 * recent playback history and downloads read from the local database. Clicks on the panel open the
 * login popup, the user home screen, the bind-VIP popup or the matching history, download or
 * playback screens. The view subscribes to the default EventBus. Some events reload a list or the
 * account block at once, while others only set the historyChanged or downloadChanged flags, which
 * refreshIfChanged later consumes. Registration is dropped on detach and restored on the next
 * attach, which also marks both lists for reloading.
 */
package com.melnodex.child.story.ui.view;

import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.messagemgr.events.EventGroup;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.down.UserDownAdapter;
import com.melnodex.child.story.ui.adapter.down.UserHistoryAdapter;
import com.melnodex.child.story.ui.fragment.AudioDetailFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.popup.LoginPopup;
import com.melnodex.child.story.ui.view.popup.BindVipPopup;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.child.story.data.Callbacks.ActionCallback;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.core.utils.DateUtils;
import history.CollectedStory;
import history.HistoryRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserPanelView extends RelativeLayout implements View.OnClickListener {
    private View userPanelView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView subtitleView;

    private View vipPanelView;
    private TextView vipTipsView;
    private ImageView vipCoverView;

    private TextView vipTimeView;
    private DuoImageView vipBindView;
    private TextView vipInfoView;
    private TextView vipInfoTipsView;
    private TextView goHomeView;

    private RecyclerView historyRecyclerView;
    private RecyclerView downloadRecyclerView;

    private UserHistoryAdapter historyAdapter;
    private UserDownAdapter downloadAdapter;

    private Activity activity;

    /**
     * Values stored in loginState; only refreshUserInfo assigns loginState, and onClick reads it
     * to choose between the login popup and the user home screen.
     */
    private int LOGGED_OUT = 0;
    private int LOGGED_IN = 1;
    private int loginState;
    /**
     * Dirty flags set by event handlers and by re-attachment; the lists are rebuilt only when
     * refreshIfChanged runs.
     */
    private boolean historyChanged;
    private boolean downloadChanged;

    /**
     * Keyed by bean tableId; loadHistoryItems clears it and hands it to HistoryRecord.toItemList,
     * and playHistoryItem looks playlists up in it, so it always matches the most recently loaded
     * history list.
     */
    private HashMap<Integer, PlayList> historyMap = new HashMap<Integer, PlayList>();

    /**
     * Passes null attrs to initView, so the VIP panel stays visible; this is the only constructor
     * that stores the activity the click handlers launch screens from.
     */
    public UserPanelView(Activity activity) {
        super(activity);
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
        this.activity = activity;
        initView(activity, null);
    }

    /**
     * The Context constructor leaves activity unset, so layouts inflated from XML need this call
     * before the popups and activity starters in the click handlers receive a usable activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public UserPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
        initView(context, attrs);
    }

    /**
     * Each flag is cleared before its list is rebuilt, and a list whose flag is false keeps its
     * current data, so repeated calls with no new events do no database work.
     */
    public void refreshIfChanged(){
        if(historyChanged){
            historyChanged = false;
            historyAdapter.setDataList(loadHistoryItems());
        }

        if(downloadChanged){
            downloadChanged = false;
            downloadAdapter.setDataList(loadDownloadItems());
        }

    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view must happen before every findViewById below, and
        // initHistoryList must come after rv_his exists, because loadHistoryItems sets that
        // RecyclerView's visibility.
        mInflater.inflate(R.layout.view_user_panel, this);

        userPanelView = findViewById(R.id.user_panel);
        userPanelView.setOnClickListener(this);

        avatarView = findViewById(R.id.login_usr_iv);
        avatarView.setOnClickListener(this);
        userNameView = findViewById(R.id.tv_user_name);
        subtitleView = findViewById(R.id.subtitle_tv);

        vipPanelView = findViewById(R.id.vip_panel);
        vipPanelView.setOnClickListener(this);
        vipTipsView = findViewById(R.id.vip_tips_tv);
        vipCoverView = findViewById(R.id.vip_item_cover);
        vipTimeView = findViewById(R.id.vip_time_tv);

        vipBindView = findViewById(R.id.vip_bind_tv);
        vipBindView.setOnClickListener(this);

        vipInfoView = findViewById(R.id.tv_vip_info);
        vipInfoView.setOnClickListener(this);
        vipInfoTipsView = findViewById(R.id.vip_info_tips_tv);
        vipInfoTipsView.setOnClickListener(this);

        goHomeView = findViewById(R.id.go_home_tv);

        findViewById(R.id.tv_his).setOnClickListener(this);
        findViewById(R.id.tv_down).setOnClickListener(this);

        initHistoryList();
        initDownloadList();

        // Reads index 0 of the UserPanelView styleable as a boolean that defaults to true; only an
        // explicit false hides the VIP panel.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.UserPanelView);
            boolean appearVip = ta.getBoolean(0, true);
            if(!appearVip){
                vipPanelView.setVisibility(GONE);
            }
            ta.recycle();
        }

        // Runs last, because it writes into the VIP and user views looked up above.
        refreshUserInfo();
    }

    // A full list gets a trailing entry that opens the complete list
    private void addMoreItem(PagedList<CommonBeanWrapper> list){
        if(list==null){
            return;
        }

        // For example, 20 history records become 21 items: the appended wrapper is marked loaded
        // and has no bean set here, and both click listeners treat a loaded wrapper as the entry
        // that opens the full list.
        if(list.size()>=20){
            CommonBeanWrapper item = new CommonBeanWrapper();
            item.setLoaded(true);
            list.add(item);
        }

    }
    /**
     * Called during initHistoryList and from refreshIfChanged; it hides the history RecyclerView
     * whenever there is nothing to show.
     */
    private PagedList<CommonBeanWrapper> loadHistoryItems(){
        List<HistoryRecord> recordList = DatabaseManager.getInstance().getDataHelper().getRecent();
        historyMap.clear();
        // A null result from getRecent hides the list and returns an empty PagedList, leaving
        // historyMap empty.
        if(recordList==null){
            historyRecyclerView.setVisibility(View.GONE);
            return new PagedList<>();
        }
        PagedList<CommonBeanWrapper> rst = HistoryRecord.toItemList(recordList, historyMap);
        addMoreItem(rst);
        // The size check runs after addMoreItem, but a list that is empty before it stays empty,
        // because fewer than 20 entries never get the extra item.
        if(rst.size()==0){
            historyRecyclerView.setVisibility(View.GONE);
        }else{
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
        return rst;
    }

    /**
     * The summary wrapper is inserted at index 0 before addMoreItem runs, so it counts toward the
     * 20-item threshold. For example, 19 collections plus a summary reach 20 and get the trailing
     * entry. Unlike history, this list never changes its RecyclerView's visibility.
     */
    private PagedList<CommonBeanWrapper> loadDownloadItems(){
        List<CollectedStory> collectedStories = DatabaseManager.getInstance().getDownloadHelper().getEmptyCollections();
        PagedList<CommonBeanWrapper> rst = CollectedStory.toBeanList(collectedStories);
        CommonBeanWrapper dd = DatabaseManager.getInstance().getHistoryHelper().getSummary();
        if(dd!=null){
            rst.add(0, dd);
        }
        addMoreItem(rst);
        return rst;
    }

    private void initHistoryList() {
        historyRecyclerView = findViewById(R.id.rv_his);
        historyAdapter = new UserHistoryAdapter(getContext());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        historyRecyclerView.setAdapter(historyAdapter);
        // setDataList is called before the click listener is attached, so the first load goes
        // through the same code path as later reloads.
        historyAdapter.setDataList(loadHistoryItems());
        historyAdapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                CommonBeanWrapper beanWrapper = (CommonBeanWrapper) historyAdapter.getItem(position);
                CommonBean bean = beanWrapper.getBean();
                // A loaded wrapper is the trailing entry from addMoreItem and opens
                // HistoryActivity. Any other wrapper is dispatched by its kind; kinds other than
                // 1, 2 and 11 do nothing.
                if(beanWrapper.isLoaded()){
                    HistoryActivity.start(activity);
                }else{
                    if (beanWrapper.kind == 2) {
                        // Both audio branches tag the bean with the same frmPath and rootId 8
                        // before navigating. Only tableId 34 opens a separate activity; every
                        // other audio item replaces the fragment in app_child_layout with an
                        // AudioDetailFragment built from the bean and the wrapper's position.
                        if(bean.tableId==34){
                            bean.frmPath = "his_audio_user";
                            bean.rootId = 8;
                            ContainerActivity.startAudioStory(activity, bean);
                        }else{
                            bean.frmPath = "his_audio_user";
                            bean.rootId = 8;
                            Fragment root = AudioDetailFragment.newInstance(true, bean, beanWrapper.getPosition());
                            root.setArguments(bean.toBundle());
                            FragmentNavigator.replaceMainContent(R.id.app_child_layout, root);
                        }
                    } else if (beanWrapper.kind == 1 ||
                            beanWrapper.kind == 11) {
                        // Kinds 1 and 11 play directly from the playlist cached in historyMap
                        // instead of opening a detail screen.
                        playHistoryItem(bean);
                    }
                }

            }
        });
    }

    private void playHistoryItem(CommonBean bean){
        if(bean==null){
            return;
        }

        // Plays only when loadHistoryItems stored a non-empty PlayList under this tableId;
        // otherwise the click does nothing.
        PlayList items = historyMap.get(bean.tableId);
        if (items != null && items.size() >= 1) {
            // The parent book, when present, is tagged with the video frmPath and rootId 8 before
            // the whole playlist goes to the media controller.
            CommonBean parentBean = items.mParentBook;
            if (parentBean != null) {
                parentBean.frmPath = "his_video_user";
                parentBean.rootId = 8;
            }
            MediaManager.getController().playList(activity, items);
        }
    }

    private void initDownloadList() {
        downloadRecyclerView = findViewById(R.id.rv_down);
        downloadAdapter = new UserDownAdapter(getContext());
        downloadRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        downloadRecyclerView.setAdapter(downloadAdapter);
        downloadAdapter.setDataList(loadDownloadItems());
        downloadAdapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                CommonBeanWrapper beanWrapper = (CommonBeanWrapper) downloadAdapter.getItem(position);
                CommonBean bean = beanWrapper.getBean();
                // Here getDuration selects the target screen: 3 opens audio with rootId 8, 2 opens
                // video with only frmPath set, and 1 opens the in-progress downloads screen. Other
                // values do nothing.
                if(beanWrapper.isLoaded()){
                    DownloadMgtActivity.start(activity);
                }else{
                    if (beanWrapper.getDuration() == 3) {
                        bean.frmPath = "down_audio_user";
                        bean.rootId = 8;

                        MgtContainerActivity.startAudio(activity, bean);
                    } else if (beanWrapper.getDuration() == 2) {
                        bean.frmPath = "down_video_user";
                        MgtContainerActivity.startVideo(activity, bean);
                    } else if (beanWrapper.getDuration() == 1) {
                        MgtContainerActivity.startDownloading(activity);
                    }
                }
            }
        });
    }

    /**
     * Updates the VIP block first and then the login block. Every visibility touched here is set
     * explicitly on each call, except the expiry tips text, so calling it repeatedly after any
     * account event gives a consistent view.
     */
    private void refreshUserInfo() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        vipTipsView.setText(UserManager.getInstance().isVip() ? "我的VIP" : "开通VIP");
        vipCoverView.setImageResource(UserManager.getInstance().isVip() ?
                R.drawable.icon_open_vip : R.drawable.icon_unopen_vip);

        // 有绑定vip权益
        if (UserManager.getInstance().isDeviceVip()) {
            // When the device VIP right is active, the time line is always shown. An empty vip
            // time, or one whose date check throws, falls back to the generic VIP label. A time
            // more than about 50 years away shows the permanent label, and anything else shows the
            // raw vip time string.
            vipTimeView.setVisibility(VISIBLE);
            // vip时间没有
            if (StringUtils.isEmpty(UserManager.getInstance().getVipTime())) {
                vipTimeView.setText("VIP会员");
            } else {
                try {
                    if (isLongTermVip(UserManager.getInstance().getVipTime())) {
                        vipTimeView.setText("永久VIP会员");
                    } else {
                        vipTimeView.setText("有效期 : " + UserManager.getInstance().getVipTime());
                    }
                } catch (Exception e) {
                    vipTimeView.setText("VIP会员");
                }
            }
            vipBindView.setVisibility(VISIBLE);
        } else {
            // Without an active device VIP the bind button is hidden. hasDeviceVip still shows the
            // generic VIP label, and otherwise the time line is hidden.
            vipBindView.setVisibility(GONE);
            // 没有绑定vip权益
            if (UserManager.getInstance().hasDeviceVip()) {
                vipTimeView.setVisibility(VISIBLE);
                vipTimeView.setText("VIP会员");
            } else {
                vipTimeView.setVisibility(GONE);
            }
        }

        // Logged-out users see the login prompt subtitle and an invisible VIP badge, which still
        // keeps its space. Logged-in users see the badge and the go-home link instead.
        boolean visibleLoginTips = user == null;
        vipInfoView.setVisibility(visibleLoginTips ? INVISIBLE : VISIBLE);
        subtitleView.setVisibility(visibleLoginTips ? VISIBLE : GONE);
        // The tips view is hidden on every call and made visible again only for a VIP or paid user
        // whose term is not long-term.
        vipInfoTipsView.setVisibility(GONE);
        goHomeView.setVisibility(visibleLoginTips ? GONE : VISIBLE);
        if (user == null) {
            loginState = LOGGED_OUT;
            avatarView.setImageResource(R.drawable.default_login_user_avatar);
            userNameView.setText("点击登录");
            subtitleView.setText("登录后可享受更多云服务");
            subtitleView.setVisibility(VISIBLE);
        } else {
            loginState = LOGGED_IN;
            // The default avatar drawable is passed as the image option for loading, so the avatar
            // falls back to it instead of staying blank.
            ImageLoaderManager.getInstance().displayImage2(avatarView, user.getIcon(),
                    ImageLoaderManager.createOptions(R.drawable.default_login_user_avatar, 0));
            userNameView.setText(user.getName());
            if (user.hasVipOrPaid()) {
                vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_vip);
                if (isLongTermVip(user.getVipTime())) {
                    vipInfoView.setText("永久VIP");
                } else {
                    vipInfoView.setText("VIP");

                    vipInfoTipsView.setVisibility(VISIBLE);
                    if (!StringUtils.isEmpty(user.getVipTime())) {
                        try {
                            DateUtils endDate = new DateUtils(user.getVipTime());
                            DateUtils today = new DateUtils();
                            // The day count is the difference counted in 3600*24-second units,
                            // plus one. For example, a difference of 2 gives 3, which falls in the
                            // range 1 to 3 and shows the countdown message. A difference of 3 or
                            // more, or a result of 0 or less, shows the expiry date instead. A
                            // date that fails to parse leaves the tips text unchanged.
                            long td = endDate.sub(today, 3600 * 24) + 1;
                            if (td > 0 && td < 4) {
                                vipInfoTipsView.setText(String.format(Locale.getDefault(), "%d天后即将到期",td));
                            } else {
                                vipInfoTipsView.setText(String.format(Locale.getDefault(), "有效期：%s", user.getVipTime()));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                vipInfoView.setBackgroundResource(R.drawable.bg_user_panel_not_vip);
                vipInfoView.setText("VIP");
            }
        }
    }

    // vip 有效时长大于50年
    private boolean isLongTermVip(String vipTime) {
        // Counts in 365-day units and adds one, so a difference of 50 gives 51 and counts as
        // long-term. Parsing errors from DateUtils propagate; only the device-VIP branch of
        // refreshUserInfo catches them.
        DateUtils endDate = new DateUtils(vipTime);
        DateUtils today = new DateUtils();
        long td = endDate.sub(today, 3600 * 24 * 365) + 1;
        return td > 50;
    }

    @Override
    public void onClick(View v) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // The VIP panel and the two VIP info views also register this listener but reach the
        // default branch, so clicking them does nothing.
        switch (v.getId()) {
            case R.id.login_usr_iv:
            case R.id.user_panel:
                // Uses loginState from the last refreshUserInfo rather than the user fetched
                // above. After a successful login, the bind popup follows only when hasDeviceVip
                // is true.
                if (loginState != LOGGED_IN) {
                    LoginPopup popup = LoginPopup.getInstance(activity);
                    popup.setLoginCallback(new ResultCallback<DuoUser>() {
                        @Override
                        public DuoUser onResult(DuoUser data, Object flags) {
                            if (UserManager.getInstance().hasDeviceVip()) {
                                UserPanelView.this.showLogoutPopup(v);
                            }
                            return null;
                        }
                    });
                    popup.show(v);
                } else {
                    // The user home screen receives the uid and name of the current user as
                    // extras.
                    Intent intent = new Intent(getContext(), UserHomeActivityV2.class);
                    intent.putExtra("uid", user.getUid());
                    intent.putExtra("name", user.getName());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.vip_bind_tv:
                // An online user goes straight to the bind popup. Otherwise a toast asks for
                // login, and the bind popup opens after the login callback whatever its result.
                if (user != null && user.isOnline()) {
                    showLogoutPopup(v);
                } else {
                    ToastUtils2.show("请登录帐号进行绑定");
                    LoginPopup popup = LoginPopup.getInstance(activity);
                    popup.setLoginCallback(new ResultCallback<DuoUser>() {
                        @Override
                        public DuoUser onResult(DuoUser data, Object flags) {
                            UserPanelView.this.showLogoutPopup(v);
                            return null;
                        }
                    });
                    popup.show(v);
                }
                break;
            case R.id.tv_down:
                DownloadMgtActivity.start(activity);
                break;
            case R.id.tv_his:
                HistoryActivity.start(activity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructors already register, so the first attach skips this block. It runs only
        // after onDetachedFromWindow has unregistered the view. The lists are still reloaded only
        // when refreshIfChanged is next called, while the account block is refreshed at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Events sent while detached were not received, so reload on the next refresh.
            historyChanged = true;
            downloadChanged = true;
            refreshUserInfo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the superclass call keeps events from reaching a detached view, and
        // it pairs with the isRegistered check in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void showLogoutPopup(View v) {
        // The device is bound only when the popup reports success; onFailed ignores its position
        // argument and leaves the state unchanged.
        final ActionCallback callback = new ActionCallback() {

            @Override
            public void onFailed(int position) {

            }

            @Override
            public void onSuccess() {
                UserManager.getInstance().bindDevice();
            }
        };
        BindVipPopup.getInstance(callback).show(v);
    }

    /**
     * Every handler runs on the main thread, so it can touch views directly. This one and onMoveDb
     * reload the download list immediately instead of setting downloadChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEvents.SelectBeanEvent event) {
        downloadAdapter.setDataList(loadDownloadItems());
    }

    /**
     * The two history handlers and the two download handlers below only set their flags, deferring
     * database reads until refreshIfChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisAdd(BeanEventFlags.FlaggedBeanEvent event) {
        historyChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHisDel(BeanEventFlags.ClosedEvent event) {
        historyChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownAdd(BeanEvents.BeanEvent event) {
        downloadChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEvents.RefreshBeanEvent event) {
        downloadChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveDb(EventGroup event) {
        downloadAdapter.setDataList(loadDownloadItems());
    }

    /**
     * Each of the four ProgressEvents subscriptions below does the same thing: it re-runs
     * refreshUserInfo to redraw the login and VIP state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Online(ProgressEvents.MuteEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Offline(ProgressEvents.RepeatEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Loginout(ProgressEvents.BufferEvent event) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_InfoChanged(ProgressEvents.SeekEvent event) {
        refreshUserInfo();
    }
}
