/*
 * Holds one shared in-memory cache store, one cache manager and one main play controller for the
 * whole process, each created on its first request and returned unchanged afterwards.
 */
package cache;

import android.app.Activity;

import com.melnodex.child.story.mvcache.MvCacheController;
import com.melnodex.child.story.mvcache.MvCacheManager;
import com.melnodex.child.story.mvcache.db.MemoryMvCacheStore;
import com.melnodex.child.story.mvcache.db.MvCacheStore;
import com.melnodex.child.story.ui.controller.MainPlayController;

public final class CacheDbHelper {
    private static MvCacheStore dbCache;
    private static MvCacheController cache;
    private static MainPlayController controller;

    public static MvCacheStore getDbCache() {
        if (dbCache == null) {
            dbCache = new MemoryMvCacheStore();
        }
        return dbCache;
    }

    public static MvCacheController getCache() {
        if (cache == null) {
            cache = new MvCacheManager();
        }
        return cache;
    }

    /**
     * The activity is used only on the first call to build the controller; later calls ignore it
     * and return that first controller.
     */
    public static MainPlayController getUiController(Activity activity) {
        if (controller == null) {
            controller = MainPlayController.getInstanceForContext(activity);
        }
        return controller;
    }
}
