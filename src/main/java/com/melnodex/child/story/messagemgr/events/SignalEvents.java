/*
 * Declares two empty signal events, for start and stop, told apart by type alone.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * 信号
 */
public class SignalEvents {

    /**
     * 标志某一个信号
     */
    public static class StartSignal {
    }

    public static class StopSignal {
    }
}
