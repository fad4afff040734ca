package com.melnodex.child.story.gson;

/**
 * Gson model of one study course in the "list" of a paid study order's check reply; id is the
 * course (game) id that the purchase unlocks.
 */
public class StudyBean {
    /**
     * Filled by Gson from the reply. It stays 0 when the field is absent.
     */
    private int id;

    public StudyBean() {
    }

    public int getId() {
        return id;
    }
}
