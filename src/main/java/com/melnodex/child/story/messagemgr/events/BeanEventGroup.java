/*
 * Defines two event types that each carry one CommonBean through a shared private base class.
 * Subscribers tell the primary and secondary cases apart by class alone, and both read the bean
 * with getBean.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class BeanEventGroup {

    private static class BeanCarrier {

        private CommonBean bean;

        public BeanCarrier (CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class PrimaryBeanEvent extends BeanCarrier {

        public PrimaryBeanEvent(CommonBean bean) {
            super(bean);
        }

    }

    public static class SecondaryBeanEvent extends BeanCarrier {

        public SecondaryBeanEvent(CommonBean bean) {
            super(bean);
        }

    }
}
