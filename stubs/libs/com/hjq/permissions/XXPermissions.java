// Stand-in for XXPermissions (com.github.getActivity:XXPermissions is served by no registry this build can use):
// checks with ContextCompat.checkSelfPermission and asks the platform through the activity's result registry.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private static IPermissionInterceptor globalInterceptor;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    /** Sets the interceptor of every later request that names none of its own; null restores the default. */
    public static void setInterceptor(IPermissionInterceptor interceptor) {
        globalInterceptor = interceptor;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        if (permissions == null) return this;
        for (String permission : permissions) {
            if (permission != null && !this.permissions.contains(permission)) this.permissions.add(permission);
        }
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Answers at once when everything is granted; otherwise the interceptor's launchPermissionRequest asks
     * the platform and the answer arrives later on the main thread. A context without an activity cannot
     * show the system dialog, so it is answered from the current grant state.
     */
    public void request(OnPermissionCallback callback) {
        List<String> all = Collections.unmodifiableList(new ArrayList<>(permissions));
        IPermissionInterceptor chosen = interceptor != null ? interceptor
                : globalInterceptor != null ? globalInterceptor : new IPermissionInterceptor() { };
        Activity activity = findActivity(context);
        if (activity == null) {
            // The app's interceptor expects an activity; the default hooks only pass the answer on.
            PermissionRequest.answerFromChecks(context, null, all, new IPermissionInterceptor() { }, callback);
            return;
        }
        if (isGranted(activity, all)) {
            chosen.grantedPermissionRequest(activity, all, all, true, callback);
            chosen.finishPermissionRequest(activity, all, true, callback);
            return;
        }
        chosen.launchPermissionRequest(activity, all, callback);
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!PermissionRequest.isGranted(context, permission)) return false;
        }
        return true;
    }

    public static boolean isGranted(Context context, String[]... permissions) {
        for (String[] group : permissions) {
            if (!isGranted(context, Arrays.asList(group))) return false;
        }
        return true;
    }

    /**
     * True when one of the permissions is denied, was already refused through the system dialog in this
     * process, and the platform no longer offers a rationale (the dialog would not appear again).
     */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (PermissionRequest.isDoNotAskAgain(activity, permission)) return true;
        }
        return false;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
