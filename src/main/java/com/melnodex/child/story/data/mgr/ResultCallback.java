/*
 * Contract for reporting one boolean outcome.
 */
package com.melnodex.child.story.data.mgr;

public interface ResultCallback {
    void onResult(boolean result);
}
