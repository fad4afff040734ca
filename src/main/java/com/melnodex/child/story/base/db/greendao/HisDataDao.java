/*
 * Maps HistoryRecord objects to rows of the SQLite table HIS_DATA for greenDAO: it creates and
 * drops the table, binds an object's 42 values into insert or update statements, and rebuilds
 * objects from query cursors. All of these depend on one fixed column order. The CREATE TABLE
 * text, the 1-based bind indexes, the 0-based cursor offsets and the Properties ordinals list the
 * same 42 columns in the same sequence, so a column added or moved in one place must be changed in
 * all four. The greenDAO base class makes the calls: it binds values before running a statement,
 * writes the generated row id back after an insert, and reads keys and entities when loading rows.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

import history.HistoryRecord;

/**
 * The key type is Long because the primary key column _id may be NULL before an insert, and a
 * boxed Long can carry that state where a primitive long cannot.
 */
public class HisDataDao extends AbstractDao<HistoryRecord, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable; queries built by the
     * base class use this constant while those two methods use their own literals.
     */
    public static final String TABLENAME = "HIS_DATA";

    /**
     * Builds the DAO from the table configuration alone, with no session attached.
     */
    public HisDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the owning session to the base class along with the configuration.
     */
    public HisDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Builds the table from scratch. The ifNotExists flag controls whether an existing table is an
     * error or is left as it is, for example during a first start after the table already exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS "HIS_DATA" (...); with false an
        // existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here sets the positions used everywhere else: _id is cursor offset 0
        // and bind index 1, and TAGS is offset 41 and bind index 42. The NOT NULL integer columns
        // match the values bound unconditionally in bindValues. RID is UNIQUE, so a plain insert
        // of a second row with an existing RID fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"parent_id\" TEXT," + "\"RID\" INTEGER NOT NULL UNIQUE ,"
                + "\"uid\" INTEGER NOT NULL ," + "\"name\" TEXT," + "\"uname\" TEXT," + "\"album\" TEXT,"
                + "\"artist\" TEXT," + "\"url\" TEXT," + "\"summary\" TEXT,"
                + "\"duration\" INTEGER NOT NULL ," + "\"playcnt\" INTEGER NOT NULL ,"
                + "\"scorecnt\" INTEGER NOT NULL ," + "\"request_type\" INTEGER NOT NULL ,"
                + "\"search_key\" TEXT," + "\"child_num\" INTEGER NOT NULL ,"
                + "\"play_to\" INTEGER NOT NULL ,"
                + "\"series\" INTEGER NOT NULL ," + "\"is_music\" INTEGER NOT NULL ,"
                + "\"cate_id\" INTEGER NOT NULL ," + "\"file_size\" INTEGER NOT NULL ,"
                + "\"res1\" TEXT,"
                + "\"res2\" TEXT," + "\"res3\" TEXT," + "\"download\" INTEGER NOT NULL ,"
                + "\"img_url\" TEXT," + "\"is_vip\" INTEGER NOT NULL ,"
                + "\"res_type\" TEXT," + "\"his_type\" INTEGER NOT NULL ,"
                + "\"child_id\" INTEGER NOT NULL ," + "\"child_name\" TEXT,"
                + "\"create_time\" INTEGER NOT NULL ,"
                + "\"play_prog\" INTEGER NOT NULL ," + "\"root_id\" INTEGER NOT NULL ,"
                + "\"score\" TEXT," + "\"pimgurl\" TEXT," + "\"pname\" TEXT,"
                + "\"catid\" INTEGER NOT NULL ," + "\"cpic\" TEXT," + "\"sname\" TEXT,"
                + "\"savevalbumid\" INTEGER NOT NULL ," + "\"TAGS\" TEXT);");

    }

    /**
     * Removes the table and all its rows. With ifExists false, dropping a missing table makes
     * execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "HIS_DATA".
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryRecord entity) {
        // Fills the Android statement with the entity's values, using bind index n for column n-1
        // of the table. Clearing first matters because the base class reuses statements across
        // entities: a null string is simply not bound, so without the clear it would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which SQLite's INTEGER PRIMARY KEY AUTOINCREMENT
        // turns into a newly generated row id on insert.
        Long id = entity.getHistoryId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindString(2, mediaId);
        }
        // Primitive values are always bound, even when zero, which keeps the NOT NULL integer
        // columns satisfied. Index 3 is the UNIQUE RID column.
        stmt.bindLong(3, entity.getResourceId());
        stmt.bindLong(4, entity.getPosition());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(6, coverUrl);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(7, subtitle);
        }

        String artistId = entity.getAuthor();
        if (artistId != null) {
            stmt.bindString(8, artistId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
        }
        // Indexes 11 and 12 fill the duration and playcnt columns; index 12 takes a long, matching
        // the long read back at cursor offset 11.
        stmt.bindLong(11, entity.getRank());
        stmt.bindLong(12, entity.getUpdateTime());

        stmt.bindLong(13, entity.getSortIndex());
        stmt.bindLong(14, entity.getCount());

        String searchKey = entity.getDesc();
        if (searchKey != null) {
            stmt.bindString(15, searchKey);
        }
        stmt.bindLong(16, entity.getFlag());
        stmt.bindLong(17, entity.getCategory());
        stmt.bindLong(18, entity.getOrderNum());
        stmt.bindLong(19, entity.getPageNo());
        stmt.bindLong(20, entity.getSubType());
        stmt.bindLong(21, entity.getState());

        String stack = entity.getImageUrl();
        if (stack != null) {
            stmt.bindString(22, stack);
        }

        String resid = entity.getShareUrl();
        if (resid != null) {
            stmt.bindString(23, resid);
        }

        String dlid = entity.getLinkUrl();
        if (dlid != null) {
            stmt.bindString(24, dlid);
        }
        // Index 25 is the download column, read back at cursor offset 24.
        stmt.bindLong(25, entity.getDuration());

        String thumbNail = entity.getPosterUrl();
        if (thumbNail != null) {
            stmt.bindString(26, thumbNail);
        }
        stmt.bindLong(27, entity.getVipFlag());

        String rhID = entity.getCategoryCode();
        if (rhID != null) {
            stmt.bindString(28, rhID);
        }
        stmt.bindLong(29, entity.getHisType());
        stmt.bindLong(30, entity.getSubIndex());

        String swf = entity.getPlaylistId();
        if (swf != null) {
            stmt.bindString(31, swf);
        }
        // Index 32 is create_time, a long column, like playcnt the only other 64-bit value besides
        // the key and uid.
        stmt.bindLong(32, entity.getRecordTime());
        stmt.bindLong(33, entity.getProgress());
        stmt.bindLong(34, entity.getContentId());

        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(35, extraInfo);
        }

        String subCategory = entity.getSubCategory();
        if (subCategory != null) {
            stmt.bindString(36, subCategory);
        }

        String tagInfo = entity.getTagInfo();
        if (tagInfo != null) {
            stmt.bindString(37, tagInfo);
        }
        stmt.bindLong(38, entity.getSortOrder());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(39, remark);
        }

        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(40, shareTitle);
        }
        // The boolean is stored as 1 or 0 in the savevalbumid column; readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(41, entity.isFavorite() ? 1L : 0L);

        String playerKey = entity.getPlayerKey();
        if (playerKey != null) {
            stmt.bindString(42, playerKey);
        }
    }

    /**
     * Same binding as the Android-statement version, but on greenDAO's DatabaseStatement wrapper.
     * Both versions must keep identical indexes and null handling, or rows written through one
     * path would read back differently from the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryRecord entity) {
        // Clears leftovers from the previous entity bound to this reused statement, for the same
        // reason as in the other bindValues.
        stmt.clearBindings();

        // A null id stays unbound and becomes NULL, so SQLite generates the key on insert.
        Long id = entity.getHistoryId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindString(2, mediaId);
        }
        stmt.bindLong(3, entity.getResourceId());
        stmt.bindLong(4, entity.getPosition());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(6, coverUrl);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(7, subtitle);
        }

        String artistId = entity.getAuthor();
        if (artistId != null) {
            stmt.bindString(8, artistId);
        }

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(10, extra);
        }
        stmt.bindLong(11, entity.getRank());
        stmt.bindLong(12, entity.getUpdateTime());

        stmt.bindLong(13, entity.getSortIndex());
        stmt.bindLong(14, entity.getCount());

        String searchKey = entity.getDesc();
        if (searchKey != null) {
            stmt.bindString(15, searchKey);
        }
        stmt.bindLong(16, entity.getFlag());
        stmt.bindLong(17, entity.getCategory());
        stmt.bindLong(18, entity.getOrderNum());
        stmt.bindLong(19, entity.getPageNo());
        stmt.bindLong(20, entity.getSubType());
        stmt.bindLong(21, entity.getState());

        String stack = entity.getImageUrl();
        if (stack != null) {
            stmt.bindString(22, stack);
        }

        String resid = entity.getShareUrl();
        if (resid != null) {
            stmt.bindString(23, resid);
        }

        String dlid = entity.getLinkUrl();
        if (dlid != null) {
            stmt.bindString(24, dlid);
        }
        stmt.bindLong(25, entity.getDuration());

        String thumbNail = entity.getPosterUrl();
        if (thumbNail != null) {
            stmt.bindString(26, thumbNail);
        }
        stmt.bindLong(27, entity.getVipFlag());

        String rhID = entity.getCategoryCode();
        if (rhID != null) {
            stmt.bindString(28, rhID);
        }
        stmt.bindLong(29, entity.getHisType());
        stmt.bindLong(30, entity.getSubIndex());

        String swf = entity.getPlaylistId();
        if (swf != null) {
            stmt.bindString(31, swf);
        }
        stmt.bindLong(32, entity.getRecordTime());
        stmt.bindLong(33, entity.getProgress());
        stmt.bindLong(34, entity.getContentId());

        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(35, extraInfo);
        }

        String subCategory = entity.getSubCategory();
        if (subCategory != null) {
            stmt.bindString(36, subCategory);
        }

        String tagInfo = entity.getTagInfo();
        if (tagInfo != null) {
            stmt.bindString(37, tagInfo);
        }
        stmt.bindLong(38, entity.getSortOrder());

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(39, remark);
        }

        String shareTitle = entity.getShareTitle();
        if (shareTitle != null) {
            stmt.bindString(40, shareTitle);
        }
        // The boolean is written as 1 or 0, matching the getShort(...) != 0 read.
        stmt.bindLong(41, entity.isFavorite() ? 1L : 0L);

        String playerKey = entity.getPlayerKey();
        if (playerKey != null) {
            stmt.bindString(42, playerKey);
        }

    }

    /**
     * Reads only the primary key column, so the base class can look up or identify a row without
     * building the whole entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is the cursor index of this table's first column, 0 for a plain select of
        // HIS_DATA. A NULL there gives a null key instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    /**
     * @inheritdoc
     */
    @Override
    public HistoryRecord readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order exactly. For example, with offset 0 the
        // boolean comes from getShort(40) and the last string from offset 41. Nullable text
        // columns are checked with isNull so they stay null; integer columns are read directly
        // because the schema declares them NOT NULL.
        HistoryRecord entity = new HistoryRecord( //
                cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parentId
                cursor.getInt(offset + 2), // rid
                cursor.getLong(offset + 3), // uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uname
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // artist
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // summary
                cursor.getInt(offset + 10), // duration
                cursor.getLong(offset + 11), // playcnt
                cursor.getInt(offset + 12), // scorecnt
                cursor.getInt(offset + 13), // requestType
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // searchKey
                cursor.getInt(offset + 15), // childNum
                cursor.getInt(offset + 16), // playTo
                cursor.getInt(offset + 17), // series
                cursor.getInt(offset + 18), // isMusic
                cursor.getInt(offset + 19), // cateId
                cursor.getInt(offset + 20), // fileSize
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // res1
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // res2
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // res3
                cursor.getInt(offset + 24), // download
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // imgUrl
                cursor.getInt(offset + 26), // isVip
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // resType
                cursor.getInt(offset + 28), // hisType
                cursor.getInt(offset + 29), // childId
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // childName
                cursor.getLong(offset + 31), // createTime
                cursor.getInt(offset + 32), // playProg
                cursor.getInt(offset + 33), // rootId
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // score
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // pImgUrl
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // pName
                cursor.getInt(offset + 37), // catid
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // cPic
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // sname
                cursor.getShort(offset + 40) != 0, // saveAlbumId
                cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41) // tags
        );
        // Returns a new object each call; the caller owns it.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, HistoryRecord entity, int offset) {
        // Fills an existing object in place from the cursor instead of allocating a new one, using
        // the same offsets as the constructor path. Every field is overwritten, including the key,
        // so the object ends up matching the row exactly.
        entity.setHistoryId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
        entity.setMediaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResourceId(cursor.getInt(offset + 2));
        entity.setPosition(cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubtitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtra(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRank(cursor.getInt(offset + 10));
        entity.setUpdateTime(cursor.getLong(offset + 11));
        entity.setSortIndex(cursor.getInt(offset + 12));
        entity.setCount(cursor.getInt(offset + 13));
        entity.setDesc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFlag(cursor.getInt(offset + 15));
        entity.setCategory(cursor.getInt(offset + 16));
        entity.setOrderNum(cursor.getInt(offset + 17));
        entity.setPageNo(cursor.getInt(offset + 18));
        entity.setSubType(cursor.getInt(offset + 19));
        entity.setState(cursor.getInt(offset + 20));
        entity.setImageUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setShareUrl(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setLinkUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDuration(cursor.getInt(offset + 24));
        entity.setPosterUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVipFlag(cursor.getInt(offset + 26));
        entity.setCategoryCode(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHisType(cursor.getInt(offset + 28));
        entity.setSubIndex(cursor.getInt(offset + 29));
        entity.setPlaylistId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setRecordTime(cursor.getLong(offset + 31));
        entity.setProgress(cursor.getInt(offset + 32));
        entity.setContentId(cursor.getInt(offset + 33));
        entity.setExtraInfo(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setSubCategory(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTagInfo(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setSortOrder(cursor.getInt(offset + 37));
        entity.setRemark(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setShareTitle(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        // Any non-zero stored value reads back as true, so 1 written by bindValues returns as
        // true.
        entity.setFavorite(cursor.getShort(offset + 40) != 0);
        entity.setPlayerKey(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(HistoryRecord entity, long rowId) {
        // Runs after an insert: the row id SQLite generated becomes the entity's id, so a later
        // update or delete on the same object targets that row.
        entity.setHistoryId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(HistoryRecord entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getHistoryId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(HistoryRecord entity) {
        // A null id marks an object that has not been inserted yet, since the key is only set by
        // updateKeyAfterInsert or when reading a row.
        return entity.getHistoryId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the generated row id back into the object
        // through updateKeyAfterInsert after an insert.
        return true;
    }

    /**
     * Properties of entity {@link HistoryRecord}.<br/> Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds, in order, its ordinal, Java type, field name, primary-key flag and
         * column name. The ordinal equals the cursor offset used in readEntity, so Id at 0 is the
         * _id primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * The column name here keeps the upper-case RID from the schema; SQLite matches column
         * names case-insensitively, so queries built from this property still find the column.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        public final static Property Uid = new Property(3, long.class, "uid", false, "uid");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Uname = new Property(5, String.class, "uname", false, "uname");
        public final static Property Album = new Property(6, String.class, "album", false, "album");
        public final static Property Artist = new Property(7, String.class, "artist", false, "artist");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
        public final static Property Summary = new Property(9, String.class, "summary", false, "summary");
        public final static Property Duration = new Property(10, int.class, "duration", false, "duration");
        public final static Property Playcnt = new Property(11, long.class, "playcnt", false, "playcnt");
        public final static Property Scorecnt = new Property(12, int.class, "scorecnt", false, "scorecnt");
        public final static Property RequestType = new Property(13, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(14, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(15, int.class, "childNum", false, "child_num");
        public final static Property PlayTo = new Property(16, int.class, "playTo", false, "play_to");
        public final static Property Series = new Property(17, int.class, "series", false, "series");
        public final static Property IsMusic = new Property(18, int.class, "isMusic", false, "is_music");
        public final static Property CateId = new Property(19, int.class, "cateId", false, "cate_id");
        public final static Property FileSize = new Property(20, int.class, "fileSize", false, "file_size");
        public final static Property Res1 = new Property(21, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(22, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(23, String.class, "res3", false, "res3");
        public final static Property Download = new Property(24, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(25, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(26, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(27, String.class, "resType", false, "res_type");
        public final static Property HisType = new Property(28, int.class, "hisType", false, "his_type");
        public final static Property ChildId = new Property(29, int.class, "childId", false, "child_id");
        public final static Property ChildName = new Property(30, String.class, "childName", false, "child_name");
        public final static Property CreateTime = new Property(31, long.class, "createTime", false, "create_time");
        public final static Property PlayProg = new Property(32, int.class, "playProg", false, "play_prog");
        public final static Property RootId = new Property(33, int.class, "rootId", false, "root_id");
        public final static Property Score = new Property(34, String.class, "score", false, "score");
        public final static Property PImgUrl = new Property(35, String.class, "pImgUrl", false, "pimgurl");
        public final static Property PName = new Property(36, String.class, "pName", false, "pname");
        public final static Property Catid = new Property(37, int.class, "catid", false, "catid");
        public final static Property CPic = new Property(38, String.class, "cPic", false, "cpic");
        public final static Property Sname = new Property(39, String.class, "sname", false, "sname");
        /**
         * Declared as boolean, matching the 1 or 0 written by bindValues and the non-zero check in
         * readEntity.
         */
        public final static Property SaveAlbumId = new Property(40, boolean.class, "saveAlbumId", false, "savevalbumid");
        /**
         * Ordinal 41 is the last column, bind index 42 and cursor offset 41. A new column would
         * take ordinal 42 and needs the same position in the schema, both bindValues methods and
         * both readEntity methods.
         */
        public final static Property Tags = new Property(41, String.class, "tags", false, "TAGS");
    }

}
