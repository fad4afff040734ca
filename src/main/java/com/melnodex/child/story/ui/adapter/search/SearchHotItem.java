/*
 * Wraps a CommonBean with one of three type codes (title, video or audio) for the hot-search list,
 * whose adapter reads the type through getItemType to pick the layout. A title item is a bare
 * CommonBean holding only the title text.
 */
package com.melnodex.child.story.ui.adapter.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;

public class SearchHotItem implements MultiItemEntity {
    /**
     * Both field defaults are overwritten by the only constructor, and setContent can still set
     * content to null afterwards.
     */
    private CommonBean content = new CommonBean();
    private int itemType = SearchHotItem.SEARCH_TYPE_TITLE;

    public static SearchHotItem createTitle(String title){
        CommonBean video = new CommonBean();
        video.title = title;
        return new SearchHotItem(SearchHotItem.SEARCH_TYPE_TITLE, video);
    }
    public static final int SEARCH_TYPE_TITLE = 1;
    public static final int SEARCH_TYPE_VIDEO = 2;
    public static final int SEARCH_TYPE_AUDIO = 3;

    public SearchHotItem(int type,CommonBean content) {
        this.itemType = type;
        this.content = content;
    }

    public static SearchHotItem createAudio(CommonBean audio){
        return new SearchHotItem(SearchHotItem.SEARCH_TYPE_AUDIO,audio);
    }

    public static SearchHotItem createVideo(CommonBean video){
        return new SearchHotItem(SearchHotItem.SEARCH_TYPE_VIDEO, video);
    }

    public CommonBean getContent() {
        return content;
    }

    /**
     * Returns the same value as getItemType.
     */
    public int getType() {
        return itemType;
    }

    public void setContent(CommonBean content) {
        this.content = content;
    }

    /**
     * Changing the type of an item already in a list changes which layout and bind method it gets
     * on its next bind.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
