/*
 * Tracks a stack of nested synchronous-notification frames in static state shared by all callers.
 * pushFrame claims the next frame and sets its type and count. incrementCount and removeFrame then
 * adjust every active frame whose type matches. popFrame releases the top frame, so each push
 * needs a matching pop to keep depth in step with the nesting.
 */
package com.melnodex.child.story.messagemgr;

import com.melnodex.base.log.Logger;

import java.util.ArrayList;

/**
 * 消息通知管理器，处理同步检测
 */
public class MessageManager2 {
    private static final int MAX_DEPTH = 2;
    private static ArrayList<SyncFrame> frames = new ArrayList<>(MAX_DEPTH);
    /**
     * Number of active frames. Only frames[0..depth-1] are read by incrementCount and removeFrame;
     * the rest keep stale values until pushFrame resets them.
     */
    private static int depth = 0;

    static {
        for (int i = 0; i < MAX_DEPTH; i++) {
            frames.add(new SyncFrame());
        }
    }

    /**
     * 增加事件数量
     *
     * @param type 事件标志
     */
    public static void incrementCount(int type) {
        for (int i = 0; i < depth; i++) {
            SyncFrame frame = frames.get(i);
            if (frame.type != type) continue;
            frame.count++;
        }
    }

    /**
     * 移除分层的事件
     *
     * @param type   事件标志
     * @param offset 分层偏移量
     */
    public static void removeFrame(int type, int offset) {
        for (int i = 0; i < depth; i++) {
            SyncFrame frame = frames.get(i);
            if (frame.type != type) continue;
            frame.count--;
            // Moves the frame's position back when the removed entry sat at or before it. For
            // example, index 3 with offset 1 becomes 2, while offset 5 leaves it at 3.
            if (offset <= frame.index) frame.index--;
        }
    }

    /**
     * 增加同步检测分层
     *
     * @param type  事件标志
     * @param count 数量
     */
    public static SyncFrame pushFrame(int type, int count) {
        SyncFrame frame;
        // Two frames are preallocated. A third nested push appends a new frame and logs a nesting
        // of 3, and the list keeps that size afterwards.
        if (depth == frames.size()) {
            frame = new SyncFrame();
            frames.add(frame);
            Logger.log("MessageManager", "同步通知嵌套达到" + (depth + 1) + "层");
        } else {
            frame = frames.get(depth);
        }
        frame.type = type;
        frame.index = 0;
        frame.count = count;
        depth++;
        return frame;
    }

    /**
     * 弹出同步检测分层
     */
    public static void popFrame() {
        depth--;
    }

    /**
     * 同步检测分层
     */
    public static final class SyncFrame {
        /**
         * 给事件定义一个标志
         */
        public int type;
        /**
         * 排序，便于定位删除
         */
        public int index;
        /**
         * 需要识别通知的数量
         */
        public int count;
    }
}
