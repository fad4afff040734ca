/*
 * Each constant keeps a short list of recently opened CommonBeans. The list is restored at
 * construction from a file named by the constant and rewritten after each change. saveRecent puts
 * a new bean at the front, drops duplicate tableIds and trims to mSaveCount. It then notifies the
 * listener and serializes the list with CommonBeanParser. Both constants keep 2 entries.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.core.utils.StringUtils;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public enum RecentType {
    Cartoon(2, "cartoon_recent"),
    EngCartoon(2, "eng_cartoon_recent");
    
    public static final int ENG_CARTOON_ROOTID = 38;
    private OnChangedListener mListener;
    private PagedList<CommonBean> mQueue;
    private int mSaveCount;
    private String mSaveFileName;

    public interface OnChangedListener {
        void onChanged();
    }

    private RecentType(int saveCount, String saveFileName) {
        this.mSaveCount = 2;
        this.mQueue = new PagedList<>();
        this.mSaveCount = saveCount;
        this.mSaveFileName = saveFileName;
        // Runs in the enum constructor, so each file is read once, when RecentType is first
        // initialized.
        String saved = FileUtils.readText(saveFileName);
        if (!StringUtils.isEmpty(saved)) {
            try {
                PagedList list = new ObjectPagedParser().parseList(new JSONObject(saved), "list", CommonBeanParser.getInstance(), null, null);
                if (list != null && list.size() > 0) {
                    this.mQueue.appendList(list);
                    // Keeps only the first saveCount entries. For example, 5 saved with a count of
                    // 2 removes index 2 three times.
                    if (this.mQueue.size() > saveCount) {
                        while (this.mSaveCount < this.mQueue.size()) {
                            this.mQueue.remove(this.mSaveCount);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
    }

    public void saveRecent(CommonBean commonBean) {
        if (commonBean != null) {
            if (this.mQueue.size() == 0) {
                this.mQueue.add(commonBean);
            } else if (this.mQueue.get(0).tableId == commonBean.tableId) {
                commonBean.totalPages = 4;
                return;
            } else {
                this.mQueue.add(0, commonBean);
                HashSet hashSet = new HashSet();
                hashSet.add(Integer.valueOf(commonBean.tableId));
                // keeps at most mSaveCount entries without duplicate ids
                int i = 1;
                // Trace with count 2, queue [A(1), B(2)], saving C(3): the queue becomes [C, A,
                // B]. A is at i=1 and new, so it is kept. B is at i=2, past the limit, so it is
                // removed, giving [C, A]. Saving A into [B, A] drops the second A as a duplicate.
                while (i < this.mQueue.size()) {
                    CommonBean other = this.mQueue.get(i);
                    if (i <= this.mSaveCount - 1 && !hashSet.contains(Integer.valueOf(other.tableId))) {
                        hashSet.add(Integer.valueOf(other.tableId));
                        i++;
                    } else {
                        this.mQueue.remove(i);
                    }
                }
            }
            OnChangedListener onChangedListener = this.mListener;
            if (onChangedListener != null) {
                onChangedListener.onChanged();
            }
            // Set after the listener runs and before serializing, so the written entry carries it
            // as "ismusic".
            commonBean.totalPages = 4;
            ObjectPagedParser objectPagedParser = new ObjectPagedParser();
            CommonBeanParser instance = CommonBeanParser.getInstance();
            PagedList<CommonBean> pagedList = this.mQueue;
            JSONObject json = objectPagedParser.serializeList(pagedList, instance);
            // Write failures are ignored, and the in-memory queue keeps the change.
            if (json != null) {
                try {
                    FileUtils.writeText(this.mSaveFileName, json.toString());
                } catch (Exception ignored) {
                }
            }
        }
    }

    public PagedList<CommonBean> getRecent() {
        // Returns the queue itself, so callers see later saves.
        return this.mQueue;
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.mListener = onChangedListener;
    }
}
