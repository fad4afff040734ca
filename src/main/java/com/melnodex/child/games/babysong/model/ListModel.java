/*
 * Page of elements with paging flags. decode and setCDNHost each walk data and forward the call to
 * each element that implements the matching interface, skipping the rest. hasData and isEmpty
 * report whether data holds anything.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ListModel<T> implements Serializable, ICDN, IDecode {

    public boolean hasmore;
    public int curpage;

    public List<T> data;

    @Override
    public void decode() {
        if (data != null && data.size() > 0) {
            for (Object obj : data) {
                if (obj instanceof IDecode) {
                    ((IDecode) obj).decode();
                }
            }
        }
    }

    @Override
    public void setCDNHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (data != null && data.size() > 0) {
                for (Object obj : data) {
                    if (obj instanceof ICDN) {
                        ((ICDN) obj).setCDNHost(host);
                    }
                }
            }
        }
    }

    /**
     * No null or range check: a null data, or a pos outside 0 to size-1, throws.
     */
    public T get(int pos) {
        return data.get(pos);
    }

    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    /**
     * Always the opposite of hasData.
     */
    public boolean isEmpty() {
        return data == null || data.size() == 0;
    }
}
