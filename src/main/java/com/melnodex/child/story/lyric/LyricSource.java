/*
 * A loaded lyric: its lines and time tags, plus fillPosition, which writes the line and percent
 * for a playback time into a LyricProgress and returns false when it cannot.
 */
package com.melnodex.child.story.lyric;

import java.util.List;

public interface LyricSource {

    public String getId();

    public String getSource();

    public String getName();

    public String getPath();

    public boolean fillPosition(long msLong, Lyrics.LyricProgress position2);

    public List<Integer> getTimeTags();

    public List<String> getLines();

    public void seekTo(long msLong);

    public Lyrics.LyricFormat getType();
}
