/*
 * Stores PlayHistory rows through ChildDataDao and picks the current one from the first five rows,
 * matching against the id held by ChildManager.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.child.story.base.db.greendao.ChildDataDao;
import com.melnodex.child.story.ui.util.child.ChildManager;

import history.PlayHistory;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ChildDataHelper extends DaoDbHelper<Long, PlayHistory, ChildDataDao> {

    public ChildDataHelper(ChildDataDao dao) {
        super(dao);
    }

    public void insertChild(PlayHistory data){
        insert(data);
    }

    public List<PlayHistory> getRecentChildren() {
        QueryBuilder<PlayHistory> queryBuilder = dao.queryBuilder();

        // Sorting is ascending by CreateTimeMil, so the five earliest-created rows come back,
        // oldest first.
        return queryBuilder.orderAsc(ChildDataDao.Properties.CreateTimeMil).
                limit(5). /*最多显5个孩子*/
                list();
    }

    public PlayHistory getCurrentChild(){
        List<PlayHistory> lst = getRecentChildren();
        if (lst == null || lst.size() == 0) {
            return null;
        }

        // A chosen id of 0 is treated as no choice, and the first row is used.
        long chosenId = ChildManager.getChosenId();
        if(chosenId == 0){
            return lst.get(0);
        }

        // The match is against getTime(), not a row id. If the chosen value is not among these
        // five rows, the first row is returned.
        for (PlayHistory item : lst) {
            if(item.getTime() == chosenId){
                return item;
            }
        }

        return lst.get(0);
    }
}
