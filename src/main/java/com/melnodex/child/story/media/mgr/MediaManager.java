/*
 * Hands callers the shared DefaultPlayerManager singleton as their PlayerController.
 */
package com.melnodex.child.story.media.mgr;

public class MediaManager {

    public static PlayerController getController() {
	    return DefaultPlayerManager.getInstance();
    }

}
