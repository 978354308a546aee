/*
 * Registers the NetEase quick-login SDK as an app initializer flagged as requiring privacy
 * consent. A blank serviceId skips the SDK's init call entirely.
 */
package com.thin.app.quicklogin

import android.app.Application
import com.netease.nis.quicklogin.QuickLogin
import com.thin.app.core.sdk.AppSdkInitializer

class QuickLoginSdkInitializer(
    private val serviceId: String,
) : AppSdkInitializer {
    override val name: String = "netease_quick_login"
    override val requiresPrivacyConsent: Boolean = true

    override fun initialize(application: Application) {
        if (serviceId.isBlank()) return
        QuickLogin.getInstance().init(application, serviceId)
    }
}
