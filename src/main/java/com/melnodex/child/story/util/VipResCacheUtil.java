/*
 * Tracks cached files per VIP id. VIP_RES_KEY holds a comma-separated list of ids, and each id is
 * itself a preference key whose value lists that id's cache file names, managed through
 * CacheRecordUtil. clearVipResRecords deletes the recorded files for each id, then drops the id
 * list.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.data.mgr.DataPathManager;

public class VipResCacheUtil extends CacheRecordUtil {

    private static final String VIP_RES_KEY = "key_vip_2_res";

    /**
     * Passes the HTTP_CACHE path under getPath(11) to FileUtils.delete; no separator is added
     * between the two.
     */
    public static void clearHttpCache() {
        String path = DataPathManager.getPath(11);
        FileUtils.delete(new StringBuilder(path).append(
                "HTTP_CACHE").toString());
    }

    public static void clearVipResRecords() {
        String falshVipIDs = PrefUtils.getString(VIP_RES_KEY);
        if (TextUtils.isEmpty(falshVipIDs))
            return;
        String[] ids = falshVipIDs.split(",");
        if (ids == null || ids.length == 0)
            return;
        for (int i = 0; i < ids.length; i++) {
            if (TextUtils.isEmpty(ids[i]))
                continue;
            deleteVipResFile(ids[i]);
        }
        PrefUtils.remove(VIP_RES_KEY);
    }

    public static void recordVipRes(int vipID, String caceNmae) {
        // Non-positive ids and empty names are ignored, so nothing is recorded for them.
        if (vipID <= 0 || TextUtils.isEmpty(caceNmae))
            return;
        appendVipId(vipID);
        appendRecord(String.valueOf(vipID), caceNmae);
    }

    private static void appendVipId(int vipID) {
        String newID = vipID + ",";
        String falshIDs = PrefUtils.getString(VIP_RES_KEY);
        if (TextUtils.isEmpty(falshIDs)) {
            PrefUtils.putString(VIP_RES_KEY, newID);
        } else if (falshIDs.contains(newID) == false) {
            PrefUtils.putString(VIP_RES_KEY, falshIDs + newID);
        }
    }

    /**
     * The cache name is used as the preference key whose listed files get deleted.
     */
    public static void deleteVipResFile(String cacheName) {
        deleteRecordedFiles(cacheName);
    }

}
