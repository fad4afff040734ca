/*
 * Defines the playback contract callers use: loading a list to play or to prepare, moving within
 * it, controlling the engine, and reading the current item, collection and title. Collections are
 * named by an int cid and items by an int rid. The indexes, ids and titles returned come from
 * whichever list the implementation currently holds.
 */
package com.melnodex.child.story.media.mgr;

import android.app.Activity;
import android.media.MediaPlayer;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayMode;

public interface PlayerController {

    boolean playList(Activity activity, PlayList list);

    boolean playWithList(Activity activity, CommonBean book, PagedList<CommonBean> list, int pos);

    boolean playFromSource(Activity activity, int cid, CommonBean book, String source, int pos);

    boolean prepareList(CommonBean book, PagedList<CommonBean> list, int pos);

    void setPlayMode(PlayMode mode);

    PlayMode getPlayMode();

    void setCurIndex(int index);

    PlayList getPlayList();

    void appendList(PagedList<CommonBean> list);

    int getCollectionId();

    void stop();

    CommonBean getPlayingBean();

    int getPlayingRid();

    int getCurIndex();

    boolean next();

    boolean previous();

    void release();

    MediaPlayer getPlayer();

    /**
     * In BasePlayerManager this is backed by one static set shared across instances.
     */
    boolean isInErrorList(int rid);

    void clearCollection(int cid);

    /**
     * True when cid equals the current collection id.
     */
    boolean isCollection(int cid);

    int getDuration();

    boolean seekTo(int msec);

    boolean isPlaying();

    CommonBean getPlayingBook();

    void play();

    boolean isPlayingRid(int rid);

    String getTitle();

    String getCurTitle();

    String getPlayingSource();

    void removeItem(int cid, int rid);

    boolean hasValidData();
}
