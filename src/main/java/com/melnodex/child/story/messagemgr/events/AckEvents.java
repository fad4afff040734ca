/*
 * Groups empty marker classes posted as acknowledgements; they carry no data and are told apart
 * only by their type.
 */
package com.melnodex.child.story.messagemgr.events;

/**
 * 请求返回
 */

public class AckEvents {

    /**
     * 准备
     */
    public static class ReadyAck {}

    public static class LoadAck {}

    public static class DoneAck {}

    public static class ErrorAck {}
}
