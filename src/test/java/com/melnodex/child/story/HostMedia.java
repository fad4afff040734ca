package com.melnodex.child.story;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * What the host does under the program's video player when Robolectric stands in for it:
 * ShadowMediaPlayer is told each media's duration the way Robolectric documents it (a
 * MediaInfoProvider answering MediaInfo for a DataSource). The host reads the media from its
 * source (an http address, e.g. the program's caching proxy, or a local file); the generated
 * files are 32 kbit/s, so the duration follows from their length. A source it cannot read fails
 * with a MediaPlayer error (MEDIA_ERROR_IO) as soon as it plays. Call install() before each test (Robolectric resets the shadows).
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
        String src = ReflectionHelpers.getField(source, "dataSource");
        lastSource = src;
        long bytes = 0;
        try (InputStream in = open(src)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes += n;
            }
        } catch (Exception e) {
            bytes = 0;
        }
        if (bytes == 0) {
            MediaInfo failed = new MediaInfo(1000, 0);
            failed.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return failed;
        }
        return new MediaInfo((int) (bytes * 8000 / 32000), 0);
    }

    static InputStream open(String src) throws Exception {
        if (src.startsWith("http://") || src.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            return c.getInputStream();
        }
        return new FileInputStream(new File(src.startsWith("file://") ? src.substring(7) : src));
    }

    /** The host gives each SurfaceView shown under root its surface (Robolectric's FakeSurfaceHolder). */
    public static void createSurfaces(View root) {
        if (root instanceof SurfaceView && root.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) root).getFakeSurfaceHolder();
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
