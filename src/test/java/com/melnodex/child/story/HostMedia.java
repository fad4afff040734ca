package com.melnodex.child.story;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * What the host does under the program's video player when Robolectric stands in for it:
 * ShadowMediaPlayer is told each media's duration the way Robolectric documents it (a
 * MediaInfoProvider answering MediaInfo for a DataSource). The host reads the media from its
 * source (an http address, e.g. the program's caching proxy, a local file or a resource) and takes the
 * duration from the file (an MP4's mvhd; MPEG audio at the generated 32 kbit/s by its length).
 * A source it cannot read fails with a MediaPlayer error (MEDIA_ERROR_IO) as soon as it plays.
 * Call install() before each test (Robolectric resets the shadows).
 */
public final class HostMedia {
    /** The source the host's MediaPlayer was last given. */
    public static String lastSource;

    private HostMedia() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(HostMedia::read);
    }

    static MediaInfo read(DataSource source) {
        // DataSource offers no getter for its string, so the field is read by reflection.
        String src = ReflectionHelpers.getField(source, "dataSource");
        lastSource = src;
        byte[] media;
        try (InputStream in = open(src)) {
            media = in.readAllBytes();
        } catch (Exception e) {
            media = new byte[0];
        }
        if (media.length == 0) {
            // An empty source gets 1000 ms of duration and no preparation delay, then fails 100 ms
            // into playback with MEDIA_ERROR_IO as the extra.
            MediaInfo failed = new MediaInfo(1000, 0);
            failed.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return failed;
        }
        return new MediaInfo(durationMs(media), 0);
    }

    /** An MP4's duration from its mvhd box; other media (MPEG audio at 32 kbit/s) from the length. */
    static int durationMs(byte[] media) {
        ByteBuffer b = ByteBuffer.wrap(media);
        // The type starts at i >= 4 because a 4-byte box size comes before it. The version byte at
        // i+4 must be 0, which means 32-bit times: timescale at i+16 and duration at i+20, so i+24
        // bytes are needed.
        for (int i = 4; i + 24 <= media.length; i++) {
            if (media[i] == 'm' && media[i + 1] == 'v' && media[i + 2] == 'h' && media[i + 3] == 'd' && media[i + 4] == 0) {
                // With timescale 600 and duration 3000 this gives 5000 ms. The long product keeps
                // large durations from overflowing, and a timescale of 0 throws
                // ArithmeticException.
                return (int) (b.getInt(i + 20) * 1000L / b.getInt(i + 16));
            }
        }
        // 32 kbit/s is 4000 bytes a second, so 40000 bytes give 10000 ms.
        return (int) (media.length * 8000L / 32000);
    }

    static InputStream open(String src) throws Exception {
        if (src.startsWith("http://") || src.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            return c.getInputStream();
        }
        if (src.startsWith("android.resource://") || src.startsWith("content://")) {
            return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(src));
        }
        return new FileInputStream(new File(src.startsWith("file://") ? src.substring(7) : src));
    }

    /** The host gives each SurfaceView shown under root its surface (Robolectric's FakeSurfaceHolder). */
    public static void createSurfaces(View root) {
        // Hidden SurfaceViews get no surface, and nothing under a SurfaceView is searched.
        if (root instanceof SurfaceView && root.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            // The callbacks are copied first, so one that adds or removes callbacks does not
            // disturb the loop.
            for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                cb.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
