/*
 * Lists, in three columns, the short videos the logged-in user has liked, paging through results
 * requested by that user's id. With no user, no request is built and the view goes to state 4. The
 * empty hint and the button text change with login state.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.StringUtils;

public class SVideoLikeListFrg extends UserVideoListFrg {

    private TextView emptyTextView = null;
    private Button loginButton = null;
    private long userId = 0;

    private void updateEmptyHint() {
        DuoUser user = UserManager.getInstance().getUser();
        if (user != null) {
            if (loginButton != null)
                loginButton.setText("快去点赞～");
            emptyTextView.setText("您还没有点赞视频哦");
        } else {
            if (loginButton != null)
                loginButton.setText("登 陆");
            emptyTextView.setText("登陆后即可云同步点赞视频");
        }
    }

    /**
     * A null bean is replaced by one with id 0; the type is always forced to 103, and the title is
     * set only when the bean has a name.
     */
    public static SVideoLikeListFrg newInstance(CommonBean bean) {
        SVideoLikeListFrg frg = new SVideoLikeListFrg();
        if (bean == null)
            bean = new CommonBean.CommonBeanBuilder().setId(0).build();
        bean.type = 103;
        frg.contentBean = bean;
        if (!StringUtils.isEmpty(bean.name))
            frg.title = bean.name;
        return frg;
    }

    /**
     * A repeated call for the same user with rows already shown is skipped; otherwise paging
     * restarts at 0 and the old rows are dropped.
     */
    public void resetForUser(long id) {
        if (userId == id && !videoAdapter.isEmpty())
            return;
        userId = id;
        pageIndex = 0;
        videoAdapter.clear();
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View contentView = getInflater()
                .inflate(R.layout.my_list_empty_view, null);
        emptyTextView = (TextView) findView(contentView,
                R.id.empty_indicate_tv);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_empty_myaudio, 0, 0, 0);
        // emptyTextView must be assigned above before this call, because updateEmptyHint writes to
        // it without a null check.
        updateEmptyHint();
        return contentView;
    }

    @Override
    protected NetworkRequest buildRequest(boolean reload) {
        DuoUser user = UserManager.getInstance().getUser();
        if (user == null) {
            updateState(4);
            return null;
        }
        // Stored so resetForUser can later tell whether the account changed.
        userId = user.getUid();
        // A reload always asks for page 0; other requests continue from pageIndex.
        if (reload)
            return ApiRequests.getLikedVideos(userId, 0, pageSize);
        else
            return ApiRequests.getLikedVideos(userId, pageIndex, pageSize);
    }

    @Override
    protected int getSpanCount() {
        return 3;
    }
}
