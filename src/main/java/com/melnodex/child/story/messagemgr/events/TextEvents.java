/*
 * Holds IdentifiedTextEvent, which pairs an integer code with a text string in public fields that
 * any caller can change.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * 字符串消息集合
 */
public class TextEvents {
    /**
     * 标识文本信息
     */
    public static class IdentifiedTextEvent {
        public int code;
        public String text;
        public IdentifiedTextEvent(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }
}
