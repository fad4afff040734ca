package com.melnodex.child.story.gson;

/**
 * Gson model of a course's single-audio list; StudyEvents.AudioListEvent carries its items. No
 * caller reads an item's fields yet, so the item holds none.
 */
public class SingleAudioListBean {

    /**
     * One audio of a course.
     */
    public static class SingleAudioBean {
    }
}
