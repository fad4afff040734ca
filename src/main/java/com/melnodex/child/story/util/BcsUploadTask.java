/*
 * Runs one upload off the caller's thread. It calls BcsUploadUtil.putObject synchronously, then
 * posts the result through the stored Handler, so the callback runs on that Handler's thread. On
 * success it posts an UploadSuccessRunnable holding this task; on failure it posts an inline
 * runnable.
 */
package com.melnodex.child.story.util;

import android.os.Handler;

class BcsUploadTask implements Runnable {
    final String localPath;
    final String objectKey;
    final BcsUploadUtil.BcsFileType fileType;
    final Handler handler;
    final BcsUploadUtil.UploadCallback callback;

    BcsUploadTask(String localPath, String objectKey, BcsUploadUtil.BcsFileType fileType, Handler handler, BcsUploadUtil.UploadCallback callback) {
        this.localPath = localPath;
        this.objectKey = objectKey;
        this.fileType = fileType;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = BcsUploadUtil.putObject(localPath, objectKey, fileType);
        if (success) {
            handler.post(new UploadSuccessRunnable(this));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // putObject returns only a boolean, so every failure is reported with the same
                    // code "-1" and message "error".
                    callback.onFailure("-1", "error");
                }
            });
        }
    }
}
