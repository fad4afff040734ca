/*
 * Fetches pages of study items, shows them through a study adapter and opens tapped items through
 * ClickActionHelper. onCreate reads an optional padding flag and then always replaces the content
 * bean with a fixed default-channel bean, so a bean set by newInstance does not survive. Each load
 * moves the pinned results into the main list. Once a skin event arrives over EventBus, it decides
 * whether the skin applies.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SkinConfig;
import com.melnodex.child.story.data.parser.DataParser;
import com.melnodex.child.story.data.parser.DefaultListParser;
import com.melnodex.child.story.messagemgr.events.SkinEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyHomeFrg extends DuoHomeListViewFrg
    implements View.OnClickListener {

  private static final String TAG2 = "StudyHomeFrg";
  private SkinConfig skin;
  /**
   * Created the first time it is asked for and reused afterwards.
   */
  private DataParser<CommonBean> listParser2;
  private boolean showPadding = false;

  private View createLinkView(ViewGroup parent) {
    View v = getInflater().inflate(R.layout.baby_study_link_view, parent, false);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    return v;
  }



  public StudyHomeFrg() {
  }

  public static StudyHomeFrg newInstance(CommonBean bean) {
    StudyHomeFrg frg = new StudyHomeFrg();
    frg.contentBean = bean;
    return frg;
  }

  @Override
  protected DataParser<CommonBean> getListParser() {
    if (null == listParser2) {
      listParser2 = new DefaultListParser<CommonBean>();
    }
    return listParser2;
  }

  @Override
  protected boolean shouldUseSkin() {
    // Until a skin event arrives the base class decides; after that, the received skin's enabled
    // flag decides.
    return skin == null ? super.shouldUseSkin() : skin.isEnabled();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.fav_btn:
        ClickActionHelper.onFavClick(adapter, v, contentBean, listView, getHostActivity());
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (null != bundle) {
      // Bundle.getBoolean returns false for a missing key, so padding stays off unless the caller
      // asks for it.
      this.showPadding = bundle.getBoolean("showpadding");
    }
    // This runs after the factory, so it replaces the factory's bean with the default channel and
    // channel id 25. These are the values later passed along when items are opened.
    contentBean = new CommonBean();
    contentBean.channel = "default";
    contentBean.channelId = 25;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    CommonBean bean = adapter.getItem(i);
    ClickActionHelper.openItem(bean, contentBean, getHostActivity());
  }

  @Override
  protected void onListViewCreated(View rootView) {
    if (showPadding) {
      // With padding on, the list is pushed down by the height of the navigation panel and its
      // background is made transparent.
      int paddingTop = getResources().getDimensionPixelSize(com.melnodex.child.games.babysong.R.dimen.navigation_panel_height);
      rootLayout.setPadding(0, paddingTop, 0, 0);
      applyTransparentBackground();
    }
  }

  @Override
  protected void onDataLoaded(PagedList<CommonBean> result, PagedList<CommonBean> pinned, PagedList<CommonBean> others) {
    if (null != pinned && null != others){
      // Pinned entries are moved to the front of the regular list, and the pinned list is emptied,
      // so each one shows once as an ordinary row ahead of the rest. For example, pinned [A] and
      // others [B, C] become others [A, B, C] and pinned [].
      others.addAll(0, pinned);
      pinned.clear();
    }
  }

  @Override
  protected BaseListAdapter<CommonBean> createAdapter() {
    if (null == adapter) {
      adapter = new StudyListAdapter(getHostActivity());
    }
    return adapter;
  }

  @Override
  protected boolean hasTopShadow() {
    return true;
  }

  @Override
  protected boolean hasBottomShadow() {
    return true;
  }

  @Override
  public NetworkRequest buildRequest(boolean refresh) {
    // The refresh flag is ignored; every request uses the current page index and page size.
    return ApiRequests.getStudyList(pageIndex, pageSize);
  }

  @Override
  protected boolean isDataLoaded() {
    return false;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Skin_Ready(SkinEvents.SkinReadyEvent event) {
    this.skin = event.getSkin();
  }

  @Override
  protected void addHeaders() {
    super.addHeaders();
  }
}
