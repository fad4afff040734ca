/*
 * Fetches an image through Glide's download-only path on a new background thread and hands the
 * cached file to a LargeImageView as both an open stream and a path.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.melnodex.base.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class ImageLoader2 {

    public static void load(Context context, String url, LargeImageView largeImageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // submit().get() blocks until Glide has the file, which is why this runs off
                    // the main thread; on failure the exception is printed and the view is left
                    // unchanged.
                    File imageFile = Glide.with(context)
                            .downloadOnly()
                            .load(url)
                            .submit()
                            .get();
                    Logger.d("TAG", "加载到的图片是： " + imageFile.getAbsolutePath());
                    if (imageFile.exists()) {
                        InputStream is = new FileInputStream(imageFile);
                        if (largeImageView != null) {
                            // Called on this background thread; setInputStream closes the stream
                            // and posts its layout refresh to the view's handler.
                            largeImageView.setInputStream(is, imageFile.getPath());
                        }
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
