/*
 * Stores StoryRecord rows for downloaded items, queried by Rid or ParentId. Save paths convert
 * each CommonBean with StoryRecord.fromCommonBean and insert-or-replace through the base helper.
 * Delete paths gather tableIds and remove matching rows in one delete statement. deleteDownloads
 * also updates StoryLocalManager's category 2 data first. getPendingDownloads and getSummary
 * report rows with Download 0 and RequestType 16.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.mgr.StoryLocalManager;

import history.StoryRecord;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownDataHelper extends DaoDbHelper<Long, StoryRecord, DownDataDao> {

    public DownDataHelper(DownDataDao dao) {
        super(dao);
    }

    @Override
    public void insertList(List<StoryRecord> beans) {
        super.insertList(beans);
    }

    public void deleteDownloads(List<CommonBean> commonBeans) {
        // A null or empty list returns before StoryLocalManager is touched.
        if (commonBeans == null || commonBeans.size() == 0) {
            return;
        }

        ArrayList<Integer> rids = new ArrayList<Integer>();
        for (int i = 0; i < commonBeans.size(); ++i) {
            rids.add(commonBeans.get(i).tableId);
        }
        StoryLocalManager dbMgr = StoryLocalManager.getInstance();
        // The manager's categories and count are updated before the rows are deleted below.
        dbMgr.removeFromCategories(commonBeans, 2);
        // 重置本地歌曲数目
        dbMgr.refreshCategoryCount(2);

        QueryBuilder<StoryRecord> qb = dao.queryBuilder();
        qb.where(DownDataDao.Properties.Rid.in(rids)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByRids(List<CommonBean> commonBeans) {

        ArrayList<Integer> rids = new ArrayList<Integer>();
        for (int i = 0; i < commonBeans.size(); ++i) {
            // Null entries are skipped; the list itself must not be null.
            if(commonBeans.get(i) == null){continue;};
            rids.add(commonBeans.get(i).tableId);
        }

        QueryBuilder<StoryRecord> qb = dao.queryBuilder();
        qb.where(DownDataDao.Properties.Rid.in(rids)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteByParentIds(ArrayList<Integer> rids) {
        QueryBuilder<StoryRecord> qb = dao.queryBuilder();
        // Removes every record whose ParentId matches, whether or not its download finished.
        qb.where(DownDataDao.Properties.ParentId.in(rids)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Every stored download row, finished or not.
     */
    public List<StoryRecord> getAllRecords() {
        return dao.loadAll();
    }

    public List<StoryRecord> getPendingDownloads() {
        QueryBuilder<StoryRecord> queryBuilder = dao.queryBuilder();
        // Pending means Download is 0 and RequestType is 16, the same value DownCollDataHelper
        // uses for REQUEST_TYPE_VIDEO.
        return queryBuilder.where(
                queryBuilder.and(
                        DownDataDao.Properties.Download.eq(0),
                        DownDataDao.Properties.RequestType.eq(16)
                )).list();
    }

    public int getStatusByRid(int id) {
        StoryRecord record = this.getByRid(id);
        // Level is returned only when the record's Kind equals the requested id; otherwise the
        // result is -1.
        if (record != null && record.getKind() == id) {
            return record.getLevel();
        }
        return -1;
    }

    public StoryRecord getByRid(int id) {
        // Never returns null: a miss yields an empty StoryRecord, and with several matches the
        // first one wins.
        List<StoryRecord> list = dao.queryBuilder().where(DownDataDao.Properties.Rid.eq(id)).list();
        if (list == null || list.size() == 0)
            return new StoryRecord();
        else
            return list.get(0);
    }

    public List<StoryRecord> getByParentId(int id) {
        // Only finished rows (Download 1) under this parent are returned.
        return dao.queryBuilder().where(DownDataDao.Properties.ParentId.eq(id), DownDataDao.Properties.Download.eq(1)).list();
    }

    public void insertBean(CommonBean bean) {
        insert(StoryRecord.fromCommonBean(bean));
    }

    public void saveDownloads(List<CommonBean> commonBeans) {
        if (commonBeans == null || commonBeans.size() == 0) {
            return;
        }
        List<StoryRecord> dbBeans = new ArrayList<StoryRecord>();
        // Every bean is converted first, and then all are stored in one batch.
        for (CommonBean bean : commonBeans) {
            dbBeans.add(StoryRecord.fromCommonBean(bean));
        }
        insertList(dbBeans);
    }

    public CommonBeanWrapper getSummary() {
        List<StoryRecord> pendings = getPendingDownloads();
        if (pendings == null || pendings.size() <= 0) {
            return null;
        }
        CommonBeanWrapper wrapper = new CommonBeanWrapper();
        // Duration is fixed at 1 and the total is the pending count; subtitle and name come from
        // the first pending row's file name and artist.
        wrapper.setDuration(1);
        wrapper.setTotal(pendings.size());
        wrapper.subtitle = pendings.get(0).getFileName();
        wrapper.name = pendings.get(0).getArtist();
        return wrapper;
    }
}
