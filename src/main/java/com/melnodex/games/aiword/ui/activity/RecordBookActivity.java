/*
 * Records the current session book aloud sentence by sentence and submits it with a score.
 * onCreate builds a text view above a RecordAudioController and registers this activity as the
 * listener of both the controller and a TAIOralEvaluation. Each record click starts a recording
 * and evaluation for the shown page and remembers that page in recordingPage; results come back
 * through onEvaluationData and are stored against it. Uploading starts once done is set and every
 * page has a score, whichever of onReadOkClicked or onEvaluationData reaches that point second.
 * upload sends each page's wav, and only after the last upload succeeds does addRecord post the
 * rounded mean score, count the record locally, post a BookProgressEvent and finish.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.RecordAudioController;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.UploadUtil;
import com.tencent.taisdk.TAIManager;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationRet;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Map;

import events.BookProgressEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reading the current book aloud, page by page, with the record controller (record, play the
 * book's own reading, next page, done). Each page's recording is evaluated (TAIOralEvaluation);
 * when all are done they are uploaded, the recording is added to the server (addRecord) with the
 * mean score, and the book's recording step is finished.
 */
public class RecordBookActivity extends BaseActivity implements RecordAudioController.RecordListener, TAIOralEvaluation.Listener {

    /**
     * Taken from BookSession; when it is null, pageCount() is 0, so the page handlers do nothing
     * and upload returns at once.
     */
    private PictureBook book;
    /**
     * Index into book.sen of the sentence shown; it starts at 0 and only moves forward, in
     * onNextPageClicked.
     */
    private int page;
    private TextView sentenceText;
    private RecordAudioController controller;
    private final TAIOralEvaluation evaluation = new TAIOralEvaluation();
    /** Each page's score, and whether it has one; evaluated counts the pages that have one. */
    private double[] scores;
    private boolean[] scored;
    private int evaluated;
    /** The page whose recording is evaluated; its result arrives after the recording ends. */
    private int recordingPage = -1;
    /**
     * Set by onReadOkClicked so that a result arriving afterwards can still start the upload.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = BookSession.getCurrentBook();
        // Both arrays are sized once from the book loaded just above; no sentences or no book
        // gives zero-length arrays.
        scores = new double[pageCount()];
        scored = new boolean[pageCount()];
        User u = BookUserMgr.getIns().getUser();
        // The evaluation SDK is configured with the signed-in user's uid, or with an empty string
        // when BookUserMgr holds no user.
        TAIManager.getInstance().initConfig(u == null ? "" : u.uid, this);
        evaluation.setListener(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sentenceText = new TextView(this);
        sentenceText.setTextSize(22);
        controller = new RecordAudioController(this);
        controller.setListener(this);
        root.addView(sentenceText);
        root.addView(controller);
        setContentView(root);
        // Shows sentence 0 and, for a book of one page or none, marks the controller's last page
        // at once.
        showPage();
    }

    private int pageCount() {
        return book == null || book.sen == null ? 0 : book.sen.size();
    }

    private File pageFile(int i) {
        // One cache file per book and page; for example, bid 70006 page 1 gives
        // record_70006_1.wav. upload reads the same names, so the two must stay in step.
        return new File(getCacheDir(), "record_" + book.bid + "_" + i + ".wav");
    }

    private void showPage() {
        if (page < pageCount()) {
            sentenceText.setText(book.sen.get(page).text);
        }
        // With 2 pages, page 1 is the last (1 >= 1); with 0 pages the test is 0 >= -1, so the
        // controller is told at once.
        if (page >= pageCount() - 1) {
            controller.setLastPage();
        }
    }

    @Override
    public void onRecordClicked() {
        if (page < pageCount()) {
            // Set before starting, because the result arrives later through onEvaluationData and
            // must be filed under this page even after page has moved on.
            recordingPage = page;
            controller.startRecording();
            evaluation.startRecordAndEvaluation(book.sen.get(page).text, pageFile(page).getPath());
        }
    }

    @Override
    public void onPlayPauseClicked() {
        if (page < pageCount()) {
            // Plays the sentence's own audioUrl, not the reader's recording.
            SoundPlayer.getInstance().play(book.sen.get(page).audioUrl);
        }
    }

    @Override
    public void onNextPageClicked() {
        // A page is read aloud before the next one, so that every page has its recording.
        if (recordingPage != page) {
            return;
        }
        // The current recording is ended with false, where onReadOkClicked passes true; page
        // advances only after the evaluation is stopped, so recordingPage still names the page
        // whose result is pending.
        controller.endRecording(false);
        evaluation.stopRecordAndEvaluation();
        page++;
        showPage();
    }

    @Override
    public void onReadOkClicked() {
        // Ends the last recording; if every page already has a score the upload starts here,
        // otherwise the last outstanding onEvaluationData starts it, since done is now true.
        controller.endRecording(true);
        done = true;
        evaluation.stopRecordAndEvaluation();
        if (evaluated >= pageCount()) {
            upload();
        }
    }

    @Override
    public void onMaxTimeReached() {
        // Uses the same last-page test as showPage: on the last page the time limit finishes the
        // reading, and on any other page it advances, which still requires that page to have been
        // recorded.
        if (page >= pageCount() - 1) {
            onReadOkClicked();
        } else {
            onNextPageClicked();
        }
    }

    @Override
    public void onEvaluationData(TAIOralEvaluationRet ret) {
        // Indexed by recordingPage rather than page, because by the time the result arrives page
        // may already be the next one.
        scores[recordingPage] = ret.suggestedScore;
        // Only the result that completes the pages uploads; a page read again keeps its new score.
        if (!scored[recordingPage]) {
            scored[recordingPage] = true;
            evaluated++;
            if (done && evaluated >= pageCount()) {
                upload();
            }
        }
    }

    /** Leaving the screen ends a recording still running, and its timer. */
    @Override
    protected void onDestroy() {
        controller.stopTimer();
        evaluation.stopRecordAndEvaluation();
        super.onDestroy();
    }

    @Override
    public void onEvaluationError(String message) {
        // scored is left unchanged, so the page stays unscored and the upload cannot start until a
        // later recording of it is evaluated.
        ToastUtils2.show("录音失败，请重试");
    }

    /** Uploads each page's recording (book/BID/record/UID_PAGE.wav), then adds the recording. */
    private void upload() {
        final User u = BookUserMgr.getIns().getUser();
        if (u == null || book == null) {
            return;
        }
        // A one-element array so that the callbacks can count down. Each decrement runs through
        // runOnUiThread, all on the main thread, so addRecord runs once, when the last of the
        // pageCount uploads succeeds. A failed upload only shows a toast and never decrements, so
        // addRecord is not reached.
        final int[] left = {pageCount()};
        for (int i = 0; i < pageCount(); i++) {
            // The remote path joins bid, uid and page; for example, bid 70006, uid reader-record
            // and page 0 give /chineseAI/book/70006/record/reader-record_0.wav.
            UploadUtil.upload(pageFile(i), "/chineseAI/book/" + book.bid + "/record/" + u.uid + "_" + i + ".wav", new UploadUtil.UploadCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        if (--left[0] == 0) {
                            addRecord();
                        }
                    });
                }

                @Override
                public boolean onProgress(int responseCode, int respSize) {
                    return true;
                }

                @Override
                public void onFailure() {
                    runOnUiThread(() -> ToastUtils2.show("上传录音失败，请重试"));
                }
            });
        }
    }

    private void addRecord() {
        double sum = 0;
        for (int i = 0; i < pageCount(); i++) {
            sum += scores[i];
        }
        Map<String, Object> params = ApiClient.getParams();
        params.put("bid", book.bid);
        params.put("pages", pageCount());
        // The mean over the pages is rounded to a long; for example, scores 80 and 91 give 171 / 2
        // = 85.5, which rounds to 86. Math.max keeps a bookless call from dividing by zero.
        params.put("score", Math.round(sum / Math.max(1, pageCount())));
        ApiClient.getRetrofit().create(ApiService.class).addRecord(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                ApiResult r = response.body();
                // Only a body whose status code is 0 counts as success; anything else shows a
                // toast and leaves the screen open for another try.
                if (r == null || r.status == null || r.status.code != 0) {
                    ToastUtils2.show("上传录音失败，请重试");
                    return;
                }
                // On success the user's local record count grows by one, subscribers learn that
                // this book's RECORD step is complete, and the screen closes.
                BookUserMgr.getIns().addOneRecordBook();
                EventBus.getDefault().post(new BookProgressEvent(BookProgress.RECORD, book));
                finish();
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                ToastUtils2.show("上传录音失败，请重试");
            }
        });
    }
}
