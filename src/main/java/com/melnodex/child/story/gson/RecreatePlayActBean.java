/*
 * Holds the playback choices saved for the one-tap recreate of the player activity: whether the
 * content is audio, a play mode and a sleep mode. The constant names the preference key under
 * which this data is stored.
 */
package com.melnodex.child.story.gson;

/**
 * 一键再创建的播放activity使用数据
 */
public class RecreatePlayActBean {

    /**
     * 一键再创建的播放数据保存
     */
    public static final String KEY_SP_INFO ="key_sp_recreate_info";

    /**
     * 是否是音频
     */
    private boolean isAudio;
    private int playMode;
    private int sleepMode;


    public RecreatePlayActBean() {
    }

    /**
     * Sets all three values at once; the no-argument constructor leaves them false and 0.
     */
    public RecreatePlayActBean(boolean isAudio, int playMode, int sleepMode) {
        this.isAudio = isAudio;
        this.playMode = playMode;
        this.sleepMode = sleepMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getSleepMode() {
        return sleepMode;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }
}
