/*
 * Lists picture items through a ParsedItemAdapter; tapping one opens a FavouriteDownloadFragment
 * in the main content area, carrying this page's root id and path.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.ParsedItemAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class PictureHomeFragment extends DuoListFragment implements View.OnClickListener {
    private final String logTag = "PictureHomeFrg";

    /**
     * Fields are set on the instance directly rather than through arguments; pull sets
     * loadMoreEnabled, and titleFromItem is stored as given.
     */
    public static PictureHomeFragment newInstance(CommonBean bean, boolean titleFromItem, boolean pull) {
        PictureHomeFragment frg = new PictureHomeFragment();
        frg.bean = bean;
        frg.titleFromItem = titleFromItem;
        frg.loadMoreEnabled = pull;

        return frg;
    }

    public static PictureHomeFragment newInstanceFor(CommonBean bean) {
        return newInstance(bean, false, true);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        return new ParsedItemAdapter(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_btn:
                ContentActions.onDownloadToggleClick(adapter, v, bean, listView, getHostActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        CommonBean b = adapter.getItem(pos);
        if (b == null)
            return;

        // Requires this page's bean to be set; the item takes its root id and path so the next
        // page keeps the same navigation context.
        b.rootId = bean.rootId;
        b.frmPath = bean.frmPath;
        Fragment frg = FavouriteDownloadFragment.newInstance(b);
        // The arguments from toBundle are set after newInstance and carry the same item.
        frg.setArguments(b.toBundle());
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, frg);
    }
}
