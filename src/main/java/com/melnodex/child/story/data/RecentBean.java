/*
 * Extends CommonBean with three public int fields and no behaviour of its own.
 */
package com.melnodex.child.story.data;

public class RecentBean extends  CommonBean{
    public int recentIndex;
    public int recentCount;
    public int recentFlag;

}
