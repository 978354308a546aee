// Stand-in for XXPermissions' IPermissionInterceptor (com.github.getActivity:XXPermissions is served by no registry this build can use).
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Hooks around a request. The defaults ask the platform and pass the answer on to the callback; an
 * implementation may show an explanation first and then call the default launchPermissionRequest.
 */
public interface IPermissionInterceptor {

    /** Called when some of the permissions are not granted yet: asks the platform for them. */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions,
            OnPermissionCallback callback) {
        PermissionRequest.launch(activity, allPermissions, this, callback);
    }

    default void grantedPermissionRequest(Activity activity, List<String> allPermissions,
            List<String> grantedPermissions, boolean allGranted, OnPermissionCallback callback) {
        if (callback != null) callback.onGranted(grantedPermissions, allGranted);
    }

    default void deniedPermissionRequest(Activity activity, List<String> allPermissions,
            List<String> deniedPermissions, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (callback != null) callback.onDenied(deniedPermissions, doNotAskAgain);
    }

    /** Called last; skipRequest is true when everything was granted already and nothing was asked. */
    default void finishPermissionRequest(Activity activity, List<String> allPermissions,
            boolean skipRequest, OnPermissionCallback callback) {
    }
}
