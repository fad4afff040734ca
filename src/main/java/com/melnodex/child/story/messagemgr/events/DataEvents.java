/*
 * Wraps one ThemeConfig item in DataItemEvent; the item is set at construction and read through
 * getItem, with no setter.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.ThemeConfig;

/**
 * 数据集合
 */
public class DataEvents {
    public static class DataItemEvent {
        private ThemeConfig item;
        public DataItemEvent(ThemeConfig item) {
            this.item = item;
        }
        public ThemeConfig getItem() {
            return item;
        }
    }
}
