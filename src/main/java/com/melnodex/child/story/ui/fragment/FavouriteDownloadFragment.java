/*
 * Shows a bean's screen built on VideoHomeFragment, with a favourite toggle in the right button of
 * the title bar and preloading turned off. Each click flips the stored state in StoryLocalManager,
 * sends an analytics log and a toast, then redraws the icon from the stored state.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import app.display.DensityUtils;

public class FavouriteDownloadFragment extends VideoHomeFragment {

    /**
     * The bean is set directly on the new fragment, so it is already there before the fragment's
     * lifecycle starts.
     */
    public static FavouriteDownloadFragment newInstance(CommonBean bean) {
        FavouriteDownloadFragment fragment = new FavouriteDownloadFragment();
        fragment.bean = bean;
        return fragment;
    }

    @Override
    protected void onRightButtonInit() {
        if (bean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        // Adds 10 dp of right padding, converted to pixels.
        rightButton.setPadding(0, 0, DensityUtils.dpToPx(getHostActivity(), 10.0F), 0);
        updateFavouriteIcon();
    }

    @Override
    protected void onRightClick() {
        if (bean == null) {
            return;
        }
        // The state before the toggle picks the action and the toast text; the log receives the
        // new state, !isFavorite.
        boolean isFavorite = StoryLocalManager.getInstance().isFavorite(bean);
        int tipRid;
        if (isFavorite) {
            tipRid = R.string.toast_downlaod_delete;
            StoryLocalManager.getInstance().removeFavorite(bean);
        } else {
            tipRid = R.string.toast_begin_download;
            StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), bean);
        }

        // 添加分析日志
        AnalysisLogger.sendFavoriteLog(bean.tableId, bean.tableId, !isFavorite, bean.frmPath);
        String toast = AppEnvironment.getStringRes(tipRid) + bean.title;
        ToastUtils2.show(toast);

        // isChecked is flipped apart from the stored favourite, and the icon is then redrawn from
        // StoryLocalManager, not from this flag.
        bean.isChecked = !bean.isChecked;
        updateFavouriteIcon();
    }

    private void updateFavouriteIcon() {
        boolean isFavorite = StoryLocalManager.getInstance().isFavorite(bean);
        rightButton.setImageResource(isFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    protected String getTitle() {
        // A null bean gives a fixed fallback title.
        return bean == null ? "未知分类" : bean.title;
    }
    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }
}
