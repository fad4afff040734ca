/*
 * Process-wide singleton that forwards every ImageLoaderApi call to a replaceable delegate, which
 * starts as a GlideImageLoader. setDelegate swaps the implementation for all later calls. The
 * static helpers build ImageOptions that either delegate accepts.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderManager implements ImageLoaderApi{

    private static final int LOADER_UIL = 1;
    private static final int LOADER_GLIDE = 2;

    private ImageLoaderApi delegate;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private int cornerRadius = DEFAUT_CORNER;

    private ImageLoaderManager() {
        delegate = new GlideImageLoader();
    }

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null is ignored, so delegate is never null and the forwarding calls cannot fail on it.
     */
    public void setDelegate(ImageLoaderApi delegate) {
        if(delegate != null) {
            this.delegate = delegate;
        }
    }


    /**
     * A placeholder id of zero or below is not set and leaves the builder's -1, meaning no
     * placeholder. cornerRadius is always set, so 0 gives square corners. For example,
     * createOptions(0, 2) yields no placeholder with corners of radius 2.
     */
    public static ImageOptions createOptions(int placeholderResId, int cornerRadius){
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();
        if(placeholderResId > 0) {
            builder.setPlaceholderResId(placeholderResId);
        }
        builder.setCornerRadius(cornerRadius);
        return builder.build();
    }

    /**
     * 创建默认图片选项
     */
    public static ImageOptions createPlaceholderOptions(int defaultResId) {
        return createOptions(defaultResId, ImageLoaderApi.DEFAUT_CORNER);
    }


    @Override
    public void loadImageWithListener(ImageView imageView, String url, ImageOptions options, ImageLoadingListener listener) {
        delegate.loadImageWithListener(imageView, url, options, listener);
    }

    @Override
    public void displayImage2(ImageView imageView, String url, ImageOptions options) {
        delegate.displayImage2(imageView, url, options);
    }

    @Override
    public void displayLocalImage(ImageView imageView, String filePath, ImageOptions options) {
        delegate.displayLocalImage(imageView, filePath, options);
    }

    @Override
    public void displayImageDefault(ImageView imageView, String url) {
        delegate.displayImageDefault(imageView, url);
    }

    @Override
    public void e(Context context, String url, ImageLoadingListener listener) {
        delegate.e(context, url, listener);
    }


}
