/*
 * Declares event types that carry a CommonBean through a private base holder. RefreshBeanEvent and
 * ClearBeanEvent pass null, so their getBean returns null and they act as plain signals. The other
 * three take a bean at construction.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class BeanEvents {

    /**
     * 类实例
     */
    private static class BeanCarrier {

        private CommonBean bean;

        public BeanCarrier (CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class RefreshBeanEvent extends BeanCarrier {

        public RefreshBeanEvent() {
            // No bean is attached, so getBean on this event returns null.
            super(null);
        }
    }

    public static class ClearBeanEvent extends BeanCarrier {

        public ClearBeanEvent() {
            super(null);
        }
    }

    public static class BeanEvent extends BeanCarrier {

        public BeanEvent(CommonBean bean) {
            super(bean);
        }
    }

    public static class PlayBeanEvent extends BeanCarrier {

        public PlayBeanEvent(CommonBean bean) {
            super(bean);
        }
    }

    public static class SelectBeanEvent extends BeanCarrier {

        public SelectBeanEvent(CommonBean bean) {
            super(bean);
        }
    }
}
