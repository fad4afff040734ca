/*
 * Defines the local SQLite schema for the story app and keeps it current across versions. It holds
 * table and column name constants and creates the playback, recent-play, favorite and
 * search-keyword tables. SQLiteOpenHelper calls onCreate when no database file exists, which runs
 * createAllTables. When the stored version is lower than the one passed to the constructor, it
 * calls onUpgrade instead. onUpgrade only adds columns, through addColumnIfMissing, which asks
 * hasColumn first so a column that is already there causes no duplicate-column error. The recent
 * and favorite tables share one set of COMMON_* columns, so their CREATE statements and their
 * upgrade steps must be changed together.
 */
package com.melnodex.child.story.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melnodex.child.story.App;

public class StoryDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "melnodex_story_house.db"; //整个数据库的名字
	public static final String SEARCH_KEYWORD = "local_search_keywords";
	// 下载时需要的信息
	public static final String TABLE_LOAD_DETAIL = "android_load_detail";
	public static final String TABLE_SEARCH = "android_local_search_table";

	public static final String LOAD_DETAIL_TID = "load_detail_tid";// 讯飞id
	public static final String LOAD_DETAIL_RID = "load_detail_rid";// 书籍id
	public static final String LOAD_DETAIL_STATUS = "load_detail_status";
	public static final String LOAD_DETAIL_NAME = "load_detail_name";// 文件名称
	public static final String LOAD_DETAIL_BOOK = "load_detail_book";
	public static final String LOAD_DETAIL_DIR = "load_detail_dir";
	public static final String LOAD_DETAIL_ARTIST = "load_detail_artist";
	public static final String LOAD_DETAIL_SIG = "load_detail_sig";// 特征值
	public static final String LOAD_DETAIL_LOADLENGTH = "load_detail_loadlength";// 已下载长度
	public static final String LOAD_DETAIL_FILELENGTH = "load_detail_filelength";// 文件总长度
	public static final String LOAD_DETAIL_DUR = "load_detail_duration";// 音频时间
	public static final String LOAD_DETAIL_FORMAT = "load_detail_format";// 格式
	public static final String LOAD_DETAIL_FILEPATH = "load_detail_filepath";// 本地路径
	public static final String LOAD_DETAIL_DIGEST = "load_detail_digest";

	// --------------------儿歌、评书----------------------
	public static final String TABLE_DIR_LOAD = "android_dir_load_table";

	public static final String LOAD_DIR_TID = "load_dir_tid";
	public static final String LOAD_DIR_NAME = "load_dir_name";
	public static final String LOAD_DIR_HOT = "load_dir_hot";
	public static final String LOAD_DIR_COUNT = "load_dir_count";
	public static final String LOAD_DIR_DIGEST = "load_dir_digest";
	public static final String LOAD_DIR_ARTIST = "load_dir_artist";
	public static final String LOAD_DIR_IMG = "load_dir_img";
	public static final String LOAD_DIR_TYPE = "load_dir_type";
	public static final String LOAD_DIR_UPDATEINDEX = "load_dir_updateindex";

	// ---------------最近播放------------------
	public static final String TABLE_RECENT = "melnodex_story_recent_table";

	// ---------------正在播放------------------
	public static final String TABLE_PLAY_LOAD = "melnodex_story_play_load_detail";
	public static final String PLAY_LOAD_DETAIL_TID = "load_play_load_tid";
	public static final String PLAY_LOAD_DETAIL_RID = "load_play_load_rid";
	public static final String PLAY_LOAD_DETAIL_NAME = "load_play_load_name";// 文件名称
	public static final String PLAY_LOAD_DETAIL_SIG = "load_play_load_sig";// 特征值
	public static final String PLAY_LOAD_DETAIL_LOADLENGTH = "load_play_load_loadlength";// 已下载长度
	public static final String PLAY_LOAD_DETAIL_FILELENGTH = "load_play_load_filelength";// 文件总长度
	public static final String PLAY_LOAD_DETAIL_FORMAT = "load_play_load_format";// 格式

	public static final String TABLE_FAVORITE = "melnodex_story_favorite_table";

	/*---------------通用字段------------------*/
	/*本app间通用，后台推荐接口的字段*/
	public static final String COMMON_SEARCHKEY = "search_key";
	public static final String COMMON_REQUEST = "request_type";
	public static final String COMMON_PARENTID = "parent_id";
	/*故事、音乐的id，剧集的集id*/
	public static final String COMMON_RID = "id";
	/*故事、音乐的id*/
	public static final String COMMON_CATEID = "cate_id";
	/*当前用户id*/
	public static final String COMMON_UID = "uid";
	public static final String COMMON_UNAME = "uname";
	public static final String COMMON_FILESIZE = "file_size";
	/*是否是音乐*/
	public static final String COMMON_ISMUSIC = "is_music";
	/*播放指定集*/
	public static final String COMMON_PLAYTO = "play_to";
	public static final String COMMON_CHILDNUM = "child_number";
	public static final String COMMON_NAME = "name";
	public static final String COMMON_ALBUM = "album";
	public static final String COMMON_ARTIST = "artist";
	public static final String COMMON_URL = "url";
	public static final String COMMON_SUMMARY = "summary";
	public static final String COMMON_DURATION = "duration";
	public static final String COMMON_PLAYCNT = "play_count";
	public static final String COMMON_SCORECNT = "score_count";
	/*当播放的集是剧集时该系列剧集的多有集id，非常重要*/
	public static final String COMMON_SERIES = "COMMON_SERIES";
	//剧集的集内容类型
	public static final String COMMON_RES_TYPE = "res_type";
	//非剧集类型的历史播放字段
	public static final String COMMON_RES1 = "res1";
	//非剧集类型的历史播放字段
	public static final String COMMON_RES2 = "res2";
	//非剧集类型的历史播放字段
	public static final String COMMON_RES3 = "res3";
	/*----------------------------------------*/

	public StoryDbHelper(int version) {
		// The version passed in is the schema version that SQLiteOpenHelper compares with the one
		// stored in the file, and that comparison decides whether onCreate or onUpgrade runs.
		// Passing null as the factory gives default cursors.
		super(App.getInstance(), DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a brand-new file, so a fresh install gets the full current column set and
		// onUpgrade is not run for it.
		createAllTables(db);
	}


	public void createAllTables(SQLiteDatabase db) {
		// 播放用表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LOAD);
		// AUTOINCREMENT keeps SQLite from reusing _id values of deleted rows, so ids only grow.
		db.execSQL("CREATE TABLE " + TABLE_PLAY_LOAD + " ( " + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ PLAY_LOAD_DETAIL_TID + " INTEGER, "
				+ PLAY_LOAD_DETAIL_RID + " INTEGER, "
				+ PLAY_LOAD_DETAIL_NAME + " varchar(100), "
				+ PLAY_LOAD_DETAIL_LOADLENGTH + " INTEGER, "
				+ PLAY_LOAD_DETAIL_FILELENGTH + " INTEGER, "
				+ PLAY_LOAD_DETAIL_FORMAT + " varchar(10), "
				+ PLAY_LOAD_DETAIL_SIG + " varchar(50) " + " );");

		// 最近播放表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
		// uid, uname and res_type sit in the middle of this list, but onUpgrade appends them at
		// the end of older files. Column positions can therefore differ between a fresh install
		// and an upgraded one, so rows should be read by column name, not by index.
		db.execSQL("CREATE TABLE " + TABLE_RECENT + " ( "
				+ BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ COMMON_PARENTID
				+ " varchar(20), "
				+ COMMON_RID
				+ " INTEGER, "
				+ COMMON_UID+ " INTEGER, "
				+ COMMON_NAME
				+ " varchar(100), "
				+ COMMON_UNAME
				+ " varchar(100), "
				+ COMMON_ALBUM
				+ " varchar(64), "
				+ COMMON_ARTIST
				+ " varchar(32), "
				+ COMMON_URL
				+ "  varchar(100), "
				+ COMMON_SUMMARY
				+ " varchar(64),"
				+ COMMON_DURATION
				+ " INTEGER,"
				+ COMMON_PLAYCNT
				+ " INTEGER,"
				+ COMMON_SCORECNT
				+ " INTEGER,"
				+ COMMON_REQUEST
				+ " INTEGER,"
				+ COMMON_SEARCHKEY
				+ " varchar(32),"
				+ COMMON_CHILDNUM
				+ " INTEGER,"
				+ COMMON_PLAYTO
				+ " INTEGER,"
				+ COMMON_SERIES
				+ " INTEGER,"
				+ COMMON_ISMUSIC
				+ " INTEGER,"
				+ COMMON_CATEID
				+ " INTEGER,"
				+ COMMON_FILESIZE
				+ " INTEGER,"
				+ COMMON_RES1
				+ " varchar(32),"
				+ COMMON_RES2
				+ " varchar(32),"
				+ COMMON_RES3
				+ " varchar(32),"
				+ COMMON_RES_TYPE
				+ " varchar(32)"
				+ ");");

		// 收藏表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
		db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " ( " + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ COMMON_PARENTID
				+ " varchar(20), "
				+ COMMON_RID
				+ " INTEGER, "
				+ COMMON_UID+ " INTEGER, "
				+ COMMON_NAME
				+ " varchar(100), "
				+ COMMON_UNAME
				+ " varchar(100), "
				+ COMMON_ALBUM
				+ " varchar(64), "
				+ COMMON_ARTIST
				+ " varchar(32), "
				+ COMMON_URL
				+ "  varchar(100), "
				+ COMMON_SUMMARY
				+ " varchar(64),"
				+ COMMON_DURATION
				+ " INTEGER,"
				+ COMMON_PLAYCNT
				+ " INTEGER,"
				+ COMMON_SCORECNT
				+ " INTEGER,"
				+ COMMON_REQUEST
				+ " INTEGER,"
				+ COMMON_SEARCHKEY
				+ " varchar(32),"
				+ COMMON_CHILDNUM
				+ " INTEGER,"
				+ COMMON_PLAYTO
				+ " INTEGER,"
				+ COMMON_SERIES
				+ " INTEGER,"
				+ COMMON_ISMUSIC
				+ " INTEGER,"
				+ COMMON_CATEID
				+ " INTEGER,"
				+ COMMON_FILESIZE
				+ " INTEGER,"
				+ COMMON_RES1
				+ " varchar(32),"
				+ COMMON_RES2
				+ " varchar(32),"
				+ COMMON_RES3
				+ " varchar(32),"
				+ COMMON_RES_TYPE
				+ " varchar(32)"
				+ ");");


		// local search查询关键词表
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
		// The keyword column has no UNIQUE constraint, so the same keyword can be stored more than
		// once.
		db.execSQL("CREATE TABLE " + TABLE_SEARCH + " ( " + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ SEARCH_KEYWORD + " TEXT  );");

	}

	/*此方法可以增加表，属性等，不可删除表和属性；表和属性的删除应该单独处理，需要知道之间的数据间的关系后再进行，以免导致版本升级后发生数据丢失的问题
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks add up and depend only on oldVersion; newVersion is not read. Upgrading from
		// 2 runs both blocks (res_type, then uid and uname), upgrading from 4 runs only the
		// second, and upgrading from 5 or higher runs neither.
		if(3 > oldVersion){
			// The type string starts with a space because addColumnIfMissing appends it right
			// after the column name.
			addColumnIfMissing(db, TABLE_RECENT, COMMON_RES_TYPE, " varchar(32) ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_RES_TYPE, " varchar(32) ");
		}
		if(5 > oldVersion){
			addColumnIfMissing(db, TABLE_RECENT, COMMON_UID, " INTEGER ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_UID, " INTEGER ");
			addColumnIfMissing(db, TABLE_RECENT, COMMON_UNAME, " varchar(100) ");
			addColumnIfMissing(db, TABLE_FAVORITE, COMMON_UNAME, " varchar(100) ");
		}



	}

	private void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
		if (!hasColumn(db, table, column)) {
			// This builds, for example, "ALTER TABLE melnodex_story_recent_table ADD COLUMN
			// res_type varchar(32) ". SQLite adds the new column at the end, and existing rows get
			// NULL in it.
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + type);
		}
	}

	/**
	 * Returns true only when the query succeeds and the name is among the result's columns. Any
	 * exception, such as a missing table, is printed and reported as false, so the caller then
	 * runs ALTER TABLE, which throws for a table that does not exist.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's full column list,
			// which is all this check needs.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			// getColumnIndex gives -1 for an unknown name. For a file created before version 3,
			// "res_type" gives -1 and the result is false.
			return cursor != null && cursor.getColumnIndex(column) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs on both the return path and the exception path, so the cursor
			// is closed however the method exits.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}


}
