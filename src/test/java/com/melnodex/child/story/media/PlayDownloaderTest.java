package com.melnodex.child.story.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.CommonBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayDownloaderTest {
    static final String SONG = "http://cdn.kidtunes.example/media/audio/460201.mp3";

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void partlyCachedSongIsResumedWithARangeRequest() throws Exception {
        byte[] whole;
        try (InputStream in = new URL(SONG).openStream()) {
            whole = in.readAllBytes();
        }
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "460201.mp3");
        Files.write(cache.toPath(), Arrays.copyOf(whole, 5000));
        CommonBean song = new CommonBean();
        song.tableId = 460201;
        song.url = SONG;
        song.totalChapters = whole.length;
        List<int[]> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(new int[]{msg.what, msg.arg1});
            }
        };
        assertTrue(new PlayDownloader(cache.getPath(), handler, song, false).doDownload2());
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the cached part first, then the rest: the server sent only what the Range asked for
        assertEquals(134217730, reports.get(1)[0]);
        assertEquals(5000, reports.get(1)[1]);
        assertEquals(whole.length, reports.get(reports.size() - 1)[1]);
        assertArrayEquals(whole, Files.readAllBytes(cache.toPath()));
    }
}
