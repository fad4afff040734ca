/*
 * Holds the server-side user record that BookUserMgr parses from responses and stores as JSON,
 * including the list of known character codes. New codes are appended through addKnownHanzi, which
 * skips any already present.
 */
package com.melnodex.games.aiword.ui.user;

import com.melnodex.games.aiword.ui.model.Discount;

import java.util.ArrayList;
import java.util.List;

public class User {

    public String birth;
    public int sex;
    public String baseUrl = "https://cdn.example/chineseAI/";

    public String name;
    public String headpic;

    public String uid;
    public long ddid;

    public String unionId;
    public String viptime;
    public boolean isVip;

    public int age;
    public int time = 0;
    public int read = 0;

    public float rank = 0;
    public List<Integer> know = new ArrayList<>();

    public int count = 0;
    public int istest;
    public int level;
    public int isreg;
    public String date;
    public int like = 0;
    public Discount discount;
    public BookFree free;

    /**
     * Checks each code against the list as it grows, so repeats in the argument are added once;
     * for example, know [5] plus list [5,7,7] gives [5,7].
     */
    public void addKnownHanzi(List<Integer> list) {
        for (int i = 0; i < list.size(); i++) {
            int code = (Integer) list.get(i);
            if (!isKnownHanzi(code)) {
                know.add(code);
            }
        }
    }

    public int getKnownHanziCount() {
        return know != null ? know.size() : 0;
    }

    /**
     * know.get(i) == code unboxes the Integer, so values are compared, not references.
     */
    public boolean isKnownHanzi(int code) {
        for (int i = 0; i < know.size(); i++) {
            if (know.get(i) == code) {
                return true;
            }
        }
        return false;
    }
}
