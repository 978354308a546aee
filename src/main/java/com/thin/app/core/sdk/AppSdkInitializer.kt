/*
 * Contract for an SDK setup step, identified by name and gated on privacy consent.
 */
package com.thin.app.core.sdk

import android.app.Application

/**
 * App 侧 SDK 初始化契约。
 */
interface AppSdkInitializer {
    val name: String
    val requiresPrivacyConsent: Boolean

    fun initialize(application: Application)
}
