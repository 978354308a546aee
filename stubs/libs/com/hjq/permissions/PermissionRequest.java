// Part of the XXPermissions stand-in (com.github.getActivity:XXPermissions is served by no registry this build can use):
// one request to the platform and the hand-back of its answer through the interceptor.
package com.hjq.permissions;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

final class PermissionRequest {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    /** Permissions the system dialog answered "denied" in this process. */
    private static final Set<String> REFUSED = Collections.synchronizedSet(new HashSet<>());

    private PermissionRequest() {
    }

    /**
     * Asks the platform for the runtime permissions not granted yet (special ones, which have no system
     * dialog, are answered from their platform check), then reports through the interceptor.
     */
    static void launch(Activity activity, List<String> all, IPermissionInterceptor interceptor,
            OnPermissionCallback callback) {
        List<String> ask = new ArrayList<>();
        for (String permission : all) {
            // Special permissions are never asked for in this stub; they are answered from their
            // current state. XPopup's sibling library XXPermissions opens the settings page for
            // each of them instead.
            if (!isSpecial(permission) && !isGranted(activity, permission)) ask.add(platformName(permission));
        }
        // An activity that is not a ComponentActivity gets no system dialog in this stub and is
        // answered from the current grant state. XXPermissions asks from a plain Activity too.
        if (ask.isEmpty() || !(activity instanceof ComponentActivity)) {
            answerFromChecks(activity, activity, all, interceptor, callback);
            return;
        }
        ComponentActivity host = (ComponentActivity) activity;
        String key = "XXPermissions#" + NEXT_KEY.incrementAndGet();
        @SuppressWarnings({"unchecked", "rawtypes"})
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = host.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        if (Boolean.TRUE.equals(entry.getValue())) REFUSED.remove(entry.getKey());
                        else REFUSED.add(entry.getKey());
                    }
                    answerFromChecks(activity, activity, all, interceptor, callback);
                });
        holder[0].launch(ask.toArray(new String[0]));
    }

    /** Splits the permissions by their current grant state and reports both parts. */
    static void answerFromChecks(Context context, Activity activity, List<String> all,
            IPermissionInterceptor interceptor, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : all) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            interceptor.grantedPermissionRequest(activity, all, granted, true, callback);
        } else {
            boolean doNotAskAgain = false;
            if (activity != null) {
                for (String permission : denied) doNotAskAgain |= isDoNotAskAgain(activity, permission);
            }
            interceptor.deniedPermissionRequest(activity, all, denied, doNotAskAgain, callback);
            if (!granted.isEmpty()) {
                interceptor.grantedPermissionRequest(activity, all, granted, false, callback);
            }
        }
        interceptor.finishPermissionRequest(activity, all, false, callback);
    }

    static boolean isDoNotAskAgain(Activity activity, String permission) {
        if (isSpecial(permission) || isGranted(activity, permission)) return false;
        String name = platformName(permission);
        return REFUSED.contains(name) && !activity.shouldShowRequestPermissionRationale(name);
    }

    static boolean isGranted(Context context, String permission) {
        int sdk = Build.VERSION.SDK_INT;
        switch (permission) {
            case Permission.MANAGE_EXTERNAL_STORAGE:
                if (sdk >= Build.VERSION_CODES.R) return Environment.isExternalStorageManager();
                return checked(context, Permission.READ_EXTERNAL_STORAGE)
                        && checked(context, Permission.WRITE_EXTERNAL_STORAGE);
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return Settings.canDrawOverlays(context);
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return context.getPackageManager().canRequestPackageInstalls();
            case "android.permission.POST_NOTIFICATIONS":
                if (sdk < Build.VERSION_CODES.TIRAMISU) {
                    NotificationManager manager = context.getSystemService(NotificationManager.class);
                    return manager != null && manager.areNotificationsEnabled();
                }
                return checked(context, permission);
            default:
                return checked(context, platformName(permission));
        }
    }

    /** Permissions granted in the settings app rather than through the system dialog. */
    private static boolean isSpecial(String permission) {
        switch (permission) {
            case Permission.MANAGE_EXTERNAL_STORAGE:
            case "android.permission.SYSTEM_ALERT_WINDOW":
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return true;
            case "android.permission.POST_NOTIFICATIONS":
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
            default:
                return false;
        }
    }

    /** Before Android 13 the media permissions are covered by READ_EXTERNAL_STORAGE. */
    private static String platformName(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && (permission.equals(Permission.READ_MEDIA_IMAGES) || permission.equals(Permission.READ_MEDIA_VIDEO)
                || permission.equals(Permission.READ_MEDIA_AUDIO))) {
            return Permission.READ_EXTERNAL_STORAGE;
        }
        return permission;
    }

    private static boolean checked(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
