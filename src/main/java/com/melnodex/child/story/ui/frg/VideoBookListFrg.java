/*
 * Shows the video home screen for one book, where the right title button toggles the book's
 * download. The icon is filled or empty depending on whether the download manager holds the book.
 * A tap removes or starts the download, logs the action, shows a toast and then redraws the icon.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.util.DensityUtils;

public class VideoBookListFrg extends VideoHomeFrg {
  public static VideoBookListFrg newInstance(CommonBean contentBean) {
    VideoBookListFrg frg = new VideoBookListFrg();
    frg.contentBean = contentBean;
    return frg;
  }

  @Override
  protected boolean isDataLoaded() {
    return false;
  }

  @Override
  protected void onRightButtonReady() {
    if (null == contentBean) {
      // Without a bean, the button is left as the base class set it.
      return;
    }
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setPadding(0, 0, DensityUtils.dpToPx(getHostActivity(), 10.0F), 0);
    updateFavouriteIcon();
  }

  @Override
  protected void onRightButtonClick() {
    if (null != contentBean) {
      // The download state, not the favourite flag, decides the action. The toast text starts as
      // the removal message and switches to the download-start message when a download begins.
      boolean isFav = DownloadManager.getInstance().isDownloaded(contentBean);
      int tips = R.string.toast_downlaod_delete;
      if (isFav) {
        DownloadManager.getInstance().remove(contentBean);
      } else {
        tips = R.string.toast_begin_download;
        DownloadManager.getInstance().download(getHostActivity(), contentBean);
      }
      AnalysisLogger.log(contentBean.id, contentBean.id, !isFav, contentBean.channel);
      ToastUtil.show(AppStrings.getString(tips) + contentBean.name);
      // The favourite flag is flipped locally, while the icon is read again from the download
      // manager.
      contentBean.favourite = !contentBean.favourite;
      updateFavouriteIcon();
    }
  }

  private void updateFavouriteIcon() {
    rightButton.setImageResource(DownloadManager.getInstance().isDownloaded(contentBean) ?
        R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
  }

  @Override
  protected String getTitleText() {
    return contentBean == null ? "未知分类" : contentBean.name;
  }
}
