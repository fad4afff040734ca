package com.melnodex.games.aiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.games.aiword.ui.activity.OrderActivity;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.ReadPictureBookActivity;
import com.melnodex.games.aiword.ui.activity.favor.MyFavorBookActivity;
import com.melnodex.games.aiword.ui.activity.grow.GrowRecordActivity;
import com.melnodex.games.aiword.ui.activity.history.BookHistoryActivity;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.BookUserMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Picture books and characters, part 2 (jobs 51-57): reading a book, its VIP rule, favourites, history, growth, order. */
@RunWith(RobolectricTestRunner.class)
public class PictureBooksPart2Test extends PictureBooksScreens {

    /** Book bid as the reading home's list gives it. */
    static PictureBook book(int bid, String title, boolean free) {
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
        PictureBookProgressActivity activity = open(PictureBookProgressActivity.class, new Intent().putExtra("picture_book", b));
        LocalServers.settleUntil(() -> b.sen != null);
        return activity;
    }

    @Test
    public void aFreeBookOpensAndReadsAndShowsInHistory() throws Exception {
        PictureBooksTest.readyReader("reader-free");
        PictureBook b = book(70001, "Kitten Goes Fishing", true);
        PictureBookProgressActivity activity = openBook(b);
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
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().read > 0);
        assertEquals(21, BookUserMgr.getIns().getUser().read); // the characters of its three pages

        BookHistoryActivity history = open(BookHistoryActivity.class, null);
        List<Object> books = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            books.clear();
            PictureBooksTest.collect(history.getWindow().getDecorView(), books);
            return !books.isEmpty();
        });
        assertEquals("Kitten Goes Fishing", ((PictureBook) books.get(0)).title);
    }

    @Test
    public void threeVipBooksReadFreeThenTheFourthLeadsToThePurchase() throws Exception {
        PictureBooksTest.readyReader("reader-vip");
        int[] vip = {70002, 70004, 70005};
        for (int i = 0; i < 3; i++) {
            PictureBookProgressActivity activity = openBook(book(vip[i], "VIP " + vip[i], false));
            activity.findViewById(R.id.cl_book_progress_read).performClick();
            AlertDialog free = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(String.valueOf(shadowOf(free).getMessage()).contains("还可以免费阅读" + (3 - i) + "次"));
            if (i == 0) {
                Screenshot.write(activity.getWindow().getDecorView(), "a_book_page");
            }
            free.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            int read = i + 1;
            LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().free.cur == read); // the server counted it
            assertEquals(ReadPictureBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        PictureBookProgressActivity activity = openBook(book(70002, "Little Horse Crosses the River", false));
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, PictureBooksTest.signIn("reader-vip").free.cur); // the server kept the quota
    }

    @Test
    public void signingInFromAVipBooksLoginReloadsTheLibrary() throws Exception {
        PictureBooksTest.readyReader("weixin-openid-0001"); // the reader the WeChat sign-in gives
        BookUserMgr.getIns().logoutUser();
        com.melnodex.games.aiword.ui.activity.main.BookMainActivity home = open(com.melnodex.games.aiword.ui.activity.main.BookMainActivity.class, null);
        home.findViewById(R.id.tab_library).performClick();
        LocalServers.settleUntil(() -> !PictureBooksTest.parkBooks(home).isEmpty());
        PictureBookProgressActivity activity = openBook(book(70002, "Little Horse Crosses the River", false));
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melnodex.games.aiword.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
        com.melnodex.games.aiword.ui.activity.LoginActivity signIn = open(com.melnodex.games.aiword.ui.activity.LoginActivity.class, login);
        signIn.findViewById(R.id.view_check_box).performClick(); // the policy box
        signIn.findViewById(R.id.ll_wechat_login).performClick();
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser() != null);
        LocalServers.settle(800); // the library's list reloads for the reader
        assertFalse(PictureBooksTest.parkBooks(home).isEmpty());
    }

    @Test
    public void favouritesListTheFavouredBooksAndDropAnUnfavouredOne() throws Exception {
        PictureBooksTest.readyReader("reader-favor");
        for (PictureBook b : new PictureBook[]{book(70003, "Good Morning Sun", true), book(70001, "Kitten Goes Fishing", true)}) {
            openBook(b).findViewById(R.id.iv_toolbar_right).performClick();
            LocalServers.settleUntil(() -> b.favor);
        }
        MyFavorBookActivity favor = open(MyFavorBookActivity.class, null);
        List<Object> books = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            books.clear();
            PictureBooksTest.collect(favor.getWindow().getDecorView(), books);
            return !books.isEmpty();
        });
        assertEquals(2, books.size());
        PictureBook kept = (PictureBook) books.get(1);
        androidx.recyclerview.widget.RecyclerView list = PictureBooksTest.bookList(favor.getWindow().getDecorView());
        Runnable lay = () -> {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        };
        lay.run();
        list.getChildAt(0).performClick(); // the first book, un-favoured on its page, then back
        PictureBookProgressActivity first = openBook((PictureBook) shadowOf(favor).getNextStartedActivity().getSerializableExtra("picture_book"));
        first.findViewById(R.id.iv_toolbar_right).performClick();
        LocalServers.settle(800);
        back(favor);
        books.clear();
        PictureBooksTest.collect(favor.getWindow().getDecorView(), books);
        assertEquals(1, books.size());
        LocalServers.settle(500);
        Screenshot.write(favor.getWindow().getDecorView(), "a_favourites");
        lay.run();
        list.getChildAt(0).performClick(); // the row left opens its own book
        assertEquals(kept.bid, ((PictureBook) shadowOf(favor).getNextStartedActivity().getSerializableExtra("picture_book")).bid);
    }

    @Test
    public void turningThePhoneKeepsOneFavouritesList() throws Exception {
        PictureBooksTest.readyReader("reader-favor-turn");
        PictureBook b = book(70003, "Good Morning Sun", true);
        openBook(b).findViewById(R.id.iv_toolbar_right).performClick();
        LocalServers.settleUntil(() -> b.favor);
        MyFavorBookActivity favor = recreate(open(MyFavorBookActivity.class, null));
        LocalServers.settle(1500);
        List<Object> books = new ArrayList<>();
        PictureBooksTest.collect(favor.getWindow().getDecorView(), books);
        assertEquals(1, books.size());
    }

    @Test
    public void theGrowthRecordShowsTheServersRecords() throws Exception {
        PictureBooksTest.readyReader("reader-grow");
        GrowRecordActivity activity = open(GrowRecordActivity.class, null);
        LocalServers.settle(1500);
        com.github.mikephil.charting.charts.LineChart chart = activity.findViewById(R.id.chart_month);
        assertTrue(chart.getData() != null && !chart.getData().getDataSets().get(0).getEntries().isEmpty());
        Screenshot.write(activity.getWindow().getDecorView(), "a_grow_record");
    }

    @Test
    public void tappingTheChartWhileTheWholeRecordLoadsKeepsTheScreen() throws Exception {
        PictureBooksTest.readyReader("reader-grow-tap");
        GrowRecordActivity activity = open(GrowRecordActivity.class, null);
        LocalServers.settle(1500);
        com.github.mikephil.charting.charts.LineChart chart = activity.findViewById(R.id.chart_month);
        Screenshot.write(activity.getWindow().getDecorView(), "a_grow_record_tap"); // the month's chart as shown
        activity.findViewById(R.id.tv_chat_all).performClick(); // the whole record is still on its way
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        LocalServers.settle(1500);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOrderEndsUnpaid() throws Exception {
        PictureBooksTest.readyReader("reader-order");
        OrderActivity activity = open(OrderActivity.class, null);
        LocalServers.settle(800);
        GridView goods = activity.findViewById(R.id.gv_goods);
        assertEquals(2, goods.getAdapter().getCount());
        Screenshot.write(activity.getWindow().getDecorView(), "a_order");
        assertEquals("a7802", BookUserMgr.getIns().getUser().discount.gid); // the goods row with a discount
        assertEquals(9900, BookUserMgr.getIns().getUser().discount.price);
        ((CheckBox) activity.findViewById(R.id.cb_vip_policy)).setChecked(true);
        activity.findViewById(R.id.fl_buy).performClick();
        PopupWindow verify = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String q = ((TextView) verify.getContentView().findViewById(R.id.tv_ques)).getText().toString().replaceAll("[^0-9×]", "");
        int answer = Integer.parseInt(q.split("×")[0]) * Integer.parseInt(q.split("×")[1]);
        GridView options = verify.getContentView().findViewById(R.id.gv_options);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView option = (TextView) options.getAdapter().getView(i, null, options);
            if (option.getText().toString().equals("" + answer)) {
                options.performItemClick(option, i, i);
                break;
            }
        }
        LocalServers.settle(500);
        assertFalse(verify.isShowing());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("微信"));
        assertFalse(BookUserMgr.getIns().getUser().isVip);
    }

    @Test
    public void theWorksWallShowsTheServersRecordingsMostLikedFirst() throws Exception {
        PictureBooksTest.readyReader("reader-wall");
        com.melnodex.games.aiword.ui.activity.main.BookMainActivity home = open(com.melnodex.games.aiword.ui.activity.main.BookMainActivity.class, null);
        home.findViewById(R.id.tab_works_wall).performClick();
        List<Object> records = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            records.clear();
            PictureBooksTest.collect(home.getWindow().getDecorView(), records);
            records.removeIf(r -> !(r instanceof com.melnodex.games.aiword.ui.model.RecordBook));
            return records.size() >= 3;
        });
        com.melnodex.games.aiword.ui.model.RecordBook first = (com.melnodex.games.aiword.ui.model.RecordBook) records.get(0);
        assertEquals("Good Morning Sun", first.title); // 30 likes: the most
        LocalServers.settle(300);
        Screenshot.write(home.getWindow().getDecorView(), "a_works_wall");
        for (int tab = 1; tab <= 2; tab++) { // hot, new
            PictureBooksTest.tabsWith(home.getWindow().getDecorView(), "热门").getTabAt(tab).view.performClick();
            LocalServers.settle(800);
            Screenshot.write(home.getWindow().getDecorView(), "a_works_wall" + tab);
        }
        assertEquals("Xiaoyu", first.uname);
        assertTrue(first.audio.startsWith("http://cdn.example/chineseAI/"));
    }

    @Test
    public void aRecordingIsEvaluatedUploadedListedAndPlayedBack() throws Exception {
        PictureBooksTest.readyReader("reader-record");
        PictureBook b = book(70006, "Moon in the Sky", true);
        PictureBookProgressActivity page = openBook(b); // the book of the session, with its pages
        com.melnodex.games.aiword.ui.activity.RecordBookActivity rec = open(com.melnodex.games.aiword.ui.activity.RecordBookActivity.class, null);
        rec.findViewById(R.id.iv_record_audio).performClick(); // page 1
        rec.findViewById(R.id.iv_next_page).performClick();
        LocalServers.settle(100); // the bar is laid out again: play, record and 读完 side by side
        Screenshot.assertLaidOut(rec.getWindow().getDecorView(), rec.findViewById(R.id.iv_play_or_pause), rec.findViewById(R.id.iv_record_audio), rec.findViewById(R.id.iv_book_read_ok));
        Screenshot.write(rec.getWindow().getDecorView(), "a_record_bar");
        rec.findViewById(R.id.iv_record_audio).performClick(); // page 2, the last
        rec.findViewById(R.id.iv_book_read_ok).performClick();
        LocalServers.settleUntil(rec::isFinishing);
        assertTrue(rec.isFinishing());
        assertEquals(1, BookUserMgr.getIns().getUser().count);

        com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity mine = open(com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity.class, null);
        List<Object> records = new ArrayList<>();
        LocalServers.settleUntil(() -> {
            records.clear();
            PictureBooksTest.collect(mine.getWindow().getDecorView(), records);
            return !records.isEmpty();
        });
        com.melnodex.games.aiword.ui.model.RecordBook r = (com.melnodex.games.aiword.ui.model.RecordBook) records.get(0);
        assertEquals("Moon in the Sky", r.title);
        Screenshot.write(mine.getWindow().getDecorView(), "a_my_record");
        page.findViewById(R.id.ll_record_wall).performClick(); // the book's works wall
        android.app.Activity wall = open(com.melnodex.games.aiword.ui.activity.recrodwall.RecordWallActivity.class, shadowOf(page).getNextStartedActivity());
        LocalServers.settle(800);
        Screenshot.write(wall.getWindow().getDecorView(), "a_record_wall");
        open(com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity.class, new Intent().putExtra("record_book", r));
        assertEquals("http://cdn.example/chineseAI/book/70006/record/reader-record_0.wav", HostMedia.lastSource);
    }

    @Test
    public void withoutAUserReadingAVipBookAsksToSignIn() throws Exception {
        PictureBook b = book(70002, "Little Horse Crosses the River", false);
        PictureBookProgressActivity activity = openBook(b);
        activity.findViewById(R.id.cl_book_progress_read).performClick();
        assertEquals(com.melnodex.games.aiword.ui.activity.LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void honoursShowTheLevelAndItsTargetsFromTheServer() throws Exception {
        PictureBooksTest.readyReader("reader-honor");
        com.melnodex.games.aiword.ui.activity.MyHonorActivity activity = open(com.melnodex.games.aiword.ui.activity.MyHonorActivity.class, null);
        LocalServers.settle(1000);
        assertEquals("LV0", ((TextView) activity.findViewById(R.id.tv_cur_level)).getText().toString());
        List<String> texts = new ArrayList<>();
        PictureBooksTest.collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("录制作品2篇") && texts.contains("完成0/2"));
        Screenshot.write(activity.getWindow().getDecorView(), "a_honor");
    }

    @Test
    public void awardsUnlockTheLevelsTheServerGave() throws Exception {
        PictureBooksTest.readyReader("reader-award");
        List<Integer> ten = new ArrayList<>();
        for (int id = 1001; id <= 1010; id++) {
            ten.add(id);
        }
        BookUserMgr.getIns().updateWord(ten, false, null); // 10 known characters make level 1
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().know.size() == 10);
        BookUserMgr.getIns().loadLevel(null);
        LocalServers.settleUntil(() -> BookUserMgr.getIns().getUser().level == 1);
        com.melnodex.games.aiword.ui.activity.MyAwardActivity activity = open(com.melnodex.games.aiword.ui.activity.MyAwardActivity.class, null);
        LocalServers.settle(1000);
        assertEquals("1/20", ((TextView) activity.findViewById(R.id.tv_award_index)).getText().toString());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.cl_award_info).getVisibility()); // level 1: unlocked
        Screenshot.write(activity.getWindow().getDecorView(), "a_award");
    }
}
