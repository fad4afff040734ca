package com.melnodex.child.story.ui.activity;

import static com.melnodex.child.story.ui.activity.HistoryActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity;
import com.melnodex.child.games.babysong.ui.main.me.MeFragmentTest;
import com.melnodex.child.games.babysong.ui.setting.SettingActivityTest;
import com.melnodex.child.story.HostMedia;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.Screenshot;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.frg.down.DownMoreFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // screenshots
public class DownloadMgtActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void downloadedSongShowsInDownloadsAndPlaysFromItsFile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an audio album's songs as its page gets them (EL act=getlist), the first one downloaded
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(ServerApi.getListWithLang(4601, 0, 30),
                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject json) {
                        answer.set(json);
                    }
                }, null);
        for (int i = 0; i < 50 && answer.get() == null; i++) {
            LocalServers.settle(100);
        }
        PagedList<CommonBean> songs = new HeaderArrayPagedParser<CommonBean>()
                .parseList(answer.get(), "list", CommonBeanParser.getInstance(), null, null);
        CommonBean song = songs.get(0);
        CommonBean album = new CommonBean(4601, 2, "Lala Bedtime Stories", "");
        assertTrue(ContentActions.downloadSong(song, album, main, null));
        // the download thread starts its work 10 s after it is made
        for (int i = 0; i < 250 && !StoryLocalManager.getInstance().isDownloaded(song.tableId); i++) {
            LocalServers.settle(100);
        }
        assertTrue(StoryLocalManager.getInstance().isDownloaded(song.tableId));
        File file = new File(DownloadPaths.getDownloadFilePath(song.tableId + "-0", "mp4"));
        assertTrue(file.length() > 0);

        // me page -> downloads -> the songs page lists the album; its page lists the song
        MeFragmentTest.openMeTab(main).getView().findViewById(R.id.fl_down).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class, intent).setup().get();
        assertTrue(SettingActivityTest.clickText(downloads.findViewById(R.id.magic_indicator), "音频"));
        LocalServers.settle(200);
        View root = downloads.getWindow().getDecorView();
        assertTrue(shows(root, "Lala Bedtime Stories"));
        RecyclerView albums = (RecyclerView) ((ViewPager) downloads.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.rv);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();

        intent = shadowOf(downloads).getNextStartedActivity();
        MgtContainerActivity albumPage = Robolectric.buildActivity(MgtContainerActivity.class, intent).setup().get();
        LocalServers.settle(200);
        assertTrue(shows(albumPage.getWindow().getDecorView(), song.title));
        // the play bar's mode button: a mode picked in its popup shows on the button
        ImageView mode = albumPage.findViewById(R.id.lyric_playmode);
        for (int button : new int[]{R.id.play_mode_single_btn, R.id.play_mode_circle_btn}) {
            mode.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(button).performClick();
            assertEquals(button == R.id.play_mode_single_btn ? R.drawable.icon_playmode_single_normal
                    : R.drawable.icon_playmode_circle_normal, shadowOf(mode.getDrawable()).getCreatedFromResId());
        }
        RecyclerView list = albumPage.findViewById(R.id.rv);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalServers.settle(200);
        assertNotNull(PlaybackState.mChapterList);
        assertEquals(song.tableId, PlaybackState.mChapterList.get(PlaybackState.mIndex).tableId);
        Screenshot.write(albumPage.getWindow().getDecorView(), "downloads-song-album");
        albumPage.finish();

        // edit, select all: the bar counts the album; deleting it closes the bar over the empty page
        downloads.findViewById(R.id.tv_edit).performClick();
        downloads.findViewById(R.id.tv_all).performClick();
        assertEquals("取消全选", ((TextView) downloads.findViewById(R.id.tv_all)).getText().toString());
        assertEquals("删除(1)", ((TextView) downloads.findViewById(R.id.tv_del)).getText().toString());
        LocalServers.settle(50);
        Screenshot.write(root, "downloads-songs-editing");
        downloads.findViewById(R.id.tv_del).performClick();
        assertEquals(View.GONE, downloads.findViewById(R.id.v_edit).getVisibility());
        assertEquals("编辑", ((TextView) downloads.findViewById(R.id.tv_edit)).getText().toString());
    }

    @Test
    public void cacheMorePageTurnedShowsItsEpisodesOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContainerActivity.startDownMore(main, 3803);
        ActivityController<ContainerActivity> more = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LocalServers.settle(1000);
        more.recreate(); // the screen turned: the activity is made again from its saved state
        LocalServers.settle(1000);
        assertEquals(1, more.get().getSupportFragmentManager().getFragments().size());
        assertTrue(shows(more.get().getWindow().getDecorView(), "Duckie Paddle"));
    }
    @Test
    public void twoEpisodesCachedFromThePlayerListUnderVideosWithTheirAlbum() throws Exception {
        HostMedia.install();
        VideoListActivity list = PlayActivityTest.openAlbum("Bubble Bath Tunes");
        PlayActivity play = PlayActivityTest.tapVideo(list, "Rub a Dub Bubbles");
        play.findViewById(R.id.v_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PlayActivityTest.run(200);
        for (String episode : new String[]{"Rub a Dub Bubbles", "Duckie Paddle"}) {
            PlayActivityTest.itemOf(PlayActivityTest.find(dialog.findViewById(R.id.rv), R.id.mine_item_title, episode)).performClick();
        }
        for (int i = 0; i < 150 && !(StoryLocalManager.getInstance().isDownloaded(380301)
                && StoryLocalManager.getInstance().isDownloaded(380302)); i++) {
            LocalServers.settle(200); // the download thread starts its work 10 s after it is made
        }
        dialog.dismiss();
        play.finish();

        // me page -> downloads: the videos page lists the album with its two episodes
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragmentTest.openMeTab(main).getView().findViewById(R.id.fl_down).performClick();
        DownloadMgtActivity downloads = Robolectric.buildActivity(DownloadMgtActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LocalServers.settle(200);
        View videos = ((ViewPager) downloads.findViewById(R.id.view_pager)).getChildAt(0);
        Screenshot.write(downloads.getWindow().getDecorView(), "downloads-videos");
        assertTrue(shows(videos, "Bubble Bath Tunes"));
        RecyclerView albums = videos.findViewById(R.id.rv);
        assertEquals(1, albums.getAdapter().getItemCount());
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();

        MgtContainerActivity albumPage = Robolectric.buildActivity(MgtContainerActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        LocalServers.settle(200);
        Screenshot.write(albumPage.getWindow().getDecorView(), "downloads-video-album");
        assertTrue(shows(albumPage.getWindow().getDecorView(), "Rub a Dub Bubbles"));
        assertTrue(shows(albumPage.getWindow().getDecorView(), "Duckie Paddle"));

        // "cache more" opens DownMoreFragment with the album's other episodes
        ((RecyclerView) albumPage.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ContainerActivity more = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(albumPage).getNextStartedActivity()).setup().get();
        LocalServers.settle(1000);
        assertTrue(more.getSupportFragmentManager().getFragments().get(0) instanceof DownMoreFragment);
        assertTrue(shows(more.getWindow().getDecorView(), "Duckie Paddle"));
    }
}
