/*
 * Pairs a gid with a price, and ApiResult carries one of these in its discount field.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class Discount implements Serializable {

    public String gid;
    //折扣后的价格
    public int price;

}
