/*
 * An ApiResult subclass that adds partnerid, prepay_id, timestamp, noncestr and sign, all as
 * strings.
 */
package com.melnodex.games.aiword.ui.model;

public class Order extends ApiResult {

    public String partnerid;
    public String prepay_id;
    public String timestamp;
    public String noncestr;
    public String sign;

}
