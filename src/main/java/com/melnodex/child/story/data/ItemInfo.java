/*
 * Plain record of public fields for one item, with no methods.
 */
package com.melnodex.child.story.data;

public class ItemInfo {
    public int id;
    public int type;
    public String url;
    public String cover;
    public String name;
    public String desc;

}
