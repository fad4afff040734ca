/*
 * Shows an audio booklist as a three-column grid whose rows carry download and share buttons and
 * start playback when tapped. Row buttons hold their row position as a view tag, which onClick
 * reads back to fetch the bean from the adapter before starting a download through
 * StoryLocalManager or a share. A tap builds a play queue of the entries that are not cached and
 * hands it to PlayLauncher. Subscribed download events and the PlayStateListener created in
 * onViewInit both refresh single rows through listView.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.support.AppGate;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.messagemgr.events.SingleBeanEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import app.display.DensityUtils;
import com.melnodex.child.story.ui.view.MyGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioGridFragment extends DuoListFragment implements View.OnClickListener {
  /**
   * Stays null until onViewInit runs; onClick hands it to each bean it starts downloading as that
   * bean's mediaSource.
   */
  private PlayStateListener downloadController = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    paddingLeft = 0;
    paddingTop = 0;
    // Only bottom padding is non-zero, 8 dp converted to pixels for the app's screen.
    paddingBottom = DensityUtils.dpToPx(App.getInstance(), 8.0f);
    paddingLeft = 0;
    paddingRight = 0;
  }

  @Override
  protected BaseListAdapter<CommonBean> createAdapter(){
    return new AudioListAdapter(getHostActivity());
  }
  @Override
  protected GridAdapter getGridAdapter(){
    return new GridAdapter(getHostActivity(), 9, bean, GridAdapter.BooklistMediaType.Audio);
  }

  @Override
  protected boolean hasHeaderLayout() {
    return true;
  }

  @Override
  protected boolean hasBottomLayout() {
    return false;
  }

  @Override
  protected void customizeGridView(MyGridView gridView) {
    gridView.setNumColumns(3);
    gridView.setPadding(0, 0, 0, 0);
    gridView.setVerticalSpacing(0);
    gridView.setBackgroundResource(R.color.block_divider);
  }

  @Override
  public void onClick(View view) {
    if (null == view)
      return;
    // The button's tag must hold its row position as text; a missing tag throws
    // NullPointerException and a non-numeric one NumberFormatException.
    int position = Integer.parseInt(view.getTag().toString());
    CommonBean bean = adapter.getItem(position);
    if (null == bean)
      return;
    int id = view.getId();
    if (id == R.id.download_btn) {
      // Returns without downloading when the gate check fails for this bean.
      if (!AppGate.isBeanNotNull(bean, getHostActivity(), "download")) {
        return;
      }

      ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
      bean.mediaSource = downloadController;
      // recordPlay gets both the row bean and this fragment's own bean, and the log call sends
      // both tableIds.
      StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, this.bean);
      AnalysisLogger.sendListDownloadLog(46, bean.tableId, this.bean.tableId);
    } else if (id == R.id.iv_share) {
      UmengShareHelper.shareContent (getHostActivity(), bean, this.bean,3);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // A tap on a cached item does nothing here.
    CommonBean bean = adapter.getItem(position);
    if (null != bean && bean.isCached)
      return;
    // The queue keeps only non-cached items, and playIndex is the tapped item's index inside that
    // filtered queue. Example: contentList [A cached, B, C] and a tap at position 2 give queue [B,
    // C] and playIndex 1. If the tapped position is never matched, playIndex stays -1.
    PagedList<CommonBean> contentCopy = new PagedList<CommonBean>();
    int playIndex = -1;
    for (int i = 0; i < contentList.size(); i++) {
      CommonBean oneBean = contentList.get(i);
      if (!oneBean.isCached) {
        if (playIndex == -1 && i == position) {
          playIndex = contentCopy.size();
        }
        contentCopy.add(oneBean);
      }
    }
    // The queue reports the same more-pages flag as the source list.
    contentCopy.setHasMore(contentList.HasMore());
    PlayLauncher playLogic = PlayLauncher.getInstanceFor(getHostActivity());
    playLogic.playChapter(contentCopy, this.bean, (int) playIndex);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_Download_Update(SingleBeanEvents.SingleBeanEvent event) {
    CommonBean tmpBean =  event.getBean();
    if (tmpBean == null )
      return;
    // Matches on tableId and updates every row with that id, copying progress and wordCount and
    // redrawing only that row.
    for (int i = 0; i < adapter.getCount(); i++) {
      CommonBean oneBean = adapter.getItem(i);
      if (oneBean != null && oneBean.tableId == tmpBean.tableId) {
        oneBean.progress = tmpBean.progress;
        oneBean.wordCount = tmpBean.wordCount;
        listView.refreshItem(i);
      }
    }
  }

  @Override
  protected void onViewInit(View contentView) {
    // The host maps positions to adapter items and redraws single rows through listView, the same
    // path the download handler uses.
    downloadController = new PlayStateListener(new PlayStateListener.ListHost() {
      @Override
      public void notifyChanged(int i) {
        listView.refreshItem(i);
      }

      @Override
      public CommonBean getItem(int position) {
        return adapter.getItem(position);
      }
    });
  }
}
