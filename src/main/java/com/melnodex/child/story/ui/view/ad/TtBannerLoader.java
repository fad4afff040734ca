package com.melnodex.child.story.ui.view.ad;

import com.melnodex.child.story.config.AdPlatform;

/**
 * Banner ads of Pangle (穿山甲) (AdPlatform.TT).
 */
public class TtBannerLoader extends AdLoader {

    @Override
    protected AdPlatform getPlatform() {
        // The platform named in every answer this loader sends back.
        return AdPlatform.TT;
    }
}
