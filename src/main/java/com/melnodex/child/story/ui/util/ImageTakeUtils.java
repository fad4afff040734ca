/*
 * Gets an image from the camera or the photo album, crops it in CropImageActivity, compresses it
 * to JPEG and hands the saved path to a callback or an EventBus event. showChooser opens a dialog
 * whose two buttons first request a runtime permission; takePhoto or pickFromAlbum then starts a
 * picker with a request code that holds a picture type in its low five bits and a stage flag above
 * them. The caller must pass its onActivityResult calls here: a camera-stage result starts the
 * crop at a size chosen by picture type, and a crop-stage result is saved. State lives on the
 * single shared instance, so the photo file name and dialog from one flow are carried into the
 * next call.
 */
package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.data.Callbacks;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.ZipUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.messagemgr.events.TextEvents;
import com.melnodex.child.story.ui.activity.CropImageActivity;
import com.melnodex.child.story.util.BcsUploadUtil;
import android.app.AlertDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

/**
 * 拍照或上传头像
 */

public class ImageTakeUtils {
    private static final String TAG = "ImgTakeUtils";

    /**
     * Picture types travel in the caller's request code and come back as the sub code; each stays
     * below 32 so it fits under the stage flags.
     */
    public static final int PIC_TYPE_HEAD = 1;
    public static final int PIC_TYPE_BKG = 2;
    public static final int PIC_TYPE_COVER = 4;
    public static final int PIC_TYPE_ALBUM_COVER = 8;

    private static final int REQUEST_ALBUM = 0x10;
    /**
     * Stage flags sit at bit 5 and above, and onActivityResult recovers them by clearing the low
     * five bits: 0x40 | 1 = 65 gives stage 64 and type 1.
     */
    private static final int REQUEST_CAMERA = 0x20;
    private static final int REQUEST_CROP = 0x40;

    /**
     * Set by takePhoto and read back when the camera result carries no URI.
     */
    private String photoFileName;
    /**
     * Set by showChooser and dismissed once a picker or camera activity has been started.
     */
    private Dialog dialog;

    private static ImageTakeUtils INSTANCE = new ImageTakeUtils();

    private ImageTakeUtils() {

    }

    public static ImageTakeUtils getInstance() {
        return INSTANCE;
    }

    public int getSubCode(int reqCode) {
        // Keeps only the bits below REQUEST_CODE_SHIFT: for 33, 33 >> 5 << 5 is 32, so the sub
        // code is 33 - 32 = 1.
        return reqCode - (reqCode >> REQUEST_CODE_SHIFT << REQUEST_CODE_SHIFT);
    }

    /**
     * Width in bits of the sub code; at 5 the 0x20 and 0x40 stage flags lie above it and the
     * picture types below it.
     */
    private int REQUEST_CODE_SHIFT = 5;

    /**
     * The aspect ratio and the output size are both w by h, and the cropper is told to write to a
     * new time-stamped temp file under data path 18 instead of returning the bitmap inside the
     * intent.
     */
    public void startCrop(Activity activity, Uri imageUri, int w, int h, int reqCode) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", w);
        intent.putExtra("aspectY", h);
        intent.putExtra("outputX", w);
        intent.putExtra("outputY", h);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        intent.putExtra("save_path",
                PathUtils.join(DataPathManager.getPath(18), "temp_" + String.valueOf(System.currentTimeMillis()) + ".png"));
        activity.startActivityForResult(intent, reqCode);
    }

    public void pickFromAlbum(Activity activity, int reqCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        ResolveInfo info = App.getInstance().getApplicationContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no app can handle the pick intent, only a toast is shown and the chooser dialog
        // stays open.
        if (info == null) {
            ToastUtils2.show("请先安装相册");
        } else {
            // album results go through the same crop path as camera results
            activity.startActivityForResult(intent, reqCode | REQUEST_CAMERA);
            // Null when this is called without showChooser having run first.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void takePhoto(Activity activity, int reqCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(DataPathManager.getPath(17), photoFileName);
        Uri photoUri;
        // From Android N a file URI cannot be shared with another app, so a FileProvider content
        // URI with this authority is used there, and older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(activity, "com.melnodex.child.story.cameraprovider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }

        Logger.debug(TAG, "file: " + file + " photoUri: " + photoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        ResolveInfo info = App.getInstance().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            ToastUtils2.show("请先安装相机");
        } else {
            // The caller's picture type is combined with the camera stage flag, so the result
            // comes back to the camera branch of onActivityResult.
            activity.startActivityForResult(intent, reqCode | REQUEST_CAMERA);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns false for a result that is not RESULT_OK and for request codes of neither stage, so
     * the caller can handle those itself; true means this class consumed the result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, final Callbacks.JsonCallback<String> callback) {
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }
        final int subCode = getSubCode(requestCode);
        final int reqMainCode = requestCode >> REQUEST_CODE_SHIFT << REQUEST_CODE_SHIFT;
        if (reqMainCode == REQUEST_CAMERA) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }
            // A camera that saves to EXTRA_OUTPUT may return no URI, so it is rebuilt from the
            // remembered file name; with neither data nor a file name, the result is consumed and
            // nothing else happens.
            if (uri == null && photoFileName != null) {
                uri = Uri.fromFile(new File(DataPathManager.getPath(17), photoFileName));
            } else if (data == null) {
                return true;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (uri == null) {
                ToastUtils2.show("相机未提供图片,换个相机试试");
            } else {
                Logger.info(TAG, "捕获图片结束，准备截取图片");
                if (subCode == PIC_TYPE_HEAD) {
                    // The crop is three quarters of the screen width on each side, e.g. 810 by 810
                    // on a screen 1080 pixels wide.
                    startCrop(activity, uri, 3 * metrics.widthPixels / 4, 3 * metrics.widthPixels / 4, PIC_TYPE_HEAD | REQUEST_CROP);
                } else if (subCode == PIC_TYPE_BKG) {
                    // Height keeps an 844:1080 ratio to width: on a screen 1080 pixels wide, 810 *
                    // 844 / 1080 gives 810 by 633.
                    startCrop(activity, uri, 3 * metrics.widthPixels / 4, 3 * metrics.widthPixels / 4 * 844 / 1080, PIC_TYPE_BKG | REQUEST_CROP);
                } else if (subCode == PIC_TYPE_COVER) {
                    startCrop(activity, uri, 300, 300, PIC_TYPE_COVER | REQUEST_CROP);
                } else {
                    // Any other type, the album cover type included, gets a 300 by 300 crop and
                    // keeps its sub code for the save step.
                    startCrop(activity, uri, 300, 300, subCode | REQUEST_CROP);
                }
            }
        } else if (reqMainCode == REQUEST_CROP) {
            Bitmap bmp = null;
            // The cropper's result URI points to its saved file, which is decoded from its path;
            // the bitmap in the "data" extra is used only if that fails.
            Uri uri = data.getData();
            if (uri != null) {
                String pathStr = uri.getPath();
                bmp = BitmapFactory.decodeFile(pathStr);
            }
            if (bmp == null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    bmp = extras.get("data") == null ? null : (Bitmap) extras.get("data");
                }
            }
            if (bmp != null) {
                saveCompressedBitmap(bmp, subCode, callback);
                // The bitmap is recycled only after the compressed copy has been written, and then
                // the temp crop file is deleted; when no bitmap is found, nothing is saved or
                // deleted.
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                if (uri != null) {
                    FileUtils.delete(uri.getPath());// 删除裁剪图片
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 压缩了图片并本地保存
     */
    private void saveCompressedBitmap(Bitmap bitmap, int subCode, final Callbacks.JsonCallback<String> callback) {
        boolean res;
        // The output path is always a works-cover JPEG key from BcsUploadUtil, whatever the
        // picture type.
        String workPath = BcsUploadUtil.buildObjectKey(BcsUploadUtil.BcsFileType.worksCover, "jpg");
        Logger.info(TAG, " 压缩图片, 路径：" + workPath);
        res = ZipUtils.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 80, workPath);// 压缩
        if (res) {
            Logger.info(TAG, "保存图片成功");
            // A non-null callback receives the path; otherwise the sub code is sent with the path
            // in an IdentifiedTextEvent so listeners can tell which picture type it belongs to.
            if (callback != null) {
                callback.onSuccess(workPath);
            } else {
                EventBus.getDefault().post(new TextEvents.IdentifiedTextEvent(subCode, workPath));
            }
        } else {
            Logger.warn(TAG, "保存图片出错");
            ToastUtils2.show("保存图片出错");
        }
    }

    /**
     * On click, requests permission to read storage and opens the album once it is granted; it
     * keeps the activity and request code for its nested callbacks.
     */
    class AlbumClickListener implements View.OnClickListener {
        final Activity activity;
        final int requestCode;

        AlbumClickListener(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            // On denial, a settings dialog appears only for a permanent denial; a plain denial
            // leads to nothing further.
            AndPermission.with(activity)
                    .runtime()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onDenied(new StorageRationaleCallback(this))
                    .onGranted(new StorageGrantedCallback(this))
                    .start();

        }

        /**
         * Shows a dialog pointing to the settings only when AndPermission.hasAlwaysDeniedPermission reports true for the
         * storage permission.
         */
        class StorageRationaleCallback implements Action<List<String>> {
            final AlbumClickListener clickListener;

            StorageRationaleCallback(AlbumClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onAction(List<String> data) {
                boolean hasAlways = AndPermission.hasAlwaysDeniedPermission(clickListener.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasAlways) {
                    new AlertDialog.Builder(clickListener.activity)
                            .setTitle("权限提示").setCancelable(true)
                            .setMessage(
                                    "访问相册的权限"
                                            + "\n\n"
                                            + "请前往设置--应用权限--读写手机存储，选择允许")
                            .setNegativeButton("取消", new StorageCancelListener(this))
                            .setPositiveButton("前往", new StorageSettingsListener(this))
                            .create()
                            .show();
                }
            }

            class StorageCancelListener implements DialogInterface.OnClickListener {
                final StorageRationaleCallback rationale;

                StorageCancelListener(StorageRationaleCallback rationale) {
                    this.rationale = rationale;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }

            class StorageSettingsListener implements DialogInterface.OnClickListener {
                final StorageRationaleCallback rationale;

                StorageSettingsListener(StorageRationaleCallback rationale) {
                    this.rationale = rationale;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();//对话框关闭
                    // Opens the system permission settings for the app with request code 1, which
                    // carries no stage flag.
                    AndPermission.with(rationale.clickListener.activity)
                            .runtime()
                            .setting().start(1);
                }
            }
        }

        class StorageGrantedCallback implements Action<List<String>> {
            final AlbumClickListener clickListener;

            StorageGrantedCallback(AlbumClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onAction(List<String> data) {
                pickFromAlbum(clickListener.activity, clickListener.requestCode);
            }
        }
    }

    /**
     * Follows the same permission flow as AlbumClickListener, but for the camera permission, and
     * ends in takePhoto.
     */
    class CameraClickListener implements View.OnClickListener {
        final Activity activity;
        final int requestCode;

        CameraClickListener(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            AndPermission.with(activity)
                    .runtime()
                    .permission(Manifest.permission.CAMERA)
                    .onDenied(new CameraRationaleCallback(this))
                    .onGranted(new CameraGrantedCallback(this))
                    .start();

        }

        class CameraRationaleCallback implements Action<List<String>> {
            final CameraClickListener clickListener;

            CameraRationaleCallback(CameraClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onAction(List<String> data) {
                // Shows a dialog pointing to the settings only when AndPermission.hasAlwaysDeniedPermission reports true
                // for the camera permission.
                boolean hasAlways = AndPermission.hasAlwaysDeniedPermission(clickListener.activity, Manifest.permission.CAMERA);
                if (hasAlways) {
                    new AlertDialog.Builder(clickListener.activity)
                            .setTitle("权限提示").setCancelable(true)
                            .setMessage(
                                    "拍照的权限"
                                            + "\n\n"
                                            + "请前往设置--应用权限--拍照，选择允许")
                            .setNegativeButton("取消", new CameraCancelListener(this))
                            .setPositiveButton("前往", new CameraSettingsListener(this))
                            .create()
                            .show();
                }
            }

            class CameraCancelListener implements DialogInterface.OnClickListener {
                final CameraRationaleCallback rationale;

                CameraCancelListener(CameraRationaleCallback rationale) {
                    this.rationale = rationale;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }

            class CameraSettingsListener implements DialogInterface.OnClickListener {
                final CameraRationaleCallback rationale;

                CameraSettingsListener(CameraRationaleCallback rationale) {
                    this.rationale = rationale;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();//对话框关闭
                    AndPermission.with(rationale.clickListener.activity)
                            .runtime()
                            .setting().start(1);
                }
            }
        }

        class CameraGrantedCallback implements Action<List<String>> {
            final CameraClickListener clickListener;

            CameraGrantedCallback(CameraClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onAction(List<String> data) {
                takePhoto(clickListener.activity, clickListener.requestCode);
            }
        }
    }

    /**
     * Each call builds a new dialog and new listeners bound to this activity and request code, and
     * the stored dialog reference is replaced.
     */
    public void showChooser(final Activity activity, final int requestCode) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.choise_choose_pic, null, false);
        rootView.findViewById(R.id.camera).setOnClickListener(new CameraClickListener(activity, requestCode));

        rootView.findViewById(R.id.album).setOnClickListener(new AlbumClickListener(activity, requestCode));
        dialog = new AlertDialog.Builder(activity)
                .setView(rootView)
                .setCancelable(true)
                .create();
        dialog.show();
    }
}
