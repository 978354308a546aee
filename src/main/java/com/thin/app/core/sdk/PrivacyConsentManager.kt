/*
 * Persists the user's privacy consent in shared preferences and starts consent-gated SDKs through
 * SdkRegistry. initialize must run first: until an application is stored, isGranted returns false
 * and grant throws.
 */
package com.thin.app.core.sdk

import android.app.Application
import android.content.Context

object PrivacyConsentManager {

    private const val PREFS = "privacy_consent"
    private const val KEY_GRANTED = "granted"

    private var application: Application? = null

    fun initialize(app: Application) {
        application = app
        if (isGranted()) {
            // Consent saved in an earlier session starts the gated SDKs at once, so grant is not
            // needed again.
            SdkRegistry.initializeAfterConsent(app)
        }
    }

    fun isGranted(): Boolean {
        return application?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            ?.getBoolean(KEY_GRANTED, false) == true
    }

    /** 用户同意隐私政策后调用，初始化需要同意的第三方 SDK。 */
    fun grant() {
        val app = application ?: error("PrivacyConsentManager has not been initialized")
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_GRANTED, true)
            .apply()
        SdkRegistry.initializeAfterConsent(app)
    }
}
