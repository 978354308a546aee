package com.thin.app.login

import androidx.fragment.app.FragmentActivity
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.LoginType
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.guide.str
import com.thin.app.guide.tap
import com.thin.app.guide.waitFor
import com.thin.app.home.signInGuest
import com.thin.app.initTestApp
import com.thin.app.startup.nextStarted
import com.thin.app.testServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

@RunWith(ThinTestRunner::class)
class LoginScreensTest {
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    @Test
    fun guestLoginNeedsTheAgreement_thenOpensMainAndMarksGuestAsLastUsed() {
        val sessions = initTestApp()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap(login.binding.guestLoginButton)
        assertEquals(str(R.string.login_agreement_tip), toast())
        assertNull(sessions.currentSession())

        tap(login.binding.agreementCheck)
        tap(login.binding.guestLoginButton)
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        assertEquals(LoginType.GUEST, sessions.currentSession()?.loginType)
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(again.binding.guestLastUsedBadge.isShown && !again.binding.phoneLastUsedBadge.isShown)
        tap(again.binding.phoneLoginButton)
        assertEquals(PhoneLoginActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun phoneLoginFallsBackToSmsWhenOneClickIsUnavailable() {
        val sessions = initTestApp()
        PrivacyConsentManager.grant()
        val phone = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        assertTrue(waitFor { toast()?.isNotBlank() == true }) // the one-click stand-in says it is not available
        assertFalse(phone.isFinishing)

        val b = phone.binding
        b.phoneInput.setText("13900001111")
        tap(b.agreementCheck)
        tap(b.getCodeButton)
        assertTrue(waitFor { !b.getCodeButton.isEnabled && b.getCodeButton.text.toString() != str(R.string.login_get_code) })
        b.codeInput.setText(testServer().lastSmsCode("13900001111"))
        tap(b.loginButton)
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        assertEquals(LoginType.SMS, sessions.currentSession()?.loginType)
        assertEquals("13900001111", sessions.currentSession()?.mobile)
    }

    @Test
    fun bindPhoneSendsTheCodeBindsAndTheSessionKeepsTheNumber() {
        val session = signInGuest()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(PhoneBindGate.require(host) {}) // huawei channel, no number yet: the gate asks for one
        val activity = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        val b = activity.binding
        b.phoneInput.setText("13900002222")
        tap(b.sendCodeButton)
        // The bind button comes back once the send has answered; a bind tapped while sending is ignored.
        assertTrue(waitFor { testServer().lastSmsCode("13900002222") != null && !b.sendCodeButton.isEnabled && b.bindButton.isEnabled })
        b.codeInput.setText(testServer().lastSmsCode("13900002222"))
        tap(b.bindButton)
        assertTrue(waitFor { activity.isFinishing })
        assertEquals("13900002222", SessionManager.get().currentSession()?.mobile)
        assertEquals("13900002222", testServer().user(session.token)!!.mobile)
        assertFalse(PhoneBindGate.require(host) {})
    }

    @Test
    fun loginValidation_emptyOrShortPhoneMissingOrWrongCodeAndUncheckedAgreement() {
        val sessions = initTestApp()
        val b = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get().binding
        tap(b.loginButton)
        assertTrue(waitFor { toast() == str(R.string.login_phone_empty) })
        b.phoneInput.setText("1390000333")
        assertFalse(b.getCodeButton.isEnabled)
        tap(b.loginButton)
        assertTrue(waitFor { toast() == str(R.string.login_phone_invalid) })
        b.phoneInput.setText("13900003333")
        assertTrue(b.getCodeButton.isEnabled)
        tap(b.loginButton)
        assertTrue(waitFor { toast() == str(R.string.login_code_empty) })
        tap(b.getCodeButton) // the agreement is not ticked: no code is sent
        assertEquals(str(R.string.login_agreement_tip), toast())
        assertNull(testServer().lastSmsCode("13900003333"))
        tap(b.agreementCheck)
        tap(b.getCodeButton)
        assertTrue(waitFor { testServer().lastSmsCode("13900003333") != null })
        b.codeInput.setText("x" + testServer().lastSmsCode("13900003333"))
        tap(b.loginButton)
        assertTrue(waitFor { toast() == "验证码错误" })
        assertNull(sessions.currentSession())

        signInGuest()
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get().binding
        bind.phoneInput.setText("139000044")
        tap(bind.sendCodeButton)
        assertTrue(waitFor { toast() == str(R.string.login_phone_invalid) })
        assertNull(testServer().lastSmsCode("139000044"))
    }
}
