/*
 * Titled screen whose content is the inflated common grid layout, supplying only that view and a
 * fixed title string to the base title fragment.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;

public class UploadTagFrg extends BaseTitleFrg {
    @Override
    protected View createContentView(ViewGroup parent) {
        return getInflater().inflate(R.layout.common_gridview_fragment, parent, false);
    }

    @Override
    public String getTitleText() {
        return "选择标签";
    }
}
