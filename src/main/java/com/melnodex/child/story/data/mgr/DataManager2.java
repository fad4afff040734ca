package com.melnodex.child.story.data.mgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks that wait for a true/false result of the app's data; MenuController
 * registers itself here to set its night-mode check box from it.
 */
public class DataManager2 {
    private static DataManager2 instance;

    private final List<ResultCallback> callbacks = new ArrayList<>();

    public static synchronized DataManager2 getInstance() {
        if (instance == null) {
            instance = new DataManager2();
        }
        return instance;
    }

    public synchronized void addCallback(ResultCallback callback) {
        // A callback already in the list, by equals, is not added again, so registering twice
        // keeps one entry.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
