/*
 * Shows characters one at a time in HanziRepository's typeface, with a position counter, the
 * pinyin and the sound. In review mode the list is up to ten known ids from pickReviewIds,
 * starting at reviewIndex.learnIndex and not shuffled; otherwise it is the current book's unknow
 * ids. next() moves forward, and after the last character a non-review session posts a LEARN
 * BookProgressEvent for the current book on EventBus before closing.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.SoundPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import events.BookProgressEvent;

/**
 * Learning characters one by one with their pinyin and sound: the current book's new characters,
 * or in review ("for_review") the known ones. Going past the last one finishes the book's
 * learning step.
 */
public class LearnZiActivity extends BaseActivity {

    private final List<Integer> ids = new ArrayList<>();
    private boolean review;
    /**
     * Starts at -1 so the first next() call in onCreate shows item 0.
     */
    private int index = -1;
    private TextView ziText;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        review = getIntent().getBooleanExtra("for_review", false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        countText = new TextView(this);
        ziText = new TextView(this);
        ziText.setTextSize(48);
        ziText.setTypeface(HanziRepository.getTypeface());
        Button next = new Button(this);
        next.setText("下一个");
        next.setOnClickListener(v -> next());
        root.addView(countText);
        root.addView(ziText);
        root.addView(next);
        setContentView(root);
        User u = BookUserMgr.getIns().getUser();
        PictureBook book = BookSession.getCurrentBook();
        // Review without a user, or a normal session without a current book, leaves the list
        // empty, so the first next() closes the screen and posts no event.
        if (review) {
            if (u != null) {
                ids.addAll(HanziRepository.pickReviewIds(u.know, HanziRepository.reviewIndex.learnIndex, false));
            }
        } else if (book != null) {
            ids.addAll(book.unknow);
        }
        next();
    }

    private void next() {
        index++;
        if (index >= ids.size()) {
            // The current book is read again here rather than kept from onCreate.
            if (!review && BookSession.getCurrentBook() != null) {
                EventBus.getDefault().post(new BookProgressEvent(BookProgress.LEARN, BookSession.getCurrentBook()));
            }
            finish();
            return;
        }
        Hanzi h = HanziRepository.getHanzi(ids.get(index));
        countText.setText((index + 1) + "/" + ids.size());
        // An id the repository doesn't know shows as blank but still counts in the counter.
        ziText.setText(h == null ? "" : h.zi + "\n" + h.pinyin);
        User u = BookUserMgr.getIns().getUser();
        if (h != null && h.audio != null) {
            SoundPlayer.getInstance().play((u != null && u.baseUrl != null ? u.baseUrl : new User().baseUrl) + h.audio);
        }
    }
}
