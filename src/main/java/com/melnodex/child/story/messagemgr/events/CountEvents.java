/*
 * Holds CountEvent, whose count is fixed at construction, and an empty ResetCountEvent that
 * carries no value.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * App内数量发生更改的消息事件
 */
public class CountEvents {

    public static class CountEvent {
        private int count;
        public CountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public static class ResetCountEvent {
    }
}
