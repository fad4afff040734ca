/*
 * Pairs an integer code with a media kind from TypedEvents.MediaKind; both are fixed at
 * construction and exposed only through getters.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * 内容相关EVENT
 */
public class ContentEvent {
    private int code;
    private TypedEvents.MediaKind type;
    public ContentEvent(int code, TypedEvents.MediaKind type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public TypedEvents.MediaKind getType() {
        return type;
    }
}
