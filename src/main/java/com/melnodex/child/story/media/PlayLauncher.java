/*
 * Starts audio playback of a chapter list through one shared instance. playChapter checks the list
 * and the chosen chapter and shows a one-time mobile data tip. It then copies the list, index and
 * book details into PlaybackState's static fields, sends a broadcast and saves the choice to
 * history, so the playback side reads what it needs from PlaybackState.
 */
package com.melnodex.child.story.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.support.AppGate;

import com.melnodex.base.utils.AppLauncher;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class PlayLauncher {


    private static PlayLauncher instance = new PlayLauncher();

    /**
     * Returns the same shared instance; the activity argument is not used.
     */
    @Deprecated
    public static PlayLauncher getInstanceFor(Activity context) {
        return instance;
    }

    public static PlayLauncher getInstance() {
        return instance;
    }


    private boolean checkKeepActivitiesDisabled(Activity activity) {
        if (AppGate.isAlwaysFinishActivities()) {
            DuoDialog.create(
                activity, R.id.common_dialog
            ).show("提示", "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
                new DialogButton("取消 ", null),
                new DialogButton("设置 ", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openSettings();
                    }
                })
            );
            return false;
        }
        return true;
    }

    private void showTrafficTip() {
        // Shows the mobile data toast once, then sets the config flag so later calls skip it.
        if (!AppConfig.PLAY_MOBILE_TIP && NetworkStateUtil.isMobileOnly()) {
            ToastUtils2.show(AppEnvironment.getString(R.string.toast_traffic_tips));
            AppConfig.PLAY_MOBILE_TIP = true;
        }
    }


    public void playChapter(final PagedList<CommonBean> list, CommonBean book, int index) {
        if (list==null){
            ToastUtils2.showError("数据错误，无法播放");
            return;
        }
        // An index outside the list skips the bean check but still goes on to start playback.
        if (index >= 0 && index < list.size()) {
            CommonBean bean = list.get(index);
            if (!AppGate.isBeanNotNull(bean, getContext(), "audo_click")) {
                return;
            }
        }

        showTrafficTip();
        // PlaybackState is filled before the broadcast, so whatever handles it reads the new
        // chapter list and index.
        PlaybackState.mChapterList = list;
        PlaybackState.mIndex = index;
        PlaybackState.mRequestType = 4;
        // With a null book, the book fields keep their values from the previous playback.
        if (book != null) {
            PlaybackState.mBookId = book.tableId;
            PlaybackState.mCurBook = book;
            PlaybackState.mTotalCount = book.playCount;
            PlaybackState.mBookTitle = book.title;
            PlaybackState.mType = book.mediaType;
            PlaybackState.mDigest = book.sourceTag;
        }
        Intent intentplay = new Intent("melnodex.child.story.play");
        getContext().sendBroadcast(intentplay);
        HistoryManager.Ins.save(book, index, list);

    }

    /**
     * Uses the application context, so no activity is needed.
     */
    private Context getContext() {
        return App.getInstance();

    }
}
