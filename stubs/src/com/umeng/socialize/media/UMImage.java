// Stand-in for UMeng share (com.umeng.umsdk:share-core), which no registry serves: a shared
// picture given by its address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
