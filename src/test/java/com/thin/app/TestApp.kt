package com.thin.app

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkClientInfo
import com.thin.app.core.network.NetworkModule
import org.robolectric.RuntimeEnvironment

/**
 * Initialises the app's singletons as ThinApplication.onCreate does (network pointed at the server
 * stand-in, a fresh session store), for tests that run without the manifest's Application.
 */
fun initTestApp(): SessionManager {
    testServer()
    val app = RuntimeEnvironment.getApplication()
    AppContext.initialize(app)
    resetStatic(SessionManager::class.java, "instance")
    val sessions = SessionManager.initialize(app)
    NetworkModule.initialize(
        application = app,
        baseUrl = System.getProperty("thin.api.baseUrl")!!,
        tokenProvider = sessions,
        clientInfo = NetworkClientInfo(packageName = "com.thin.app", channel = "huawei", versionName = "1.2.0"),
        onInvalidSession = sessions::clearExpiredSession,
        canSendAuthorizedRequests = { true },
    )
    return sessions
}
