/*
 * Implements the PlayerController queries and commands on two pieces of state a subclass provides:
 * the current PlayList in playList and the engine in player. Queries ask the list, and return -1,
 * an empty string or null when there is none. Commands such as play, next, previous and seekTo
 * reach the engine only when hasValidData finds a list with its cursor in range and an engine is
 * set; otherwise they do nothing or return false. Collection operations compare the caller's cid
 * with getCollectionId before touching the list.
 */
package com.melnodex.child.story.media.mgr;

import android.app.Activity;
import android.media.MediaPlayer;

import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.PlayList;

import media.PlayerControl;

import java.util.HashSet;

public abstract class BasePlayerManager implements PlayerController {
    protected PlayList playList = null;
    /**
     * Static, so one set of rids is shared by every manager instance and outlives list changes;
     * isInErrorList checks membership.
     */
    public static HashSet<Integer> mErrorList = new HashSet<>();
    protected PlayerControl player;

    @Override
    public boolean isCollection(int cid) {
        return getCollectionId() == cid;
    }

    @Override
    public boolean isInErrorList(int rid) {
        return mErrorList.contains(rid);
    }

    @Override
    public MediaPlayer getPlayer() {
        return player != null ? player.getMediaPlayer() : null;
    }

    @Override
    public void play() {
        // A list that is empty or has cursor -1 fails hasValidData, so the engine is not started.
        if (hasValidData() && player != null) {
            player.start();
        }
    }

    protected void showMobileTip() {
        // Shows the mobile-data warning only on a mobile-only connection, then sets the static
        // AppConfig flag so later calls skip it while the flag stays true.
        if (!AppConfig.PLAY_MOBILE_TIP && NetworkStateUtil.isMobileOnly()) {
            ToastUtils2.showToast("手机正在使用移动网络，请注意流量");
            AppConfig.PLAY_MOBILE_TIP = true;
        }
    }

    @Override
    public int getCurIndex() {
        PlayList curList = getPlayList();
        if (curList != null) {
            // PlayList.getCurIndex may repair the list's cursor to 0 or -1, so this getter can
            // change list state.
            return curList.getCurIndex();
        }
        return -1;
    }

    @Override
    public void release() {
        if (player == null)
            return;
        // Once player is null, every engine-backed method here returns its default, and nothing in
        // this class sets player again.
        player.onDestroy();
        player = null;
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public CommonBean getPlayingBook() {
        PlayList curList = getPlayList();
        if (curList != null) {
            // This is the list's parent book, not the item being played.
            return curList.mParentBook;
        }
        return null;
    }

    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    @Override
    public int getPlayingRid() {
        PlayList curList = getPlayList();
        if (curList != null) {
            return curList.getPlayingRid();
        }
        return -1;
    }

    @Override
    public CommonBean getPlayingBean() {
        PlayList curList = getPlayList();
        if (curList != null) {
            return curList.getCurBean();
        }
        return null;
    }

    @Override
    public boolean next() {
        if (hasValidData() && player != null) {
            return player.next();
        }
        return false;
    }

    @Override
    public String getPlayingSource() {
        CommonBean playingBook = getPlayingBook();
        if (playingBook != null) {
            // Takes the image of the parent book, not of the current item.
            return playingBook.imageUrl;
        } else {
            return "";
        }
    }

    @Override
    public void removeItem(int cid, int rid) {
        if (getCollectionId() == cid) {
            // When the removed item is the one playing, the engine is asked to move on before the
            // item leaves the list.
            if (getPlayingRid() == rid) {
                next();
            }
            // delete shifts the list cursor when the removed item was at or before it.
            getPlayList().delete(rid);
        }
    }

    @Override
    public boolean previous() {
        if (hasValidData() && player != null) {
            return player.prev();
        }
        return false;
    }

    @Override
    public int getCollectionId() {
        PlayList curList = getPlayList();
        if (curList != null) {
            // Gives -1 with no list, 0 for a list without a parent book, and otherwise the
            // parent's tableId, so isCollection(0) matches a list that has no parent book.
            return curList.getCollectionId();
        }
        return -1;
    }

    @Override
    public String getCurTitle() {
        PlayList curList = getPlayList();
        if (curList != null) {
            return curList.getCurTitle();
        }
        return "";
    }

    @Override
    public String getTitle() {
        PlayList curList = getPlayList();
        if (curList != null) {
            return curList.getTitle();
        }
        return "";
    }

    @Override
    public boolean seekTo(int position) {
        if (hasValidData() && player != null) {
            return player.seekTo(position);
        }
        return false;
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void clearCollection(int cid) {
        if (getCollectionId() == cid) {
            // Stops the engine and empties the list but keeps the list object, so afterwards
            // hasValidData is false and getCurIndex returns -1.
            stop();
            PlayList curList = getPlayList();
            if (curList != null) {
                curList.clear();
            }
        }
    }

    @Override
    public boolean hasValidData() {
        PlayList curList = getPlayList();
        // True only when a list exists and its cursor points at an item.
        return curList != null && curList.isDataAvaliable();
    }

    @Override
    public boolean isPlayingRid(int rid) {
        return getPlayingRid() == rid;
    }

    @Override
    public PlayList getPlayList() {
        return playList;
    }

    /**
     * Subclasses build a list from the book, its items and a start position, then start playing
     * it.
     */
    @Override
    public abstract boolean playWithList(Activity activity, CommonBean book, PagedList<CommonBean> list, int pos);

}
