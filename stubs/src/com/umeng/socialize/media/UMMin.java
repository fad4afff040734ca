// Stand-in for UMeng share (com.umeng.umsdk:share-core), which no registry serves: a WeChat
// mini-program page to share (its web page for older clients, picture, title, text and path).
package com.umeng.socialize.media;

public class UMMin {
    private final String webUrl;
    private UMImage thumb;
    private String title;
    private String description;
    private String path;

    public UMMin(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
