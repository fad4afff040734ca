/*
 * Holds the ordered items of one book or album, plus a cursor on the item being played and the
 * play mode that moves it. The cursor mIndex is -1 when nothing is selected. getCurBean,
 * getCurTitle and getPlayingRid read it without changing it, and fall back to null, an empty
 * string or -1. getCurIndex, setCurIndex and the second constructor pull an out-of-range cursor
 * back to 0, or to -1 on an empty list. getNext and getPrev move the cursor, delete keeps it near
 * its place, and equal compares two lists by tableId only.
 */
package com.melnodex.child.story.media.data;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;

import java.util.Iterator;

public class PlayList extends PagedList<CommonBean> {
    private static final long serialVersionUID = 1L;

    public CommonBean mParentBook;// 列表属于哪本书籍，专辑
    /**
     * Only stored and returned here, through setLocal and isLocalList.
     */
    private boolean mIsLocal;

    private int mIndex = -1;// 当前播放位置
    private PlayMode mPlayMode = PlayMode.ORDER;

    /**
     * Leaves the list empty and the cursor at -1.
     */
    public PlayList(CommonBean parentBook) {
        mParentBook = parentBook;
    }

    /**
     * Removes only the first item whose tableId equals rid. When that item sat at or before the
     * cursor, the cursor steps back one, clamped at 0: with five items and cursor 3, deleting
     * index 1 or 3 leaves cursor 2, and deleting index 0 with cursor 0 keeps 0.
     */
    public void delete(int rid) {
        if (size() == 0) {
            return;
        }
        int i = 0;
        for (Iterator<CommonBean> it = this.iterator(); it.hasNext(); ) {
            CommonBean itemData = it.next();
            if (itemData.tableId == rid) {
                // The loop breaks straight after this remove, so the iterator is never advanced
                // over the changed list.
                this.remove(itemData);
                if (i <= mIndex) {
                    mIndex--;
                    mIndex = Math.max(0, mIndex);
                }
                break;
            }
            i++;
        }
    }

    // 判断列表是否相同，这里做的是比较简单的比较
    public boolean equal(PlayList list) {
        if (list == null) {
            return false;
        }

        // Parent books match when both are null or both share a tableId; one null and one set is a
        // mismatch.
        if (list.mParentBook != null && mParentBook != null) {
            if (list.mParentBook.tableId != mParentBook.tableId) {
                return false;
            }
        } else if (list.mParentBook != null || mParentBook != null) {
            return false;
        }

        if (this.size() != list.size()) {
            return false;
        }

        for (int i = 0; i < this.size(); ++i) {
            // A null item at the same position in either list makes them unequal, even if both are
            // null.
            if (this.get(i) == null || list.get(i) == null)
                return false;
            if (this.get(i).tableId != list.get(i).tableId) {
                return false;
            }
        }
        return true;
    }

    public CommonBean getCurBean() {
        if (isValide(mIndex))
            return get(mIndex);
        return null;
    }

    // 当前列表播放位置，为了确保不崩溃，这里强制检查位置
    // 如果当前位置无效就获取队列中的第一个，如果队列为空，则index为-1
    public int getCurIndex() {
        if (isValide(mIndex))
            return mIndex;
        else {
            if (size() == 0) {
                mIndex = -1;
                return mIndex;
            } else {
                mIndex = 0;
                return mIndex;
            }
        }
    }

    public String getCurTitle() {
        CommonBean bean = getCurBean();
        if (bean == null)
            return "";
        return bean.title;
    }

    public CommonBean getNext() {
        if (size() == 0)
            return null;

        // ORDER and CIRCLE both advance and wrap: with three items, cursor 2 becomes 0, and a
        // cursor of -1 becomes 0.
        switch (mPlayMode) {
            case ORDER:
                ++mIndex;
                mIndex = mIndex % size();
                break;
            case CIRCLE:
                ++mIndex;
                mIndex = mIndex % size();
                break;
            case SINGLE:
                mIndex = getCurIndex();
                break;
            default:
                break;
        }
        // In SINGLE mode an invalid mIndex falls back to the first item.
        return get(mIndex);
    }

    public int getPlayingRid() {
        CommonBean data = getCurBean();
        if (data == null) {
            return -1;
        }
        return data.tableId;
    }

    public CommonBean getPrev() {
        // There is no wrap backwards: at the first item null is returned and the cursor stays 0.
        // Otherwise cursor 2 with five items becomes (2+5-1)%5 = 1.
        if (mIndex == 0 || size() == 0) {
            return null;
        }
        int len = size();
        mIndex = (mIndex + len - 1) % len;
        return get(mIndex);
    }

    public boolean isLast() {
        // An empty list counts as being at its end.
        return size() == 0 || mIndex == size() - 1;
    }

    public void setCurIndex(int index) {
        if (isValide(index))
            mIndex = index;
        else if (size() == 0)
            mIndex = -1;
        else
            mIndex = 0;
    }

    public PlayList(CommonBean parentBook, PagedList<CommonBean> list, int index) {
        // Copies the given items and their hasMore flag; a null list leaves this one empty.
        // setCurIndex then pulls index into range, so 10 on four items becomes 0.
        clear();
        mParentBook = parentBook;
        if (list != null) {
            addAll(list);
            setHasMore(list.HasMore());
        }
        setCurIndex(index);
    }

    private boolean isValide(int i) {
        return i >= 0 && i < size();
    }

    public int getCollectionId() {
        // Gives 0 for a list without a parent book; BasePlayerManager reports -1 only when there
        // is no list at all.
        return mParentBook == null ? 0 : mParentBook.tableId;
    }

    public PlayMode getPlayMode(PlayMode mode) {
        return mPlayMode;
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFirst() {
        // Reads the stored cursor without repairing it, so -1 is not first.
        return mIndex == 0;
    }

    public boolean isLocalList() {
        return mIsLocal;
    }

    public void setLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
    }
}
