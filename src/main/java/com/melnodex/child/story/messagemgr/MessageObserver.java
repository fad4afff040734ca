package com.melnodex.child.story.messagemgr;

/**
 * 消息监听接口
 */

public interface MessageObserver {
}
