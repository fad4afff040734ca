package com.melnodex.child.story.ui.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.ui.widget.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

/**
 * 裁剪图片
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";

    /**
     * Intent extra keys for the crop box size in pixels and for showing the rotate buttons; the
     * save path is read under the literal key "save_path".
     */
    public static final String KEY_OUTX = "outputX";
    public static final String KEY_OUTY = "outputY";
    public static final String KEY_ROTATE = "rotateEnable";

    /**
     * Filled from DisplayMetrics in onCreate; handleIntent and loadImage read them, so they must
     * be set before either runs.
     */
    int screenWidth = 0, screenHeight = 0;

    Uri inputUri;
    int outputWidth, outputHeight;
    String savePath;
    boolean rotateEnabled;
    /**
     * Written by the worker task in saveCropResult and read by the callback posted from it.
     */
    Uri resultUri;

    CropImageView cropImageView;
    RelativeLayout progressLayout;
    View okButton, cancelButton;
    LinearLayout rotateLayout;
    ImageButton zoomOutButton, zoomInButton, rotateLeftButton, rotateRightButton;

    private void handleIntent(Intent intent) {
        if (intent != null) {
            inputUri = intent.getData();
            // Default crop box is 80% of the screen, truncated: a 1080x1920 screen gives 864x1536.
            outputWidth = intent.getIntExtra(KEY_OUTX, (int) (screenWidth * 0.8f));
            outputHeight = intent.getIntExtra(KEY_OUTY, (int) (screenHeight * 0.8f));
            // Defaults to false, which keeps the rotate controls hidden.
            rotateEnabled = intent.getBooleanExtra(KEY_ROTATE, false);
            savePath = intent.getStringExtra("save_path");
            Logger.info(TAG, "outWidth=" + outputWidth + " , outHeight=" + outputHeight);
            // Also reached from onNewIntent, so a new intent replaces the shown image and
            // settings.
            loadImage(inputUri);
        }
    }

    private void initViews() {
        cropImageView = findViewById(R.id.cropimg_imageview);
        progressLayout = findViewById(R.id.cropimg_progresslayout);
        rotateLayout = findViewById(R.id.croping_rotatelayout);
        okButton = findViewById(R.id.cropimg_okbtn);
        cancelButton = findViewById(R.id.cropimg_cancelbtn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        zoomOutButton = findViewById(R.id.cropimg_zoomout);
        zoomInButton = findViewById(R.id.cropimg_zoomin);
        rotateLeftButton = findViewById(R.id.cropimg_rotateleft);
        rotateRightButton = findViewById(R.id.cropimg_rotateright);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);

        // Drawable setup sits in a try so that a failure is only printed and the views keep the
        // look the layout gave them.
        try {
            okButton.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
            cancelButton.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
            zoomOutButton.setImageResource(R.drawable.btn_crop_zoomout);
            zoomInButton.setImageResource(R.drawable.btn_crop_zoomin);
            rotateLeftButton.setImageResource(R.drawable.btn_crop_rotate_left);
            rotateRightButton.setImageResource(R.drawable.btn_crop_rotate_right);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取exif里的旋转信息
     */
    public static int readExifRotation(String imageUrl) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imageUrl);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        if (exifInterface == null)
            return 0;

        int degrees = 0;
        // 检查Orientation的值
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * 将bitmap按照exif中指定的旋转度数旋转
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, Uri imageUri) {
        // Builds a java.io.File from the Uri, which only succeeds for file: Uris; any exception,
        // for example from a content: Uri, returns the source bitmap unrotated.
        try {
            String sUri = imageUri.toString();
            File imgFile = new File(new URI(sUri));
            String imageUrl = imgFile.getAbsolutePath();

            int degree = readExifRotation(imageUrl);

            int width = srcBitmap.getWidth();
            int height = srcBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            // Filtered rotation of the whole bitmap; for 90 or 270 degrees the result has width
            // and height swapped, e.g. 1000x750 becomes 750x1000.
            Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);
            return newBitmap;

        } catch (Exception e) {
            return srcBitmap;
        }
    }

    /**
     * 保存裁剪后图片
     */
    private Uri saveCropBitmap() {
        // When this is null, or no file ends up on disk, null is returned and saveCropResult
        // reports failure.
        byte[] cropBytes = cropImageView.getCropImage();

        if (cropBytes != null) {
            File resultFile = saveBytesToFile(cropBytes, savePath);
            if (resultFile != null) {
                if (resultFile.exists()) {
                    Logger.info(TAG, "saveCropBitmap-->" + savePath);
                    return Uri.fromFile(resultFile);
                }
            }
        }
        return null;
    }

    private void saveCropResult() {
        // Shown while saving; onResume hides it again.
        progressLayout.setVisibility(View.VISIBLE);

        ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                // The crop bytes are encoded and written to disk on this pool thread, not in the
                // click handler.
                resultUri = saveCropBitmap();

                // setResult, the toast and finish are handed to MessageManager.post rather than
                // called directly from this task.
                MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
                    @Override
                    public void invoke() {
                        if (resultUri != null) {

                            Intent it = new Intent();
                            it.setData(resultUri);
                            setResult(RESULT_OK, it);

                        } else {
                            Toast.makeText(CropImageActivity.this, "背景图片保存时出错！", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }

                        // Runs on both paths, so the caller always gets a result once saving has
                        // been attempted.
                        finish();
                    }
                });

            }
        });
    }

    private void loadImage(Uri imgUri) {
        Bitmap finalBitmap = null;
        if (imgUri != null) {
            // Decode targets are 110% of the screen, e.g. 1080x1920 gives 1188x2112.
            int reqWidth = (int) (screenWidth * 1.1);
            int reqHeight = (int) (screenHeight * 1.1);

            // A content: Uri has no usable file path, so the MediaStore DATA column is queried for
            // one.
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(imgUri.getScheme())) { // content://

                ContentResolver contentResolver = getContentResolver();
                if (contentResolver != null) {
                    Cursor cursor = null;
                    try {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        cursor = contentResolver.query(imgUri, filePathColumn, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) {
                        String imgPath = null;
                        try {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // If the cursor is empty, getString throws, the exception is printed
                            // and imgPath stays null, which makes both decode attempts return null
                            // and leads to the error hint.
                            cursor.moveToFirst();
                            imgPath = cursor.getString(columnIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }

                        // First try decodes at screen-derived targets; if that fails, for example
                        // on OutOfMemoryError, it retries at the crop box size.
                        finalBitmap = decodeSampledBitmap(imgPath, reqWidth, reqHeight);
                        if (finalBitmap == null) {
                            finalBitmap = decodeSampledBitmap(imgPath, outputWidth, outputHeight);
                        }
                        if (finalBitmap != null) {
                            // The Uri is switched to a file Uri so that rotateBitmap can read EXIF
                            // from the real file.
                            imgUri = Uri.fromFile(new File(imgPath));
                        }
                    }
                }
            } else {
                // For any other scheme the Uri's path is used directly as a filesystem path.
                finalBitmap = decodeSampledBitmap(imgUri.getPath(), reqWidth, reqHeight);
                if (finalBitmap == null) {
                    finalBitmap = decodeSampledBitmap(imgUri.getPath(), outputWidth, outputHeight);
                }
            }
            if (finalBitmap != null) {
                finalBitmap = rotateBitmap(finalBitmap, imgUri);
                Logger.d(TAG, finalBitmap.getWidth() + " * " + finalBitmap.getHeight() + " size===" + finalBitmap.getRowBytes() * finalBitmap.getHeight()/1024.0f/1024.0f + "MB");

                // The view receives the crop box size and the final bitmap size, measured after
                // rotation.
                cropImageView.setCropAndBmpSize(outputWidth, outputHeight, finalBitmap.getWidth(), finalBitmap.getHeight());
                cropImageView.setImageBitmap(finalBitmap);
            } else {
                // With no bitmap, OK is disabled and the view shows an error hint instead.
                okButton.setEnabled(false);
                cropImageView.setErrorHint("图片加载出错啦，换张图试试吧！");
            }
        }
    }

    /**
     * Divides the shorter side by its matching target and rounds: 3000x4000 with targets 1188x2112
     * gives round(3000/1188) = round(2.53) = 3. It stays 1 when the image fits in both targets,
     * and it can round to 0 (e.g. 2000x500 against 1188x2112 gives round(0.24)), which
     * BitmapFactory treats as 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        Logger.info(TAG, width + "," + height + "--->" + reqWidth + "," + reqHeight
                + " calculateInSampleSize-->" + inSampleSize);

        return inSampleSize;
    }

    public Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imgPath)) {

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // The bounds-only pass fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeFile(imgPath, options);
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // 横向图片交换目标宽高重新计算
                if (options.outWidth > options.outHeight) {
                    // Landscape images are measured again with the targets swapped: 4000x3000
                    // against 2112x1188 gives round(3000/1188) = 3 instead of round(3000/2112) =
                    // 1.
                    options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
                }

                // The second pass decodes the pixels at the chosen sample size.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imgPath, options);

            } catch (Exception e) {
                bitmap = null;
                System.gc();
            } catch (OutOfMemoryError e) {
                bitmap = null;
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * Returns the File built from imgPath even if opening or writing fails, so callers must check
     * exists(); a null imgPath makes new File throw, which is caught and gives null.
     */
    public File saveBytesToFile(byte[] bytes, String imgPath) {
        BufferedOutputStream bos = null;
        File file = null;

        try {
            file = new File(imgPath);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and also closes the wrapped
                    // FileOutputStream.
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    @Override
    public void onClick(View v) {
        // Note the pairing: the zoom-in button calls zoomImage(false) and the zoom-out button
        // calls zoomImage(true).
        switch (v.getId()) {
            case R.id.cropimg_cancelbtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.cropimg_okbtn:
                // Disabled so that repeated taps cannot start a second save while the first is
                // running.
                okButton.setEnabled(false);
                saveCropResult();
                break;
            case R.id.cropimg_rotateleft:
                rotateImage(true);
                break;
            case R.id.cropimg_zoomin:
                zoomImage(false);
                break;
            case R.id.cropimg_rotateright:
                rotateImage(false);
                break;
            case R.id.cropimg_zoomout:
                zoomImage(true);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle icicle) {
        // Must come before setContentView, which the window-feature API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);

        setContentView(R.layout.activity_cropimage);

        // Measured before handleIntent, whose defaults and decode targets depend on it.
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        screenWidth = dMetrics.widthPixels;
        screenHeight = dMetrics.heightPixels;

        initViews();

        handleIntent(getIntent());

        // Hides the status bar while cropping; onDestroy restores it.
        cropImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        if (rotateEnabled) {
            rotateLayout.setVisibility(View.VISIBLE);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        // Detaches the bitmap and restores normal system UI before the activity is torn down.
        cropImageView.setImageBitmap(null);
        cropImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Every resume re-enables OK and hides the progress overlay.
        okButton.setEnabled(true);
        progressLayout.setVisibility(View.GONE);
        super.onResume();
    }

    private void rotateImage(boolean isLeft) {
        cropImageView.setImageRotate(isLeft);
    }

    private void zoomImage(boolean zoomOut) {
        cropImageView.setImageZoom(zoomOut);
    }

}
