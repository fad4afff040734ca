/*
 * Pages through study items, either for the one category named by contentBean's id or from the
 * general list when no bean is set, and opens tapped items through ClickActionHelper. Each load
 * merges the pinned results into the regular list. Without a bean, the title falls back to a fixed
 * label.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.DataParser;
import com.melnodex.child.story.data.parser.DefaultListParser;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StudyListAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;

public class StudyListFrg extends DuoHomeListViewFrg
    implements View.OnClickListener {

  private static final String TAG3 = "StudyListFrg";

  private DataParser<CommonBean> listParser3;

  @Override
  protected DataParser<CommonBean> getListParser() {
    if (null == listParser3) {
      listParser3 = new DefaultListParser<CommonBean>();
    }
    return listParser3;
  }

  public StudyListFrg() {
  }

  @Override
  public NetworkRequest buildRequest(boolean isReflash) {
    // With a bean, its id picks the category list; the refresh flag plays no part in either
    // request.
    if (contentBean != null) {
      return ApiRequests.getStudyListById(contentBean.id, pageIndex, pageSize);
    }
    return ApiRequests.getStudyList(pageIndex, pageSize);
  }

  @Override
  protected boolean isDataLoaded() {
    return false;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // The tapped item is opened together with this fragment's bean, which is null when no category
    // was given.
    CommonBean temp = adapter.getItem(i);
    ClickActionHelper.openItem(temp, contentBean, getHostActivity());
  }

  @Override
  protected void onDataLoaded(PagedList<CommonBean> result, PagedList<CommonBean> pinned, PagedList<CommonBean> others) {
    if (null != pinned && null != others){
      // Pinned rows go first in the regular list and the pinned list is then cleared, so nothing
      // shows twice. For example, pinned [A] and others [B] become others [A, B].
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
  protected String getTitleText() {
    return contentBean == null ? "宝宝学" : contentBean.name;
  }
}
