package com.melnodex.child.story.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;

import static com.melnodex.child.story.base.db.StoryDbHelper.*;

/**
 * Reads and writes CommonBeans in the plain SQLite tables of {@link StoryDbHelper} (recent plays
 * and favourites / local downloads). A bean is one row; the columns keep the same meaning as in
 * the greenDAO tables: parent_id = guid, id = id, name = title, uname = name, summary = extraUrl,
 * duration = count, play_count = playCount, score_count = sortType, request_type = method,
 * child_number = childNum, play_to = catId, series = stateCode, is_music = totalPages (the local
 * kind: 0 story, 1 song, 4 animation, 5 picture, 3/6/7/8 groups), cate_id = updateCount,
 * file_size = totalChapters, res1 = imageUrl, res2 = wordCount (1 = downloaded), res3 = labels,
 * res_type = resType code. Every method reports failure (null or false) instead of throwing.
 */
public class LoadDbManager {
    /** The schema version StoryDbHelper.onUpgrade brings older files up to. */
    public static final int DB_VERSION = 5;

    /**
     * One instance and one StoryDbHelper per process; every public method locks this instance, so
     * reads and writes never overlap.
     */
    private static LoadDbManager instance;

    private final StoryDbHelper helper;

    private LoadDbManager() {
        // Raising DB_VERSION makes StoryDbHelper.onUpgrade run on existing files.
        helper = new StoryDbHelper(DB_VERSION);
    }

    public static synchronized LoadDbManager getInstance() {
        if (instance == null) {
            instance = new LoadDbManager();
        }
        return instance;
    }

    /**
     * Rows of the table matching the SQL condition (null for all), newest first; null when the
     * query fails.
     */
    public synchronized PagedList<CommonBean> queryBeans(String table, String where) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // The highest _ID comes first; the null projection reads every column, which readBean
            // picks up by name.
            cursor = db.query(table, null, where, null, null, null, BaseColumns._ID + " DESC");
            PagedList<CommonBean> beans = new PagedList<>();
            // An empty table gives an empty list; null is kept for a failed query only.
            while (cursor.moveToNext()) {
                beans.add(readBean(cursor));
            }
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed even when the query or a row read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Writes the bean, replacing any row with the same id; true when the row was written. */
    public synchronized boolean replaceBean(String table, CommonBean bean) {
        if (bean == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Delete and insert run in one transaction, so an exception between them undoes the
            // delete and the old row stays.
            db.beginTransaction();
            // A bean is replaced by deleting and inserting, not by update, so the saved bean
            // always becomes a new row.
            db.delete(table, COMMON_RID + "=?", new String[]{String.valueOf(bean.tableId)});
            long row = db.insert(table, null, toValues(bean));
            db.setTransactionSuccessful();
            return row != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // If getWritableDatabase or beginTransaction threw, there is no open transaction to
            // end.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /** Empties the recent-plays table. */
    public synchronized boolean clearRecent() {
        // A null condition deletes every row.
        return deleteWhere(TABLE_RECENT, null);
    }

    public synchronized boolean deleteById(String table, int id) {
        // id is an int, so it goes into the SQL text without quoting.
        return deleteWhere(table, COMMON_RID + "=" + id);
    }

    /** Deletes the rows whose id is in ids; null entries are skipped. */
    public synchronized boolean deleteByIds(String table, String[] ids) {
        if (ids == null) {
            return false;
        }
        StringBuilder in = new StringBuilder();
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            try {
                // Ids are parsed to int before joining, so only numbers reach the SQL: {"3", " 7",
                // null, "x"} gives COMMON_RID IN (3,7).
                int value = Integer.parseInt(id.trim());
                in.append(in.length() == 0 ? "" : ",").append(value);
            } catch (NumberFormatException e) {
                // not an id of this table
            }
        }
        // With no usable id, the table is not touched and false is returned.
        if (in.length() == 0) {
            return false;
        }
        return deleteWhere(table, COMMON_RID + " IN (" + in + ")");
    }

    /** Deletes the rows matching the SQL condition (null for all); true when the statement ran. */
    public synchronized boolean deleteWhere(String table, String where) {
        try {
            // The number of deleted rows is not checked; a condition that matches nothing still
            // returns true.
            helper.getWritableDatabase().delete(table, where, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ContentValues toValues(CommonBean bean) {
        ContentValues v = new ContentValues();
        v.put(COMMON_PARENTID, bean.guid);
        v.put(COMMON_RID, bean.tableId);
        // createTime is kept in the uid column.
        v.put(COMMON_UID, bean.createTime);
        v.put(COMMON_NAME, bean.title);
        v.put(COMMON_UNAME, bean.name);
        v.put(COMMON_ALBUM, bean.album);
        v.put(COMMON_ARTIST, bean.artist);
        v.put(COMMON_URL, bean.url);
        v.put(COMMON_SUMMARY, bean.extraUrl);
        v.put(COMMON_DURATION, bean.count);
        v.put(COMMON_PLAYCNT, bean.playCount);
        v.put(COMMON_SCORECNT, bean.sortType);
        v.put(COMMON_REQUEST, bean.method);
        v.put(COMMON_SEARCHKEY, bean.searchKey);
        v.put(COMMON_CHILDNUM, bean.childNum);
        v.put(COMMON_PLAYTO, bean.catId);
        v.put(COMMON_SERIES, bean.stateCode);
        v.put(COMMON_ISMUSIC, bean.totalPages);
        v.put(COMMON_CATEID, bean.updateCount);
        v.put(COMMON_FILESIZE, bean.totalChapters);
        v.put(COMMON_RES1, bean.imageUrl);
        // wordCount is stored as text; readBean parses it back, and anything that is not a number
        // reads as 0.
        v.put(COMMON_RES2, String.valueOf(bean.wordCount));
        v.put(COMMON_RES3, bean.labels);
        // A null resType is stored as NULL.
        v.put(COMMON_RES_TYPE, bean.resType == null ? null : bean.resType.getCode());
        return v;
    }

    private static CommonBean readBean(Cursor c) {
        CommonBean bean = new CommonBean();
        bean.guid = getString(c, COMMON_PARENTID);
        // Integer columns are read as long and narrowed to int, so values outside the int range
        // wrap.
        bean.tableId = (int) getLong(c, COMMON_RID);
        bean.createTime = getLong(c, COMMON_UID);
        bean.title = getString(c, COMMON_NAME);
        bean.name = getString(c, COMMON_UNAME);
        bean.album = getString(c, COMMON_ALBUM);
        bean.artist = getString(c, COMMON_ARTIST);
        bean.url = getString(c, COMMON_URL);
        bean.extraUrl = getString(c, COMMON_SUMMARY);
        bean.count = (int) getLong(c, COMMON_DURATION);
        bean.playCount = getLong(c, COMMON_PLAYCNT);
        bean.sortType = (int) getLong(c, COMMON_SCORECNT);
        bean.method = (int) getLong(c, COMMON_REQUEST);
        bean.searchKey = getString(c, COMMON_SEARCHKEY);
        bean.childNum = (int) getLong(c, COMMON_CHILDNUM);
        bean.catId = (int) getLong(c, COMMON_PLAYTO);
        bean.stateCode = (int) getLong(c, COMMON_SERIES);
        bean.totalPages = (int) getLong(c, COMMON_ISMUSIC);
        bean.updateCount = (int) getLong(c, COMMON_CATEID);
        bean.totalChapters = (int) getLong(c, COMMON_FILESIZE);
        bean.imageUrl = getString(c, COMMON_RES1);
        try {
            bean.wordCount = Integer.parseInt(getString(c, COMMON_RES2));
        } catch (Exception e) {
            bean.wordCount = 0;
        }
        bean.labels = getString(c, COMMON_RES3);
        bean.resType = SourceType.parse(getString(c, COMMON_RES_TYPE));
        return bean;
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column missing from the table, or a NULL value, reads as null here and as 0 in
        // getLong, so rows of older tables still load.
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }
}
