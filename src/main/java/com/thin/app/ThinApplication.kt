/*
 * Runs process-wide startup in order: app context and logging, push pre-init, permission hooks,
 * screen adaptation, SDK registration followed by the essential SDK start, privacy consent,
 * sessions, networking, payment and runtime helpers. The session manager created here serves the
 * network layer as its token provider. It also feeds a listener that updates promotions and the
 * fasting lock screen. Process foreground and background events go to the promotion manager. The
 * cutout model is warmed up on a background coroutine shortly after start, and the companion sets
 * list refresh defaults when the class loads.
 */
package com.thin.app

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.thin.app.camera.FoodCutoutEngine
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.AppContext
import com.thin.app.core.common.AppLogger
import com.thin.app.core.common.ScreenAdaptationInitializer
import com.thin.app.core.media.permission.setPermissionsBaseInterceptor
import com.thin.app.core.network.NetworkClientInfo
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.payment.PaymentManager
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.core.sdk.SdkRegistry
import com.thin.app.fasting.FastingLockScreen
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.promotion.FengliPromotionManager
import com.thin.app.push.LiveActivityRuntimeInitializer
import com.thin.app.push.UmengPushInitializer
import com.thin.app.quicklogin.QuickLoginSdkInitializer
import com.thin.app.runtime.RuntimeCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ThinApplication : Application() {

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Children run on IO unless
     * they pick another dispatcher.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        AppContext.initialize(this)
        AppLogger.enabled = false

        UmengPushInitializer.preInit(this)
        setPermissionsBaseInterceptor()
        ShowPopUtils.registerPermissionTipDialog()
        ScreenAdaptationInitializer.initialize(this, false)
        SdkRegistry.register(BuglySdkInitializer("YOUR_BUGLY_APP_ID", "huawei"))
        SdkRegistry.register(QuickLoginSdkInitializer(""))
        SdkRegistry.register(UmengPushInitializer())
        // All three initializers are registered above, so they are in place when this runs.
        SdkRegistry.initializeEssential(this)
        PrivacyConsentManager.initialize(this)

        val sessionManager = SessionManager.initialize(this)
        sessionManager.observeSessionChanges { session, isAppForeground ->
            FengliPromotionManager.onSessionChanged(session, isAppForeground)
            // The lock screen update is moved to the main thread. Main.immediate runs it at once
            // when the caller is already on that thread.
            applicationScope.launch(Dispatchers.Main.immediate) {
                FastingLockScreen.onAccountChanged(this@ThinApplication)
            }
        }
        // ProcessLifecycleOwner reports the whole app moving to the foreground or background, not
        // single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                FengliPromotionManager.onForeground()
            }

            override fun onStop(owner: LifecycleOwner) {
                FengliPromotionManager.onBackground()
            }
        })
        NetworkModule.initialize(
            application = this,
            // thin.api.baseUrl points the app at another server (the stand-in in tests and the start command)
            baseUrl = System.getProperty("thin.api.baseUrl") ?: "https://api.example/",
            tokenProvider = sessionManager,
            clientInfo = NetworkClientInfo(
                packageName = "com.thin.app",
                channel = "huawei",
                versionName = "1.2.0"
            ),
            allowCleartext = false,
            verifyAuthenticityHeaders = true,
            authenticitySignatureSecret = "YOUR_API_SIGN_SECRET",
            onInvalidSession = sessionManager::clearExpiredSession,
            canSendAuthorizedRequests = PrivacyConsentManager::isGranted
        )
        PaymentManager.configure("")
        RuntimeCoordinator.install(this)
        LiveActivityRuntimeInitializer.install(this)
        // Warm up the cutout model shortly after startup
        applicationScope.launch {
            // Runs on IO after 1.5 s, so model setup stays off the main thread and clear of the
            // rest of startup.
            delay(1500)
            FoodCutoutEngine.get(this@ThinApplication).prepare()
        }
    }

    companion object {
        /**
         * Runs once when the class is first loaded. It sets the header and footer that every
         * SmartRefreshLayout gets when none is given.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(
                    R.color.home_page_bg,
                    R.color.home_text_secondary
                )
                ClassicsHeader(context)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).apply {
                    setDrawableSize(15f)
                    setTextSizeTitle(13f)
                }
            }
        }
    }
}
