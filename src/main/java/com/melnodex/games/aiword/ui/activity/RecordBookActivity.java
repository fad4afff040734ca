package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.view.RecordAudioController;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.SoundPlayer;

import org.greenrobot.eventbus.EventBus;

import events.BookProgressEvent;

/**
 * Reading the current book aloud, page by page, with the record controller (record, play, next
 * page, done). Done finishes the book's recording step.
 */
public class RecordBookActivity extends BaseActivity implements RecordAudioController.RecordListener {

    private PictureBook book;
    private int page;
    private TextView sentenceText;
    private RecordAudioController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = BookSession.getCurrentBook();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sentenceText = new TextView(this);
        sentenceText.setTextSize(22);
        controller = new RecordAudioController(this);
        controller.setListener(this);
        root.addView(sentenceText);
        root.addView(controller);
        setContentView(root);
        showPage();
    }

    private int pageCount() {
        return book == null || book.sen == null ? 0 : book.sen.size();
    }

    private void showPage() {
        if (page < pageCount()) {
            sentenceText.setText(book.sen.get(page).text);
        }
        if (page >= pageCount() - 1) {
            controller.setLastPage();
        }
    }

    @Override
    public void onRecordClicked() {
        controller.startRecording();
    }

    @Override
    public void onPlayPauseClicked() {
        if (page < pageCount()) {
            SoundPlayer.getInstance().play(book.sen.get(page).audioUrl);
        }
    }

    @Override
    public void onNextPageClicked() {
        controller.endRecording(false);
        page++;
        showPage();
    }

    @Override
    public void onReadOkClicked() {
        controller.endRecording(true);
        if (book != null) {
            EventBus.getDefault().post(new BookProgressEvent(BookProgress.RECORD, book));
        }
        finish();
    }

    @Override
    public void onMaxTimeReached() {
        controller.endRecording(page >= pageCount() - 1);
    }
}
