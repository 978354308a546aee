// Stand-in for XXPermissions' OnPermissionCallback (com.github.getActivity:XXPermissions is served by no registry this build can use).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions granted; allGranted is true when they are all that was asked for. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions denied; doNotAskAgain when one of them can no longer be asked for. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
