// Stand-in for UMeng share / sign-in (com.umeng.umsdk:share-core), which no registry serves: a sign-in answers with a made-up profile.
package com.umeng.socialize.bean;

/** Share and sign-in platforms. */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE
}
