/*
 * Keeps HTTP response bytes in one SQLite table keyed by a (table, key) pair, through a single
 * shared helper that getShared creates on first use. Each public method is synchronized on that
 * instance and catches database errors, printing them, so callers see a miss, a no-op or an
 * expired answer instead of an exception. Expiry lives only in expire_at: put sets it, contains
 * reads it, and get returns the bytes whatever it holds.
 */
package cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.child.story.App;

/**
 * The {@link CacheStore} behind the HTTP response cache: one SQLite table of (table, key) entries
 * with their bytes, expiry time and version. Writes go straight to the database, so there is
 * nothing to flush.
 */
class DbCacheStore extends SQLiteOpenHelper implements CacheStore {
    private static final String DB_NAME = "melnodex_http_cache.db";
    private static final String T = "cache_entry";

    private static DbCacheStore shared;

    /**
     * Synchronized so threads racing on the first call still share one helper.
     */
    static synchronized DbCacheStore getShared() {
        if (shared == null) {
            shared = new DbCacheStore();
        }
        return shared;
    }

    private DbCacheStore() {
        super(App.getInstance(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on (tbl, k) allows one row per pair, which put's CONFLICT_REPLACE relies
        // on to overwrite instead of adding a second row.
        db.execSQL("CREATE TABLE " + T + " (tbl TEXT NOT NULL, k TEXT NOT NULL, data BLOB, "
                + "expire_at INTEGER NOT NULL, version INTEGER NOT NULL, PRIMARY KEY (tbl, k))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change throws away every cached entry rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + T);
        onCreate(db);
    }

    @Override
    public synchronized byte[] get(String table, String key) {
        if (table == null || key == null) {
            return null;
        }
        try (Cursor c = getReadableDatabase().query(T, new String[]{"data"}, "tbl=? AND k=?",
                new String[]{table, key}, null, null, null)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized void put(String table, int expireSeconds, int version, String key, byte[] data) {
        if (table == null || key == null || data == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("tbl", table);
        v.put("k", key);
        v.put("data", data);
        // The long literal keeps the product from overflowing int: 3,600 seconds gives now plus
        // 3,600,000 ms, and 3,000,000 seconds, past int range once multiplied, still comes out
        // right.
        v.put("expire_at", System.currentTimeMillis() + expireSeconds * 1000L);
        v.put("version", version);
        try {
            getWritableDatabase().insertWithOnConflict(T, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean contains(String table, String key) {
        if (table == null || key == null) {
            return true;
        }
        try (Cursor c = getReadableDatabase().query(T, new String[]{"expire_at"}, "tbl=? AND k=?",
                new String[]{table, key}, null, null, null)) {
            // True means absent or expired: no row, or expire_at at or before now. Only a live
            // entry gives false, and null arguments or a failed query also count as true.
            return !c.moveToFirst() || c.getLong(0) <= System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public synchronized void delete(String table, String key) {
        if (table == null || key == null) {
            return;
        }
        try {
            getWritableDatabase().delete(T, "tbl=? AND k=?", new String[]{table, key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void clear() {
        try {
            getWritableDatabase().delete(T, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void release() {
        close();
    }

    @Override
    public void flush() {
        // every write is already in the database
    }
}
