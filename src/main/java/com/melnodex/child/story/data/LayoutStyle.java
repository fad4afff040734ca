/*
 * Maps each layout style to a fixed integer code, 2, 3 or 4, which getStyle returns.
 */
package com.melnodex.child.story.data;

/**
 * 不同样式布局
 */
public enum LayoutStyle {

    /**
     * 卡通
     */
    CARTOON(2),
    /**
     * 瀑布流
     */
    WATERFALLS_FLOW(3),
    /**
     * 复杂多样
     */
    COMPLEX(4);

    private int mStyle;

    LayoutStyle(int style) {
        this.mStyle = style;
    }

    public int getStyle() {
        return mStyle;
    }
}
