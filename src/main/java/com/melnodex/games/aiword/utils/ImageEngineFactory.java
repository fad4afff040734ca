/*
 * Gives the picture selector an ImageEngine whose loads all go through Glide, bound to the context
 * passed in each call.
 */
package com.melnodex.games.aiword.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/** The picture selector's image loading, through Glide. */
public class ImageEngineFactory {

    public static ImageEngine create() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                Glide.with(context).load(url).into(imageView);
            }

            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
                // Decodes the image at the given width and height instead of the view's measured
                // size.
                Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
            }

            @Override
            public void loadAlbumCover(Context context, String url, ImageView imageView) {
                // Crops to fill the whole view, so cover and grid cells show no empty bands.
                Glide.with(context).load(url).centerCrop().into(imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                Glide.with(context).load(url).centerCrop().into(imageView);
            }

            @Override
            public void pauseRequests(Context context) {
                // Pausing and resuming act on the request manager of that context, so loads stay
                // held until resumeRequests is called with the same context.
                Glide.with(context).pauseRequests();
            }

            @Override
            public void resumeRequests(Context context) {
                Glide.with(context).resumeRequests();
            }
        };
    }
}
