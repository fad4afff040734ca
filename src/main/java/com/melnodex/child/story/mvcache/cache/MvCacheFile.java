/*
 * Contract for a writer that keeps one video's downloaded bytes in a cache file. Callers set the
 * item and quality, create or reopen a partial file, and append bytes at given offsets. The file
 * is then closed as unfinished or turned into a finished file, which can be copied elsewhere.
 */
package com.melnodex.child.story.mvcache.cache;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;

import java.io.File;

public interface MvCacheFile {

	/**
	 * Finished caches carry EXT_FINISH, and partly written ones carry EXT_UNFINISH after the same
	 * base name.
	 */
	final String EXT_FINISH = ".mp4";
	final String EXT_UNFINISH = ".cat";
	final String EXT_UNFINISH_2 = ".mp4.download";
	
	void cancelCaching();	
	void reset(boolean resetMvAndFile);
	Uri getFinishUri();
	void appendData(CommonBean mv, byte[] data, int length, long beginpos);
	void openCacheForAppend(CommonBean mv, int code, long contentLength);

	void release();

	void setMvInfo(CommonBean mv, String quality);
	String copyFinishedFile();
	void createCacheFile(CommonBean mv, byte[] data, long mvDataSize, long beginPos);

	boolean hasUnfinishCache(CommonBean mv);
	Uri getUnfinishUri();
	void saveUnfinishCache(CommonBean mv);	
	File getUnfinishFile(CommonBean mv);
	void saveFinishCache(CommonBean mv);

}
