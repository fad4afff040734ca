/*
 * A generic holder whose public fields receive one raw response: a base URL and Status, a list or
 * a single T, and account, level, goods, discount and record fields. GrowRecord and Order extend
 * it.
 */
package com.melnodex.games.aiword.ui.model;

import com.melnodex.games.aiword.ui.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口原始返回结构体
 */
public class ApiResult<T> {

    // BaseUrl和Status
    public String baseUrl;
    public Status status;
    // list
    public List<T> list;
    // 一个对象
    public T info;

    public String code_url;
    public long rid;

    // 账号相关属性
    public User usrinfo;

    public int level;
    public float rank;
    /**
     * Starts as an empty list rather than null.
     */
    public List<UserLevel> levels = new ArrayList<>();

    public List<Good> glist = new ArrayList<>();  // 商品列表

    public LevelTarget record;
    public LevelTarget ulike;
    public Discount discount;    // 折扣信息
    public int like;
    public String date;

    public String dtid;

    public String sen;

}
