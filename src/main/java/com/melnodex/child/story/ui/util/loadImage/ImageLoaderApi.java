/*
 * Common contract for the image loaders, which lets ImageLoaderManager switch between the Glide
 * and Universal Image Loader implementations without changing callers. The constants are shared
 * defaults.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.widget.ImageView;

import com.melnodex.child.games.babysong.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface ImageLoaderApi {
    int RES_NULL = 0;
    int DEFAULT_RES = R.drawable.default_story;
    /**
     * Corner radius used by the default options; the Glide loader reads it as dp.
     */
    int DEFAUT_CORNER = 2;
    boolean DEFAULT_SKIP_MEMORY = false;

    /**
     * 加载并显示图片（带自定义选项和监听器）
     */
    void loadImageWithListener(ImageView imageView, String uri, ImageOptions options, final ImageLoadingListener listener);

    /**
     * 加载并显示图片（带自定义选项）
     */
    void displayImage2(ImageView imageView, String uri, ImageOptions options);

    /**
     * 加载本地文件图片
     */
    void displayLocalImage(ImageView imageView, String filePath, ImageOptions options);


    /**
     * 加载并显示图片（使用默认选项）
     */
    void displayImageDefault(ImageView imageView, String uri);


    /**
     * 加载图片（带监听器）
     */
    void e(Context context, final String image, final ImageLoadingListener listener);
}
