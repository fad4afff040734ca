/*
 * Uploads one file with an HTTP PUT to HOST plus the path, on a new background thread, and reports
 * the outcome through UploadCallback. All callback methods run on that worker thread. Any
 * exception while building or sending the request ends in onFailure.
 */
package com.melnodex.games.aiword.utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Puts a file (a profile picture, a recording) on the picture-book part's file host under path. */
public class UploadUtil {

    public static final String HOST = "http://cdn.example";

    public interface UploadCallback {
        void onSuccess();

        /** Return false to stop. */
        boolean onProgress(int responseCode, int respSize);

        void onFailure();
    }

    public static void upload(final File file, final String path, final UploadCallback callback) {
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(HOST + path)
                        .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    // onProgress is asked once, after the whole body is sent, with the file's full
                    // length. Returning false ends the upload here, with neither onSuccess nor
                    // onFailure called.
                    if (!callback.onProgress(response.code(), (int) file.length())) {
                        return;
                    }
                    // isSuccessful means a status code from 200 to 299, so for example a 404 goes
                    // to onFailure.
                    if (response.isSuccessful()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            } catch (Exception e) {
                callback.onFailure();
            }
        }).start();
    }
}
