/*
 * Shows the stored tracks under one parent collection, read from history records by the parent's
 * tableId, with a play-control panel below the list. parseArguments builds currentBean from the
 * fragment arguments before the list loads. onViewReady then inflates the panel and registers
 * three listeners with the shared play controller and the message manager, and onDestroy removes
 * them. A tap plays the whole list from the tapped row, and edit mode hides the panel. When the
 * playing book changes, each row is marked by whether its tableId matches the playing id.
 */
package com.melnodex.child.story.ui.frg.down;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.ui.adapter.down.BaseDownAdapter;
import com.melnodex.child.story.ui.adapter.down.DownAudioAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayControlPanel;
import history.StoryRecord;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;

import java.util.ArrayList;

public class DownloadPlayFragment extends AudioListFragment {

    private PlayControlPanel playController = null;

    /**
     * The parent collection, built in parseArguments; its tableId selects the rows and it is
     * passed along when playing or deleting.
     */
    private CommonBean currentBean;

    /**
     * playCtrlHeightView is a spacer whose height is set in code to the panel's measured height.
     */
    private View playCtrlPanel, playCtrlHeightView, playCtrlContainer;

    private void initPlayControl(View rootView) {
        playCtrlHeightView = rootView.findViewById(R.id.v_play_ctrl_height);
        // Posted so the height is read after layout, when getHeight is no longer 0; it also runs
        // after playCtrlPanel is assigned further down this method.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playCtrlHeightView.getLayoutParams();
                layoutParams.height = playCtrlPanel.getHeight();
                playCtrlHeightView.setLayoutParams(layoutParams);
            }
        });
        ViewStub vs_panel = rootView.findViewById(R.id.play_ctr_panel);
        vs_panel.inflate();

        playCtrlContainer = rootView.findViewById(R.id.play_ctr_container);
        playCtrlPanel = rootView.findViewById(R.id.play_ctr_panel);

        playController = new PlayControlPanel(getActivity());
        playController.bindViews(rootView);
        // The listeners registered here are removed in onDestroy; they must stay paired or the
        // controller keeps a reference to this fragment.
        MainPlayController.getInstanceForContext(getActivity()).addListener(playController);

        MainPlayController.getInstanceForContext(getActivity()).addListener(controllerListener);
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PLAY, playStateListener);
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        if (editMode) {
            // The container goes INVISIBLE and keeps its space, while the spacer goes GONE and
            // collapses.
            playCtrlContainer.setVisibility(View.INVISIBLE);
            playCtrlHeightView.setVisibility(View.GONE);
        } else {
            playCtrlContainer.setVisibility(View.VISIBLE);
            playCtrlHeightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onItemClicked(int position, View view) {
        // The list is marked as having no further pages, then played from the tapped position with
        // currentBean as the parent.
        PagedList<CommonBean> beans = CommonBeanWrapper.toBeans(adapter.getDataList());
        beans.setHasMore(false);
        PlayLauncher.getInstanceFor(getActivity())
                .playChapter(beans, currentBean, position);
    }

    /**
     * 删除选中元素
     */
    @Override
    protected boolean saveSelected(ArrayList<CommonBean> beans) {
        // b is true only when every row is selected, e.g. 5 of 5, and is passed as the whole-group
        // flag; an empty or null list gives false.
        boolean b = (beans != null && beans.size() != 0 && beans.size() == adapter.getItemCount());
        StoryLocalManager.getInstance().removeFavoritesGroup(beans, b,
                currentBean, 3);
        // Always true, so deleteSelected always updates the list after this call.
        return true;
    }

    @Override
    protected void parseArguments() {
        Bundle bundle = getArguments();
        // Starts as a blank bean so currentBean is never null even when there are no arguments.
        currentBean = new CommonBean();
        if (bundle != null) {
            currentBean = CommonBean.fromBundle(bundle);
        }
        // rootId and resType are forced whatever the arguments held.
        currentBean.rootId = 8;
        currentBean.resType = SourceType.Melnodex;
    }

    /**
     * 加载数据
     */
    @Override
    protected PagedList<CommonBeanWrapper> loadItems() {
        // Reads currentBean.tableId, so it depends on parseArguments having run first, which
        // onCreateView ensures.
        return StoryRecord.toBeanList(DatabaseManager.getInstance().getHistoryHelper().getByParentId(currentBean.tableId));
    }

    private PlayMessage playStateListener = new PlayMessage() {
        @Override
        public void onPlayModeChanged(boolean isPlaying) {
            // Only a change to not playing refreshes the play-mode icon.
            if (playController != null && !isPlaying) {
                playController.updatePlayModeIcon();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PLAY, playStateListener);
        MainPlayController.getInstanceForContext(getActivity()).removeListener(playController);
        MainPlayController.getInstanceForContext(getActivity()).removeListener(controllerListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playController != null) {
            // Lyrics are hidden each time the fragment pauses.
            playController.setLyricVisible(false);
        }
    }

    public static DownloadPlayFragment newInstance() {
        return new DownloadPlayFragment();
    }


    @Override
    protected void onViewReady(View rootView) {
        initPlayControl(rootView);
    }

    @Override
    protected BaseDownAdapter createAdapter() {
        return new DownAudioAdapter(getActivity());
    }

    @Override
    protected String getEmptyHint() {
        return "请至少选择一个音频";
    }

    /**
     * 播放
     */
    private StoryPlayback.PlaybackCallbacks controllerListener = new NullPlaybackCallbacks() {
        @Override
        public void onBookChanged(boolean isPlaying, CommonBean state) {
            //重绘列表
            if (adapter != null && adapter.getDataList() != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    CommonBeanWrapper wrapper = adapter.getItem(i);
                    CommonBean bean = wrapper.getBean();
                    // Cached beans are left untouched.
                    if (bean != null && !bean.isCached) {
                        boolean select = bean.isFavorite;
                        // isFavorite is reused as a now-playing mark: true only for the row whose
                        // tableId equals the playing id.
                        bean.isFavorite = (bean.tableId == PlaybackState.mRid);
                        // XOR is true only when the mark flipped, so at most the old and new
                        // playing rows are redrawn, not the whole list.
                        if (select ^ bean.isFavorite) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
}
