/*
 * Drives the games list reached through GamePage in Robolectric. It covers a free game's path from
 * download to start, a second page loaded by scrolling, and a locked game whose buy link is gated
 * by a multiplication quiz. Each flow taps a title and takes the next started intent from the
 * shadow activity. Because Robolectric only records started activities, each one is built by hand
 * from that intent. The 1400dp-tall screen keeps a page's games in view, so taps can find them,
 * and servers start once per class.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.ui.activity.CocosGameActivity;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivity;
import com.melnodex.child.story.ui.util.MathQuizDialog;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough to show every game of the page
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameListFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void freeGameIsDownloadedCheckedUnzippedAndStarted() throws Exception {
        MainActivity main = GamePage.open();
        // Removing the unpacked copy makes the loader download, check and unzip the game again
        // instead of reusing it.
        GamePage.deleteLocalCopy("330102_v2");
        GamePage.tap(main, "Jigsaw Zoo");
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(CocosLoadingActivity.class.getName(), loading.getComponent().getClassName());

        CocosLoadingActivity loader = Robolectric.buildActivity(CocosLoadingActivity.class, loading).setup().get();
        // The loader must start the game and finish itself. The game directory is named after the
        // game and version, 330102_v2, and holds main.js and .cfg.dat. The zip stays under
        // DataPathManager.getPath(14).
        Intent game = GamePage.nextStarted(loader);
        assertEquals(CocosGameActivity.class.getName(), game.getComponent().getClassName());
        File dir = new File(game.getStringExtra("game_dir"));
        assertTrue(dir.getPath().endsWith("330102_v2"));
        assertTrue(new File(dir, "main.js").isFile());
        assertTrue(new File(dir, ".cfg.dat").isFile());
        assertTrue(new File(DataPathManager.getPath(14), "330102_v2.zip").isFile());
        // A vip extra of 0 is expected for this free game; the default -1 would mean the extra was
        // missing.
        assertEquals(0, game.getIntExtra("vip", -1));
        assertTrue(loader.isFinishing());

        CocosGameActivity cocos = Robolectric.buildActivity(CocosGameActivity.class, game).setup().get();
        // Creating the game activity must publish it through the static Instance field.
        assertSame(cocos, CocosGameActivity.Instance);
    }

    /** Scrolls the games page to its end and waits for the next page to be added. */
    static RecyclerArrayAdapter<?> nextPage(MainActivity main) throws Exception {
        // Finds the EasyRecyclerView anywhere in main's window and uses its inner RecyclerView.
        // The first page must hold 30 games, and scrolling to the last one triggers the next load.
        // waitFor's result is not checked here, since callers assert the count. Idling the looper
        // then lets the added rows bind.
        RecyclerView list = ((EasyRecyclerView) GamePage.findType(main.getWindow().getDecorView(), EasyRecyclerView.class)).getRecyclerView();
        RecyclerArrayAdapter<?> games = (RecyclerArrayAdapter<?>) list.getAdapter();
        assertEquals(30, games.getCount());
        list.scrollToPosition(games.getItemCount() - 1);
        GamePage.waitFor(() -> games.getCount() > 30);
        shadowOf(Looper.getMainLooper()).idle();
        return games;
    }

    @Test
    public void aPlayedGameOfTheSecondPageStaysThereMarked() throws Exception {
        MainActivity main = GamePage.open();
        nextPage(main);
        // "Hop Hop 26" is only in the list once the second page has loaded, so nextPage runs
        // before the tap.
        GamePage.deleteLocalCopy("330326_v1");
        GamePage.tap(main, "Hop Hop 26");
        CocosLoadingActivity loader = Robolectric.buildActivity(CocosLoadingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(CocosGameActivity.class.getName(), GamePage.nextStarted(loader).getComponent().getClassName());

        // started again: the played game is not on the first page; on the second it stays, marked as played
        MainActivity again = GamePage.open();
        // On a second start the played game must not have moved to the first page; the second page
        // still brings the count to 31, and its row shows the ic_his mark.
        RecyclerArrayAdapter<?> games = nextPage(again);
        assertEquals(31, games.getCount());
        View row = GamePage.find(again.getWindow().getDecorView(), "Hop Hop 26");
        while (row.findViewById(R.id.ic_his) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.ic_his).getVisibility());
        Screenshot.write(row, "games_second_page_played_game");
    }

    @Test
    public void aBuyLinkWithAStrayPercentStillAsksTheParentsQuiz() throws Exception {
        MainActivity main = GamePage.open();
        GamePage.tap(main, "Paint Pals");
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = detail.findViewById(R.id.webview_window);
        // Calls the WebView client directly with a buy link whose query contains "%of", which is
        // not a valid percent escape; the quiz dialog must appear anyway.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ddip://kidsapp/buystudy?tip=50%off");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MathQuizDialog);
    }

    @Test
    public void lockedGameOpensItsPurchasePageNotTheGame() throws Exception {
        MainActivity main = GamePage.open();
        GamePage.tap(main, "Paint Pals");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        // A locked game opens GameDetailActivity with an adUrl carrying isbuy=0 and its id 330201,
        // and no game loader is started after it.
        assertTrue(next.getStringExtra("adUrl").contains("isbuy=0&id=330201"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // the page's buy link, behind the parents' quiz, opens the purchase of this game
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, next).setup().get();
        WebView web = detail.findViewById(R.id.webview_window);
        assertEquals(next.getStringExtra("adUrl"), shadowOf(web).getLastLoadedUrl());
        // The buy link is intercepted and must show the quiz first; nothing is started until it is
        // answered.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ddip://kidsapp/buystudy?id=330201");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog quiz = ShadowDialog.getLatestDialog();
        assertTrue(quiz instanceof MathQuizDialog);
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The quiz text has the form AxB=?; removing "=?" and splitting on "x" gives the two
        // factors, so "3x4=?" gives 12, and the view showing that number is tapped.
        String[] ab = ((TextView) quiz.findViewById(R.id.tv_addition)).getText().toString().replace("=?", "").split("x");
        GamePage.tap(quiz.getWindow().getDecorView(), String.valueOf(Integer.parseInt(ab[0]) * Integer.parseInt(ab[1])));
        // A correct answer starts ContainerActivity, which must show the game's name and its
        // price.
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), buy.getComponent().getClassName());
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class, buy).setup().get();
        assertNotNull(GamePage.find(container.getWindow().getDecorView(), "Paint Pals"));
        // the server's price is in fen: 600 is 6 yuan, as the detail page shows it
        assertNotNull(GamePage.find(container.getWindow().getDecorView(), "¥6.0"));
        Screenshot.write(container.getWindow().getDecorView(), "game_purchase");
    }
}
