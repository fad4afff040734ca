package com.melnodex.child.story.lyric;

import com.melnodex.child.story.data.CommonBean;

/**
 * Source of the lyric of the chapter now playing, as DrawLyricView reads it; LyricLoader is the
 * one implementation. Loading runs in the background, so views poll getState() and then take
 * getLyric().
 */
public interface LyricProvider {

    void init();

    /**
     * Starts loading the lyric of song (local file first, then the server) unless it is loaded.
     */
    void loadLyric(CommonBean song);

    /**
     * Loads the lyric of a song that is about to play.
     */
    void preload(CommonBean song);

    void setState(Lyrics.FetchState state);

    /**
     * Views poll this and read getLyric() only once loading has finished. Until then getLyric may
     * be null.
     */
    Lyrics.FetchState getState();

    /**
     * The loaded lyric, or null while none is loaded.
     */
    LyricSource getLyric();

    /**
     * Binds a lyric found by a search of the given outcome; force replaces one already bound.
     */
    void bindLyric(Lyrics.SearchState state, LyricSource lyric, boolean force);
}
