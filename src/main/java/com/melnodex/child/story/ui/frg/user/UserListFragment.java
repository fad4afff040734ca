/*
 * Shows a paged list of users for one user id, the fan or follow list chosen by isFollowMode,
 * fetched ten per page through ServerApi.getFansOrFollowList. Each page parsed in parseResponse is
 * appended to users and the whole list is rebound to the adapter, with the list view told whether
 * more exists; the list view's load-more callback fetches the next page. Tapping a row opens that
 * user's home page, and a tap on a row's follow button goes to ContentActions.
 */
package com.melnodex.child.story.ui.frg.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.data.parser.UserParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.ui.adapter.user.UserSimpleAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.util.PageRouter;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class UserListFragment extends BaseLoadableFragment
    implements AdapterView.OnItemClickListener, View.OnClickListener {
  private long userId = 0;
  private boolean isFollowMode = true;
  private UserSimpleAdapter adapter;
  private PagedList<DuoUser> users = new PagedList<>();
  private PullAndLoadListView listView;

  /**
   * Replaces the held list with the given one, so callers pass the full accumulated list, not a
   * single page.
   */
  private void showUsers(PagedList<DuoUser> list) {
    users = list;
    adapter.setItems(users);
    listView.setHasMore(users.HasMore());
  }

  @Override
  protected boolean isPreloadEnabled() {
    return true;
  }

  @Override
  protected RequestParams createRequest(boolean isFresh) {
    // Arguments are read on every request and win over the fields, so values survive recreation; a
    // field keeps its value only when its argument key is missing.
    Bundle args = getArguments();
    if (args != null) {
      userId = args.getLong("userId", userId);
      isFollowMode = args.getBoolean("isFollowMode", isFollowMode);
    }
    if (isFresh) {
      // Page size is fixed at 10 here; a fresh load always asks for page 0.
      return ServerApi.getFansOrFollowList(userId, isFollowMode, 0, 10);
    } else {
      return ServerApi.getFansOrFollowList(userId, isFollowMode, pageIndex, 10);
    }
  }

  /**
   * userId and isFollowMode are set on the instance and also put in fragment arguments, so they
   * survive recreation of this fragment.
   */
  public static UserListFragment newInstance(long userId, boolean isFollow) {
    UserListFragment frag = new UserListFragment();
    frag.userId = userId;
    frag.isFollowMode = isFollow;
    Bundle args = new Bundle();
    args.putLong("userId", userId);
    args.putBoolean("isFollowMode", isFollow);
    frag.setArguments(args);
    return frag;
  }

  @Override
  protected View createContentView(final ViewGroup parent) {
    View view = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
    listView = view.findViewById(R.id.content_lv);
    // Pull-to-refresh is off; only load-more is wired, and it calls loadData for the next page.
    listView.setRefreshable(false);
    listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadData();
      }
    });
    adapter = new UserSimpleAdapter(getHostActivity());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // The second listener sends clicks on views inside a row to onClick, where only the follow
    // button is handled.
    adapter.setOnItemClickListener2(this);
    return view;
  }

  /**
   * When users are already held, they are rebound without a request. A fetch happens only if the
   * list is empty and the state is not STATE_EMPTY.
   */
  @Override
  protected void reloadData() {
    if (adapter != null) {
      adapter.clearItems();
    }
    if (getState() != STATE_EMPTY && (users == null || users.size() <= 0)) {
      super.reloadData();
    } else {
      showUsers(users);
    }
  }

  @Override
  protected int parseResponse(JSONObject jsonObject, final boolean isFresh) {
    if (jsonObject == null) {
      return getState();
    }
    PagedList<DuoUser> list =
        new ObjectPagedParser<DuoUser>().parseList(jsonObject, "list", UserParser.withFlag(true),
            null, null);
    if (list == null) {
      // An unparseable reply yields STATE_EMPTY only when no users are held yet.
      return users.isEmpty() ? STATE_EMPTY : getState();
    }
    // A reply for a page below pageIndex is ignored.
    if (list.getCurPage() < pageIndex || adapter == null) {
      return getState();
    }
    // Pages accumulate: for example, 10 users from page 0 plus 4 from page 1 give 14, and all 14
    // are rebound.
    users.appendList(list);
    if (users.size() == 0) {
      return STATE_EMPTY;
    }
    showUsers(users);
    return STATE_CONTENT;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    DuoUser user = adapter.getItem(position);
    if (user != null) {
      // Without a bean the root id passed is 0.
      PageRouter.openUserHome(getHostActivity(), bean == null ? 0 : bean.rootId, user.getUid(),
          user.getName());
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.tv_follow_btn) {
      ContentActions.onFollowClick(adapter, v, listView, getHostActivity());
    }
  }
}
