/*
 * Wraps a ListModel together with the cdnhost that arrived with it. decode forwards to that
 * ListModel, and so does the no-argument setCDNHost, passing it the stored cdnhost.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseListModel2<T> implements Serializable, IDecode {

    public String cdnhost;
    public ListModel<T> list;

    @Override
    public void decode() {
        if(list != null) {
            list.decode();
        }
    }

    public void setCDNHost() {
        if (!TextUtils.isEmpty(this.cdnhost) ) {
            if (list != null ) {
                list.setCDNHost(this.cdnhost);
            }
        }
    }

}
