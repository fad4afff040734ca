/*
 * Implements ImageLoaderApi on Glide. Each entry point turns the caller's ImageOptions, or a ready
 * RequestOptions, into Glide RequestOptions and starts a request bound to the view's or the
 * caller's Context. buildRequestOptions maps ImageOptions onto Glide and falls back to
 * createDefaultOptions when none are given. The display methods all funnel into
 * loadImageWithOptions, which loads a Bitmap into the view and passes the outcome to an optional
 * ImageLoadingListener. Every request first passes isContextValid, so nothing starts for a null
 * Context or for a finishing or destroyed Activity.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;

import java.io.File;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Glide图片加载工具类
 */
public class GlideImageLoader implements ImageLoaderApi {
    private static final String TAG = "GlideUtils";

    /**
     * Returns false for a null Context, or for an Activity that is finishing or destroyed, since
     * Glide.with rejects a destroyed Activity. Any other Context, such as an application Context,
     * passes.
     */
    public boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // 检查Activity是否有效
        if (context instanceof Activity) {
            return !isActivityUnavailable((Activity) context);
        }
        return true;
    }

    /**
     * 构建Glide请求选项
     * @param options 图片加载配置
     * @return Glide请求选项
     */
    private RequestOptions buildRequestOptions(ImageOptions options) {
        // A null ImageOptions gets the same defaults as displayImageDefault: default_story as
        // placeholder and error image, 2 dp corners and the memory cache in use.
        if (options == null) {
            return createDefaultOptions();
        }

        RequestOptions requestOptions = new RequestOptions();
        // 设置占位图和错误图
        if (options.getPlaceholderResId() > 0) {
            requestOptions.placeholder(options.getPlaceholderResId());
        }
        if (options.getErrorResId() > 0) {
            requestOptions.error(options.getErrorResId());
        }
        if (options.isSkipMemoryCache()) {
            requestOptions.skipMemoryCache(true);
        } else {
            requestOptions.skipMemoryCache(false);
        }
        // 设置圆角
        if (options.getCornerRadius() > 0) {
            requestOptions.transform(new RoundedCornerTransformation(options.getCornerRadius()));
        }
        return requestOptions;
    }

    /**
     * 公共请求选项构建方法
     */
    private static RequestOptions createRequestOptions(int placeholderResId, int errorResId, int cornerRadius, boolean skipMemoryCache) {
        // Shared by the static factories below. It uses the same zero-or-below rules as
        // buildRequestOptions but takes the values directly.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(skipMemoryCache);
        if (placeholderResId > 0) {
            requestOptions.placeholder(placeholderResId);
        }
        if (errorResId > 0) {
            requestOptions.error(errorResId);
        }
        if (cornerRadius > 0) {
            requestOptions.transform(new RoundedCornerTransformation(cornerRadius));
        }
        return requestOptions;
    }

    /**
     * 加载本地文件图片
     */
    @Override
    public void displayLocalImage(ImageView imageView, String filePath, ImageOptions options) {
        // A null view or an empty path is skipped silently, so not even a placeholder is shown.
        if (imageView == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        Context context = imageView.getContext();
        if (!isContextValid(context)) {
            return;
        }
        // 构建请求选项
        RequestOptions requestOptions = buildRequestOptions(options);
        // Load failures are reported through Glide itself. The catch only logs exceptions thrown
        // while building or starting the request.
        try {
            Glide.with(context).load(new File(filePath)).apply(requestOptions).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "loadImageF e: " + e);
        }
    }

    /**
     * 加载图片（带监听器）
     */
    @Override
    public void e(Context context, final String imgUrl, final ImageLoadingListener listener) {
        // This loader has no view. submit() runs the request in the background, and the bitmap
        // reaches the caller only through the listener, which may be null. DATA caches the
        // downloaded bytes on disk rather than the decoded result.
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context).asBitmap().load(imgUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingFailed(imgUrl, null, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadingComplete(imgUrl, null, resource);
                        }
                        return false;
                    }
                }).submit();
    }

    /**
     * 加载并显示图片（带自定义请求选项）
     */
    public void loadImageWithOptions(ImageView imageView, String uri, RequestOptions options, final ImageLoadingListener listener) {
        if (imageView == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Context context = imageView.getContext();
        if (!isContextValid(context)) {
            return;
        }
        try {
            // 如果选项为空，使用默认选项
            if (options == null) {
                options = createDefaultOptions();
            }
            // 使用load方法加载图片
            Glide.with(context).asBitmap().load(uri)
                    .apply(options).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadingFailed(uri, imageView, null);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadingComplete(uri, imageView, resource);
                            }
                            return false;
                        }
                    }).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "loadImageF e: " + e);
        }
    }

    /**
     * default_story serves as both placeholder and error image, with DEFAUT_CORNER (2 dp) rounding
     * and the memory cache in use.
     */
    public static RequestOptions createDefaultOptions() {
        return createRequestOptions(R.drawable.default_story, R.drawable.default_story, ImageLoaderApi.DEFAUT_CORNER, ImageLoaderApi.DEFAULT_SKIP_MEMORY);
    }

    /**
     * 创建默认图片选项
     */
    public static RequestOptions createPlaceholderOptions(int defaultResId) {
        return createRequestOptions(defaultResId, defaultResId, ImageLoaderApi.DEFAUT_CORNER, ImageLoaderApi.DEFAULT_SKIP_MEMORY);
    }

    public static RequestOptions createRoundedOptions(int defaultResId, int cornerRadius) {
        return createRequestOptions(defaultResId, defaultResId, cornerRadius, ImageLoaderApi.DEFAULT_SKIP_MEMORY);
    }

    public static RequestOptions createFullOptions(int placeholderResId, int errorResId, int cornerRadius, boolean skipMenory) {
        return createRequestOptions(placeholderResId, errorResId, cornerRadius, skipMenory);
    }

    /**
     * 创建错误图片选项
     */
    public static RequestOptions createErrorOptions(int errorResId) {
        // Sets only the error image, with no placeholder and no rounding, unlike the other
        // factories.
        return new RequestOptions().error(errorResId);
    }

    /**
     * 判断Activity是否已不可用
     */
    public static boolean isActivityUnavailable(Activity activity) {
        // A null Activity also counts as unavailable.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    @Override
    public void loadImageWithListener(ImageView imageView, String url, ImageOptions options, ImageLoadingListener listener) {
        // Maps the ImageOptions and hands them to loadImageWithOptions, so the same guards and
        // listener rules apply.
        RequestOptions requestOptions = buildRequestOptions(options);
        loadImageWithOptions(imageView, url, requestOptions, listener);
    }

    @Override
    public void displayImage2(ImageView imageView, String url, ImageOptions options) {
        RequestOptions requestOptions = buildRequestOptions(options);
        displayWithOptions(imageView, url, requestOptions);
    }

    @Override
    public void displayImageDefault(ImageView imageView, String url) {
        displayWithOptions(imageView, url, createDefaultOptions());
    }

    /**
     * 加载并显示图片（统一方法）
     */
    public void displayWithOptions(ImageView imageView, String uri, RequestOptions options) {
        // Displays without a listener; a null options argument gets createDefaultOptions.
        loadImageWithOptions(imageView, uri, options, null);
    }

}
