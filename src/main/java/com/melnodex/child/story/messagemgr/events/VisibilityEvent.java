/*
 * Carries an int type that the class constants name as show (101) or dismiss (102); the
 * constructor accepts any value without checking it.
 */
package com.melnodex.child.story.messagemgr.events;

public class VisibilityEvent {

    public static final int TYPE_SHOW = 101;
    public static final int TYPE_DISMISS = 102;

    int type;

    public VisibilityEvent(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
