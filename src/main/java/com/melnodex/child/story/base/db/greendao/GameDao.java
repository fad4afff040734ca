/*
 * Maps Game objects to rows of a 25-column SQLite table named GAME, using greenDAO's AbstractDao
 * with a Long key. Properties assigns each field an ordinal, and that ordinal is shared across the
 * class. createTable declares the columns in ordinal order, bindValues writes each field to
 * statement parameter ordinal+1, and readEntity reads cursor column offset+ordinal. Adding,
 * removing or reordering a field therefore means changing Properties, createTable, both bindValues
 * overloads and both readEntity methods together. The key is the primitive long id stored in the
 * _id column, and the database row id is copied back into the entity after an insert.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.games.babysong.model.Game;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GAME".
*/
public class GameDao extends AbstractDao<Game, Long> {

    /**
     * createTable and dropTable spell the table name out literally rather than using this
     * constant, so renaming the table means editing those strings as well.
     */
    public static final String TABLENAME = "GAME";

    /**
     * Properties of entity Game.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal that readEntity adds to the cursor offset, and bind
         * indices are this ordinal plus one. Name sits at ordinal 0, ahead of the key, which is
         * why the key is read from offset + 1.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        /**
         * Id is the only property whose primary-key flag is true. It maps to the "_id" column and
         * is a primitive long, so an entity can never carry a null id.
         */
        public final static Property Id = new Property(1, long.class, "id", true, "_id");
        public final static Property Pic = new Property(2, String.class, "pic", false, "PIC");
        public final static Property Game_url = new Property(3, String.class, "game_url", false, "GAME_URL");
        public final static Property Album = new Property(4, String.class, "album", false, "ALBUM");
        public final static Property Playcnt = new Property(5, long.class, "playcnt", false, "PLAYCNT");
        /**
         * Boolean properties are stored as INTEGER columns holding 1 or 0; bindValues converts
         * them one way and readEntity converts them back.
         */
        public final static Property Isnew = new Property(6, boolean.class, "isnew", false, "ISNEW");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property Isvip = new Property(8, boolean.class, "isvip", false, "ISVIP");
        public final static Property Ver = new Property(9, int.class, "ver", false, "VER");
        public final static Property Time = new Property(10, long.class, "time", false, "TIME");
        public final static Property Gtype = new Property(11, int.class, "gtype", false, "GTYPE");
        public final static Property Ori = new Property(12, int.class, "ori", false, "ORI");
        public final static Property Tags = new Property(13, String.class, "tags", false, "TAGS");
        public final static Property Lock = new Property(14, int.class, "lock", false, "LOCK");
        public final static Property Tracks = new Property(15, int.class, "tracks", false, "TRACKS");
        public final static Property Vip = new Property(16, int.class, "vip", false, "VIP");
        public final static Property Oriprice = new Property(17, int.class, "oriprice", false, "ORIPRICE");
        public final static Property Price = new Property(18, int.class, "price", false, "PRICE");
        public final static Property Vprice = new Property(19, int.class, "vprice", false, "VPRICE");
        public final static Property Buytype = new Property(20, int.class, "buytype", false, "BUYTYPE");
        public final static Property IsDown = new Property(21, boolean.class, "isDown", false, "IS_DOWN");
        public final static Property IsDownloading = new Property(22, boolean.class, "isDownloading", false, "IS_DOWNLOADING");
        public final static Property Progress = new Property(23, int.class, "progress", false, "PROGRESS");
        public final static Property IsHis = new Property(24, boolean.class, "isHis", false, "IS_HIS");
    }


    public GameDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This overload passes the DaoSession to the superclass along with the configuration.
     */
    public GameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists = true produces CREATE TABLE IF NOT EXISTS "GAME" (...), which
        // does nothing if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT columns may hold NULL, while every primitive field is declared NOT NULL, so
        // readEntity only null-checks the string columns. In SQLite, an INTEGER PRIMARY KEY column
        // aliases the rowid, which is the value later handed to updateKeyAfterInsert.
        db.execSQL("CREATE TABLE " + constraint + "\"GAME\" (" + //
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
                "\"ORI\" INTEGER NOT NULL ," + // 12: ori
                "\"TAGS\" TEXT," + // 13: tags
                "\"LOCK\" INTEGER NOT NULL ," + // 14: lock
                "\"TRACKS\" INTEGER NOT NULL ," + // 15: tracks
                "\"VIP\" INTEGER NOT NULL ," + // 16: vip
                "\"ORIPRICE\" INTEGER NOT NULL ," + // 17: oriprice
                "\"PRICE\" INTEGER NOT NULL ," + // 18: price
                "\"VPRICE\" INTEGER NOT NULL ," + // 19: vprice
                "\"BUYTYPE\" INTEGER NOT NULL ," + // 20: buytype
                "\"IS_DOWN\" INTEGER NOT NULL ," + // 21: isDown
                "\"IS_DOWNLOADING\" INTEGER NOT NULL ," + // 22: isDownloading
                "\"PROGRESS\" INTEGER NOT NULL ," + // 23: progress
                "\"IS_HIS\" INTEGER NOT NULL );"); // 24: isHis
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists = false produces DROP TABLE "GAME", which fails if the table is
        // missing, while true adds IF EXISTS.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Game entity) {
        // Clearing first matters because statements can be reused across entities. A null string
        // is skipped rather than bound, so without the clear it would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
        // The id is bound unconditionally because it is primitive, so the stored key is whatever
        // getId returns, including 0.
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
        // The boolean is written as 1L or 0L; readEntity reads it back through getShort(...) != 0.
        stmt.bindLong(7, entity.getIsnew() ? 1L: 0L);
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
        stmt.bindLong(9, entity.getIsvip() ? 1L: 0L);
        stmt.bindLong(10, entity.getVer());
        stmt.bindLong(11, entity.getTime());
        stmt.bindLong(12, entity.getGtype());
        stmt.bindLong(13, entity.getOri());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(14, tags);
        }
        stmt.bindLong(15, entity.getLock());
        stmt.bindLong(16, entity.getTracks());
        stmt.bindLong(17, entity.getVip());
        stmt.bindLong(18, entity.getOriprice());
        stmt.bindLong(19, entity.getPrice());
        stmt.bindLong(20, entity.getVprice());
        stmt.bindLong(21, entity.getBuytype());
        stmt.bindLong(22, entity.getIsDown() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsDownloading() ? 1L: 0L);
        stmt.bindLong(24, entity.getProgress());
        stmt.bindLong(25, entity.getIsHis() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Game entity) {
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
        stmt.bindLong(13, entity.getOri());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(14, tags);
        }
        stmt.bindLong(15, entity.getLock());
        stmt.bindLong(16, entity.getTracks());
        stmt.bindLong(17, entity.getVip());
        stmt.bindLong(18, entity.getOriprice());
        stmt.bindLong(19, entity.getPrice());
        stmt.bindLong(20, entity.getVprice());
        stmt.bindLong(21, entity.getBuytype());
        stmt.bindLong(22, entity.getIsDown() ? 1L: 0L);
        stmt.bindLong(23, entity.getIsDownloading() ? 1L: 0L);
        stmt.bindLong(24, entity.getProgress());
        stmt.bindLong(25, entity.getIsHis() ? 1L: 0L);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on stored Game rows by key.
        return true;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 1 because _id is the second column, after NAME.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Game readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match Game's constructor exactly.
        // String columns become null when the cursor reports SQL NULL. Flags are read as
        // getShort(...) != 0, so any non-zero stored value, such as 2, comes back as true.
        Game entity = new Game( //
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
            cursor.getInt(offset + 12), // ori
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // tags
            cursor.getInt(offset + 14), // lock
            cursor.getInt(offset + 15), // tracks
            cursor.getInt(offset + 16), // vip
            cursor.getInt(offset + 17), // oriprice
            cursor.getInt(offset + 18), // price
            cursor.getInt(offset + 19), // vprice
            cursor.getInt(offset + 20), // buytype
            cursor.getShort(offset + 21) != 0, // isDown
            cursor.getShort(offset + 22) != 0, // isDownloading
            cursor.getInt(offset + 23), // progress
            cursor.getShort(offset + 24) != 0 // isHis
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Game entity, int offset) {
        // This overwrites every field of an existing instance with the same column mapping and
        // null rules as the constructing overload, so both readers must be kept identical.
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
        entity.setOri(cursor.getInt(offset + 12));
        entity.setTags(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLock(cursor.getInt(offset + 14));
        entity.setTracks(cursor.getInt(offset + 15));
        entity.setVip(cursor.getInt(offset + 16));
        entity.setOriprice(cursor.getInt(offset + 17));
        entity.setPrice(cursor.getInt(offset + 18));
        entity.setVprice(cursor.getInt(offset + 19));
        entity.setBuytype(cursor.getInt(offset + 20));
        entity.setIsDown(cursor.getShort(offset + 21) != 0);
        entity.setIsDownloading(cursor.getShort(offset + 22) != 0);
        entity.setProgress(cursor.getInt(offset + 23));
        entity.setIsHis(cursor.getShort(offset + 24) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Game entity, long rowId) {
        // Because _id aliases the SQLite rowid, the rowId returned by the insert equals the stored
        // key. It is written into the entity so later updates and deletes target the right row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Game entity) {
        // A null entity yields a null key; otherwise the primitive id is autoboxed, so an unsaved
        // entity reports its current id value, such as 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Game entity) {
        // This always throws, whatever the entity holds, so callers cannot use hasKey with this
        // DAO to ask whether a Game has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }
    
}
