/*
 * Holds a configuration with enable, skip and times values, plus two client-side fields: a skip
 * counter and a birth-date flag. The no-argument constructor keeps the field initializers, so when
 * Gson uses it, missing keys default to enable 1, skip 0 and times 1.
 */
package com.melnodex.child.story.gson;

public class GradeConfigBean {

    private int enable =1;
    private int skip =0;
    /**
     * 跳过次数
     */
    private int times =1;
    /**
     * 本次已跳过次数
     */
    private int curSkip;

    public GradeConfigBean() {
    }

    /**
     * The skip counter and the birth-date flag are left at 0 and false here.
     */
    public GradeConfigBean(int enable, int skip, int times) {
        this.enable = enable;
        this.skip = skip;
        this.times = times;
    }
    private boolean hasSetBirth;
    public boolean isHasSetBirth() {
        return hasSetBirth;
    }

    public void setHasSetBirth(boolean hasSetBirth) {
        this.hasSetBirth = hasSetBirth;
    }

    public int getCurSkip() {
        return curSkip;
    }

    public int getEnable() {
        return enable;
    }

    public int getSkip() {
        return skip;
    }

    public int getTimes() {
        return times;
    }

    public void setCurSkip(int curSkip) {
        this.curSkip = curSkip;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
