/*
 * Abstract base for media entries. Its string fields default to empty, except image and sig, and
 * source defaults to Local. Subclasses only decide the media type.
 */
package com.melnodex.child.story.data;

public abstract class MediaItem {

    public int rid;
    public String name = "";
    public String author = "";
    public int tableId = 0;
    public String path = "";
    public String cover = "";
    public int size = 0;
    public int duration = 0;
    public MediaSource source = MediaSource.Local;
    public String md5 = "";

    public int status = 0;
    public String image;
    public String format = "";
    public String remark = "";
    public String sig;

    public enum MediaSource {
        Original,
        Local
    }

    public abstract MediaType getType();

    public enum MediaType {
        Audio,
        Video
    }

    public MediaItem() {
    }

    /**
     * Copies fields into a new CommonBean. path fills both subtitle and url, image goes to
     * description and tableId to count. wordCount and progress are fixed at 1 and 100.
     */
    public CommonBean toCommonBean(){
        CommonBean bean = new CommonBean();
        bean.title = name;
        bean.subtitle = path;
        bean.description = image;
        bean.url = bean.subtitle;
        bean.count = tableId;
        bean.wordCount = 1;
        bean.progress = 100;
        return bean;
    }
}
