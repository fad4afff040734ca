/*
 * Shows a list of category items through a ParsedItemAdapter. Tapping an item opens a
 * CartoonListFragment for it, and the fav button forwards to the shared download toggle.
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
import com.melnodex.core.utils.StringUtils;

public class NavListFragment extends DuoListFragment {
    private ParsedItemAdapter adapter5;

    /**
     * Positions come from the view's tag as text; no view or no tag gives -1, and a tag that is
     * not a number throws NumberFormatException.
     */
    private int getTagPosition(View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }
        return -1;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created once and kept in adapter5, which onClick and onItemClick both read from.
        if (adapter5 == null)
            adapter5 = new ParsedItemAdapter(getHostActivity());
        return adapter5;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        final int pos = getTagPosition(view);
        CommonBean b = adapter5.getItem(pos);
        if (b == null)
            return;
        switch (view.getId()) {
            case R.id.fav_btn:
                ContentActions.onDownloadToggleClick(adapter5,view,bean,listView,getHostActivity());
                return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        CommonBean i = adapter5.getItem(pos);
        if (i == null)
            return;

        Fragment child = new CartoonListFragment();
        String strPath;
        // Without a bean, or with an empty path, the child gets the path "nav" and root id 0;
        // otherwise it inherits both from this page's bean.
        if (bean == null || StringUtils.isEmpty(bean.frmPath))
            strPath = "nav";
        else
            strPath = bean.frmPath;
        child.setArguments(i.buildBundle(strPath, bean == null ? 0 : bean.rootId));
        FragmentNavigator.showMainFragment(child, "");
    }

    @Override
    protected String getTitle() {
        // Falls back to a fixed label when no bean was given, so the header is still shown.
        return bean == null ? "未知分类" : bean.title;
    }

}
