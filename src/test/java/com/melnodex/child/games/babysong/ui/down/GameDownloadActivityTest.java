/*
 * Checks the game download page in Robolectric. One test downloads a game through the download
 * manager and waits for its database record to reach state 1 with its file on disk. It then stops
 * the content server and shows that tapping the game still reaches the game activity from the
 * local copy. The other test opens the list of downloads in progress, with none running, and
 * checks its empty-state text. Servers start once per class, and the offline test restarts them
 * afterwards.
 */
package com.melnodex.child.games.babysong.ui.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melnodex.child.games.babysong.down.GameDownloadManager;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.MainPagesTest;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.games.babysong.ui.main.game.GamePage;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.ui.activity.CocosGameActivity;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;

import contentserver.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class GameDownloadActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void downloadedGameStartsFromItsLocalCopyWithoutTheServer() throws Exception {
        MainActivity main = GamePage.open();
        // Removing an earlier unpacked copy first means the download below produces a fresh file
        // rather than finding one already in place.
        GamePage.deleteLocalCopy("330102_v2");
        GameDownloadManager.getInstance().addDownload(GamePage.game(main, "Jigsaw Zoo"));
        // Polls the DAO by the game's id 330102 until a record exists with downloadState 1, the
        // state this test treats as finished; the assertion fails if waitFor gives up.
        assertTrue(GamePage.waitFor(() -> {
            GameDownload d = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().load(330102L);
            return d != null && d.downloadState == 1;
        }));
        GameDownload download = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().load(330102L);
        // filePath in the finished record must name an existing regular file, not a directory or a
        // missing path.
        assertTrue(new File(download.filePath).isFile());

        ContentServer.stop(); // nothing answers now: the game must start from its copy
        try {
            GameDownloadActivity offline = Robolectric.buildActivity(GameDownloadActivity.class).setup().get();
            GamePage.tap(offline, "Jigsaw Zoo");
            // The tap starts only the loading activity; Robolectric records that intent without
            // creating the activity, so the test builds it from the intent. The activity the
            // loader starts next must then be the game, with main.js in the directory passed as
            // game_dir.
            Intent loading = shadowOf(offline).getNextStartedActivity();
            assertEquals(CocosLoadingActivity.class.getName(), loading.getComponent().getClassName());
            CocosLoadingActivity loader = Robolectric.buildActivity(CocosLoadingActivity.class, loading).setup().get();
            Intent game = GamePage.nextStarted(loader);
            assertEquals(CocosGameActivity.class.getName(), game.getComponent().getClassName());
            assertTrue(new File(game.getStringExtra("game_dir"), "main.js").isFile());
        } finally {
            // Runs even when an assertion fails, so later tests in the same run still find the
            // servers up.
            LocalServers.start();
        }
    }

    /** The list of games still downloading, with none left: its empty view says so. */
    @Test
    public void anEmptyDownloadingListShowsTheEmptyView() throws Exception {
        Intent downloading = new Intent(RuntimeEnvironment.getApplication(), GameDownloadActivity.class)
                .putExtra("downloadState", GameDownloadActivity.DOWNLOADING);
        GameDownloadActivity page = Robolectric.buildActivity(GameDownloadActivity.class, downloading).setup().get();
        // Running the tasks queued on the main looper lets the page finish filling its list before
        // the screenshot and the text check.
        shadowOf(Looper.getMainLooper()).idle();
        Screenshot.write(page.getWindow().getDecorView(), "game_downloads_empty");
        // texts gathers the text of every TextView under the decor view; the empty-state message
        // must be one of them.
        assertTrue(MainPagesTest.texts(page.getWindow().getDecorView()).contains("暂无相关数据"));
    }
}
