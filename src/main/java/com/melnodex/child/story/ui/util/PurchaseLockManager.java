/*
 * Keeps the lock flag of Game and GameDownload database rows in line with a server purchase list,
 * driven by EventBus events. The constructor registers the instance, and unregister must be called
 * to release it. A sticky SeekEvent triggers a buy-list request whose cached and remote results
 * both pass through applyBuyList; that unlocks rows whose id is in the list and locks the rest. A
 * BufferEvent locks all such rows. Only rows with Vip above 0 are touched, and any change is
 * announced with ResumeEvent for games and PauseEvent for downloads.
 */
package com.melnodex.child.story.ui.util;

import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.greendao.GameDao;
import com.melnodex.child.story.base.db.greendao.GameDownloadDao;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.BuyListBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.messagemgr.events.ListEvents.IntegerListEvent;
import com.melnodex.child.story.messagemgr.events.ListEvents.PauseEvent;
import com.melnodex.child.story.messagemgr.events.ListEvents.ResumeEvent;
import com.melnodex.child.story.messagemgr.events.ListEvents.StopEvent;
import com.melnodex.child.story.messagemgr.events.ProgressEvents.BufferEvent;
import com.melnodex.child.story.messagemgr.events.ProgressEvents.SeekEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONObject;

/**
 * Handles lock state of Game and GameDownload records
 */
public class PurchaseLockManager {
    /**
     * Registering here delivers a pending sticky SeekEvent right away, so a request may start as
     * soon as the object is built.
     */
    public PurchaseLockManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Parses the response into BuyListBean and collects the purchased ids. A null response or an
     * empty data list returns before any event is posted or row is changed, so existing locks stay
     * as they are.
     */
    private void applyBuyList(JSONObject jsonObj) {
        if (jsonObj == null) return;

        //parse json to Bean
        Gson gson = GsonHelper.getGson();
        BuyListBean buyListBean = gson.fromJson(jsonObj.toString(), BuyListBean.class);
        List<BuyListBean.Data> vipList = buyListBean.getData();
        if (vipList == null || vipList.size() == 0) {
            return;
        }
        List<Integer> buyedIdList = new ArrayList<>();
        for (BuyListBean.Data data : vipList) {
            buyedIdList.add(data.getId());
        }
        // Every received id list is broadcast before the database is updated.
        EventBus.getDefault().post(new IntegerListEvent(buyedIdList));
        // Update lock state of games and downloads
        boolean updateGame = updateGameLocks(buyedIdList);
        // Both tables are updated regardless of the result for games, and each result decides its
        // own event.
        boolean updateDownload = updateDownloadLocks(buyedIdList);
        if (updateGame) {
            EventBus.getDefault().post(new ResumeEvent());
        }
        if (updateDownload) {
            EventBus.getDefault().post(new PauseEvent());
        }
    }

    /**
     * Does a linear scan. Each Integer is unboxed and widened to long, so the check compares
     * values, not references.
     */
    public boolean containsId(List<Integer> buyedIdList, long id) {
        for (int i = 0; i < buyedIdList.size(); i++) {
            if (buyedIdList.get(i) == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns rows whose Vip is greater than 0, newest Time first.
     */
    public List<GameDownload> queryNonVipDownloads() {
        QueryBuilder<GameDownload> queryBuilder = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().queryBuilder();
        return queryBuilder.where(GameDownloadDao.Properties.Vip.gt(0)).orderDesc(GameDownloadDao.Properties.Time).list();
    }

    public List<Game> queryNonVipGames() {
        QueryBuilder<Game> queryBuilder = DatabaseManager.getInstance().getDaoSession().getGameDao().queryBuilder();
        return queryBuilder.where(GameDao.Properties.Vip.gt(0)).orderDesc(GameDao.Properties.Time).list();
    }

    /**
     * Sets lock to 1 on every matching download and writes them back in one transaction. It
     * returns false when there was nothing to change.
     */
    public boolean lockAllDownloads() {
        List<GameDownload> downloadList = queryNonVipDownloads();
        if (CollectionUtil.isEmpty(downloadList))
            return false;
        for (GameDownload item : downloadList) {
            item.setLock(1);
        }
        DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().insertOrReplaceInTx(downloadList);
        return true;
    }

    /**
     * Each matching row gets lock 0 if its id is in the list and lock 1 otherwise. For example,
     * with the list [5, 9], row 9 is unlocked and row 7 is locked. An empty id list or no matching
     * rows returns false without writing.
     */
    public boolean updateDownloadLocks(List<Integer> buyedIdList) {
        if (CollectionUtil.isEmpty(buyedIdList))
            return false;
        List<GameDownload> downloadList = queryNonVipDownloads();
        if (CollectionUtil.isEmpty(downloadList))
            return false;
        for (GameDownload item : downloadList) {
            int lock = containsId(buyedIdList, item.id) ? 0 : 1;
            item.setLock(lock);
        }
        DatabaseManager.getInstance().getDaoSession().getGameDownloadDao().insertOrReplaceInTx(downloadList);
        return true;
    }

    /**
     * Sets lock to 1 on every matching game and writes them back in one transaction. It returns
     * false when there was nothing to change.
     */
    public boolean lockAllGames() {
        List<Game> gameList = queryNonVipGames();
        if (CollectionUtil.isEmpty(gameList))
            return false;
        for (Game item : gameList) {
            item.setLock(1);
        }
        DatabaseManager.getInstance().getDaoSession().getGameDao().insertOrReplaceInTx(gameList);
        return true;
    }

    /**
     * Applies the same rule as updateDownloadLocks to the Game table.
     */
    public boolean updateGameLocks(List<Integer> buyedIdList) {
        if (CollectionUtil.isEmpty(buyedIdList))
            return false;
        List<Game> gameList = queryNonVipGames();
        if (CollectionUtil.isEmpty(gameList))
            return false;
        for (Game item : gameList) {
            int lock = containsId(buyedIdList, item.id) ? 0 : 1;
            item.setLock(lock);
        }
        DatabaseManager.getInstance().getDaoSession().getGameDao().insertOrReplaceInTx(gameList);
        return true;
    }

    /**
     * Because the subscription is sticky, it also receives a SeekEvent posted before registration,
     * and it runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgLogin(SeekEvent event) {
        List<Game> gameList = queryNonVipGames();
        List<GameDownload> downloadList = queryNonVipDownloads();
        // When neither table has rows with Vip above 0, nothing can change, so no request is made.
        if (CollectionUtil.isEmpty(gameList) && CollectionUtil.isEmpty(downloadList)) {
            return;
        }

        // Requests the buy list with the arguments 0, 30 and "27". The cached result and the
        // remote result are each applied, and errors are ignored.
        RequestParams params = ServerApi.getBuyList(0, 30, "27");
        JsonRequestFactory.createJsonObjectRequest()
                .enqueueCacheable(params, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        applyBuyList(jsonObject);
                    }
                }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject jsonObject) {
                        applyBuyList(jsonObject);
                    }
                }, new NetworkCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult httpResult) {

                    }
                });

    }

    /**
     * Locks every row with Vip above 0 in both tables and posts the same per-table events as
     * applyBuyList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgLogout(BufferEvent event) {
        boolean updateGame = lockAllGames();
        boolean updateDownload = lockAllDownloads();
        if (updateGame) {
            EventBus.getDefault().post(new ResumeEvent());
        }
        if (updateDownload) {
            EventBus.getDefault().post(new PauseEvent());
        }
        // StopEvent is posted once when either table changed.
        if (updateGame || updateDownload) {
            EventBus.getDefault().post(new StopEvent());
        }
    }

    /**
     * A null bean gives an empty suffix; otherwise the suffix is "_" plus tableId, so tableId 12
     * gives "_12".
     */
    public static String getBeanSuffix(CommonBean bean) {
        if (bean == null) {
            return "";
        }
        if (bean.tableId != 30000059) { // this id gets no suffix
            return "_" + bean.tableId;
        } else {
            return "";
        }
    }

    /**
     * Must be called when the manager is discarded, or EventBus keeps this instance registered and
     * keeps delivering events to it.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
