/*
 * A mutable record that describes one cache file. It holds the item id and quality the file
 * belongs to, its path, the bytes it holds so far, and the full content length that progress is
 * measured against.
 */
package com.melnodex.child.story.mvcache.cache;

/**
 * Info about a cache file and the data it caches.
 */
public final class CacheFilterNode {

	public long cacheId;

	public String quality;

	public String cacheFile;

	public long cacheFileSize;

	public long urlContentSize;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CacheFilterNode [cacheId=");
		sb.append(cacheId);
		sb.append(",\n quality=");
		sb.append(quality);
		sb.append(",\n cacheFile=");
		sb.append(cacheFile);
		sb.append(",\n cacheFileSize=");
		sb.append(cacheFileSize);
		sb.append(",\n urlContentSize=");
		sb.append(urlContentSize);
		sb.append("]");
		return sb.toString();
	}
}
