/*
 * Shows a fixed title above an inflated grid layout; nothing in this class fills the grid with
 * items.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.fragment.BaseTitleFragment;

public class TagSelectFragment extends BaseTitleFragment {

    @Override
    public String getTitle() {
        return "选择标签";
    }


    @Override
    protected View createContent(ViewGroup viewGroup) {
        return getInflater().inflate(R.layout.common_gridview_fragment, viewGroup, false);
    }
}
