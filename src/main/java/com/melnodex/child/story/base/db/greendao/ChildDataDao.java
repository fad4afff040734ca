/*
 * A greenDAO DAO that stores PlayHistory entities as rows of the CHILD_DATA table and reads them
 * back. Three things must stay in one column order: the Properties ordinals, the 1-based positions
 * in bindValues, and the cursor offsets in readEntity. That order is _id, CREATE_TIME_MIL, age,
 * sex, name, birthday_year, birthday_month, img_index, and AbstractDao relies on it for inserts,
 * updates and loads. The entity's getTime, getType, getIndex, getName, getScore, getLevel and
 * getCover fill those columns in sequence, and the matching setters read them back. After an
 * insert, the new row id is written into the entity so later updates and deletes can find its row.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import history.PlayHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChildDataDao extends AbstractDao<PlayHistory, Long> {

    public static final String TABLENAME = "CHILD_DATA";

    /**
     * Each ordinal equals the column's position in the table and in result cursors, the boolean
     * marks the primary key, and the last argument is the SQL column name that query conditions
     * use.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CreateTimeMil = new Property(1, long.class, "createTimeMil", false, "CREATE_TIME_MIL");
        public final static Property Age = new Property(2, int.class, "age", false, "age");
        public final static Property Sex = new Property(3, int.class, "sex", false, "sex");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property BirthdayYear = new Property(5, int.class, "birthdayYear", false, "birthday_year");
        public final static Property BirthdayMonth = new Property(6, int.class, "birthdayMonth", false, "birthday_month");
        public final static Property ImgIndex = new Property(7, int.class, "imgIndex", false, "img_index");
    }


    public ChildDataDao(DaoConfig config) {
        super(config);
    }
    
    public ChildDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATE_TIME_MIL is UNIQUE, so inserting a second entity whose getTime returns a value
        // already stored fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILD_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME_MIL\" INTEGER NOT NULL UNIQUE ," + // 1: createTimeMil
                "\"age\" INTEGER NOT NULL ," + // 2: age
                "\"sex\" INTEGER NOT NULL ," + // 3: sex
                "\"name\" TEXT," + // 4: name
                "\"birthday_year\" INTEGER NOT NULL ," + // 5: birthdayYear
                "\"birthday_month\" INTEGER NOT NULL ," + // 6: birthdayMonth
                "\"img_index\" INTEGER NOT NULL );"); // 7: imgIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // The compiled statement is reused across entities, and the id and name slots are skipped
        // when null. Without clearing, a null would leave the previous entity's value bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id unbound inserts NULL, which makes SQLite assign the next AUTOINCREMENT row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getIndex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getScore());
        stmt.bindLong(7, entity.getLevel());
        stmt.bindLong(8, entity.getCover());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getIndex());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        stmt.bindLong(6, entity.getScore());
        stmt.bindLong(7, entity.getLevel());
        stmt.bindLong(8, entity.getCover());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. offset is non-zero when these columns
        // follow others in a joined result.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Only id and name are checked for NULL,
        // since the other columns are NOT NULL.
        PlayHistory entity = new PlayHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // createTimeMil
            cursor.getInt(offset + 2), // age
            cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.getInt(offset + 5), // birthdayYear
            cursor.getInt(offset + 6), // birthdayMonth
            cursor.getInt(offset + 7) // imgIndex
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // Fills an existing instance in place using the same offsets as the constructor path
        // above, so the two readEntity methods must be kept in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setIndex(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setScore(cursor.getInt(offset + 5));
        entity.setLevel(cursor.getInt(offset + 6));
        entity.setCover(cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which for an INTEGER PRIMARY KEY column is the
        // _id value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PlayHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistory entity) {
        // Unlike getKey, this expects a non-null entity. A null id means the entity has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true enables update and refresh calls on this DAO.
        return true;
    }
    
}
