/*
 * Shows an update offer with install, ignore and cancel buttons. On one channel, when a URL is
 * present, installing downloads the APK straight away. Otherwise it opens the app market and
 * starts the same download from the market callback. The download reuses a finished file of the
 * expected size; if there is none, it fetches a fresh copy over Wi-Fi only through the system
 * DownloadManager and registers the id and path with DuoDownloadReceiver. Ignoring stores the
 * version name in preferences.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.io.PathUtils;
import com.melnodex.base.utils.AppLauncher;
import com.melnodex.base.utils.MarketUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.view.receiver.DuoDownloadReceiver;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import java.io.File;

public class UpdatePopup extends BasePopup implements OnClickListener {
    private Context context4 = null;
    private String updateContent;
    private String downloadUrl;
    private String versionName;
    private long fileSize;

    /**
     * Answers true for every back press it is asked about.
     */
    private GradeSelectController.BackInterceptor dismissInterceptor = new GradeSelectController.BackInterceptor() {
        @Override
        public boolean interceptBack() {
            return true;
        }
    };

    public UpdatePopup(Context context, String updateContent, String downloadUrl, String versionName, long fileSize) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_update, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Kept for looking up the DownloadManager service when the download starts.
        context4 = context;
        this.updateContent = updateContent;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;
        this.fileSize = fileSize;
        setupWindow();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        MainActivity activity = MainActivity.Instance;
    }

    private void startDownload() {
        // The same path is built again for the destination URI, so the two expressions must stay
        // in step; the receiver is given this one.
        String fullName = DataPathManager.getPath(9)
                + "leletongyao_" + versionName + ".apk";
        // an already complete download is installed directly
        if (fileSize > 0) {
            // A file of exactly fileSize bytes counts as complete and is installed without any
            // network call. A file of any other length, such as a partial 4 MB of a 10 MB package,
            // is deleted so the new download does not collide with it. A fileSize of zero or less
            // skips this check entirely.
            File file = new File(fullName);
            if (file.exists()) {
                if (file.length() == fileSize) {
                    AppLauncher.installApk(file);
                    return;
                } else {
                    file.delete();
                }
            }
        }

        DownloadManager downloadManager = (DownloadManager) context4.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setTitle("乐乐童谣");
        // Restricted to Wi-Fi, so on a mobile connection the DownloadManager holds the request
        // until Wi-Fi is available.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(PathUtils.combine(
                DataPathManager.getPath(9), "leletongyao_" + versionName + ".apk"))));
        long downloadId = downloadManager.enqueue(request);
        // The id is narrowed to int for the receiver, which maps it to the file path used for
        // installing.
        DuoDownloadReceiver.registerDownloadPath((int) downloadId, fullName);
    }

    @Override
    protected void initViews(View parent) {
        parent.findViewById(R.id.dialog_btn_sure).setOnClickListener(this);
        parent.findViewById(R.id.dialog_btn_ignore).setOnClickListener(this);

        parent.findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
        ViewUtils.setText(parent, R.id.update_content, updateContent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_sure:
                // Downloads directly only when the channel equals this constant and the URL is
                // non-empty. Every other case opens the market first and starts the download from
                // the market callback.
                if ("hht".equals(AppEnvironment.UMENG_CHANNEL) && !StringUtils.isEmpty(downloadUrl)) {
                    startDownload();
                } else {
                    MarketUtils.openMarket("com.melnodex.child.story", new ResultCallback<Object>() {
                        @Override
                        public Object onResult(Object o, Object o1) {
                            startDownload();
                            return null;
                        }
                    });
                }
                break;
            case R.id.dialog_btn_ignore:
                // AppConfig offers no more the version ignored here
                PrefUtils.saveString("ignore_update_version", versionName);
                dismiss();
                break;
            case R.id.dialog_btn_cancel:
                dismiss();
                break;
        }
    }
}
