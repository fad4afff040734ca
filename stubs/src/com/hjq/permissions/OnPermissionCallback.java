// Stand-in for XXPermissions (com.github.getActivity:XXPermissions), which no registry serves.
package com.hjq.permissions;

import java.util.List;

/** Result of a permission request. */
public interface OnPermissionCallback {

    /** Some or all permissions were granted; {@code allGranted} when all were. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Some permissions were denied; {@code doNotAskAgain} when one may no longer be asked for. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
