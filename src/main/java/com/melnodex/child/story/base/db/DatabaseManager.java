package com.melnodex.child.story.base.db;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.greendao.DaoMaster;
import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.base.db.helper.ChildDataHelper;
import com.melnodex.child.story.base.db.helper.DownCollDataHelper;
import com.melnodex.child.story.base.db.helper.DownDataHelper;
import com.melnodex.child.story.base.db.helper.FavVideoHelper;
import com.melnodex.child.story.base.db.helper.HistoryHelper;

/**
 * The app's greenDAO database (games, game downloads, children, download collections, downloads,
 * play history, favourite videos) and one helper per table. The database is opened on first use
 * through the application context; all callers share one session.
 */
public class DatabaseManager {
    /**
     * Changing this name opens a new, empty database; rows under the old name are not carried
     * over.
     */
    public static final String DB_NAME = "melnodex_story_dao.db";

    private static DatabaseManager instance;

    private final DaoSession daoSession;
    private DownDataHelper downDataHelper;
    private HistoryHelper historyHelper;
    private DownCollDataHelper downCollDataHelper;
    private ChildDataHelper childDataHelper;
    private FavVideoHelper favVideoHelper;

    private DatabaseManager() {
        // Needs App.getInstance to be set, so the first call must come after Application.onCreate.
        daoSession = DaoMaster.createDatabase(App.getInstance(), DB_NAME);
    }

    /**
     * Synchronized so two threads calling first at the same time cannot open two sessions on the
     * file.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** Downloaded items (DOWN_DATA, StoryRecord). */
    public synchronized DownDataHelper getHistoryHelper() {
        // Each helper is created on first use, under the instance lock, and then shared by all
        // callers.
        if (downDataHelper == null) {
            downDataHelper = new DownDataHelper(daoSession.getDownDataDao());
        }
        return downDataHelper;
    }

    /** Play history (HIS_DATA, HistoryRecord). */
    public synchronized HistoryHelper getDataHelper() {
        if (historyHelper == null) {
            historyHelper = new HistoryHelper(daoSession.getHisDataDao());
        }
        return historyHelper;
    }

    /** Download collections (DOWN_COLL_DATA, CollectedStory). */
    public synchronized DownCollDataHelper getDownloadHelper() {
        if (downCollDataHelper == null) {
            downCollDataHelper = new DownCollDataHelper(daoSession.getDownCollDataDao());
        }
        return downCollDataHelper;
    }

    /** Child profiles (CHILD_DATA, PlayHistory). */
    public synchronized ChildDataHelper getUserHelper() {
        if (childDataHelper == null) {
            childDataHelper = new ChildDataHelper(daoSession.getChildDataDao());
        }
        return childDataHelper;
    }

    /** Favourite videos per user (user_favorite, UserFavVideo). */
    public synchronized FavVideoHelper getFavVideoSheetHelper() {
        if (favVideoHelper == null) {
            favVideoHelper = new FavVideoHelper(daoSession.getUserFavVideoSheetDao());
        }
        return favVideoHelper;
    }
}
