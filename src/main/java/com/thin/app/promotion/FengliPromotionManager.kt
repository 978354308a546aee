/*
 * Starts an ad-statistics SDK at most once, and only after privacy consent, then forwards login,
 * user-id and foreground/background changes to it. initialize must run first: until it has
 * started, onSessionChanged does nothing, and the lifecycle hooks also wait for isInit. A login
 * that arrives before the SDK is ready sets pendingRegister, and the success callback replays it,
 * so the register event is sent once either way.
 */
package com.thin.app.promotion

import android.app.Activity
import com.cqaz.adstatistics.FengliAdSDK
import com.cqaz.adstatistics.OnHttpRequestListener
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.common.AppLogger
import com.thin.app.core.network.DeviceIdentity
import com.thin.app.core.sdk.PrivacyConsentManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

object FengliPromotionManager {
    private const val TAG = "FengliPromotion"
    private const val INITIALIZATION_POLL_INTERVAL_MILLIS = 50L
    private const val FENGLI_APP_KEY = "YOUR_FENGLI_APP_KEY"
    private const val FENGLI_CHANNEL = "huawei"

    /**
     * Only the first initialize call that passes the consent and key checks flips this, and it is
     * never reset, so a failed start is not retried in this process.
     */
    private val initializationStarted = AtomicBoolean(false)

    // Set when a login completes before the SDK has finished initializing;
    // the "register" event is then sent once initialization succeeds.
    private val pendingRegister = AtomicBoolean(false)

    /**
     * Returns false at once if initialize declined to start; otherwise polls every 50 ms, so a 200
     * ms timeout allows about four checks before null becomes false.
     */
    suspend fun initializeAndAwait(activity: Activity, timeoutMillis: Long): Boolean {
        initialize(activity)
        if (!initializationStarted.get()) return false
        val sdk = FengliAdSDK.getInstance()
        return withTimeoutOrNull(timeoutMillis) {
            while (!sdk.isInit()) delay(INITIALIZATION_POLL_INTERVAL_MILLIS)
            true
        } ?: false
    }

    fun initialize(activity: Activity) {
        if (!PrivacyConsentManager.isGranted()) return
        if (FENGLI_APP_KEY.isBlank()) return
        if (!initializationStarted.compareAndSet(false, true)) return

        val context = activity.applicationContext
        val sdk = FengliAdSDK.getInstance()
        // Passes an empty user id when no session exists yet; onSuccess sets the current id
        // afterwards.
        sdk.initBDConvert(
            context,
            activity,
            FENGLI_APP_KEY,
            FENGLI_CHANNEL,
            SessionManager.get().currentSession()?.userId.orEmpty(),
            DeviceIdentity.resolve(context),
            object : OnHttpRequestListener {
                override fun onSuccess(result: String) {
                    val sdk = FengliAdSDK.getInstance()
                    sdk.setUserID(SessionManager.get().currentSession()?.userId.orEmpty())
                    // Clearing the flag as it is read ensures the deferred register event fires at
                    // most once.
                    if (pendingRegister.compareAndSet(true, false)) {
                        sdk.customEvent("register", null, null)
                    }
                    AppLogger.d(TAG, "initialized")
                }

                override fun request(url: String?) = Unit

                override fun onFail(statusCode: Int, error: String?) {
                    AppLogger.e(TAG, "initialization failed: $statusCode ${error.orEmpty()}")
                }
            },
        )
    }

    fun onSessionChanged(session: UserSession?, loginCompleted: Boolean) {
        if (!initializationStarted.get()) return
        val sdk = FengliAdSDK.getInstance()
        // Only the register intent is kept before readiness, since onSuccess reads the session
        // itself.
        if (!sdk.isInit()) {
            if (loginCompleted) pendingRegister.set(true)
            return
        }
        sdk.setUserID(session?.userId.orEmpty())
        if (loginCompleted) sdk.customEvent("register", null, null)
    }

    /**
     * Before the SDK is ready, this hook and onBackground do nothing.
     */
    fun onForeground() {
        FengliAdSDK.getInstance().takeIf { it.isInit() }?.againTime()
    }

    fun onBackground() {
        FengliAdSDK.getInstance().takeIf { it.isInit() }?.stopTimer()
    }
}
