/*
 * Carries the outcome of one HTTP request, from status and timing to file details and the raw
 * body, which decodeData and getText turn into text.
 */
package com.melnodex.child.story.base.http;

import com.melnodex.core.utils.ByteDecoder;

import java.io.UnsupportedEncodingException;

public class HttpResult {
	public boolean success;
	public int code;
	public long createTime;
	public long lastAccessTime;
	public long durationMs;
	public String url;
	public String tag;
	public String message;

	public String type;
	public long totalSize;
	public long loadedSize;
	public String path;
	public String md5;

	public byte[] data;

	/**
	 * Both timestamps start at construction time and every string field starts empty, not null.
	 */
	public HttpResult() {
		code = 0;
		lastAccessTime = createTime = System.currentTimeMillis();
		durationMs = 0;
		url = "";
		tag = "";
		message = "";
		type = "";
		path = "";
		md5 = "";
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Body bytes per second: 50000 bytes over 2000 ms gives 25000; with no positive duration the
	 * raw byte count comes back, and with no data 0.
	 */
	public long getRate() {
		if (data != null) {
			if (durationMs > 0) {
				return data.length * 1000L / durationMs;
			}
			return data.length;
		}
		return 0;
	}

	/**
	 * Null unless the request succeeded and has data, and also when decoding throws.
	 */
	public String decodeData(String charset) {
		if (isSuccess() && data != null) {
			ByteDecoder byteDecoder = new ByteDecoder();
			try {
				return byteDecoder.decode(data, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Throwable t) {
			}
		}
		return null;
	}

	public String getText() {
		return decodeData("UTF-8");
	}

}
