/*
 * Paged list of star users, fetched with ServerApi.getStarUsers and shown through a
 * UserListAdapter that onViewInit creates, not through createAdapter. Each parsed page is appended
 * to users and pushed into the adapter; tapping a row opens that user's home page, follow-button
 * clicks go to ContentActions, and follow events refresh matching rows.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.data.parser.UserParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.fragment.DuoListFragment;
import com.melnodex.child.story.ui.util.PageRouter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserRankFragment extends DuoListFragment {

    /**
     * Holds every page loaded so far and survives reloadData, so a reload with rows present reuses
     * them without a request.
     */
    private PagedList<DuoUser> users = new PagedList<>();
    private UserListAdapter adapter6;

    public static UserRankFragment newInstance(CommonBean parent) {
        UserRankFragment frm = new UserRankFragment();
        frm.showStatus = false;
        // bean is the caller's object, not a copy, so the frmPath set next also changes the
        // parent's value.
        frm.bean = parent;
        frm.bean.frmPath = "user_rank";
        return frm;
    }

    @Override
    protected RequestParams createRequest(boolean isCacheData) {
        if (isCacheData) {
            // The cached request always asks for the first page.
            return ServerApi.getStarUsers(0, BaseLoadableFragment.pageSize);
        }
        return ServerApi.getStarUsers(pageIndex, BaseLoadableFragment.pageSize);

    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Returns null because the list uses adapter6, created in onViewInit.
        return null;
    }

    @Override
    protected int parseResponse(final JSONObject response, final boolean isCacheData) {
        if (response == null) {
            return getState();
        }
        ObjectPagedParser<DuoUser> parser = new ObjectPagedParser<>();
        PagedList list = parser.parseList(response, "list", UserParser.withFlag(false), null, null);
        // Ignores a page that lags behind pageIndex, for example a page 1 reply arriving when
        // pageIndex is 2, and any reply before onViewInit has created adapter6.
        if (list == null || list.getCurPage() < pageIndex || adapter6 == null) {
            return getState();
        }
        users.appendList(list);
        if (users == null || users.size() == 0) {
            // STATE_EMPTY is returned when nothing has been loaded at all, and STATE_CONTENT once
            // there are rows to show.
            return STATE_EMPTY;
        }
        refreshAdapter();
        return STATE_CONTENT;
    }

    private void refreshAdapter() {
        if (adapter6 != null && users != null) {
            adapter6.setItems(users);
            // HasMore of the accumulated list tells the list view whether to offer loading more.
            listView.setHasMore(users.HasMore());
        }
    }

    @Override
    protected void onViewInit(final View contentView) {
        adapter6 = new UserListAdapter(getHostActivity());
        // Routes the row's follow button clicks to this fragment's onClick.
        adapter6.setOnItemClickListener2(this);
        listView.setAdapter(adapter6);
        listView.setOnItemClickListener(rowClickListener);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        DuoUser user = adapter6.getItem(position);
        if (user == null) {
            return;
        }
        // Uses root id 0 when the fragment has no bean.
        PageRouter.openUserHome(getHostActivity(), bean == null ? 0 : bean.rootId, user.getUid(), user.getName());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_follow_btn:
                ContentActions.onFollowClick(adapter6, v, listView, getHostActivity());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_User_Follow(final ProgressEvents.TimedFlagEvent event) {
        final long uid = event.getTime();
        for (int i = 0; i < adapter6.getCount(); i++) {
            DuoUser user = adapter6.getItem(i);
            if (user != null && user.getUid() == uid) {
                listView.refreshItem(i);
            }
        }
    }

    @Override
    protected void reloadData() {
        // The adapter is emptied first and then refilled from users when rows exist; otherwise the
        // base class requests data again.
        if (adapter6 != null) {
            adapter6.clearItems();
        }
        if (users != null && users.size() > 0) {
            refreshAdapter();
            setStateIfAllowed(STATE_CONTENT);
            return;
        }
        super.reloadData();
    }
}
