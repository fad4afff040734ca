/*
 * Shows a user's songs and albums in a RecyclerView, grouped under section headers. setData
 * flattens a list of pages into one list and puts a header bean with id 0 before each non-empty
 * page. getItemViewType picks a header, album or song row for each bean, createContentViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. Album and song clicks, delete taps
 * and download taps go to the OnSongActionListener. That listener is read at bind time, so it must
 * be set before rows are bound for their clicks to be wired.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

import java.util.List;
import java.util.Locale;

import textformat.NumberFormatter;

public class UserSongRecyclerAdapter extends RecyclerHeaderFooterAdapter {
    // 从基类的类型计数器中分配新的 viewType
    private static final int TYPE_COL = RecyclerViewAdapter.defaultType + 1;
    /**
     * Writing TYPE_ALBUM back into the shared counter moves the counter past both new types, so a
     * later defaultType + 1 allocation starts after them; for example, a counter of 5 gives
     * TYPE_COL 6 and TYPE_ALBUM 7, and leaves the counter at 7.
     */
    private static final int TYPE_ALBUM = RecyclerViewAdapter.defaultType = TYPE_COL + 1;
    /**
     * Stays null until setListener is called; while it is null, onBindViewHolder attaches no click
     * handlers.
     */
    private OnSongActionListener listener;
    private boolean editable;
    public UserSongRecyclerAdapter(Context context, boolean editable) {
        super(context);
        this.editable = editable;
    }

    @Override
    public int getItemViewType(int position) {
        // Only rows the base reports as type 2 are refined, and all other types pass through
        // unchanged. The id check comes first, so an id-0 bean of type 101 is still drawn as a
        // header, and any other content bean stays 2 and is drawn as a song.
        int type = super.getItemViewType(position);
        if (type == 2) {
            CommonBean bean = getItem(position);
            if (bean != null) {
                if (bean.id == 0) {
                    type = TYPE_COL;
                } else if(bean.type == 101) {
                    type = TYPE_ALBUM;
                }
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater layoutInflater,
                                                           ViewGroup parent, int viewType) {
        // Any view type not matched here, including the plain content type 2, gets the song layout
        // and a SongViewHolder.
        if (viewType == TYPE_COL) {
            View itemView = layoutInflater.inflate(R.layout.recycler_item_user_col, parent, false);
            return new ColViewHolder(itemView);
        } else if (viewType == TYPE_ALBUM) {
            View itemView =
                    layoutInflater.inflate(R.layout.recycler_item_user_album, parent, false);
            return new AlbumViewHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.recycler_item_user_song, parent,
                    false);
            return new SongViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonBean item = getItem(position);
        // A null bean leaves the recycled holder showing whatever it had before.
        if (item == null) {
            return;
        }
        final int viewType = getItemViewType(position);
        // Headers show only the page title and get no cover, counters or listeners.
        if (viewType == TYPE_COL) {
            ColViewHolder realHolder = (ColViewHolder) holder;
            realHolder.title.setText(item.title);
            return;
        }
        // This one cast covers both album and song rows because SongViewHolder extends
        // AlbumViewHolder.
        AlbumViewHolder realHolder = (AlbumViewHolder) holder;
        realHolder.title.setText(item.title);
        // The bean records its own adapter position, so the bean later handed to the listener
        // carries it.
        item.position = position;
        // An empty cover URL falls back to a default image chosen by row type; otherwise the image
        // loader fetches the URL with a generic placeholder.
        if (StringUtils.isEmpty(item.coverUrl)) {
            if (viewType == TYPE_ALBUM) {
                realHolder.cover.setImageResource(R.drawable.default_user_album_cover);
            } else {
                realHolder.cover.setImageResource(R.drawable.default_user_audio_cover);
            }
        } else {
            ImageLoader.getInstance()
                    .display(realHolder.cover, item.coverUrl, ImageLoader
                            .buildOptions(R.drawable.default_picture));
        }
        realHolder.playCount.setText(NumberFormatter.formatCount(item.playCount));
        if (viewType == TYPE_ALBUM) {
            // Albums show their track count with a "首" suffix, so 12 tracks give "12首"; song rows
            // hide the count.
            realHolder.tracks.setText(String.format(Locale.getDefault(), "%d首", item.trackCount));
        } else {
            realHolder.tracks.setVisibility(View.GONE);
        }
        String timeStr = NumberFormatter.formatDate(item.createTime) + " 创建";
        realHolder.time.setText(timeStr);
        // Delete stays hidden unless the adapter was built editable, though its click handler is
        // still attached below.
        realHolder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        // With no listener, nothing below runs, so song rows also skip their download-state setup.
        if (listener == null) {
            return;
        }
        // viewType and item are captured at each bind, so a tap routes to onAlbumClick or
        // onSongClick with the bean bound at that time.
        realHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewType == TYPE_ALBUM) {
                        listener.onAlbumClick(item);
                    } else {
                        listener.onSongClick(item);
                    }
                }
            });
        realHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(item);
                }
            });
        // Type 2 is the unrefined content type from getItemViewType, so only song rows reach the
        // cast to SongViewHolder.
        if (viewType == 2) {
            SongViewHolder songHolder = (SongViewHolder) realHolder;
            // The download button shows only while the song is not in state 1 and has no positive
            // progress; otherwise progress text takes its place.
            if (item.downloadState != 1 && item.downloadProgress <= 0) {
                songHolder.downloadButton.setVisibility(View.VISIBLE);
                songHolder.downloadButton.setTag(item);
                if (listener == null) {
                    return;
                }
                songHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDownloadClick(item);
                        }
                    });
                songHolder.downloadProgress.setVisibility(View.INVISIBLE);
            } else {
                songHolder.downloadButton.setVisibility(View.INVISIBLE);
                songHolder.downloadProgress.setVisibility(View.VISIBLE);
                if (item.downloadState == 1) {
                    songHolder.downloadProgress.setText("完成");
                } else {
                    // Progress is capped at 99%, so a value of 100 shows "99%" until the state
                    // becomes 1 and the text switches to "完成".
                    songHolder.downloadProgress.setText(Math.min(item.downloadProgress, 99) + "%");
                }
            }
        }
    }

    /**
     * Null data yields an empty list. Each non-empty page adds one header plus its items, so pages
     * of 3, 0 and 2 items give 1+3+1+2 = 7 entries. Because getItemViewType treats any id-0 bean
     * as a header, a page item with id 0 would also be drawn as one.
     */
    public void setData(List<PagedList<CommonBean>> data) {
        PagedList<CommonBean> result = new PagedList<>();
        CommonBean item;
        if (data != null) {
            for (PagedList<CommonBean> list : data) {
                if (list.size() == 0) {
                    continue;
                }
                // A header bean with id 0 is built from the page title and size, and is added to
                // the result ahead of the page items.
                item = new CommonBean();
                item.title = list.getTitle();
                // The header's trackCount holds the page size, but header rows display only the
                // title.
                item.trackCount = list.size();
                item.id = 0;
                result.add(item);
                result.addAll(list);
            }
        }
        setDataList(result);
    }

    public void setListener(OnSongActionListener listener) {
        this.listener = listener;
    }
    public class ColViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        public ColViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds the views that album and song rows share.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView title, tracks, playCount, time;
        private DuoImageView deleteButton;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_item_cover);
            title = itemView.findViewById(R.id.tv_item_title);
            tracks = itemView.findViewById(R.id.tv_item_tracks);
            playCount = itemView.findViewById(R.id.tv_item_playcnt);
            time = itemView.findViewById(R.id.tv_item_time);
            deleteButton = itemView.findViewById(R.id.tv_act_delete);
        }
    }

    /**
     * Adds the download button and progress text that only song rows use.
     */
    public class SongViewHolder extends AlbumViewHolder {
        private View downloadButton;
        private TextView downloadProgress;

        public SongViewHolder(View itemView) {
            super(itemView);
            downloadButton = itemView.findViewById(R.id.tv_act_download);
            downloadProgress = itemView.findViewById(R.id.item_dl_progress);
        }
    }

    /**
     * Header rows never call back. Album rows call onAlbumClick and song rows call onSongClick,
     * and both kinds can call onDeleteClick; only song rows call onDownloadClick.
     */
    public interface OnSongActionListener {
        void onSongClick(CommonBean album);

        void onAlbumClick(CommonBean album);

        void onDeleteClick(CommonBean album);

        void onDownloadClick(CommonBean album);
    }
}
