/*
 * Result of an XML load: success and cancelled flags, the file, a server connect result, a
 * message, the url and the encoding. toString shows only the file and the connect result.
 */
package com.melnodex.child.story.data;

import java.io.File;

public class XmlLoadResult {
	public boolean success;
	public File xmlFile;
	public int connectResult; // 连接服务器返回值
	public boolean cancelled; // 是否被取消
	public String message;
	public String url;
	public String encoding;

	public String toString() {
		return "mXmlFile: " + xmlFile + "; connRet: " + connectResult;
	}
}
