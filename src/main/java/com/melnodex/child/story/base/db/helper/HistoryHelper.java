/*
 * Reads and writes history rows through a greenDAO HisDataDao, each query ordered newest
 * CreateTime first with a fixed or caller-given limit, and turns rows into CommonBean lists with
 * convertToBeans. addHistory writes type 2 rows built from the album and PlaybackState, recordPlay
 * writes type 1 or 11 rows, and each insert is followed by an EventBus event; deleteBeans posts a
 * different event. getRecentPlays, getByRoot and getByRid read only types 1 and 11.
 */
package com.melnodex.child.story.base.db.helper;

import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import history.HistoryRecord;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class HistoryHelper extends DaoDbHelper<Long, HistoryRecord, HisDataDao> {

    public HistoryHelper(HisDataDao dao) {
        super(dao);
    }

    /**
     * Newest 20 rows of any type.
     */
    public List<HistoryRecord> getRecent() {
        return dao.queryBuilder().orderDesc(HisDataDao.Properties.CreateTime).limit(20).list();
    }

    public List<HistoryRecord> getRecentAlbums() {
        return getByType(2);
    }

    public List<HistoryRecord> getByType(int historyType) {
        return dao.queryBuilder().where(HisDataDao.Properties.HisType.eq(Integer.valueOf(historyType))).orderDesc(HisDataDao.Properties.CreateTime).limit(50).list();
    }

    public List<HistoryRecord> getRecentPlays(int maxSize) {
        return dao.queryBuilder().where(HisDataDao.Properties.HisType.in(Integer.valueOf(1), Integer.valueOf(11))).orderDesc(HisDataDao.Properties.CreateTime).limit(maxSize).list();
    }

    public List<HistoryRecord> getByRoot(int rootId, int maxSize) {
        QueryBuilder<HistoryRecord> queryBuilder = dao.queryBuilder();
        return queryBuilder.where(queryBuilder.and(HisDataDao.Properties.HisType.in(Integer.valueOf(1), Integer.valueOf(11)), HisDataDao.Properties.RootId.eq(Integer.valueOf(rootId)))).orderDesc(HisDataDao.Properties.CreateTime).limit(maxSize).list();
    }

    public List<HistoryRecord> getByRid(int rid, int maxSize) {
        QueryBuilder<HistoryRecord> queryBuilder = dao.queryBuilder();
        return queryBuilder.where(queryBuilder.and(HisDataDao.Properties.HisType.in(Integer.valueOf(1), Integer.valueOf(11)), HisDataDao.Properties.Rid.eq(Integer.valueOf(rid)))).orderDesc(HisDataDao.Properties.CreateTime).limit(maxSize).list();
    }

    /**
     * The newest rows (at most 50) of one history type as beans, e.g. 2 for album history.
     */
    public PagedList<CommonBean> getHistory(int historyType) {
        return convertToBeans(getByType(historyType));
    }

    public PagedList<CommonBean> getPlayedBeans(int maxSize) {
        return convertToBeans(getRecentPlays(maxSize));
    }

    public PagedList<CommonBean> getBeansByRoot(int rootId, int maxSize) {
        return convertToBeans(getByRoot(rootId, maxSize));
    }

    public PagedList<CommonBean> getBeansByRid(int rid, int maxSize) {
        return convertToBeans(getByRid(rid, maxSize));
    }

    /**
     * A rootId of zero or less returns an empty list without a query; otherwise the three newest
     * rows for that root, of any type.
     */
    public PagedList<CommonBean> getRecentByRoot(int rootId) {
        if (rootId <= 0) {
            return new PagedList<>();
        }
        return convertToBeans(dao.queryBuilder().where(HisDataDao.Properties.RootId.eq(Integer.valueOf(rootId))).orderDesc(HisDataDao.Properties.CreateTime).limit(3).list());
    }

    /**
     * Both modes match the Rid column: byRid uses each bean's tableId, otherwise its guid parsed
     * as an int, so a non-numeric guid throws NumberFormatException before anything is deleted.
     * The closed event is posted only after the delete.
     */
    public void deleteBeans(ArrayList<CommonBean> list, boolean byRid) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CommonBean bean = list.get(i);
            ids.add(Integer.valueOf(byRid ? bean.tableId : Integer.parseInt(bean.guid)));
        }
        dao.queryBuilder().where(HisDataDao.Properties.Rid.in(ids)).buildDelete().executeDeleteWithoutDetachingEntities();
        EventBus.getDefault().post(new BeanEventFlags.ClosedEvent());
    }

    /**
     * Takes the 20 newest rows of root 49 whose parent id is not "-1", "0" or empty (both
     * conditions must hold), then keeps the first row for each media id until three are kept.
     * Media ids a, a, b, c, d give the rows for a, b and c.
     */
    public PagedList<CommonBean> getRecentDistinct() {
        QueryBuilder<HistoryRecord> queryBuilder = dao.queryBuilder();
        List<HistoryRecord> beans = queryBuilder.where(HisDataDao.Properties.RootId.eq(Integer.valueOf(49)), HisDataDao.Properties.ParentId.notIn("-1", "0", "")).orderDesc(HisDataDao.Properties.CreateTime).limit(20).list();
        List<HistoryRecord> disBeans = new ArrayList<>();
        HashSet<String> mediaIds = new HashSet<>();
        for (int i = 0; i < beans.size(); i++) {
            HistoryRecord item = beans.get(i);
            if (!mediaIds.contains(item.getMediaId())) {
                mediaIds.add(item.getMediaId());
                disBeans.add(item);
                if (disBeans.size() >= 3) {
                    break;
                }
            }
        }
        return convertToBeans(disBeans);
    }

    /**
     * Nothing is recorded while the current book's frmPath is "testplay". For mBookId below 3 the
     * album bean is copied; otherwise the bean is built from PlaybackState, which needs mCurBook
     * to be non-null. The record gets type 2 plus the album's title and tableId.
     */
    public void addHistory(CommonBean albumBean) {
        if (PlaybackState.mCurBook != null && TextUtils.equals(PlaybackState.mCurBook.frmPath, "testplay")) {
            return;
        }
        CommonBean book = new CommonBean();
        if (PlaybackState.mBookId < 3) {
            book = CommonBean.copy(albumBean);
        } else {
            book.tableId = PlaybackState.mBookId;
            book.title = PlaybackState.mBookTitle;
            book.imageUrl = PlaybackState.mCurBook.imageUrl;
            book.playCount = PlaybackState.mCurBook.playCount;
            book.childNum = PlaybackState.mCurBook.childNum;
        }
        book.method = 1;
        HistoryRecord rec = HistoryRecord.fromBeanFull(book, 2, albumBean.title,
                albumBean.tableId);
        insert(rec);
        EventBus.getDefault().post(new BeanEventFlags.FlaggedBeanEvent());
    }

    /**
     * Type 1 is stored when the target has a positive tableId, type 11 when the album copy is
     * stored instead; the event carries the bean actually stored.
     */
    public void recordPlay(CommonBean targetBean, CommonBean albumBean) {
        if (targetBean == null) {
            return;
        }

        final int hisType;
        CommonBean book = targetBean;
        if (targetBean.tableId <= 0) {
            // no own id: record a copy of the album instead
            book = CommonBean.copy(albumBean);
            hisType = 11;
        } else {
            hisType = 1;
        }
        // Covers a null copy of the album; no row and no event follow.
        if (book == null) {
            return;
        }
        HistoryRecord rec = HistoryRecord.fromBeanWithType(book, hisType);
        insert(rec);
        EventBus.getDefault().post(new BeanEventFlags.FlaggedBeanEvent(book));
    }

    /**
     * A null or empty list gives an empty PagedList; otherwise each record is converted in the
     * list's order, so query order is kept.
     */
    public static PagedList<CommonBean> convertToBeans(List<HistoryRecord> list) {
        PagedList<CommonBean> beans = new PagedList<>();
        if (null == list || list.size() <= 0) {
            return beans;
        }

        for (HistoryRecord rec : list) {
            beans.add(HistoryRecord.toCommonBean(rec));
        }

        return beans;
    }
}
