/*
 * Shows a non-refreshable list of download directories under a fixed title, with one adapter that
 * supplies the rows and also handles row taps.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.DownloadDirAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;

public class SetDlPathFrg extends BaseTitleFrg {
  private DownloadDirAdapter adapter = null;

  public SetDlPathFrg() {
  }

  @Override
  protected View createContentView(ViewGroup viewGroup) {
    View v = getInflater().inflate(R.layout.common_listview_fragment,
        viewGroup, false);
    PullAndLoadListView listview = v.findViewById(R.id.content_lv);
    listview.setRefreshable(false);
    // A new adapter is made each time the content view is built, and it loads its directory
    // entries before it is attached, so the list already has its rows when it first lays out.
    adapter = new DownloadDirAdapter(getHostActivity());
    adapter.loadDirEntries();
    listview.setAdapter(adapter);
    listview.setOnItemClickListener(adapter);
    return v;
  }

  @Override
  protected String getTitleText() {
    return "选择下载目录";
  }
}
