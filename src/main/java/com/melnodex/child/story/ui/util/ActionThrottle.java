/*
 * Rate-limits repeated actions per string tag, allowing a call only when enough milliseconds have
 * passed since the last allowed call for that tag.
 */
package com.melnodex.child.story.ui.util;

import java.util.Dictionary;
import java.util.Hashtable;

public class ActionThrottle {
    private static Dictionary<Integer, Long> lastCallTimes = new Hashtable<>();
    private static long DEFAULT_INTERVAL = 500;

    public static Boolean checkInterval(String tag,long interval) {
        Boolean valid = false;
        int hashCode = tag.hashCode();
        long currentTime = System.currentTimeMillis();
        if (lastCallTimes.get(hashCode) != null) {
            // A denied call leaves the stored time alone, so the window counts from the last
            // allowed call: with 500 ms, a call at 1000 is allowed, one at 1300 is denied and one
            // at 1500 is allowed.
            if (currentTime - lastCallTimes.get(hashCode) < interval) {
                valid = false;
            } else {
                valid = true;
                lastCallTimes.put(hashCode, currentTime);
            }
        } else {
            valid = true;
            lastCallTimes.put(hashCode, currentTime);
        }
        return valid;
    }

    public static Boolean isAllowed(String tag) {
        return checkInterval(tag,DEFAULT_INTERVAL);
    }
}
