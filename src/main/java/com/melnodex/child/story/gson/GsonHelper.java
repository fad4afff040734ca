/*
 * Creates one Gson instance the first time it is requested and returns that same instance
 * afterwards, using a double-checked lock on the class.
 */
package com.melnodex.child.story.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {

    private static Gson sGson;

    /**
     * 获取Gson单例
     */
    public static Gson getGson() {
        if(sGson == null) {
            synchronized (GsonHelper.class) {
                if(sGson == null) {
                    // serializeNulls makes null fields appear as explicit nulls in the output
                    // instead of being omitted.
                    sGson = new GsonBuilder()
                            .serializeNulls().create();
                }
            }
        }
        return sGson;
    }
}
