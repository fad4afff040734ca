package com.melnodex.child.story.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.game.GamePage;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.data.mgr.DataPathManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GameServerActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void htmlGameIsServedFromItsUnzippedFolderOnPort20324() throws Exception {
        MainActivity main = GamePage.open();
        // Removes any earlier copy of 330101_v3 before the tap, so the folder read below comes
        // from this run.
        GamePage.deleteLocalCopy("330101_v3");
        GamePage.tap(main, "Shape Sorter");
        CocosLoadingActivity loader = Robolectric.buildActivity(CocosLoadingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent html = GamePage.nextStarted(loader);
        assertEquals(GameServerActivity.class.getName(), html.getComponent().getClassName());

        ActivityController<GameServerActivity> controller = Robolectric.buildActivity(GameServerActivity.class, html).setup();
        // The WebView is taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        String page = "http://127.0.0.1:20324/330101_v3/";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, get.getResponseCode());
        // The response must allow any origin through its CORS header.
        assertEquals("*", get.getHeaderField("Access-Control-Allow-Origin"));
        assertTrue(read(get).contains("<title>Shape Sorter</title>"));

        // the page's picture is kept as img/logo.dd and served for img/logo.png
        File dir = new File(DataPathManager.getPath(21), "330101_v3");
        HttpURLConnection png = (HttpURLConnection) new URL(page + "img/logo.png").openConnection();
        // The bytes of the stored .dd file must equal the png response unchanged, so only the name
        // is mapped.
        assertArrayEquals(Files.readAllBytes(new File(dir, "img/logo.dd").toPath()), png.getInputStream().readAllBytes());

        HttpURLConnection part = (HttpURLConnection) new URL(page + "game.js").openConnection();
        // bytes=4-7 asks for the four bytes at indexes 4 through 7. The answer must be 206 with
        // the header bytes 4-7/total length.
        part.setRequestProperty("Range", "bytes=4-7");
        assertEquals(206, part.getResponseCode());
        byte[] js = Files.readAllBytes(new File(dir, "game.js").toPath());
        assertEquals("bytes 4-7/" + js.length, part.getHeaderField("Content-Range"));
        assertEquals(new String(Arrays.copyOfRange(js, 4, 8), StandardCharsets.UTF_8), read(part));
        HttpURLConnection rest = (HttpURLConnection) new URL(page + "game.js").openConnection();
        rest.setReadTimeout(5000);
        // An end past the file is cut to the last byte. For a 100-byte file the header reads bytes
        // 4-99/100 and 96 bytes come back.
        rest.setRequestProperty("Range", "bytes=4-" + (js.length + 1000)); // a range ending past the file
        assertEquals("bytes 4-" + (js.length - 1) + "/" + js.length, rest.getHeaderField("Content-Range"));
        assertEquals(new String(Arrays.copyOfRange(js, 4, js.length), StandardCharsets.UTF_8), read(rest));

        // Takes the activity through pause, stop and destroy at the end of the test.
        controller.pause().stop().destroy();
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream.
     */
    static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
