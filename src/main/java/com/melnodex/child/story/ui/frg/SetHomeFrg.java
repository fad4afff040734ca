/*
 * Shows a grid of story sets in which tapping a row opens that set's video book list. The
 * factories store the channel bean and the loading flags on the instance, and the base list asks
 * createAdapter for the grid adapter. Taps on the favourite button go to ClickActionHelper with
 * the current adapter, bean and list view.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.StoryGridAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class SetHomeFrg extends DuoHomeListViewFrg
    implements View.OnClickListener {
  private final String logTag = "PictureHomeFrg";

  public SetHomeFrg() {
  }

  public static SetHomeFrg newInstance(CommonBean bean,
                                       boolean refreshable, boolean showStatus) {
    SetHomeFrg frg = new SetHomeFrg();
    frg.contentBean = bean;
    frg.refreshable = refreshable;
    // The showStatus argument is stored into autoLoad, so newBasicInstance gives a list that
    // cannot be pulled to refresh but loads by itself.
    frg.autoLoad = showStatus;

    return frg;
  }

  public static SetHomeFrg newBasicInstance(CommonBean bean) {
    return newInstance(bean, false, true);
  }

  @Override
  protected BaseListAdapter<CommonBean> createAdapter() {
    return new StoryGridAdapter(getHostActivity());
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
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    CommonBean bean = adapter.getItem(i);
    if (null == bean) {
      return;
    }
    // The tapped bean takes this fragment's channel name and id so the next screen reports the
    // same channel. contentBean is read here, so a factory must have set it before any row is
    // tapped.
    bean.channelId = contentBean.channelId;
    bean.channel = contentBean.channel;
    Fragment frag = VideoBookListFrg.newInstance(bean);
    frag.setArguments(bean.toBundle());
    FragmentNavigator.replace(R.id.app_child_layout, frag);
  }
}
