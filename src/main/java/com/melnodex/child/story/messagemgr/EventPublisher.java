/*
 * Installs the process-wide default EventBus, built with MessageEvent registered as its subscriber
 * index; despite the method's name, nothing is posted.
 */
package com.melnodex.child.story.messagemgr;

import com.melnodex.child.story.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class EventPublisher {

    /**
     * 安装带订阅索引的默认EventBus
     */
    public static void postEvent() {
        try {
            // Any exception is caught and dropped, including the one EventBus throws when a
            // default instance already exists, so later calls change nothing.
            EventBus.builder().addIndex(new MessageEvent()).installDefaultEventBus();
        } catch (Exception e) {
        }
    }
}
