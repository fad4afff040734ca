/*
 * Maps UserFavVideo entities to the user_favorite table, which has no primary key column.
 * createTable defines seven columns plus a unique index on (vid, uid). Both bindValues overloads
 * write entity fields to 1-based statement slots in Properties order, and both readEntity
 * overloads read them back from cursor columns counted from offset. The key type is Void and every
 * key hook returns null or false, so rows carry no key that the DAO can hand back.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import favorite.UserFavVideo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserFavVideoSheetDao extends AbstractDao<UserFavVideo, Void> {

    public static final String TABLENAME = "user_favorite";

    /**
     * A property's ordinal is its column position: readEntity reads column offset plus ordinal,
     * and bindValues uses ordinal plus one. The Java name and column differ for playUrl
     * ("playurl") and createAt ("create_at").
     */
    public static class Properties {
        public final static Property Vid = new Property(0, long.class, "vid", false, "vid");
        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Desc = new Property(3, String.class, "desc", false, "desc");
        public final static Property Cover = new Property(4, String.class, "cover", false, "cover");
        public final static Property PlayUrl = new Property(5, String.class, "playUrl", false, "playurl");
        public final static Property CreateAt = new Property(6, Long.class, "createAt", false, "create_at");
    };


    public UserFavVideoSheetDao(DaoConfig config) {
        super(config);
    }
    
    public UserFavVideoSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to both statements, so with ifNotExists true an existing
        // index is skipped as well as the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_favorite\" (" + //
                "\"vid\" INTEGER NOT NULL ," + // 0: vid
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"name\" TEXT," + // 2: name
                "\"desc\" TEXT," + // 3: desc
                "\"cover\" TEXT," + // 4: cover
                "\"playurl\" TEXT," + // 5: playUrl
                "\"create_at\" INTEGER);"); // 6: createAt
        // Because this index is unique, a plain insert of a second row with the same vid and uid
        // fails, while insertOrReplace replaces the older row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_user_favorite_vid_DESC_uid_DESC" +
                " ON \"user_favorite\"" +
                " (\"vid\" DESC,\"uid\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserFavVideo entity) {
        // Statements are reused, and a null field below is skipped rather than bound; without
        // clearing, that slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        // vid and uid are primitives and are always bound, matching their NOT NULL columns.
        stmt.bindLong(1, entity.getVid());
        stmt.bindLong(2, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }
 
        // createAt is a boxed Long, so null leaves create_at as NULL.
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserFavVideo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getVid());
        stmt.bindLong(2, entity.getUid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }
 
        Long createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read.
        return null;
    }    

    @Override
    public UserFavVideo readEntity(Cursor cursor, int offset) {
        // Each cursor index is offset plus the property ordinal; with offset 0, name is column 2
        // and createAt is column 6. Checking isNull first keeps a stored NULL as null rather than
        // whatever getString or getLong would return.
        UserFavVideo entity = new UserFavVideo( //
            cursor.getLong(offset + 0), // vid
            cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // playUrl
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // createAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserFavVideo entity, int offset) {
        // Overwrites every field of an existing object in place, using the same column layout as
        // the constructor path above.
        entity.setVid(cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlayUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateAt(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Void updateKeyAfterInsert(UserFavVideo entity, long rowId) {
        // The SQLite rowid from the insert is not stored back, since the entity has no key
        // property.
        return null;
    }

    @Override
    public Void getKey(UserFavVideo entity) {
        return null;
    }

    @Override
    public boolean hasKey(UserFavVideo entity) {
        // Reports that no entity has a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
