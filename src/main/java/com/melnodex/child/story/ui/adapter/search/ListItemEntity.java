/*
 * Describes one row of a multi-type search list. getItemType returns the type code given at
 * construction, and a MultiItemEntity-based adapter uses it to pick the row layout. Which other
 * fields matter depends on the type: content rows carry a CommonBean and a sort order, and title
 * rows a header title with an optional subtitle and count. Recommend rows carry a tag list, and
 * any row can hold a bean list set through setBeanList. The static factories build the title,
 * recommend and collection forms.
 */
package com.melnodex.child.story.ui.adapter.search;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;

import java.util.ArrayList;

public class ListItemEntity implements MultiItemEntity {
    private CommonBean content;
    /**
     * Set only by the constructors, with no setter, so a row cannot change its layout after it is
     * built.
     */
    private int itemType = 0;

    /**
     * Type codes sit in separate ranges: headers 1 to 4, content 11 to 18, the UI title 21 and the
     * recommend row 31. They must stay distinct so that each view type maps to one layout.
     */
    public static final int TYPE_HEADER_STAR = 1;
    public static final int TYPE_HEADER_STUDY = 2;
    public static final int TYPE_HEADER_VIDEO = 3;
    public static final int TYPE_HEADER_AUDIO = 4;

    public static final int TYPE_UI_TITLE = 21;

    public static final int TYPE_VIDEO_COLL = 11;
    public static final int TYPE_VIDEO_COLL_H = 18;
    public static final int TYPE_AUDIO_COLL = 12;
    public static final int TYPE_STUDY = 13;
    public static final int TYPE_BOOK = 14;
    public static final int TYPE_VIDEO = 15;
    public static final int TYPE_AUDIO = 16;

    public static final int TYPE_RECOMMEND = 31;

    /**
     * Changed only by setSortOrder or the collection factories; it stays 0 for every other row.
     */
    private int sortOrder = 0;
    private String subTitle;
    private int count;
    /**
     * Package-private and starts as an empty list, so getTags returns non-null until setTags
     * replaces it, possibly with null.
     */
    ArrayList<String> tags = new ArrayList<>();
    private PagedList<CommonBean> beanList;
    private String headerTitle;

    public static ListItemEntity createUiTitle(String title){
        // Title rows carry no bean, so getContent returns null for them.
        ListItemEntity ui = new ListItemEntity(ListItemEntity.TYPE_UI_TITLE,null);
        ui.setHeaderTitle(title);
        return ui;
    }

    public static ListItemEntity createRecommend(ArrayList<String> tags){
        // Uses the one-argument constructor, so content stays null and only the tags are set.
        final ListItemEntity entity = new ListItemEntity(ListItemEntity.TYPE_RECOMMEND);
        entity.setTags(tags);
        return entity;
    }

    public static ListItemEntity createVideoColl(CommonBean coll, int order) {
        ListItemEntity entity = new ListItemEntity(ListItemEntity.TYPE_VIDEO_COLL, coll);
        entity.setSortOrder(order);
        return entity;
    }

    public static ListItemEntity createAudioColl(CommonBean coll, int order) {
        ListItemEntity entity = new ListItemEntity(ListItemEntity.TYPE_AUDIO_COLL, coll);
        entity.setSortOrder(order);
        return entity;
    }

    public ListItemEntity(int type) {
        itemType = type;
    }

    public ListItemEntity(int type, CommonBean bean) {
        itemType = type;
        content = bean;
    }

    /**
     * Same row type as createUiTitle, with a subtitle and count added. Rows built by createUiTitle
     * keep a count of 0.
     */
    public static ListItemEntity createHeaderWithCount(String title,String subTitle,int count){
        ListItemEntity entity = new ListItemEntity(TYPE_UI_TITLE, null);
        entity.setHeaderTitle(title);
        entity.setSubTitle(subTitle);
        entity.setCount(count);
        return entity;
    }

    public CommonBean getContent() {
        return content;
    }

    public PagedList<CommonBean> getBeanList(){
        return beanList;
    }

    public String getSubTitle(){
        return subTitle;
    }

    public int getCount(){
        return count;
    }

    public ArrayList<String> getTags(){
        return tags;
    }

    public String getHeaderTitle(){
        return headerTitle;
    }
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setBeanList(PagedList<CommonBean> beanList) {
        this.beanList = beanList;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
