/*
 * Opens the story screens through the program's own entry points: ContentActions with beans made
 * by bean(), FragmentNavigator, PageRouter and ContainerActivity. It then checks what each screen
 * shows once its requests are answered. A fresh MainActivity with a cleared back stack is built
 * before each test, so the screens land in app_child_layout. shown() waits, names the fragment in
 * a container and joins the text of every visible TextView under it into one string such as
 * "AudioDetailFragment: a|b|". Most checks match the screen-name prefix and one piece of that
 * string through assertShows, and sign-in in these tests goes through the login popup that a
 * social action raises.
 */
package com.melnodex.child.story.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.data.user.AccountTest;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.user.UserHomeActivityV2;
import com.melnodex.child.story.ui.frg.user.UserRankFragment;
import com.melnodex.child.story.ui.util.PageRouter;
import com.melnodex.child.story.ui.view.popup.LoginPopup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import com.melnodex.child.story.messagemgr.events.TextEvents;
import com.melnodex.child.story.ui.frg.user.SelectAlbumFragment;

import org.greenrobot.eventbus.EventBus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.LayoutStyle;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The story part's older phone screens (jobs 32-44), opened the way the program opens them:
 * ContentActions by the bean's method, FragmentNavigator, ContainerActivity and PageRouter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryScreensTest {
    /**
     * Rebuilt by startApp before each test. open, clickRow and the container lookups all act on
     * this activity.
     */
    MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Before
    public void startApp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back stack is cleared before anything is opened, so each test starts with no earlier
        // screen under the one it opens.
        FragmentNavigator.clearBackStack(main);
        LocalServers.settle(500);
    }

    /**
     * Builds the small bean that ContentActions routes on: method picks the kind of screen,
     * tableId the content, and title the label. name is set to the same text after build, so code
     * that reads either field sees the label.
     */
    static CommonBean bean(int method, int id, String name) {
        CommonBean b = new CommonBean.Builder().setMethod(method).setTableId(id).setTitle(name).build();
        b.name = name;
        return b;
    }

    /** Lets the requests land and lays the window out (pagers and lists fill on layout). */
    static String shown(FragmentActivity a, int container) throws Exception {
        LocalServers.settle(2500);
        View d = a.getWindow().getDecorView();
        Fragment f = a.getSupportFragmentManager().findFragmentById(container);
        // With no fragment in the container, the text of the whole window's decor view is
        // collected instead, under the name "none".
        StringBuilder sb = new StringBuilder(f == null ? "none" : f.getClass().getSimpleName()).append(": ");
        texts(f == null ? d : f.getView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so GONE or INVISIBLE branches
     * and all their children are left out. Each TextView, buttons and EditTexts included, adds its
     * text followed by '|', which lets tests match a whole label such as "Clap Along Song|" rather
     * than only a prefix.
     */
    static void texts(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Opens through ContentActions.openContent with "test" as the source and id again as the last
     * argument, then returns shown() for app_child_layout.
     */
    String open(int method, int id, String name) throws Exception {
        ContentActions.openContent(main, bean(method, id, name), "test", id);
        return shown(main, R.id.app_child_layout);
    }

    static void assertShows(String screen, String text, String shown) {
        // The screen name must be the whole prefix up to the colon, so a fragment whose name only
        // ends with it does not match. An empty text, as in the mine-tab test, checks the screen
        // alone.
        assertTrue(shown, shown.startsWith(screen + ":") && shown.contains(text));
    }

    // home tabs: HomeFragment (nothing in the program opens it: the host does) and the tab pages
    @Test
    public void homeTabsShowTheServersLists() throws Exception {
        // HomeFragment gets its pagetype argument by hand because it is shown directly with
        // showMainFragment rather than through ContentActions.
        HomeFragment home = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("pagetype", 24);
        home.setArguments(args);
        FragmentNavigator.showMainFragment(home, "home");
        String s = shown(main, R.id.app_child_layout);
        assertShows("HomeFragment", "故事屋|", s);
        assertTrue(s, s.contains("Mia Sings Little Star"));
        assertShows("DownloadListFragment", "ABC Sunny Phonics", open(21, 26, "English"));
        assertShows("StoryListFragment", "Lala Bedtime Stories", open(26, 46, "Audio"));
    }

    // an audio album and its chapters
    @Test
    public void audioAlbumListsItsChapters() throws Exception {
        String s = open(1, 4601, "Lala Bedtime Stories");
        assertShows("AudioDetailFragment", "The Sleepy Moon Boat", s);
        assertTrue(s, s.contains("Owl Says Goodnight"));
        clickRow(R.id.content_lv, "Owl Says Goodnight"); // played: the album's chapter is in the play history
        // The same album is opened again after a chapter was played, and this second visit is the
        // one that must show the continue-listening panel.
        s = open(1, 4601, "Lala Bedtime Stories");
        assertShows("AudioDetailFragment", "继续收听  ", s);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView();
        Screenshot.assertLaidOut(page, page.findViewById(R.id.btn_close), page.findViewById(R.id.tips_continue_play),
                page.findViewById(R.id.content_lv));
        Screenshot.write(page, "chapters-continue-panel");
        CommonBean cat = bean(100, 46, "Audio Albums");
        // createFragment only builds the fragment. Its arguments come from cat.toBundle(), and it
        // is placed with replaceMainContent instead of openContent.
        Fragment nav = ContentActions.createFragment(cat, "nav", 0);
        nav.setArguments(cat.toBundle());
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, nav);
        assertShows("NavListFragment", "Sunny Morning Songs", shown(main, R.id.app_child_layout));
    }

    // a cartoon album
    @Test
    public void cartoonAlbumListsItsEpisodes() throws Exception {
        assertShows("FavouriteDownloadFragment", "Momo Bakes Buns", open(15, 3901, "Momo the Panda"));
        // the sing-along list's rows (VideoHomeFragment, table 29) carry the sing-along button
        assertShows("FavouriteDownloadFragment", "Clap Along Song|", open(15, 29, "Sing-along"));
        View page = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView();
        View row = page.findViewById(R.id.sing_erge_btn);
        // The title is looked up in the sing button's parent, so the check is that the button and
        // the title sit in the same row.
        Screenshot.assertLaidOut(page, ((View) row.getParent()).findViewById(R.id.item_title), row);
        assertEquals("跟唱", ((TextView) row).getText().toString());
        Screenshot.write(page, "sing-along-list");
        CommonBean album = bean(15, 3902, "Captain Kipi");
        // With viewStyle set to COMPLEX, the same method 15 must open CartoonListFragment instead
        // of FavouriteDownloadFragment.
        album.viewStyle = LayoutStyle.COMPLEX.getStyle();
        ContentActions.openContent(main, album, "test", 39);
        assertShows("CartoonListFragment", "Kipi and the Whale", shown(main, R.id.app_child_layout));
    }

    // picture stories, the music photo album page and a large picture
    @Test
    public void pictureStoriesAndPhotoAlbum() throws Exception {
        assertShows("PictureHomeFragment", "Count with Lulu", open(21, 1, "English Corner"));
        com.melnodex.child.story.ui.util.PageRouter.openMusicAlbum(main);
        assertShows("PicAlbumWebViewFrg", "音乐相册", shown(main, R.id.app_child_layout));
    }

    // study courses
    @Test
    public void studyCoursesListTheGames() throws Exception {
        assertShows("StudyHomeFragment", "Shape Sorter", open(18, 33, "Games"));
        ContentActions.openDetail(bean(29, 3302, "Color Fun"), null, main, "test");
        String s = shown(main, R.id.app_child_layout);
        assertShows("StudyListFragment", "Paint Pals", s);
        assertTrue(s, !s.contains("Shape Sorter"));
    }

    /** The login popup a social action asks for: ticks the policy box and signs in with WeChat. */
    static void signInThroughPopup() throws Exception {
        // Reads the newest popup the app showed. Callers click and call this with no wait in
        // between, so the social action must raise the popup at once.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof LoginPopup && popup.isShowing());
        // The policy box is ticked before the sign-in button is clicked. The wait afterwards lets
        // the sign-in request finish before the caller reads the user.
        popup.getContentView().findViewById(R.id.iv_agree).performClick();
        popup.getContentView().findViewById(R.id.wx_login_btn).performClick();
        LocalServers.settle(2000);
    }

    /**
     * Returns the first child fragment of parent that is an instance of type. The AssertionError
     * lists the child fragments present, so a failure shows what the parent did create.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in " + parent.getChildFragmentManager().getFragments());
    }

    // 37 + 39. kid-singer audio, star users; following one asks for sign-in first, then reaches the server
    @Test
    public void storyHouseListsWorksAndStarsAndFollowingNeedsSignIn() throws Exception {
        String s = open(1, 34, "故事屋");
        assertShows("TabbedHomeFragment", "Mia Sings Little Star", s);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        // The pager was switched to index 2 just before this, which brings up the page whose list
        // holds the star users checked here.
        s = shown(main, R.id.app_child_layout);
        assertTrue(s, s.contains("Mia Mama") && s.contains("Tuantuan Papa"));
        ListView stars = child(home, UserRankFragment.class).getView().findViewById(R.id.content_lv);
        // a star's row opens that star's home page
        for (int i = 0; i < stars.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(stars.getChildAt(i), row);
            if (row.toString().contains("Mia Mama|")) {
                stars.performItemClick(stars.getChildAt(i), stars.getFirstVisiblePosition() + i, 0);
            }
        }
        // The star's home page is a separate activity. The uid extra of the next started intent
        // must be 9001, and 0 would mean the extra was missing.
        assertEquals(9001, shadowOf(main).getNextStartedActivity().getLongExtra("uid", 0));
        Screenshot.write(main.getWindow().getDecorView(), "story-house-stars");
        // The follow tap must start signed out so that it raises the login popup.
        assertNull(UserManager.getInstance().getCurrentUser());
        View follow = null;
        // Takes the first laid-out row that has a follow button; rows without one give null from
        // findViewById and are passed over.
        for (int i = 0; follow == null; i++) {
            follow = stars.getChildAt(i).findViewById(R.id.tv_follow_btn);
        }
        follow.performClick();
        signInThroughPopup();
        DuoUser me = UserManager.getInstance().getCurrentUser();
        // After the popup sign-in, the follow of 9001 must have gone through: the user records it,
        // the success toast shows, and the fan count that AccountTest reads from the server is
        // 121.
        assertTrue(me.isFollowing(9001));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(121, AccountTest.onServer(9001).getFans());
    }

    // 38 + 39. a user's home page, opened from a user's name: works, follow (after sign-in), fans
    @Test
    public void userHomeShowsTheUsersWorksAndFans() throws Exception {
        // openUserHome starts an activity, so the test builds that activity from the started
        // intent to run it.
        PageRouter.openUserHome(main, 0, 9002, "Tuantuan Papa");
        Intent it = shadowOf(main).getNextStartedActivity();
        UserHomeActivityV2 home = Robolectric.buildActivity(UserHomeActivityV2.class, it).setup().get();
        String s = shown(home, R.id.list_frag_layout);
        // The works list must hold this user's work and none of the other user's, which shows the
        // list is chosen by uid.
        assertTrue(s, s.contains("Papa Reads Owl Says Goodnight") && !s.contains("Mia Sings"));
        home.findViewById(R.id.tv_act_btn).performClick();
        signInThroughPopup();
        assertTrue(UserManager.getInstance().getCurrentUser().isFollowing(9002));
        home.findViewById(R.id.tv_fans_list_btn).performClick();
        s = shown(home, R.id.list_frag_layout);
        assertShows("UserRelationFragment", "粉丝 46|", s);
        assertTrue(s, s.contains("weixin"));
    }

    // short videos and liked videos (these need a signed-in user)
    @Test
    public void shortVideosAndLikedVideos() throws Exception {
        // The screen is opened only for its video list; the text returned is not used.
        open(103, 0, "短视频");
        RecyclerView videos = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout)
                .getView().findViewById(R.id.recycler);
        // The list must hold exactly one item.
        assertEquals(1, videos.getAdapter().getItemCount());
        FragmentNavigator.showMainFragment(new MineTabFragment(), "mine");
        String s = shown(main, R.id.app_child_layout);
        assertShows("MineTabFragment", "我喜欢的", s);
        clickRow(R.id.chapter_lv, "我喜欢的");
        // With no signed-in user, the liked-videos page shows its sign-in hint.
        assertShows("LikedVideoFragment", "登陆后即可云同步点赞视频", shown(main, R.id.app_child_layout));
    }

    /**
     * Clicks the first adapter item that is a CommonBean with this title, by position and with a
     * null view, so the row need not be laid out. A title that is not found fails with the title
     * as the message.
     */
    void clickRow(int list, String title) {
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView().findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof CommonBean && title.equals(((CommonBean) item).title)) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    // the mobile-data package: the server knows no plan for the number
    @Test
    public void flowPackageAsksTheServer() throws Exception {
        FragmentNavigator.showMainFragment(new FlowPackageFragment(), "flow");
        // shown() is called only for its wait and layout; its text is not checked.
        shown(main, R.id.app_child_layout);
        main.findViewById(R.id.activate_flow_package).performClick();
        shown(main, R.id.app_child_layout);
        Fragment order = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        assertTrue(String.valueOf(order), order instanceof FlowPackageOrderFragment);
        TextView code = order.getView().findViewById(R.id.get_verify_code_tv);
        // The code button must be disabled before any number is entered.
        assertTrue(!code.isEnabled());
        Screenshot.write(order.getView(), "flow-package-order");
        ((EditText) order.getView().findViewById(R.id.phone_num_input)).setText("13800000000");
        code.performClick();
        LocalServers.settle(1500);
        // The server's refusal reaches the user as its message with the error code added. The
        // button must then be enabled again so another number can be tried.
        assertEquals("no data plan for this number,错误码:1001", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled());
    }

    // the mine tab: its user panel signs in, its rows open their pages
    @Test
    public void mineTabRowsOpenTheirPages() throws Exception {
        FragmentNavigator.showMainFragment(new MineTabFragment(), "mine");
        // A signed-out user sees the sign-in prompt in the user panel.
        assertShows("MineTabFragment", "点击登录", shown(main, R.id.app_child_layout));
        main.findViewById(R.id.login_usr_iv).performClick();
        signInThroughPopup();
        String s = shown(main, R.id.app_child_layout);
        // After sign-in the panel must show the account name and no longer the prompt.
        assertTrue(s, s.contains("weixin") && !s.contains("点击登录"));
        clickRow(R.id.chapter_lv, "最近播放");
        // An empty text only checks that the recent-plays row opened MyListFragment.
        assertShows("MyListFragment", "", shown(main, R.id.app_child_layout));
    }

    // web pages: ContainerActivity.startWebView and the program's own web page screens
    @Test
    public void webPagesLoadTheirAddress() throws Exception {
        CommonBean page = bean(102, 0, "Help");
        ContentActions.openContent(main, page, "test", 0); // 102 is not among openContent's types
        LocalServers.settle(500);
        // So openContent leaves the container empty, while createFragment does build a
        // DuoWebViewFrg for the same bean.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout));
        assertTrue(ContentActions.createFragment(page, "test", 0) instanceof DuoWebViewFrg);
        ContainerActivity.startWebView(main, "Help", "http://bb.kidtunes.example/help.html");
        Intent it = shadowOf(main).getNextStartedActivity();
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, it).setup().get();
        // Waits and lays out the container activity so its web view exists and has loaded. The
        // page text is not used.
        shown(c, R.id.v_container);
        WebView web = findWeb(c.getWindow().getDecorView());
        // The shadow records the last URL given to loadUrl, so this checks that the address
        // reached the web view, not that any page was served.
        assertEquals("http://bb.kidtunes.example/help.html", shadowOf(web).getLastLoadedUrl());
    }

    // 44b. a web page screen that the system recreates loads the same address again
    @Test
    public void recreatedWebPageLoadsItsAddress() throws Exception {
        ContainerActivity.startWebView(main, "Help", "http://bb.kidtunes.example/help.html");
        Intent it = shadowOf(main).getNextStartedActivity();
        // recreate() tears down the first instance and builds a new one from its saved state, and
        // the new instance must load the same address again.
        ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, it).setup().recreate().get();
        shown(c, R.id.v_container);
        WebView web = findWeb(c.getWindow().getDecorView());
        assertEquals("http://bb.kidtunes.example/help.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    static WebView findWeb(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // picking an album: the row tapped (below the "new album" header row) is the album handed back
    @Test
    public void pickingAnAlbumHandsBackTheAlbumTapped() throws Exception {
        // A one-element array lets the lambda store the album handed back; it stays null if the
        // callback never runs.
        CommonBean[] picked = new CommonBean[1];
        SelectAlbumFragment albums = SelectAlbumFragment.newInstance(9001, album -> picked[0] = album);
        FragmentNavigator.showMainFragment(albums, "albums");
        assertShows("SelectAlbumFragment", "Mia Sings", shown(main, R.id.app_child_layout));
        ListView rows = albums.getView().findViewById(R.id.content_lv);
        // As in the star list, the position passed is the laid-out row's adapter position, and the
        // label match includes the trailing '|'.
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(rows.getChildAt(i), row);
            if (row.toString().contains("Mia Sings|")) {
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
            }
        }
        // Gives null when nothing was handed back, so the failure shows null rather than throwing
        // a NullPointerException.
        assertEquals("Mia Sings", picked[0] == null ? null : picked[0].title);
    }

    // making an album: a name and a cover first, then sign-in, the cover's upload and USR mkalbum
    @Test
    public void newAlbumNeedsANameACoverAndSignIn() throws Exception {
        // No callback is given, because this test only follows the new-album flow.
        SelectAlbumFragment albums = SelectAlbumFragment.newInstance(9001, null);
        FragmentNavigator.showMainFragment(albums, "albums");
        assertShows("SelectAlbumFragment", "Mia Sings", shown(main, R.id.app_child_layout));
        ((ListView) albums.getView().findViewById(R.id.content_lv)).getChildAt(0).performClick();
        // The first laid-out row is the "new album" header, and clicking it opens the album form
        // in the same container. That form is read back after this wait.
        shown(main, R.id.app_child_layout);
        Fragment add = main.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        View save = add.getView().findViewById(R.id.iv_right_btn);
        // Save is pressed with nothing filled in, then with a name only. Each press must stop at
        // its own toast before any sign-in is asked for.
        save.performClick();
        assertEquals("给专辑起一个好听的名字吧", ShadowToast.getTextOfLatestToast());
        ((EditText) add.getView().findViewById(R.id.tv_item_title)).setText("Bath Songs");
        save.performClick();
        assertEquals("给专辑选一个好看的封面吧", ShadowToast.getTextOfLatestToast());
        // A temporary file holding only the PNG signature bytes serves as the cover. Its path is
        // posted on the default EventBus as an IdentifiedTextEvent with id 8, and the form must
        // take it up as its cover for save to go further.
        File cover = File.createTempFile("cover", ".png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        EventBus.getDefault().post(new TextEvents.IdentifiedTextEvent(8, cover.getPath()));
        save.performClick();
        signInThroughPopup();
        // Waits for the success toast rather than a fixed time, since sign-in, the cover upload
        // and the album request all come before it.
        LocalServers.settleUntil(() -> "专辑创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the album list is shown again and must hold the new album's name as a
        // whole label.
        assertShows("SelectAlbumFragment", "Bath Songs|", shown(main, R.id.app_child_layout));
    }
}
