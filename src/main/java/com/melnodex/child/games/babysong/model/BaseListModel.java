/*
 * Generic page wrapper with paging flags and two element lists. setCDNHost prefixes the host onto
 * each element of data that implements ICDN, leaves list and all other elements as they are, and
 * does nothing for an empty or null host.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class BaseListModel<T> implements Serializable, ICDN {

    public boolean hasmore;
    public int curpage;

    public List<T> data;
    public List<T> list;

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

}
