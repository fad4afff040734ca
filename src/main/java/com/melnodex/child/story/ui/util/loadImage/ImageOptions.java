/*
 * Holds the settings that one image request carries to a loader: placeholder and error images,
 * caching choices, corner radius and a few more. Values are set only through ImageOptionsBuilder
 * and are copied once in the private constructor. With no setters, an ImageOptions does not change
 * after build(). Each loader reads the subset it supports and maps it onto its own library's
 * options.
 */
package com.melnodex.child.story.ui.util.loadImage;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

/**
 * 图片加载配置参数类
 * 使用建造者模式构建不可变对象
 */
public class ImageOptions {

    // 是否缓存到硬盘
    private boolean cacheOnDisk = false;
    // 是否缓存到内存
    private boolean cacheInMemory = true;
    // 是否跳过内存缓存
    private boolean skipMemoryCache = false;
    // 是否只预加载
    private boolean preloadOnly = false;
    // 是否圆形裁剪
    private boolean circleCrop = false;
    // 占位图资源ID
    private int placeholderResId;
    // 错误图资源ID
    private int errorResId;
    // 目标尺寸
    private ImageSize targetSize;

    // 图片质量
    private int quality;
    private int cornerRadius; // 圆角半径
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT; // 磁盘缓存策略
    // 私有构造函数，只能通过Builder构建
    private ImageOptions(ImageOptionsBuilder builder) {
        this.cacheOnDisk = builder.cacheOnDisk;
        this.errorResId = builder.errorResId;
        this.placeholderResId = builder.placeholderResId;
        this.targetSize = builder.targetSize;
        this.cacheInMemory = builder.cacheInMemory;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.diskCacheStrategy = builder.diskCacheStrategy;
        this.preloadOnly = builder.preloadOnly;
        this.circleCrop = builder.circleCrop;
        this.quality = builder.quality;
        this.cornerRadius = builder.cornerRadius;
    }

    // Getter方法
    public int getQuality() {
        return quality;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public ImageSize getTargetSize() {
        return targetSize;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isPreloadOnly() {
        return preloadOnly;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    // 磁盘缓存策略枚举
    public enum DiskCacheStrategy {
        All, // 使用所有磁盘缓存层级
        NONE, // 不使用磁盘缓存
        SOURCE, // 仅使用原图缓存
        RESULT, // 仅使用转换后图片的缓存
        DEFAULT // 使用默认策略
    }

    // 建造者模式类
    public static final class ImageOptionsBuilder {
        private boolean cacheOnDisk = false;
        /**
         * -1 marks no image; the loaders only use ids above zero.
         */
        private int placeholderResId = -1;
        private int errorResId = -1;
        private ImageSize targetSize;
        private boolean cacheInMemory = false;
        private boolean skipMemoryCache = false;
        private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.DEFAULT;
        private boolean preloadOnly = false;
        /**
         * Quality defaults to 15. setQuality only annotates a lower bound of 0 and does not
         * enforce it.
         */
        private int quality = 15;
        /**
         * With radius 0 the loaders add no rounding, since both check for a value above zero.
         */
        private int cornerRadius = 0; // ✅ 初始化为0
        private boolean circleCrop = false;

        public ImageOptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public ImageOptionsBuilder setPreloadOnly(boolean preloadOnly) {
            this.preloadOnly = preloadOnly;
            return this;
        }

        public ImageOptionsBuilder setQuality(@IntRange(from = 0) int quality) {
            this.quality = quality;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }

        public ImageOptionsBuilder setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
            this.diskCacheStrategy = diskCacheStrategy;
            return this;
        }

        public ImageOptionsBuilder setErrorResId(@DrawableRes int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public ImageOptionsBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * One-way switch: nothing in the builder turns circle crop back off.
         */
        public ImageOptionsBuilder enableCircleCrop() {
            this.circleCrop = true;
            return this;
        }

        public ImageOptionsBuilder setCacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public ImageOptionsBuilder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        /**
         * Replaces any earlier size with a new ImageSize and stores width and height as given,
         * with no range checks.
         */
        public ImageOptionsBuilder setTargetSize(int width, int height) {
            this.targetSize = new ImageSize(width, height);
            return this;
        }

        public ImageOptionsBuilder setPlaceholderResId(@DrawableRes int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }
    }

    // 目标尺寸类
    public static final class ImageSize {
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
