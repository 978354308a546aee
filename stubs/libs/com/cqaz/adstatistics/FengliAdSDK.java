// Stand-in for the Fengli ad-statistics SDK (a vendor ad-attribution service served by no registry this build can use):
// initialises at once and reports nothing anywhere.
package com.cqaz.adstatistics;

import android.app.Activity;
import android.content.Context;

public final class FengliAdSDK {
    private static final FengliAdSDK INSTANCE = new FengliAdSDK();

    private volatile boolean initialized;

    private FengliAdSDK() {
    }

    public static FengliAdSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInit() {
        return initialized;
    }

    /** Marks the SDK ready and tells the listener at once; there is no attribution server to contact. */
    public void initBDConvert(Context context, Activity activity, String appKey, String channel, String userId,
            String deviceId, OnHttpRequestListener listener) {
        initialized = true;
        if (listener != null) listener.onSuccess("{}");
    }

    /** Would tag later reports with the user id; nothing is reported. */
    public void setUserID(String userId) {
    }

    /** Would report an event; nothing is recorded remotely. */
    public void customEvent(String eventName, String eventValue, OnHttpRequestListener listener) {
    }

    /** Would restart the SDK's foreground timer; there is none to report. */
    public void againTime() {
    }

    /** Would stop the SDK's foreground timer. */
    public void stopTimer() {
    }
}
