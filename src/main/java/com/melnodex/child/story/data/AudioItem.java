/*
 * Concrete MediaItem whose getType always reports Audio. Every field comes from MediaItem.
 */
package com.melnodex.child.story.data;

public class AudioItem extends MediaItem {
    @Override
    public MediaType getType() {
        return MediaType.Audio;
    }
}
