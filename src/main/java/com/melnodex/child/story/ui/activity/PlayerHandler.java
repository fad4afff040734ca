package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoryLocalManager;

/**
 * The tablet home's download observer, set as StoryLocalManager's handler. The download thread
 * reports 134217729 (file size in arg1) and 134217730 (bytes written in arg1) from PlayDownloader,
 * then 134217737 (finished) or 134217731 (failed), each with the item's id in arg2. On the main
 * thread each report goes to the PlayStateListener that the downloading bean carries.
 */
public class PlayerHandler extends Handler {
    private final SparseIntArray fileSizes = new SparseIntArray();

    public PlayerHandler() {
        // The download thread posts here, and handling happens on the main looper, so the
        // listeners may touch views.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Reports for an item that is no longer active, or whose bean has no listener, are
        // dropped.
        CommonBean bean = StoryLocalManager.getInstance().getActiveBean(msg.arg2);
        if (bean == null || bean.mediaSource == null) {
            return;
        }
        switch (msg.what) {
            case 134217729:
                // The size is kept per item id for the progress reports that follow.
                fileSizes.put(msg.arg2, msg.arg1);
                break;
            case 134217730:
                // Before any size report, the size reads 0 (the SparseIntArray default). For
                // example, 512000 of 1024000 bytes is half done.
                bean.mediaSource.onBeanChange(msg.arg1, fileSizes.get(msg.arg2), bean);
                break;
            case 134217737:
                bean.mediaSource.onBeanPlay(bean);
                break;
            case 134217731:
                bean.mediaSource.onBeanUpdate(bean);
                break;
            default:
                break;
        }
    }
}
