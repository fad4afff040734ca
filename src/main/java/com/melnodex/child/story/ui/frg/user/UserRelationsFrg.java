/*
 * Shows, in a list, the users a given user follows, or that user's fans, depending on the flag
 * passed to newInstance. buildRequest asks for pages of 10. parseResponse appends each parsed page
 * to the shared users list and pushes it to the adapter through showUsers. loadRemote fetches only
 * when there is nothing cached and the state is not 4, which the code marks as the empty-data
 * state. Tapping a row opens that user's home, and the follow button in a row is handled by
 * ClickActionHelper.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.data.parser.ParserFactory;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.util.LoginNav;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

/**
 * 用户的关注列表或者粉丝列表
 */
public class UserRelationsFrg extends LoadableFrg implements AdapterView.OnItemClickListener, View.OnClickListener {

    private long userId = 0;
    private boolean isFollowList = true;

    private UserListAdapter userAdapter;
    private PullAndLoadListView listView;

    private PagedList<DuoUser> users = new PagedList<>();

    /**
     * Only userId and the list type are set here; both are fixed for the life of the fragment.
     */
    public static UserRelationsFrg newInstance(long userId, boolean isFollowList) {
        UserRelationsFrg frg = new UserRelationsFrg();
        frg.userId = userId;
        frg.isFollowList = isFollowList;
        return frg;
    }

    @Override
    protected boolean isDataLoaded() {
        // Always true, so whether to fetch is decided in loadRemote from the cached users and the
        // current state.
        return true;
    }

    @Override
    protected NetworkRequest buildRequest(boolean isFirstPage) {
        if (isFirstPage) {
            // The first page always asks for page 0, 10 per page; later pages use the inherited
            // pageIndex with the same size.
            return ApiRequests.getUserRelations(userId, isFollowList, 0, 10);
        }
        return ApiRequests.getUserRelations(userId, isFollowList, pageIndex, 10);
    }

    @Override
    protected void loadRemote() {
        if (userAdapter != null) {
            // The adapter is cleared before either branch runs, and both branches refill it:
            // showUsers directly, or parseResponse after the fetch.
            userAdapter.clearData();
        }
        // 4 为空数据状态
        if (getState() != 4 && (users == null || users.size() <= 0)) {
            super.loadRemote();
        } else {
            showUsers(users);
        }

    }

    @Override
    protected int parseResponse(JSONObject response, boolean isFirstPage) {
        // A missing response keeps the current state, so a failed call neither clears rows nor
        // marks the list empty.
        if (response == null) {
            return getState();
        }
        JsonListParser2<DuoUser> parser = new JsonListParser2<>();
        PagedList<DuoUser> list = parser.parse(response, "list", ParserFactory.create(true), null, null);
        if (list == null) {
            // An unparsable page becomes state 4 only while nothing has been loaded; otherwise the
            // rows already shown stay.
            if (users.isEmpty()) {
                return 4;
            } else {
                return getState();
            }
        }
        // A page whose current index is below pageIndex, or a response that arrives before
        // createContentView2 has made the adapter, is not appended.
        if (list.getCurPage() >= pageIndex && userAdapter != null) {
            users.appendList(list);
            if (users.size() == 0) {
                return 4;
            }
            showUsers(users);
            return 2;
        }
        return getState();
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        View view = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        listView = view.findViewById(R.id.content_lv);
        // Pull-to-refresh is off; paging happens only through load-more, which calls loadData.
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        userAdapter = new UserListAdapter(getHostActivity());
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(this);
        userAdapter.setOnFollowClickListener(this);
        return view;
    }

    private void showUsers(PagedList<DuoUser> list) {
        users = list;
        userAdapter.setData(users);
        // The list's load-more footer follows the paged list's own has-more flag.
        listView.setHasMore(users.HasMore());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuoUser user = userAdapter.getItem(position);
        if (user != null) {
            FragmentActivity activity = getHostActivity();
            // The category id comes from contentBean when one is set, otherwise 0.
            int cat_id = contentBean == null ? 0 : contentBean.catId;
            LoginNav.openUserHome(activity, cat_id, user.getUid(), user.getUserName());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_follow_btn) {
            ClickActionHelper.onFollowClick(userAdapter, view, listView, getHostActivity());
        }
    }
}
