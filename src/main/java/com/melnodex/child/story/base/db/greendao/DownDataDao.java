/*
 * Stores StoryRecord objects as rows of the DOWN_DATA SQLite table and reads them back, using
 * greenDAO's AbstractDao with a Long key. Properties, createTable, both bindValues methods and
 * both readEntity methods all rely on one column order, 0 to 34, so a column added, removed or
 * moved must change in every one of them together. On insert, a null id is left unbound so SQLite
 * picks the row id, and updateKeyAfterInsert then writes that id back into the entity. Queries
 * give a Cursor that readEntity turns into a new or existing StoryRecord, starting at the caller's
 * column offset.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import history.StoryRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keys are Long ids held in the "_id" column; getKey, hasKey and updateKeyAfterInsert are the only
 * places that read or write an entity's key.
 */
public class DownDataDao extends AbstractDao<StoryRecord, Long> {

    /**
     * Always emitted inside double quotes in the generated SQL, so the name is used exactly as
     * written.
     */
    public static final String TABLENAME = "DOWN_DATA";

    /**
     * Properties of entity StoryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which must equal the column's
         * position in createTable and its cursor offset in readEntity. Id is the only Property
         * flagged as primary key, and its Long type lets null mean the record has no row yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true,
                "_id");
        /**
         * Nullable String properties pair with TEXT columns that have no NOT NULL rule, so a null
         * value is stored as SQL NULL.
         */
        public final static Property ParentId = new Property(1, String.class,
                "parentId", false, "parent_id");

        /**
         * Primitive int and long properties pair with INTEGER NOT NULL columns, because a
         * primitive field cannot carry null into the row.
         */
        public final static Property RootId = new Property(2, int.class,
                "rootId", false, "ROOT_ID");
        /**
         * The RID column is declared UNIQUE, so inserting a second row with an existing RID value
         * fails with a constraint error.
         */
        public final static Property Rid = new Property(3, int.class, "rid",
                false, "RID");
        /**
         * Declared as long, so the uid column is read with getLong rather than getInt; playcnt and
         * create_time are handled the same way.
         */
        public final static Property Uid = new Property(4, long.class, "uid",
                false, "uid");
        public final static Property Name = new Property(5, String.class, "name",
                false, "name");
        public final static Property Uname = new Property(6, String.class, "uname",
                false, "uname");
        public final static Property Album = new Property(7, String.class, "album",
                false, "album");
        public final static Property Artist = new Property(8, String.class, "artist",
                false, "artist");
        public final static Property Url = new Property(9, String.class, "url",
                false, "url");
        public final static Property Summary = new Property(10, String.class, "summary",
                false, "summary");
        public final static Property Duration = new Property(11, int.class, "duration",
                false, "duration");
        public final static Property Playcnt = new Property(12, long.class, "playcnt",
                false, "playcnt");
        public final static Property Scorecnt = new Property(13, int.class, "scorecnt",
                false, "scorecnt");
        public final static Property RequestType = new Property(14, int.class, "requestType",
                false, "request_type");
        public final static Property SearchKey = new Property(15, String.class, "searchKey",
                false, "search_key");
        public final static Property ChildNum = new Property(16, int.class, "childNum",
                false, "child_num");
        public final static Property PlayTo = new Property(17, int.class, "playTo",
                false, "play_to");
        public final static Property Series = new Property(18, int.class, "series",
                false, "series");
        public final static Property IsMusic = new Property(19, int.class, "isMusic",
                false, "is_music");
        public final static Property CateId = new Property(20, int.class, "cateId",
                false, "cate_id");
        public final static Property FileSize = new Property(21, int.class, "fileSize",
                false, "file_size");

        /**
         * Three free text columns with no NOT NULL rule; each is bound and read only when
         * non-null.
         */
        public final static Property Res1 = new Property(22, String.class, "res1",
                false, "res1");
        public final static Property Res2 = new Property(23, String.class, "res2",
                false, "res2");
        public final static Property Res3 = new Property(24, String.class, "res3",
                false, "res3");

        public final static Property Download = new Property(25, int.class, "download",
                false, "download");
        public final static Property ImgUrl = new Property(26, String.class, "imgUrl",
                false, "img_url");
        public final static Property IsVip = new Property(27, int.class, "isVip",
                false, "is_vip");


        public final static Property ResType = new Property(28, String.class, "resType",
                false, "res_type");
        public final static Property DownType = new Property(29, int.class, "downType",
                false, "down_type");
        public final static Property CreateTime = new Property(30, long.class, "createTime",
                false, "create_time");
        public final static Property Prog = new Property(31, int.class, "prog",
                false, "prog");
        /**
         * The Java field name keeps its underscore, so queries must refer to
         * Properties.Down_state.
         */
        public final static Property Down_state = new Property(32, int.class, "down_state",
                false, "down_state");
        public final static Property Episode = new Property(33, int.class, "episode",
                false, "episode");
        public final static Property PlayProg = new Property(34, int.class, "playProg",
                false, "play_prog");
    }

    /**
     * Builds a DAO from the table configuration alone, without a session.
     */
    public DownDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument constructor, but also passes the owning DaoSession to AbstractDao.
     */
    public DownDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {

        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "DOWN_DATA"
        // (...), which does nothing when the table already exists; with false, running it twice
        // raises an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(constraint);
        builder.append("\"").append(TABLENAME).append("\"").append(" (");
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes "_id" the SQLite row id, and the value
        // assigned when no id is bound is the one updateKeyAfterInsert copies back.
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");// 0 : id

        builder.append("\"parent_id\" TEXT,"); // 1: parentId
        // This column name is upper case, as in Properties.RootId, while most other columns are
        // lower case; queries must match each column's name as written here.
        builder.append("\"ROOT_ID\" INTEGER NOT NULL ,");// 2 : rootId
        // The UNIQUE constraint is enforced by SQLite at insert and update time.
        builder.append("\"RID\" INTEGER NOT NULL UNIQUE ,");// 3 : rid
        builder.append("\"uid\" INTEGER NOT NULL ,");// 4 : uid
        builder.append("\"name\" TEXT,");// 5 : name
        builder.append("\"uname\" TEXT,");// 6 : uname
        builder.append("\"album\" TEXT,");// 7 : album
        builder.append("\"artist\" TEXT,");// 8 : artist
        builder.append("\"url\" TEXT,");// 9 : url
        builder.append("\"summary\" TEXT,");// 10 : summary
        builder.append("\"duration\" INTEGER NOT NULL ,");// 11 : duration
        builder.append("\"playcnt\" INTEGER NOT NULL ,");// 12 : playcnt
        builder.append("\"scorecnt\" INTEGER NOT NULL ,");// 13 : scorecnt
        builder.append("\"request_type\" INTEGER NOT NULL ,");// 14 : requestType
        builder.append("\"search_key\" TEXT,");// 15 : searchKey
        builder.append("\"child_num\" INTEGER NOT NULL ,");// 16 : child_num
        builder.append("\"play_to\" INTEGER NOT NULL ,");// 17 : play_to
        builder.append("\"series\" INTEGER NOT NULL ,");// 18 : series
        builder.append("\"is_music\" INTEGER NOT NULL ,");// 19 : is_music
        builder.append("\"cate_id\" INTEGER NOT NULL ,");// 20 : cate_id
        builder.append("\"file_size\" INTEGER NOT NULL ,");// 21 : file_size

        builder.append("\"res1\" TEXT,");// 22 : res1
        builder.append("\"res2\" TEXT,");// 23 : res2
        builder.append("\"res3\" TEXT,");// 24 : res3

        builder.append("\"download\" INTEGER NOT NULL ,");// 25 : download
        builder.append("\"img_url\" TEXT,");// 26 : imgUrl
        builder.append("\"is_vip\" INTEGER NOT NULL ,");// 27 : is_vip

        builder.append("\"res_type\" TEXT,");// 28 : resType
        builder.append("\"down_type\" INTEGER NOT NULL ,");// 29 : downType
        builder.append("\"create_time\" INTEGER NOT NULL ,");// 30 : createTime
        builder.append("\"prog\" INTEGER NOT NULL ,");// 31 : prog
        builder.append("\"down_state\" INTEGER NOT NULL ,");// 32 : down_state
        builder.append("\"episode\" INTEGER NOT NULL ,");// 33 : episode
        // The last column closes the list with ");", so a new column added after it must move that
        // closing text and add a comma here.
        builder.append("\"play_prog\" INTEGER NOT NULL );"); // 34 : playProg

        // The statement is run straight on the Database, with no transaction opened here.
        db.execSQL(builder.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error; with false it
        // raises one.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\""
                +TABLENAME+ "\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StoryRecord entity) {
        // Statements are reused between entities, so clearing first makes every parameter NULL;
        // without it a null string field would keep the value bound for the previous entity.
        stmt.clearBindings();
        // Bind positions are 1-based while column ordinals are 0-based, so position n fills column
        // n-1: position 1 fills "_id", position 35 fills play_prog.
        Long id = entity.getId();

        // A null id stays unbound, which inserts NULL into "_id" so SQLite assigns the next row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Nullable getters are bound only when non-null; otherwise the cleared binding stores NULL
        // in the TEXT column.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive getters are always bound; positions 3, 4 and 5 fill ROOT_ID, RID and uid.
        stmt.bindLong(3, entity.getIndex());
        stmt.bindLong(4, entity.getKind());
        stmt.bindLong(5, entity.getUpdateTime());

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(6, artist);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        String cover = entity.getCoverUrl();
        if (cover != null) {
            stmt.bindString(8, cover);
        }
        String poster = entity.getPosterUrl();
        if (poster != null) {
            stmt.bindString(9, poster);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        // Positions 12 to 15 fill duration, playcnt, scorecnt and request_type, all NOT NULL
        // INTEGER columns.
        stmt.bindLong(12, entity.getSort());
        stmt.bindLong(13, entity.getCreateTime());
        stmt.bindLong(14, entity.getCount());
        stmt.bindLong(15, entity.getDuration());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(16, tag);
        }
        stmt.bindLong(17, entity.getRank());
        stmt.bindLong(18, entity.getOrdinal());
        stmt.bindLong(19, entity.getFlag());
        stmt.bindLong(20, entity.getScore());
        stmt.bindLong(21, entity.getQuality());
        stmt.bindLong(22, entity.getLikes());

        // Positions 23 to 25 fill res1, res2 and res3.
        String extraA = entity.getExtraA();
        if (extraA != null) {
            stmt.bindString(23, extraA);
        }
        String extraB = entity.getExtraB();
        if (extraB != null) {
            stmt.bindString(24, extraB);
        }
        String extraC = entity.getExtraC();
        if (extraC != null) {
            stmt.bindString(25, extraC);
        }
        stmt.bindLong(26, entity.getLevel());
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(27, fileName);
        }
        // Position 28 fills is_vip and position 29 below fills res_type.
        stmt.bindLong(28, entity.getCollStatus());


        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(29, code);
        }
        stmt.bindLong(30, entity.getPosition());


        // Positions 31 to 35 fill create_time, prog, down_state, episode and play_prog, the last
        // five columns.
        stmt.bindLong(31, entity.getSavedTime());
        stmt.bindLong(32, entity.getGroupIndex());
        stmt.bindLong(33, entity.getSourceType());
        stmt.bindLong(34, entity.getViewCount());
        stmt.bindLong(35, entity.getPlayCount());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StoryRecord entity) {
        // Same bindings as the DatabaseStatement version, written against Android's
        // SQLiteStatement; both must keep the same positions and null handling.
        stmt.clearBindings();
        Long id = entity.getId();

        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIndex());
        stmt.bindLong(4, entity.getKind());
        stmt.bindLong(5, entity.getUpdateTime());

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(6, artist);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
        String cover = entity.getCoverUrl();
        if (cover != null) {
            stmt.bindString(8, cover);
        }
        String poster = entity.getPosterUrl();
        if (poster != null) {
            stmt.bindString(9, poster);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(10, author);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(11, desc);
        }
        stmt.bindLong(12, entity.getSort());
        stmt.bindLong(13, entity.getCreateTime());
        stmt.bindLong(14, entity.getCount());
        stmt.bindLong(15, entity.getDuration());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(16, tag);
        }
        stmt.bindLong(17, entity.getRank());
        stmt.bindLong(18, entity.getOrdinal());
        stmt.bindLong(19, entity.getFlag());
        stmt.bindLong(20, entity.getScore());
        stmt.bindLong(21, entity.getQuality());
        stmt.bindLong(22, entity.getLikes());

        String extraA = entity.getExtraA();
        if (extraA != null) {
            stmt.bindString(23, extraA);
        }
        String extraB = entity.getExtraB();
        if (extraB != null) {
            stmt.bindString(24, extraB);
        }
        String extraC = entity.getExtraC();
        if (extraC != null) {
            stmt.bindString(25, extraC);
        }
        stmt.bindLong(26, entity.getLevel());
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(27, fileName);
        }
        stmt.bindLong(28, entity.getCollStatus());


        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(29, code);
        }
        stmt.bindLong(30, entity.getPosition());


        stmt.bindLong(31, entity.getSavedTime());
        stmt.bindLong(32, entity.getGroupIndex());
        stmt.bindLong(33, entity.getSourceType());
        stmt.bindLong(34, entity.getViewCount());
        stmt.bindLong(35, entity.getPlayCount());
    }

    /**
     * Reads only the key column, at the given offset, for callers that need the id without
     * building the whole entity.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL "_id" gives null rather than 0, so a missing key is not mistaken for row id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public StoryRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset + 0 to offset + 34; with offset 3, as when
        // other columns come first in the row, "_id" is read from cursor column 3 and play_prog
        // from column 37.
        StoryRecord entity = new StoryRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parentId
                cursor.getInt(offset + 2), // rootId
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
                cursor.getInt(offset + 16), // child_num
                cursor.getInt(offset + 17), // play_to
                cursor.getInt(offset + 18), // series
                cursor.getInt(offset + 19), // is_music
                cursor.getInt(offset + 20), // cate_id
                cursor.getInt(offset + 21), // fileSize

                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // res1
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // res2
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // res3
                cursor.getInt(offset + 25), // download
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // imgUrl

                cursor.getInt(offset + 27), // is_vip
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // resType
                cursor.getInt(offset + 29), // downType
                cursor.getLong(offset + 30), // createTime

                cursor.getInt(offset + 31), // prog
                cursor.getInt(offset + 32), // down_state
                cursor.getInt(offset + 33), // episode
                cursor.getInt(offset + 34) // playProg
        );
        // A new instance is built on each call; no cache is consulted here.
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, StoryRecord entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor call
        // above, so its id is replaced by the row's.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Primitive columns are read without a null check, relying on their NOT NULL declarations
        // in createTable.
        entity.setIndex(cursor.getInt(offset + 2));
        entity.setKind(cursor.getInt(offset + 3));
        // Column 4 holds a long, so getLong keeps values beyond the int range.
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setArtist(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPosterUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuthor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDesc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSort(cursor.getInt(offset + 11));
        entity.setCreateTime(cursor.getLong(offset + 12));
        entity.setCount(cursor.getInt(offset + 13));
        entity.setDuration(cursor.getInt(offset + 14));
        entity.setTag(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRank(cursor.getInt(offset + 16));
        entity.setOrdinal(cursor.getInt(offset + 17));
        entity.setFlag(cursor.getInt(offset + 18));
        entity.setScore(cursor.getInt(offset + 19));
        entity.setQuality(cursor.getInt(offset + 20));
        entity.setLikes(cursor.getInt(offset + 21));

        entity.setExtraA(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setExtraB(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setExtraC(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setLevel(cursor.getInt(offset + 25));
        entity.setFileName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCollStatus(cursor.getInt(offset + 27));
        entity.setCode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setPosition(cursor.getInt(offset + 29));

        // Column 30 is read with getLong to match the long create_time property.
        entity.setSavedTime(cursor.getLong(offset + 30));
        entity.setGroupIndex(cursor.getInt(offset + 31));
        entity.setSourceType(cursor.getInt(offset + 32));
        entity.setViewCount(cursor.getInt(offset + 33));
        // Column 34, play_prog, is the last column the cursor must supply.
        entity.setPlayCount(cursor.getInt(offset + 34));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(StoryRecord entity, long rowId) {
        // The rowId comes from the insert, and for an INTEGER PRIMARY KEY column it equals the
        // "_id" value, so the entity now holds its stored key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(StoryRecord entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StoryRecord entity) {
        // The entity must not be null here; a null id means the record has not been stored yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates and refreshes for StoryRecord rows, and
        // those paths use the bindValues and readEntity methods above.
        return true;
    }

}
