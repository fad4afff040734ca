/*
 * Holds the platform account's profile and VIP data that BookUserMgr copies into its User; an
 * account counts as VIP only when mVip is above zero.
 */
package com.melnodex.games.aiword.ui.user;

import com.melnodex.child.story.data.user.Gender;

public class BaseDuoUser {


    public Gender mGender;
    public String mName;
    public String mIconUrl;
    public String mOpenId;
    public String mUnionId;
    public String mVipTime;


    public int mVip;

    public String getIcon() {
        return mIconUrl;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getUnionId() {
        return mUnionId;
    }

    public int getVip() {
        return mVip;
    }

    public String getVipTime() {
        return mVipTime;
    }

    public boolean isVip() {
        return mVip > 0;
    }

    public void setVipTime(String vipTime) {
        mVipTime = vipTime;
    }
}
