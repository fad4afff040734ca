/*
 * Base list screen for audio content: songs are shown in a list with a three-column grid, and
 * tapping a row plays it while row buttons start a song download or share. A row tap builds a
 * playlist of every playable song and starts the player at the tapped one. Button taps reach
 * onClick with the row position stored in the view tag. Download progress reaches the rows in two
 * ways, through a DownloadController created in onListViewCreated and through DownloadUpdateEvent
 * messages from EventBus, and both redraw the affected row in place.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridItemAdapter;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

    /**
     * Created in onListViewCreated and attached to each song download as its callback; it is null
     * before then.
     */
    private DownloadController actionHandler = null;
    @Override
    protected void onGridCreated(UnScrollGridView grid) {
        grid.setNumColumns(3);
        grid.setPadding(0, 0, 0, 0);
        grid.setVerticalSpacing(0);
        grid.setBackgroundResource(com.melnodex.games.aiword.R.color.block_divider);
    }

    /**
     * 处理列表中的点击事件，主要是下载事件
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The clicked view's tag must hold the row position as text, such as "4"; a non-numeric
        // tag makes parseInt throw.
        int position = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.download_btn) {
            // The download stops here when the checker refuses this bean. Otherwise the toast, the
            // callback assignment and the download request follow in that order.
            if (!downloadcheck.DownloadChecker.checkDownload(bean, getHostActivity(),
                    "download")) {
                return;
            }
            ToastUtil
                    .show(AppStrings.getString(R.string.toast_begin_download_song)
                            + bean.title);
            bean.downloadCallback = actionHandler;// 在下载的时候传递回调函数
            DownloadManager.getInstance().downloadSong(getHostActivity(), bean, contentBean);
            AnalysisLogger.logEvent(46, bean.id, contentBean.id);
        } else if (id == com.melnodex.games.aiword.R.id.iv_share) {
            ShareUtils.share(getHostActivity(), bean, contentBean, 3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paddingLeft = 0;
        paddingTop = 0;
        // Only the bottom padding is non-zero: 8dp converted to pixels for the screen density.
        paddingBottom = DensityUtils.dip2px(App.getContext(), 8);
        paddingLeft = 0;
        paddingRight = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = adapter.getItem(position);
        // Rows marked skipPlay do nothing when tapped.
        if (bean != null && bean.skipPlay) {
            return;
        }
        PagedList<CommonBean> playlist = new PagedList<>();
        // index maps the tapped position into the filtered playlist. For example, tapping position
        // 2 when position 0 is skipPlay gives index 1.
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean song = dataList.get(i);
            if (song.skipPlay) {
                continue;
            }
            if (index == -1 && i == position) {
                index = playlist.size();
            }
            playlist.add(song);
        }
        playlist.setHasMore(dataList.HasMore());
        PlayerManager.getInstance(getHostActivity()).play(playlist, contentBean, index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(MessageEvents.DownloadUpdateEvent event) {
        CommonBean updateBean = event.getBean();
        if (updateBean == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonBean bean = adapter.getItem(i);
            if (bean != null && bean.id == updateBean.id) {
                bean.downloadProgress = updateBean.downloadProgress;
                bean.downloadState = updateBean.downloadState;
                listView.updateItem(i);
            }
        }
    }

    @Override
    protected boolean useHeaderLayout() {
        return true;
    }

    @Override
    protected boolean shouldShowBottom() {
        return false;
    }

    @Override
    protected void onListViewCreated(View listView) {
        // The controller reads beans and redraws rows through this fragment's adapter and list
        // view.
        actionHandler = new DownloadController(new DownloadController.Callback2() {
            @Override
            public CommonBean getItem(int pos) {
                return adapter.getItem(pos);
            }

            @Override
            public void update(int pos) {
                AudioHomeFrg.this.listView.updateItem(pos);
            }
        });
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // AudioBookListFrg overrides this to build the adapter once and reuse it.
        return new AudioListAdapter(getHostActivity());
    }

    @Override
    protected GridItemAdapter getGridAdapter() {
        return new GridItemAdapter(getHostActivity(), 9, contentBean, GridItemAdapter.Mode.Audio);
    }
}
