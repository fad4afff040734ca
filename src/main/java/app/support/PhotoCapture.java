/*
 * Launches the system camera so it saves a photo into a new file under the app's external pictures
 * directory, and returns that file's path so the caller can read the image when the result for
 * request code 123 arrives. Returns null when there is no activity, no app can handle the capture
 * intent, or the file cannot be created.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.App;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCapture {

    private static final String TAG = "SysTaskUtils";

    private static File createImageFile() throws IOException {
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat
                .getInstance();
        simpleDateFormat.applyPattern("yyyyMMdd_HHmmss");
        // Names start with JPEG_ and a yyyyMMdd_HHmmss time; createTempFile then inserts a unique
        // part, so two captures in the same second still get different files.
        String timeStamp = "JPEG_" + simpleDateFormat.format(new Date());
        String imageFileName = timeStamp + "_";
        File storageDir = App.getInstance().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
    }

    public static String captureImage(Activity activity) {
        if (activity == null) {
            return null;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }

        try {
            File tempFile = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(tempFile));

            // onActivityResult must check for this request code, 123, to recognise the result of
            // this capture.
            activity.startActivityForResult(takePictureIntent,123);

            // The path is returned before the photo exists; the file stays empty until the camera
            // app writes to it.
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            // Error occurred while creating the File
            e.printStackTrace();
            ToastUtils2.show("There was a problem saving the photo...");
        }

        return null;
    }

}
