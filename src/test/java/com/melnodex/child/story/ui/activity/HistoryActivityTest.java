/*
 * Seeds play history through the media controller and the database helper, opens the me tab and
 * then the history screen, deletes rows and follows rows into their albums. Views are found by
 * walking the tree for TextViews with exactly the given text, and row taps go to the enclosing
 * RecyclerView item. The steps depend on order: each edit, deletion or page change is followed by
 * a short settle, so adapters rebind before the next lookup. Native graphics mode lets the
 * screenshots and layout checks draw real pixels.
 */
package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.me.MeFragment;
import com.melnodex.child.games.babysong.ui.main.me.MeFragmentTest;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.frg.user.UserAlbumSongsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    /** Whether some TextView under v shows text. */
    static boolean shows(View v, String text) {
        // Matches the whole text exactly, and a matching view counts only if it is shown.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        // Searches depth first and stops at the first visible match.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void tapRow(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Climbs from the matching text to the direct child of the RecyclerView, which is the
            // row item that takes the click.
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                tapRow(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    @Test
    public void playedVideoAndSongShowInHistoryAndAreDeleted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // two video albums whose lists the video player took up, and a song album the audio player
        // changed to
        PagedList<CommonBean> others = new PagedList<>();
        others.add(new CommonBean(380201, 1, "Bus wheels video", ""));
        // prepareList records album 3802 with its one video as a played video list.
        MediaManager.getController().prepareList(new CommonBean(3802, 1, "Bus cartoons", ""), others, 0);
        CommonBean album = new CommonBean(3801, 1, "Farm cartoons", "");
        CommonBean video = new CommonBean(380101, 1, "Old MacDonald video", "");
        PagedList<CommonBean> videos = new PagedList<>();
        videos.add(video);
        MediaManager.getController().prepareList(album, videos, 0);
        CommonBean songs = new CommonBean(4601, 2, "Bedtime songs", "");
        // Writes two album histories directly: 4601 for the audio page and 34 for the row tapped
        // near the end.
        DatabaseManager.getInstance().getDataHelper().addHistory(songs);
        DatabaseManager.getInstance().getDataHelper().addHistory(new CommonBean(34, 1, "故事屋", ""));

        MeFragment me = MeFragmentTest.openMeTab(main);
        assertTrue(shows(me.getView().findViewById(R.id.rv_play_his), "Farm cartoons"));
        // a song of "Sunny Morning Songs" was played: the player records its album
        PlaybackState.mBookId = 4602;
        PlaybackState.mBookTitle = "Sunny Morning Songs";
        PlaybackState.mCurBook = new CommonBean(4602, 1, "Sunny Morning Songs", "");
        DatabaseManager.getInstance().getDataHelper().addHistory(new CommonBean(460202, 1, "Brush Brush Teeth", ""));
        me.getView().findViewById(R.id.fl_play_his).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Skips any other activities started first until it reaches the HistoryActivity intent.
        while (!HistoryActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // A short settle lets the pages fill their rows before the check.
        LocalServers.settle(100);
        View root = history.getWindow().getDecorView();
        assertTrue(shows(root, "Farm cartoons"));

        // after the first row is deleted, a tap on the new first row plays its own video, not the deleted one
        RecyclerView rows = history.findViewById(R.id.view_pager).findViewById(R.id.rv);
        // Enters edit mode, selects row 0, deletes it, and then leaves edit mode, so the next tap
        // on row 0 plays instead of selecting.
        history.findViewById(R.id.tv_edit).performClick();
        LocalServers.settle(50);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        history.findViewById(R.id.tv_del).performClick();
        history.findViewById(R.id.tv_edit).performClick();
        LocalServers.settle(50);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoAlbum played = (VideoAlbum) shadowOf(history).getNextStartedActivity().getSerializableExtra("videoAlbum");
        // The album that plays must be the first one left in the database, not the deleted row.
        assertEquals(DatabaseManager.getInstance().getDataHelper().getRecentPlays(50).get(0).getResourceId(), played.id);
        assertTrue(shows(root, played.name));

        // edit, select all, delete: the video page empties and so does the table
        history.findViewById(R.id.tv_edit).performClick();
        history.findViewById(R.id.tv_all).performClick();
        history.findViewById(R.id.tv_del).performClick();
        LocalServers.settle(50);
        // Selecting all rows and deleting them must empty the recent plays table.
        assertEquals(0, DatabaseManager.getInstance().getDataHelper().getRecentPlays(50).size());
        assertTrue(!shows(root, "Farm cartoons"));

        ((ViewPager) history.findViewById(R.id.view_pager)).setCurrentItem(1);
        LocalServers.settle(100);
        assertTrue(shows(root, "Bedtime songs"));
        // the played song's row opens its album; a tap on the album's first song plays that song
        tapRow(root, "Brush Brush Teeth");
        ContainerActivity morning = Robolectric.buildActivity(ContainerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        // 2.5 s of looper time lets the album's songs load from the local server before the screen
        // is captured and searched.
        LocalServers.settle(2500);
        Screenshot.write(morning.getWindow().getDecorView(), "history-audio-album");
        ListView chapters = morning.findViewById(R.id.content_lv);
        for (int i = 0; i < chapters.getChildCount(); i++) {
            if (shows(chapters.getChildAt(i), "Good Morning Sunbeam")) {
                // The position passed is the adapter position, that is, the first visible index
                // plus the child index.
                chapters.performItemClick(chapters.getChildAt(i), chapters.getFirstVisiblePosition() + i, 0);
            }
        }
        // PlaybackState must then point at the tapped song in its chapter list.
        assertEquals("Good Morning Sunbeam", PlaybackState.mChapterList.get(PlaybackState.mIndex).title);
        morning.finish();
        // the story house row opens its kid singers' works; a work's album button opens the album over them
        tapRow(root, "故事屋");
        ContainerActivity stories = Robolectric.buildActivity(ContainerActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        LocalServers.settle(2500);
        // The title and the album button must both be fully visible and must not overlap before
        // the button is tapped.
        Screenshot.assertLaidOut(stories.getWindow().getDecorView(), stories.findViewById(R.id.tv_item_title), stories.findViewById(R.id.tv_act_album));
        Screenshot.write(stories.getWindow().getDecorView(), "history-story-house");
        stories.findViewById(R.id.tv_act_album).performClick();
        LocalServers.settle(2500);
        // The album must open as UserAlbumSongsFragment inside the same container activity.
        assertTrue(stories.getSupportFragmentManager().findFragmentById(R.id.app_child_layout) instanceof UserAlbumSongsFragment);
        Screenshot.write(stories.getWindow().getDecorView(), "history-story-album");

        // Clearing this page the same way must also empty the recent albums table.
        history.findViewById(R.id.tv_edit).performClick();
        history.findViewById(R.id.tv_all).performClick();
        history.findViewById(R.id.tv_del).performClick();
        LocalServers.settle(50);
        // Checks the database, not the screen, for the second page's deletion.
        assertEquals(0, DatabaseManager.getInstance().getDataHelper().getRecentAlbums().size());
    }
}
