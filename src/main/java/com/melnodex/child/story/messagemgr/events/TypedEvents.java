/*
 * Defines event types that carry a MediaKind, audio or video, through the shared TypeHolder base.
 * VideoEvent always fixes the kind to video, while MediaEvent and TypeEvent take it from the
 * caller.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * 类型相关的
 */
public class TypedEvents {
    public static class TypeHolder {
        /**
         * Package-private, so code in this package can change it after construction.
         */
        MediaKind type;
        public TypeHolder(MediaKind type) {
            this.type = type;
        }
        public MediaKind getType() {
            return type;
        }
    }

    public enum MediaKind {audio, video};

    public static class VideoEvent extends TypeHolder {
        public VideoEvent() { super(MediaKind.video); }
    }

    public static class MediaEvent extends TypeHolder {
        public MediaEvent(MediaKind type) {
            super(type);
        }
    }

    public static class TypeEvent extends TypeHolder {
        public TypeEvent(MediaKind type) {
            super(type);
        }
    }
}
