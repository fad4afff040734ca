/*
 * Lists story items as text rows and opens an audio detail page on tap. newInstance stores the
 * parent bean and two flags on fields of DuoListFragment. onItemClick copies the parent's frmPath
 * and rootId into the tapped bean, then builds an AudioDetailFragment with the bean's bundle as
 * arguments and swaps it into the main content container.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.TextItemAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class StoryListFragment extends DuoListFragment {
    public static StoryListFragment newInstance(CommonBean target, boolean isStandAlone, boolean isTemplete) {
        StoryListFragment f = new StoryListFragment();
        f.bean = target;
        f.titleFromItem = isStandAlone;
        f.loadMoreEnabled = isTemplete;
        return f;
    }

    public static StoryListFragment newInstanceDefault(CommonBean target) {
        // The default sets titleFromItem to false and loadMoreEnabled to true.
        return newInstance(target, false, true);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created once and reused on later calls, so the list keeps one adapter.
        if (adapter == null) {
            adapter = new TextItemAdapter(getHostActivity());
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_btn:
                // The fav_btn toggle is delegated to ContentActions together with the adapter,
                // list and parent bean.
                ContentActions.onDownloadToggleClick(adapter, v, bean, listView, getHostActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CommonBean bean = adapter.getItem(i);
        // Null is returned for positions with no bean, so the tap is ignored.
        if (null == bean) {
            return;
        }
        if (this.bean != null) {
            bean.frmPath = this.bean.frmPath;
            bean.rootId = this.bean.rootId;
        }
        Fragment frag = AudioDetailFragment.newInstance(true, bean);
        // The detail fragment's arguments are replaced by the tapped bean's bundle.
        frag.setArguments(bean.toBundle());
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, frag);
    }
}
