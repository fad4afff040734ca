/*
 * Maps CollectedStory objects to rows of the SQLite table DOWN_COLL_DATA through greenDAO's
 * AbstractDao, keyed by a Long taken from the "_id" column. Properties fixes each field's
 * position: ordinal n is cursor offset n and statement index n+1. createTable, both bindValues
 * overloads and both readEntity methods follow that same 33-column order, so adding, removing or
 * moving a column means changing all of them together. On writes, the base class fills an insert
 * or update statement through bindValues, and after an insert updateKeyAfterInsert copies the new
 * row id back into the entity. On reads, readKey and readEntity decode one row starting at a given
 * cursor offset; nullable text columns come back as null, and NOT NULL integer columns are read
 * straight into primitives.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import history.CollectedStory;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWN_COLL_DATA".
*/
public class DownCollDataDao extends AbstractDao<CollectedStory, Long> {

    /**
     * Name of the table for callers; createTable and dropTable spell the same name out in their
     * SQL instead of using this constant, so a rename has to change all three places.
     */
    public static final String TABLENAME = "DOWN_COLL_DATA";

    /**
     * Properties of entity CollectedStory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Each Property takes (ordinal, Java type, field name, primary-key flag, column name). The
         * ordinal is the column's offset within this entity's cursor columns, so it must agree
         * with the column order in createTable and readEntity. Only Id is flagged as the primary
         * key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Column names mix upper case ("ROOT_ID", "RID") with lower case elsewhere; each string
         * here must name the column exactly as createTable declares it.
         */
        public final static Property RootId = new Property(1, int.class, "rootId", false, "ROOT_ID");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "parent_id");
        /**
         * Maps to "RID", which createTable declares NOT NULL UNIQUE, so no two rows can hold the
         * same value; a plain insert of a duplicate fails with a constraint error.
         */
        public final static Property Rid = new Property(3, int.class, "rid", false, "RID");
        /**
         * Declared long.class, unlike rid, and read back with getLong; changing the Java type here
         * also means changing both readEntity methods.
         */
        public final static Property Uid = new Property(4, long.class, "uid", false, "uid");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property Uname = new Property(6, String.class, "uname", false, "uname");
        public final static Property Album = new Property(7, String.class, "album", false, "album");
        public final static Property Artist = new Property(8, String.class, "artist", false, "artist");
        public final static Property Url = new Property(9, String.class, "url", false, "url");
        public final static Property Summary = new Property(10, String.class, "summary", false, "summary");
        public final static Property Duration = new Property(11, int.class, "duration", false, "duration");
        /**
         * Like uid and createTime, this is a long field, read with getLong at offset 12; the
         * int-typed fields use getInt instead.
         */
        public final static Property Playcnt = new Property(12, long.class, "playcnt", false, "playcnt");
        public final static Property Scorecnt = new Property(13, int.class, "scorecnt", false, "scorecnt");
        public final static Property RequestType = new Property(14, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(15, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(16, int.class, "childNum", false, "child_num");
        public final static Property PlayTo = new Property(17, int.class, "playTo", false, "play_to");
        public final static Property Series = new Property(18, int.class, "series", false, "series");
        public final static Property IsMusic = new Property(19, int.class, "isMusic", false, "is_music");
        public final static Property CateId = new Property(20, int.class, "cateId", false, "cate_id");
        public final static Property FileSize = new Property(21, int.class, "fileSize", false, "file_size");
        public final static Property Res1 = new Property(22, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(23, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(24, String.class, "res3", false, "res3");
        public final static Property Download = new Property(25, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(26, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(27, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(28, String.class, "resType", false, "res_type");
        public final static Property CollType = new Property(29, int.class, "collType", false, "coll_type");
        /**
         * Stored as a 64-bit integer at ordinal 30 and read back with getLong, so the full long
         * value survives a round trip.
         */
        public final static Property CreateTime = new Property(30, long.class, "createTime", false, "create_time");
        public final static Property PlayProg = new Property(31, int.class, "playProg", false, "play_prog");
        /**
         * This is the last ordinal, 32, so a row spans 33 cursor columns. An entity that follows
         * it in a joined cursor would start at offset + 33.
         */
        public final static Property DownloadingNums = new Property(32, int.class, "downloadingNums", false, "downloading_nums");
    }


    /**
     * Builds the DAO from a DaoConfig alone; the second constructor also hands a DaoSession to the
     * base class.
     */
    public DownCollDataDao(DaoConfig config) {
        super(config);
    }
    
    public DownCollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, IF NOT EXISTS is prepended, so running this against a database
        // that already has the table does nothing. Without it, SQLite raises an error when the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order 0 to 32. Because "_id" is INTEGER PRIMARY KEY
        // AUTOINCREMENT, SQLite assigns a fresh id when NULL is bound, and AUTOINCREMENT prevents
        // ids of deleted rows from being reused. Every integer column is NOT NULL and every text
        // column is nullable, which is why the read methods null-check only the strings.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_COLL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOT_ID\" INTEGER NOT NULL ," + // 1: rootId
                "\"parent_id\" TEXT," + // 2: parentId
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 3: rid
                "\"uid\" INTEGER NOT NULL ," + // 4: uid
                "\"name\" TEXT," + // 5: name
                "\"uname\" TEXT," + // 6: uname
                "\"album\" TEXT," + // 7: album
                "\"artist\" TEXT," + // 8: artist
                "\"url\" TEXT," + // 9: url
                "\"summary\" TEXT," + // 10: summary
                "\"duration\" INTEGER NOT NULL ," + // 11: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 12: playcnt
                "\"scorecnt\" INTEGER NOT NULL ," + // 13: scorecnt
                "\"request_type\" INTEGER NOT NULL ," + // 14: requestType
                "\"search_key\" TEXT," + // 15: searchKey
                "\"child_num\" INTEGER NOT NULL ," + // 16: childNum
                "\"play_to\" INTEGER NOT NULL ," + // 17: playTo
                "\"series\" INTEGER NOT NULL ," + // 18: series
                "\"is_music\" INTEGER NOT NULL ," + // 19: isMusic
                "\"cate_id\" INTEGER NOT NULL ," + // 20: cateId
                "\"file_size\" INTEGER NOT NULL ," + // 21: fileSize
                "\"res1\" TEXT," + // 22: res1
                "\"res2\" TEXT," + // 23: res2
                "\"res3\" TEXT," + // 24: res3
                "\"download\" INTEGER NOT NULL ," + // 25: download
                "\"img_url\" TEXT," + // 26: imgUrl
                "\"is_vip\" INTEGER NOT NULL ," + // 27: isVip
                "\"res_type\" TEXT," + // 28: resType
                "\"coll_type\" INTEGER NOT NULL ," + // 29: collType
                "\"create_time\" INTEGER NOT NULL ," + // 30: createTime
                "\"play_prog\" INTEGER NOT NULL ," + // 31: playProg
                "\"downloading_nums\" INTEGER NOT NULL );"); // 32: downloadingNums
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The optional IF EXISTS clause avoids an error when the table is already absent; without
        // it, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_COLL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectedStory entity) {
        // A compiled statement keeps its bindings between executions. Clearing first resets every
        // parameter to NULL, so a null string field writes NULL rather than the value left over
        // from the previous entity.
        stmt.clearBindings();
 
        // The bind index is the ordinal plus one because SQLite parameters count from 1. A null id
        // leaves parameter 1 NULL, which lets the "_id" primary key receive a new row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound on every call with no null check; int values widen to long
        // for bindLong without changing.
        stmt.bindLong(2, entity.getRootId());
 
        // Text fields are bound only when non-null. Otherwise the NULL from clearBindings stays in
        // place, which the nullable TEXT column accepts.
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
        // This value goes into the UNIQUE "RID" column, so it decides whether an insert collides
        // with an existing row.
        stmt.bindLong(4, entity.getRid());
        stmt.bindLong(5, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(7, uname);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(8, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(9, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(11, summary);
        }
        // Worked example: Duration has ordinal 11, so it is bound at index 12 here and read back
        // at offset + 11, which is cursor column 11 when offset is 0.
        stmt.bindLong(12, entity.getDuration());
        stmt.bindLong(13, entity.getPlaycnt());
        stmt.bindLong(14, entity.getScorecnt());
        stmt.bindLong(15, entity.getRequestType());
 
        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(16, searchKey);
        }
        stmt.bindLong(17, entity.getChildNum());
        stmt.bindLong(18, entity.getPlayTo());
        stmt.bindLong(19, entity.getSeries());
        stmt.bindLong(20, entity.getIsMusic());
        stmt.bindLong(21, entity.getCateId());
        stmt.bindLong(22, entity.getFileSize());
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(23, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(24, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(25, res3);
        }
        stmt.bindLong(26, entity.getDownload());
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(27, imgUrl);
        }
        stmt.bindLong(28, entity.getIsVip());
 
        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(29, resType);
        }
        stmt.bindLong(30, entity.getCollType());
        // getCreateTime() returns a long, so the value is bound whole with no narrowing.
        stmt.bindLong(31, entity.getCreateTime());
        stmt.bindLong(32, entity.getPlayProg());
        // Index 33 is the last parameter and matches ordinal 32 (downloadingNums); the statement
        // must therefore expect exactly 33 parameters.
        stmt.bindLong(33, entity.getDownloadingNums());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectedStory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRootId());
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
        stmt.bindLong(4, entity.getRid());
        stmt.bindLong(5, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(7, uname);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(8, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(9, artist);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(11, summary);
        }
        stmt.bindLong(12, entity.getDuration());
        stmt.bindLong(13, entity.getPlaycnt());
        stmt.bindLong(14, entity.getScorecnt());
        stmt.bindLong(15, entity.getRequestType());
 
        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(16, searchKey);
        }
        stmt.bindLong(17, entity.getChildNum());
        stmt.bindLong(18, entity.getPlayTo());
        stmt.bindLong(19, entity.getSeries());
        stmt.bindLong(20, entity.getIsMusic());
        stmt.bindLong(21, entity.getCateId());
        stmt.bindLong(22, entity.getFileSize());
 
        String res1 = entity.getRes1();
        if (res1 != null) {
            stmt.bindString(23, res1);
        }
 
        String res2 = entity.getRes2();
        if (res2 != null) {
            stmt.bindString(24, res2);
        }
 
        String res3 = entity.getRes3();
        if (res3 != null) {
            stmt.bindString(25, res3);
        }
        stmt.bindLong(26, entity.getDownload());
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(27, imgUrl);
        }
        stmt.bindLong(28, entity.getIsVip());
 
        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(29, resType);
        }
        stmt.bindLong(30, entity.getCollType());
        stmt.bindLong(31, entity.getCreateTime());
        stmt.bindLong(32, entity.getPlayProg());
        stmt.bindLong(33, entity.getDownloadingNums());
    }

    @Override
    protected final Long updateKeyAfterInsert(CollectedStory entity, long rowId) {
        // Stores the row id SQLite assigned back in the entity, so getKey and hasKey report it
        // afterwards. For example, inserting an entity whose id is null, with SQLite assigning
        // rowId 7, leaves getId() returning 7 and the method returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query on this
        // table. A NULL "_id" yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public CollectedStory readEntity(Cursor cursor, int offset) {
        // Arguments follow the CollectedStory constructor's parameter order, which here equals
        // column order. Swapping two neighbours of the same type, such as name and uname, would
        // still compile but silently exchange their values. With offset 0, rid is read from column
        // 3 and uid from column 4. Integer columns skip the null check because createTable
        // declares them NOT NULL.
        CollectedStory entity = new CollectedStory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // rootId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
            cursor.getInt(offset + 3), // rid
            cursor.getLong(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uname
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // album
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // artist
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // summary
            cursor.getInt(offset + 11), // duration
            cursor.getLong(offset + 12), // playcnt
            cursor.getInt(offset + 13), // scorecnt
            cursor.getInt(offset + 14), // requestType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // searchKey
            cursor.getInt(offset + 16), // childNum
            cursor.getInt(offset + 17), // playTo
            cursor.getInt(offset + 18), // series
            cursor.getInt(offset + 19), // isMusic
            cursor.getInt(offset + 20), // cateId
            cursor.getInt(offset + 21), // fileSize
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // res1
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // res2
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // res3
            cursor.getInt(offset + 25), // download
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // imgUrl
            cursor.getInt(offset + 27), // isVip
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // resType
            cursor.getInt(offset + 29), // collType
            cursor.getLong(offset + 30), // createTime
            cursor.getInt(offset + 31), // playProg
            cursor.getInt(offset + 32) // downloadingNums
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectedStory entity, int offset) {
        // Overwrites every field of an existing instance from the cursor row, using the same
        // offsets as the constructor-based readEntity, so the object keeps its identity while all
        // its values are replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRootId(cursor.getInt(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRid(cursor.getInt(offset + 3));
        entity.setUid(cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAlbum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setArtist(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSummary(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDuration(cursor.getInt(offset + 11));
        entity.setPlaycnt(cursor.getLong(offset + 12));
        entity.setScorecnt(cursor.getInt(offset + 13));
        entity.setRequestType(cursor.getInt(offset + 14));
        entity.setSearchKey(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setChildNum(cursor.getInt(offset + 16));
        entity.setPlayTo(cursor.getInt(offset + 17));
        entity.setSeries(cursor.getInt(offset + 18));
        entity.setIsMusic(cursor.getInt(offset + 19));
        entity.setCateId(cursor.getInt(offset + 20));
        entity.setFileSize(cursor.getInt(offset + 21));
        entity.setRes1(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRes2(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setRes3(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDownload(cursor.getInt(offset + 25));
        entity.setImgUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsVip(cursor.getInt(offset + 27));
        entity.setResType(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCollType(cursor.getInt(offset + 29));
        entity.setCreateTime(cursor.getLong(offset + 30));
        entity.setPlayProg(cursor.getInt(offset + 31));
        entity.setDownloadingNums(cursor.getInt(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CollectedStory entity) {
        // Returns null for a null entity instead of throwing, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CollectedStory entity) {
        // Dereferences the entity without a check, so a null argument throws NullPointerException.
        // A false result means no id is set yet; updateKeyAfterInsert sets one after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this entity may be updated in place.
        return true;
    }
    
}
