/*
 * Runs a paged self-check over the character list from testzi.json: the child taps characters on a
 * 16-cell grid page by page, and the marked ids are uploaded at the end. Each TestHanzi's test
 * field (0 or 1) is the only answer state, and the adapter, select-all box, page label and submit
 * step all read hanziList through page and pageSize. Page changes save the page and the list to
 * AppPrefs, so a later visit can offer to continue. A 10-second idle message opens a timeout
 * dialog whose continue option starts a 5-second countdown that advances the page by itself, and
 * taps cancel that countdown.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.TestHanzi;
import com.melnodex.games.aiword.ui.model.TestHanziResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.utils.AppPrefs;
import com.melnodex.games.aiword.utils.AssetUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import events.UserEvents;

public class TestThousandActivity extends ToolbarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final int ONE_SECOND_MS = 1000;
    private static final int IDLE_TIMEOUT_MS = 10 * 1000;

    private GridView hanziGrid;
    private List<TestHanzi> hanziList;
    private HanziGridAdapter adapter;
    private CheckBox selectAllCheck;

    private TextView pageIndicator;
    private ImageView lastPageButton;
    private ImageView nextPageButton;
    private TextView promptText;
    private ConstraintLayout countdownLayout;
    private TextView countdownText;

    private int page = 0;
    /**
     * All page math uses this value: page p covers list indexes p*pageSize through
     * p*pageSize+pageSize-1.
     */
    private int pageSize = 16;//每页个数

    /**
     * Seconds left in the auto-advance countdown. startCountdown resets it to 5, and each tick
     * decrements it.
     */
    private int countdownSeconds = 5;
    private int answeredCount;
    private int correctCount;

    /**
     * Non-null only while a countdown runs. cancelCountdown cancels and nulls it, and
     * startCountdown calls cancelCountdown first, so two timers never tick at once.
     */
    private Timer countdownTimer = null;

    /**
     * Stops a second submitResult from starting while an upload is pending, for example when both
     * the countdown on the last page and the finish dialog call it. Both upload callbacks clear
     * it.
     */
    private boolean submitting = false;

    /**
     * Idle timeout handler: the timeout asks whether to restart or go on.
     */
    private Handler idleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Every message that reaches this handler opens the dialog. The what value posted by
            // resetIdleTimer is not checked.
            showTimeoutDialog();
        }
    };

    /**
     * Both timers are stopped before the upload, so neither a countdown tick nor the idle dialog
     * can fire during the request. On success the activity finishes and a UserInitEvent is posted
     * on EventBus. On failure the flag is cleared so the user can try again.
     */
    private void submitResult() {
        if (submitting) {
            return;
        }
        submitting = true;
        cancelCountdown();
        cancelIdleTimer();

        if (BookUserMgr.getIns().getUser() != null) {
            showLoading();
            // Ids are collected from the whole list, not only the current page, so marks made on
            // earlier pages are included.
            List<Integer> ids = collectTestedIds();
            BookUserMgr.getIns().updateWord(ids, true, new BookUserMgr.OnActionListener() {
                @Override
                public void onActionFailed() {
                    submitting = false;
                    dismissLoading();
                    ToastUtils2.showToast("上传测试结果失败请重试。");
                }

                @Override
                public void onActionSuccess(ApiResult result) {
                    submitting = false;
                    finish();
                    EventBus.getDefault().post(new UserEvents.UserInitEvent());
                }
            });
        } else {
            showLoginPrompt();
        }

    }

    /**
     * Returns the ids of all characters with test == 1, in list order. If nothing is marked, it
     * returns an empty list.
     */
    private List<Integer> collectTestedIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < hanziList.size(); i++) {
            TestHanzi hanzi = hanziList.get(i);
            if (hanzi.test == 1) {
                ids.add(hanzi.id);
            }
        }

        return ids;
    }

    private int countTested() {
        int count = 0;
        for (int i = 0; i < hanziList.size(); i++) {
            TestHanzi hanzi = hanziList.get(i);
            if (hanzi.test == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts the marks from the start of the given page up to the start of the next page, stopping
     * early at the end of the list. With 40 characters and page 2, only indexes 32 to 39 are
     * checked.
     */
    private int countTestedOnPage(int page) {
        int count = 0;
        int start = page * pageSize;
        int end = start + pageSize;
        for (int i = start; i < end; i++) {
            if (i >= hanziList.size()) {
                break;
            }
            TestHanzi hanzi = hanziList.get(i);
            if (hanzi.test == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * The box shows checked only when every character on the current page has test 1, and the scan
     * stops at the first 0. A page with no items leaves it checked.
     */
    private void refreshSelectAllCheck() {
        int start = page * pageSize;
        int end = start + pageSize;
        boolean checkResult = true;
        for (int i = start; i < end; i++) {
            if (i >= hanziList.size()) {
                break;
            }

            TestHanzi hanzi = hanziList.get(i);
            if (hanzi.test == 0) {
                checkResult = false;
                break;
            }
        }

        // The listener is detached while the state is set, because onCheckedChanged would
        // otherwise rewrite every mark on the page to match the box.
        selectAllCheck.setOnCheckedChangeListener(null);
        selectAllCheck.setChecked(checkResult);
        selectAllCheck.setOnCheckedChangeListener(this);

    }

    /**
     * Shows a 1-based inclusive range. With 40 characters, page 2 gives start 33 and end 48, and
     * the end is clamped to 40, so the label reads "33-40".
     */
    private void updatePageIndicator() {
        int start = page * pageSize + 1;
        int end = start + pageSize - 1;
        if (end >= hanziList.size()) {
            end = hanziList.size();
        }
        pageIndicator.setText(start + "-" + end);
    }

    private void refreshPage() {
        refreshSelectAllCheck();
        updatePageIndicator();

        lastPageButton.setVisibility(View.VISIBLE);
        nextPageButton.setVisibility(View.VISIBLE);

        if (page == 0) {
            lastPageButton.setVisibility(View.GONE);
        }
        // (size + 15) / 16 - 1 is the last page index. For 40 items, (40 + 15) / 16 - 1 = 2, so
        // the next arrow is hidden on page 2.
        if (page == (hanziList.size() + (pageSize - 1)) / pageSize - 1) {
            nextPageButton.setVisibility(View.GONE);
        }
    }

    private boolean canAdvance() {
        return true;
    }

    /**
     * Moving on from the last page saves progress and submits instead of turning the page.
     * Otherwise it steps forward one page, redraws, saves and restarts the idle timer.
     */
    private void nextPage() {
        // The last page index by ceiling division, as in refreshPage.
        if (page >= (hanziList.size() + (pageSize - 1)) / pageSize - 1) {
            saveProgress();
            submitResult();
            return;
        }
        if (canAdvance()) {
            page++;
            if (page >= (hanziList.size() + (pageSize - 1)) / pageSize - 1) {
                page = (hanziList.size() + (pageSize - 1)) / pageSize - 1;
            }

            adapter.notifyDataSetChanged();
            refreshPage();
            saveProgress();
            resetIdleTimer();
        }
    }

    /**
     * Clears the marks on every page, then hides and stops the countdown. goToPage(0) redraws,
     * saves the cleared state over any saved progress and restarts the idle timer.
     */
    private void resetTest() {
        for (int i = 0; i < hanziList.size(); i++) {
            hanziList.get(i).test = 0;
        }
        answeredCount = 0;
        correctCount = 0;
        countdownLayout.setVisibility(View.INVISIBLE);
        cancelCountdown();
        goToPage(0);
    }

    /**
     * The saved list replaces hanziList, so the adapter and every counter now read the restored
     * marks. The saved page is used as it is, without clamping.
     */
    private void restoreResult(TestHanziResult result) {
        page = result.page;
        hanziList = result.testHanziList;
        adapter.notifyDataSetChanged();
        refreshPage();
    }

    /**
     * The whole list is stored together with the current page, so the saved result holds the marks
     * of every page.
     */
    private void saveProgress() {
        TestHanziResult result = new TestHanziResult();
        result.page = page;
        result.testHanziList = hanziList;

        AppPrefs.saveTestResult(result);
    }

    /**
     * Cancelling before posting keeps at most one idle message pending, so the 10-second window
     * restarts from the latest action.
     */
    private void resetIdleTimer() {
        cancelIdleTimer();
        idleHandler.sendEmptyMessageDelayed(1000, IDLE_TIMEOUT_MS);
    }

    /**
     * Restart clears all marks. Continue starts the 5-second countdown, after which the page turns
     * by itself. No idle message is pending while the dialog is open, because the one that opened
     * it has already been handled.
     */
    private void showTimeoutDialog() {
        new AlertDialogs.Builder(this).setTitle(R.string.tips).setMessage(R.string.test_hanzi_timeout)
                .setCancelable(false).setOutsideCancelable(false).setLottieRes(R.raw.test_timeout)
                .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        resetTest();
                    }
                }).setNegativeButton(R.string.continue_test_hanzi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startCountdown();
                    }
                }).setOutsideCancelable(false).create().show();
    }

    /**
     * Swaps the test panel for the login panel. In onClick, the login button only finishes the
     * activity.
     */
    private void showLoginPrompt() {
        findViewById(R.id.ll_test).setVisibility(View.GONE);
        findViewById(R.id.ll_goto_login).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    private boolean forMain = false;
    private boolean firstTest = false;
    private AlertDialogs tipDialog = null;

    /**
     * On a first test, Back also posts UserInitEvent, the same event submitResult posts after a
     * successful upload.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (firstTest) {
            EventBus.getDefault().post(new UserEvents.UserInitEvent());
        }
    }

    /**
     * Sets every character on the current page to the box's state, overwriting single taps. For
     * example, checking the box on page 0 marks indexes 0 to 15, and other pages are left alone.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int start = page * pageSize;
        int end = start + pageSize;
        for (int i = start; i < end; i++) {
            if (i >= hanziList.size()) {
                break;
            }
            hanziList.get(i).test = checked ? 1 : 0;
        }
        adapter.notifyDataSetChanged();
        resetIdleTimer();
        cancelCountdown();
    }

    /**
     * The idle timer stays off while this dialog is open. Cancel restarts it, and restart reaches
     * it through resetTest and goToPage.
     */
    private void showRetryDialog() {
        cancelIdleTimer();
        new AlertDialogs.Builder(this).setTitle(R.string.tips).setMessage(R.string.restart_test_prompt)
                .setCancelable(false).setLottieRes(R.raw.retest_prompt)
                .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        resetTest();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        resetIdleTimer();
                    }
                }).setOutsideCancelable(false).create().show();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_last_page) {// 上一页
            goToPage(page - 1);
            cancelCountdown();
        } else if (viewId == R.id.iv_next_page) {// 下一页
            // Cancelling first means a pending countdown tick cannot call nextPage a second time.
            cancelCountdown();
            nextPage();
        } else if (viewId == R.id.tv_retry) {
            showRetryDialog();
        } else if (viewId == R.id.btn_login) {
            finish();
        } else if (viewId == R.id.fl_finish_test) {
            // The idle timer stays off while the finish dialog shows. The cancel buttons only
            // dismiss the dialog and do not restart it.
            cancelIdleTimer();
            if (BookUserMgr.getIns().getUser() != null) {
                // A logged-in user gets a 10-second confirmation because the result cannot be
                // retaken.
                new AlertDialogs.Builder(this).setCancelable(true).setTitleText("重要提示").setLottieRes(R.raw.finish_test_prompt)
                        .setCountdown(10).setOutsideCancelable(true)
                        .setMessage("孩子独立完成测试，能让我们提供更准确的阅读方案。提交结果后将无法重新测试，确定结束吗？")
                        .setPositiveButton("确定结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                submitResult();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            } else {
                // Without a user, confirming still calls submitResult, which shows the login panel
                // instead of uploading. In this dialog the negative button confirms and the
                // positive button cancels.
                new AlertDialogs.Builder(this).setCancelable(true).setTitleText("温馨提示").setLottieRes(R.raw.finish_test_prompt2)
                        .setOutsideCancelable(true)
                        .setMessage("确定结束吗？")
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                submitResult();
                            }
                        })
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            }

        }
    }

    /**
     * The first tick comes one second after scheduling, then one every second. Each tick moves to
     * the UI thread, because Timer runs its tasks on its own thread. Starting from 5, the fifth
     * tick reaches 0, stops the timer and calls nextPage, which submits when already on the last
     * page.
     */
    private void startCountdown() {
        cancelCountdown();
        countdownSeconds = 5;
        countdownLayout.setVisibility(View.VISIBLE);
        countdownText.setText("" + countdownSeconds);
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A Runnable already queued on the UI thread can still run after onDestroy
                        // has cancelled the timer, so ticks that arrive after destruction are
                        // skipped.
                        if (!isDestroyed()) {
                            countdownSeconds--;
                            countdownText.setText("" + countdownSeconds);
                            if (countdownSeconds <= 0) {
                                cancelCountdown();
                                nextPage();
                                countdownLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                });
            }
        }, ONE_SECOND_MS, ONE_SECOND_MS);
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // The overlay is hidden even when no timer was running, so calling this also just clears
        // the countdown display.
        countdownLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Every direct page jump passes through here and ends by redrawing, saving progress and
     * restarting the idle timer.
     */
    private void goToPage(int targetPage) {
        page = targetPage;
        // Clamps to the range from 0 up to the last page, so last-page requests and negative page
        // numbers are both held in range.
        if (page >= (hanziList.size() + (pageSize - 1)) / pageSize - 1) {
            page = (hanziList.size() + (pageSize - 1)) / pageSize - 1;
        } else if (page < 0) {
            page = 0;
        }
        // notifyDataSetChanged makes the grid call getCount and getView again for the new page
        // window.
        adapter.notifyDataSetChanged();
        refreshPage();
        saveProgress();
        resetIdleTimer();
    }

    private void cancelIdleTimer() {
        idleHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_thousand);
        forMain = getIntent().getBooleanExtra("for_main", false);
        firstTest = getIntent().getBooleanExtra("first_test", false);
        Log.i("forMain", "" + forMain);

        // On a first test the back button is hidden, so leaving the screen goes through the finish
        // or submit paths or the system Back key.
        if (firstTest) {
            backButton.setVisibility(View.GONE);
        }

        hanziGrid = findViewById(R.id.gv_hanzi);
        pageIndicator = findViewById(R.id.tv_hanzi_count);
        lastPageButton = findViewById(R.id.iv_last_page);
        nextPageButton = findViewById(R.id.iv_next_page);
        promptText = findViewById(R.id.tv_text_prompt);
        countdownLayout = findViewById(R.id.cl_countdown);
        countdownText = findViewById(R.id.tv_countdown_time);

        // The list is parsed before the adapter is set, because getCount reads hanziList.size().
        hanziList = JsonUtils2.parseList(AssetUtils.readAsset(this, "testzi.json"), TestHanzi.class);

        hanziGrid.setAdapter(adapter = new HanziGridAdapter());

        selectAllCheck = findViewById(R.id.cb_all_know);

        hanziGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position counts from the start of the page, so adding page*pageSize
                // gives the list index. For example, cell 3 on page 1 is index 19.
                int index = page * pageSize + i;
                if (index < hanziList.size()) {
                    TestHanzi hanzi = hanziList.get(index);
                    if (hanzi.test == 0) {
                        hanzi.test = 1;
                    } else {
                        hanzi.test = 0;
                    }

                    adapter.notifyDataSetChanged();
                    // Detaching the listener stops the refresh from firing onCheckedChanged and
                    // overwriting the page's marks.
                    selectAllCheck.setOnCheckedChangeListener(null);
                    refreshSelectAllCheck();
                    selectAllCheck.setOnCheckedChangeListener(TestThousandActivity.this);
                    resetIdleTimer();
                }


                cancelCountdown();
            }
        });

        refreshPage();
        String prompt = getString(R.string.test_hanzi_prompt);
        String green = getString(R.string.green);
        promptText.setText(TimeUtils.highlightText(prompt, ContextCompat.getColor(this, R.color.c_23bf4d), green));

        nextPageButton.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);
        selectAllCheck.setOnCheckedChangeListener(this);
        findViewById(R.id.fl_finish_test).setOnClickListener(this);
        findViewById(R.id.tv_retry).setOnClickListener(this);

        SoundPlayer.getInstance().play(R.raw.test_zi, null);

        // If a saved result exists, the user chooses. Restart keeps the freshly loaded list, and
        // the saved result stays in AppPrefs until the next save replaces it. Continue restores
        // the saved page and marks. In both cases the idle timer starts only after the dialog is
        // answered.
        TestHanziResult result = AppPrefs.getTestResult();
        if (result != null) {
            new AlertDialogs.Builder(this).setTitle(R.string.tips).setMessage(R.string.has_test_hanzi_result)
                    .setCancelable(false).setOutsideCancelable(false).setLottieRes(R.raw.continue_test_prompt)
                    .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            resetIdleTimer();
                            SoundPlayer.getInstance().play(R.raw.test_zi, null);
                        }
                    }).setNegativeButton(R.string.continue_test_hanzi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            restoreResult(result);
                            resetIdleTimer();
                            SoundPlayer.getInstance().play(R.raw.test_zi, null);
                        }
                    }).create().show();
        } else {
            resetIdleTimer();
        }
    }

    /**
     * Stopping both timers here keeps idle dialogs and countdown ticks from reaching views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (idleHandler != null) {
            idleHandler.removeCallbacksAndMessages(null);
        }
        cancelCountdown();
    }

    /**
     * Shows the current page of hanziList directly, reading the shared list each time it draws.
     */
    private class HanziGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns pageSize for a full page and the remainder on the last page. With 40 items,
            // page 2 gives 40 - 32 = 8 cells.
            int count = page * pageSize;
            if (hanziList.size() - count >= pageSize) {
                return pageSize;
            } else {
                return hanziList.size() - count;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled cell is reused as it is, so every branch below must set its own image
                // and visibility.
                view = LayoutInflater.from(context).inflate(R.layout.item_test_hanzi, null);
            }

            ImageView bgTest = view.findViewById(R.id.iv_bg_test);
            TextView textView = view.findViewById(R.id.tv_test_hanzi);

            // Uses the same page offset as the click handler. A position past the end of the list
            // renders an invisible cell.
            int index = page * pageSize + i;
            if (index < hanziList.size()) {
                TestHanzi testHanzi = hanziList.get(index);
                if (testHanzi.test == 0) {
                    bgTest.setImageResource(R.drawable.bg_test_hanzi_normal);
                } else if (testHanzi.test == 1) {
                    bgTest.setImageResource(R.drawable.bg_test_hanzi_known);
                }
                textView.setText(testHanzi.word);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
