/*
 * AdLoader for AdPlatform.BD; every no-fill AdInfo that AdLoader's request posts carries this
 * platform.
 */
package com.melnodex.child.story.ui.view.ad;

import com.melnodex.child.story.config.AdPlatform;

/**
 * Banner ads of Baidu (AdPlatform.BD).
 */
public class BdBannerLoader extends AdLoader {

    @Override
    protected AdPlatform getPlatform() {
        return AdPlatform.BD;
    }
}
