/*
 * Callbacks an HttpClient2 download reports through: start, finish, an error code, and each
 * received chunk of bytes.
 */
package com.melnodex.child.story.base.http;

public interface DownloadListener {

	void onStart(HttpClient2 client, HttpResult result);

	void onFinish(HttpClient2 client, HttpResult result);

	void onError(HttpClient2 client, int error, HttpResult result);

	void onData(HttpClient2 client, int what, int totalSize, byte[] buffer, int bufSize);
}
