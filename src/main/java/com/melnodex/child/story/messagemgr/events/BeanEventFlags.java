/*
 * Holds event classes that carry a CommonBean through a private base holder. FlaggedBeanEvent adds
 * a public flag and may be built without a bean, while ClosedEvent carries nothing.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class BeanEventFlags {

    private static class BeanCarrier {

        private CommonBean bean;

        public BeanCarrier (CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class FlaggedBeanEvent extends BeanCarrier {
        public boolean flagged;

        public FlaggedBeanEvent (CommonBean bean) {
            super(bean);
        }

        public FlaggedBeanEvent () {
            // getBean returns null for events made with this constructor.
            super(null);
        }
    }

    public static class ClosedEvent {

    }
}
