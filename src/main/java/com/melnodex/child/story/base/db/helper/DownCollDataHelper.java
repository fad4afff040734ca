/*
 * Keeps CollectedStory rows that summarise collections of downloaded children, plus an in-memory
 * registry of child ids already counted under each key. addChildToCollection and
 * addChildrenToCollection register ids first and only then raise the row's SourceType, creating
 * the row if missing. markDownloaded removes the id and moves one unit from SourceType to Rank.
 * resetDownloadingNums deletes rows whose DownloadingNums is at most zero and sets Rank to 0 on
 * the rest. The registry exists only in this object and is emptied by init.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.data.CommonBean;

import history.CollectedStory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DownCollDataHelper extends DaoDbHelper<Long, CollectedStory, DownCollDataDao> {

    public static final int REQUEST_TYPE_VIDEO = 16;
    /**
     * Keys are whatever callers pass as type: the parent's tableId in the add paths, and the row's
     * Kind in markDownloaded. Using sets makes re-adding an id a no-op.
     */
    private HashMap<Integer, HashSet<Integer>> idsByType = new HashMap<>();

    private void addPending(int type, int id) {
        HashSet<Integer> e = idsByType.get(type);
        if (e == null) {
            e = new HashSet<>();
            idsByType.put(type, e);
        }
        e.add(id);
    }

    /**
     * 如果存在则移出列表
     */
    private boolean removeIdIfPresent(int type, int id) {
        // Returns true only when the id was registered and has now been removed; callers use this
        // so that one child is counted at most once.
        if (containsId(type, id)) {
            removeId(type, id);
            return true;
        }
        return false;
    }

    private boolean containsId(int type, int id) {
        HashSet<Integer> e;
        if ((e = idsByType.get(type)) != null) {
            return e.contains(id);
        }
        return false;
    }

    private void removeId(int type, int id) {
        HashSet<Integer> e;
        if ((e = idsByType.get(type)) != null) {
            e.remove(id);
        }
    }

    /**
     * Returns false for an id already registered under this key; for example, addId(7, 3) returns
     * true the first time and false after that.
     */
    public boolean addId(int type, int id) {
        if (containsId(type, id)) {
            return false;
        }
        addPending(type, id);
        return true;
    }

    public DownCollDataHelper(DownCollDataDao dao) {
        super(dao);
    }

    /**
     * Starts a fresh pending-children count, before default collections are seeded.
     */
    public void init() {
        idsByType.clear();
    }

    public void resetDownloadingNums(ArrayList<Integer> rids) {
        QueryBuilder<CollectedStory> qb = dao.queryBuilder();
        // Step one deletes rows for these rids whose DownloadingNums is at most 0. Because
        // entities are not detached, cached copies of deleted rows can stay in the session's
        // identity cache.
        qb.where(DownCollDataDao.Properties.Rid.in(rids), //
                DownCollDataDao.Properties.DownloadingNums.le(0)).buildDelete().executeDeleteWithoutDetachingEntities();

        // Step two loads the rows that survived, sets their Rank to 0 and writes them back as one
        // batch.
        List<CollectedStory> dbbeans = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.in(rids)).list();
        if (dbbeans != null && dbbeans.size() > 0) {
            for (int i = 0; i < dbbeans.size(); ++i) {
                CollectedStory p = dbbeans.get(i);
                p.setRank(0);
            }
            insertList(dbbeans);
        }
    }

    private static final int LIMIT = 20;

    public List<CollectedStory> getEmptyCollections() {
        QueryBuilder<CollectedStory> queryBuilder = dao.queryBuilder();
        // Returns rows whose ChildNum is above zero, newest CreateTime first; rows with zero or
        // negative ChildNum are left out.
        return queryBuilder.where(DownCollDataDao.Properties.ChildNum.gt(0)).
                orderDesc(DownCollDataDao.Properties.CreateTime).
                list();
    }

    public List<CollectedStory> getCollectionsByType(int type) {
        QueryBuilder<CollectedStory> queryBuilder = dao.queryBuilder();

        // Uses the same ChildNum filter and order as above, narrowed to rows whose CollType equals
        // type.
        return queryBuilder.where(queryBuilder.and(
                DownCollDataDao.Properties.CollType.eq(type),
                DownCollDataDao.Properties.ChildNum.gt(0)
        )).
                orderDesc(DownCollDataDao.Properties.CreateTime).
                list();
    }

    public void deleteAllCollections() {
        super.deleteAll();
    }

    public void removeBeans(List<CommonBean> commonBeans) {
        ArrayList<Integer> rids = new ArrayList<>();
        // Null beans are skipped. The remaining tableIds are used first to delete children by
        // parent id through the history helper, then to reset these collection rows.
        for (int i = 0; i < commonBeans.size(); ++i) {
            CommonBean bean = commonBeans.get(i);
            if (bean == null) {
                continue;
            }
            ;
            rids.add(commonBeans.get(i).tableId);
        }
        DatabaseManager.getInstance().getHistoryHelper().deleteByParentIds(rids);
        resetDownloadingNums(rids);
    }

    public void addChildToCollection(CommonBean parentbean, CommonBean rel_bean) {
        if (parentbean == null || rel_bean == null) {
            return;
        }

        // The registry key is the parent's tableId; a child already registered stops here, before
        // any database read, so the count is not raised twice.
        if (!addId(parentbean.tableId, rel_bean.tableId)) {
            return;
        }

        // unique() expects at most one row per Rid; with more than one match greenDAO throws.
        CollectedStory exist = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(parentbean.tableId))
                .unique();

        if (exist != null) {
            // SourceType counts the children still pending; adding one child raises it by one.
            exist.setSourceType(exist.getSourceType() + 1);
            insert(exist);
        } else {
            // A new row gets type 2 when the child's method equals REQUEST_TYPE_VIDEO (16), and 3
            // otherwise; it starts with Rank 0 and one pending child.
            CollectedStory dbAlbum = CollectedStory.fromCommonBean(parentbean,
                    ( rel_bean.method == REQUEST_TYPE_VIDEO
                            ? 2 : 3));
            dbAlbum.setRank(0);
            dbAlbum.setSourceType(1);
            insert(dbAlbum);
        }
    }

    public void addChildrenToCollection(CommonBean parentbean, List<CommonBean> rel_beans) {
        if (parentbean == null || rel_beans == null || rel_beans.size() == 0) {
            return;
        }
        int count = 0;
        // Only newly registered ids are counted; if 4 beans are passed and 1 was already
        // registered, count is 3.
        for (CommonBean bean : rel_beans) {
            if (!addId(parentbean.tableId, bean.tableId)) {
                continue;
            }
            count++;
        }
        // 没有新加入的子项则无需更新
        if (count == 0) {
            return;
        }

        CollectedStory exist = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(parentbean.tableId))
                .unique();
        if (exist != null) {
            // 更新
            exist.setSourceType(exist.getSourceType() + count);
            insert(exist);
        } else {
            //新增
            CollectedStory dbAlbum = CollectedStory.fromCommonBean(parentbean, 2);
            dbAlbum.setRank(0);
            dbAlbum.setSourceType(count);
            insert(dbAlbum);
        }
    }

    public void markDownloaded(CommonBean rel_bean) {
        if (rel_bean == null) {
            return;
        }

        // The row is found by the child's guid, while the registry is checked with the row's Kind
        // and the child's tableId. If the id was not pending, the row is left unchanged, so
        // repeated calls for one child count once.
        CollectedStory exist = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(rel_bean.guid))
                .unique();
        if (exist != null) {
            if ( !removeIdIfPresent(exist.getKind(), rel_bean.tableId)) {
                return;
            }
            ;

            // One unit moves from pending to finished: Rank 2 and SourceType 3 become 3 and 2, and
            // the saved time is stamped.
            exist.setRank(exist.getRank() + 1);
            exist.setSourceType(exist.getSourceType() - 1);
            exist.setSavedTime(System.currentTimeMillis());
            insert(exist);
        }
    }

    public void updateCount(CommonBean albumBean, int downloadMarker, int dbStoryMarker) {
        if (albumBean == null) {
            return;
        }

        CollectedStory exist = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(albumBean.tableId))
                .unique();

        if (exist != null) {
            // With Rank 3 and downloadMarker -3, childNum becomes 0 and the reset path runs. With
            // downloadMarker +1 it becomes 4, and the row is rebuilt from albumBean, which now
            // carries that count. When no row matches, nothing changes.
            int count = exist.getRank() + downloadMarker;
            if ((albumBean.childNum = count) <= 0) {
                ArrayList<Integer> rids = new ArrayList<>();
                rids.add(albumBean.tableId);
                resetDownloadingNums(rids);
            } else {
                CollectedStory dbAlbum = CollectedStory.fromCommonBean(albumBean,dbStoryMarker);
                insert(dbAlbum);
            }
        }
    }

    public void deleteByRid(int rid) {
        QueryBuilder<CollectedStory> qb = dao.queryBuilder();
        qb.where(DownCollDataDao.Properties.Rid.eq(rid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void insertCollection(CommonBean commonBean, int type, int num ) {
        if (commonBean == null) {
            return;
        }

        CollectedStory dbAlbum = CollectedStory.fromCommonBean(commonBean, type);
        // Only type 2 overrides SourceType with num; other types keep whatever fromCommonBean
        // sets.
        if(type == 2) {
            dbAlbum.setSourceType(num);
        }

        insert(dbAlbum);
    }

}
