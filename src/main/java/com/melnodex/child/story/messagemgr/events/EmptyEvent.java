package com.melnodex.child.story.messagemgr.events;

/**
 * 空消息
 */
public class EmptyEvent {
}
