/*
 * Shows one album's episodes in a two-column grid, fetched page by page with getShowListV2 for the
 * album's tableId. The first response parsed also yields the album bean itself, which goes into
 * the adapter's data list ahead of the episodes, so data index 0 is the album and clicked
 * positions are shifted by one when building a playlist. The header tip and playData come from
 * saved history on view creation and are updated by media start events received over EventBus,
 * which is registered in onCreate and unregistered in onDestroy. Scrolling to the end while
 * hasMore is true loads the next page, and the right button toggles the album's favorite state.
 */
package com.melnodex.child.story.ui.fragment;

import com.melnodex.child.story.messagemgr.events.MediaEvents;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AlbumDetailAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonListFragment extends BaseLoadableFragment {

	public static final String CARTOON_LAST_PLAY = "cartoon_click";
	public static final String CARTOON_HISTORY = "cartoon_history";
	public static final String CARTOON_DEFAULT = "default";

	public final static String TAG = "CartoonlistFrgN";



	/**
	 * Bridges play-state updates to the adapter; it reads the adapter field at call time, so it
	 * only works once createContentView has created the adapter. The payload 1 asks for a partial
	 * rebind of the row rather than a full one.
	 */
	private PlayStateListener favController = new PlayStateListener(new PlayStateListener.ListHost() {
		@Override
		public void notifyChanged(int index) {
			adapter.notifyItemChanged(index, Integer.valueOf(1));
		}

		@Override
		public CommonBean getItem(int index) {
			return adapter.getItem(index);
		}
	});

	private GridLayoutManager layoutManager;
	protected AlbumDetailAdapter adapter;
	protected String title5 = "";
	/**
	 * Set on the first non-null response so the album bean is parsed, and later added, once; later
	 * pages then pass a null album to appendItems.
	 */
	private boolean beanParsed = false;
	protected DuoRecycleView recyclerView;
	public PlayList playData;
	/**
	 * Copied from the last page's HasMore and checked by the scroll listener before it asks for
	 * another page.
	 */
	public boolean hasMore = true;

	/**
	 * Restores the saved playlist for this album's tableId, so the header can show where playback
	 * last stopped.
	 */
	private void loadPlayingInfo() {
		if (bean != null) {
			PlayList history = HistoryManager.Ins.load(bean.tableId);
			showPlayInfo(history);
		}
	}

	/**
	 * Keeps data as playData for playLastPlayed and writes a 1-based episode tip into item 0; for
	 * example curIndex 0 with title "Cat" gives "第1集 Cat". Null data leaves playData unchanged,
	 * and a null current bean updates playData but not the tip.
	 */
	private void showPlayInfo(PlayList data) {
		if (data != null) {
			playData = data;
			CommonBean curBean = data.getCurBean();
			if (curBean != null) {
				String tip = String.format(Locale.getDefault(), "第%d集 %s", data.getCurIndex() + 1, curBean.title);
				adapter.setHeaderTip(tip);
				adapter.notifyItemChanged(0);
			}
		}
	}


	@Override
	protected int parseResponse(JSONObject json, boolean isRefresh) {

		// With no JSON the fragment stays in whatever state it is already in.
		if (json == null)
			return getState();

		CommonBean commonBean = null;

		if (!beanParsed) {
			beanParsed = true;
			try {
				commonBean = (CommonBeanParser.getInstance().parse(json));
				if (commonBean != null) {
					StoryLocalManager.getInstance().isFavorite(commonBean);
					StoryLocalManager.getInstance().checkDownloaded(commonBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A response without "list" returns STATE_EMPTY, the same state appendItems returns when
		// nothing is left to add.
		if (!json.has("list"))
			return STATE_EMPTY;

		HeaderArrayPagedParser<CommonBean> parser = new HeaderArrayPagedParser<>();
		// Runs on each parsed episode: it fills the favorite and downloaded flags from local
		// storage, and when the episode is the active bean in StoryLocalManager and its wordCount
		// is 0, its progress is set to 1.
		Callbacks.ResultCallback<CommonBean> beanParseCallback = new Callbacks.ResultCallback<CommonBean>() {
			@Override
			public CommonBean onResult(CommonBean bean, Object info) {
				StoryLocalManager.getInstance().isFavorite(bean);
				StoryLocalManager.getInstance().checkDownloaded(bean);
				bean.totalPages = 4;
				CommonBean actBean = StoryLocalManager.getInstance().getActiveBean(bean.tableId);
				if (actBean != null) {
					if (bean.wordCount == 0) {
						bean.progress = 1;
					}
				}
				return bean;
			}
		};
		PagedList<CommonBean> parsedData = parser.parseList(json, "list", CommonBeanParser.getInstance(), null,
				beanParseCallback);
		if (parsedData == null) {
			return STATE_FAILED;
		}
		// A page numbered below the current pageIndex, or a response arriving before the adapter
		// exists, leaves the list untouched and keeps the current state.
		if (parsedData.getCurPage() < pageIndex || adapter == null) {
			return getState();
		}

		return appendItems(commonBean, parsedData);
	}


	/**
	 * An empty page returns STATE_EMPTY before the album is added, and because beanParsed is
	 * already set, later pages will not add the album either.
	 */
	private int appendItems(CommonBean album, PagedList<CommonBean> parsedData) {
		if (parsedData == null || parsedData.isEmpty()) {
			return STATE_EMPTY;
		}

		if (album != null) {
			adapter.getDataList().add(album);
			boolean canBuy = !TextUtils.isEmpty(album.extraStr10) && !TextUtils.isEmpty(album.extraStr11);
			if(canBuy) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cartoon_id", "" + album.tableId);
				param.put("cartoon_name", album.title);
			}
		}

		// The album goes in before the episodes, which keeps it at data index 0.
		adapter.appendItems(parsedData);

		// The last row is rebound on the next layout pass, after setHasMore(false) has been
		// applied.
		if (!parsedData.HasMore() && adapter.getItemCount() > 0) {
			adapter.notifyItemChanged(adapter.getItemCount() - 1);
			adapter.setHasMore(false);
		}

		hasMore = parsedData.HasMore();
		return STATE_CONTENT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onMsg_Start_Play to be called; it is paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Replays the playlist saved in playData and tags its parent book's frmPath as a last-play
	 * source. For example, frmPath "home" becomes "home_last_play", a path already ending in
	 * "last_play" is kept, and an empty or missing path becomes "last_play".
	 */
	public void playLastPlayed() {
		CommonBean parentBook = playData.mParentBook;
		if (parentBook != null) {
			if (bean != null && !StringUtils.isEmpty(bean.frmPath)) {
				if (bean.frmPath.endsWith("last_play"))
					parentBook.frmPath = bean.frmPath;
				else
					parentBook.frmPath = bean.frmPath + "_last_play";
			} else {
				parentBook.frmPath = "last_play";
			}
			parentBook.rootId = 26;
		}
		MediaManager.getController().playList(getHostActivity(), playData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		StoryLocalManager.getInstance().clearActiveControllers();
	}

	@Override
	protected void onRightButtonInit() {
		if (bean == null)
			return;
		rightButton.setVisibility(View.VISIBLE);
		updateFavIcon();
	}

	/**
	 * Toggles the album's favorite state; the toast text follows the state before the click, and
	 * the log receives the new state (!isFavorite). The icon is then read back from
	 * StoryLocalManager rather than from isChecked.
	 */
	@Override
	protected void onRightClick() {
		if (bean != null) {
			boolean isFavorite = StoryLocalManager.getInstance().isFavorite(bean);
			int toastRes;
			if (isFavorite) {
				StoryLocalManager.getInstance().removeFavorite(bean);
				toastRes = R.string.toast_downlaod_delete;
			} else {
				StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), bean);
				toastRes = R.string.toast_begin_download;
			}
			AnalysisLogger.sendFavoriteLog(bean.tableId, bean.tableId, !isFavorite, bean.frmPath);
			ToastUtils2.show(AppEnvironment.getStringRes(toastRes) + bean.title);
			bean.isChecked = !bean.isChecked;
			updateFavIcon();
		}
	}

	private void updateFavIcon() {
		boolean isFavorite = StoryLocalManager.getInstance().isFavorite(bean);
		rightButton.setImageResource(isFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
	}

	/**
	 * A refresh always asks for page 0, while other loads use the current pageIndex; both read
	 * bean.tableId, so bean must be set here, unlike in getTitle.
	 */
	@Override
	protected RequestParams createRequest(boolean isRefresh) {
		if (isRefresh)
			return ServerApi.getShowListV2(bean.tableId, 0, pageSize);

		return ServerApi.getShowListV2(bean.tableId, pageIndex, pageSize);
	}

	@Override
	protected String getTitle() {
		return bean == null ? "未知分类" : bean.title;
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View rootView = getInflater().inflate(R.layout.frg_cartoon_listn, container, false);
		recyclerView = (DuoRecycleView) findView(rootView, R.id.recycler);
		layoutManager = new GridLayoutManager(getHostActivity(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new AlbumDetailAdapter(getHostActivity(), favController);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Loads more only when scrolling stops with the last item fully visible; with 21
			// items, last visible position 20 meets itemCount - 1 = 20 and triggers loadData.
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int childCount = layoutManager.getChildCount();
					int itemCount = layoutManager.getItemCount();
					// 滑到底部时加载下一页
					if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
							&& layoutManager.findLastCompletelyVisibleItemPosition() >= itemCount - 1) {
						if (hasMore) {
							CartoonListFragment.this.loadData();
						}
					}
				}
			}
		});
		View footerView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
		adapter.setFooterView(footerView);
		adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				// The position indexes getDataList directly, where index 0 is the album.
				CommonBean bean = (CommonBean) adapter.getDataList().get(position);

				switch (view.getId()) {
				case R.id.iv_share: {
					UmengShareHelper.shareContent(getHostActivity(), bean, CartoonListFragment.this.bean, 2);
					break;
				}
				case R.id.iv_download: {
					ContentActions.downloadSong(bean, CartoonListFragment.this.bean, getHostActivity(), favController);
					break;
				}
				case R.id.v_buy_container: {
					ContainerActivity.startWebView(getActivity(), bean.extraStr11, bean.extraStr10);
					Map<String, String> param = new HashMap<String, String>();
					param.put("cartoon_id", "" + bean.tableId);
					param.put("cartoon_name", bean.title);
					break;
				}
				case R.id.last_play_panel: {
					playLastPlayed();
					break;
				}
				default: {
					// When AppGate rejects the bean, the click ends without playing anything.
					if (!app.support.AppGate.isBeanNotNull(bean, getHostActivity(), CARTOON_LAST_PLAY)) {
						return;
					}
					// The copy skips index 0 so the playlist holds only episodes, and position - 1
					// maps the click into it; a click at position 3 plays copyList index 2.
					PagedList<CommonBean> copyList = new PagedList<>();
					for (int i = 1; i < adapter.getDataList().size(); i++) {
						copyList.add((CommonBean) adapter.getDataList().get(i));
					}
					MediaManager.getController().playWithList(getHostActivity(), CartoonListFragment.this.bean, copyList, position - 1);
				}
					break;
				}
			}
		});

		// Runs after the adapter is created because showPlayInfo writes the header tip into it.
		loadPlayingInfo();
		return rootView;
	}

	/**
	 * Delivered on the main thread because showPlayInfo updates the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Start_Play(MediaEvents.MediaItemEvent evi) {
		showPlayInfo(evi.getItem());
	}

	@Override
	protected boolean shouldShowTopShadow() {
		return true;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

}
