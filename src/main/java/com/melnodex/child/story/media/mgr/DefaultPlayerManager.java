/*
 * A concrete manager reached through a singleton created on first use with a NoOpPlayerControl
 * engine. It keeps one static play mode that is copied onto each list it adopts, so the mode
 * carries over when the list is replaced. playList and playWithList replace the current list,
 * record the play through DatabaseManager and open PlayActivity. prepareList replaces the list and
 * records it in history and the database without opening an activity.
 */
package com.melnodex.child.story.media.mgr;

import android.app.Activity;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.activity.PlayActivity;

import app.support.AppGate;
import media.NoOpPlayerControl;
import media.PlayerControl;

public class DefaultPlayerManager extends BasePlayerManager {
    private static DefaultPlayerManager instance;

    public DefaultPlayerManager(PlayerControl playerEngine) {
        // A null engine leaves player null, so the inherited commands do nothing.
        if (playerEngine != null) {
            player = playerEngine;
        }
    }

    public static DefaultPlayerManager getInstance() {
        // Created once with a NoOpPlayerControl engine; later calls return that same object.
        if (instance == null) {
            instance = new DefaultPlayerManager(new NoOpPlayerControl());
        }
        return instance;
    }

    /**
     * Starts as CIRCLE, while a new PlayList starts as ORDER; lists created by appendList keep
     * ORDER because this mode is not copied onto them.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;


    @Override
    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
        if (playList != null) {
            playList.setPlayMode(mode);
        }
    }

    @Override
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    @Override
    public void setCurIndex(int index) {
        if (playList != null) {
            playList.setCurIndex(index);
        }
    }

    @Override
    public void appendList(PagedList<CommonBean> list) {
        if (playList == null) {
            // The first append creates a list with an empty CommonBean as parent and the cursor at
            // 0.
            playList = new PlayList(new CommonBean(), list, 0);
        } else {
            // Later appends add items without moving the cursor.
            playList.addAll(list);
        }
    }

    @Override
    public boolean playList(Activity activity, PlayList list) {
        // The list is adopted and given the mode before any check, so it becomes current even when
        // false is returned below.
        playList = list;
        playList.setPlayMode(mPlayMode);
        if (activity == null) return false;
        CommonBean bean = playList.getCurBean();
        if (bean != null) {
            // A false result from the AppGate check ends the call before anything is recorded or
            // opened.
            if (!AppGate.isBeanNotNull(bean, activity, "video_click"))
                return false;
        }
        // The play is recorded whenever there is a parent book, even if no current item exists.
        if (playList.mParentBook != null) {
            DatabaseManager.getInstance().getDataHelper().recordPlay(playList.mParentBook, bean);
        }
        if (bean != null) {
            PlayActivity.startPlay(activity, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean playFromSource(Activity activity, int cid, CommonBean book, String source, int pos) {
        // Always returns false and leaves the current list unchanged.
        return false;
    }

    @Override
    public boolean playWithList(Activity activity, CommonBean book, PagedList<CommonBean> list, int pos) {
        // In this case the current list is not replaced; only the toast (meaning playback is
        // unavailable for now) is shown.
        if (list == null || list.size() == 0 || activity == null) {
            ToastUtils2.showToast("暂时无法播放");
            return false;
        }

        return playList(activity, new PlayList(book, list, pos));
    }

    @Override
    public boolean prepareList(CommonBean book, PagedList<CommonBean> list, int pos) {
        // An out-of-range pos is pulled back to 0, or to -1 for an empty list, by the PlayList
        // constructor.
        playList = new PlayList(book, list, pos);
        playList.setPlayMode(mPlayMode);
        // The list is saved to history before the play is recorded, and true is returned whatever
        // happens.
        HistoryManager.Ins.save(playList);
        if (book != null) {
            DatabaseManager.getInstance().getDataHelper().recordPlay(book, playList.getCurBean());
        }
        return true;
    }
}
