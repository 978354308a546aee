/*
 * Checks core singletons under the plain Robolectric runner: SessionManager storage and observers,
 * privacy consent gating SDK initializers, PaymentManager results reaching PaymentResultBus, and
 * VipAccess rules. Static state is reset by reflection so each test builds its own instances.
 * Resetting SessionManager also stands in for a process restart, so the next initialize reads the
 * stored session back.
 */
package com.thin.app.core

import android.app.Application
import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.UserSession
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.payment.PaymentChannel
import com.thin.app.core.payment.PaymentManager
import com.thin.app.core.payment.PaymentRequest
import com.thin.app.core.payment.PaymentResult
import com.thin.app.core.payment.PaymentResultBus
import com.thin.app.core.payment.WechatOrder
import com.thin.app.core.sdk.AppSdkInitializer
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.core.sdk.SdkRegistry
import com.thin.app.resetStatic
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    /**
     * A getter, so each use reads the application Robolectric has set up for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetSingletons() {
        resetStatic(SessionManager::class.java, "instance")
    }

    @Test
    fun sessionIsSavedObservedAndClearedAsExpired() {
        val sessions = SessionManager.initialize(app)
        val seen = mutableListOf<Pair<String?, Boolean>>()
        // Each entry records the user id and the logged-in flag.
        sessions.observeSessionChanges { session, login -> seen += session?.userId to login }
        sessions.saveLogin(UserSession(userId = "7", token = "t7", loginType = LoginType.SMS, gender = 5))
        assertTrue(sessions.isLoggedIn)
        assertEquals("t7", sessions.token())

        // a new process reads the stored session back (gender outside 0/1 is dropped)
        resetStatic(SessionManager::class.java, "instance")
        val reread = SessionManager.initialize(app)
        assertEquals("7", reread.currentSession()?.userId)
        assertNull(reread.currentSession()?.gender)

        // Clearing an expired session logs out without counting as an explicit logout, and the
        // last login type is kept; clear() alone sets the explicit flag.
        reread.clearExpiredSession()
        assertFalse(reread.isLoggedIn())
        assertFalse(reread.wasExplicitlyLoggedOut())
        assertEquals(LoginType.SMS, reread.lastLoginType())
        reread.clear()
        assertTrue(reread.wasExplicitlyLoggedOut())
        // The observer belongs to the first instance, so only its registration (no session) and
        // saveLogin show up; calls on reread never reach it.
        assertEquals(listOf<Pair<String?, Boolean>>(null to false, "7" to true), seen)
    }

    @Test
    fun consentGatesTheSdkInitializers() {
        // SdkRegistry keeps static initializers and initialized collections; both are emptied so
        // only the two registrations below exist.
        for (field in listOf("initializers", "initialized")) {
            val state = SdkRegistry::class.java.getDeclaredField(field).apply { isAccessible = true }.get(null)
            (state as? MutableMap<*, *>)?.clear() ?: (state as MutableSet<*>).clear()
        }
        val started = mutableListOf<String>()
        fun sdk(name: String, gated: Boolean) = object : AppSdkInitializer {
            override val name = name
            override val requiresPrivacyConsent = gated
            override fun initialize(application: Application) { started += name }
        }
        SdkRegistry.register(sdk("crash", gated = true))
        SdkRegistry.register(sdk("basic", gated = false))
        // Before consent, only initializers that don't require it run.
        SdkRegistry.initializeEssential(app)
        PrivacyConsentManager.initialize(app)
        assertEquals(listOf("basic"), started)
        assertFalse(PrivacyConsentManager.isGranted())

        // Granting consent runs the gated initializer at once.
        PrivacyConsentManager.grant()
        assertTrue(PrivacyConsentManager.isGranted())
        assertEquals(listOf("basic", "crash"), started)
        // consent kept from an earlier start runs nothing twice
        PrivacyConsentManager.initialize(app)
        assertEquals(listOf("basic", "crash"), started)
    }

    @Test
    fun paymentResultsReachTheBus() = runBlocking {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Starting undispatched on Unconfined runs the coroutine into first(), so it is already
        // collecting when pay emits.
        val next = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { PaymentResultBus.events.first() }
        // An empty Alipay order string fails on the ALIPAY channel, and the same result object is
        // delivered to the bus.
        val blank = PaymentManager.pay(activity, PaymentRequest.Alipay(""))
        assertEquals(PaymentChannel.ALIPAY, (blank as PaymentResult.Failure).channel)
        assertEquals(blank, next.await())

        // An empty appId makes the WeChat payment fail on the WECHAT channel.
        val noAppId = PaymentManager.pay(activity, PaymentRequest.Wechat(WechatOrder(appId = "", partnerId = "p", prepayId = "pre", packageValue = "Sign=WXPay", nonce = "n", timestamp = "1", sign = "s")))
        assertEquals(PaymentChannel.WECHAT, noAppId.channel)
        assertTrue(noAppId is PaymentResult.Failure)

        val wechat = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { PaymentResultBus.events.first() }
        // WeChat result code −2 maps to Cancelled; −1 with a message maps to Failure carrying the
        // message and the code as the string "-1".
        PaymentManager.dispatchWechatResult(-2, null)
        assertEquals(PaymentResult.Cancelled(PaymentChannel.WECHAT), wechat.await())
        val failed = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { PaymentResultBus.events.first() }
        PaymentManager.dispatchWechatResult(-1, "denied")
        assertEquals(PaymentResult.Failure(PaymentChannel.WECHAT, "denied", "-1"), failed.await())
    }

    @Test
    fun vipNeedsAFlagAndAnExpiryInTheFuture() {
        // Formats now plus offset whole days (86 400 000 ms each) in the yyyy-MM-dd HH:mm:ss form
        // that vipEt uses.
        fun day(offset: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + offset * 86_400_000L))
        val base = UserSession(userId = "1", token = "t")
        assertFalse(VipAccess.isVip(base))
        // VIP needs the flag "1" and an expiry in the future; "0" fails even with a future date.
        assertFalse(VipAccess.isVip(base.copy(vip = "0", vipEt = day(30))))
        assertTrue(VipAccess.isVip(base.copy(vip = "1", vipEt = day(30))))
        assertFalse(VipAccess.isVip(base.copy(vip = "1", vipEt = day(-1))))
        // The flag "9999" counts as permanent despite a past expiry, while "1" with a future date
        // does not.
        assertTrue(VipAccess.isPermanentVip(base.copy(vip = "9999", vipEt = day(-1))))
        assertFalse(VipAccess.isPermanentVip(base.copy(vip = "1", vipEt = day(30))))

        // The no-argument isVip() reads the saved session, whose expiry was two days ago.
        SessionManager.initialize(app).save(base.copy(vip = "1", vipEt = day(-2)))
        assertFalse(VipAccess.isVip())
    }
}
