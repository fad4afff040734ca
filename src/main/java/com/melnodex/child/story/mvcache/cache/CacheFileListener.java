/*
 * Callbacks that report each stage of one cache file, from creation or reload through write
 * progress to saving, error or cancellation.
 */
package com.melnodex.child.story.mvcache.cache;

public interface CacheFileListener {	
	void onCacheSaved(CacheFilterNode cacheFilterNode);
	void onCacheError(CacheFilterNode node, Exception exp);
	void onCacheLoaded(CacheFilterNode node, long fileSize);
	void onCacheProgress(CacheFilterNode node, int progress);
	void onCacheCreated(CacheFilterNode node);
	void onCacheCancelled(CacheFilterNode node);
}
