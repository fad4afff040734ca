/*
 * A mutable record of a Long id, a uid, a rid and a time value. It has an empty constructor and a
 * full one, plus getters and setters.
 */
package com.melnodex.games.aiword.ui.model;

public class DianZan {
    /**
     * Boxed so it can stay null, while rid and time are primitives that default to 0.
     */
    public Long id;

    public String uid;

    public long rid;

    public long time;

    public DianZan(){

    }

    public DianZan(Long id, String uid, long rid, long time) {
        this.id = id;
        this.uid = uid;
        this.rid = rid;
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getRid() {
        return this.rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
