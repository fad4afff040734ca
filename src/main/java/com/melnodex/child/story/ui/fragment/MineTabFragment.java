/*
 * Builds the mine tab: a list headed by a user panel, with fixed menu rows above locally stored
 * categories and a footer holding logout and settings. reloadData rebuilds beanList from
 * StoryLocalManager, adds the menu rows and installs a fresh MineSongAdapter over that list.
 * onItemClick turns the row's method code into a target through createFragment and picks how to
 * show it. The fragment stays on the EventBus from onCreate to onDestroy; its subscribers update
 * the logout row from the login state, refresh or trim the adapter on favourite events, and reload
 * when asked to show this class.
 */
package com.melnodex.child.story.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.DeviceUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.messagemgr.events.BeanEventGroup;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.messagemgr.events.FragmentEvents;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.MineSongAdapter;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageRouter;
import com.melnodex.child.story.ui.view.UserPanelView;
import com.melnodex.ui.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当前界面作为我的tab界面显示
 */
public class MineTabFragment extends BaseLoadableFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  private ListView listView = null;
  /**
   * Handed to the adapter in reloadData; onItemClick swaps it for the adapter's own list.
   */
  private PagedList<CommonBean> beanList = new PagedList<>();
  private View userPanel;
  private MineSongAdapter adapter;
  /**
   * The works row, kept so refreshWorksSummary can rewrite its summary text.
   */
  private CommonBean worksBean;
  /**
   * Holds what createFooter returns, which is the logout row, so visibility changes affect only
   * that row and not the settings row.
   */
  private View footerView;
  private ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Events keep arriving while the fragment is hidden or before reloadData has built the
    // adapter, so the handlers that touch the adapter check it for null.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected boolean isPreloadEnabled() {
    return false;
  }

  /**
   * Each row goes in at index 0, so the final order is liked (37), followed (38), then the flow
   * package row (35) when shown, then the loaded categories. The works row (36) is built into
   * worksBean but not inserted. It relies on reloadData clearing beanList first, or the rows would
   * be added twice.
   */
  private void addMenuBeans() {
    CommonBean commonBean = new CommonBean();
    worksBean = commonBean;
    commonBean.title = "我的作品";
    commonBean.method = 36;
    // If formatting fails the error is logged and extraUrl is left unset.
    try {
      worksBean.extraUrl =
          String.format(
              getString(R.string.media_works_summary),
              0L);
    } catch (Exception e) {
      Logger.e("lxpmoon", e);
    }

    // 流量包：已开通，或后台开放IsOpenToUser且为电信用户时显示
    if (DataManager.getInstance().hasFlowPackage() || (DataManager.IsOpenToUser && DeviceUtils.isOperator(DeviceUtils.Operator.CTCC))) {
      commonBean = new CommonBean();
      commonBean.title = "流量包月";
      commonBean.extraUrl = "流量费全免，畅听多多";
      commonBean.method = 35;
      beanList.add(0, commonBean);
    }

    commonBean = new CommonBean();
    commonBean.title = "我关注的";
    commonBean.method = 38;
    commonBean.extraUrl = "关注的人又有新作品啦";
    beanList.add(0, commonBean);
    commonBean = new CommonBean();
    commonBean.title = "我喜欢的";
    commonBean.method = 37;
    commonBean.extraUrl = "点赞的短视频都在这里哦";
    beanList.add(0, commonBean);
  }

  /**
   * Needs listView assigned, since the inflated footer is added to it here. Settings only posts
   * DoneAck on the EventBus. The return value is the logout row, not the footer root.
   */
  private View createFooter(ViewGroup parent) {
    LayoutInflater inflater = getInflater();

    View footerView = inflater.inflate(R.layout.footer_mine_tab, parent, false);
    listView.addFooterView(footerView);

    View exitLayout = footerView.findViewById(R.id.logout_layout);
    exitLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UserManager.getInstance().logout(getHostActivity());
      }
    });

    View setLayout = footerView.findViewById(R.id.setting_layout);
    setLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(new AckEvents.DoneAck());
      }
    });
    return exitLayout;
  }

  private void addHeader(View contentView) {
    userPanel = new UserPanelView(getHostActivity());
    listView.addHeaderView(userPanel);
  }

  @Override
  protected View createContentView(ViewGroup container) {
    LayoutInflater inflater = getInflater();
    View contentView = inflater.inflate(R.layout.fragment_mine_tab, container, false);

    listView = contentView.findViewById(R.id.chapter_lv);
    listView.setOnItemClickListener(this);

    // Header and footer are added after listView is found and before any adapter is set by
    // reloadData.
    addHeader(contentView);
    footerView = createFooter(listView);
    footerView.setVisibility(View.GONE);
    ViewUtils.bindButton(contentView, R.id.weixin_firend, null, this);
    ViewUtils.bindButton(contentView, R.id.weixin_circle, null, this);
    contentView.findViewById(R.id.btn_share_wxapp).setOnClickListener(this);

    // The tab shows content right away; rows come from reloadData, not from a load step.
    setStateIfAllowed(STATE_CONTENT);

    updateFooterVisibility();
    return contentView;
  }

  /**
   * The logout row shows only while UserManager reports a current user.
   */
  private void updateFooterVisibility() {
    footerView.setVisibility(UserManager.getInstance().getCurrentUser() != null ? View.VISIBLE : View.GONE);
  }

  /**
   * This handler and the next three each just recompute the logout row's visibility for their
   * event type.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_InfoChanged(ProgressEvents.SeekEvent evt) {
    updateFooterVisibility();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Loginout(ProgressEvents.BufferEvent evt) {
    updateFooterVisibility();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Online(ProgressEvents.MuteEvent evt) {
    updateFooterVisibility();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Offline(ProgressEvents.RepeatEvent evt) {
    updateFooterVisibility();
  }


  @Override
  protected void onLeftButtonInit() {
    // INVISIBLE hides the left button but keeps its space in the title bar.
    leftButton.setVisibility(View.INVISIBLE);
    super.onLeftButtonInit();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // The user panel is refreshed whenever the tab is shown again, as in onResume; both casts
    // expect createContentView to have run.
    if (!hidden) {
      ((UserPanelView) userPanel).refreshIfChanged();
    }
  }

  @Override
  public void onClick(View v) {
    // The two WeChat buttons only log an analytics event with a label; only btn_share_wxapp starts
    // a share.
    switch (v.getId()) {
      case R.id.weixin_firend:
        UmengShareHelper.logEventWithValue("weixin_share", "好友");
        break;
      case R.id.weixin_circle:
        UmengShareHelper.logEventWithValue("weixin_share", "朋友圈");
        break;
      case R.id.btn_share_wxapp:{
        UmengShareHelper.shareAppDefault (getHostActivity(), "maintab");
      }
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDownDel(BeanEvents.RefreshBeanEvent event) {
    if (null != adapter)
      adapter.refresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    ((UserPanelView) userPanel).refreshIfChanged();
  }

  /**
   * Writes rootId 8 and frmPath "fav" into the row bean itself before copying it into the bundle,
   * so the args carry those values. Returns null only for a null bean; any method code not listed
   * falls to AudioGridFragment.
   */
  private Fragment createFragment(CommonBean tmpBean) {
    if (tmpBean == null)
      return null;
    Fragment fragment = null;
    tmpBean.rootId = 8;
    tmpBean.frmPath = "fav";
    Bundle args = tmpBean.toBundle();
    switch (tmpBean.method) {
      case 18:
        // 此处创建的页面未被使用，随后按流量包月处理
        AudioDetailFragment.newInstance(true, tmpBean).setArguments(args);
      // Opens the status page when a flow package exists, otherwise FlowPackageFragment with type
      // 0 and frm "main_tab"; this case returns early and ignores args.
      case 35: {
        if (DataManager.getInstance().hasFlowPackage()) {
          fragment = Fragment.instantiate(getHostActivity(), FlowPackageStatusFragment.class.getName(), null);
        } else {
          Bundle xbundle = new Bundle();
          xbundle.putInt("type", 0);
          xbundle.putString("frm", "main_tab");
          fragment = Fragment.instantiate(getHostActivity(), FlowPackageFragment.class.getName(), xbundle);
        }
        return fragment;
      }
      case 9:
      case 10:
      case 11:
      case 17:
      case 20: {
        fragment = Fragment.instantiate(getHostActivity(), MyListFragment.class.getName(), args);
      }
      break;
      case 15: {
        fragment = FavouriteDownloadFragment.newInstance(tmpBean);
        fragment.setArguments(args);
      }
      break;
      case 29: {
        fragment = Fragment.instantiate(getHostActivity(), StudyListFragment.class.getName(), args);
      }
      break;
      case 1: {
        fragment = AudioDetailFragment.newInstance(true, tmpBean);
        fragment.setArguments(args);
      }
      break;
      default:
        fragment = Fragment.instantiate(getHostActivity(), AudioGridFragment.class.getName(), args);
        break;
    }
    return fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    position -= listView.getHeaderViewsCount(); // the user panel heads the rows
    beanList = adapter.getOrCreateList();
    // The bounds check drops header and footer taps. With one header row, a tap at position 0
    // becomes -1 and is rejected, and a tap on the footer gives beanList.size() and is rejected
    // too.
    if (beanList == null || beanList.size() <= position || position < 0) {
      return;
    }
    // Taps that the throttle rejects for this key within its 500 ms interval are dropped.
    if (!ActionThrottle.checkInterval("MineTag_onItemClick", 500L)) {
      return;
    }
    CommonBean tmpBean = beanList.get(position);
    // The fragment is built before dispatch for every row, so createFragment's writes to tmpBean
    // happen on every accepted tap.
    Fragment toFrag = createFragment(tmpBean);
    if (tmpBean.method == 38) {
      CommonBean bean = new CommonBean.Builder().setRootId(8).setTitle("我关注的").setPath("attention").build();
    } else if (tmpBean.method == 37) {
      CommonBean bean = new CommonBean.Builder().setRootId(8).setTitle("我喜欢的").setPath("fav").build();
      FragmentNavigator.replaceMainContent(R.id.app_child_layout, LikedVideoFragment.newInstance(bean));
    } else if (tmpBean.method == 35) {
      // toFrag can't be null here, because createFragment's case 35 always builds one of two
      // fragments.
      FragmentNavigator.showMainFragment(toFrag, toFrag.getClass().getName());
    } else if (tmpBean.method == 36) {
      // 我的作品：不跳转
    } else if (tmpBean.method == 34) {
      PageRouter.openMusicAlbum(getHostActivity());
    } else {
      // Every method code not handled above replaces the main content area with the fragment from
      // createFragment.
      FragmentNavigator.replaceMainContent(R.id.app_child_layout, toFrag);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Add_Fav(BeanEventGroup.SecondaryBeanEvent evt) {
    if (null != adapter) {
      adapter.refresh();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Del_Fav(BeanEventGroup.PrimaryBeanEvent evt) {
    // Refreshes only when the adapter actually removed a row, the first one whose tableId matches
    // the event's bean.
    final CommonBean tmpBean = evt.getBean();
    if (null != adapter &&
        adapter.removeFirstMatching(new ItemFilter<CommonBean>() {
          @Override
          public boolean accept(CommonBean item) {
            return item.tableId == tmpBean.tableId;
          }
        })) {
      adapter.refresh();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Show_Frg(FragmentEvents.FragmentClassEvent evt) {
    // Events for other fragment classes are ignored.
    if (evt.getFragmentClass().equals(MineTabFragment.class)) {
      reloadData();
      return;
    }
  }

  private void refreshWorksSummary() {
    if (worksBean == null) {
      return;
    }

    // The summary is formatted with 0 as its count.
    worksBean.extraUrl = String.format(getString(R.string.media_works_summary), 0L);

    // Removes the first works row (method 36) found in beanList; breaking right after the removal
    // stops the loop from iterating on over the changed list.
    for (CommonBean commonBean : beanList) {
      if (commonBean.method == 36) {
        try {
          beanList.remove(commonBean);
        } catch (Exception e) {
          Logger.e("lxpmoon", e);
        }
        adapter.refresh();
        break;
      }
    }
  }

  @Override
  public void reloadData() {
    beanList.clear();
    beanList.addAll(StoryLocalManager.getInstance().loadCategories());
    addMenuBeans();

    adapter = new MineSongAdapter(getHostActivity());
    adapter.setItemsList(beanList);
    if (listView != null) {
      listView.setAdapter(adapter);
      adapter.setOnItemClickListener2(this);
    }
    setStateIfAllowed(STATE_CONTENT);
  }
}
