package com.melnodex.child.story;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The subscriber index EventPublisher installs into the default EventBus. It lists no subscriber
 * class, so EventBus finds every @Subscribe method by reflection, as it does without an index.
 */
public class MessageEvent implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returning null for every class makes EventBus fall back to finding subscriber methods by
        // reflection.
        return null;
    }
}
