package com.melnodex.child.story.ui.view.ad;

import com.melnodex.child.story.config.AdPlatform;

/**
 * Banner ads of Tencent GDT (广点通) (AdPlatform.GDT).
 */
public class GdtBannerLoader extends AdLoader {

    @Override
    protected AdPlatform getPlatform() {
        // The platform named in every answer this loader posts.
        return AdPlatform.GDT;
    }
}
