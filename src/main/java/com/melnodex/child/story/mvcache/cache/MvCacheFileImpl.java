/*
 * Writes one video's downloaded bytes into a cache file named from the item's tableId and
 * totalChapters plus an extension for the partial or finished state. setMvInfo must come first
 * because it fixes the current item, and the write and save methods ignore any other CommonBean
 * instance. createCacheFile or openCacheForAppend opens the partial file through a
 * RandomAccessFile channel, and appendData writes at offsets. saveUnfinishCache closes the file,
 * while saveFinishCache closes it and renames it to the finished extension. Each stage is reported
 * to the listener through one shared CacheFilterNode, and the userBroke, writeError and isWriting
 * flags gate writes until reset clears them.
 */
package com.melnodex.child.story.mvcache.cache;

import android.net.Uri;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class MvCacheFileImpl implements MvCacheFile {

	/**
	 * Current item, compared by reference, so a different object with equal data is treated as
	 * another item.
	 */
	CommonBean mvBean = null;
	String quality = "MP4";
	/**
	 * Not cleared when mvBean is cleared, so the finished and unfinished lookups keep using the
	 * last key.
	 */
	String mvKey = null;
	/**
	 * Comes from DataPathManager.getPath(13), and file names are appended to it with no separator
	 * added.
	 */
	String cacheDir = null;
	File cacheFile = null;

	RandomAccessFile randomFile = null;
	FileChannel fileChannel = null;
	/**
	 * Created on the first open and then reused, so every callback receives the same object.
	 */
	CacheFilterNode cacheNode = null;
	/**
	 * Set after a failed open or write, and it blocks appends and saves until reset.
	 */
	boolean writeError = false;
	
	/**
	 * Becomes true only once bytes are written, and both save methods do nothing while it is
	 * false.
	 */
	private boolean isWriting = false;
	/**
	 * Set by cancelCaching, and it stops create, open and append until reset.
	 */
	private boolean userBroke = false;

	CacheFileListener listener;
	
	public MvCacheFileImpl(CacheFileListener listener) {
		this.listener = listener;
		cacheDir = DataPathManager.getPath(13);
	}
	
	@Override
	public void cancelCaching() {
		// The flag is set before notifying so that data arriving afterwards is dropped, and a file
		// that has received bytes is then closed as unfinished.
		userBroke = true;
		if (listener != null) {
			listener.onCacheCancelled(cacheNode);
		}
		if (isWriting) {		
			saveUnfinishCache(mvBean);
		}
	}
	
	@Override
	public void reset(boolean resetMvAndFile) {
		if (resetMvAndFile) {
			mvBean = null;
			randomFile = null;
			cacheFile = null;
		}
		isWriting = false;
		userBroke = false;
		writeError = false;
	}
	
	@Override
	public Uri getFinishUri() {
		Uri rt = null;
		if (mvKey != null) {
			File file = new File(cacheDir + mvKey + EXT_FINISH);
			if (file.exists()) {
				// A finished file of 1024 bytes or less is deleted and null is returned, as for a
				// missing file or unset key.
				if (file.length() > 1024) {
					rt = Uri.fromFile(file);
				} else {
					file.delete();
				}
			}
		}
		return rt;
	}

	@Override
	public synchronized void appendData(CommonBean mv, byte[] data, int length, long beginpos) {
		if(userBroke){	
			Logger.debug("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
			return;
		}
		// Data is dropped after a write error, for any item but the current one, or when no file
		// has been opened.
		if(writeError || mv == null || mv != mvBean  || mvKey == null || randomFile == null){  
			return;
		}
		try {
			isWriting = true;
			long filelength = cacheFile.length();
			// Writing past the end would leave a gap, so a 5000-byte file accepts beginpos 3000,
			// which overwrites from there, or 5000, but rejects 6000.
			if (beginpos > filelength) {
				Logger.debug("HttpGetProxy", "appendCacheToFile-failed->beginpos:" + beginpos + ",filelength:" + filelength);
				return;
			}
			fileChannel.position(beginpos);
			// When the buffer is longer than length, only its first length bytes are copied out
			// and written.
			if(data.length == length){ 
				fileChannel.write(ByteBuffer.wrap(data));
			}else{  // 避免使用预留的byte[](太长或重发) 
				byte[] writebyte = new byte[length];
				System.arraycopy(data, 0, writebyte, 0, length);
				fileChannel.write(ByteBuffer.wrap(writebyte));
			}

			if (listener != null) {				
				this.cacheNode.cacheFileSize = cacheFile.length();
				// Progress is measured against the content length given when the file was created
				// or opened.
				listener.onCacheProgress(this.cacheNode, calcProgress(cacheFile.length(), this.cacheNode.urlContentSize));
			}
		} catch (IOException e) {		
			if (listener != null && cacheNode != null) {
				this.cacheNode.cacheId = mvBean.tableId;
				this.cacheNode.quality = quality;
				listener.onCacheError(this.cacheNode, e);
			}
			Logger.debug("HttpGetProxy", "---3-------------------appendCacheToFile:"+e.getMessage());
			// After the error has been reported once, this flag makes later appends return early.
			writeError =  true;
		}
	}

	@Override
	public synchronized void openCacheForAppend(CommonBean mv, int code, long contentLength) {
		if (userBroke) {
			Logger.debug("HttpGetProxy", "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
			return;
		}
		if (mv == null || mv != mvBean) {
			return;
		}
		cacheFile = new File(cacheDir + mvKey + EXT_UNFINISH);
		if (!cacheFile.exists()) {
			Logger.debug("HttpGetProxy", "---2-------------------loadCacheFileToAppend:--not exists-->" + code);
			return;
		} else {
			try {
				randomFile = new RandomAccessFile(cacheFile, "rw");
				fileChannel = randomFile.getChannel(); 
				Logger.debug("HttpGetProxy", "loadCacheFileToAppend-->old file size:"+cacheFile.length());
				if (listener != null) {
					if (cacheNode == null) {
						cacheNode = new CacheFilterNode();
					}
					cacheNode.cacheFile = cacheFile.getAbsolutePath();
					cacheNode.cacheId = mvBean.tableId;
					cacheNode.cacheFileSize = cacheFile.length();
					// The caller's content length becomes the total that progress is computed
					// from.
					cacheNode.urlContentSize = contentLength;
					cacheNode.quality = quality;
					listener.onCacheLoaded(cacheNode, cacheFile.length());
				}
			} catch (FileNotFoundException e) {					
				Logger.debug("HttpGetProxy", "---3-------------------loadCacheFileToAppend:---ex->"+e.getMessage());
				writeError = true;
				randomFile = null;
				cacheFile = null;
			}
		}
	}

	@Override
	public void release() {
		// The listener is cleared first, so the final save raises no callback.
		listener = null;
		saveUnfinishCache(mvBean);
		mvBean = null;
	}

	@Override
	public void setMvInfo(CommonBean mv, String qType) {
		if (mvBean != null) {
			Logger.debug("HttpGetProxy", "setMvInfo");
			// Switching items closes the previous item's partial file before its handles are
			// dropped.
			saveUnfinishCache(mvBean);
			randomFile = null;
			cacheFile = null;
			mvBean = null;
		}
		mvBean = mv;
		quality = qType;
		if (mvBean != null) {
			// With a null item, mvKey keeps the previous item's name.
			mvKey = buildCacheName(mvBean, qType);
		}
	}

	@Override
	public String copyFinishedFile() {
		String path = null;
		File file = new File(cacheDir + mvKey + EXT_FINISH);
		if (file.exists()) {
			File finishFile = new File(DataPathManager.getPath(2) + mvKey + ".mp4");
			if (FileUtils.copyFile(file, finishFile)) {
				file.delete();
				path = finishFile.getAbsolutePath();
			}
		}
		return path;
	}

	@Override
	public synchronized void createCacheFile(CommonBean mv, byte[] data, long mvDataSize, long beginPos) {
		if (userBroke) {
			Logger.debug("HttpGetProxy", "createCacheFile-failed->but userBreakCacheFile is true");
			return;
		}
		if (randomFile != null) {
			Logger.debug("HttpGetProxy", "createCacheFile--->has unfinish file--->save old file");
			// This save acts only when mv is the current item.
			saveUnfinishCache(mv);
		}	
		if (mv == null || mv != mvBean) {
			Logger.debug("HttpGetProxy", "createCacheFile--->mv=" + mv + "--->is curMv:" + (mv == mvBean ? true : false));
		} else {
			cacheFile = new File(cacheDir + mvKey + EXT_UNFINISH);
			Logger.debug("HttpGetProxy", "cache file path:" + cacheDir + mvKey + EXT_UNFINISH);
			try {
				Logger.debug("HttpGetProxy", "is cacheing file exist:" + cacheFile.exists());
				// 起始位置超出已有文件长度时无法续写
				if (beginPos > cacheFile.length()) {
					Logger.debug("HttpGetProxy", "beginpos:" + beginPos + ",filesize:" + cacheFile.length() + ", so just return, do not append data");
					return;
				}
				
				Logger.debug("HttpGetProxy", "set write file pointer to beginPos:" + beginPos);
				randomFile = new RandomAccessFile(cacheFile, "rw");
				fileChannel = randomFile.getChannel();
				// With null data the file is opened but nothing is written, and isWriting stays
				// false.
				if (data != null) {
					fileChannel.position(beginPos);
					isWriting = true;
					fileChannel.write(ByteBuffer.wrap(data));
					Logger.debug("HttpGetProxy", "createCacheFile--->firstdata--->" + data.length);
				}
				if (listener != null) {
					if (cacheNode == null) {
						cacheNode = new CacheFilterNode();
					}
					cacheNode.cacheFile = cacheFile.getAbsolutePath();
					cacheNode.cacheId = mvBean.tableId;
					// The reported size is the first chunk's length, not the file's length, even
					// when beginPos is past zero.
					cacheNode.cacheFileSize = null != data ? data.length : 0;
					cacheNode.urlContentSize = mvDataSize;
					cacheNode.quality = quality;
					listener.onCacheCreated(cacheNode);
				}
			} catch (Exception e) {
				// Any failure deletes the partial file, so the next attempt starts from an empty
				// one.
				Logger.debug("HttpGetProxy", "createCacheFile --------e2-----IOException-----");
				writeError = true;
				if (listener != null) {
					if (cacheNode == null) {
						cacheNode = new CacheFilterNode();
					}
					cacheNode.cacheId = mvBean.tableId;
					cacheNode.quality = quality;
					listener.onCacheError(cacheNode,e);
				}
				randomFile = null;
				try {
					if (cacheFile != null) {
						cacheFile.delete();
					}
				} catch (Exception ex) {
				}
				cacheFile = null;
			}
		}
	}

	@Override
	public synchronized boolean hasUnfinishCache(CommonBean mv) {
		if (mv == null || mv != mvBean || mvKey == null) {
			return false;
		}
		File file = new File(cacheDir + mvKey + EXT_UNFINISH);
		return file.exists();
	}
	
	@Override
	public Uri getUnfinishUri() {
		Uri rt = null;
		if (mvKey != null) {
			File file = new File(cacheDir + mvKey + EXT_UNFINISH);
			if (file.exists()) {
				if (file.length() > 1024) {
					rt = Uri.fromFile(file);
				} else {
					file.delete();
				}
			}
		}
		return rt;
	}
	
	@Override
	public synchronized void saveUnfinishCache(CommonBean mv) {
		// Requires bytes written, no error, the current item and an open file. If close throws,
		// the exception is only logged and the handles keep their values.
		if (writeError || !isWriting || mv == null || mv != mvBean || randomFile == null) {
			Logger.debug("HttpGetProxy", "++3+saveUnfinishCacheFile++failed++++modifyFlag:" + isWriting + "-->mv is cur:"
					+ (mv == mvBean ? true : false) + "--->stream is " + randomFile);
			return;
		}
		try {
			fileChannel.close();
			randomFile.close();
			randomFile = null;
			fileChannel = null;
			isWriting = false; 
			Logger.debug("HttpGetProxy", "saveUnfinishCacheFile-->save file:"+cacheFile.length());
			if (listener != null) {
				this.cacheNode.cacheFileSize = cacheFile.length();
				listener.onCacheSaved(this.cacheNode);
			}
			cacheFile = null;
		} catch (Exception e) {
			Logger.debug("HttpGetProxy", "++e+saveUnfinishCacheFile+++:" + e.getMessage());
		}
	}
	
	@Override
	public synchronized File getUnfinishFile(CommonBean mv) {
		File file = null;
		if (mv != null && mv == mvBean && mvKey != null) {
			File cacheFile = new File(cacheDir + mvKey + EXT_UNFINISH);
			if (cacheFile.exists()) {
				file = cacheFile;
			}
		}
		return file;
	}
	
	@Override
	public synchronized void saveFinishCache(CommonBean mv) {
		if (writeError || !isWriting || mv == null || mv != mvBean || randomFile == null || cacheFile == null) {
			Logger.debug("HttpGetProxy", "----saveFinishCacheFile++failed-----modifyFlag:" + isWriting + "-->mv is cur:"
							+ (mv == mvBean ? true : false) + "--->stream is " + randomFile);
			return;
		}
		try {
			fileChannel.close();
			randomFile.close();
			randomFile = null;
			fileChannel = null;
			isWriting = false;
			Logger.debug("HttpGetProxy", "saveFinishCacheFile-->save file:"+cacheFile.length());
			Thread.sleep(0);
			File file = new File(cacheDir + mvKey + EXT_FINISH);
			cacheFile.renameTo(file);
			Logger.debug("HttpGetProxy", "saveFinishCacheFile-->rename file:"+file.getName());
			if (listener != null && cacheNode != null) {
				this.cacheNode.cacheFileSize = file.length();
				this.cacheNode.urlContentSize = file.length();
				this.cacheNode.cacheFile = file.getAbsolutePath();
				listener.onCacheSaved(this.cacheNode);
			}
		} catch (Exception e) {
			Logger.debug("HttpGetProxy", "###e###saveFinishCacheFile##IOException####" + e.getMessage());
		}
	}

	/**
	 * Quality is not part of the name, so tableId 12 with totalChapters 30 gives 12-30 for every
	 * quality.
	 */
	private String buildCacheName(CommonBean mv, String quality) {
		String filename = mv.tableId + "-" + mv.totalChapters;
		return filename;
	}

	private int calcProgress(long cacheFileSize, long fileContentSize) {
		// The result is truncated, so 2500 of 10000 gives 25. A zero content size makes the float
		// infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		return (int) (cacheFileSize * 1.0f / fileContentSize * 1.0f * 100);
	}
}
