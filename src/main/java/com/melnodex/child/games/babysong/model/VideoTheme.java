package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

/**
 * One theme tab of the recommendation page (videos of a root, or a category page), with the
 * source tag and the analytics ids its pages report under.
 */
public class VideoTheme implements Serializable {
    public int id;
    public String name;
    /** True for a plain video list, false for a category page. */
    public boolean isVideo;
    /**
     * Source tag handed on to the theme's pages. The umeng fields name the analytics events those
     * pages report.
     */
    public String fr;
    public String umeng_id;
    public String umeng_vv;
    public String head_umeng_id;
    public String list_click_umeng_id;
}
