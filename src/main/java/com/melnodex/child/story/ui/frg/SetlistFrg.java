/*
 * Shows a list that is handed in when the fragment is created rather than fetched from the
 * network. The factory copies the given page into items, and loadRemote moves that list into the
 * adapter in place of a request. The bean's type picks the adapter, and a row tap opens a fragment
 * from ClickActionHelper under the resolved channel.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StoryGridAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.PullAndLoadListView;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {
  private PagedList<CommonBean> items;

  public SetlistFrg() {
    items = new PagedList<>();
  }

  public static SetlistFrg newInstance(PagedList<CommonBean> items) {
    SetlistFrg frg = new SetlistFrg();
    // The given entries are appended to the list made in the constructor, not stored by reference.
    frg.items.appendList(items);
    return frg;
  }

  @Override
  protected boolean isDataLoaded() {
    return false;
  }

  @Override
  protected void onListViewCreated(View rootView) {

  }

  @Override
  protected BaseListAdapter<CommonBean> createAdapter() {
    if (null == adapter) {
      // A bean of type 15 gets the grid adapter, and any other type, or no bean at all, gets the
      // audio set adapter. The adapter is cached, so this choice is made only once.
      if (null != contentBean && contentBean.type == 15) {
        adapter = new StoryGridAdapter(getHostActivity());
      } else {
        adapter = new AudioSetAdapter(getHostActivity());
      }
    }
    return adapter;
  }

  @Override
  protected void loadRemote() {
    // Takes the place of a network load: the held list becomes the adapter's data, and the page
    // counter moves on as if one page had arrived. Further loading stays on only while the list
    // reports more pages, and the state is set to 2.
    adapter.setItems(items);
    pageIndex++;
    PullAndLoadListView view = listView;
    view.setHasMore(null != items && items.HasMore());
    updateState(2);
  }

  @Override
  public String getTitleText() {
    return contentBean == null ? "未知分类" : contentBean.name;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    CommonBean bean = adapter.getItem(i);
    if (bean != null) {
      // The factory sets no contentBean; the row's own channel values are used then.
      CommonBean channelBean = contentBean != null ? contentBean : bean;
      Fragment frg = ClickActionHelper.createFragment(bean, channelBean.channel, channelBean.channelId);
      frg.setArguments(bean.toBundle(channelBean.channel, channelBean.channelId));
      FragmentNavigator.replace(R.id.app_child_layout, frg);
    }
  }
}
