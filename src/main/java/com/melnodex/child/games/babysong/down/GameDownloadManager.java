/*
 * Runs game downloads one at a time. addDownload saves a GameDownload row, then either starts a
 * DownloadTask at once or adds the item to a first-in-first-out waiting list. DownloadHandler
 * receives the task's progress and state messages, turns them into EventBus events, updates the
 * stored row and starts the next queued item. CurrentDownload, currentTask and waitingList are
 * shared by the public calls and the handler. The queue moves on only from the handler's FAILED,
 * DELET and COMPELETED branches.
 */
package com.melnodex.child.games.babysong.down;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.io.PathUtils;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadMessageType;
import com.melnodex.child.story.download.DownloadTask;
import com.melnodex.child.story.download.DownloadTaskInfo;
import com.melnodex.child.story.messagemgr.events.BeanEventSet;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.LinkedList;

public class GameDownloadManager {

    private static GameDownloadManager instance;
    /**
     * The item whose task is running, or null once the queue has drained; isDownloading and
     * addDownload read it to decide whether a new item must wait.
     */
    private GameDownload CurrentDownload;
    /**
     * Kept after the queue drains, so addDownload treats a null CurrentDownload alone as reason to
     * start directly.
     */
    private DownloadTask currentTask;
    private LinkedList<GameDownload> waitingList = new LinkedList<>();
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; handleMessage runs there, and that thread must have a Looper.
     */
    private Handler handler = new DownloadHandler();

    private GameDownloadManager() {

    }

    public static GameDownloadManager getInstance() {
        if (instance == null) {
            instance = new GameDownloadManager();
        }
        return instance;
    }

    /**
     * Sets CurrentDownload before starting the task so isDownloading reports this id from then on;
     * the result callback only logs, and completion work is done in DownloadHandler.
     */
    private void startDownload(GameDownload download) {
        CurrentDownload = download;
        currentTask = new DownloadTask(download.getCommonBean(), handler, new ResultCallback<DownloadTaskInfo>() {
            @Override
            public DownloadTaskInfo onResult(DownloadTaskInfo value, Object extra) {
                Log.i("download game", "success");
                return null;
            }
        });
        currentTask.start();
    }

    /**
     * Takes the head of the list; with an empty list it clears CurrentDownload so the next
     * addDownload starts immediately.
     */
    private void startNextDownload() {
        Log.i("download next", "waitingList.size " + waitingList.size());
        if (waitingList.size() > 0) {
            startDownload(waitingList.remove());
        } else {
            CurrentDownload = null;
        }
    }

    /**
     * Leaves CurrentDownload set, so the queue advances only if DownloadHandler later receives
     * FAILED, DELET or COMPELETED.
     */
    private void stopCurrentDownload() {
        if (currentTask != null) {
            currentTask.stop();
        }
    }

    /**
     * Works whether the item is running, waiting or neither: in every case the row is deleted, a
     * CourseBeanEvent is posted and the file at filePath is removed on a new thread, away from the
     * caller's thread.
     */
    public void removeDownload(final GameDownload download) {
        if (GameDownloadManager.getInstance().isDownloading(download.id)) {
            GameDownloadManager.getInstance().stopCurrentDownload();
        } else if (GameDownloadManager.getInstance().isWaiting(download.id)) {
            GameDownloadManager.getInstance().removeWaiting(download.id);
        }
        DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().deleteByKey(download.id);
        EventBus.getDefault().post(new BeanEventSet.CourseBeanEvent(download.getCommonBean()));

        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(download.filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }).start();

    }

    public boolean isDownloading(long id) {
        if (CurrentDownload != null) {
            Log.i("download start", "CurrentDownloading " + CurrentDownload.id);
        }
        return CurrentDownload != null && CurrentDownload.id == id;
    }

    public boolean isQueued(long id) {
        boolean isdown = GameDownloadManager.getInstance().isDownloading(id);
        return GameDownloadManager.getInstance().isWaiting(id) || isdown;
    }

    public boolean isWaiting(long id) {
        for (GameDownload down : waitingList) {
            if (down.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match; addDownload refuses ids that are already waiting, so there is
     * at most one.
     */
    public void removeWaiting(long id) {
        for (int i = 0; i < waitingList.size(); i++) {
            if (waitingList.get(i).id == id) {
                Log.i("download game", "removeWaiting " + id);
                waitingList.remove(i);
                break;
            }
        }
    }

    /**
     * Ignores a game whose id is already running or waiting. Otherwise it joins the category
     * directory with '<id>_v<ver>.zip', so id 42 at version 3 gives 42_v3.zip, then stamps the
     * time and upserts the row before starting or queuing the download.
     */
    public void addDownload(Game game) {
        boolean isdown = GameDownloadManager.getInstance().isDownloading(game.getId());
        if (GameDownloadManager.getInstance().isWaiting(game.getId()) || isdown) {
            return;
        }
        GameDownload download = game.getDownload();
        download.filePath = PathUtils.join(DataPathManager.getPath(getDownloadCategory(download)),
                download.getId() + "_v" + download.getVer() + ".zip");
        download.time = System.currentTimeMillis();
        DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().insertOrReplace(download);

        // Once the queue has drained, CurrentDownload is null even though currentTask is not, so
        // this starts the new item directly.
        if (currentTask == null || CurrentDownload == null) {
            Log.i("download start", "start");
            startDownload(download);
        } else {
            Log.i("download start", "waiting");
            waitingList.add(download);
        }


    }

    // Storage category of the download directory, chosen by game type
    public int getDownloadCategory(GameDownload game) {
        // gtype 1 gives 22; every other value, 0 included, gives 14.
        if (game.getGtype() == 1)
            return 22;
        else
            return 14;
    }

    /**
     * Every message must carry an ordinal of DownloadMessageType in what and a DownloadTaskInfo in
     * obj; an ordinal outside values() throws ArrayIndexOutOfBoundsException.
     */
    private class DownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DownloadTaskInfo info = (DownloadTaskInfo) msg.obj;
            int what = msg.what;
            DownloadMessageType state = DownloadMessageType.values()[what];
            Log.i("download start", "STATE_CHANGED " + info.state);
            switch (state) {
                // Copies the progress onto the task's bean and broadcasts it; nothing is
                // persisted.
                case PROGRESS_REPORT:
                    Log.i("download game", "PROGRESS_REPORT " + info.getProgress());
                    CommonBean bean = info.getBean();
                    bean.setProgress(info.getProgress());
                    EventBus.getDefault().post(new BeanEventSet.TopicBeanEvent(bean));
                    break;
                case STATE_CHANGED:
                    switch (info.state) {
                        // Advances the queue but keeps the row, so a failed item stays stored.
                        case FAILED:
                            startNextDownload();
                            EventBus.getDefault().post(new BeanEventSet.EpisodeBeanEvent(info.getBean()));
                            break;
                        case DELET:
                            // tableId is the id narrowed to int by GameDownload.getCommonBean;
                            // widening it back gives the row key.
                            DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().deleteByKey((long) info.getBean().tableId);
                            startNextDownload();
                            EventBus.getDefault().post(new BeanEventSet.EpisodeBeanEvent(info.getBean()));
                            break;
                        // Does not call startNextDownload, so CurrentDownload stays set and later
                        // additions keep waiting.
                        case PAUSE:
                            EventBus.getDefault().post(new BeanEventSet.EpisodeBeanEvent(info.getBean()));
                            break;
                        case COMPELETED:
                            // Returns null if removeDownload already deleted the row; in that case
                            // only the queue advances.
                            GameDownload download = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().
                                    load((long) info.getBean().tableId);
                            if (download != null) {
                                // 1 marks the stored download as finished
                                download.downloadState = 1;
                                DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().update(download);
                            }
                            startNextDownload();
                            EventBus.getDefault().post(new BeanEventSet.AlbumBeanEvent(info.getBean()));
                            break;
                    }
                    break;
            }
        }
    }

    public GameDownload getCurrentDownload() {
        return CurrentDownload;
    }
}
