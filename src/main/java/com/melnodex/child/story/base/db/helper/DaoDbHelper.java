/*
 * Base for the table helpers: it holds one greenDAO DAO and wraps its delete, delete-all and
 * insert-or-replace calls. Any exception is caught, logged at debug level and swallowed, so
 * callers get no return value or exception when a write fails.
 */
package com.melnodex.child.story.base.db.helper;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * Type parameters are key, entity, DAO, which is the reverse of AbstractDao's own entity-then-key
 * order.
 */
public abstract class DaoDbHelper<K, H, T extends AbstractDao<H, K>> {
    private static final String TAG = "DaoDbHelper";
    protected T dao;
    public DaoDbHelper(T dao) {
        this.dao = dao;
    }


    protected void remove(H entity) {
        try {
        dao.delete(entity);
        } catch (Exception e) {
            Logger.d(TAG, "remove error");
        }
    }

    protected void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "deleteAll error");
        }
    }

    protected void insert(H entity) {
        try {
            // insertOrReplace lets an entity whose key or unique columns already exist overwrite
            // the stored row instead of failing.
            dao.insertOrReplace(entity);
        } catch (Exception e) {
            Logger.d(TAG, "insert error");
        }
    }

    protected void insertList(List<H> entities) {
        // Lists that CollectionUtil reports as empty return before any DAO call.
        if (CollectionUtil.isEmpty(entities))
            return;
        try {
            // The whole list is written in one transaction, and a failure is logged once for the
            // batch.
            dao.insertOrReplaceInTx(entities);
        } catch (Exception e) {
            Logger.d(TAG, "insert list error");
        }
    }
}
