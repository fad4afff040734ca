/*
 * Robolectric tests that drive the picture-book screens through whole user journeys. A reader is
 * prepared through BookUserMgr in growing steps: signIn, then named for a profile, then
 * readyReader for a finished placement test with two known characters. The tests open activities
 * with the inherited open, click views by id and wait on LocalServers.settle or settleUntil. They
 * then assert on BookUserMgr's user, started intents, toasts, dialogs and adapter data. Static
 * helpers walk view trees: collect gathers RecyclerArrayAdapter data, collectTexts gathers
 * TextView texts, and tabsWith and listOf find a tab strip or list by its content.
 * BookUserMgr.getIns() holds one user shared by all calls, so most tests set up their reader
 * first.
 */
package com.melnodex.games.aiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.ReadPictureBookActivity;
import com.melnodex.games.aiword.ui.activity.SelectBirthdayActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserinfoActivity;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandResultActivity;
import com.melnodex.games.aiword.ui.activity.favor.MyFavorBookActivity;
import com.melnodex.games.aiword.ui.activity.grow.GrowRecordActivity;
import com.melnodex.games.aiword.ui.activity.history.BookHistoryActivity;
import com.melnodex.games.aiword.ui.activity.main.BookMainActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Picture books and characters: start, sign-in, profile, placement test, reading home, practice;
 * reading a book, its VIP rule, favourites, history, growth, recording, works wall, honours, awards, order.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBooksTest extends PictureBooksScreens {

    /** The program's own server sign-in (what LoginActivity's path ends in) as reader openId. */
    static User signIn(String openId) throws Exception {
        // AiWordApp's instance is obtained before any BookUserMgr call.
        AiWordApp.getInstance();
        AtomicBoolean done = new AtomicBoolean();
        // The first argument is the openId with a union- prefix; for example, reader-vip gives
        // union-reader-vip. The third argument is an empty string.
        BookUserMgr.getIns().login("union-" + openId, openId, "", new BookUserMgr.LoginListener() {
            public void onStartLogin() {
            }

            public void onLoginSuccess(User user) {
                // Success and failure both set done, so the wait ends either way; signIn does not
                // check which, and returns whatever user BookUserMgr then holds.
                done.set(true);
            }

            public void onLoginFailed(int code) {
                done.set(true);
            }
        });
        // The condition given to settleUntil is that one of the login callbacks has run.
        LocalServers.settleUntil(done::get);
        return BookUserMgr.getIns().getUser();
    }

    /** A reader with a profile who has not taken the placement test. */
    static AtomicBoolean named(String openId) throws Exception {
        signIn(openId);
        AtomicBoolean done = new AtomicBoolean();
        BookUserMgr.OnActionListener l = new BookUserMgr.OnActionListener() {
            public void onActionSuccess(ApiResult result) {
                done.set(true);
            }

            public void onActionFailed() {
                done.set(true);
            }
        };
        // The name is built from the openId (Reader reader-test) and 0 is passed as the third
        // argument; as in signIn, either callback ends the wait.
        BookUserMgr.getIns().updateUserinfo("", "Reader " + openId, 0, "2020-03-01", l);
        LocalServers.settleUntil(done::get);
        // The flag is reset and returned so that the caller can reuse it for its own next wait, as
        // readyReader does.
        done.set(false);
        return done;
    }

    /** A reader with a profile who has taken the placement test, knowing characters 1001 and 1002. */
    static User readyReader(String openId) throws Exception {
        AtomicBoolean done = named(openId);
        // Characters 1001 and 1002 are the ones later tests rely on: finding characters asks
        // exactly these two, and the hard-book test counts on only two being known.
        BookUserMgr.getIns().updateWord(Arrays.asList(1001, 1002), true, new BookUserMgr.OnActionListener() {
            public void onActionSuccess(ApiResult result) {
                done.set(true);
            }

            public void onActionFailed() {
                done.set(true);
            }
        });
        LocalServers.settleUntil(done::get);
        return BookUserMgr.getIns().getUser();
    }

    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the one after it; null means nothing was started, which tests use to assert that no
        // screen opened.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void collect(View v, List<Object> out) {
        // Data of every RecyclerArrayAdapter-backed list is added, and the walk continues into
        // every child, so all lists on a screen land in out in tree order; callers filter by type
        // afterwards.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof RecyclerArrayAdapter) {
            out.addAll(((RecyclerArrayAdapter<?>) ((RecyclerView) v).getAdapter()).getAllData());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void splashLeadsANewUserThroughSignInToTheProfile() throws Exception {
        SplashActivity splash = open(SplashActivity.class, null);
        // The privacy dialog is the latest dialog right after the splash opens; agreeing leads on
        // to the login screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        Screenshot.write(privacy.getWindow().getDecorView(), "a_privacy");
        privacy.findViewById(com.melnodex.child.games.babysong.R.id.bt_agree).performClick();
        LocalServers.settle(700);
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = open(LoginActivity.class, login);
        Screenshot.write(activity.getWindow().getDecorView(), "a_login");
        activity.findViewById(R.id.ll_wechat_login).performClick();
        LocalServers.settle(300);
        assertNull(BookUserMgr.getIns().getUser()); // the policy box is not ticked
        ((CheckBox) activity.findViewById(R.id.cb_policy)).setChecked(true);
        activity.findViewById(R.id.ll_wechat_login).performClick();
        // Waits until a user exists, then settles a little longer so that the screen can start its
        // next activity.
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser() != null);
        LocalServers.settle(200);
        User user = BookUserMgr.getIns().getUser();
        // The WeChat sign-in yields this uid, the same one
        // signingInFromAVipBooksLoginReloadsTheLibrary prepares with readyReader.
        assertEquals("weixin-openid-0001", user.uid);
        assertEquals("http://cdn.example/chineseAI/", user.baseUrl);
        // A reader without a profile is sent to the profile screen, and the login screen finishes.
        assertEquals(SettingUserinfoActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileRefusesATakenNameThenAsksTheBirthday() throws Exception {
        signIn("reader-profile");
        SettingUserinfoActivity activity = open(SettingUserinfoActivity.class, null);
        Screenshot.write(activity.getWindow().getDecorView(), "a_profile");
        activity.findViewById(R.id.bt_next_step).performClick();
        // Without a gender chosen, the next step only shows the gender toast.
        assertEquals(activity.getString(R.string.please_select_gender), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cl_girl).performClick();
        ((EditText) activity.findViewById(R.id.et_nickname)).setText("Duoduo"); // a reader of the data file
        activity.findViewById(R.id.bt_next_step).performClick();
        // The rejection toast is awaited by its exact text; the assertion after it repeats the
        // check once the wait has ended.
        LocalServers.settleUntil(() -> "昵称不合规！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("昵称不合规！", ShadowToast.getTextOfLatestToast());
        // The rejected name starts no screen.
        assertNull(started(activity));

        ((EditText) activity.findViewById(R.id.et_nickname)).setText("Tiantian");
        activity.findViewById(R.id.bt_next_step).performClick();
        LocalServers.settleUntil(activity::isFinishing);
        Intent birthday = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectBirthdayActivity.class.getName(), birthday.getComponent().getClassName());
        // The girl card clicked above travels as sex 1 in the intent for the birthday screen.
        assertEquals(1, birthday.getIntExtra("sex", -1));

        SelectBirthdayActivity select = open(SelectBirthdayActivity.class, birthday);
        Screenshot.write(select.getWindow().getDecorView(), "a_birthday");
        select.findViewById(R.id.tv_ok).performClick();
        LocalServers.settleUntil(select::isFinishing);
        assertEquals("Tiantian", BookUserMgr.getIns().getUser().name);
        assertEquals(1, BookUserMgr.getIns().getUser().sex);
        Intent test = shadowOf(select).getNextStartedActivity(); // the test on top of the reading home
        assertEquals(TestThousandActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getBooleanExtra("first_test", false));
        // The test intent was already taken off the queue above, so started returns the intent
        // after it, the reading home.
        assertEquals(BookMainActivity.class.getName(), started(select));
    }

    @Test
    public void placementTestAnswersReachTheServerAndShowInTheResult() throws Exception {
        named("reader-test");
        Intent intent = new Intent().putExtra("first_test", true);
        TestThousandActivity activity = open(TestThousandActivity.class, intent);
        GridView grid = activity.findViewById(R.id.gv_hanzi);
        for (int i = 0; i < 3; i++) {
            // Marks the first three characters of the grid; performItemClick is given a view built
            // by the adapter for that position.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
        }
        View next = activity.findViewById(R.id.iv_next_page);
        // Clicks next until the button hides, which happens on the last page.
        while (next.getVisibility() == View.VISIBLE) {
            next.performClick();
        }
        activity.findViewById(R.id.fl_finish_test).performClick(); // on the last page: finish, through its dialog
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cancel), finish.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button is checked only after ten seconds of main-looper time have passed,
        // so its label is the one shown after the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // its 10 s countdown
        assertEquals("确定结束", finish.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LocalServers.settleUntil(activity::isFinishing);
        User user = BookUserMgr.getIns().getUser();
        // A named reader starts with no known characters, so the three picks are exactly what the
        // user now holds, and istest marks the test as taken.
        assertEquals(Arrays.asList(1001, 1002, 1003), user.know);
        assertEquals(1, user.istest);

        // Signing in again reloads the user, so the same list shows that it was kept by the server
        // and not only in memory.
        User again = signIn("reader-test"); // the server kept them
        assertEquals(Arrays.asList(1001, 1002, 1003), again.know);
        BookMainActivity main = open(BookMainActivity.class, null); // mine: "识字成就" shows the result
        main.findViewById(R.id.tab_mine).performClick();
        LocalServers.settle(300);
        // Drops intents started while the home and its mine tab opened, so the next intent read is
        // the one the grid item starts.
        shadowOf(main).clearNextStartedActivities();
        ((GridView) main.findViewById(R.id.gv_btns)).performItemClick(null, 5, 0);
        TestThousandResultActivity result = open(TestThousandResultActivity.class, shadowOf(main).getNextStartedActivity());
        // The result text is read from the first child of the first child of the content view.
        String text = String.valueOf(((TextView) ((ViewGroup) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText());
        // The three known characters appear in the result's opening count.
        assertTrue(text, text.startsWith("识字量：3 个"));
    }

    @Test
    public void anIdleTestAsksToRestartOrGoOn() throws Exception {
        TestThousandActivity activity = open(TestThousandActivity.class, new Intent().putExtra("first_test", true));
        // Ten idle seconds on the main looper, with no answer picked, bring up the timeout dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeout.isShowing());
        assertEquals(activity.getString(R.string.test_hanzi_timeout), shadowOf(timeout).getMessage().toString());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // restart
        // Runs the pending main-looper work so that the dialog's dismissal takes effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timeout.isShowing());
        activity.findViewById(R.id.fl_finish_test).performClick(); // signed out: finishing asks to sign in
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LocalServers.settle(100);
        // Screenshot.assertLaidOut is given the decor view and the sign-in button shown after the
        // dialog's negative choice.
        Screenshot.assertLaidOut(activity.getWindow().getDecorView(), activity.findViewById(R.id.btn_login));
        Screenshot.write(activity.getWindow().getDecorView(), "a_test_sign_in");
    }

    @Test
    public void anIdleTestGoesOnToItsLastPageAndHandsIn() throws Exception {
        named("reader-idle");
        TestThousandActivity activity = open(TestThousandActivity.class, new Intent().putExtra("first_test", true));
        View next = activity.findViewById(R.id.iv_next_page);
        while (next.getVisibility() == View.VISIBLE) {
            next.performClick();
        }
        // On the last page the range label reads 33-48.
        assertEquals("33-48", ((TextView) activity.findViewById(R.id.tv_hanzi_count)).getText().toString()); // 48 characters
        LocalServers.settle(100); // laid out again
        Screenshot.write(activity.getWindow().getDecorView(), "a_test_last_page");
        // Ten idle seconds on the last page bring the timeout dialog back; its negative button is
        // chosen there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // go on: a 5 s countdown
        LocalServers.settleUntil(activity::isFinishing);
        assertEquals("33-48", ((TextView) activity.findViewById(R.id.tv_hanzi_count)).getText().toString());
        // The test is recorded as taken even though no character was picked.
        assertEquals(1, BookUserMgr.getIns().getUser().istest); // handed in
    }

    @Test
    public void readingHomeShowsTheServersBooks() throws Exception {
        readyReader("reader-home");
        BookMainActivity activity = open(BookMainActivity.class, null);
        List<Object> books = new ArrayList<>();
        // Clears books before each attempt so retries do not count twice, and drops every
        // non-PictureBook item, since other lists on the home screen are collected as well; the
        // wait ends at six books.
        LocalServers.settleUntil(() -> {
            books.clear();
            collect(activity.getWindow().getDecorView(), books);
            books.removeIf(b -> !(b instanceof PictureBook)); // the works wall's recordings load too
            return books.size() >= 6;
        });
        List<String> titles = new ArrayList<>();
        for (Object b : books) {
            titles.add(((PictureBook) b).title);
        }
        assertTrue(titles.toString(), titles.contains("Kitten Goes Fishing") && titles.contains("Moon in the Sky"));
        PictureBook moral = (PictureBook) books.get(titles.indexOf("People Are Born Good"));
        assertEquals(Arrays.asList(1039), moral.unknow); // 1001 is known: not new to this reader
        // The cover's relative path has been prefixed with the base URL the signed-in user
        // carries.
        assertTrue(moral.cover.startsWith("http://cdn.example/chineseAI/book/70005"));
        Screenshot.write(activity.getWindow().getDecorView(), "a_reading_home");

        activity.findViewById(R.id.tab_library).performClick();
        LocalServers.settleUntil(() -> !parkBooks(activity).isEmpty()); // the first tab: a collection's books
        assertEquals("Kitten Goes Fishing", ((PictureBook) parkBooks(activity).get(0)).title); // of "Animal Friends"
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Accepts the collection title either as one text view's whole text or inside any of them.
        assertTrue(texts.toString(), texts.contains("Classics") || texts.toString().contains("Classics"));
        LocalServers.settle(300);
        Screenshot.write(activity.getWindow().getDecorView(), "a_library");
    }

    @Test
    public void aCollectionListsItsBooks() throws Exception {
        readyReader("reader-collect");
        BookMainActivity activity = open(BookMainActivity.class, null);
        activity.findViewById(R.id.tab_library).performClick();
        LocalServers.settle(500);
        // Finds the tab strip that contains Classics and clicks its second tab, which lists the
        // collections.
        tabsWith(activity.getWindow().getDecorView(), "Classics").getTabAt(1).view.performClick(); // its collections
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the condition keeps the found list in list[0] for later use; an
        // array is used because a lambda can only capture effectively final locals.
        LocalServers.settleUntil(() -> (list[0] = listOf(activity.getWindow().getDecorView(),
                c -> c instanceof BookCollect && "Three Character Classic".equals(((BookCollect) c).title))) != null);
        Screenshot.write(activity.getWindow().getDecorView(), "a_collections");
        // Measures and lays the list out at 480 by 800 by hand so that
        // findViewHolderForAdapterPosition(0) has a holder to return.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 800);
        // Clears earlier intents so the next one read is the collection the clicked row starts.
        shadowOf(activity).clearNextStartedActivities();
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        com.melnodex.games.aiword.ui.activity.collect.CollectBookActivity collection =
                open(com.melnodex.games.aiword.ui.activity.collect.CollectBookActivity.class, shadowOf(activity).getNextStartedActivity());
        List<Object> books = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            books.clear();
            collect(collection.getWindow().getDecorView(), books);
            return !books.isEmpty();
        });
        // The collection's first book and its title bar both show what the clicked collection
        // holds.
        assertEquals("People Are Born Good", ((PictureBook) books.get(0)).title);
        assertEquals("Three Character Classic", ((TextView) collection.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The books that the library's first tab lists beside its collections. */
    static List<Object> parkBooks(Activity a) {
        List<Object> out = new ArrayList<>();
        // Collects from the parent of the collections list, so lists beside it are included;
        // without that list on screen the result is empty.
        View collections = a.findViewById(R.id.rv_picture_book_classify);
        if (collections != null) {
            collect((View) collections.getParent(), out);
        }
        out.removeIf(b -> !(b instanceof PictureBook));
        return out;
    }

    static TabLayout tabsWith(View v, String text) {
        List<String> texts = new ArrayList<>();
        collectTexts(v, texts);
        // A tab strip matches when any text in its subtree equals text; otherwise the children are
        // searched depth first and the first match wins, with null when none matches.
        if (v instanceof TabLayout && texts.contains(text)) {
            return (TabLayout) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TabLayout t = tabsWith(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(String.valueOf(((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void writingPracticeLoadsACharactersStrokesAndSound() throws Exception {
        readyReader("reader-write");
        HanziWriteActivity activity = open(HanziWrite2Activity.class, null);
        HanziWriteActivity.StrokeView strokes = null;
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof HanziWriteActivity.StrokeView) {
                strokes = (HanziWriteActivity.StrokeView) root.getChildAt(i);
            }
        }
        assertNotNull(strokes);
        HanziWriteActivity.StrokeView view = strokes;
        LocalServers.settleUntil(() -> view.getStrokeCount() > 0);
        assertEquals(2, view.getStrokeCount()); // 人
        assertTrue(((TextView) root.getChildAt(0)).getText().toString().startsWith("人"));
        assertEquals("http://cdn.example/chineseAI/character/v1/audio/1001.m4a", HostMedia.lastSource);
    }

    @Test
    public void findingCharactersAsksTheKnownOnesAndMarksTheAnswer() throws Exception {
        readyReader("reader-find"); // knows 人 and 口
        com.melnodex.games.aiword.ui.activity.FindZiActivity activity =
                open(com.melnodex.games.aiword.ui.activity.FindZiActivity.class, new Intent().putExtra("for_review", true));
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_zi_index)).getText().toString());
        Screenshot.write(activity.getWindow().getDecorView(), "a_find_zi");
        View right = null;
        for (int id : new int[]{R.id.view_zi1, R.id.view_zi2, R.id.view_zi3, R.id.view_zi4}) {
            View card = activity.findViewById(id);
            if (((com.melnodex.games.aiword.ui.model.Hanzi) card.getTag()).id == 1001) {
                right = card;
            }
        }
        assertEquals("人", ((TextView) right.findViewById(R.id.tv_big_zi)).getText().toString());
        right.performClick();
        assertEquals(activity.getString(R.string.find_right), ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString());
        assertEquals(View.VISIBLE, right.findViewById(R.id.iv_find_result).getVisibility());
    }

    @Test
    public void aHardBookNeedsAParentsAnswerBeforeItOpens() throws Exception {
        readyReader("reader-hard"); // knows 2 characters: "Rainy Day" has 7 new ones
        BookMainActivity activity = open(BookMainActivity.class, null);
        RecyclerView[] list = new RecyclerView[1];
        LocalServers.settleUntil(() -> (list[0] = bookList(activity.getWindow().getDecorView())) != null
                && list[0].getAdapter().getItemCount() >= 6);
        RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list[0].getAdapter();
        int rainy = 0;
        while (!"Rainy Day".equals(((PictureBook) adapter.getItem(rainy)).title)) {
            rainy++;
        }
        list[0].scrollToPosition(rainy);
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 800);
        list[0].findViewHolderForAdapterPosition(rainy).itemView.performClick();
        android.app.AlertDialog hard = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hard.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity()); // not opened
        hard.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); // "read with a parent"
        LocalServers.settle(100);
        android.widget.PopupWindow verify = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(verify), verify instanceof com.melnodex.games.aiword.ui.view.VerifyDialog && verify.isShowing());
    }

    static RecyclerView bookList(View v) {
        return listOf(v, b -> b instanceof PictureBook);
    }

    /** The list under v whose first item is first. */
    static RecyclerView listOf(View v, java.util.function.Predicate<Object> first) {
        // A list matches only when it has a RecyclerArrayAdapter with at least one item and its
        // first item passes the predicate; the first match in depth-first order wins. null means
        // none yet, which settleUntil callers keep retrying.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof RecyclerArrayAdapter
                && ((RecyclerArrayAdapter<?>) ((RecyclerView) v).getAdapter()).getCount() > 0
                && first.test(((RecyclerArrayAdapter<?>) ((RecyclerView) v).getAdapter()).getItem(0))) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = listOf(((ViewGroup) v).getChildAt(i), first);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Book bid as the reading home's list gives it. */
    static PictureBook book(int bid, String title, boolean free) {
        // Builds a book as a list row would hand it on: relative cover and audio paths, then
        // addBaseUrl with the same base that signed-in users carry.
        PictureBook b = new PictureBook();
        b.bid = bid;
        b.title = title;
        b.forFree = free;
        b.cover = "/cover.png";
        b.audio = "/title.mp3";
        b.addBaseUrl("http://cdn.example/chineseAI/");
        return b;
    }

    PictureBookProgressActivity openBook(PictureBook b) throws Exception {
        // The book goes in as the picture_book extra; the wait ends when the object passed in has
        // its sentences, which the tests then count and use.
        PictureBookProgressActivity activity = open(PictureBookProgressActivity.class, new Intent().putExtra("picture_book", b));
        LocalServers.settleUntil(() -> b.sen != null);
        return activity;
    }

    @Test
    public void aFreeBookOpensAndReadsAndShowsInHistory() throws Exception {
        readyReader("reader-free");
        PictureBook b = book(70001, "Kitten Goes Fishing", true);
        PictureBookProgressActivity activity = openBook(b);
        // The free book has three pages.
        assertEquals(3, b.sen.size());
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadPictureBookActivity.class.getName(), read.getComponent().getClassName());
        ReadPictureBookActivity reader = open(ReadPictureBookActivity.class, read);
        assertEquals("http://cdn.example/chineseAI/book/70001/p1.mp3", HostMedia.lastSource);
        for (int i = 0; i < 3; i++) { // "next page" three times
            ((android.view.ViewGroup) ((android.view.ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        }
        assertTrue(reader.isFinishing());
        // The read count is awaited because it is updated after the reader screen finishes.
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().read > 0);
        // The read count grows by the characters of the book's three pages.
        assertEquals(21, BookUserMgr.getIns().getUser().read); // the characters of its three pages

        BookHistoryActivity history = open(BookHistoryActivity.class, null);
        List<Object> books = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            books.clear();
            collect(history.getWindow().getDecorView(), books);
            return !books.isEmpty();
        });
        // The book just read heads the history list.
        assertEquals("Kitten Goes Fishing", ((PictureBook) books.get(0)).title);
    }

    @Test
    public void threeVipBooksReadFreeThenTheFourthLeadsToThePurchase() throws Exception {
        readyReader("reader-vip");
        // Three different VIP books, each opened once.
        int[] vip = {70002, 70004, 70005};
        for (int i = 0; i < 3; i++) {
            PictureBookProgressActivity activity = openBook(book(vip[i], "VIP " + vip[i], false));
            activity.findViewById(R.id.cl_book_progress_read).performClick();
            AlertDialog free = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog states the remaining free reads: 3, 2 and 1 for i = 0, 1 and 2.
            assertTrue(String.valueOf(shadowOf(free).getMessage()).contains("还可以免费阅读" + (3 - i) + "次"));
            if (i == 0) {
                Screenshot.write(activity.getWindow().getDecorView(), "a_book_page");
            }
            free.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A new effectively final copy of i + 1 for the lambda; the wait ends when the user's
            // free count reaches it.
            int read = i + 1;
            LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().free.cur == read); // the server counted it
            assertEquals(ReadPictureBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        PictureBookProgressActivity activity = openBook(book(70002, "Little Horse Crosses the River", false));
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        // With the three free reads used, the read button opens the purchase screen instead of the
        // reader.
        assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh sign-in still reports 3 used reads.
        assertEquals(3, signIn("reader-vip").free.cur); // the server kept the quota
    }

    @Test
    public void signingInFromAVipBooksLoginReloadsTheLibrary() throws Exception {
        // Prepares the uid that the WeChat sign-in returns, then signs out so that the VIP book's
        // read button asks for a sign-in.
        readyReader("weixin-openid-0001"); // the reader the WeChat sign-in gives
        BookUserMgr.getIns().logoutUser();
        com.melnodex.games.aiword.ui.activity.main.BookMainActivity home = open(com.melnodex.games.aiword.ui.activity.main.BookMainActivity.class, null);
        home.findViewById(R.id.tab_library).performClick();
        LocalServers.settleUntil(() -> !parkBooks(home).isEmpty());
        PictureBookProgressActivity activity = openBook(book(70002, "Little Horse Crosses the River", false));
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melnodex.games.aiword.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
        com.melnodex.games.aiword.ui.activity.LoginActivity signIn = open(com.melnodex.games.aiword.ui.activity.LoginActivity.class, login);
        // Here the policy box is ticked through view_check_box, not through the cb_policy CheckBox
        // the splash test uses.
        signIn.findViewById(R.id.view_check_box).performClick(); // the policy box
        signIn.findViewById(R.id.ll_wechat_login).performClick();
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser() != null);
        LocalServers.settle(800); // the library's list reloads for the reader
        // The library opened before signing in still lists books afterwards.
        assertFalse(parkBooks(home).isEmpty());
    }

    @Test
    public void favouritesListTheFavouredBooksAndDropAnUnfavouredOne() throws Exception {
        readyReader("reader-favor");
        for (PictureBook b : new PictureBook[]{book(70003, "Good Morning Sun", true), book(70001, "Kitten Goes Fishing", true)}) {
            // The toolbar's right icon toggles the favourite; each book is awaited until its favor
            // flag is set.
            openBook(b).findViewById(R.id.iv_toolbar_right).performClick();
            LocalServers.settleUntil(() -> b.favor);
        }
        MyFavorBookActivity favor = open(MyFavorBookActivity.class, null);
        List<Object> books = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            books.clear();
            collect(favor.getWindow().getDecorView(), books);
            return !books.isEmpty();
        });
        assertEquals(2, books.size());
        // The second row is remembered so that the final assertion can check it is the one left
        // after the first is removed.
        PictureBook kept = (PictureBook) books.get(1);
        androidx.recyclerview.widget.RecyclerView list = bookList(favor.getWindow().getDecorView());
        // Kept as a runnable because the list must be measured and laid out again after returning
        // to the screen.
        Runnable lay = () -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        };
        lay.run();
        list.getChildAt(0).performClick(); // the first book, un-favoured on its page, then back
        // Opens the book carried by the intent the clicked row started.
        PictureBookProgressActivity first = openBook((PictureBook) shadowOf(favor).getNextStartedActivity().getSerializableExtra("picture_book"));
        first.findViewById(R.id.iv_toolbar_right).performClick();
        LocalServers.settle(800);
        // back is inherited and returns to the favourites screen.
        back(favor);
        books.clear();
        collect(favor.getWindow().getDecorView(), books);
        // Only the still-favoured book remains.
        assertEquals(1, books.size());
        LocalServers.settle(500);
        Screenshot.write(favor.getWindow().getDecorView(), "a_favourites");
        lay.run();
        list.getChildAt(0).performClick(); // the row left opens its own book
        assertEquals(kept.bid, ((PictureBook) shadowOf(favor).getNextStartedActivity().getSerializableExtra("picture_book")).bid);
    }

    @Test
    public void turningThePhoneKeepsOneFavouritesList() throws Exception {
        readyReader("reader-favor-turn");
        PictureBook b = book(70003, "Good Morning Sun", true);
        openBook(b).findViewById(R.id.iv_toolbar_right).performClick();
        LocalServers.settleUntil(() -> b.favor);
        // recreate is inherited; after the screen is rebuilt and settled, the single favourite
        // must appear only once.
        MyFavorBookActivity favor = recreate(open(MyFavorBookActivity.class, null));
        LocalServers.settle(1500);
        List<Object> books = new ArrayList<>();
        collect(favor.getWindow().getDecorView(), books);
        assertEquals(1, books.size());
    }

    @Test
    public void theGrowthRecordShowsTheServersRecords() throws Exception {
        readyReader("reader-grow");
        GrowRecordActivity activity = open(GrowRecordActivity.class, null);
        LocalServers.settle(1500);
        com.github.mikephil.charting.charts.LineChart chart = activity.findViewById(R.id.chart_month);
        // The month chart has data, and its first data set has at least one entry.
        assertTrue(chart.getData() != null && !chart.getData().getDataSets().get(0).getEntries().isEmpty());
        Screenshot.write(activity.getWindow().getDecorView(), "a_grow_record");
    }

    @Test
    public void tappingTheChartWhileTheWholeRecordLoadsKeepsTheScreen() throws Exception {
        readyReader("reader-grow-tap");
        GrowRecordActivity activity = open(GrowRecordActivity.class, null);
        LocalServers.settle(1500);
        com.github.mikephil.charting.charts.LineChart chart = activity.findViewById(R.id.chart_month);
        Screenshot.write(activity.getWindow().getDecorView(), "a_grow_record_tap"); // the month's chart as shown
        activity.findViewById(R.id.tv_chat_all).performClick(); // the whole record is still on its way
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        // A down and an up at the chart's centre, 10 ms apart, sent right after asking for the
        // whole record; the screen must still be open afterwards.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        LocalServers.settle(1500);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOrderEndsUnpaid() throws Exception {
        readyReader("reader-order");
        OrderActivity activity = open(OrderActivity.class, null);
        LocalServers.settle(800);
        GridView goods = activity.findViewById(R.id.gv_goods);
        // The goods grid shows two items.
        assertEquals(2, goods.getAdapter().getCount());
        Screenshot.write(activity.getWindow().getDecorView(), "a_order");
        // The user's discount names its goods id and its price.
        assertEquals("a7802", BookUserMgr.getIns().getUser().discount.gid); // the goods row with a discount
        assertEquals(9900, BookUserMgr.getIns().getUser().discount.price);
        ((CheckBox) activity.findViewById(R.id.cb_vip_policy)).setChecked(true);
        activity.findViewById(R.id.fl_buy).performClick();
        PopupWindow verify = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Keeps only digits and the times sign from the question; for example, "7 × 8 = ?" becomes
        // 7×8, which is split into 7 and 8, giving 56.
        String q = ((TextView) verify.getContentView().findViewById(R.id.tv_ques)).getText().toString().replaceAll("[^0-9×]", "");
        int answer = Integer.parseInt(q.split("×")[0]) * Integer.parseInt(q.split("×")[1]);
        GridView options = verify.getContentView().findViewById(R.id.gv_options);
        // Builds each option's view to find the one whose text equals the product and clicks it,
        // stopping at the first match.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView option = (TextView) options.getAdapter().getView(i, null, options);
            if (option.getText().toString().equals("" + answer)) {
                options.performItemClick(option, i, i);
                break;
            }
        }
        LocalServers.settle(500);
        // The correct answer closes the check.
        assertFalse(verify.isShowing());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("微信"));
        // The user is not VIP afterwards, because the order is never paid.
        assertFalse(BookUserMgr.getIns().getUser().isVip);
    }

    @Test
    public void theWorksWallShowsTheServersRecordingsMostLikedFirst() throws Exception {
        readyReader("reader-wall");
        com.melnodex.games.aiword.ui.activity.main.BookMainActivity home = open(com.melnodex.games.aiword.ui.activity.main.BookMainActivity.class, null);
        home.findViewById(R.id.tab_works_wall).performClick();
        List<Object> records = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            records.clear();
            collect(home.getWindow().getDecorView(), records);
            // Keeps only RecordBook items and waits for at least three, the most-liked first.
            records.removeIf(r -> !(r instanceof com.melnodex.games.aiword.ui.model.RecordBook));
            return records.size() >= 3;
        });
        com.melnodex.games.aiword.ui.model.RecordBook first = (com.melnodex.games.aiword.ui.model.RecordBook) records.get(0);
        assertEquals("Good Morning Sun", first.title); // 30 likes: the most
        LocalServers.settle(300);
        Screenshot.write(home.getWindow().getDecorView(), "a_works_wall");
        for (int tab = 1; tab <= 2; tab++) { // hot, new
            // The tab strip is found by a tab label; tabs 1 and 2 are clicked in turn, each
            // followed by a screenshot.
            tabsWith(home.getWindow().getDecorView(), "热门").getTabAt(tab).view.performClick();
            LocalServers.settle(800);
            Screenshot.write(home.getWindow().getDecorView(), "a_works_wall" + tab);
        }
        assertEquals("Xiaoyu", first.uname);
        // The recording's audio path has been given the user's base URL.
        assertTrue(first.audio.startsWith("http://cdn.example/chineseAI/"));
    }

    @Test
    public void aRecordingIsEvaluatedUploadedListedAndPlayedBack() throws Exception {
        readyReader("reader-record");
        openBook(book(70001, "Kitten Goes Fishing", true)); // three pages: one not read aloud is not passed
        // The first screen records the session book opened above. Record on page 0 sets
        // recordingPage to 0 and next moves to page 1. The second next is refused, because page 1
        // was not recorded (recordingPage 0 is not page 1), so the second sentence stays on
        // screen.
        com.melnodex.games.aiword.ui.activity.RecordBookActivity skip = open(com.melnodex.games.aiword.ui.activity.RecordBookActivity.class, null);
        skip.findViewById(R.id.iv_record_audio).performClick();
        skip.findViewById(R.id.iv_next_page).performClick();
        assertEquals(View.VISIBLE, skip.findViewById(R.id.iv_next_page).getVisibility());
        skip.findViewById(R.id.iv_next_page).performClick();
        assertEquals("小猫看见了花", ((TextView) ((ViewGroup) ((ViewGroup) skip.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
        PictureBook b = book(70006, "Moon in the Sky", true);
        // Opening this two-page book makes it the session book for the second recording screen.
        PictureBookProgressActivity page = openBook(b); // the book of the session, with its pages
        com.melnodex.games.aiword.ui.activity.RecordBookActivity rec = open(com.melnodex.games.aiword.ui.activity.RecordBookActivity.class, null);
        rec.findViewById(R.id.iv_record_audio).performClick(); // page 1
        // After page 0 is recorded, next moves to page 1, the last page, so the bar changes.
        rec.findViewById(R.id.iv_next_page).performClick();
        LocalServers.settle(100); // the bar is laid out again: play, record and 读完 side by side
        Screenshot.assertLaidOut(rec.getWindow().getDecorView(), rec.findViewById(R.id.iv_play_or_pause), rec.findViewById(R.id.iv_record_audio), rec.findViewById(R.id.iv_book_read_ok));
        Screenshot.write(rec.getWindow().getDecorView(), "a_record_bar");
        // Page 1 is recorded and read-ok finishes; the screen closes only after both uploads and
        // addRecord have succeeded.
        rec.findViewById(R.id.iv_record_audio).performClick(); // page 2, the last
        rec.findViewById(R.id.iv_book_read_ok).performClick();
        LocalServers.settleUntil(rec::isFinishing);
        assertTrue(rec.isFinishing());
        // addRecord's success added one to the user's record count.
        assertEquals(1, BookUserMgr.getIns().getUser().count);

        com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity mine = open(com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity.class, null);
        List<Object> records = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            records.clear();
            collect(mine.getWindow().getDecorView(), records);
            return !records.isEmpty();
        });
        // The newest recording heads the reader's own list.
        com.melnodex.games.aiword.ui.model.RecordBook r = (com.melnodex.games.aiword.ui.model.RecordBook) records.get(0);
        assertEquals("Moon in the Sky", r.title);
        Screenshot.write(mine.getWindow().getDecorView(), "a_my_record");
        page.findViewById(R.id.ll_record_wall).performClick(); // the book's works wall
        // The book's works wall is opened from the intent the book page started.
        android.app.Activity wall = open(com.melnodex.games.aiword.ui.activity.recrodwall.RecordWallActivity.class, shadowOf(page).getNextStartedActivity());
        LocalServers.settle(800);
        Screenshot.write(wall.getWindow().getDecorView(), "a_record_wall");
        open(com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity.class, new Intent().putExtra("record_book", r));
        // Playback starts from the first page's uploaded file, whose path joins bid 70006, uid
        // reader-record and page 0, as upload builds it.
        assertEquals("http://cdn.example/chineseAI/book/70006/record/reader-record_0.wav", HostMedia.lastSource);
    }

    @Test
    public void withoutAUserReadingAVipBookAsksToSignIn() throws Exception {
        // No reader is signed in here, so the VIP book's read button goes to the login screen.
        PictureBook b = book(70002, "Little Horse Crosses the River", false);
        PictureBookProgressActivity activity = openBook(b);
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        assertEquals(com.melnodex.games.aiword.ui.activity.LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void honoursShowTheLevelAndItsTargetsFromTheServer() throws Exception {
        readyReader("reader-honor");
        com.melnodex.games.aiword.ui.activity.MyHonorActivity activity = open(com.melnodex.games.aiword.ui.activity.MyHonorActivity.class, null);
        LocalServers.settle(1000);
        // A new reader is at level 0, and the texts include the recording target of two works,
        // with none done yet.
        assertEquals("LV0", ((TextView) activity.findViewById(R.id.tv_cur_level)).getText().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("录制作品2篇") && texts.contains("完成0/2"));
        Screenshot.write(activity.getWindow().getDecorView(), "a_honor");
    }

    @Test
    public void awardsUnlockTheLevelsTheServerGave() throws Exception {
        readyReader("reader-award");
        List<Integer> ten = new ArrayList<>();
        for (int id = 1001; id <= 1010; id++) {
            ten.add(id);
        }
        BookUserMgr.getIns().updateWord(ten, false, null); // 10 known characters make level 1
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().know.size() == 10);
        // loadLevel is given a null listener; the wait below ends when the level becomes 1.
        BookUserMgr.getIns().loadLevel(null);
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().level == 1);
        com.melnodex.games.aiword.ui.activity.MyAwardActivity activity = open(com.melnodex.games.aiword.ui.activity.MyAwardActivity.class, null);
        LocalServers.settle(1000);
        // The award pager shows the first of 20 awards, and its details are visible because level
        // 1 is unlocked.
        assertEquals("1/20", ((TextView) activity.findViewById(R.id.tv_award_index)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.cl_award_info).getVisibility()); // level 1: unlocked
        Screenshot.write(activity.getWindow().getDecorView(), "a_award");
    }
}
