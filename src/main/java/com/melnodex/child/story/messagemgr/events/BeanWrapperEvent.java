/*
 * Wraps a single CommonBean as a standalone event; the bean is set once at construction and read
 * back through getBean.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class BeanWrapperEvent {

    private CommonBean bean;

    public BeanWrapperEvent(CommonBean bean) {
        this.bean = bean;
    }

    public CommonBean getBean() {
        return bean;
    }
}
