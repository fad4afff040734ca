/*
 * Lists the observer kinds, and each constant returns, through its own getObserverClass override,
 * the MessageObserver class that stands for it.
 */
package com.melnodex.child.story.messagemgr;

import com.melnodex.child.story.messagemgr.observer.MvCacheObserver;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;

public enum ObserverType {
    /* 观察者预留 */
    OBSERVER_ID_RESERVE {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            // The reserved constant has no observer class, so callers of getObserverClass must
            // handle a null result.
            return null;
        }
    },
    OBSERVER_PLAY {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return PlayMessage.class;
        }
    },
    OBSERVER_MVCACHE {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return MvCacheObserver.class;
        }
    },
    OBSERVER_PAY {
        @Override
        public Class<? extends MessageObserver> getObserverClass() {
            return PayObserver.class;
        }
    };

    /**
     * Package-private, so only code in this package can look up the class for a constant.
     */
    abstract Class<? extends MessageObserver> getObserverClass();
}
