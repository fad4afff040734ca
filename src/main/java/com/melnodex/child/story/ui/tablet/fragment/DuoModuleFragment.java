/*
 * Runs one tablet module screen: an album column and a content column for the selected album, in
 * the mode chosen by the "tag" argument (cartoon when no arguments are given). loadData fills
 * albumList from a network request or, in mine mode, from DownloadManager; mine mode uses
 * albumAdapter, so it needs initView to have built the adapters first. Selecting an album resets
 * contentList and pages it in through requestAlbumContent, requestSearch or requestCartoon, whose
 * cache and remote responses end in handleListResponse. These three share currentRequest and
 * cancel it before starting another. Clicks hand a copy of contentList to a player, and a
 * play-state listener registered in onCreate and removed in onDestroy keeps the playing row
 * marked.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.RequestTask;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonArrayParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.media.MediaPlayer2;
import com.melnodex.child.story.media.PlayCallbackAdapter;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.media.PlayerLauncher;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.controller.MediaEventController;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.tablet.adapter.AlbumAdapter;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;
import com.melnodex.child.story.ui.tablet.popup.ConfirmPopup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuoModuleFragment extends BaseFragment {
	private static final String LOG_TAG = "DuoModuleFragment";
	
	/**
	 * Values of the "tag" argument; each one selects the album request in loadData, the paging
	 * request in loadMore and the click behavior in the content listener.
	 */
	public static final String TYPE_STORY = "story";
	public static final String TYPE_SONG = "song";
	public static final String TYPE_CARTOON = "cartoon";
	public static final String TYPE_SEARCH = "search";
	public static final String TYPE_MINE = "mine";
	/**
	 * Values passed as searchType to ApiRequests.search: input for a typed query, hotkey for a
	 * keyword picked from the album column.
	 */
	public static final String SEARCH_TYPE_INPUT = "input";
	public static final String SEARCH_TYPE_HOTKEY = "hotkey";

	/**
	 * Fragment mode, one of the TYPE_ constants; set in onCreate and compared by the isX helpers.
	 */
	private String tag;
	private String searchType;
	private String searchKeyword;
	private RecyclerView albumRecycler;
	/**
	 * In search mode this list holds hotkeys rather than albums, and the selected entry's name
	 * becomes the search keyword.
	 */
	private PagedList<CommonBean> albumList;
	private AlbumAdapter albumAdapter;

	private RecyclerView contentRecycler;
	/**
	 * Paging state (current page and hasMore) lives on this list and is read by each request;
	 * resetContent puts it back to page 0 with more data.
	 */
	private PagedList<CommonBean> contentList;
	private ContentAdapter contentAdapter;

	private View titleLayout;
	private TextView titleText;
	private ImageView collectButton;

	private View conditionSelectLayout;
	/**
	 * Condition forwarded to ApiRequests.albumContent; only the song and story condition selector
	 * replaces it.
	 */
	private String currentCondition = "-1_-1";

	private View searchHeadLayout;
	private EditText searchHeadEdit;
	private TextView searchHeadTitle;
	private View contentHeaderView;
	/**
	 * Non-null only in search mode; resetSearchHeader and loadHeaderItems check isSearch before
	 * touching it.
	 */
	private ContentHeader contentHeader;

	/**
	 * The one paged content request in flight; a new album, keyword or condition cancels it before
	 * the next request is assigned here.
	 */
	private RequestTask currentRequest;
	private ViewStub moreVideoStub;
	/**
	 * Created from moreVideoStub on the first showMoreVideo call and reused after that.
	 */
	private MoreVideoPanel moreVideoPanel;
	
	private DownloadController itemController = null;
	/**
	 * Lazily builds one DownloadController shared by every item downloaded from this fragment; its
	 * callbacks index into contentList as it stands when they fire, not as it stood when the
	 * download began.
	 */
	private DownloadController getItemController() {
		if (null == itemController) {
			itemController = new DownloadController(new DownloadController.Callback2() {

				@Override
				public CommonBean getItem(int i) {
					// Out-of-range positions give null, for example when resetContent has emptied
					// contentList while a download is still reporting.
					if (i >= 0 && i < contentList.size()) {
						return contentList.get(i);
					} else {
						return null;
					}
				}

				@Override
				public void update(int i) {
					if (null != contentAdapter && i >= 0 && i < contentList.size()) {
						// A progress of exactly 100 counts as complete and is reported to the
						// host, which must be a TabletMainActivity or the cast throws.
						if(contentList.get(i).downloadProgress == 100){
							((TabletMainActivity) activity).onDownloadComplete();
						}
						
						
						if (isSearch()) {
							// 搜索页面有一个头
							i++;
						}
						// Example: in search mode data item 0 is adapter row 1, so row i + 1 is
						// refreshed.
						contentAdapter.notifyItemChanged(i);
					}
				}
			});
		}

		return itemController;
	}
	
	@Override
	protected void loadData() {
		NetworkRequest request = null;
		switch (tag) {
		case TYPE_CARTOON:
			request = ApiRequests.cartoonAlbums();
			break;
		case TYPE_SONG:
			request = ApiRequests.categoryAlbums(5);
			break;
		case TYPE_STORY:
			request = ApiRequests.categoryAlbums(6);
			break;
		case TYPE_SEARCH:
			request = ApiRequests.searchHotkeys();
			break;
		case TYPE_MINE:{
			// The local album list has its entry at index 4 removed before the first entry is
			// selected; refreshAlbum removes the same index, so selected positions agree between
			// the two.
			albumList.addAll(DownloadManager.getInstance().getMineAlbums());
			albumList.remove(4);
			albumAdapter.setSelectedPosition(0);
			break;
			}
		}

		loadRequest(request);
	}

	@Override
	protected void initView() {
		initViews();
		// applyTitleVisibility and setupAdapters both use views found by initViews, so initViews
		// must run first.
		applyTitleVisibility();
		// Cartoon content uses adapter content type 3 and every other mode type 2; in mine mode
		// loadSpecialContent changes it per album.
		int defaultContentType = TYPE_CARTOON.equals(tag) ? 3 : 2;
		setupAdapters(defaultContentType);
		bindListeners();
	}


	private void initViews() {
		albumRecycler = (RecyclerView) findView(R.id.module_recycler_view);
		contentRecycler = (RecyclerView) findView(R.id.module_contain);

		// With item animators off, the many notifyItemChanged calls from download progress and
		// play state redraw rows without change animations.
		albumRecycler.setItemAnimator(null);
		contentRecycler.setItemAnimator(null);

		titleLayout = findView(R.id.title_layout);
		titleText = (TextView) findView(R.id.title_layout_title);
		collectButton = (ImageView) findView(R.id.title_layout_collect);
		conditionSelectLayout = findView(R.id.condition_select_layout);
		// Only song and story get a condition selector; a change stores the new condition, empties
		// the content and requests the first page again for the album still selected.
		if (isStory() || isSong()) {

			new ConditionSelector(conditionSelectLayout, new ConditionSelector.ConditionListener() {
				@Override
				public void onConditionChanged(String condition) {
					currentCondition = condition;
					resetContent();
					requestAlbumContent();
				}
			});
		}
		
		searchHeadLayout = findView(R.id.search_head_layout);
		if (isSearch()) {
			// Inflated here so setupAdapters can attach it as contentAdapter's header; that extra
			// row is why search mode shifts adapter positions by one elsewhere.
			contentHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.tablet_content_header_view, null);
			contentHeader = new ContentHeader(contentHeaderView, getActivity()) {

				@Override
				void onMoreClick(CommonBean item) {
					showMoreVideo(item);
				}
			};
			
			searchHeadEdit = (EditText) findView(R.id.search_head_edit);
			searchHeadTitle = (TextView) findView(R.id.search_head_title);
			
			new SearchInput(searchHeadEdit, new SearchInput.SearchListener() {
				@Override
				public void onSearch(String key) {
					Logger.debug(LOG_TAG, key);
					searchKeyword = key;
					searchType = SEARCH_TYPE_INPUT;
					if(searchHeadTitle.getVisibility() == View.GONE){
						searchHeadTitle.setVisibility(View.VISIBLE);
					}
					searchHeadTitle.setText(searchKeyword + "的搜索结果：");
					// A typed query drops any hotkey selection with -1, and requestSearch is
					// called directly because, unlike the other requests, it needs no selected
					// album.
					albumAdapter.setSelectedPosition(-1);
					// resetContent must come before requestSearch so the request reads page 0
					// instead of the previous query's page.
					resetContent();
					resetSearchHeader();
					requestSearch();
				}
			});
		}
		moreVideoStub = (ViewStub) findView(R.id.module_more_video_stub);
	}

	private void showMoreVideo(CommonBean item) {
		if (moreVideoPanel == null) {
			moreVideoPanel = new MoreVideoPanel(moreVideoStub, getActivity());
		}
		moreVideoPanel.show(item);
	}

	/**
	 * Both adapters are given the same list objects the fragment mutates, so each change to
	 * albumList or contentList here is followed by a notify call on the matching adapter.
	 */
	private void setupAdapters(int contentType) {
		albumAdapter = new AlbumAdapter(albumList, getContext(), tag);
		contentAdapter = new ContentAdapter(contentList, getContext(), contentType);

		albumRecycler.setAdapter(albumAdapter);
		albumRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

		contentRecycler.setAdapter(contentAdapter);
		contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		
		if (isSearch()) {
			contentAdapter.setHeaderView(contentHeaderView);
		}
	}

	private void bindListeners() {

		// Runs when an album or hotkey is selected: search mode first turns the hotkey name into
		// the keyword and title, then title, header and content are reset and the first page is
		// fetched, except in mine mode, which loads by the album's type code.
		albumAdapter.setOnAlbumSelectedListener(new AlbumAdapter.OnAlbumSelectedListener() {
			@Override
			public void onAlbumSelected(int position) {
				if (isSearch()) {
					searchType = SEARCH_TYPE_HOTKEY;
					searchKeyword = albumList.get(albumAdapter.getSelectedPosition()).name;
					if(searchHeadTitle.getVisibility() == View.GONE){
						searchHeadTitle.setVisibility(View.VISIBLE);
					}
					searchHeadTitle.setText(searchKeyword + "的搜索结果：");
				}

				updateTitleAt(position);
				resetSearchHeader();
				// resetContent must precede loadMore so hasMore is true and the page is 0;
				// otherwise an album that had run out of pages would block loading the new one.
				resetContent();
				
				if (isMine()) {
					loadSpecialContent(position);
				} else {
					loadMore();
				}
			}
		});

		contentAdapter.setActionListener(new ContentAdapter.ContentActionListener() {

			@Override
			public void onItemClick(int position) {
				// The mode checks are separate ifs: cartoon plays through PlayerManager, song,
				// story and search open PlayerLauncher, and mine mode decides by the selected
				// album's type code.
				if (isCartoon()) {

					startPlaybackAt(position);

					
				}

				if (isMine()) {
					int typeRad = albumAdapter.getSelectedPosition();
					if (typeRad >= 0 && typeRad < albumList.size() && albumList.get(typeRad) != null) {

						// The codes split the same way as in loadSpecialContent: the first group
						// there uses content type 2 and opens PlayerLauncher here, and 15, 16 and
						// 17 use content type 3 and PlayerManager.
						switch (albumList.get(typeRad).type) {
						case 1:
						case 4:
						case 5:
						case 6:
						case 9:
						case 10:
						case 11:{
							openPlayer(position);
							break;
							}
						case 15:
						case 16:
						case 17:{
							startPlaybackAt(position);
							break;
							}
						default:
							break;
						}
					}
				}
				
					if (isSong() || isStory() || isSearch()) {
						openPlayer(position);
				}
				
			}

			@Override
			public void onItemLongClick(final int a) {

				int albumPosition = albumAdapter.getSelectedPosition();
				// Deletion is offered only in mine mode and only at album positions 1 to 3;
				// confirming removes the item from DownloadManager first, then from contentList,
				// and redraws the whole list.
				if (isMine() && (1 == albumPosition || 2 == albumPosition || 3 == albumPosition)) {
					if (a >= 0 && a < contentList.size()) {
						ConfirmPopup.with(getContext()).setListener(new ConfirmPopup.ConfirmListener() {

							@Override
							public void onConfirm() {
								DownloadManager.getInstance().remove(contentList.get(a));
								contentList.remove(a);
								contentAdapter.notifyDataSetChanged();
							}
						}).show(albumRecycler, AppStrings.getString(R.string.delete_sure) + contentList.get(a).name + AppStrings.getString(R.string.ma));
					}
				}
			}

			@Override
			public void onDownloadClick(int a) {
				if (a >= 0 && a < contentList.size()) {
					CommonBean bean = contentList.get(a);
					// The bean carries the shared controller into DownloadManager.download; that
					// controller's update callback is what refreshes the row by index.
					bean.downloadController = getItemController();

					DownloadManager.getInstance().download(getActivity(), bean, null);
				}
			}

			@Override
			public void onRetryLoadMore() {
				loadMore();
			}
		});

		// Toggles collection of the selected album; mine mode then removes the album from the
		// column and selects position 0, other modes only refresh the icon, and the activity is
		// told in both cases.
		collectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int albumPosition = albumAdapter.getSelectedPosition();
				if (DownloadManager.getInstance().isCollected(albumList.get(albumPosition))) {
					DownloadManager.getInstance().remove(albumList.get(albumPosition));
				} else {
					DownloadManager.getInstance().collect(getActivity(), albumList.get(albumPosition));
				}

				if(isMine()){
					albumList.remove(albumPosition);
					albumAdapter.notifyItemRemoved(albumPosition);
					albumAdapter.setSelectedPosition(0);
				}else {
					updateCollectButton();
				}
				
				((TabletMainActivity)activity).onCollectChanged();
			}
		});

	}

	/**
	 * Loads the album column: the search hotkey request is parsed as a JSON object and every other
	 * request as a bare JSON array, with cache and remote results going to the same append method.
	 */
	public void loadRequest(final NetworkRequest request) {
		if (request == null) {
			return;
		}

		if (isSearch()) {
			HttpClient.newJsonObjectTask().execute(request, new NetCallbacks.CacheCallback<JSONObject>() {
				@Override
				public void onCacheResult(JSONObject response) {
					appendAlbumFromJson(response);
				}

				@Override
				public void onCacheFailed() {
				}
			}, true, new NetCallbacks.RemoteCallback<JSONObject>() {
				@Override
				public void onRemoteStart() {
				}

				@Override
				public void onRemoteResult(JSONObject response) {
					appendAlbumFromJson(response);
				}
			}, new NetCallbacks.ErrorCallback() {
				@Override
				public void onError(HttpError error) {
					Logger.error(LOG_TAG, error.getErrorMessage());
				}
			});
		} else {
			HttpClient
					.newJsonArrayTask()
					.execute(request, new NetCallbacks.CacheCallback<JSONArray>() {
						@Override
						public void onCacheResult(JSONArray response) {
							appendAlbumFromArray(response);
						}

						@Override
						public void onCacheFailed() {
						}
					}, true, new NetCallbacks.RemoteCallback<JSONArray>() {
						@Override
						public void onRemoteStart() {
						}

						@Override
						public void onRemoteResult(JSONArray response) {
							appendAlbumFromArray(response);
						}
					}, new NetCallbacks.ErrorCallback() {
						@Override
						public void onError(HttpError error) {
							Logger.error(LOG_TAG, error.getErrorMessage());
						}
					});
		}
	}

	private void appendAlbumFromJson(JSONObject response) {
		// Items come from the "list" array of the response; a null parse result leaves the column
		// unchanged.
		PagedList<CommonBean> newItems = new JsonListParser<CommonBean>().parse(response, "list", CommonBeanParser.getInstance(), null, null);
		if (null == newItems) {
			return;
		}
		albumList.addAll(newItems);
		albumAdapter.notifyDataSetChanged();
		// Outside search the first album is selected after each append, while hotkeys stay
		// unselected until the user picks one.
		if(!isSearch()){
			albumAdapter.setSelectedPosition(0);
		}
	}

	private void appendAlbumFromArray(JSONArray response) {
		// Same append-and-select steps as appendAlbumFromJson, for a response that is itself the
		// array of albums.
		PagedList<CommonBean> newItems = JsonArrayParser.parse(response, CommonBeanParser.getInstance(), null);
		if (null == newItems) {
			return;
		}
		albumList.addAll(newItems);
		albumAdapter.notifyDataSetChanged();
		if(!isSearch()){
			albumAdapter.setSelectedPosition(0);
		}
	}

	private void updateTitleAt(int position) {
		// Only cartoon, song and story show the album name and collect button here; in mine mode
		// loadSpecialContent sets the title instead.
		if (isCartoon() || isSong() || isStory()) {
			titleText.setText(albumList.get(position).name);

			if (!TYPE_MINE.equals(tag)) {
				collectButton.setVisibility(View.VISIBLE);
				updateCollectButton();
			} else {
				collectButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Song and story have no break, so they also fall through to showing the title layout along
	 * with the condition layout.
	 */
	private void applyTitleVisibility() {
		switch (tag) {
		case TYPE_SEARCH:
			searchHeadLayout.setVisibility(View.VISIBLE);
			break;
		case TYPE_SONG:
		case TYPE_STORY:
			conditionSelectLayout.setVisibility(View.VISIBLE);
		case TYPE_CARTOON:
		case TYPE_MINE:
			titleLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void resetContent() {
		// notifyDataSetChanged follows clear at once so the adapter never works from the old size;
		// paging then restarts at page 0 with hasMore true and the footer out of its no-more-data
		// state.
		contentList.clear();
		contentAdapter.notifyDataSetChanged();

		contentList.setCurPage(0);
		contentList.setHasMore(true);
		contentAdapter.setNoMoreData(false);
	}

	private void resetSearchHeader() {
		if (isSearch()) {
			contentHeader.reset();
		}
	}

	private void updateCollectButton() {
		// Reads the album at the current selection, so callers need a valid selected position; the
		// icon follows DownloadManager's collected state.
		CommonBean item = albumList.get(albumAdapter.getSelectedPosition());
		if (DownloadManager.getInstance().isCollected(item)) {
			collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
		} else {
			collectButton.setImageResource(R.drawable.tablet_favor_btn_normal);
		}
	}

	private void startPlaybackAt(int index) {
		// An out-of-range index does nothing.
		if (index < 0 || index >= contentList.size()) {
			return;
		}

		CommonBean playItem = contentList.get(index);

		// The player gets a new PagedList holding contentList's items, page and hasMore, so later
		// changes to contentList do not change this list.
		PagedList<CommonBean> playlist = new PagedList<CommonBean>();
		playlist.setHasMore(contentList.HasMore());
		playlist.setCurPage(contentList.getCurPage());
		playlist.addAll(contentList);

		PlayerManager.getInstance().play(getActivity(), playItem, playlist, index);
	}

	/**
	 * Builds the same playlist as startPlaybackAt but starts it through PlayerLauncher, whose
	 * arguments come in playlist, item, index order.
	 */
	private void openPlayer(int index) {
		if (index < 0 || index >= contentList.size()) {
			return;
		}

		CommonBean playItem = contentList.get(index);

		PagedList<CommonBean> playlist = new PagedList<CommonBean>();
		playlist.setHasMore(contentList.HasMore());
		playlist.setCurPage(contentList.getCurPage());
		playlist.addAll(contentList);

		PlayerLauncher.with(getActivity()).play(playlist, playItem, index);
	}

	private void handleListResponse(JSONObject response) {
		// One response carries the content page under "list" and navigation items under "nav"; the
		// header is filled before the items are appended.
		PagedList<CommonBean> contentItems = new JsonListParser<CommonBean>().parse(response, "list", CommonBeanParser.getInstance(), null, null);
		
		PagedList<CommonBean> headerItems = new JsonListParser<CommonBean>().parse(response, "nav", CommonBeanParser.getInstance(), null, null);
		loadHeaderItems(headerItems);
		appendContentItems(contentItems);
	}

	// 当前只有搜索模式才有导航头
	private void loadHeaderItems(PagedList<CommonBean> headerItems) {
		if (isSearch()) {
			if (headerItems == null || headerItems.size() == 0) {
				return;
			}

			contentHeader.setItems(headerItems);
		}
	}

	private void appendContentItems(PagedList<CommonBean> items) {
		// An empty or missing page leaves paging state, the item list and the adapter's load-more
		// state unchanged.
		if (items == null || items.size() == 0) {
			return;
		}

		contentList.addAll(items);
		// The list takes the page number and hasMore from the parsed page; for example a page
		// reporting hasMore false puts the adapter into its no-more-data state.
		contentList.setCurPage(items.getCurPage());
		contentList.setHasMore(items.HasMore());

		contentAdapter.notifyDataSetChanged();
		contentAdapter.finishLoadMore();
		contentAdapter.setNoMoreData(!contentList.HasMore());
	}

	private void loadMore() {
		// Nothing happens without a valid selection or once hasMore is false; there is no mine
		// case, so mine mode never pages here.
		if (albumAdapter.getSelectedPosition() < 0 || albumAdapter.getSelectedPosition() >= albumList.size()) {
			return;
		}

		if (contentList.HasMore()) {
			switch (tag) {
			case TYPE_SONG:
			case TYPE_STORY:
				requestAlbumContent();
				break;
			case TYPE_SEARCH:
				requestSearch();
				break;
			case TYPE_CARTOON:
				requestCartoon();
				break;
			}
		}
	}

	private void requestAlbumContent() {
		if (albumAdapter.getSelectedPosition() < 0 || albumAdapter.getSelectedPosition() >= albumList.size()) {
			return;
		}
		// The page comes from contentList, so resetContent decides whether this is the first page
		// or the next one.
		NetworkRequest request = ApiRequests.albumContent(contentList.getCurPage(), albumList.get(albumAdapter.getSelectedPosition()).rid + "",
				currentCondition);

		// 取消正在进行的请求
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		currentRequest = HttpClient.newJsonObjectTask();
		// The cache and the remote callbacks both call handleListResponse; the remote result
		// first drops the items and paging state appended from the cache for this page.
		final int startSize = contentList.size();
		final int startPage = contentList.getCurPage();
		final boolean startHasMore = contentList.HasMore();
		currentRequest.execute(request, new NetCallbacks.CacheCallback<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject response) {
				handleListResponse(response);
			}

			@Override
			public void onCacheFailed() {
			}
		}, true, new NetCallbacks.RemoteCallback<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject response) {
				if (contentList.size() > startSize) {
					while (contentList.size() > startSize) {
						contentList.remove(contentList.size() - 1);
					}
					contentList.setCurPage(startPage);
					contentList.setHasMore(startHasMore);
					contentAdapter.notifyDataSetChanged();
				}
				handleListResponse(response);
			}
		}, new NetCallbacks.ErrorCallback() {
			@Override
			public void onError(HttpError error) {
				Logger.error(LOG_TAG, error.getErrorMessage());
			}
		});
	}

	private void requestSearch() {
		// Uses the keyword and search type last set by the search box or the hotkey listener; no
		// album selection is needed.
		NetworkRequest request = ApiRequests.search(searchKeyword, contentList.getCurPage(), searchType);
		Logger.debug(LOG_TAG, request.getUrl());
		// 取消正在进行的请求
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		currentRequest = HttpClient.newJsonObjectTask();
		currentRequest.execute(request, new NetCallbacks.CacheCallback<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject response) {
				handleListResponse(response);
			}

			@Override
			public void onCacheFailed() {
			}
		}, true, new NetCallbacks.RemoteCallback<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject response) {
				handleListResponse(response);
			}
		}, new NetCallbacks.ErrorCallback() {
			@Override
			public void onError(HttpError error) {
				Logger.error(LOG_TAG, error.getErrorMessage());
			}
		});
	}

	private void requestCartoon() {
		// Pages cartoon content for the selected album's rid; mine mode also uses it for album
		// types 15 and 16.
		if (albumAdapter.getSelectedPosition() < 0 || albumAdapter.getSelectedPosition() >= albumList.size()) {
			return;
		}
		NetworkRequest request = ApiRequests.cartoonContent(contentList.getCurPage(),
				albumList.get(albumAdapter.getSelectedPosition()).rid + "");
		Logger.debug(LOG_TAG, request.getUrl());
		// 取消正在进行的请求
		if (currentRequest != null) {
			currentRequest.cancel();
		}
		currentRequest = HttpClient.newJsonObjectTask();
		currentRequest.execute(request, new NetCallbacks.CacheCallback<JSONObject>() {
			@Override
			public void onCacheResult(JSONObject response) {
				handleListResponse(response);
			}

			@Override
			public void onCacheFailed() {
			}
		}, true, new NetCallbacks.RemoteCallback<JSONObject>() {
			@Override
			public void onRemoteStart() {
			}

			@Override
			public void onRemoteResult(JSONObject response) {
				handleListResponse(response);
			}
		}, new NetCallbacks.ErrorCallback() {
			@Override
			public void onError(HttpError error) {
				Logger.error(LOG_TAG, error.getErrorMessage());
			}
		});
	}

	private void loadSpecialContent(int index) {
		// Fills mine-mode content by the selected album's type code: some types page from the
		// server like the browsing modes, others copy a whole local DownloadManager list and mark
		// that there is no more data.
		titleText.setText(albumList.get(index).name);

		// The collect button is hidden first and shown again only for the server-backed types.
		if (collectButton.getVisibility() == View.VISIBLE) {
			collectButton.setVisibility(View.GONE);
		}

		int albumPosition = albumList.get(albumAdapter.getSelectedPosition()).type;

		switch (albumPosition) {
		case 1:
		case 4:
		case 5:
		case 6:{
			contentAdapter.setContentType(2);
			if (collectButton.getVisibility() == View.GONE) {
				collectButton.setVisibility(View.VISIBLE);
				collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
			}
			requestAlbumContent();
			break;
			}
		case 15:
		case 16:{
			contentAdapter.setContentType(3);
			if (collectButton.getVisibility() == View.GONE) {
				collectButton.setVisibility(View.VISIBLE);
				collectButton.setImageResource(R.drawable.tablet_favor_btn_selected);
			}
			requestCartoon();
			break;
			}
		case 9: {

			List<CommonBean> datas = DownloadManager.getInstance().getDownloadedList();
			// An empty local list leaves contentList empty, with the footer state resetContent
			// left behind.
			if (datas != null && datas.size() > 0) {
				contentList.addAll(datas);
				contentAdapter.setContentType(2);
				contentAdapter.notifyDataSetChanged();
				contentAdapter.setNoMoreData(true);
			}
			break;
		}
		case 10: {

			List<CommonBean> datas = DownloadManager.getInstance().getDownloadingList();
			if (datas != null && datas.size() > 0) {
				contentList.addAll(datas);
				contentAdapter.setContentType(2);
				contentAdapter.notifyDataSetChanged();
				contentAdapter.setNoMoreData(true);
			}
			break;
		}
		case 11:{
			List<CommonBean> datas = DownloadManager.getInstance().getHistoryList();
			if (datas != null && datas.size() > 0) {
				contentList.addAll(datas);
				contentAdapter.setContentType(2);
				contentAdapter.notifyDataSetChanged();
				contentAdapter.setNoMoreData(true);
			}

			break;
			}
		case 17: {
			List<CommonBean> datas = DownloadManager.getInstance().getCollectedList();
			if (datas != null && datas.size() > 0) {
				contentList.addAll(datas);
				contentAdapter.setContentType(3);
				contentAdapter.notifyDataSetChanged();
				contentAdapter.setNoMoreData(true);
			}
			break;
		}
		default:
			break;
		}
	}

	public void refreshContent() {
		// Does nothing until dataLoaded is true, and only reloads the local types 9, 10, 11 and
		// 17; server-backed albums are left as they are.
		if (!dataLoaded) {
			return;
		}

		if (contentAdapter != null) {
			int albumPosition = albumAdapter.getSelectedPosition();
			if (albumPosition >= 0 && albumPosition < albumList.size() && albumList.get(albumPosition) != null) {
				switch (albumList.get(albumPosition).type) {
				case 9: {

					// Unlike loadSpecialContent, the list is cleared here first because it already
					// holds the earlier snapshot.
					contentList.clear();
					contentAdapter.notifyDataSetChanged();

					List<CommonBean> datas = DownloadManager.getInstance().getDownloadedList();
					if (datas != null && datas.size() > 0) {
						contentList.addAll(datas);
						contentAdapter.setContentType(2);
						contentAdapter.notifyDataSetChanged();
						contentAdapter.setNoMoreData(true);
					}
					break;
				}
				case 10: {

					contentList.clear();
					contentAdapter.notifyDataSetChanged();

					List<CommonBean> datas = DownloadManager.getInstance().getDownloadingList();
					if (datas != null && datas.size() > 0) {
						contentList.addAll(datas);
						contentAdapter.setContentType(2);
						contentAdapter.notifyDataSetChanged();
						contentAdapter.setNoMoreData(true);
					}
					break;
				}
				case 11: {

					contentList.clear();
					contentAdapter.notifyDataSetChanged();

					List<CommonBean> datas = DownloadManager.getInstance().getHistoryList();
					if (datas != null && datas.size() > 0) {
						contentList.addAll(datas);
						contentAdapter.setContentType(2);
						contentAdapter.notifyDataSetChanged();
						contentAdapter.setNoMoreData(true);
					}

					break;
				}
				case 17: {

					contentList.clear();
					contentAdapter.notifyDataSetChanged();

					List<CommonBean> datas = DownloadManager.getInstance().getCollectedList();
					if (datas != null && datas.size() > 0) {
						contentList.addAll(datas);
						contentAdapter.setContentType(3);
						contentAdapter.notifyDataSetChanged();
						contentAdapter.setNoMoreData(true);
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public void refreshAlbum() {

		if (!dataLoaded) {
			return;
		}

		if (albumAdapter != null) {

			int selecetdPosition = albumAdapter.getSelectedPosition();
			if (selecetdPosition == -1) {
				return;
			}

			// The selected bean is kept before the clear because its rid is needed to find the
			// album again in the rebuilt list.
			CommonBean select = albumList.get(selecetdPosition);
			if (select == null) {
				return;
			}

			albumList.clear();
			albumAdapter.notifyDataSetChanged();

			albumList.addAll(DownloadManager.getInstance().getMineAlbums());
			// Removes the same index as loadData, so positions match those built there.
			albumList.remove(4);

			int positionNow = 0;
			int size = albumList.size();
			// Example: if the selected album has rid 7 and now sits at index 2, the selection
			// moves to index 2.
			for (int i = 0; i < size; i++) {
				if (albumList.get(i).rid == select.rid) {
					positionNow = i;
					break;
				}
			}
			albumAdapter.setSelectedPosition(positionNow == -1 ? 0 : positionNow);
		}

	}

	private boolean isCartoon() {
		return TYPE_CARTOON.equals(tag);
	}

	private boolean isMine() {
		return TYPE_MINE.equals(tag);
	}

	private boolean isSearch() {
		return TYPE_SEARCH.equals(tag);
	}

	private boolean isSong() {
		return TYPE_SONG.equals(tag);
	}

	private boolean isStory() {
		return TYPE_STORY.equals(tag);
	}

	/**
	 * On each play-state change, marks as selected only the content item whose rid equals
	 * PlayConstants.mRid and refreshes just the rows whose flag changed; items with
	 * ignorePlayState are skipped.
	 */
	private MediaPlayer2.PlayStateListener playStateListener = new PlayCallbackAdapter() {

		@Override
		public void onPlayStateChanged(boolean playing, CommonBean item) {
			if (contentAdapter != null && contentList != null) {
				int size = contentList.size();
				for (int i = 0; i < size; i++) {
					CommonBean bean = contentList.get(i);
					if (null != bean && !bean.ignorePlayState) {
						boolean seleted = bean.selected;
						bean.selected = (bean.rid == PlayConstants.mRid);
						// Exclusive-or is true only when the flag changed, e.g. false to true for
						// the new item and true to false for the old one, so untouched rows are
						// not redrawn.
						if (seleted ^ bean.selected) {
							if (contentAdapter != null) {
								if (isSearch()) {
									// 搜索页面有一个头
									contentAdapter.notifyItemChanged(i + 1);
								} else {
									contentAdapter.notifyItemChanged(i);
								}
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.tablet_fragment_module;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (null != args) {
			tag = args.getString("tag");
		} else {
			tag = TYPE_CARTOON;
		}
		MediaEventController.getInstance(getActivity()).addPlayStateListener(playStateListener);
		albumList = new PagedList<CommonBean>();
		contentList = new PagedList<CommonBean>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MediaEventController.getInstance(getActivity()).removePlayStateListener(playStateListener);
	}

}
