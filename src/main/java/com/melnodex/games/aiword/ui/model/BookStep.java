/*
 * A mutable record that ties a uid and a bid to an int step, with a Long id. It has an empty
 * constructor and a full one, plus getters and setters.
 */
package com.melnodex.games.aiword.ui.model;

public class BookStep {
    /**
     * Boxed Long, so id and bid can be null, unlike step, which defaults to 0.
     */
    public Long id;
    public String uid;
    public Long bid;
    public int step;

    public BookStep(){

    }

    public BookStep(Long id, String uid, Long bid, int step) {
        this.id = id;
        this.uid = uid;
        this.bid = bid;
        this.step = step;
    }

    public Long getBid() {
        return this.bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStep() {
        return this.step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
