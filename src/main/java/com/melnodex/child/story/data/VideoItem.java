/*
 * Concrete MediaItem whose getType always reports Video. Every field comes from MediaItem.
 */
package com.melnodex.child.story.data;

public class VideoItem extends MediaItem {

    @Override
    public MediaType getType() {
        return MediaType.Video;
    }
}
