/*
 * Keeps each user's favourite videos as UserFavVideo rows keyed by uid and video, written through
 * the inherited dao and DaoDbHelper's insert and insertList. Beans become rows through
 * UserFavVideo.fromBean with the uid attached, and rows become beans through getBean. Reads return
 * video ids newest CreateAt first or a membership test. Query and delete failures are caught, so
 * callers get an empty list, false, or no change instead of an exception.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.child.story.data.Callbacks.ResultCallback;
import favorite.UserFavVideo;
import org.greenrobot.greendao.query.QueryBuilder;

public class FavVideoHelper extends DaoDbHelper<Void, UserFavVideo, UserFavVideoSheetDao> {

    public FavVideoHelper(UserFavVideoSheetDao dao) {
        super(dao);
    }

    private List<CommonBean> toBeanList(List<UserFavVideo> list) {
        return convertToBeans(list, null);
    }

    private List<UserFavVideo> toFavItems(long uid, List<CommonBean> list) {
        return buildFavItems(uid, list, null);
    }

    /**
     * Rows whose getBean() is null are dropped; the callback sees each kept bean before it is
     * added, and its return value is ignored here.
     */
    private List<CommonBean> convertToBeans(List<UserFavVideo> list, ResultCallback<CommonBean> resultCallback) {
        List<CommonBean> items = new ArrayList<>();
        for (UserFavVideo item : list) {
            CommonBean bean = item.getBean();
            if (bean != null) {
                if (resultCallback != null) {
                    resultCallback.onResult(bean, null);
                }
                items.add(bean);
            }
        }
        return items;
    }

    /**
     * A null list gives an empty list, and a null from fromBean drops that bean; the callback's
     * return value takes the place of the built row.
     */
    private List<UserFavVideo> buildFavItems(long uid, List<CommonBean> list, ResultCallback<UserFavVideo> callback) {
        List<UserFavVideo> items = new ArrayList<>();
        if (list != null) {
            for (CommonBean bean : list) {
                UserFavVideo item = UserFavVideo.fromBean(uid, bean);
                if (item != null) {
                    if (callback != null) {
                        item = callback.onResult(item, null);
                    }
                    items.add(item);
                }
            }
        }
        return items;
    }

    public UserFavVideoSheetDao getDao() {
        return dao;
    }

    public List<CommonBean> getFavBeans(long uid) {
        return null;
    }

    /**
     * Ids come newest CreateAt first; if the query throws, the empty list is returned.
     */
    public List<Integer> getVids(long uid) {
        List<UserFavVideo> retItem = new ArrayList<>();
        List<Integer> vids = new ArrayList<>();
        try {
            retItem = dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid)).orderDesc(UserFavVideoSheetDao.Properties.CreateAt).list();
            if (retItem != null) {
                for (UserFavVideo item : retItem) {
                    vids.add((int) item.getVid());
                }
            }
        } catch (Exception e) {
        }
        return vids;
    }

    public void addVid(long uid, int vid) {
        UserFavVideo item = new UserFavVideo();
        item.setUid(uid);
        item.setVid(vid);
        insert(item);
    }

    /**
     * If fromBean rejects the bean, nothing is inserted.
     */
    public void addBean(long uid, CommonBean bean) {
        UserFavVideo item = UserFavVideo.fromBean(uid, bean);
        if (item != null) {
            insert(item);
        }
    }

    public void addBeans(long uid, List<CommonBean> list) {
        insertList(toFavItems(uid, list));
    }

    /**
     * True when at least one row matches both uid and vid; a query failure reads as false.
     */
    public boolean isFav(long uid, int vid) {
        try {
            QueryBuilder<UserFavVideo> qb = dao.queryBuilder();
            List<UserFavVideo> retItem = qb.where(qb.and(UserFavVideoSheetDao.Properties.Uid.eq(uid), UserFavVideoSheetDao.Properties.Vid.eq(vid))).list();
            return retItem != null && retItem.size() > 0 && retItem.get(0) != null;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * The callback sets uid on every built row. All of the user's rows are deleted before the new
     * ones go in; if the delete throws, nothing is inserted and the old rows stay. Entities
     * already loaded are not detached from the DAO's cache.
     */
    public void replaceFavs(final long uid, List<CommonBean> items) {
        final List<UserFavVideo> list = buildFavItems(uid, items, new ResultCallback<UserFavVideo>() {
            @Override
            public UserFavVideo onResult(UserFavVideo value, Object state) {
                value.setUid(uid);
                return value;
            }
        });
        try {
            dao.queryBuilder().where(UserFavVideoSheetDao.Properties.Uid.eq(uid)).buildDelete().executeDeleteWithoutDetachingEntities();
            insertList(list);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes every row with this uid and vid, so duplicates added by addVid all go at once;
     * failures are ignored.
     */
    public void removeVid(long uid, int vid) {
        try {
            QueryBuilder<UserFavVideo> qb = dao.queryBuilder();
            qb.where(qb.and(UserFavVideoSheetDao.Properties.Uid.eq(uid), UserFavVideoSheetDao.Properties.Vid.eq(vid))).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

}
