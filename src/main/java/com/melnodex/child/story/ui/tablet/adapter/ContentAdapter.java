/*
 * Lists story items from a PagedList with an optional header row and a footer row that is always
 * last and drives paging. getItemCount adds one row for the footer, plus one more when a header is
 * set. getItemViewType and onBindViewHolder shift item indexes by one when a header is set.
 * Binding the footer asks ContentListener.onLoadMore for the next page. The loadingMore flag
 * blocks another request until loadMoreComplete clears it. Flags set by the caller switch the
 * footer to an end or retry state, and the footer holder that was bound last is kept so those
 * setters can update it directly.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.codec.DateTextUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Content type values start at 2 so they never clash with the header (0) and footer (1) types;
     * onCreateViewHolder's default branch covers both.
     */
    public static final int VIEW_TYPE_COMMON = 2;
    public static final int VIEW_TYPE_IMG = 3;

    final int headerViewType = 0; // 增加头部只允许增加一个
    /**
     * The footer is always the last row, so with an empty list it is the only row.
     */
    final int footerViewType = 1;

    private View headerView;
    private PagedList<CommonBean> items;
    private Context context;
    /**
     * Returned by getItemViewType for every row that is neither header nor footer.
     */
    private int contentViewType;
    /**
     * True from the moment a page is requested until loadMoreComplete; it stops repeated footer
     * binds from requesting the same page twice.
     */
    private boolean loadingMore;
    private boolean loadFinished;
    private boolean networkError;

    /**
     * The footer holder bound most recently; it stays null until the footer is bound for the first
     * time.
     */
    private LoadMoreViewHolder loadMoreHolder;

    public ContentAdapter(@NonNull PagedList<CommonBean> items, @NonNull Context context, int viewType) {
        this.items = items;
        this.context = context;
        this.contentViewType = viewType;
        this.loadingMore = false;
        this.loadFinished = false;
        this.networkError = false;
    }

    /**
     * Source-only annotation that limits int parameters marked with it to the two content view
     * types.
     */
    @IntDef({VIEW_TYPE_COMMON, VIEW_TYPE_IMG})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface ParamTag {}


    @Override
    public int getItemCount() {
        if (headerView != null) {
            // Example: with 10 items and a header there are 12 rows: the header at 0, the items at
            // 1 to 10 and the footer at 11.
            return items.size() + 2;
        }
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(headerView != null) {
            if(position == 0) {
                return headerViewType;
            } else if(position == items.size() + 1) {
                return footerViewType;
            }
            else {
                return contentViewType;
            }
        }
        else {
            // Without a header, 10 items put the footer at position 10.
            if(position == items.size()) {
                return footerViewType;
            }
            return  contentViewType;
        }
    }

    public void showNetworkError() {
        this.networkError = true;
        // If the footer has not been bound yet, only the flag is recorded and bindFooter shows the
        // error later.
        if (null != loadMoreHolder) {
            loadMoreHolder.showError();
        }
    }

    public void setLoadFinished(boolean loadFinished) {
        // The flag is read again on the next footer bind.
        this.loadFinished = loadFinished;
        if (null != loadMoreHolder) {
            loadMoreHolder.showEnd();
        }
    }

    public void setContentViewType(int type) {
        this.contentViewType = type;
        // A full rebind is needed because every content row switches between numbered and cover
        // display.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Converts the adapter position into an item index by skipping the header row.
        int dataPos = position;
        if (headerView != null) {
            dataPos--;
        }

        if(dataPos >= 0 && dataPos < items.size()) {
            if (holder instanceof ContentViewHolder) {
                ((ContentViewHolder)holder).bindItem(dataPos);
            }
        }
        else if (dataPos == items.size()) {
            if(holder instanceof LoadMoreViewHolder) {
                // Kept so that showNetworkError and setLoadFinished can change the visible footer
                // without a rebind.
                loadMoreHolder = (LoadMoreViewHolder)holder;
                ((LoadMoreViewHolder) holder).bindFooter();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType) {
            case headerViewType :
                // Wraps the supplied header view itself; type 0 is only requested while headerView
                // is non-null.
                holder = new HeaderViewHolder(headerView);
                break;
            case footerViewType :
                View loadMoreView = LayoutInflater.from(context).inflate(R.layout.tablet_load_more_view, parent, false);
                holder = new LoadMoreViewHolder(loadMoreView);
                break;
            default:
                // Both content types inflate the same layout; bindItem shows or hides the order
                // and cover views.
                View layout = LayoutInflater.from(context).inflate(R.layout.tablet_item_module_content, parent, false);
                holder = new ContentViewHolder(layout);
                break;
        }
        return holder;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView order;
        public TextView title;
        public TextView desc;
        public ImageView downloadIcon;
        public ImageView image;
        public ImageView sign;
        public FrameLayout coverLayout;
        public TextView downloadProgress;
        public ImageView playingFlag;

        public ContentViewHolder(View itemView) {
            super(itemView);
            order = itemView.findViewById(R.id.content_order);
            title = itemView.findViewById(R.id.content_title);
            desc = itemView.findViewById(R.id.content_desc);
            downloadIcon= itemView.findViewById(R.id.content_download);
            image = itemView.findViewById(R.id.content_image);
            sign = itemView.findViewById(R.id.content_sign);
            coverLayout = itemView.findViewById(R.id.content_cover_layout);
            downloadProgress = itemView.findViewById(R.id.content_download_progress);
            playingFlag = itemView.findViewById(R.id.content_playing_flag);
        }

        public void bindItem(final int position) {
            // position here is the item index, with any header offset already removed.
            CommonBean item = items.get(position);
            if (null == item) {
                return;
            }
            // Writes the index back into the bean, so code holding the bean can find its row.
            item.position = position;
            // Image mode hides the order number, shows the cover and puts the number in the title,
            // so index 0 reads "1. title"; common mode shows "1" in the order view and the title
            // alone.
            if (contentViewType == ContentAdapter.VIEW_TYPE_IMG) {
                this.order.setVisibility(View.GONE);
                coverLayout.setVisibility(View.VISIBLE);
                ImageLoaderManager.getInstance().displayImageDefault(this.image, item.imageUrl);
                this.title.setText(position + 1 + ". " + item.title);
            }
            else if(contentViewType == ContentAdapter.VIEW_TYPE_COMMON) {
                this.order.setVisibility(View.VISIBLE);
                this.order.setText("" + (position + 1));
                coverLayout.setVisibility(View.GONE);
                this.title.setText(item.title);
            }
            this.desc.setText(item.artist + " " + DateTextUtils.formatPlayCount(item.playCount));
            // For this source type, an item that is already downloaded shows a disabled icon and
            // no progress. Otherwise a progress of 42 replaces the icon with "42%", and a progress
            // of 0 shows the enabled icon.
            if (item.resType== SourceType.Melnodex) {
                downloadIcon.setVisibility(View.VISIBLE);
                sign.setVisibility(View.GONE);
                if (StoryLocalManager.getInstance().checkDownloaded(item)) {
                    downloadIcon.setEnabled(false);
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setVisibility(View.GONE);
                } else {
                    downloadIcon.setEnabled(true);
                    if (item.progress > 0) {
                        if (downloadIcon.getVisibility() == View.VISIBLE) {
                            downloadIcon.setVisibility(View.GONE);
                        }
                        if (downloadProgress.getVisibility() == View.GONE) {
                            downloadProgress.setVisibility(View.VISIBLE);
                        }
                        downloadProgress.setText(item.progress + "%");
                    } else {
                        if (downloadIcon.getVisibility() == View.GONE) {
                            downloadIcon.setVisibility(View.VISIBLE);
                        }
                        if (downloadProgress.getVisibility() == View.VISIBLE) {
                            downloadProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else {
                // Other sources hide the download controls and show a sign image chosen for two
                // source types; any other type keeps the image the view already had.
                downloadIcon.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                sign.setVisibility(View.VISIBLE);
                if (item.resType == SourceType.Youku) {
                    sign.setImageResource(R.drawable.icon_youku_list_item);
                } else if(item.resType == SourceType.Iqiyi) {
                    sign.setImageResource(R.drawable.icon_iqiyi_list_item);
                }
            }
            // The listeners are set again on every bind with the current index, so a recycled row
            // reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) {
                        listener.onItemClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(listener!=null) {
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the plain click does not fire as
                    // well.
                    return true;
                }
            });
            downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null) {
                        listener.onDownloadClick(position);
                    }
                }
            });

            // The playing flag shows only while the shared playback state is playing and its id
            // matches this item's tableId.
            if (PlaybackState.mPlaying && PlaybackState.mRid == item.tableId) {
                playingFlag.setVisibility(View.VISIBLE);
            }
            else {
                playingFlag.setVisibility(View.GONE);
            }
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ProgressBar progress;
        public TextView text;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            progress = itemView.findViewById(R.id.tablet_load_more_progress);
            text = itemView.findViewById(R.id.tablet_load_more_text);
        }

        private void showError() {
            // Acts only while the spinner is visible, that is from the loading state; a second
            // call after the error or end state does nothing.
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
                text.setText("网络异常，点击重试");
                // tapping the footer retries loading the next page
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes itself, so quick repeated taps cannot start several
                        // loads.
                        rootView.setOnClickListener(null);
                        // Marks a load as running and clears the error, so the next bindFooter
                        // neither shows the error again nor requests a second time.
                        loadingMore = true;
                        networkError = false;
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                        showLoading();
                    }
                });
            }
        }

        private void showLoading() {
            if (rootView.getVisibility() == View.GONE) {
                rootView.setVisibility(View.VISIBLE);
            }
            if(progress.getVisibility() == View.GONE) {
                progress.setVisibility(View.VISIBLE);
            }
            // Shows the loading text next to the spinner; showError and showEnd rely on the
            // spinner being visible.
            text.setText(R.string.loading);
        }

        private void showEnd() {
            // The end state has no tap action.
            rootView.setOnClickListener(null);
            if (progress.getVisibility() == View.VISIBLE) {
                progress.setVisibility(View.GONE);
                text.setText("已经加载到底了");
            }
        }

        public void bindFooter() {
            // With no items the footer is hidden and no page is requested, so paging starts only
            // after the first page arrives.
            if(null == items || items.size() == 0) {
                if (rootView.getVisibility() == View.VISIBLE) {
                    rootView.setVisibility(View.GONE);
                }
            } else {
                if (rootView.getVisibility() == View.GONE) {
                    rootView.setVisibility(View.VISIBLE);
                }
                // Resets the footer to loading and drops any old tap action first, so a recycled
                // footer starts from a known state before one of the states below is applied.
                showLoading();
                rootView.setOnClickListener(null);
                // Order of precedence: finished first, then network error, then a new request.
                if (loadFinished) {
                    showEnd();
                } else if (networkError) {
                    showError();
                } else {
                    // With no listener the footer stays in loading and nothing is requested.
                    if (listener != null) {
                        if (loadingMore) {
                            return;
                        }
                        loadingMore = true;
                        listener.onLoadMore();
                    }
                }
            }
        }
    }

    public interface ContentListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
        void onDownloadClick(int position);
        void onLoadMore();
    }

    public void setHeaderView(View headerView) {
        // No notify is issued here; once a header is set, counts and positions shift by one from
        // the next bind on.
        this.headerView = headerView;
    }

    private ContentListener listener;

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    public void loadMoreComplete() {
        // Must be called after each requested page; otherwise bindFooter keeps returning early and
        // no more pages are requested.
        this.loadingMore=false;
    }
}
