/*
 * Lets the user name a new album and pick a cover image, then uploads the cover, creates the album
 * on the server and reports the result to the AlbumCreatedListener passed to newInstance. The
 * cover arrives asynchronously: tapping the cover view opens a chooser with request code 8, and an
 * EventBus event with the same code stores the image path in coverPath and previews it. Tapping
 * the save button validates title and cover and asks UserManager for a login. The upload and the
 * POST then run on a ThreadPool task while a loading dialog is shown. On success the response is
 * parsed into a CommonBean, the listener is notified and the fragment pops.
 */
package com.melnodex.child.story.ui.frg.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.events.TextEvents;
import com.melnodex.child.story.ui.fragment.BaseTitleFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.ImageTakeUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.widgets.LoadingDialog;
import com.melnodex.child.story.util.BcsUploadUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;

import java.io.File;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserAddAlbumFragment extends BaseTitleFragment implements View.OnClickListener {
    private static final String TAG = "UserAddAlbumFrg";
    @Override
    protected void onRightButtonInit() {
        rightButton.setPadding(0,0,0,0);
        rightButton.setStatusImage("btn_save");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private ImageView coverView;
    private EditText titleEdit;
    /**
     * Set while a create request runs and null whenever no dialog is showing, which
     * showProgressDialog and dismissProgressDialog both rely on.
     */
    private LoadingDialog progressDialog = null;

    @Override
    protected View createContent(ViewGroup parent) {
        View contentView = getInflater().inflate(R.layout.frg_add_new_album, parent, false);
        coverView = contentView.findViewById(R.id.iv_change_cover);
        coverView.setOnClickListener(this);
        titleEdit = contentView.findViewById(R.id.tv_item_title);
        return contentView;
    }

    /**
     * Set only by newInstance and may be null; then a created album is not reported, but the
     * fragment still pops.
     */
    private AlbumCreatedListener listener;

    public interface AlbumCreatedListener {
        void onAlbumCreated(CommonBean albumBean);
    }

    public static UserAddAlbumFragment newInstance(AlbumCreatedListener listener) {
        UserAddAlbumFragment frg = new UserAddAlbumFragment();
        frg.listener = listener;
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so the picture event from the chooser reaches Msg_OnGetPic;
        // onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }

    private String coverPath;

    /**
     * Delivered on the main thread, so the image view can be updated directly. Events with other
     * codes are ignored and leave any earlier cover in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Msg_OnGetPic(TextEvents.IdentifiedTextEvent event) {
        // 与选择封面时传入的请求码一致
        if (event.code == 8) {
            // onRightClick refuses to continue until this path is non-empty.
            coverPath = event.text;
            ImageLoaderManager.getInstance().displayLocalImage(coverView, event.text, null);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: null text, then a title that
     * is empty after trimming (for example "  " becomes ""), then a missing cover. Only after all
     * three pass is UserManager.requireLogin called, and the creation work runs inside its
     * callback.
     */
    @Override
    protected void onRightClick() {
        if(titleEdit.getText() == null){
            ToastUtils2.show("还没有填写专辑名字");
            return;
        }

        // Declared final so the background task can capture it.
        final String title = titleEdit.getText().toString().trim();
        if(StringUtils.isEmpty(title)){
            ToastUtils2.show("给专辑起一个好听的名字吧");
            return;
        }

        if(StringUtils.isEmpty(coverPath)){
            ToastUtils2.show("给专辑选一个好看的封面吧");
            return;
        }

        UserManager.getInstance().requireLogin(getHostActivity(), new ResultCallback<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser duoUser, Object object) {
                // The dialog is shown before the work is queued, so it covers both the upload and
                // the POST.
                showProgressDialog("正在创建新专辑 ...");
                // The upload and the request run on an IMMEDIATELY pool task instead of the
                // calling thread.
                ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new Runnable() {
                    @Override
                    public void run() {
                        String icon = null;
                        if(!StringUtils.isEmpty(coverPath)){
                            File coverFile = new File(coverPath);
                            String coverFileName = coverFile.getName();
                            // The cover is uploaded under its bare file name as an albumCover
                            // object. A false result ends the whole creation after closing the
                            // dialog, so no album is created without its cover.
                            if (BcsUploadUtil.putObject(coverPath, coverFileName, BcsUploadUtil.BcsFileType.albumCover) == false) {
                                Logger.e(TAG, "上传封面失败");
                                ToastUtils2.show("上传封面失败");
                                dismissProgressDialog();
                                return;
                            }

                            // The icon sent to the server is the object path built from the same
                            // name and type used for the upload.
                            icon = BcsUploadUtil.buildObjectPath(coverFileName, BcsUploadUtil.BcsFileType.albumCover);

                            Logger.e(TAG, "上传封面成功， url:" + icon);
                        }

                        // ServerApi.createAlbum may return null; then only a toast is shown and
                        // nothing is posted.
                        RequestParams params = ServerApi.createAlbum(title, icon);
                        if(params == null){
                            ToastUtils2.show("信息不全，创建失败");
                            return;
                        }

                        JsonRequestFactory.createJsonRequest().executePost(
                                params,
                                null,
                                false,
                                new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                                    @Override
                                    public void onRemote(JSONObject response) {
                                        // The dialog is closed before parsing, so it goes away
                                        // even if parsing throws. In that case the listener call,
                                        // the toast and the pop are all skipped.
                                        dismissProgressDialog();
                                        Logger.d(TAG, "response ::" + response.toString());
                                        try {
                                            CommonBean albumBean = CommonBeanParser.getInstance().parse(response);
                                            if (listener != null) {
                                                listener.onAlbumCreated(albumBean);
                                            }
                                            ToastUtils2.show("专辑创建成功");
                                            FragmentNavigator.popFragment(getHostActivity());
                                        } catch (Exception e) {

                                        }
                                    }
                                },
                                new NetworkCallbacks.ErrorListener() {
                                    @Override
                                    public void onError(HttpResult errorResult) {
                                        // A network error only toasts and closes the dialog; the
                                        // fragment stays open and save can be tapped again.
                                        ToastUtils2.show("创建专辑失败，请检查网络状态");
                                        dismissProgressDialog();
                                    }
                                },
                                true,
                                true);
                    }
                });
                // At this point the task has only been queued; creation finishes later in the
                // callbacks above.
                return null;
            }
        });
    }

    /**
     * Clearing the field lets the next showProgressDialog build a fresh dialog.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing while a dialog already exists, so a second call neither stacks dialogs nor
     * changes the text. The dialog is flagged cancelable, but not by an outside touch.
     */
    void showProgressDialog(String text) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getHostActivity());
            progressDialog.setLoadingText(text);
            progressDialog.setCancelableFlag(true);
            progressDialog.setCanceledOnTouchOutsideFlag(false);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The 8 passed to showChooser is the code Msg_OnGetPic matches before it accepts the
        // chosen picture.
        if (v.getId() == R.id.iv_change_cover) {
            ImageTakeUtils.getInstance().showChooser(getHostActivity(), 8);
        }
    }

    @Override
    public String getTitle() {
        return "创建新专辑";
    }
}
