package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * What a device's MediaPlayer knows by itself and Robolectric's does not: the duration of the
 * media it is given. Installs a ShadowMediaPlayer.MediaInfoProvider that reads it from the MPEG-1
 * Layer III file the player opens (the current chapter's cache file). The
 * choreographer is paused, so running animations (the spinning cover) do not move the clock:
 * time passes only where a test lets it (ShadowLooper.idleFor).
 */
public final class HostMediaPlayer {
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] HZ = {44100, 48000, 32000};

    private HostMediaPlayer() {
    }

    public static void install() {
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(HostMediaPlayer::info);
    }

    /** The media is the current chapter's cache file, at one of the places PlayController puts it. */
    static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        CommonBean chapter = PlaybackState.getCurrentChapter();
        if (chapter == null) {
            return null;
        }
        String key = chapter.tableId + "-" + chapter.totalChapters;
        for (String ext : new String[]{"mp3", "aac"}) {
            for (String path : new String[]{DownloadPaths.getTempFilePath(key, ext),
                    DownloadPaths.getDownloadPathOrDefault(key, ext), DownloadPaths.getDownloadFilePath(key, ext)}) {
                if (DataSource.toDataSource(path).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(durationMs(new File(path)), 0);
                }
            }
        }
        return null;
    }

    /** Sums the frames of an MPEG-1 Layer III stream: 1152 samples each. */
    static int durationMs(File file) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            long samples = 0;
            int rate = 0;
            for (int i = 0; i + 4 <= b.length; ) {
                if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xfe) != 0xfa) {
                    break;
                }
                int kbps = KBPS[(b[i + 2] >> 4) & 0xf];
                rate = HZ[(b[i + 2] >> 2) & 3];
                int len = 144000 * kbps / rate + ((b[i + 2] >> 1) & 1);
                if (len <= 4) {
                    break;
                }
                samples += 1152;
                i += len;
            }
            return rate == 0 ? 0 : (int) (samples * 1000 / rate);
        } catch (Exception e) {
            return 0;
        }
    }
}
