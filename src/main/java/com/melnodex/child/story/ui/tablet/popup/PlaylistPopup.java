/*
 * Drop-down list of the chapters held in PlaybackState that marks the chapter being played and
 * starts playback of a tapped row. refreshSelection fills the adapter from
 * PlaybackState.mChapterList, scrolls to the current index and remembers the book. A tap hands a
 * snapshot of the shown rows to PlayLauncher. The playback listener re-marks the current row when
 * the book changes. hostContext is static and overwritten by each getInstance call, and both the
 * listener removal on dismiss and the tap handler depend on it.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.tablet.adapter.PlayListAdapter;
import com.melnodex.child.story.ui.util.BasePopup;
import app.display.DensityUtils;

import java.util.List;

/**
 * Single instance listing the current chapters. Its playback listener is registered each time it
 * is fetched to be shown (and removed on dismiss), and only for an Activity context.
 */
public class PlaylistPopup extends BasePopup implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "PlaylistWnd";

	private static PlaylistPopup instance;

	/**
	 * Last context passed to getInstance or the constructor; onDismissed and onItemClick look up
	 * their controllers through it.
	 */
	private static Context hostContext;

	private ListView listView;
	private View contentView;

	private PlayListAdapter adapter;
	/**
	 * Book that was current when the list was last filled; onBookChanged acts only while its
	 * tableId matches PlaybackState.mBookId.
	 */
	private CommonBean currentBook;

	/**
	 * An empty handler still makes the content layout clickable, so taps inside it are consumed
	 * there.
	 */
	private View.OnClickListener contentClickListener = new NoOpClickListener();

	public static PlaylistPopup getInstance(Context context) {
		if (instance == null) {
			instance = new PlaylistPopup(context);
		}

		if (context instanceof Activity) {
			MainPlayController.getInstanceForContext((Activity)context)
					.addListener(instance.playbackListener);
		}

		hostContext = context;

		return instance;
	}

	@SuppressLint("InflateParams")
	private PlaylistPopup(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_play_list, null), DensityUtils.dpToPx(context, 300.0F),
				DensityUtils.dpToPx(context, 500.0F));
		super.setupWindow();
		hostContext = context;
	}

	@Override
	protected final void refreshSelection() {
		// A null or empty chapter list leaves the adapter rows and currentBook as they were.
		List<CommonBean> list = PlaybackState.mChapterList;

		if (list == null || list.size() == 0) {
			return;
		}

		PagedList<CommonBean> items = new PagedList<>();
		for (CommonBean bean : PlaybackState.mChapterList) {
			items.add(CommonBean.copy(bean));
		}

		adapter.setItems(items);

		// Runs after the new items are set, so the selection index refers to the new list.
		scrollToCurrent();

		currentBook = PlaybackState.mCurBook;
	}

	@Override
	protected void onDismissed() {
		super.onDismissed();

		// Uses the context from the latest getInstance call, the same lookup that registered the
		// listener there.
		if (hostContext instanceof Activity) {
			MainPlayController.getInstanceForContext((Activity)hostContext)
					.removeListener(instance.playbackListener);
		}
	}

	@Override
	protected void initViews(View view) {
		contentView = view.findViewById(R.id.tablet_pop_content_layout);
		contentView.setOnClickListener(contentClickListener);

		listView = view.findViewById(R.id.tablet_data_view);

		adapter = new PlayListAdapter(hostContext);
		adapter.setOnItemClickListener2(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Snapshot of the shown rows, marked as having no further pages. hostContext must be an
		// Activity here.
		PagedList<CommonBean> items = new PagedList<>();
		items.addAll(adapter.getOrCreateList());
		items.setHasMore(false);

		// Plays row pos of the snapshot, with the book taken from PlaybackState rather than from
		// currentBook.
		PlayLauncher.getInstanceFor((Activity)hostContext)
				.playChapter(items, PlaybackState.mCurBook, pos);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void performShow(View parent) {
		// Dropped below the anchor, 17 pixels to the right and 10 dp down.
		showAsDropDown(parent, 17, DensityUtils.dpToPx(hostContext, 10.0F));
	}

	protected final void scrollToCurrent() {
		// Moves the list to show the row at PlaybackState.mIndex.
		listView.setSelection(PlaybackState.mIndex);
	}

	/**
	 * Redraws one row in place, but only while it is on screen. ListView children are numbered
	 * from the first visible row, so with rows 5 to 12 visible, index 8 is child 3; rows off
	 * screen are skipped.
	 */
	protected void refreshItem(int index) {
		int visiblePos = listView.getFirstVisiblePosition();
		int offset = index - visiblePos;

		if (index < visiblePos || index > listView.getLastVisiblePosition()) {
			return;
		}

		// A failure while rebinding is only logged, and the row keeps its old look.
		try {
			View view = listView.getChildAt(offset);
			if (view != null) {
				adapter.getView(index, view, listView);
			}
		}
		catch (Exception e) {
			Logger.log(TAG, "更新进度失败");
		}
	}

	/**
	 * After a book change, and only while the list shows the current book, each row's isFavorite
	 * is set to whether its index equals PlaybackState.mIndex. The XOR of old and new flags
	 * redraws only rows that changed: when mIndex moves from 2 to 3, rows 2 and 3 are refreshed
	 * and no others.
	 */
	private StoryPlayback.PlaybackCallbacks playbackListener = new NullPlaybackCallbacks() {
		@Override
		public void onBookChanged(boolean playing, CommonBean bookInfo) {
			if (adapter == null || adapter.getOrCreateList() == null) {
				return;
			}

			if (currentBook == null || currentBook.tableId != PlaybackState.mBookId) {
				return;
			}

			for (int i = 0; i < adapter.getCount(); i++) {
				CommonBean info = (CommonBean)adapter.getItem(i);

				// Null rows are skipped and keep their flag.
				if (info == null) {
					continue;
				}

				boolean flag = info.isFavorite;
				info.isFavorite = i == PlaybackState.mIndex;

				if (flag ^ info.isFavorite) {
					refreshItem(i);
				}
			}
		}
	};

	private class NoOpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}
}
