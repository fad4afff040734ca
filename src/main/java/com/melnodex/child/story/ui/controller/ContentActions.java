/*
 * Routes taps on list items, download buttons and follow buttons to the app's playback, fragment
 * navigation, local storage and user managers. openContent filters items by the static set of
 * method codes. For some codes it plays audio or video directly; for the rest it builds a screen
 * through createFragment and swaps it into the main content area. The click handlers read a list
 * position from the view tag, run the action on that adapter item, and refresh only that row when
 * the action reports success. followUser puts follow and unfollow behind a login check and reports
 * the outcome through a callback and an EventBus event.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.LayoutStyle;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.fragment.AudioDetailFragment;
import com.melnodex.child.story.ui.fragment.CartoonListFragment;
import com.melnodex.child.story.ui.fragment.DownloadListFragment;
import com.melnodex.child.story.ui.fragment.DuoWebViewFrg;
import com.melnodex.child.story.ui.fragment.FavouriteDownloadFragment;
import com.melnodex.child.story.ui.fragment.NavListFragment;
import com.melnodex.child.story.ui.fragment.PictureHomeFragment;
import com.melnodex.child.story.ui.fragment.StoryListFragment;
import com.melnodex.child.story.ui.fragment.StudyHomeFragment;
import com.melnodex.child.story.ui.fragment.StudyListFragment;
import com.melnodex.child.story.ui.fragment.TabbedHomeFragment;
import com.melnodex.child.story.ui.fragment.UserVideoListFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.PullAndLoadListView;
import cache.CacheDbHelper;
import com.melnodex.child.story.data.Callbacks.ActionCallback;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;

/**
 * 统一管理列表内容的各种操作：打开、下载、关注等。
 */
public class ContentActions {

    /**
     * 支持的内容类型集合
     */
    public static final HashSet<Integer> set = new HashSet<>();

    static {
        // Membership here is the only gate openContent applies. Codes 27, 100 and 102 are handled
        // by createFragment but are absent here, so openContent returns early for them and they
        // are reached only by calling createFragment directly.
        set.add(1);
        set.add(15);
        set.add(4);
        set.add(16);
        set.add(19);
        set.add(18);
        set.add(21);
        set.add(26);
        set.add(29);
        set.add(28);
        set.add(103);
    }

    /**
     * 根据传入内容项打开相应内容
     *
     * @param activity 上下文Activity
     * @param item     内容项数据
     * @param path     路径标识
     * @param rootId   根ID
     */
    public static void openContent(Activity activity, CommonBean item, String path, int rootId) {
        // A code outside set ends the call with nothing opened. item must be non-null because its
        // method is read before any check.
        if (!isSupportedType(item.method)) {
            return;
        }

        // info carries only the root id and path for the player. The single item is wrapped in a
        // one-element list so the play calls can start at index 0.
        CommonBean info = new CommonBean.Builder().setRootId(rootId).setPath(path).build();
        PagedList<CommonBean> itemList = new PagedList<>();
        itemList.add(item);

        switch (item.method) {
            case 4:
                // Code 4 starts chapter playback through PlayLauncher and code 16 through the
                // MediaManager controller; neither creates a fragment.
                PlayLauncher.getInstanceFor(activity).playChapter(itemList, info, 0);
                break;

            case 16:
                MediaManager.getController().playWithList(activity, info, itemList, 0);
                break;

            // These codes pass the set check but do nothing here; openDetail has its own branch
            // for 29.
            case 19:
            case 29:
            case 28:
                // 这些类型不在此处打开
                break;

            default:
                // createFragment changes item itself, writing its frmPath and rootId, before
                // building the fragment. A null result, meaning no matching code, leaves the
                // screen unchanged.
                Fragment frg = createFragment(item, path, rootId);
                if (frg != null) {
                    // Existing arguments are kept and only the showstatus flag is added, so values
                    // put there by newInstance or toBundle survive.
                    Bundle bundle = frg.getArguments() != null ? frg.getArguments() : new Bundle();
                    bundle.putBoolean("showstatus", true);
                    frg.setArguments(bundle);
                    FragmentNavigator.replaceMainContent(R.id.app_child_layout, frg);
                }
                break;
        }
    }

    /**
     * 根据内容类型创建对应的Fragment实例
     *
     * @param item   内容项
     * @param path   路径标识
     * @param rootId 根ID
     * @return 对应的Fragment，若无则返回null
     */
    public static Fragment createFragment(CommonBean item, String path, int rootId) {
        if (item == null) return null;

        // A null item returns before this point. Otherwise path and rootId are written into the
        // bean passed in, so every holder of that bean sees the new values.
        item.frmPath = path;
        item.rootId = rootId;

        switch (item.method) {
            case 1:
                // Code 1 with tableId 34 opens the tabbed home; any other tableId opens the audio
                // detail page.
                return (item.tableId == 34)
                        ? TabbedHomeFragment.newInstance(item, true, false, true)
                        : AudioDetailFragment.newInstance(true, item);

            case 15:
                // Code 15 uses CartoonListFragment with the item's own bundle only for the COMPLEX
                // layout style; any other style gets FavouriteDownloadFragment.
                if (item.viewStyle == LayoutStyle.COMPLEX.getStyle()) {
                    Fragment fragment = new CartoonListFragment();
                    fragment.setArguments(item.toBundle());
                    return fragment;
                }
                return FavouriteDownloadFragment.newInstance(item);

            case 100:
                return new NavListFragment();

            case 26:
                return StoryListFragment.newInstance(item, true, false);

            case 18:
            case 27:
                return StudyHomeFragment.newInstance(item);

            case 21:
                // Order matters: WATERFALLS_FLOW is tested first, so an item with that style and
                // tableId 26 still gets StudyHomeFragment. Otherwise viewStyle CARTOON or tableId
                // 26 gives DownloadListFragment, and anything else gives PictureHomeFragment.
                if (item.viewStyle == LayoutStyle.WATERFALLS_FLOW.getStyle()) {
                    return StudyHomeFragment.newInstance(item);
                } else if (item.viewStyle == LayoutStyle.CARTOON.getStyle() || item.tableId == 26) {
                    return DownloadListFragment.newInstance(item, true, false);
                } else {
                    return PictureHomeFragment.newInstance(item, true, false);
                }

            case 102:
                // Only the name and URL reach the web view; the rest of item is not passed.
                return DuoWebViewFrg.newInstance(item.name, item.getUrl());

            case 103:
                return UserVideoListFragment.newInstance(item, false);

            default:
                return null;
        }
    }

    /** 处理下载按钮点击事件 */
    public static void onSongDownloadClick(BaseListAdapter<CommonBean> adapter, View v,
                                           CommonBean album, PullAndLoadListView lv,
                                           Context ctx, PlayStateListener callback) {
        // The tag must hold the row position as a decimal integer string, since Integer.parseInt
        // throws NumberFormatException otherwise. A missing tag is ignored.
        if (v.getTag() == null) return;
        CommonBean item = adapter.getItem(Integer.parseInt(v.getTag().toString()));
        if (downloadSong(item, album, ctx, callback)) {
            lv.refreshItem(Integer.parseInt(v.getTag().toString()));
        }
    }

    /** 下载歌曲主流程 */
    public static boolean downloadSong(CommonBean item, CommonBean album, Context ctx, PlayStateListener callback) {
        // Returns false only for a null item. Every other call shows a toast, records the play and
        // returns true, which onSongDownloadClick uses to refresh the row.
        if (item == null) return false;

        ToastUtils2.showToast(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + item.name);
        // The listener is attached to the item before recordPlay runs, so the item handed to
        // StoryLocalManager already carries it.
        item.mediaSource = callback;
        StoryLocalManager.getInstance().recordPlay(ctx, item, album);
        return true;
    }

    /**
     * 处理下载按钮点击（切换下载状态）
     *
     * @param adapter 列表适配器
     * @param v       视图，用于获取tag
     * @param album   专辑信息
     * @param lv      列表视图
     * @param ctx     Activity上下文
     */
    public static void onDownloadToggleClick(BaseListAdapter<CommonBean> adapter, View v,
                                             CommonBean album, PullAndLoadListView lv, Activity ctx) {
        if (v.getTag() == null) return;
        int position = Integer.parseInt(v.getTag().toString());
        CommonBean item = adapter.getItem(position);

        if (toggleDownload(item, album, ctx)) {
            lv.refreshItem(position);
        }
    }

    /**
     * isChecked is read as the current downloaded state. If true, the item is removed from
     * favourites; if false, it is added with default settings. Either way a toast and a favourite
     * log entry are sent. album must be non-null because its tableId and frmPath feed the log.
     * Returns false only for a null item.
     */
    public static boolean toggleDownload(CommonBean item, CommonBean album, Activity ctx) {
        if (item == null) return false;

        if (item.isChecked) {
            StoryLocalManager.getInstance().removeFavorite(item);
            ToastUtils2.showToast(AppEnvironment.getStringRes(R.string.toast_downlaod_delete) + item.name);
            AnalysisLogger.sendFavoriteLog(item.tableId, album.tableId, false, album.frmPath);
        } else {
            StoryLocalManager.getInstance().addFavoriteDefault(ctx, item);
            ToastUtils2.showToast(AppEnvironment.getStringRes(R.string.toast_begin_download) + item.name);
            AnalysisLogger.sendFavoriteLog(item.tableId, album.tableId, true, album.frmPath);
        }
        // The flip comes after the branch, so the branch sees the old state; for example, an
        // unchecked item is added and ends up checked.
        item.isChecked = !item.isChecked; // 状态翻转
        return true;
    }

    /**
     * 处理关注按钮点击事件
     *
     * @param adapter 用户列表适配器
     * @param view    点击视图
     * @param listview 列表视图
     * @param act     Activity上下文
     */
    public static void onFollowClick(BaseListAdapter<DuoUser> adapter, View view,
                                     PullAndLoadListView listview, Activity act) {
        if (view.getTag() == null) {
            return;
        }
        final int position = Integer.parseInt(view.getTag().toString());
        final DuoUser item = adapter.getItem(position);

        // A null adapter item does nothing, with no login prompt and no refresh.
        if (item != null) {
            ContentActions.followUser(act, item.getUid(), new ResultCallback<Integer>() {
                @Override
                public Integer onResult(Integer isFollow, Object extras) {
                    // followUser sends null when the logged-in user is the target, so that case
                    // shows no toast and does not refresh the row.
                    if (isFollow == null) {
                        return 0;
                    }

                    // 1 means a follow succeeded and 0 means an unfollow succeeded; the row is
                    // refreshed in both cases. followUser does not use the value onResult returns.
                    if (isFollow == 1) {
                        ToastUtils2.showToastLong("关注成功");
                    } else if (isFollow == 0) {
                        ToastUtils2.showToastLong("取消关注成功");
                    }
                    listview.refreshItem(position);
                    return 0;
                }
            });
        }
    }

    public static void openDetail(CommonBean bean, CommonBean parent, Activity activity, String path) {
        if (bean == null) {
            return;
        }

        // Without a parent the root id falls back to 0. The bundle for every branch below is built
        // from path and this root id.
        int rootId = (null == parent) ? 0 : parent.rootId;

        // Codes 15 and 29 open a list fragment in the main area under a fixed tag. Every other
        // code launches a loading activity instead.
        if (bean.method == 15) {
            Fragment frag = Fragment.instantiate(
                    activity,
                    CartoonListFragment.class.getName(),
                    bean.buildBundle(path, rootId)
            );
            FragmentNavigator.showMainFragment(frag, "CartoonlistFrgN");
        } else if (bean.method == 29) {
            Fragment frag = Fragment.instantiate(
                    activity,
                    StudyListFragment.class.getName(),
                    bean.buildBundle(path, rootId)
            );
            FragmentNavigator.showMainFragment(frag, "studylistfrg");
        } else {
            // The UI controller from CacheDbHelper is stopped only on the activity path; the
            // fragment branches leave it running.
            CacheDbHelper.getUiController(activity).stop();
            Intent intent;
            // origin 1 selects PortraitCocosLoadingActivity; any other value selects
            // CocosLoadingActivity.
            if (bean.origin == 1) {
                intent = new Intent(activity, PortraitCocosLoadingActivity.class);
            } else {
                intent = new Intent(activity, CocosLoadingActivity.class);
            }
            intent.putExtras(bean.buildBundle(path, rootId));
            activity.startActivity(intent);

            // The game is saved after startActivity, stamped with the current time.
            // insertOrReplace overwrites a row with the same key, so reopening a game updates its
            // time rather than adding a row.
            Game game = Game.fromCommonBean(bean);
            game.time = System.currentTimeMillis();
            DatabaseManager.getInstance().getDaoSession().getGameDao().insertOrReplace(game);
        }
    }

    /** 判断是否是支持的内容类型 */
    public static boolean isSupportedType(int method) {
        // A plain lookup in set; for example, 4 gives true and 27 gives false.
        return set.contains(method);
    }

    /**
     * 关注用户操作
     *
     * @param activity 当前Activity
     * @param userId   被关注的用户ID
     * @param callback 结果回调（关注成功1，取消关注0）
     */
    public static void followUser(Activity activity, final long userId, final ResultCallback<Integer> callback) {
        // All work happens inside the requireLogin callback. A null user there ends the call
        // without notifying callback.
        UserManager.getInstance().requireLogin(activity, new ResultCallback<DuoUser>() {
            @Override
            public DuoUser onResult(DuoUser user, Object extras) {
                if (user == null) {
                    return null;
                }
                if (user.getUid() == userId) {
                    // 不能关注自己
                    if (callback != null) {
                        // Both arguments are null, which onFollowClick treats as no change.
                        callback.onResult(null, null);
                    }
                    return null;
                }
                // isFollowing decides the direction, so repeated calls alternate between unfollow
                // and follow.
                if (user.isFollowing(userId)) {
                    // 当前已关注，执行取消关注
                    user.unfollowUser(userId, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                // After a successful unfollow the callback receives 0, then a
                                // TimedFlagEvent with false is posted for the target id.
                                callback.onResult(0, null);
                            }
                            EventBus.getDefault().post(new ProgressEvents.TimedFlagEvent(userId, false));
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // On failure only a toast appears and callback is never called, so
                            // callers get no result for failed requests.
                            ToastUtils2.showToastLong("取消关注失败，错误代码：" + errorCode);
                        }
                    });
                } else {
                    // 当前未关注，执行关注
                    user.followUser(userId, new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                // A successful follow reports 1 and then posts the event with
                                // true.
                                callback.onResult(1, null);
                            }
                            EventBus.getDefault().post(new ProgressEvents.TimedFlagEvent(userId, true));
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            ToastUtils2.showToastLong("关注失败，错误代码：" + errorCode);
                        }
                    });
                }
                return null;
            }
        });
    }
}
