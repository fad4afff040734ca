/*
 * Wraps one PlayList in MediaItemEvent; it is set at construction and read back with getItem, with
 * no setter.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.media.data.PlayList;

public class MediaEvents {
    public static class MediaItemEvent {
        private PlayList item;
        public MediaItemEvent(PlayList item) {
            this.item = item;
        }
        public PlayList getItem() {
            return item;
        }
    }
}
