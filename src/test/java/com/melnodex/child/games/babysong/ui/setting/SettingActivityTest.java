/*
 * Exercises SettingActivity: clearing the cache, picking a download folder that real downloads
 * then use, exit closing every screen, opaque child pages, and the sleep timer and episode limit,
 * which share the static AppConstants.SLEEP_MODE. Child pages open into R.id.app_child_layout and
 * close with onBackPressed; clickText reaches dialog buttons that have no known id, and visit
 * opens a page, makes one choice and leaves. Several tests also check layout and write screenshots
 * through Screenshot.
 */
package com.melnodex.child.games.babysong.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.AudioPlaybackTest;
import com.melnodex.child.story.ui.fragment.DownloadDirFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /** Clicks the shown view under root whose text is text. */
    public static boolean clickText(View root, String text) {
        // Needs an exact text match and a shown view, so a hidden view with the same text is
        // passed over; the result is performClick's, true only if a click listener ran.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            // Children are tried last to first, so among views with the same text the one added
            // latest under its parent wins.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cache = new File(DataPathManager.getPath(11));
        File temp = new File(DataPathManager.getPath(3));
        // Three 1024-byte files, two in one folder and one in the other, so the toast after
        // clearing must mention 3 (the file count and the kilobytes agree).
        for (File f : new File[]{new File(cache, "a.dat"), new File(cache, "b.dat"), new File(temp, "c.tmp")}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        LocalServers.settle(50);
        Screenshot.assertLaidOut(root, settings.findViewById(R.id.menu_praise), settings.findViewById(R.id.menu_about),
                settings.findViewById(R.id.menu_exit), settings.findViewById(R.id.menu_clear_cache),
                settings.findViewById(R.id.menu_earphone_pull_check), settings.findViewById(R.id.menu_delete_download_check));
        Screenshot.write(root, "settings");
        settings.findViewById(R.id.menu_clear_cache).performClick();
        // Confirms the clearing dialog, whose button is found only by its text.
        assertTrue(clickText(root, "确定"));
        // listFiles(File::isFile) counts plain files only, so subfolders do not fail the check.
        assertEquals(0, cache.listFiles(File::isFile).length);
        assertEquals(0, temp.listFiles(File::isFile).length);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("3"));
    }

    @Test
    public void theDownloadFolderCanBeChanged() throws Exception {
        File root = new File(DataPathManager.getPath(2));
        // mkdirs is false when the folder is left over from an earlier run, so an existing
        // directory is also accepted.
        assertTrue(new File(root, "Songs").mkdirs() || new File(root, "Songs").isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage in
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menu_download_dir_layout).performClick();
        LocalServers.settle(100);
        // The folder picker opens as a child page in the settings layout.
        DownloadDirFragment dirs = (DownloadDirFragment) settings.getSupportFragmentManager().findFragmentById(R.id.app_child_layout);
        ListView list = dirs.getView().findViewById(R.id.menu_dir_lv);
        int songs = -1;
        // Finds the row by its sortKey; the last match wins and songs stays -1 if none, which the
        // assert catches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Songs".equals(((com.melnodex.child.story.data.FileEntry) list.getAdapter().getItem(i)).sortKey)) {
                songs = i;
            }
        }
        assertTrue(songs >= 0);
        list.performItemClick(null, songs, songs);
        dirs.getView().findViewById(R.id.menu_dir_sure_btn).performClick();
        LocalServers.settle(100);

        // Canonical paths are compared so different spellings of the same folder still match.
        assertEquals(new File(root, "Songs").getCanonicalPath(), DownloadPaths.getDefaultDownloadPath());
        // Confirming removes the picker page.
        assertFalse(dirs.isAdded());

        // a song of the audio page's album downloads into the chosen folder
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioPlaybackTest.openAlbum(main, "Sunny Morning Songs");
        ListView album = main.findViewById(R.id.lv_audios);
        // getChildAt counts the header views too, so this index is the first song row.
        album.getChildAt(album.getHeaderViewsCount()).findViewById(R.id.download_btn).performClick();
        File song = new File(root, "Songs/460201-0.mp4");
        // Up to 250 passes of 100 ms, 25 s in all, enough to cover the download thread's 10 s
        // start delay.
        for (int i = 0; i < 250 && !song.exists(); i++) {
            LocalServers.settle(100); // the download thread starts its work 10 s after it is made
        }
        // A missing file has length 0, so this also fails if the download never appeared.
        assertTrue(song.length() > 0);
    }

    @Test
    public void exitClosesTheProgram() throws Exception {
        // Built first so the test can see that exit finishes this screen as well as the settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(clickText(settings.getWindow().getDecorView(), "退出"));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
    }

    /** The about page covers the settings menu beneath it. */
    @Test
    public void theAboutPageIsNotSeeThrough() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menu_about).performClick();
        LocalServers.settle(100);
        // A non-null background means the about page draws its own backdrop over the menu.
        assertNotNull(settings.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView().getBackground());
        Screenshot.write(settings.getWindow().getDecorView(), "settings_about");
    }

    @Test
    public void sleepAndEpisodeSettingsShowTheirChoices() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        settings.findViewById(R.id.menu_sleep_time_set).performClick();
        LocalServers.settle(100);
        // the sleep page covers the settings menu beneath it
        assertNotNull(settings.getSupportFragmentManager().findFragmentById(R.id.app_child_layout).getView().getBackground());
        // The custom minutes input stays hidden until the custom choice is tapped.
        assertEquals(View.GONE, settings.findViewById(R.id.menu_sleep_custom_layout).getVisibility());
        settings.findViewById(R.id.menu_sleep_custom).performClick(); // the custom minutes show
        LocalServers.settle(50);
        Screenshot.assertLaidOut(root, settings.findViewById(R.id.menu_sleep_10min), settings.findViewById(R.id.menu_sleep_custom),
                settings.findViewById(R.id.menu_sleep_custom_input), settings.findViewById(R.id.menu_sleep_none));
        Screenshot.write(root, "sleep-settings");
        settings.onBackPressed();
        LocalServers.settle(50);

        settings.findViewById(R.id.menu_sleep_sets_set).performClick();
        LocalServers.settle(100);
        Screenshot.assertLaidOut(root, settings.findViewById(R.id.menu_sets_back_btn), settings.findViewById(R.id.menu_sets_1),
                settings.findViewById(R.id.menu_sets_5), settings.findViewById(R.id.menu_sets_none));
        Screenshot.write(root, "episode-settings");
        // Choosing 5 episodes and tapping back stores 5 in SLEEP_MODE and shows the toast checked
        // below.
        settings.findViewById(R.id.menu_sets_5).performClick();
        settings.findViewById(R.id.menu_sets_back_btn).performClick();
        LocalServers.settle(50);
        assertEquals(5, AppConstants.SLEEP_MODE);
        assertEquals("5集后退出", ShadowToast.getTextOfLatestToast());

        // leaving the episode page without a tap changes nothing: neither a chosen "none" nor a minutes timer
        visit(settings, R.id.menu_sleep_sets_set, R.id.menu_sets_none);
        assertEquals(-1, AppConstants.SLEEP_MODE);
        // Leaving without a tap keeps the -1 just stored.
        visit(settings, R.id.menu_sleep_sets_set, 0);
        assertEquals(-1, AppConstants.SLEEP_MODE);
        // A 10 minute timer stores 10; then the episode page, left without a tap, must keep it
        // rather than reset it.
        visit(settings, R.id.menu_sleep_time_set, R.id.menu_sleep_10min);
        visit(settings, R.id.menu_sleep_sets_set, 0);
        assertEquals(10, AppConstants.SLEEP_MODE);
        settings.findViewById(R.id.menu_sleep_time_set).performClick();
        LocalServers.settle(100);
        // Reopening the sleep page shows the stored 10 minutes as its checked choice.
        assertTrue(((RadioButton) settings.findViewById(R.id.menu_sleep_10min)).isChecked());
        settings.findViewById(R.id.menu_sleep_none).performClick(); // the timer off again
        settings.onBackPressed();
        LocalServers.settle(50);
        // Tapping "none" and going back turns the timer off, -1 again.
        assertEquals(-1, AppConstants.SLEEP_MODE);
    }

    /** Opens a settings page by its row, taps choice (0: none) and goes back. */
    static void visit(SettingActivity settings, int row, int choice) throws InterruptedException {
        settings.findViewById(row).performClick();
        // Waits for the page's views so the choice can be found by its id.
        LocalServers.settle(100);
        // 0 stands for no choice; Android resource ids are never 0.
        if (choice != 0) {
            settings.findViewById(choice).performClick();
        }
        settings.onBackPressed();
        LocalServers.settle(50);
    }
}
