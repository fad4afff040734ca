/*
 * Builds the "mine" tab: a list of download categories topped by fixed menu entries, with a user
 * panel header, a logout/settings footer and WeChat share buttons. createContentView2 creates the
 * ListView and header, and loadRemote rebuilds the data each time it runs, including on a tab
 * switch to this class. A row tap turns the row's bean into a target screen and opens it with
 * FragmentNavigator. EventBus registration lasts from onCreate to onDestroy; favorite, download
 * and user events refresh the list or footer on the main thread.
 */
package com.melnodex.child.story.ui.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.NetUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadMgr;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.EventMessages;
import com.melnodex.child.story.messagemgr.events.FavEvents;
import com.melnodex.child.story.messagemgr.events.MessageEvents2;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.adapter.MineTabAdapter;
import com.melnodex.child.story.ui.util.ClickGuard;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.LoginNav;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.ui.utils.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import functional.Predicate;

public class MineTabFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MineTabAdapter adapter;
	private ListView listView = null;
	/**
	 * Shared by loadRemote, which fills it, and onItemClick, which reassigns it to the adapter's
	 * data.
	 */
	private PagedList<CommonBean> itemList = new PagedList<CommonBean>();
	private CommonBean worksBean;

	private ProgressDialog progressDialog;
	private View userPanelView;
	private View footerView;

	/**
	 * Every insert goes to index 0, so later inserts land above earlier ones: with the flow
	 * package available the top reads 我喜欢的, 我关注的, 流量包月, then the categories loadRemote added.
	 */
	private void buildMenuItems() {
		worksBean = new CommonBean();
		worksBean.name = "我的作品";
		worksBean.type = 36;
		// A failing format call is only logged, leaving the summary unset.
		try {
			worksBean.summary = String.format(getString(R.string.media_works_summary), 0L);
		} catch (Exception e) {
			Logger.e("devlog", e);
		}

		// The flow package entry shows when the user already subscribes, or when the offer is open
		// and the network operator is CTCC.
		boolean flowPkgAvailable = DownloadMgr.getInstance().isSubscribed()
				|| (DownloadMgr.IsOpenToUser && NetUtils.isOperator(NetUtils.Operator.CTCC));
		if (flowPkgAvailable) {
			CommonBean bean = new CommonBean();
			bean.name = "流量包月";
			bean.summary = "流量费全免，畅听多多";
			bean.type = 35;
			itemList.add(0, bean);
		}
		CommonBean attentionBean = new CommonBean();
		attentionBean.name = "我关注的";
		attentionBean.type = 38;
		attentionBean.summary = "关注的人又有新作品啦";
		itemList.add(0, attentionBean);

		CommonBean loveBean = new CommonBean();
		loveBean.name = "我喜欢的";
		loveBean.type = 37;
		loveBean.summary = "点赞的短视频都在这里哦";
		itemList.add(0, loveBean);
	}

	/**
	 * The footer is inflated with the parent only for layout params and added to the list by hand;
	 * the method returns the logout row, not the footer root, so callers toggle just that row.
	 */
	private View createFooterView(ViewGroup parent) {
		View v = getInflater().inflate(R.layout.footer_mine_tab, parent, false);
		listView.addFooterView(v);
		View logoutView = v.findViewById(R.id.logout_layout);
		logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.melnodex.child.story.data.user.UserManager.getInstance().logout(getHostActivity());
			}
		});
		View settingBtnView = v.findViewById(R.id.setting_layout);
		settingBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventMessages.ShowSettingsEvent());
			}
		});
		return logoutView;
	}

	private void addUserPanelHeader(View view) {
		userPanelView = new UserPanelView(getHostActivity());
		listView.addHeaderView(userPanelView);
	}

	/**
	 * 创建目标页面
	 *
	 * @param bean 点击事件bean
	 */
	private Fragment createTargetFragment(CommonBean bean) {
		if (bean == null)
			return null;
		// Set before toBundle so the arguments passed to the target screen carry the source marks.
		bean.fromType = 8;
		bean.from = "fav";
		Bundle args = bean.toBundle();
		switch (bean.type) {
			case 1:
			case 18:
				Fragment quoteMusicCateFrg = AudioBookListFrg.newInstance(true, bean);
				quoteMusicCateFrg.setArguments(args);
				return quoteMusicCateFrg;
			case 15:
				Fragment quoteVideoCateFrg = VideoBookListFrg.newInstance(bean);
				quoteVideoCateFrg.setArguments(args);
				return quoteVideoCateFrg;
			case 9:
			case 10:
			case 11:
			case 17:
			case 20:
				return Fragment.instantiate(getHostActivity(), MineAudioFrg.class.getName(), args);
			case 29:
				return Fragment.instantiate(getHostActivity(), StudyListFrg.class.getName(), args);
			// Subscribers see the status screen with no arguments; everyone else gets the purchase
			// screen with type 0 and frm "main_tab".
			case 35:
				if (DownloadMgr.getInstance().isSubscribed())
					return Fragment.instantiate(getHostActivity(), FlowPkgStatusFrg.class.getName(), null);
				else {
					Bundle flowPkgBundle = new Bundle();
					flowPkgBundle.putInt("type", 0);
					flowPkgBundle.putString("frm", "main_tab");
					return Fragment.instantiate(getHostActivity(), FlowPackageFrg.class.getName(), flowPkgBundle);
				}
			// Any unmapped type, including those handled separately in onItemClick, falls back to
			// a generic audio home screen.
			default:
				return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), args);
		}
	}


	private void removeWorksItem() {
		if (worksBean == null)
			return;
		worksBean.summary = String.format(getString(R.string.media_works_summary), 0L);
		for (CommonBean b : itemList) {
			if(b.type != 36) continue;
			try {
				itemList.remove(b);
			} catch (Exception e) {
				Logger.e("devlog", e);
			}
			adapter.notifyChanged();
			break;
		}
	}

	@Override
	protected boolean isDataLoaded() {
		return false;
	}

	@Override
	protected void onLeftButtonReady() {
		leftButton.setVisibility(View.INVISIBLE);
		super.onLeftButtonReady();
	}

	@Override
	public void loadRemote() {
		// Clearing first keeps repeated loads, such as from tab switches, from duplicating rows.
		itemList.clear();
		itemList.addAll(DownloadManager.getInstance().getCategories());
		buildMenuItems();
		adapter = new MineTabAdapter(getHostActivity());
		adapter.setData(itemList);
		// A new adapter is made on each load but can be attached only once createContentView2 has
		// created the ListView.
		if (listView != null) {
			listView.setAdapter(adapter);
			adapter.setClickListener(this);
		}
		updateState(2);
	}


	@Override
	protected View createContentView2(ViewGroup container) {
		View rootView = getInflater().inflate(R.layout.fragment_mine_tab, container, false);
		listView = rootView.findViewById(R.id.chapter_lv);
		listView.setOnItemClickListener(this);
		// The header must be added before setAdapter for older ListView versions, and onItemClick
		// subtracts its count from every position.
		this.addUserPanelHeader(rootView);
		footerView = createFooterView(listView);
		// Hidden at first, then shown right away by updateFooterVisibility if a user is logged in.
		footerView.setVisibility(View.GONE);
		ViewUtils.setOnClick(rootView, R.id.weixin_firend, null, this);
		ViewUtils.setOnClick(rootView, R.id.weixin_circle, null, this);
		rootView.findViewById(R.id.btn_share_wxapp).setOnClickListener(this);
		updateState(2);

		updateFooterVisibility();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.weixin_firend:
				ShareUtils.share(getHostActivity(), SHARE_MEDIA.WEIXIN,
						"erge_wx_maintab");
				ShareUtils.logEvent("weixin_share", "好友");
				break;
			case R.id.btn_share_wxapp:
				ShareUtils.shareMiniProgram(getHostActivity(), "maintab");
				break;
			case R.id.weixin_circle:
				ShareUtils.share(getHostActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,
						"erge_wxc_maintab");
				ShareUtils.logEvent("weixin_share", "朋友圈");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy so no events are sent to a destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownDel(DownloadEvents.DownDelEvent event) {
		if (adapter != null) {
			adapter.notifyChanged();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Relies on createContentView2 having created the UserPanelView; otherwise the cast target
		// is null.
		if (!hidden) {
			((UserPanelView) userPanelView).refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
		itemList = adapter.getData();
		// ListView positions count header rows: with the single user panel header, position 1
		// becomes item 0. A footer tap gives pos equal to size and is rejected by the bounds
		// check.
		pos -= listView.getHeaderViewsCount();
		if (itemList == null || itemList.size() <= pos || pos < 0)
			return;
		// Taps on this key less than 500 ms apart are dropped, so a double tap does not open two
		// screens.
		if (!ClickGuard.canClick("MineTag_onItemClick", 500L))
			return;

		final CommonBean bean = itemList.get(pos);
		Fragment target = createTargetFragment(bean);
		// Types 37, 38 and 34 go their own way, type 35 is shown as a separate fragment, type 36
		// does nothing, and all others are added to the child layout.
		if (bean.type == 37) {
			FragmentNavigator.addToLayout(R.id.app_child_layout,
					SVideoLikeListFrg.newInstance(new CommonBean.CommonBeanBuilder().setFromType(8).setName("我喜欢的").setFrom("fav").build()));
		} else if (bean.type == 38) {
			// 我关注的
			new CommonBean.CommonBeanBuilder().setFromType(8).setName("我关注的").setFrom("attention").build();
		} else if (bean.type == 34) {
			LoginNav.open(getHostActivity());
		} else if (bean.type == 35) {
			FragmentNavigator.showFragment(target, target.getClass().getName());
		} else if (bean.type != 36)
			FragmentNavigator.addToLayout(R.id.app_child_layout, target);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Add_Fav(FavEvents.AddFavEvent event) {
		if (adapter != null) {
			adapter.notifyChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Del_Fav(final FavEvents.DelFavEvent event) {
		final CommonBean deleted = event.getBean();
		// Removes every row whose id matches the deleted bean and redraws only if something was
		// removed.
		if (adapter != null && adapter.removeIf(new Predicate<CommonBean>() {
			@Override
			public boolean test(CommonBean commonBean) {
				return commonBean.id == deleted.id;
			}
		})) {
			adapter
					.notifyChanged();
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Show_Frg(MessageEvents2.TabSwitchEvent event) {
		// Only a switch aimed at this tab reloads it.
		if (event.getFragmentClass().equals(MineTabFrg.class))
			loadRemote();
	}

	@Override
	public void onResume() {
		super.onResume();
		((UserPanelView) userPanelView).refresh();
	}

	private void updateFooterVisibility() {
		// The logout row is visible only while UserManager has a user; each login-state event
		// below routes here.
		footerView.setVisibility(UserManager.getInstance().getUser() != null ? View.VISIBLE : View.GONE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_InfoChanged(UserEvents.InfoChangedEvent event) {
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Loginout(UserEvents.LoginOutEvent event) {
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Offline(UserEvents.OfflineEvent event) {
		updateFooterVisibility();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Online(UserEvents.OnlineEvent event) {
		updateFooterVisibility();
	}
}
