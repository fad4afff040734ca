/*
 * Lists picture books in a narrowed panel and marks each one as hard or suitable for the signed-in
 * user. onDataLoaded parses each page and passes every book each id the user knows. It then raises
 * the book's step to the locally saved reading step when that is higher, and appends the books to
 * the inherited books list and to the adapter. One difficulty rule drives both the row label and
 * the click handling: a hard book opens a dialog instead of the progress screen. setKeyword stores
 * the keyword as typeId and reloads from the first page, and load-more is turned off.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.db.ReadProgressDao;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.util.List;

public class TinyBookListFragment extends BookListFragment {
    private PictureBookAdapter2 worksAdapter;

    @Override
    public void onDataLoaded(String json, boolean isFirst) {
        if (isFirst) {
            if (worksAdapter != null) worksAdapter.clear();
            books.clear();
        }
        BaseListModel<PictureBook> listModel = JsonUtils2.parseList(json, PictureBook.class);
        if (listModel.list != null) {
            if (BookUserMgr.getIns().getUser() != null) {
                for (PictureBook book : listModel.list) {
                    // Each book is given every id from the user's know list before it is counted
                    // or shown.
                    for (int id : BookUserMgr.getIns().getUser().know) {
                        book.filter(id);
                    }
                    // The locally saved step wins only when it is larger: a server step of 1 with
                    // a saved step of 3 gives 3, while a saved step of 0 keeps 1.
                    int lastStep = ReadProgressDao.getStep(BookUserMgr.getIns().getUser().uid, book.bid);
                    if (lastStep > book.step) {
                        book.step = lastStep;
                    }
                }
            }
            books.addAll(listModel.list);
        }
        // Built once on the first response; later responses only append.
        if (worksAdapter == null) {
            recyclerView.addItemDecoration(new BookItemDecoration());

            worksAdapter = new PictureBookAdapter2(context, listModel.list);
            setupAdapter(worksAdapter);
            worksAdapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (BookUserMgr.getIns().getUser() != null) {
                        int unknowCount = books.get(position).getUnknownCount();
                        // Hard when more than 10 are unknown, or when more than 5 are unknown and
                        // that is also more than half the known count (integer division). With 20
                        // known, 7 unknown is suitable and 11 is hard; with 8 known, 6 unknown is
                        // hard because 6 > 5 and 6 > 4.
                        if ((unknowCount > 5 && unknowCount > (BookUserMgr.getIns().getUser().know.size() / 2))
                                || unknowCount > 10) {
                            // 难
                            showHardBookDialog(books.get(position));
                        } else {
                            // 适合
                            Intent intent = new Intent(context, PictureBookProgressActivity.class);
                            intent.putExtra("picture_book", books.get(position));
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, PictureBookProgressActivity.class);
                        intent.putExtra("picture_book", books.get(position));
                        startActivity(intent);
                    }
                }
            });
            // Tablets use a two-column grid with the adapter's span lookup; phones use a single
            // vertical list.
            if (DisplayUtils.isTablet(getContext())) {
                GridLayoutManager mgr = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(mgr);
                mgr.setSpanSizeLookup(worksAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }

            if (books.size() == 0) showEmpty();
        } else {
            worksAdapter.addItems(listModel.list);
            // Shows the empty view whenever books is still empty after appending, not only after a
            // first-page load.
            if (books.size() == 0) {
                showEmpty();
            }
        }

        // Stops load-more when the response reports no further pages.
        if (!listModel.status.hasmore) worksAdapter.stopLoadMore();
    }

    private class PictureBookAdapter2 extends RecyclerArrayAdapter<PictureBook> {

        public PictureBookAdapter2(Context context, List<PictureBook> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TinyBookListFragment.this.context).inflate(R.layout.item_leyuan_picture_book, parent, false);
            return new PictureBookViewHolder(view);
        }
    }

    private class PictureBookViewHolder extends BaseViewHolder<PictureBook> {
        ImageView bookIconView = (ImageView) findView(R.id.iv_book_icon);
        ImageView audioView = (ImageView) findView(R.id.iv_audio);
        TextView titleView = (TextView) findView(R.id.tv_book_name);
        TextView totalCountView = (TextView) findView(R.id.tv_total_zi_count);
        TextView newCountView = (TextView) findView(R.id.tv_new_zi_count);
        LinearLayout progressLayout = (LinearLayout) findView(R.id.ll_progress);
        FrameLayout lockLayout = (FrameLayout) findView(R.id.fl_lock);
        TextView suitableView = (TextView) findView(R.id.tv_suitable);

        public PictureBookViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(final PictureBook book) {
            Glide.with(TinyBookListFragment.this.context)
                    .load(book.cover)
                    .placeholder(R.drawable.ic_default_img)
                    .into(bookIconView);

            // Every child of progressLayout is cast to ImageView; children with an index below
            // book.step show a passed star and the rest a normal one, so step 2 with three stars
            // lights the first two.
            for (int i = 0; i < progressLayout.getChildCount(); i++) {
                ImageView view = (ImageView) progressLayout.getChildAt(i);
                if (i < book.step) {
                    view.setImageResource(R.drawable.ic_star_passed);
                } else {
                    view.setImageResource(R.drawable.ic_star_normal);
                }
            }

            titleView.setText(book.title);
            totalCountView.setText(
                    String.format(getString(R.string._ge_zi), book.count));
            newCountView.setText(
                    String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
            audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundPlayer.getInstance().play(book.audio, null);
                }
            });
            // Applies the same difficulty rule as the click handler: hard books show the lock
            // overlay, and signed-out users always see the suitable label.
            if (BookUserMgr.getIns().getUser() != null) {
                int unknowCount = book.getUnknownCount();
                if ((unknowCount > 5 && unknowCount > (BookUserMgr.getIns().getUser().know.size() / 2))
                        || unknowCount > 10) {
                    // 难
                    lockLayout.setVisibility(View.VISIBLE);
                    suitableView.setText("难");
                } else {
                    lockLayout.setVisibility(View.GONE);
                    suitableView.setText("合适");
                }
            } else {
                lockLayout.setVisibility(View.GONE);
                suitableView.setText("合适");
            }
        }
    }

    private class BookItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets 20dp below it. On tablets both top-row items also get 13dp above and
            // every item 13dp on the left; on phones only position 0 gets the top space.
            outRect.bottom = DisplayUtils.dip2px(context, 20);
            int pos = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isTablet(context)) {
                if (pos == 0 || pos == 1) {
                    outRect.top = DisplayUtils.dip2px(context, 13);
                }
                outRect.left = DisplayUtils.dip2px(context, 13);
            } else {
                if (pos == 0) {
                    outRect.top = DisplayUtils.dip2px(context, 13);
                }
            }

        }
    }

    /**
     * Stores the keyword in the inherited typeId and asks the presenter for a first-page load,
     * which clears the current list in onDataLoaded.
     */
    public void setKeyword(String keyword) {
        typeId = keyword;
        presenter.load(true);
    }

    @Override
    public void showContent() {
        // Each state view gets a 47dp right margin after the base class shows it; the cast
        // requires that view's layout params to be FrameLayout.LayoutParams.
        super.showContent();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.rightMargin = DisplayUtils.dip2px(context, 47);
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.rightMargin = DisplayUtils.dip2px(context, 47);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        params.rightMargin = DisplayUtils.dip2px(context, 47);
    }

    /**
     * Unlike the star works factory, this sets no argument Bundle.
     */
    public static TinyBookListFragment newInstance5() {
        return new TinyBookListFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_tiny_book_list, container, false);
    }

    @Override
    protected boolean supportsLoadMore() {
        // Turns off load-more paging for this list.
        return false;
    }
}
