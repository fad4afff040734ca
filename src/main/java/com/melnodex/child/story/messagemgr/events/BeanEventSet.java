/*
 * Collects event types that each carry a CommonBean through the public BeanCarrier base, which
 * outside code can also name and build directly. Only the two-argument BeanCarrier constructor
 * sets a position. Every subclass uses the bean-only constructor, so getPosition on any of them
 * returns 0.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class BeanEventSet {

    public static class BeanCarrier {

        private CommonBean bean;
        /**
         * Stays 0 unless the two-argument constructor is used.
         */
        private int position;

        public BeanCarrier (CommonBean bean) {
            this.bean = bean;
        }

        public BeanCarrier (CommonBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        public CommonBean getBean() {
            return bean;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class AudioBeanEvent extends BeanCarrier {

        public AudioBeanEvent (CommonBean bean) {
            super(bean);
        }
    }

    public static class GroupBeanEvent extends BeanCarrier {

        public GroupBeanEvent (CommonBean bean) {
            super(bean);
        }
    }

    public static class CourseBeanEvent extends BeanCarrier {

        public CourseBeanEvent (CommonBean bean) {
            super(bean);
        }
    }

    public static class TopicBeanEvent extends BeanCarrier {

        public TopicBeanEvent (CommonBean bean) {
            super(bean);
        }
    }

    public static class EmptyBeanEvent extends BeanCarrier {

        public EmptyBeanEvent () {
            // Passes null, so getBean on this event always returns null.
            super(null);
        }
    }


    public static class AlbumBeanEvent extends BeanCarrier {

        public AlbumBeanEvent(CommonBean bean) {
            super(bean);
        }
    }



    public static class EpisodeBeanEvent extends BeanCarrier {

        public EpisodeBeanEvent(CommonBean bean) {
            super(bean);
        }
    }
}
