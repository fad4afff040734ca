/*
 * Implements ImageLoaderApi on Universal Image Loader's global ImageLoader, plus static helpers
 * for callers that use its DisplayImageOptions directly. init2 must run first: it configures the
 * shared ImageLoader and fills defaultOptions, which stays null until then. The interface methods
 * convert ImageOptions with buildOptions and go through displayImage3, which uses the view's tag
 * to skip repeating a load of the uri already requested.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.core.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UniversalImageLoader implements ImageLoaderApi {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of memory cache.
     */
    private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;

    private static final int THREAD_POOL_SIZE = 3;


    private static DisplayImageOptions defaultOptions;
    /**
     * Per-resource-id cache for getCachedOptions. It is static, so all instances share it, and
     * nothing here ever removes entries.
     */
    private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<>();


    /**
     * Returns null for null input, which displayImage3 then replaces with defaultOptions. Any disk
     * strategy except NONE turns disk caching on. The corner radius is passed to
     * RoundedBitmapDisplayer unchanged, as pixels.
     */
    private DisplayImageOptions buildOptions(ImageOptions options){
        if(options == null) {
            return null;
        }
       DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if(options.getPlaceholderResId() > 0) {
            int placeHolder = options.getPlaceholderResId();
            builder.showImageForEmptyUri(placeHolder).showImageOnLoading(placeHolder);
        }
        if (options.isSkipMemoryCache()) {
            builder.cacheInMemory(false);
        }else {
            builder.cacheInMemory(true);
        }
        if(options.getDiskCacheStrategy() == ImageOptions.DiskCacheStrategy.NONE) {
            builder.cacheOnDisk(false);
        }else {
            builder.cacheOnDisk(true);
        }
        if(options.getCornerRadius() > 0) {
            builder.displayer(new RoundedBitmapDisplayer(options.getCornerRadius()));
        }
        return builder.build();
    }

    /**
     * A null view is ignored. An empty uri, or the literal string "null", shows forError and
     * clears the tag. Otherwise the tag holds the last uri requested, so a second call with the
     * same uri returns at once. The tag is set only after the request has been handed to
     * ImageLoader.
     */
    public static void displayImage3(String uri, ImageView imageView, DisplayImageOptions tempOptions1, int forError,
                                     ImageLoadingListener tempLoadingListener) {
        if (imageView == null) {
            return;
        }

        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(forError);
            imageView.setTag(null);
            return;
        }
        Object object = imageView.getTag();
        if (object != null && object.toString().equals(uri)) {
            return;
        }

        DisplayImageOptions options = tempOptions1;
        // Falls back to defaultOptions, which is still null if init2 has not run.
        if (tempOptions1 == null) {
            options = defaultOptions;
        }

        ImageLoader.getInstance().displayImage(uri, imageView, options, tempLoadingListener);
        imageView.setTag(uri);

    }

    /**
     * Builds the options once per resource id and returns the cached object afterwards, so later
     * callers share it. Every entry uses 8-pixel corners and both caches.
     */
    public static DisplayImageOptions getCachedOptions(int resId) {
        if(optionsCache.get(resId) != null) {
            return optionsCache.get(resId);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(resId) // 设置图片下载期间显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .displayer(new RoundedBitmapDisplayer(8))
                .cacheOnDisk(true)
                .build();

        optionsCache.append(resId, options);
        return options;
    }

    /**
     * Any positive cornerRadius gives the same 8-pixel rounding, and zero or below gives none.
     * RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of alpha.
     */
    public static DisplayImageOptions createOptions(int placeholderResId, int cornerRadius, boolean cacheOnDisk, boolean cacheInMemory){
        Builder builder = new DisplayImageOptions.Builder().showImageForEmptyUri(placeholderResId) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(placeholderResId); // 设置图片在下载期间显示的图片
        if(cornerRadius > 0) {
            // 设置图片的显示方式（圆角）
            builder.displayer(new RoundedBitmapDisplayer(8));
        }
        // 设置下载的图片是否缓存在SD卡中
        builder.cacheOnDisk(cacheOnDisk);
        // 设置下载的图片是否缓存在内存中
        builder.cacheInMemory(cacheInMemory);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * Must be called once before any loading. It sets three worker threads at priority
     * NORM_PRIORITY - 2 = 3, with LIFO order so the newest requests run first.
     */
    public static void init2(Context ctx) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)

                .threadPoolSize(THREAD_POOL_SIZE)
                // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                // 设置内存缓存的最大值
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                // 不允许在内存中缓存同一uri的多种尺寸的图片
                .denyCacheImageMultipleSizesInMemory()
                // 文件命名方式(设置当前磁盘缓存名为url的md5加密字符串,这里设置无后缀 .)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        // Set only after init, so displayImageDefault and the null-option fallback use
        // default_story with 6-pixel corners.
        defaultOptions = new Builder().showImageForEmptyUri(R.drawable.default_story) // 设置图片Uri为空的时候显示的图片
                .showImageOnLoading(R.drawable.default_story) // 设置图片在下载期间显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                     // 设置图片的显示方式
                                     // 如 可以设置圆角
                .displayer(new RoundedBitmapDisplayer(6)).cacheOnDisk(true).build();// 设置下载的图片是否缓存在SD卡中

    }

    public static void loadImage3(String uri, DisplayImageOptions tempOptions1,
                                  ImageLoadingListener tempLoadingListener) {
        // An empty uri starts nothing, and the listener is never called.
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        ImageLoader.getInstance().loadImage(uri, tempOptions1, tempLoadingListener);
    }

    /**
     * 加载本地图片
     */
    @Override
    public void displayLocalImage(ImageView imageView, String filePath, ImageOptions options) {
        // Wraps the path with the file scheme so that ImageLoader reads it from local storage.
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(filePath);
        DisplayImageOptions mOptions = buildOptions(options);
        displayImage4(imageUrl, imageView, mOptions, R.drawable.default_story);
    }

    /**
     * 加载图片
     */
    @Override
    public void e(Context context, String imgUrl, final ImageLoadingListener listener) {
        // With no view and no options, the image is fetched with ImageLoader's defaults and only
        // the listener sees the result. The context is not used.
        if (StringUtils.isEmpty(imgUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImage(imgUrl, listener);
    }

    public static void displayImage4(String uri, ImageView imageView, DisplayImageOptions tempOptions1, int forError) {
        displayImage3(uri, imageView, tempOptions1, forError, null);
    }

    public static DisplayImageOptions createMemoryAndDiskOptions(int placeholderResId, int cornerRadius){
        return createOptions(placeholderResId, cornerRadius, true, true);
    }

    /**
     * Pausing and resuming act on the global ImageLoader, so they affect every pending display
     * task.
     */
    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }

    /**
     * 加载并显示图片
     */
    @Override
    public void loadImageWithListener(ImageView imageView, String uri, ImageOptions options, ImageLoadingListener listener) {
        DisplayImageOptions mOptions = buildOptions(options);
        displayImage3(uri, imageView, mOptions, R.drawable.default_story, listener);
    }

    @Override
    public void displayImage2(ImageView imageView, String uri, ImageOptions options) {
        DisplayImageOptions mOptions = buildOptions(options);
        displayImage4(uri, imageView, mOptions, R.drawable.default_story);
    }

    @Override
    public void displayImageDefault(ImageView imageView, String uri) {
        // Uses the defaultOptions built in init2, not getDefaultOptions, so corners here are 6
        // pixels rather than 8.
        displayImage4(uri, imageView, defaultOptions, R.drawable.default_story);
    }

    /**
     * Instance wrapper over the static cache; it returns the same object on every call.
     */
    public DisplayImageOptions getDefaultOptions(){
        return getCachedOptions(R.drawable.default_story);
    }

}
