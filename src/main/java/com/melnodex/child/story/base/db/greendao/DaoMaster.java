/*
 * Builds the greenDAO schema of seven tables and hands out sessions over it. createAllTables and
 * dropAllTables call each DAO's static create or drop in the same order. The constructor registers
 * the same seven DAO classes so that sessions can look up their configs. The open helpers tie
 * table creation to SQLite's version check. createDatabase opens a writable database through
 * UpgradeOpenHelper, whose upgrade path drops every table and recreates it, so stored rows do not
 * survive a schema version change.
 */
package com.melnodex.child.story.base.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Both the open helper and AbstractDaoMaster receive this value; raising it sends existing
	 * installs through onUpgrade, which here empties all seven tables.
	 */
	public static final int SCHEMA_VERSION = 6;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		GameDao.createTable(db, ifNotExists);
		GameDownloadDao.createTable(db, ifNotExists);
		ChildDataDao.createTable(db, ifNotExists);
		DownCollDataDao.createTable(db, ifNotExists);
		DownDataDao.createTable(db, ifNotExists);
		HisDataDao.createTable(db, ifNotExists);
		UserFavVideoSheetDao.createTable(db,ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(Database db, boolean ifExists) {
		GameDao.dropTable(db, ifExists);
		GameDownloadDao.dropTable(db, ifExists);
		ChildDataDao.dropTable(db, ifExists);
		DownCollDataDao.dropTable(db, ifExists);
		DownDataDao.dropTable(db, ifExists);
		HisDataDao.dropTable(db, ifExists);
		UserFavVideoSheetDao.dropTable(db, ifExists);
	}

	/**
	 * Only knows how to create tables; what happens on a version change is left to subclasses.
	 */
	public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
		public CreateOpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Passing false is enough because onCreate runs on a new database, or from
			// UpgradeOpenHelper right after every table was dropped, so no table exists yet.
			createAllTables(db, false);
		}
	}

	/**
	 * Opens the database through an {@link UpgradeOpenHelper}, which drops all tables on upgrade,
	 * and returns a new session.
	 */
	public static DaoSession createDatabase(Context context, String name) {
		CreateOpenHelper helper = new UpgradeOpenHelper(context, name);
		// Opening the writable database is what triggers onCreate or onUpgrade when the file is
		// new or its stored version differs.
		Database db = helper.getWritableDb();
		DaoMaster daoMaster = new DaoMaster(db);
		DaoSession daoSession = daoMaster.newSession();
		return daoSession;
	}

	public DaoMaster(SQLiteDatabase db) {
		this(new StandardDatabase(db));
	}

	/**
	 * Every DAO registered here must also be looked up by class in the DaoSession constructor; a
	 * class missing here makes that lookup return null and the clone call fail.
	 */
	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(GameDao.class);
		registerDaoClass(GameDownloadDao.class);
		registerDaoClass(ChildDataDao.class);
		registerDaoClass(DownCollDataDao.class);
		registerDaoClass(DownDataDao.class);
		registerDaoClass(HisDataDao.class);
		registerDaoClass(UserFavVideoSheetDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Session scope means the same row loaded twice within one session comes back as the same
		// cached object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	public static class UpgradeOpenHelper extends CreateOpenHelper {
		public UpgradeOpenHelper(Context context, String name) {
			super(context, name);
		}

		public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// ifExists is true so that a table absent from an older schema does not abort the
			// upgrade before onCreate rebuilds everything.
			dropAllTables(db, true);
			onCreate(db);
		}
	}
}
