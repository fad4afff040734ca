/*
 * Defines SingleBeanEvent, the only public type here, which carries one CommonBean through a
 * private holder base; the bean is fixed at construction and read with getBean.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

/**
 * 通知内容单一BEAN唯一的消息集合
 */

public class SingleBeanEvents {

    /**
     * 类实例
     */
    private static class CommonBeanHolder {
        private CommonBean bean;

        public CommonBeanHolder (CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    /**
     * 列表数据更新通知消息
     */
    public static class SingleBeanEvent extends CommonBeanHolder {

        public SingleBeanEvent(CommonBean bean) {
            super(bean);
        }
    }
}
