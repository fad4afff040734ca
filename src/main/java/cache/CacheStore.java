package cache;

public interface CacheStore
{
    // 资源释放操作。
    void release();

    /**
     * Kept apart from release, so data can be written without freeing resources.
     */
    void flush();
}
