/*
 * Dialog listing the chapters of the book being played, taken from PlaybackState, with a play-mode
 * toggle and per-item download. Showing it registers playbackListener with MainPlayController and
 * rebuilds the list; dismissing removes the listener and clears the list, so updates arrive only
 * while it is visible. The playing chapter is marked through each item's isFavorite flag, which
 * playbackListener updates row by row as the playing index moves. audioTheme picks the alternate
 * colors, background and icons.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.events.SingleBeanEvents;
import com.melnodex.child.story.ui.adapter.AudioListAdapter2;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.greenrobot.eventbus.EventBus;

import com.melnodex.child.story.messagemgr.observer.PlayMessage;

public class PlaylistDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private AudioListAdapter2 adapter;
    private PullAndLoadListView listView;
    private PlayStateListener controller;
    private PlayStateListener downloadController;

    private TextView playModeName;
    private DuoImageView playModeIcon;
    private CommonBean currentBook;
    /**
     * Selects the detail-style icons plus the audio color and background; only the three-argument
     * constructor sets it.
     */
    private boolean audioTheme;

    private String tag = "PlaylistDialog";

    public PlaylistDialog(Context context, int theme) {
        super(context, theme);
    }

    public PlaylistDialog(Context context, int theme, boolean audioTheme) {
        super(context, theme);
        this.audioTheme = audioTheme;
    }

    // 播放模式: 0为循环播放, 其他为单曲循环
    private void updatePlayModeView() {
        if (PlaybackState.mPlayMode == 0) {
            playModeName.setText("循环播放");
            playModeIcon.setStatusImage(audioTheme ? "playlist_mode_circle_detail" : "playlist_mode_circle");
        } else {
            playModeName.setText("单曲循环");
            playModeIcon.setStatusImage(audioTheme ? "playlist_mode_single_detail" : "playlist_mode_single");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_btn) {
            // Clicks from views other than download_btn are ignored here.
            ContentActions.onSongDownloadClick(adapter, v, currentBook, listView, App.getInstance(), downloadController);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_playlist);
        listView = findViewById(R.id.data_view);
        adapter = new AudioListAdapter2(getContext(), audioTheme);
        adapter.setOnItemClickListener2(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setRefreshable(false);

        downloadController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int index) {
                listView.refreshItem(index);

                // Posting the changed bean on EventBus lets subscribers elsewhere see the same
                // update as this row.
                EventBus.getDefault().post(new SingleBeanEvents.SingleBeanEvent(getItem(index)));
            }

            @Override
            public CommonBean getItem(int index) {
                return (CommonBean) adapter.getItem(index);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removal pairs with the addListener in onShow, so the controller stops calling
                // this dialog once it closes.
                MainPlayController.getInstance().removeListener(playbackListener);
                adapter.clearItems();
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MainPlayController.getInstance().addListener(playbackListener);
                // Rebuilt on every show, so the list reflects the chapter list and index current
                // at that moment.
                refreshPlaylist();
            }
        });

        playModeName = findViewById(R.id.play_mode_name);
        if (audioTheme) {
            playModeName.setTextColor(getContext().getResources().getColor(R.color.playing_audio_color));
            findViewById(R.id.pop_content_layout).setBackground(getContext().getResources().getDrawable(R.drawable.bg_audio_playlist));
        }

        playModeIcon = findViewById(R.id.play_mode_icon);
        findViewById(R.id.play_mode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; any non-zero mode switches back to 0.
                if (PlaybackState.mPlayMode == 0) {
                    PlaybackState.mPlayMode = 1;
                } else {
                    PlaybackState.mPlayMode = 0;
                }

                updatePlayModeView();

                // Observers registered for OBSERVER_PLAY are notified through a callback that
                // calls onPlayModeChanged(false).
                MessageManager.getInstance().notifyObservers(
                        ObserverType.OBSERVER_PLAY,
                        new MessageManager.MessageCallback<PlayMessage>() {
                            @Override
                            public void invoke() {
                                observer.onPlayModeChanged(false);
                            }
                        });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fresh PagedList with hasMore false holds the adapter's items, so playback is limited
        // to what the dialog lists; the tapped position is started in PlaybackState.mCurBook.
        PagedList<CommonBean> list = new PagedList<>();
        list.addAll(adapter.getOrCreateList());
        list.setHasMore(false);
        PlayLauncher.getInstance().playChapter(list, PlaybackState.mCurBook, position);
    }

    protected final void refreshPlaylist() {
        adapter.clearItems();
        // With no chapters the adapter stays cleared and the play-mode label is not refreshed.
        if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0) {
            return;
        }

        PagedList<CommonBean> list = new PagedList<>();
        for (CommonBean commonBean : PlaybackState.mChapterList) {
            // Each chapter passes through CommonBean.copy before being listed, and the isFavorite
            // marks are set on these listed items.
            list.add(CommonBean.copy(commonBean));
        }
        adapter.setItems(list);
        // Scrolls the list so the currently playing index is selected.
        listView.setSelection(PlaybackState.mIndex);

        currentBook = PlaybackState.mCurBook;

        updatePlayModeView();
    }

    private StoryPlayback.PlaybackCallbacks playbackListener = new NullPlaybackCallbacks() {
        @Override
        public void onBookChanged(boolean endOfPlaying, CommonBean newPlay) {
            // Skips updates when the list is not for the book now playing, compared by tableId
            // against PlaybackState.mBookId.
            if (adapter == null || adapter.getOrCreateList() == null
                    || currentBook == null || currentBook.tableId != PlaybackState.mBookId) {
                return;
            }

            for (int i = 0; i < adapter.getCount(); ++i) {
                CommonBean commonBean = (CommonBean) adapter.getItem(i);
                if (commonBean == null) {
                    continue;
                }

                // isFavorite marks the playing row here: only the item at PlaybackState.mIndex
                // ends up true.
                boolean isPlaying = commonBean.isFavorite;
                commonBean.isFavorite = (i == PlaybackState.mIndex);
                // XOR is true only when the flag flipped, so e.g. moving from index 2 to 3 redraws
                // just rows 2 and 3.
                if (isPlaying ^ commonBean.isFavorite) {
                    listView.refreshItem(i);
                }
            }
        }
    };

    private void setController(PlayStateListener controller) {
        this.controller = controller;
    }
}
