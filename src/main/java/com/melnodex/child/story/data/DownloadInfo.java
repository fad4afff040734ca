/*
 * Mutable record for one download: table and resource ids, target directory and name, source url,
 * signature, format, status, downloaded and total byte counts, progress, quality and version.
 */
package com.melnodex.child.story.data;

public class DownloadInfo {

	public int tableId;
	public int rid;
	public String directory;
	public String name;
	public String url;
	public String sig;
	public String format;
	
	public int status;	// 下载的状态
	public long downLength;	// 已经下载的长度 
	public long fileLength;
	public String remark = "";
	
	public int progress;
	public int quality;
	public int version;

	public DownloadInfo() {
	}
	
	
	/**
	 * The file and downloaded lengths arrive as int and are widened into the long fields, so this
	 * constructor cannot carry lengths above Integer.MAX_VALUE. The remark keeps its empty
	 * default.
	 */
	public DownloadInfo(int tid, int rid, String dir, String name, int status,
			int filelength, int downlength, String sig, int progress,
			String format, String url, int quality, int version) {
		this.tableId = tid;
		this.rid = rid;
		this.directory = dir;
		this.name = name;
		this.status = status;
		this.fileLength = filelength;
		this.downLength = downlength;
		this.sig = sig;
		this.progress = progress;
		this.format = format;
		this.url = url;
		this.quality = quality;
		this.version = version;
	}


	/**
	 * Leaves out url, remark, quality and version.
	 */
	@Override
	public String toString() {
			return  "rid = " + rid + "; tableId = " + tableId + "; directory = " + directory + "; name = " + name
					+ "; status = " + status + "; filelength = " + fileLength + "; downlength = " + downLength
					+ "; sig = " + sig + "; format = " + format + "; progress = " + progress + ";";
	}
}
