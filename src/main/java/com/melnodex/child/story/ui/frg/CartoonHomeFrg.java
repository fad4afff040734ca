/*
 * Shows a cartoon home list whose rows come from the local history query for the bean's fromPage,
 * with per-row buttons instead of whole-row clicks. A tapped button's view tag carries the row
 * position. The download button toggles that item's downloaded state through DownloadManager, and
 * the two item buttons open a category or episode-list fragment built from the item's bundle.
 * Every download event re-queries the same history and rebinds the adapter, so the list follows
 * download changes. The factory sets the bean and both flags before the fragment is shown.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.StoryApplication;
import com.melnodex.child.story.base.analysis.AnalysisHelper;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.CartoonHomeAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 漫画首页
 */
public class CartoonHomeFrg extends DuoHomeListViewFrg {

    protected CartoonHomeAdapter cartoonAdapter = null;

    /**
     * Row buttons store their position as the view tag, so a tag of "3" gives 3; a missing view or
     * tag gives -1.
     */
    private int getPositionFromTag(View v) {
        if (v == null || v.getTag() == null)
            return -1;
        return Integer.parseInt(v.getTag().toString());
    }

    private boolean useItemTitle;
    private boolean preloadEnabled;

    /**
     * show_title decides whether getTitleText returns the bean name, and preloadRequired is the
     * value isDataLoaded reports to the base class.
     */
    public static CartoonHomeFrg newInstance(final CommonBean bean, final boolean show_title, final boolean preloadRequired) {
        final CartoonHomeFrg frg = new CartoonHomeFrg();
        frg.contentBean = bean;
        frg.useItemTitle = show_title;
        frg.preloadEnabled = preloadRequired;
        return frg;
    }

    public static CartoonHomeFrg newInstanceForBean(final CommonBean bean) {
        return newInstance(bean, false, true);
    }

    @Override
    public String getTitleText() {
        if (useItemTitle && contentBean != null) {
            return contentBean.name;
        }
        return "";
    }

    @Override
    protected boolean isDataLoaded() {
        return preloadEnabled;
    }

    @Override
    public void onClick(View v) {
        int i = getPositionFromTag(v);
        final CommonBean getTag = adapter.getItem(i);
        if (getTag == null)
            return;
        final int id = v.getId();
        if (id == R.id.fav_btn) {
            // A downloaded item is deleted and any other item starts downloading; the flag is then
            // flipped locally and only row i is redrawn, with no re-query.
            if (getTag.downloaded) {
                DownloadManager.getInstance().delete(getTag);
                ToastUtil.show(StoryApplication.getString(R.string.toast_downlaod_delete) + getTag.name);
                AnalysisHelper.logDownload(getTag.id, contentBean.id, false, contentBean.from);
            } else {
                DownloadManager.getInstance().startDownload(getHostActivity(), getTag);
                ToastUtil.show(StoryApplication.getString(R.string.toast_begin_download) + getTag.name);
                AnalysisHelper.logDownload(getTag.id, contentBean.id, true, contentBean.from);
            }
            getTag.downloaded = ! getTag.downloaded;
            listView.updateItem(i);
        } else if (id == R.id.item_first || id == R.id.item_sec) {
            Fragment frg;
            // Items with type 100 open CartoonCategoryFrg; every other type opens the episode
            // list.
            if (getTag.type == 100) {
                frg = new CartoonCategoryFrg();
            } else {
                frg = new CartoonlistFrgN();
            }
            // History rows pass "cartoon_history" as the source instead of the home bean's from
            // value; without a home bean, fromPage falls back to 0.
            if (cartoonAdapter.isHistoryItem(i)) {
                frg.setArguments(getTag.toBundle("cartoon_history",contentBean!=null ? contentBean.fromPage:0));
            } else {
                frg.setArguments(getTag.toBundle(contentBean == null ? "default":contentBean.from,contentBean!=null ? contentBean.fromPage:0));
            }
            FragmentNavigator.open(frg, "");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(DownloadEvents.DownloadEvent event) {
        // Uses -1 as fromPage when there is no bean, the same as createAdapter, so both read the
        // same history.
        PagedList<CommonBean> beans = DatabaseManager.getInstance().getDatabaseHelper().queryHistory(contentBean!=null ? contentBean.fromPage:-1);
        cartoonAdapter.bindListView(beans, listView);
    }

    @Override
    protected void onListViewCreated(View listParent) {
        // Clicks are handled per button through onClick, so the row listener is cleared and the
        // selector made transparent so rows show no highlight.
        listView.setOnItemClickListener(null);
        Drawable drawable = new ColorDrawable(0);
        listView.setSelector(drawable);
        listView.setBackgroundColor(0xffffffff);
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is built once and reused when the view is recreated; initial rows are set
        // only when the history query returns at least one item.
        if (cartoonAdapter == null) {
            cartoonAdapter = new CartoonHomeAdapter(getHostActivity());
            PagedList<CommonBean> beans = DatabaseManager.getInstance().getDatabaseHelper().queryHistory(contentBean!=null ? contentBean.fromPage:-1);
            if (beans != null && beans.size() > 0)
                cartoonAdapter.setData(beans);
        }

        return cartoonAdapter;
    }

}
