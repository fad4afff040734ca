/*
 * AdLoader for AdPlatform.HW; every no-fill AdInfo that AdLoader's request posts carries this
 * platform.
 */
package com.melnodex.child.story.ui.view.ad;

import com.melnodex.child.story.config.AdPlatform;

/**
 * Banner ads of Huawei (AdPlatform.HW).
 */
public class HwBannerLoader extends AdLoader {

    @Override
    protected AdPlatform getPlatform() {
        return AdPlatform.HW;
    }
}
