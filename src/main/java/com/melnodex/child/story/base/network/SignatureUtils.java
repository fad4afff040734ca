/*
 * Stores one signature string per cache key in preferences, using the cache key itself as the
 * preference key. The delete and save methods do nothing for an empty key or an empty signature.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.core.utils.StringUtils;

public class SignatureUtils {

    public static void deleteSignature(String cacheKey) {
        if(StringUtils.isEmpty(cacheKey)){
            return ;
        }

        PrefUtils.remove(cacheKey);
    }

    public static void saveSignature(String cacheKey, String sign) {
        if(StringUtils.isEmpty(cacheKey) || StringUtils.isEmpty(sign)){
            return ;
        }
        PrefUtils.putString(cacheKey, sign);
    }

    /**
     * Unlike the other two methods, this passes an empty or null key straight to PrefUtils.
     */
    public static String getSignature(String cacheKey) {
        return PrefUtils.getString(cacheKey);
    }
}
