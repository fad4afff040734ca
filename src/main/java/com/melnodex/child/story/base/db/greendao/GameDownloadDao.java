/*
 * Maps GameDownload objects to and from rows of the GAME_DOWNLOAD SQLite table for greenDAO's
 * AbstractDao. Four numberings must stay in step: the Properties ordinals, the column order in
 * createTable, the 1-based bind indices in bindValues (ordinal plus one), and the cursor positions
 * in readEntity and readKey (offset plus ordinal). Writes go through bindValues, and reads go
 * through readEntity and readKey. The long id sits in the second column, "_id", and is replaced
 * with the SQLite row id after an insert. Booleans are stored as 0/1 integers, String fields may
 * be NULL, and every primitive column is NOT NULL.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.games.babysong.model.GameDownload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/** 
* DAO for table "GAME_DOWNLOAD".
*/
public class GameDownloadDao extends AbstractDao<GameDownload, Long> {

    /**
     * The same table name also appears as a literal inside createTable and dropTable, so a rename
     * must change all three.
     */
    public static final String TABLENAME = "GAME_DOWNLOAD";

    /**
     * Properties of entity GameDownload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. Name is ordinal 0 and the key Id
         * is ordinal 1, which is why readKey reads offset + 1 rather than offset.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        /**
         * This is the only property flagged as primary key (fourth argument true). Its type is
         * primitive long, so a GameDownload never has a null id.
         */
        public final static Property Id = new Property(1, long.class, "id", true, "_id");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Game_url = new Property(3, String.class, "game_url", false, "GAME_URL");
        public final static Property Album = new Property(4, String.class, "album", false, "ALBUM");
        public final static Property Playcnt = new Property(5, long.class, "playcnt", false, "PLAYCNT");
        /**
         * Boolean properties such as this one are held in INTEGER columns as 1 or 0.
         */
        public final static Property Isnew = new Property(6, boolean.class, "isnew", false, "ISNEW");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property Isvip = new Property(8, boolean.class, "isvip", false, "ISVIP");
        public final static Property Ver = new Property(9, int.class, "ver", false, "VER");
        public final static Property Time = new Property(10, long.class, "time", false, "TIME");
        public final static Property Gtype = new Property(11, int.class, "gtype", false, "GTYPE");
        public final static Property DownloadState = new Property(12, int.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Ori = new Property(13, int.class, "ori", false, "ORI");
        public final static Property Lock = new Property(14, int.class, "lock", false, "LOCK");
        public final static Property Tracks = new Property(15, int.class, "tracks", false, "TRACKS");
        public final static Property Vip = new Property(16, int.class, "vip", false, "VIP");
        public final static Property Oriprice = new Property(17, int.class, "oriprice", false, "ORIPRICE");
        public final static Property Price = new Property(18, int.class, "price", false, "PRICE");
        public final static Property Vprice = new Property(19, int.class, "vprice", false, "VPRICE");
        public final static Property Buytype = new Property(20, int.class, "buytype", false, "BUYTYPE");
        public final static Property Checked = new Property(21, boolean.class, "checked", false, "CHECKED");
        public final static Property IsDown = new Property(22, boolean.class, "isDown", false, "IS_DOWN");
        public final static Property IsDownloading = new Property(23, boolean.class, "isDownloading", false, "IS_DOWNLOADING");
        public final static Property Progress = new Property(24, int.class, "progress", false, "PROGRESS");
        public final static Property FilePath = new Property(25, String.class, "filePath", false, "FILE_PATH");
    }


    public GameDownloadDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This constructor also receives the DaoSession, which is handed to AbstractDao along with the
     * config.
     */
    public GameDownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes creating the table a no-op when the table is
        // already present; otherwise creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. The String columns (NAME, PIC,
        // GAME_URL, ALBUM, DESC, FILE_PATH) allow NULL, and every primitive field is INTEGER NOT
        // NULL. Because _id is INTEGER PRIMARY KEY, it serves as SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_DOWNLOAD\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: id
                "\"PIC\" TEXT," + // 2: pic
                "\"GAME_URL\" TEXT," + // 3: game_url
                "\"ALBUM\" TEXT," + // 4: album
                "\"PLAYCNT\" INTEGER NOT NULL ," + // 5: playcnt
                "\"ISNEW\" INTEGER NOT NULL ," + // 6: isnew
                "\"DESC\" TEXT," + // 7: desc
                "\"ISVIP\" INTEGER NOT NULL ," + // 8: isvip
                "\"VER\" INTEGER NOT NULL ," + // 9: ver
                "\"TIME\" INTEGER NOT NULL ," + // 10: time
                "\"GTYPE\" INTEGER NOT NULL ," + // 11: gtype
                "\"DOWNLOAD_STATE\" INTEGER NOT NULL ," + // 12: downloadState
                "\"ORI\" INTEGER NOT NULL ," + // 13: ori
                "\"LOCK\" INTEGER NOT NULL ," + // 14: lock
                "\"TRACKS\" INTEGER NOT NULL ," + // 15: tracks
                "\"VIP\" INTEGER NOT NULL ," + // 16: vip
                "\"ORIPRICE\" INTEGER NOT NULL ," + // 17: oriprice
                "\"PRICE\" INTEGER NOT NULL ," + // 18: price
                "\"VPRICE\" INTEGER NOT NULL ," + // 19: vprice
                "\"BUYTYPE\" INTEGER NOT NULL ," + // 20: buytype
                "\"CHECKED\" INTEGER NOT NULL ," + // 21: checked
                "\"IS_DOWN\" INTEGER NOT NULL ," + // 22: isDown
                "\"IS_DOWNLOADING\" INTEGER NOT NULL ," + // 23: isDownloading
                "\"PROGRESS\" INTEGER NOT NULL ," + // 24: progress
                "\"FILE_PATH\" TEXT);"); // 25: filePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_DOWNLOAD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameDownload entity) {
        // Null Strings are skipped rather than bound, so clearing first matters: a cleared
        // parameter is bound as NULL. Without the clear, a reused statement would keep the
        // previous entity's text in that slot.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            // Statement parameters are 1-based, so each index is the Property ordinal plus one;
            // name has ordinal 0 and is bound at 1.
            stmt.bindString(1, name);
        }
        // The id is primitive, so it is always bound. An insert therefore stores the entity's own
        // id value in _id instead of leaving SQLite to choose one.
        stmt.bindLong(2, entity.getId());
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
 
        String game_url = entity.getGame_url();
        if (game_url != null) {
            stmt.bindString(4, game_url);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(5, album);
        }
        stmt.bindLong(6, entity.getPlaycnt());
        // true is stored as 1 and false as 0, which readEntity turns back into a boolean by
        // testing the value against zero.
        stmt.bindLong(7, entity.getIsnew() ? 1L: 0L);
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
        stmt.bindLong(9, entity.getIsvip() ? 1L: 0L);
        stmt.bindLong(10, entity.getVer());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getGtype());
        stmt.bindLong(13, entity.getDownloadState());
        stmt.bindLong(14, entity.getOri());
        stmt.bindLong(15, entity.getLock());
        stmt.bindLong(16, entity.getTracks());
        stmt.bindLong(17, entity.getVip());
        stmt.bindLong(18, entity.getOriprice());
        stmt.bindLong(19, entity.getPrice());
        stmt.bindLong(20, entity.getVprice());
        stmt.bindLong(21, entity.getBuytype());
        stmt.bindLong(22, entity.getChecked() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsDown() ? 1L: 0L);
        stmt.bindLong(24, entity.getIsDownloading() ? 1L: 0L);
        stmt.bindLong(25, entity.getProgress());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            // FILE_PATH is the last column (ordinal 25), so 26 is the highest parameter index. A
            // new column would be bound at 27.
            stmt.bindString(26, filePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameDownload entity) {
        // This overload is the same binding written for Android's SQLiteStatement. Any change to
        // columns or indices must be made in both bindValues methods.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        stmt.bindLong(2, entity.getId());
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(3, pic);
        }
 
        String game_url = entity.getGame_url();
        if (game_url != null) {
            stmt.bindString(4, game_url);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(5, album);
        }
        stmt.bindLong(6, entity.getPlaycnt());
        stmt.bindLong(7, entity.getIsnew() ? 1L: 0L);
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
        stmt.bindLong(9, entity.getIsvip() ? 1L: 0L);
        stmt.bindLong(10, entity.getVer());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getGtype());
        stmt.bindLong(13, entity.getDownloadState());
        stmt.bindLong(14, entity.getOri());
        stmt.bindLong(15, entity.getLock());
        stmt.bindLong(16, entity.getTracks());
        stmt.bindLong(17, entity.getVip());
        stmt.bindLong(18, entity.getOriprice());
        stmt.bindLong(19, entity.getPrice());
        stmt.bindLong(20, entity.getVprice());
        stmt.bindLong(21, entity.getBuytype());
        stmt.bindLong(22, entity.getChecked() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsDown() ? 1L: 0L);
        stmt.bindLong(24, entity.getIsDownloading() ? 1L: 0L);
        stmt.bindLong(25, entity.getProgress());
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(26, filePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. With offset 0, the key comes
        // from column 1, where _id sits in the table's column order.
        return cursor.getLong(offset + 1);
    }    

    @Override
    public GameDownload readEntity(Cursor cursor, int offset) {
        // Arguments are passed in Property ordinal order, which must match the parameter order of
        // GameDownload's constructor. Nullable text columns become null when the cursor holds SQL
        // NULL; primitive columns are read directly, since the schema forbids NULL there.
        GameDownload entity = new GameDownload( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pic
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // game_url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // album
            cursor.getLong(offset + 5), // playcnt
            cursor.getShort(offset + 6) != 0, // isnew
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
            cursor.getShort(offset + 8) != 0, // isvip
            cursor.getInt(offset + 9), // ver
            cursor.getLong(offset + 10), // time
            cursor.getInt(offset + 11), // gtype
            cursor.getInt(offset + 12), // downloadState
            cursor.getInt(offset + 13), // ori
            cursor.getInt(offset + 14), // lock
            cursor.getInt(offset + 15), // tracks
            cursor.getInt(offset + 16), // vip
            cursor.getInt(offset + 17), // oriprice
            cursor.getInt(offset + 18), // price
            cursor.getInt(offset + 19), // vprice
            cursor.getInt(offset + 20), // buytype
            cursor.getShort(offset + 21) != 0, // checked
            cursor.getShort(offset + 22) != 0, // isDown
            cursor.getShort(offset + 23) != 0, // isDownloading
            cursor.getInt(offset + 24), // progress
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // filePath
        );
        // A new object is built for every row read this way.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GameDownload entity, int offset) {
        // Unlike the two-argument form, this overwrites every field of an existing object in
        // place, including its id, using the same offsets and null handling as the constructor
        // path.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGame_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAlbum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlaycnt(cursor.getLong(offset + 5));
        entity.setIsnew(cursor.getShort(offset + 6) != 0);
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsvip(cursor.getShort(offset + 8) != 0);
        entity.setVer(cursor.getInt(offset + 9));
        entity.setTime(cursor.getLong(offset + 10));
        entity.setGtype(cursor.getInt(offset + 11));
        entity.setDownloadState(cursor.getInt(offset + 12));
        entity.setOri(cursor.getInt(offset + 13));
        entity.setLock(cursor.getInt(offset + 14));
        entity.setTracks(cursor.getInt(offset + 15));
        entity.setVip(cursor.getInt(offset + 16));
        entity.setOriprice(cursor.getInt(offset + 17));
        entity.setPrice(cursor.getInt(offset + 18));
        entity.setVprice(cursor.getInt(offset + 19));
        entity.setBuytype(cursor.getInt(offset + 20));
        entity.setChecked(cursor.getShort(offset + 21) != 0);
        entity.setIsDown(cursor.getShort(offset + 22) != 0);
        entity.setIsDownloading(cursor.getShort(offset + 23) != 0);
        entity.setProgress(cursor.getInt(offset + 24));
        entity.setFilePath(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GameDownload entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the row id SQLite returns from the insert equals the
        // stored _id. Writing it back keeps the object's id in line with its row. For example, an
        // insert returning 42 sets id to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GameDownload entity) {
        // A null entity yields a null key rather than a NullPointerException; otherwise the
        // primitive id is boxed to a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GameDownload entity) {
        // Every call throws UnsupportedOperationException, so code using this DAO cannot rely on
        // hasKey to test whether a GameDownload has been given a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing GameDownload objects may be changed in
        // place. The three-argument readEntity does exactly that when it refills one.
        return true;
    }
    
}
