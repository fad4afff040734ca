package com.melnodex.child.story.ui.view.easyrecyclerview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with header rows above them and a "more" footer
 * below. The footer shows while further pages are expected: when it comes on screen the
 * {@link OnMoreListener} is asked for the next page; after pauseMore it turns into a retry row
 * that reports taps to the {@link OnErrorListener}; stopMore removes it. Item positions given to
 * listeners and getItem count data items only, without the headers.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Makes and fills one header row. */
    public interface HeaderCreator {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** onLoadMore: the "more" footer came on screen, load the next page; onMoreClick: it was tapped. */
    public interface OnMoreListener {
        void onLoadMore();

        void onMoreClick();
    }

    /** The retry footer shown after pauseMore was shown, or tapped. */
    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    /**
     * Must differ from every type getViewType returns. Header hashes are checked before it in
     * onCreateViewHolder.
     */
    private static final int TYPE_FOOTER = -0x7ffffff0;
    private static final int STATE_MORE = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_NO_MORE = 2;

    protected Context context;
    private final List<T> data = new ArrayList<>();
    private final List<HeaderCreator> headers = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    private boolean pagingEnabled = true;
    /**
     * Starting as STATE_MORE makes the footer appear as soon as a listener is set while paging is
     * enabled.
     */
    private int moreState = STATE_MORE;
    /**
     * True from the moment onLoadMore is posted until the next addAll, setData, clear, stopMore,
     * pauseMore or resumeMore. It keeps repeated binds of the footer from asking for the same page
     * twice.
     */
    private boolean loadingMore;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public RecyclerArrayAdapter(Context context, List<T> items) {
        this.context = context;
        if (items != null) {
            data.addAll(items);
        }
    }

    /** Makes the holder of a data row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    // ---- data ----

    public T getItem(int position) {
        return data.get(position);
    }

    /** Number of data items, without headers and footer. */
    public int getCount() {
        return data.size();
    }

    public List<T> getAllData() {
        return new ArrayList<>(data);
    }

    /** Appends a page. An empty page means there are no more pages; any other re-arms the footer. */
    public void addAll(Collection<? extends T> items) {
        int count = items == null ? 0 : items.size();
        if (count > 0) {
            // The page goes where the footer stood. With 2 headers and 10 items it is inserted at
            // 12, and the footer moves to 12 + count.
            int start = headers.size() + data.size();
            data.addAll(items);
            notifyItemRangeInserted(start, count);
            // Cleared before the footer is rebound, so that bind may ask for the next page.
            loadingMore = false;
            // The footer is rebound even when it stays a "more" row, so if it is still on screen
            // the next page is asked for at once.
            boolean had = hasFooter();
            moreState = STATE_MORE;
            notifyFooterChange(had);
        } else {
            // A null or empty page ends paging just as stopMore does.
            stopMore();
        }
    }

    /** Replaces all items. */
    public void setData(List<T> items) {
        // moreState is left as it is, so a footer removed by stopMore stays away until resumeMore.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        loadingMore = false;
        notifyDataSetChanged();
    }

    // ---- headers ----

    public void addHeader(HeaderCreator header) {
        headers.add(header);
        // New headers go below the existing ones and above the data.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(HeaderCreator header) {
        // Uses equals, so the first creator equal to the argument is removed.
        int index = headers.indexOf(header);
        if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    // ---- listeners and the footer ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMoreListener(OnMoreListener listener) {
        boolean had = hasFooter();
        moreListener = listener;
        notifyFooterChange(had);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** With false the adapter never shows the footer nor asks for more pages. */
    public void setPagingEnabled(boolean enabled) {
        boolean had = hasFooter();
        pagingEnabled = enabled;
        notifyFooterChange(had);
    }

    /** No more pages: the footer goes away. */
    public void stopMore() {
        loadingMore = false;
        setMoreState(STATE_NO_MORE);
    }

    /** The last page failed: the footer becomes a retry row. */
    public void pauseMore() {
        loadingMore = false;
        setMoreState(STATE_ERROR);
    }

    /** Back to loading: the footer shows the progress row and asks for the next page again. */
    public void resumeMore() {
        loadingMore = false;
        setMoreState(STATE_MORE);
    }

    private boolean hasFooter() {
        return pagingEnabled && moreListener != null && moreState != STATE_NO_MORE;
    }

    private void setMoreState(int state) {
        boolean had = hasFooter();
        int old = moreState;
        moreState = state;
        // Nothing is rebound when the footer stays and its state is unchanged. Calling pauseMore
        // twice therefore fires onErrorShow only once.
        if (had && hasFooter() && old == state) {
            return;
        }
        notifyFooterChange(had);
    }

    private void notifyFooterChange(boolean had) {
        // The footer's index, which is also where it is inserted or removed. headers and data must
        // already hold their new contents.
        int position = headers.size() + data.size();
        boolean has = hasFooter();
        if (had && has) {
            notifyItemChanged(position);
        } else if (had) {
            notifyItemRemoved(position);
        } else if (has) {
            notifyItemInserted(position);
        }
    }

    /** Lets headers and the footer take a whole row of a grid with {@code spanCount} columns. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any position past the data is the footer.
                return position < headers.size() || position >= headers.size() + data.size() ? spanCount : 1;
            }
        };
    }

    // ---- RecyclerView.Adapter ----

    /** View type of the data item at {@code dataPosition}; one type unless overridden. */
    public int getViewType(int dataPosition) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // A header's type is its creator's hash, so each creator gets back the views it made.
            return headers.get(position).hashCode();
        }
        int dataPosition = position - headers.size();
        return dataPosition < data.size() ? getViewType(dataPosition) : TYPE_FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header types are matched first, so a data view type equal to a header's hash would get a
        // header view.
        for (HeaderCreator header : headers) {
            if (header.hashCode() == viewType) {
                return new BaseViewHolder(header.onCreateView(parent));
            }
        }
        if (viewType == TYPE_FOOTER) {
            return new BaseViewHolder(createFooterView(parent));
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This position counts the headers, hence the subtraction. It is NO_POSITION while
                // the row is being removed.
                int position = holder.getBindingAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position - headers.size());
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            return;
        }
        int dataPosition = position - headers.size();
        if (dataPosition < data.size()) {
            holder.setData(data.get(dataPosition));
        } else {
            bindFooter(holder.itemView);
        }
    }

    private View createFooterView(ViewGroup parent) {
        FrameLayout footer = new FrameLayout(parent.getContext());
        // 12 dp in pixels. At density 3 this is 36 px of padding and a 72 px square progress bar.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(parent.getContext());
        footer.addView(progress, new FrameLayout.LayoutParams(pad * 2, pad * 2, Gravity.CENTER));
        TextView retry = new TextView(parent.getContext());
        retry.setText("加载失败，点击重试");
        retry.setGravity(Gravity.CENTER);
        footer.addView(retry, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return footer;
    }

    private void bindFooter(View footer) {
        FrameLayout frame = (FrameLayout) footer;
        boolean error = moreState == STATE_ERROR;
        // Child 0 is the progress bar and child 1 the retry text, in the order createFooterView
        // adds them.
        frame.getChildAt(0).setVisibility(error ? View.GONE : View.VISIBLE);
        frame.getChildAt(1).setVisibility(error ? View.VISIBLE : View.GONE);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreState == STATE_ERROR) {
                    if (errorListener != null) {
                        errorListener.onErrorClick();
                    }
                } else if (moreListener != null) {
                    moreListener.onMoreClick();
                }
            }
        });
        // onErrorShow fires on every bind in the error state, not only the first.
        if (error) {
            if (errorListener != null) {
                errorListener.onErrorShow();
            }
        } else if (!loadingMore && moreListener != null) {
            // Set before posting, so binds made before the next page arrives do not post again.
            loadingMore = true;
            // Posted, so the listener may change the adapter without doing it during a layout pass.
            footer.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because stopMore, pauseMore or a listener change may come
                    // before the post runs.
                    if (moreListener != null && moreState == STATE_MORE) {
                        moreListener.onLoadMore();
                    }
                }
            });
        }
    }
}
