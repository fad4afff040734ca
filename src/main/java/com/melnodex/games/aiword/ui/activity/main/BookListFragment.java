/*
 * Shows a paged list of picture books and opens the reader when one is tapped. Each page of JSON
 * is parsed; if a user is logged in, the words they know are taken off each book and the book's
 * step is raised to the locally saved reading progress. On the first load the adapter, spacing and
 * layout are set up; later loads are appended. A tap either opens PictureBookProgressActivity or,
 * when the book has too many unknown words, shows a warning dialog that can pass through a parent
 * check. EventBus subscriptions, registered in onStart and removed in onDestroy, keep favourites,
 * progress and known words current and reload the list when the user is set up or logs in.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.db.ReadProgressDao;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.base.LoadableFragment;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import events.BookFavorEvent;
import events.BookProgressEvent;
import events.UserEvents;

public class BookListFragment extends LoadableFragment {
    protected PictureBookAdapter adapter;
    /**
     * Holds every loaded book in display order. Clicks and event handlers index into this list,
     * while the adapter is fed the same pages separately.
     */
    protected List<PictureBook> books = new ArrayList<>();
    /**
     * From arguments: makes the request type "detail" instead of "all" and hides the adapter's
     * labels.
     */
    protected boolean forCollect = false;
    /**
     * From arguments: when true, the loading, content and empty views get a 150dp bottom margin.
     */
    protected boolean forMain = false;
    protected String typeId;
    private VerifyDialog verifyDialog;

    /**
     * Adds a 16.6dp bottom gap under every row and a 5dp top gap above the first row, which is
     * positions 0 and 1 in the two-column tablet grid.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = DisplayUtils.dip2px(BookListFragment.this.context, 16.6f);
            int position = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isTablet(BookListFragment.this.context)) {
                if (position == 0 || position == 1) {
                    outRect.top = DisplayUtils.dip2px(BookListFragment.this.context, 5.0f);
                }
            } else if (position == 0) {
                outRect.top = DisplayUtils.dip2px(BookListFragment.this.context, 5.0f);
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside and plays R.raw.hard_prompt. The positive button only
     * closes the dialog; the negative button closes it and moves to the verify dialog for this
     * book.
     */
    protected void showHardBookDialog(final PictureBook book) {
        new AlertDialogs.Builder(this.context).setTitle(R.string.hint).setMessage("这篇绘本生字较多，读起来可能会有挑战性，暂时不建议阅读,快去读一读推荐的绘本吧！").setCancelable(false).setPlayAudio(true).setAudioRes(R.raw.hard_prompt).setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("家长陪读", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BookListFragment.this.showVerifyDialog(book);
            }
        }).create().show();
    }

    private void showVerifyDialog(final PictureBook book) {
        // A single VerifyDialog is created once and reused. Its listener is replaced on each call,
        // so an answer always applies to the most recent book.
        if (this.verifyDialog == null) {
            this.verifyDialog = new VerifyDialog(this.context);
        }
        this.verifyDialog.showAtView(getView());
        this.verifyDialog.setOnOptionClickedListener(new VerifyView.OnOptionClickedListener() {
            @Override
            public void onAnswered(boolean ok) {
                // A wrong answer leaves the dialog open. A right answer marks the book as verified
                // before passing it to the reader.
                if (ok) {
                    book.isVerify = true;
                    Intent intent = new Intent(BookListFragment.this.context, PictureBookProgressActivity.class);
                    intent.putExtra("picture_book", book);
                    BookListFragment.this.startActivity(intent);
                    BookListFragment.this.verifyDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDataLoaded(String json, boolean refresh) {
        // A refresh clears both the adapter and books, so the new first page replaces the old rows
        // instead of being added after them.
        if (refresh) {
            if (this.adapter != null) {
                this.adapter.clear();
            }
            this.books.clear();
        }
        BaseListModel<PictureBook> listModel = JsonUtils2.parseList(json, PictureBook.class);
        if (listModel.list != null) {
            // Known-word filtering and the step merge happen only when a user is logged in.
            // book.filter is called once for each known word id.
            if (BookUserMgr.getIns().getUser() != null) {
                for (PictureBook book : listModel.list) {
                    for (Integer wordId : BookUserMgr.getIns().getUser().know) {
                        if (isFilterEnabled()) book.filter(wordId);
                    }
                    int readStep = ReadProgressDao.getStep(BookUserMgr.getIns().getUser().uid, book.bid);
                    // The larger step wins. For example, a server step of 1 and a saved local step
                    // of 3 gives 3; a local step of 0 leaves the server value.
                    if (readStep > book.step) {
                        book.step = readStep;
                    }
                }
            }
            this.books.addAll(listModel.list);
        }
        // Only the first load creates the adapter, adds the spacing and picks the layout; later
        // loads only append.
        if (this.adapter == null) {
            this.recyclerView.addItemDecoration(new SpaceItemDecoration());
            this.adapter = new PictureBookAdapter(this.context, listModel.list);
            this.adapter.setHideLabel(this.forCollect);
            setupAdapter(this.adapter);
            this.adapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (BookUserMgr.getIns().getUser() != null) {
                        int unknowCount = BookListFragment.this.books.get(position).getUnknownCount();
                        // The book opens straight away if it has at most 10 unknown words and
                        // either at most 5 or at most half the known-word count (integer
                        // division). With 30 known words (half is 15), 8 unknown opens. With 10
                        // known (half is 5), 8 unknown shows the dialog. 12 unknown always shows
                        // the dialog.
                        if ((unknowCount <= 5 || unknowCount <= BookUserMgr.getIns().getUser().know.size() / 2) && unknowCount <= 10) {
                            Intent intent = new Intent(BookListFragment.this.context, PictureBookProgressActivity.class);
                            intent.putExtra("picture_book", BookListFragment.this.books.get(position));
                            BookListFragment.this.startActivity(intent);
                            return;
                        }
                        BookListFragment.this.showHardBookDialog(BookListFragment.this.books.get(position));
                        return;
                    }
                    // With no user there is nothing to compare against, so every book opens
                    // directly.
                    Intent intent = new Intent(BookListFragment.this.context, PictureBookProgressActivity.class);
                    intent.putExtra("picture_book", BookListFragment.this.books.get(position));
                    BookListFragment.this.startActivity(intent);
                }
            });
            if (DisplayUtils.isTablet(getContext())) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
                this.recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(this.adapter.getSpanSizeLookup(2));
            } else {
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
            }
            // The empty view is only considered on the first load.
            if (this.books.size() == 0) {
                showEmpty();
            }
        } else {
            this.adapter.addAll(listModel.list);
        }
        // When the server reports no further pages, loading more is stopped.
        if (!listModel.status.hasmore) {
            this.adapter.stopMore();
        }
    }

    /** Whether the words the user knows are taken off each book's new words. */
    protected boolean isFilterEnabled() {
        // Only onDataLoaded checks this; onKnowChanged filters the books either way.
        return true;
    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean refresh) {
        Map<String, Object> params = ApiClient.getCommonParams();
        params.put("pn", refresh ? 0 : pn);
        params.put("pc", pc);
        // A refresh asks for page 0. The list type depends on forCollect, and typeId is sent as
        // the id.
        params.put("type", this.forCollect ? "detail" : "all");
        params.put("id", this.typeId);
        return ApiClient.getRetrofit().create(ApiService.class).getBookList(params);
    }

    @Override
    public void showContent() {
        // The 150dp margin is set after the superclass has shown the view. The same pattern is
        // used in showEmpty and showLoading.
        super.showContent();
        if (this.forMain) {
            ((FrameLayout.LayoutParams) this.contentView.getLayoutParams()).bottomMargin = DisplayUtils.dip2px(this.context, 150.0f);
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        if (this.forMain) {
            ((FrameLayout.LayoutParams) this.emptyView.getLayoutParams()).bottomMargin = DisplayUtils.dip2px(this.context, 150.0f);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // newInstance attaches no arguments, so the caller must supply a Bundle. A missing type id
        // becomes null and missing flags become false.
        this.typeId = getArguments().getString("book_type_id_key");
        this.forCollect = getArguments().getBoolean("for_collect_key", false);
        this.forMain = getArguments().getBoolean("for_main", false);
        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookFavorChanged(BookFavorEvent favorEvent) {
        // Every book with a matching bid gets the new favor value in books.
        for (int i = 0; i < this.books.size(); i++) {
            PictureBook book = this.books.get(i);
            if (book.bid == favorEvent.bookId) {
                book.favor = favorEvent.favor;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookProgressFinish(BookProgressEvent bookProgressEvent) {
        if (this.adapter != null && bookProgressEvent.book != null) {
            for (int i = 0; i < this.books.size(); i++) {
                PictureBook book = this.books.get(i);
                // Progress only moves forward. If step ordinal 2 finishes and the book's step is
                // 1, it becomes 3; a book already at step 4 stays at 4.
                if (book.bid == bookProgressEvent.book.bid && book.step <= bookProgressEvent.step.ordinal()) {
                    book.step = bookProgressEvent.step.ordinal() + 1;
                    this.adapter.update(book, i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is registered in onStart and only removed here, so events still arrive
        // while the fragment is stopped. The isRegistered checks keep repeated onStart calls from
        // registering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowChanged(UserEvents.KnowChangedEvent knowChangedEvent) {
        if (this.adapter != null) {
            List<Integer> knowList = BookUserMgr.getIns().getUser().know;
            // Every book in the list is filtered again with the full known-word list, then all
            // rows are redrawn at once.
            for (int i = 0; i < this.books.size(); i++) {
                PictureBook book = this.books.get(i);
                for (Integer wordId : knowList) {
                    book.filter(wordId);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInit(UserEvents.UserInitEvent event) {
        Log.i("booklist", "onUserInit");
        // Reloads the list from page 0 with a refresh.
        presenter.load(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserEvents.UserLoginEvent event) {
        // The list reloads only when the logged-in user has a non-empty name and a non-zero istest
        // value.
        if (!TextUtils.isEmpty(BookUserMgr.getIns().getUser().name) && BookUserMgr.getIns().getUser().istest != 0) {
            Log.i("booklist", "onUserLogin");
            presenter.load(true);
        }
    }

    @Override
    public void showLoading() {
        super.showLoading();
        if (this.forMain) {
            ((FrameLayout.LayoutParams) this.loadingView.getLayoutParams()).bottomMargin = DisplayUtils.dip2px(this.context, 150.0f);
        }
    }

    public static BookListFragment newInstance() {
        return new BookListFragment();
    }
}
