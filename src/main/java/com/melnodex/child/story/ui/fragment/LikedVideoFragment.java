/*
 * Lists the videos the logged-in user has liked, in a three-column grid, reusing the paging of its
 * parent class. Each request asks the server for the current user's liked works and records their
 * uid; with no user, the fragment goes to its empty state instead, and the empty view's hint text
 * depends on whether someone is logged in. setUserId drops loaded rows and rewinds paging when the
 * user differs or nothing is loaded yet.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.StringUtils;

public class LikedVideoFragment extends UserVideoListFragment {
    private TextView emptyText = null;
    private Button loginButton = null;
    private long userId = 0;

    /**
     * Called when the empty view is built, so the hint reflects login state at that moment; the
     * button text is only set when a button exists.
     */
    private void updateEmptyHint() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            if (loginButton != null) {
                loginButton.setText("快去点赞～");
            }
            emptyText.setText("您还没有点赞视频哦");
        } else {
            if (loginButton != null) {
                loginButton.setText("登 陆");
            }
            emptyText.setText("登陆后即可云同步点赞视频");
        }
    }

    /**
     * A null bean is replaced by one with tableId 0. Every bean gets method 103, and its title
     * becomes the page title only when non-empty.
     */
    public static LikedVideoFragment newInstance(CommonBean bean) {
        LikedVideoFragment fragment = new LikedVideoFragment();
        if (null == bean) {
            bean = new CommonBean.Builder().setTableId(0).build();
        }
        bean.method = 103;
        fragment.bean = bean;
        if (!StringUtils.isEmpty(bean.title)) {
            fragment.title4 = bean.title;
        }
        return fragment;
    }

    public void setUserId(long userId) {
        // The same user with rows already loaded is a no-op; otherwise paging restarts at page 0
        // with an empty adapter.
        if (this.userId == userId) {
            if (!adapter.isEmpty()) {
                return;
            }
        }

        this.userId = userId;
        pageIndex = 0;
        adapter.clearItems();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View res = getInflater().inflate(R.layout.my_list_empty_view, null);
        emptyText = findView(res, R.id.empty_indicate_tv);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        updateEmptyHint();
        return res;
    }

    @Override
    protected RequestParams createRequest(boolean isRefresh) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        // When no one is logged in, the fragment goes to STATE_EMPTY and no request is sent.
        if (null == user) {
            setStateIfAllowed(STATE_EMPTY);
            return null;
        }
        userId = user.getUid();

        if (isRefresh) {
            // A refresh always asks for page 0; otherwise the current pageIndex is used.
            return ServerApi.getLikedWorks(userId, 0, pageSize);
        } else {
            return ServerApi.getLikedWorks(userId, pageIndex, pageSize);
        }
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }
}
