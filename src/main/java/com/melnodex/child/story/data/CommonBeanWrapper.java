/*
 * Wraps a CommonBean with per-item display and state fields: a name, a subtitle, checked, loaded
 * and flagged flags, position, duration, total, index and kind. It also converts whole lists
 * between beans and wrappers. wrap and toBeans map one list to the other in order, and return an
 * empty PagedList for null or empty input. getDisplayName prefers the wrapper's own name over the
 * bean's title.
 */
package com.melnodex.child.story.data;

import android.text.TextUtils;

import java.util.List;

public class CommonBeanWrapper {

    public String name;
    public String subtitle;
    public boolean checked;
    public boolean loaded;

    /**
     * Static, so one value is shared by every wrapper, and each setTag call overwrites it
     * class-wide.
     */
    private static String tag;
    private CommonBean bean;
    public int position;
    public int duration;
    private boolean flagged;
    public int total;
    public int index;
    public int kind;

    public CommonBeanWrapper() {
    }

    /**
     * The result carries no paging state from the source. hasMore stays false and the page stays
     * 0. A wrapper built without a bean contributes a null element.
     */
    public static PagedList<CommonBean> toBeans(List<CommonBeanWrapper> wrappers) {
        PagedList<CommonBean> result = new PagedList<>();
        if (null == wrappers || wrappers.size() <= 0) {
            return result;
        }

        for (CommonBeanWrapper wrapper : wrappers) {
            result.add(wrapper.getBean());
        }
        return result;
    }

    public static PagedList<CommonBeanWrapper> wrap(List<CommonBean> commonBeans) {
        PagedList<CommonBeanWrapper> result = new PagedList<>();

        if (null == commonBeans || commonBeans.size() <= 0) {
            return result;
        }

        for (CommonBean bean : commonBeans) {
            result.add(new CommonBeanWrapper(bean));
        }
        return result;
    }

    /**
     * Example: with name "" and a bean titled "Tale", the result is "Tale". With no name and a
     * null bean, the result is "".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (null == getBean()) {
            return "";
        }

        return getBean().title;
    }

    public CommonBeanWrapper(CommonBean bean) {
        this.bean = bean;
    }

    public CommonBeanWrapper(CommonBean bean, String name) {
        this.bean = bean;
        this.name = name;
    }

    public CommonBeanWrapper(CommonBean bean, String name, int type) {
        this.bean = bean;
        this.name = name;
        this.kind = type;
    }

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        CommonBeanWrapper.tag = tag;
    }

    public CommonBean getBean() {
        return bean;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public int getTotal() {
        return total;
    }

    public int getIndex() {
        return index;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }
}
