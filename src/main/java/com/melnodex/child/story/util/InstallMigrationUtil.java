/*
 * Handles one-time upgrade work for the app. It reads the package install and update timestamps to
 * tell a fresh install from an upgrade, moves a directory from external storage into the app's
 * data path, and seeds the history and download databases with the bundled animations, stories and
 * songs under fixed negative parent ids. Both migration methods check a boolean preference first
 * and run their work as a NORMAL task on the thread pool. They set that preference only after the
 * work finishes without an exception, which is then swallowed, so a failed run is repeated on the
 * next call.
 */
package com.melnodex.child.story.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.messagemgr.events.EventGroup;
import com.melnodex.core.thread.ProcessHelper;
import com.melnodex.core.thread.ThreadPool;

import org.greenrobot.eventbus.EventBus;
import history.StoryRecord;

import java.util.ArrayList;
import java.util.Date;

public class InstallMigrationUtil {
    /**
     * These ids become both the guid of every seeded record and the tableId of its parent
     * collection, which ties each record to the built-in video, story or music collection.
     */
    public static final int PARENT_ID_DEFAULT_VIDEOS = -1;
    public static final int PARENT_ID_DEFAULT_STORYS = -2;
    public static final int PARENT_ID_DEFAULT_MUSICS = -3;
    public static final String TAG_MOVE_FILE = "TAG_MOVE_FILE";

    /**
     * Returns milliseconds since the epoch, or 0 if the package lookup throws; the value is also
     * logged as a Date.
     */
    public static long getFirstInstallTime() {
        long firstInstallTime = 0;
        String packageName = App.getInstance().getPackageName();
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(firstInstallTime);
        Logger.d("TAG", "第一次安装的时间: " + date);
        return firstInstallTime;
    }

    /**
     * Same lookup as getFirstInstallTime but reads lastUpdateTime, and also returns 0 on failure.
     */
    public static long getLastUpdateTime() {
        long lastUpdateTime = 0;
        String packageName = App.getInstance().getPackageName();
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(lastUpdateTime);
        Logger.d("TAG", "上一次安装的时间: " + date);
        return lastUpdateTime;
    }

    /**
     * True only when the current process name equals the package name, which is the default name
     * of an app's main process.
     */
    public static boolean isMainProcess() {
        return TextUtils.equals(ProcessHelper.getProcessName(App.getInstance()), App.getInstance().getPackageName());
    }

    /**
     * Equal timestamps mean the package has not been updated since it was installed. If both
     * lookups fail, both return 0 and this reports a first install.
     */
    public static boolean isFirstInstall() {
        return getFirstInstallTime() == getLastUpdateTime();
    }

    public static void moveExternalFiles() {
        // Written on every call, before either early return.
        PrefUtils.putInt("app_version_code", 3002);
        boolean moved = PrefUtils.getBoolean("move_to_files", false);
        if (moved) {
            return;
        }
        boolean isFirst = isFirstInstall();
        // On a fresh install the move is skipped and the flag is set at once, so later calls
        // return early.
        if (isFirst) {
            PrefUtils.putBoolean("move_to_files", true);
            return;
        }
        ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    String fromDir = PathUtils.join(Environment.getExternalStorageDirectory().getPath(), "MelnoDexHouse");
                    String toDir = DataPathManager.getPath(1);
                    Logger.d("TAG_MOVE_FILE", "from: " + fromDir + "\n to: " + toDir);
                    FileUtils.moveDir(fromDir, toDir);
                    long end = System.currentTimeMillis();
                    Logger.d("TAG_MOVE_FILE", "移动文件结束，共耗时 " + (end - start));
                    // Reached only if moveDir returns normally; if anything throws, the flag stays
                    // false and the move is tried again on the next call.
                    PrefUtils.putBoolean("move_to_files", true);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void migrateDatabaseData() {
        boolean moved = PrefUtils.getBoolean("move_db", false);
        if (moved) {
            return;
        }
        ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.d(TAG_MOVE_FILE, "开始拷贝数据库");
                    // The download helper is initialised before any insertCollection call below
                    // uses it.
                    DatabaseManager.getInstance().getDownloadHelper().init();
                    /*
                     * 拷贝自带资源
                     */
                    //1.拷贝自带动画
                    ArrayList<CommonBean> animations = StoryLocalManager.getInstance().getAnimations();
                    if (animations != null && animations.size() > 0) {
                        int noVideoCnt = 0;
                        ArrayList<StoryRecord> result = new PagedList<>();
                        for (CommonBean bean : animations) {
                            // The guid is overwritten on the bean returned by StoryLocalManager
                            // itself before the bean is converted to a record.
                            bean.guid = String.valueOf(PARENT_ID_DEFAULT_VIDEOS);
                            result.add(StoryRecord.fromCommonBean(bean));
                            // Beans whose wordCount is not 1 are counted separately. With 10
                            // animations of which 3 have another wordCount, childNum is 10 - 3 = 7
                            // and insertCollection receives 2 and 3.
                            if (bean.wordCount != 1) {
                                noVideoCnt++;
                            }
                        }
                        DatabaseManager.getInstance().getHistoryHelper().insertList(result);
                        final CommonBean parent = new CommonBean();
                        parent.childNum = animations.size() - noVideoCnt;
                        parent.tableId = PARENT_ID_DEFAULT_VIDEOS;
                        parent.title = "默认视频合集";
                        DatabaseManager.getInstance().getDownloadHelper().insertCollection(parent, 2, noVideoCnt);
                    }

                    //2.拷贝自带故事
                    ArrayList<CommonBean> stories = StoryLocalManager.getInstance().getStories();
                    if (stories != null && stories.size() > 0) {
                        ArrayList<StoryRecord> result = new PagedList<>();
                        for (CommonBean bean : stories) {
                            bean.guid = String.valueOf(PARENT_ID_DEFAULT_STORYS);
                            result.add(StoryRecord.fromCommonBean(bean));
                        }
                        DatabaseManager.getInstance().getHistoryHelper().insertList(result);
                        final CommonBean parent = new CommonBean();
                        parent.childNum = stories.size();
                        parent.tableId = PARENT_ID_DEFAULT_STORYS;
                        parent.title = "默认故事合集";
                        // Stories and songs pass the same pair of arguments, 3 and 0, and their
                        // childNum is the full list size.
                        DatabaseManager.getInstance().getDownloadHelper().insertCollection(parent, 3, 0);
                    }

                    //3.拷贝自带歌曲
                    ArrayList<CommonBean> songs = StoryLocalManager.getInstance().getSongs();
                    if (songs != null && songs.size() > 0) {
                        ArrayList<StoryRecord> result = new PagedList<>();
                        for (CommonBean bean : songs) {
                            bean.guid = String.valueOf(PARENT_ID_DEFAULT_MUSICS);
                            result.add(StoryRecord.fromCommonBean(bean));
                        }
                        DatabaseManager.getInstance().getHistoryHelper().insertList(result);
                        final CommonBean parent = new CommonBean();
                        parent.childNum = songs.size();
                        parent.tableId = PARENT_ID_DEFAULT_MUSICS;
                        parent.title = "默认歌曲合集";
                        DatabaseManager.getInstance().getDownloadHelper().insertCollection(parent, 3, 0);
                    }
                    // Set only after all three sections complete. If any step throws, the flag
                    // stays false and the whole copy runs again on a later call.
                    PrefUtils.putBoolean("move_db", true);
                    // Posted only after a successful copy, never on the exception path.
                    EventBus.getDefault().post(new EventGroup());
                    Logger.d(TAG_MOVE_FILE, "拷贝数据库结束");
                } catch (Exception e) {
                }
            }
        });
    }
}
