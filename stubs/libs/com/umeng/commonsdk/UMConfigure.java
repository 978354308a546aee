// Stand-in for Umeng's common SDK (com.umeng.umsdk:common): the served AAR's obfuscated bytecode fails
// the JVM verifier under Robolectric. Keeps the configuration the app passes; reports nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static String appKey;
    static String channel;
    static boolean policyGranted;
    static boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) { policyGranted = granted; }

    public static void setLogEnabled(boolean enabled) { }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        initialized = policyGranted;
    }

    public static boolean isInit() { return initialized; }
}
