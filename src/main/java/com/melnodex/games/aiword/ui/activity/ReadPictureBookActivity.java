/*
 * Shows the book held by BookSession one sentence per page: the picture is loaded with Glide into
 * the top view, the text goes below it, and the sentence's audio plays through the shared
 * SoundPlayer. nextPage both advances and renders, so the call in onCreate shows the first page
 * and each button tap shows the next. When the pages run out, or there is no book or sentence
 * list, the activity finishes, posting a READ progress event first whenever a book exists.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.SoundPlayer;

import org.greenrobot.eventbus.EventBus;

import events.BookProgressEvent;

/**
 * Reads the current picture book page by page: each page's picture and sentence, read aloud.
 * Past the last page the reading step is done.
 */
public class ReadPictureBookActivity extends BaseActivity {

    private PictureBook book;
    /**
     * Starts at -1 because nextPage increments before reading, so the first call lands on index 0.
     */
    private int page = -1;
    private ImageView pageImage;
    private TextView sentenceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = BookSession.getCurrentBook();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pageImage = new ImageView(this);
        sentenceText = new TextView(this);
        sentenceText.setTextSize(22);
        Button next = new Button(this);
        next.setText("下一页");
        next.setOnClickListener(v -> nextPage());
        // Height 0 with weight 1 lets the picture take all the height that the sentence and the
        // button leave free.
        root.addView(pageImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(sentenceText);
        root.addView(next);
        setContentView(root);
        nextPage();
    }

    private void nextPage() {
        page++;
        // The size check covers both the end of the book and an empty list; with no book or list
        // the screen closes on its first call.
        if (book == null || book.sen == null || page >= book.sen.size()) {
            if (book != null) {
                // Posted only for a real book, so an empty session finishes without reporting
                // progress.
                EventBus.getDefault().post(new BookProgressEvent(BookProgress.READ, book));
            }
            finish();
            return;
        }
        Sentence s = book.sen.get(page);
        sentenceText.setText(s.text);
        Glide.with(this).load(s.imgUrl).into(pageImage);
        SoundPlayer.getInstance().play(s.audioUrl);
    }
}
