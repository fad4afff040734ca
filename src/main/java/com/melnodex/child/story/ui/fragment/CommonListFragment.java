/*
 * Shows a list of download directories that cannot be pulled to refresh. createContent builds a
 * DownloadDirAdapter for the host activity and loads its entries before attaching it. The same
 * adapter object also handles item taps, so list content and tap handling stay together.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.DownloadDirAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;

public class CommonListFragment extends BaseTitleFragment {

    private DownloadDirAdapter adapter = null;

    @Override
    protected String getTitle() {
        return "选择下载目录";
    }

    @Override
    protected View createContent(ViewGroup container) {
        View v = getInflater().inflate(R.layout.common_listview_fragment, container, false);
        PullAndLoadListView listView = v.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        adapter = new DownloadDirAdapter(this.getHostActivity());
        adapter.loadDirEntries();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return v;
    }

}
