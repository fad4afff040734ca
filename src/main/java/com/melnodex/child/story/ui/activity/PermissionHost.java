package com.melnodex.child.story.ui.activity;

/**
 * What a fragment may ask of the activity that hosts it: runtime permissions, the height of the
 * status bar the page draws under (its "page id"), and light or dark status bar icons.
 */
public interface PermissionHost {
    /**
     * Asks for runtime permissions on the fragment's behalf; the outcome reaches
     * permissionCallback.
     */
    void requestPermissions(String[] permissions, DdFragmentActivity.PermissionCallback permissionCallback);

    /**
     * @return the status bar height the page leaves free at its top
     */
    int getPageId();

    /**
     * @param shown true for dark icons on a light status bar
     */
    void setActionBarShown(boolean shown);
}
