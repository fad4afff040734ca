package cache;

public interface CacheStore
{
    /** The app's HTTP response cache, opened on first use. */
    static CacheStore getInstance() {
        return DbCacheStore.getShared();
    }

    /** The stored bytes for key in table, fresh or not; null when there is none. */
    byte[] get(String table, String key);

    /**
     * Stores data for key in table; it stays fresh for expireSeconds. version is kept with the
     * entry.
     */
    void put(String table, int expireSeconds, int version, String key, byte[] data);

    /** True when key in table must be fetched again: there is no entry or it has expired. */
    boolean contains(String table, String key);

    /** Drops the entry for key in table. */
    void delete(String table, String key);

    /** Drops every entry. */
    void clear();

    // 资源释放操作。
    void release();

    /**
     * Kept apart from release, so data can be written without freeing resources.
     */
    void flush();
}
