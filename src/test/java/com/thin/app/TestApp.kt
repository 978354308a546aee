package com.thin.app

import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.network.NetworkClientInfo
import com.thin.app.core.network.NetworkModule
import com.thin.app.widget.CalorieShareWidgetUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.robolectric.RuntimeEnvironment

/**
 * Initialises the app's singletons as ThinApplication.onCreate does (network pointed at the server
 * stand-in, a fresh session store), for tests that run without the manifest's Application.
 */
fun initTestApp(): SessionManager {
    testServer()
    // Widget refreshes an earlier test started end first: one sent after the reset below, before
    // this test signs in, goes without a token, and its 401 would clear the session signed in here.
    val widgetScope = CalorieShareWidgetUpdater::class.java.getDeclaredField("scope").apply { isAccessible = true }
    val refreshes = (widgetScope.get(CalorieShareWidgetUpdater) as CoroutineScope).coroutineContext[Job]!!
    runBlocking { withTimeoutOrNull(10_000) { refreshes.children.forEach { it.join() } } }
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
