/*
 * Holds one DAO per table for a single session. The constructor clones each DaoConfig from the
 * master's map, so this session gets its own identity cache of the requested scope type. It builds
 * a DAO over that copy and registers it under its entity class, so generic session calls on an
 * entity are routed to the right DAO. clear empties every cache, and the getters return the DAOs
 * built in the constructor.
 */
package com.melnodex.child.story.base.db.greendao;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;

import java.util.Map;

import favorite.UserFavVideo;
import history.CollectedStory;
import history.HistoryRecord;
import history.PlayHistory;
import history.StoryRecord;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies of the master's configs; cloning keeps each identity cache local to this
     * session while the master's map stays shared between sessions.
     */
    private final DaoConfig gameScope;
    private final DaoConfig gameDownloadScope;
    private final DaoConfig childDataScope;
    private final DaoConfig downCollDataScope;
    private final DaoConfig downDataScope;
    private final DaoConfig hisDataScope;
    private final DaoConfig userFavVideoSheetScope;

    private final GameDao gameDao;
    private final GameDownloadDao gameDownloadDao;
    private final ChildDataDao childDataDao;
    private final DownCollDataDao downCollDataDao;
    private final DownDataDao downDataDao;
    private final HisDataDao hisDataDao;
    private final UserFavVideoSheetDao userFavVideoSheetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class used below; a missing key gives null here
        // and clone throws.
        gameScope = daoConfigMap.get(GameDao.class).clone();
        gameScope.initIdentityScope(type);

        gameDownloadScope = daoConfigMap.get(GameDownloadDao.class).clone();
        gameDownloadScope.initIdentityScope(type);

        childDataScope = daoConfigMap.get(ChildDataDao.class).clone();
        childDataScope.initIdentityScope(type);

        downCollDataScope = daoConfigMap.get(DownCollDataDao.class).clone();
        downCollDataScope.initIdentityScope(type);

        downDataScope = daoConfigMap.get(DownDataDao.class).clone();
        downDataScope.initIdentityScope(type);

        hisDataScope = daoConfigMap.get(HisDataDao.class).clone();
        hisDataScope.initIdentityScope(type);

        userFavVideoSheetScope = daoConfigMap.get(UserFavVideoSheetDao.class).clone();
        userFavVideoSheetScope.initIdentityScope(type);

        // Each DAO gets this session so that it can reach the session from its own methods.
        gameDao = new GameDao(gameScope, this);
        gameDownloadDao = new GameDownloadDao(gameDownloadScope, this);
        childDataDao = new ChildDataDao(childDataScope, this);
        downCollDataDao = new DownCollDataDao(downCollDataScope, this);
        downDataDao = new DownDataDao(downDataScope, this);
        hisDataDao = new HisDataDao(hisDataScope, this);
        userFavVideoSheetDao = new UserFavVideoSheetDao(userFavVideoSheetScope,this);

        // Entity classes do not follow the DAO names: PlayHistory goes to ChildDataDao,
        // CollectedStory to DownCollDataDao, StoryRecord to DownDataDao, and HistoryRecord to
        // HisDataDao. AbstractDaoSession picks the DAO from this mapping.
        registerDao(Game.class, gameDao);
        registerDao(GameDownload.class, gameDownloadDao);
        registerDao(PlayHistory.class, childDataDao);
        registerDao(CollectedStory.class, downCollDataDao);
        registerDao(StoryRecord.class, downDataDao);
        registerDao(HistoryRecord.class, hisDataDao);
        registerDao(UserFavVideo.class,userFavVideoSheetDao);
    }
    
    /**
     * Only the cached objects are dropped; rows in the database are untouched, and later loads
     * read fresh objects from the rows.
     */
    public void clear() {
        gameScope.clearIdentityScope();
        gameDownloadScope.clearIdentityScope();
        childDataScope.clearIdentityScope();
        downCollDataScope.clearIdentityScope();
        downDataScope.clearIdentityScope();
        hisDataScope.clearIdentityScope();
        userFavVideoSheetScope.clearIdentityScope();
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

    public UserFavVideoSheetDao getUserFavVideoSheetDao(){
        return userFavVideoSheetDao;
    }

    public ChildDataDao getChildDataDao() {
        return childDataDao;
    }

    public DownCollDataDao getDownCollDataDao() {
        return downCollDataDao;
    }

    public DownDataDao getDownDataDao() {
        return downDataDao;
    }

    public GameDao getGameDao() {
        return gameDao;
    }

    public GameDownloadDao getGameDownloadDao() {
        return gameDownloadDao;
    }
}
