/*
 * Runs on the task's Handler and passes onSuccess the full URL rebuilt from the task's key and
 * type.
 */
package com.melnodex.child.story.util;

class UploadSuccessRunnable implements Runnable {
    final BcsUploadTask task;

    UploadSuccessRunnable(BcsUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess(BcsUploadUtil.getFullObjectUrl(task.objectKey, task.fileType));
    }
}
