/*
 * Holds one row of the video-collection adapter: its CommonBean, a row type (normal, history or
 * title), a group offset and optional last-play text. The adapter chooses the layout from
 * getItemType, draws a continue card when hasLastPlayText is true, and uses the offset to number
 * tiles within their group.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

/**
 * 微视频收藏页adapter数据结构
 */
public class VideoCollEntry implements MultiItemEntity {
    private int itemType;

    public final static int TYPE_NORMAL = 1;
    public final static int TYPE_HIS = 2;
    public final static int TYPE_TITLE = 3;

    private CommonBean bean;
    // 上一次观看时间
    private String lastPlayText;
    // 首个相关视频的偏移量
    private int offset;

    public VideoCollEntry(CommonBean bean, int itemType, int offset) {
        this.bean = bean;
        this.itemType = itemType;
        this.offset = offset;
    }


    public CommonBean getBean() {
        return bean;
    }

    public String getLastPlayText() {
        return lastPlayText;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * A null and an empty string both count as having no last-play text.
     */
    public boolean hasLastPlayText() {
        return !TextUtils.isEmpty(lastPlayText);
    }

    public void setLastPlayText(String lastPlayText) {
        this.lastPlayText = lastPlayText;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
