/*
 * Shows one picture book's four stages (read, learn-zi, find-zi, record-book) and opens each stage
 * once the earlier ones are done. onCreate takes the book from the intent, publishes it to
 * BookSession and fetches its details. The reply fills in the step, favor, unknown characters and
 * sentences, then draws the header and the stage views and may auto-play the book audio. Stage
 * screens report completion through EventBus BookProgressEvent, which raises book.step, redraws,
 * reports to the server and saves the step locally. Access to paid books goes through
 * checkReadPermission, and login or known-list events refresh the unknown counts.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.db.ReadProgressDao;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.recrodwall.RecordWallActivity;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.Ques;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.BookFree;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.ui.view.VerifyDialog;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.melnodex.games.aiword.utils.AudioPlayer2;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import events.BookFavorEvent;
import events.BookProgressEvent;
import events.UserEvents;

public class PictureBookProgressActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * The book being shown. onCreate also hands it to BookSession, and the detail fetch and
     * progress events update its fields in place rather than replacing it.
     */
    private PictureBook book;
    /**
     * Created on the first call to showVerifyPopup and reused afterwards.
     */
    private VerifyDialog verifyPopup;
    private ImageView coverImage;
    private ImageView audioButton;
    private TextView bookNameText;
    private LinearLayout recordWallButton;
    private ImageView readStatus;
    private ImageView learnZiStatus;
    private ImageView findZiStatus;
    private ImageView recordBookStatus;
    private ConstraintLayout layoutRead;
    private ConstraintLayout layoutLearnZi;
    private ConstraintLayout layoutFindZi;
    private ConstraintLayout layoutRecordBook;
    private ImageView readIcon;
    private ImageView learnZiIcon;
    private ImageView findZiIcon;
    private ImageView recordBookIcon;
    private TextView readTotalCount;
    private TextView learnZiCount;
    private TextView findZiCount;
    private TextView recordBookZiCount;
    private ImageView readOperate;
    private ImageView learnZiOperate;
    private ImageView findZiOperate;
    private ImageView recordBookOperate;
    private String bookKey;
    private ImageView shadowImage;

    /**
     * Returns true only for a free book or a VIP user, and every other path returns false. With no
     * user it asks for login. With no free quota left (free missing, or cur at or above total) it
     * offers the VIP purchase. Otherwise it shows a confirm dialog, and confirming opens the
     * reading screen itself, whichever stage called the check.
     */
    private boolean checkReadPermission() {
        if (BookSession.getCurrentBook().forFree) {
            return true;
        }
        User u = BookUserMgr.getIns().getUser();
        if (u == null) {
            ShareHelper.showLogin(this);
            return false;
        }
        if (u.isVip) {
            return true;
        }
        BookFree free = u.free;
        if (free == null || free.cur >= free.total) {
            ShareHelper.showVipPurchase(this);
        } else {
            // Builds the message with both numbers enlarged to 25dp and bolded. For example, total
            // 3 and cur 1 show a total of 3 with 2 remaining.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("每个用户只有");

            SpannableString s1 = TimeUtils.highlight(u.free.total + "", ContextCompat.getColor(this, R.color.c_ff733b), (u.free.total + ""), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan bSpan = new StyleSpan(Typeface.BOLD);
            s1.setSpan(new AbsoluteSizeSpan(DisplayUtils.dp2px(this, 25), false), 0, (u.free.total + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s1.setSpan(bSpan, 0, (u.free.total + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(s1);

            ssb.append("次免费阅读机会，您还可以免费阅读");

            // Remaining free reads. This is at least 1 here, because the branch above already
            // caught cur >= total.
            int l = u.free.total - u.free.cur;
            SpannableString s2 = TimeUtils.highlight(l + "", ContextCompat.getColor(this, R.color.c_ff733b), (l + ""), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan bSpan2 = new StyleSpan(Typeface.BOLD);
            s2.setSpan(new AbsoluteSizeSpan(DisplayUtils.dp2px(this, 25), false), 0, (l + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s2.setSpan(bSpan2, 0, (l + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(s2);

            ssb.append("次，确定要阅读这个绘本吗？");
            new AlertDialogs.Builder(this)
                    .setTitle(R.string.hint)
                    .setCancelable(true)
                    .setRichMessage(ssb)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Setting forFree marks the current book as unlocked, so later checks
                            // for this book return true without asking again; the server counts
                            // the free read and answers the new quota.
                            BookSession.getCurrentBook().forFree = true;
                            BookUserMgr.getIns().updateFreeCount();
                            Intent intent = new Intent(context, ReadPictureBookActivity.class);
                            startActivity(intent);
                        }
                    })
                    .create()
                    .show();
        }
        return false;
    }

    /**
     * Keeps the toolbar visible, so its right icon can act as the favorite toggle set by
     * updateFavorIcon.
     */
    @Override
    public boolean isToolbarHidden() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_book_progress);
        // The extra must be present, since every later method dereferences book. Publishing it to
        // BookSession lets the stage screens and the detail handling share the same book state.
        book = (PictureBook) getIntent().getSerializableExtra("picture_book");
        BookSession.setCurrentBook(book);
        coverImage = findViewById(R.id.iv_book_cover);
        audioButton = findViewById(R.id.iv_title_audio);
        bookNameText = findViewById(R.id.tv_book_name);
        recordWallButton = findViewById(R.id.ll_record_wall);
        // Only the record-wall button gets its listener here. The stage layouts and the audio
        // button are wired in updateProgressViews, so they do nothing until the details load.
        recordWallButton.setOnClickListener(this);

        readStatus = findViewById(R.id.iv_book_progress_read_status);
        learnZiStatus = findViewById(R.id.iv_book_progress_learn_zi_status);
        findZiStatus = findViewById(R.id.iv_book_progress_find_zi_status);
        recordBookStatus = findViewById(R.id.iv_book_progress_record_book_status);
        layoutRead = findViewById(R.id.cl_book_progress_read);
        layoutLearnZi = findViewById(R.id.cl_learn_zi);
        layoutFindZi = findViewById(R.id.cl_find_zi);
        layoutRecordBook = findViewById(R.id.cl_record_book);

        readIcon = findViewById(R.id.iv_book_progress_read_icon);
        learnZiIcon = findViewById(R.id.iv_book_progress_learn_zi_icon);
        findZiIcon = findViewById(R.id.iv_book_progress_find_zi_icon);
        recordBookIcon = findViewById(R.id.iv_book_progress_record_book_icon);

        readTotalCount = findViewById(R.id.tv_read_new_total_zi_count);
        learnZiCount = findViewById(R.id.tv_learn_zi_count);
        findZiCount = findViewById(R.id.tv_find_zi_count);
        recordBookZiCount = findViewById(R.id.tv_record_book_zi_count);

        readOperate = findViewById(R.id.iv_book_progress_read_operate);
        learnZiOperate = findViewById(R.id.iv_book_progress_learn_zi_operate);
        findZiOperate = findViewById(R.id.iv_book_progress_find_zi_operate);
        recordBookOperate = findViewById(R.id.iv_book_progress_record_book_operate);

        // Until this fetch returns, the stage views show only their layout defaults.
        fetchBookDetail();
    }

    @Override
    protected void onRightClick() {
        if (BookUserMgr.getIns().getUser() != null) {
            toggleFavor();
        }
    }

    private void toggleFavor() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = ApiClient.getCommonParams();
        // Sends the opposite of the current state: 1 to add when not favored, 0 to remove.
        params.put("bid", book.bid);
        params.put("favor", book.favor ? 0 : 1);

        apiService.favorBook(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // The local state flips only after the server answers code 0. The event lets other
                // screens that track this bid update their own favor state.
                if (response.body() != null && response.body().status.code == 0) {
                    book.favor = !book.favor;
                    EventBus.getDefault().post(new BookFavorEvent(book.bid, book.favor));
                    updateFavorIcon();
                    SoundPlayer.getInstance().playRaw(book.favor ? R.raw.yishowcang : R.raw.quxiaoshoucang);
                } else {
                    ToastUtils2.show("网络异常，请重试");
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                ToastUtils2.show("网络异常，请重试");
            }
        });
    }

    private void updateFavorIcon() {
        setRightIcon(book.favor ? R.drawable.ic_book_like : R.drawable.ic_book_unlike);
    }

    @Override
    protected void onRetry() {
        hideErrorView();
        fetchBookDetail();
    }

    private void bindBookHeader() {
        com.bumptech.glide.Glide.with(context).load(book.cover).into(coverImage);
        bookNameText.setText(book.title);
        updateFavorIcon();
    }

    /**
     * Draws each of the four stages by comparing its index with book.step: lower indices are
     * finished, the equal index is current and higher ones are locked. For step 2, read and
     * learn-zi show finished, find-zi shows go and record-book shows locked. autoPlay is true only
     * after a fresh detail fetch, so progress events redraw without replaying audio or prompting.
     */
    private void updateProgressViews(boolean autoPlay) {
        // The three lists must keep the same stage order, so that index i refers to the same stage
        // in each.
        List<ConstraintLayout> layouts = new ArrayList<>();
        layouts.add(layoutRead);
        layouts.add(layoutLearnZi);
        layouts.add(layoutFindZi);
        layouts.add(layoutRecordBook);

        List<ImageView> icons = new ArrayList<>();
        icons.add(readStatus);
        icons.add(learnZiStatus);
        icons.add(findZiStatus);
        icons.add(recordBookStatus);

        List<ImageView> operateIcons = new ArrayList<>();
        operateIcons.add(readOperate);
        operateIcons.add(learnZiOperate);
        operateIcons.add(findZiOperate);
        operateIcons.add(recordBookOperate);

        for (int i = 0; i < layouts.size(); i++) {
            if (i < book.step) {
                layouts.get(i).setBackgroundResource(R.drawable.bg_book_progress_finished);
                icons.get(i).setImageResource(R.drawable.ic_book_progress_finished);
                operateIcons.get(i).setImageResource(R.drawable.ic_book_progress_star_passed);
            } else if (i == book.step) {
                layouts.get(i).setBackgroundResource(R.drawable.bg_book_progress_ing);
                icons.get(i).setImageResource(R.drawable.ic_book_progress_doing);
                operateIcons.get(i).setImageResource(R.drawable.ic_book_progress_go);
            } else {
                layouts.get(i).setBackgroundResource(R.drawable.bg_book_progress_lock);
                icons.get(i).setImageResource(R.drawable.ic_book_progress_undo);
                operateIcons.get(i).setImageResource(R.drawable.ic_book_progress_lock);
            }
        }

        // Each stage icon switches to its normal image once the stage is reachable. At step 0 the
        // layout's images stay as they are.
        if (book.step >= 1) {
            learnZiIcon.setImageResource(R.drawable.ic_book_progress_learn_zi_normal);
        }

        if (book.step >= 2) {
            findZiIcon.setImageResource(R.drawable.ic_book_progress_find_zi_normal);
        }

        if (book.step >= 3) {
            recordBookIcon.setImageResource(R.drawable.ic_book_progress_record_audio_normal);
        }

        // Read and record-book show the book's total count, while learn-zi and find-zi show the
        // unknown count.
        readTotalCount.setText(String.format(getString(R.string._ge_zi), book.count));
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        recordBookZiCount.setText(String.format(getString(R.string._ge_zi), book.count));

        // Listeners are set again on every redraw, which simply replaces the same listener.
        audioButton.setOnClickListener(this);
        layoutRead.setOnClickListener(this);
        layoutLearnZi.setOnClickListener(this);
        layoutFindZi.setOnClickListener(this);
        layoutRecordBook.setOnClickListener(this);

        // With nothing unknown, the all-known dialog appears instead of the audio. Logged-out
        // users skip the difficulty check and hear the audio.
        if (autoPlay) {
            if (book.getUnknownCount() <= 0) {
                showAllKnownDialog();
            } else {
                if (BookUserMgr.getIns().getUser() != null) {
                    // More than 10 unknown always prompts. From 6 to 10, it prompts only when the
                    // count exceeds half the user's known list. For example, 6 unknown with 8
                    // known (6 > 4) prompts, but with 12 known (6 > 6 is false) the audio plays.
                    int unKnow = book.getUnknownCount();
                    // Too many unknown characters: warn unless a parent has already verified
                    if (!book.isVerify && ((unKnow > 5 && (unKnow > BookUserMgr.getIns().getUser().know.size() / 2)) || unKnow > 10)) {
                        showHardPrompt(book);
                        // Returning here skips the book audio, since the hard prompt plays its own
                        // sound.
                        return;
                    }
                }
                SoundPlayer.getInstance().play(book.audio);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_title_audio) {
            SoundPlayer.getInstance().playWithListener(book.audio, null);
        } else if (id == R.id.cl_book_progress_read) {
            // For a user on the free quota this is false, and the reading screen opens from the
            // dialog's confirm button instead.
            if (checkReadPermission()) {
                startActivity(new Intent(this, ReadPictureBookActivity.class));
            }
        } else if (id == R.id.cl_learn_zi) {
            // Learn-zi checks that step is at least 1, then login, then permission, in that order.
            if (book.step >= 1) {
                if (BookUserMgr.getIns().getUser() == null) {
                    ShareHelper.showLogin(this);
                } else {
                    if (!checkReadPermission()){
                        return;
                    }
                    // When every character is already known, the stage is skipped. The finish
                    // dialog shows and a FIND event is posted, which onBookProgressFinish turns
                    // into step FIND.ordinal() + 1 if that is higher.
                    if (book.getUnknownCount() <= 0) {
                        showFinishDialog();
                        EventBus.getDefault().post(new BookProgressEvent(BookProgress.FIND, BookSession.getCurrentBook()));
                    } else {
                        startActivity(new Intent(this, LearnZiActivity.class));
                    }
                }
            } else {
                ToastUtils2.show("请先完成前面的步骤");
                SoundPlayer.getInstance().playRaw(R.raw.step_prompt);
            }
        } else if (id == R.id.cl_find_zi) {
            // Same sequence as learn-zi, but requiring step of at least 2.
            if (book.step >= 2) {
                if (BookUserMgr.getIns().getUser() == null) {
                    ShareHelper.showLogin(this);
                } else {
                    if (!checkReadPermission()){
                        return;
                    }
                    if (book.getUnknownCount() <= 0) {
                        showFinishDialog();
                        EventBus.getDefault().post(new BookProgressEvent(BookProgress.FIND, BookSession.getCurrentBook()));
                    } else {
                        startActivity(new Intent(this, FindZiActivity.class));
                    }
                }
            } else {
                ToastUtils2.show("请先完成前面的步骤");
                SoundPlayer.getInstance().playRaw(R.raw.step_prompt);
            }
        } else if (id == R.id.cl_record_book) {
            // Record-book checks login before step, so a logged-out user is asked to log in even
            // while the stage is locked.
            if (BookUserMgr.getIns().getUser() == null) {
                ShareHelper.showLogin(this);
            } else {
                if (book.step >= 3) {
                    if (!checkReadPermission()){
                        return;
                    }
                    startActivity(new Intent(this, RecordBookActivity.class));
                } else {
                    ToastUtils2.show("请先完成前面的步骤");
                    SoundPlayer.getInstance().playRaw(R.raw.step_prompt);
                }
            }
        } else if (id == R.id.ll_record_wall) {
            // The record wall opens without any login or step checks.
            startActivity(new Intent(this, RecordWallActivity.class));
        }
    }

    /**
     * Receives completion events from the stage screens. Registration from onStart lasts until
     * onDestroy, so events posted while those screens are in front still arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookProgressFinish(BookProgressEvent event) {
        // The step only moves forward: an event whose ordinal plus one is not above the current
        // step changes nothing but the local save. For example, step 1 and an event with ordinal 1
        // give step 2.
        if (book.step < event.progress.ordinal() + 1) {
            book.step = event.progress.ordinal() + 1;
            updateProgressViews(false);
            reportStep(book.step);
            if (BookUserMgr.getIns().getUser() != null) {
                // Reaching step 1 adds the book's count to the user's read count at most once per
                // activity, because step never drops here.
                if (book.step == 1) {
                    BookUserMgr.getIns().updateReadCount(BookSession.getCurrentBook().count);
                }
            }
        }

        // For logged-in users the local save runs on every event, even when the step did not
        // change.
        if (BookUserMgr.getIns().getUser() != null) {
            ReadProgressDao.saveStep(BookUserMgr.getIns().getUser().uid, book.bid, book.step);//保存bookStep到对应的绘本
        }
    }

    private void fetchBookDetail() {
        // Loading shows here, and a successful reply clears it before any other work.
        showLoading();
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = ApiClient.getCommonParams();
        params.put("bid", book.bid);
        Call<ResponseBody> call = apiService.getBookDetail(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply may arrive after the user has left, in which case touching the views
                // is skipped.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                dismissLoading();
                if (response.body() != null) {
                    try {
                        String json = response.body().string();
                        ApiResult<PictureBook> rst = JSON.parseObject(json, new TypeReference<ApiResult<PictureBook>>() {
                        });
                        if (rst.status.code == 0) {
                            PictureBook detail = rst.info;
                            // Only these fields are copied onto the existing book, so the cover,
                            // title, baseUrl and other fields from the intent stay as they were.
                            book.step = detail.step;
                            book.favor = detail.favor;
                            book.unknow = detail.unknow;
                            // filterNotExistsZi runs after unknow has been replaced, so it works
                            // on the fresh list.
                            book.filterNotExistsZi();
                            book.count = detail.count;
                            book.ques = detail.ques;

                            String sen = rst.sen;
                            Log.i("text", sen);
                            // Sentences arrive as a JSON string in rst.sen and are parsed
                            // separately. Each one then gets the book's baseUrl and bid applied.
                            List<Sentence> list = JsonUtils2.parseArray(sen, Sentence.class);

                            for (Sentence sentence : list) {
                                sentence.addBaseUrl(book.baseUrl, book.bid, false);
                            }

                            // ques may be missing, so the guard skips the loop when it is null or
                            // empty.
                            if (book.ques != null && book.ques.size() > 0) {
                                for (Ques ques : book.ques) {
                                    ques.addBaseUrl(book.baseUrl,book.bid);
                                }
                            }

                            // The parsed sentences go on the session book, where the stage screens
                            // read them.
                            BookSession.getCurrentBook().sen = list;
                            bindBookHeader();
                            updateProgressViews(true);
                            // Preloads the first page's image and audio. An empty sentence list
                            // throws here and lands in the catch, which shows the error view.
                            com.bumptech.glide.Glide.with(context).asBitmap().load(book.sen.get(0).imgUrl).preload();
                            AudioPlayer2.preload(book.sen.get(0).audioUrl);
                        } else {
                            Log.i("onResponse", "" + rst.status.code);
                            showErrorView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                showErrorView();
            }
        });
    }

    /**
     * A non-cancelable, single-button notice shown instead of auto-play when nothing is unknown.
     * Its button only closes it.
     */
    private void showAllKnownDialog() {
        new AlertDialogs.Builder(this)
                .setTitle(R.string.hint)
                .setCancelable(false)
                .setSingleButton(true)
                .setAudio(R.raw.all_know)
                .setMessageRes(R.string.all_know2)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shown when a learn-zi or find-zi tap finds nothing unknown. The caller posts the progress
     * event right after.
     */
    private void showFinishDialog() {
        new AlertDialogs.Builder(this)
                .setTitle(R.string.hint)
                .setMessageRes(R.string.all_know)
                .setSingleButton(true)
                .setAudio(R.raw.all_know2)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Both buttons close the prompt, and it cannot be cancelled, so the user must choose. The
     * positive one leaves the activity. The negative one asks a parent to verify through
     * showVerifyPopup.
     */
    private void showHardPrompt(final PictureBook book) {
        new AlertDialogs.Builder(context)
                .setTitle(R.string.hint)
                .setMessage("这篇绘本生字较多，读起来可能会有挑战性，暂时不建议阅读,快去读一读推荐的绘本吧！")
                .setCancelable(false)
                .setSingleButton(false)
                .setAudio(R.raw.hard_prompt)
                .setPositiveText("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeText("家长陪读", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showVerifyPopup(book);
                    }
                })
                .create()
                .show();
    }

    /**
     * Built once, and its listeners keep the book passed on the first call. A wrong answer leaves
     * the popup open. A correct one sets isVerify, which stops later hard prompts for this book,
     * and then dismisses. Any dismissal without verification finishes the activity.
     */
    private void showVerifyPopup(PictureBook book) {
        if (verifyPopup == null) {
            verifyPopup = new VerifyDialog(context);
            verifyPopup.setOnOptionClickedListener(new VerifyView.OnOptionClickedListener() {
                @Override
                public void onAnswered(boolean correct) {
                    if (!correct) {
                        return;
                    }
                    book.isVerify = true;
                    verifyPopup.dismiss();
                }
            });

            verifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!book.isVerify) {
                        finish();
                    }
                }
            });
        }
        verifyPopup.show(getWindow().getDecorView());
    }

    /**
     * Sends the step to the server when the session book's step is not above it. The reply and any
     * failure are ignored, while the local save in onBookProgressFinish runs regardless.
     */
    private void reportStep(int step) {
        if (BookSession.getCurrentBook().step <= step) {
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            Map<String, Object> params = ApiClient.getCommonParams();
            params.put("bid", BookSession.getCurrentBook().bid);

            params.put("step", step);

            Call<ApiResult> call = apiService.updateStep(params);
            call.enqueue(new Callback<ApiResult>() {
                @Override
                public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {

                }

                @Override
                public void onFailure(Call<ApiResult> call, Throwable t) {

                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(UserEvents.UserLoginEvent event) {
        for (int k : BookUserMgr.getIns().getUser().know) {
            BookSession.getCurrentBook().filter(k);
        }
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKnowChanged(UserEvents.KnowChangedEvent event) {
        for (int k : BookUserMgr.getIns().getUser().know) {
            BookSession.getCurrentBook().filter(k);
        }
        learnZiCount.setText(String.format(getString(R.string._ge_sheng_zi), BookSession.getCurrentBook().getUnknownCount()));
        findZiCount.setText(String.format(getString(R.string._ge_sheng_zi), BookSession.getCurrentBook().getUnknownCount()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returning from another screen makes this activity's book the session book again, since the
     * stage screens and event handlers read BookSession.
     */
    @Override
    public void onResume() {
        super.onResume();
        BookSession.setCurrentBook(book);// 刷新为当前绘本数据
    }

}
