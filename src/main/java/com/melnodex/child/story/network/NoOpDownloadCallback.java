/*
 * Implements every DownloadCallback method as a no-op that lets the transfer continue, so
 * subclasses override only what they need.
 */
package com.melnodex.child.story.network;

public class NoOpDownloadCallback implements DownloadCallback {

	@Override
	public boolean onStart(int statusCode, int totalLength) {
		return true;
	}

	@Override
	public boolean onData(byte[] bytes, int offset, int count) {
		return true;
	}

	@Override
	public void onFinish(int code, int errorCode) throws Exception {
	}

}
