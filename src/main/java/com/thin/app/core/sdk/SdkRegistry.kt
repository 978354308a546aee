/*
 * Keeps SDK initializers in registration order and runs each name at most once. The essential pass
 * skips consent-gated ones, while the consent pass runs every one still pending. A later consent
 * pass therefore adds only the gated SDKs.
 */
package com.thin.app.core.sdk

import android.app.Application

object SdkRegistry {

    private val initializers = linkedMapOf<String, AppSdkInitializer>()
    private val initialized = mutableSetOf<String>()

    @Synchronized
    fun register(initializer: AppSdkInitializer) {
        // Re-registering a name replaces the entry, but the new initializer is not run if that
        // name already ran.
        initializers[initializer.name] = initializer
    }

    fun initializeEssential(application: Application) {
        initialize(application, consentGranted = false)
    }

    fun initializeAfterConsent(application: Application) {
        initialize(application, consentGranted = true)
    }

    @Synchronized
    private fun initialize(application: Application, consentGranted: Boolean) {
        initializers.values
            .filter { consentGranted || !it.requiresPrivacyConsent }
            .filterNot { initialized.contains(it.name) }
            .forEach { initializer ->
                initializer.initialize(application)
                // A name is recorded only after its initialize returns, so one that throws is
                // retried on the next pass.
                initialized += initializer.name
            }
    }
}
