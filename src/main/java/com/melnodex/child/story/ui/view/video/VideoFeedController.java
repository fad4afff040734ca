/*
 * Declares what a video feed list offers its owner: loading, appending and paging CommonBean data
 * held in a PagedList, and binding a VideoPlayer and its media state. It also covers scrolling and
 * item visibility, refresh state, the title, column and span layout, and the root View.
 * VideoPageView.createFeedController is the shown factory that returns one for a player and a
 * SourceType.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.media.data.PlayerState;

public interface VideoFeedController {
    void addItem(CommonBean commonBean, PagedList<CommonBean> dataList, int pos);

    void loadList(PagedList<CommonBean> dataList, int pos);

    void bindPlayer(VideoPlayer player);

    void clear();

    void reset();

    boolean canScroll();

    boolean handleEvent(int duration, int resId, SourceType sourceType);

    boolean hasMore();

    boolean isItemVisible(int position);

    void loadMore();

    void onDestroy();

    void reload();

    void scrollToPosition(int position);

    void setColumnCount(int count);

    void setDataListener(PagedList<CommonBean> dataList);

    void setMediaSource(PlayerState state);

    void setPosition(int position);

    void setRefreshing(boolean flag);

    void setResultListener(ResultCallback<Object> callback);

    void setSpanOffset(int offset);

    void setTitle(String title);

    void setVisible(boolean visible);

    void show();

    void updateRange(int start, int end);

    View getView();
}
