/*
 * Lets the user create an album from a typed name and a picked cover image. Tapping the cover asks
 * PicturePicker for an image with type 8. The chosen path comes back as an EventBus
 * PickImageEvent, so the fragment registers in onCreate and unregisters in onDestroy. The save
 * button checks the name and cover, runs after login, uploads the cover on a background thread,
 * then sends the create-album request. On success the parsed album goes to the
 * AlbumCreatedListener given to newInstance and the screen pops back, with a loading dialog shown
 * from the start of the upload.
 */
package com.melnodex.child.story.ui.frg.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.MessageEvents;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PicturePicker;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.ImageUploader;
import com.melnodex.core.thread.ThreadHelper;
import com.melnodex.core.utils.StringUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import callbacks.BeanWorker;

public class UserAddAlbumFrg extends BaseTitleFrg implements View.OnClickListener {
    private final static String TAG = "UserAddAlbumFrg";
    /**
     * Receives the created album; it may be null, which the success path checks before calling it.
     */
    private AlbumCreatedListener albumCallback;
    private ImageView coverImage;
    private EditText albumNameEdit;
    /**
     * Local path of the picked cover; it is set only by Msg_OnGetPic and must be non-empty before
     * a save goes ahead.
     */
    private String coverPath;
    /**
     * Null whenever no dialog is showing; showProgress and dismissProgress both rely on this to
     * keep at most one dialog.
     */
    private LoadingDialog progressDialog = null;

    public static UserAddAlbumFrg newInstance(AlbumCreatedListener listener) {
        UserAddAlbumFrg newFragment = new UserAddAlbumFrg();
        newFragment.albumCallback = listener;
        return newFragment;
    }

    @Override
    protected void onRightButtonReady() {
        this.rightButton.setPadding(0, 0, 0, 0);
        this.rightButton.setStatusImage("btn_save");
        this.rightButton.setVisibility(View.VISIBLE);
        rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.frg_add_new_album, parent, false);
        coverImage = contentView.findViewById(R.id.iv_change_cover);
        coverImage.setOnClickListener(this);
        albumNameEdit = contentView.findViewById(R.id.tv_item_title);
        return contentView;
    }

    @Override
    protected void onRightButtonClick() {
        // Checks run in order: missing text, a name that is blank after trimming, then a missing
        // cover; the first failure shows a toast and stops the save.
        if (albumNameEdit.getText() == null) {
            ToastUtil.show("还没有填写专辑名字");
            return;
        }
        final String albumName = albumNameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(albumName)) {
            ToastUtil.show("给专辑起一个好听的名字吧");
            return;
        }

        if (StringUtils.isEmpty(coverPath)) {
            ToastUtil.show("给专辑选一个好看的封面吧");
            return;
        }

        // The creation work runs inside doAfterLogin's worker; the user argument is not read and
        // the worker returns null.
        UserManager.getInstance().doAfterLogin(getHostActivity(), new BeanWorker<DuoUser>() {
            @Override
            public DuoUser work(DuoUser user, final Object param) {
                showProgress("正在创建新专辑 ...");
                // Upload and request run off the main thread via ThreadHelper, because
                // ImageUploader.upload returns its result only after the upload ends.
                ThreadHelper.post(ThreadHelper.ThreadType.IMMEDIATELY, new Runnable() {
                    @Override
                    public void run() {
                        String coverUrl = null;
                        if (!StringUtils.isEmpty(coverPath)) {
                            // The cover file's own name is used both as the upload name and to
                            // build its URL; a failed upload ends the flow before any album
                            // request is sent.
                            String fileName = new File(coverPath).getName();
                            if (ImageUploader.upload(coverPath, fileName, ImageUploader.UploadType.albumCover)) {
                                coverUrl = ImageUploader.getUrl(fileName, ImageUploader.UploadType.albumCover);
                                Logger.w(TAG, "上传封面成功， url:" + coverUrl);
                            } else {
                                Logger.w(TAG, "上传封面失败");
                                ToastUtil.show("上传封面失败");
                                dismissProgress();
                                return;
                            }
                        }

                        NetworkRequest networkRequest = ApiRequests.createAlbum(albumName, coverUrl);
                        // A null request means createAlbum built none from these values, so
                        // nothing is sent.
                        if (networkRequest == null) {
                            ToastUtil.show("信息不全，创建失败");
                            return;
                        }
                        HttpClient.getInstance().send(networkRequest, null, false, new NetCallbacks.RemoteResultCallback<JSONObject>() {
                            @Override
                            public void onRemoteResult(JSONObject response) {
                                dismissProgress();
                                Logger.d(TAG, "response ::" + response.toString());
                                try {
                                    // The reply is parsed into an album bean, which goes to the
                                    // listener before the success toast and the pop back to the
                                    // previous screen; any exception in this block is caught.
                                    CommonBean album = CommonBeanParser.getInstance().parse(response);
                                    if (albumCallback != null) {
                                        albumCallback.onAlbumCreated(album);
                                    }
                                    ToastUtil.show("专辑创建成功");
                                    FragmentNavigator.popBack(getHostActivity());
                                } catch (Exception e) {
                                }
                            }
                        }, new NetCallbacks.ErrorCallback() {
                            @Override
                            public void onError(HttpError error) {
                                ToastUtil.show("创建专辑失败，请检查网络状态");
                                dismissProgress();
                            }
                        }, true, true);
                    }
                });
                return null;
            }
        });
    }

    /**
     * Delivered on the main thread, so the ImageView is updated directly; only events of type 8
     * are taken, matching the request made in onClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Msg_OnGetPic(MessageEvents.PickImageEvent event) {
        // 8: picture picked for the album cover
        if (event.type == 8) {
            coverPath = event.path;
            ImageLoader.getInstance().display(coverImage, event.path, null);
        }
    }

    void dismissProgress() {
        // Does nothing when no dialog is showing; clearing the field lets the next showProgress
        // create a new dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void showProgress(String msg) {
        // A second call while a dialog is showing keeps the first one and its message. Back can
        // cancel the dialog, a touch outside cannot.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getHostActivity());
            progressDialog.setTip(msg);
            progressDialog.setBackCancelable(true);
            progressDialog.setTouchOutsideCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public String getTitleText() {
        return "创建新专辑";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_change_cover) {
            PicturePicker.getInstance().pickImage(getHostActivity(), 8);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so picked-image events reach the fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Also used by UserAlbumSelectFrg, both for a newly created album and for an album chosen from
     * its list.
     */
    public interface AlbumCreatedListener {
        void onAlbumCreated(CommonBean album);
    }
}
