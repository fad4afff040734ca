/*
 * One item with desc, gid, an integer price, name and a rec flag, of the kind held in
 * ApiResult.glist.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class Good implements Serializable {

    public String desc;
    public String gid;
    public int price;
    public String name;
    // 标记推荐
    public boolean rec;
}
