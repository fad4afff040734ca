/*
 * Character entry that converts to and from CommonBean and to VideoAlbum; setCDNHost prepends the
 * host to pic.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

public class CartoonStar implements Serializable, ICDN {

    public int id;
    public String pic;
    public String name;
    /**
     * Default root id; fromCommonBean leaves it untouched, so the default reaches toCommonBean and
     * toVideoAlbum unless something else sets it.
     */
    public int rootid = 49;
    public boolean isHis = false;

    public static CartoonStar fromCommonBean(CommonBean bean) {
        CartoonStar cartoonStar = new CartoonStar();
        // A null or non-numeric guid makes parseInt throw; the exception is swallowed and id stays
        // 0.
        try {
            cartoonStar.id = Integer.parseInt(bean.guid);
        } catch (Exception e) {
        }
        cartoonStar.name = bean.parentName;
        cartoonStar.pic = bean.parentImgUrl;
        return cartoonStar;
    }

    @Override
    public void setCDNHost(String host) {
        // Prepends again on every call, so calling it twice doubles the host.
        if (!TextUtils.isEmpty(host)) {
            pic = host + pic;
        }
    }

    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        bean.tableId = id;
        bean.title = name;
        bean.imageUrl = pic;
        bean.rootId = rootid;
        return bean;
    }


    public VideoAlbum toVideoAlbum() {
        VideoAlbum album = new VideoAlbum();
        album.id = id;
        album.rootid = rootid;
        album.pic = pic;
        album.name = name;
        album.isFromStar = true;
        return album;
    }
}
