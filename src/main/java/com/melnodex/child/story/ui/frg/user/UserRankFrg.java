/*
 * Lists ranked users page by page with follow buttons, keeping loaded users in userList across
 * reloads. onListViewCreated installs its own UserRankAdapter, and parseResponse appends each
 * parsed page to userList and pushes the whole list to that adapter together with the has-more
 * flag. Follow changes arriving over EventBus redraw the matching rows, and tapping a row opens
 * that user's home page.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.messagemgr.events.UserEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.UserRankAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.frg.DuoHomeListViewFrg;
import com.melnodex.child.story.ui.util.LoginNav;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserRankFrg extends DuoHomeListViewFrg {
    private UserRankAdapter adapter3;
    /**
     * Survives loadRemote, so a reload shows users already fetched instead of requesting them
     * again.
     */
    private PagedList<DuoUser> userList = new PagedList<>();

    private void refreshAdapter() {
        if (adapter3 != null && userList != null) {
            adapter3.setList(userList);
            listView.setHasMore(userList.HasMore());
        }
    }

    public static UserRankFrg newInstance(CommonBean contentBean) {
        UserRankFrg frg = new UserRankFrg();
        frg.showStatus = false;
        frg.contentBean = contentBean;
        frg.contentBean.pageName = "user_rank";
        return frg;
    }

    @Override
    protected NetworkRequest buildRequest(boolean refresh) {
        // A refresh always asks for page 0; otherwise the current pageIndex is requested.
        return refresh ? ApiRequests.getUserRank(0, pageSize)
                : ApiRequests.getUserRank(pageIndex, pageSize);
    }

    @Override
    protected void loadRemote() {
        if (adapter3 != null) {
            // Cleared on both paths, so the list is empty until it is refilled from userList or
            // from the first fetched page.
            adapter3.clearData();
        }
        if (userList != null && userList.size() > 0) {
            refreshAdapter();
            updateState(2);
        } else {
            super.loadRemote();
        }
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return null;
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isLoadMore) {
        if (response == null) {
            return getState();
        }
        PagedList<DuoUser> temp = new JsonListParser2<DuoUser>().parseList(response, "list", ParserFactory.createUserParser(false), null, null);
        // Pages numbered below pageIndex are ignored, as are results that arrive before adapter3
        // exists; in both cases the current state is returned unchanged.
        if (temp == null || temp.getCurPage() < pageIndex || adapter3 == null) {
            return getState();
        }
        userList.appendList(temp);
        if (userList == null || userList.size() == 0) {
            // An empty list after appending returns 4; otherwise the adapter is refreshed and 2 is
            // returned.
            return 4;
        }
        refreshAdapter();
        return 2;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_follow_btn:
                ClickActionHelper.onFollowBtnClick(adapter3, view, listView, getHostActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoUser user = adapter3.getItem(position);
        if (user != null) {
            // The page type of the content bean is passed on as the source, or 0 when there is no
            // bean.
            LoginNav.toUserHome(getHostActivity(), contentBean != null ? contentBean.pageType : 0, user.getUid(), user.getNickname());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_User_Follow(UserEvents.UserFollowEvent event) {
        long fuserId = event.getUid();
        // Only rows whose uid matches the event's uid are redrawn.
        for (int i = 0; i < adapter3.getCount(); i++) {
            DuoUser fuser = adapter3.getItem(i);
            if (fuser != null && fuser.getUid() == fuserId) {
                listView.refreshItem(i);
            }
        }

    }

    @Override
    protected void onListViewCreated(View listView) {
        adapter3 = new UserRankAdapter(getHostActivity());
        adapter3.setOnBtnClickListener(this);
        this.listView.setAdapter(adapter3);
        this.listView.setOnItemClickListener(this);
    }
}
