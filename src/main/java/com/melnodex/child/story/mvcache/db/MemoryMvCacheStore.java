/*
 * Keeps an in-memory list of CommonBean entries and answers cache queries mostly with fixed
 * results. The only real lookup is getCacheUri, which searches local storage for an mp4 file. The
 * list is created by init, so count and getAll must be called after it; before init, count returns
 * 0 and getAll returns null.
 */
package com.melnodex.child.story.mvcache.db;

import android.net.Uri;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoryMvCacheStore implements MvCacheStore {
    /**
     * The same list reference is handed out by getAll, so callers see and can change this store's
     * contents.
     */
    List<CommonBean> items;

    @Override 
    public void init() {
        items = new ArrayList<>();
        initItems();
    }

    private void initItems() {
    }

    @Override 
    public boolean isCached(CommonBean bean, String str) {
        return true;
    }

    @Override 
    public int count() {
        // Guards calls made before init, when the list does not exist yet.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override 
    public Uri getCacheUri(CommonBean bean, String str) {
        if(bean==null) return null;

        // The first candidate is the file named from tableId and totalChapters, e.g. tableId 12
        // and totalChapters 30 give "12-30" with the mp4 extension. The string argument plays no
        // part in the lookup.
        File file = new File(DownloadPaths.getDownloadFilePath(bean.tableId + "-" + bean.totalChapters, "mp4"));
        if(file.exists()){
            // A file of 1024 bytes or fewer is deleted rather than served, and the search
            // continues with the pattern match below.
            if(file.length()>1024){
                return Uri.fromFile(file);
            }else {
                file.delete();
            }
        }

        try {
            // Fallback: any file in storage path 2 whose name matches tableId, a dash and an mp4
            // ending. With tableId 12, a file "12-5.mp4" matches, and the first match returned is
            // used.
            File[] findFiles=FileUtils.findMatchingFiles(DataPathManager.getPath(2), bean.tableId + "-.*.mp4",null);
            if(findFiles !=null && findFiles.length > 0){
                return Uri.fromFile(findFiles[0]);
            }
        }catch (Exception e){
        }
        return null;
    }

    @Override 
    public boolean checkCache(CommonBean bean, String str, String str2) {
        return bean != null;
    }

    public static String buildKey(long id, String uri) {
        // For example, id 7 and uri "a" give "7_a".
        return id + "_" + uri;
    }

    @Override 
    public List<CommonBean> getAll() {
        return items;
    }

    @Override 
    public void saveEntry(CommonBean bean, String str) {
    }

    @Override 
    public CommonBean findEntry(CommonBean bean, String str) {
        return null;
    }

    @Override 
    public void release() {
    }

    @Override 
    public CommonBean getEntry(CommonBean bean, String str) {
        return null;
    }
}
