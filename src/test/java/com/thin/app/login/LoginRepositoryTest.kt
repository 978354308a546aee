package com.thin.app.login

import com.thin.app.ThinTestRunner
import com.thin.app.core.auth.LoginType
import com.thin.app.core.network.NetworkResult
import com.thin.app.initTestApp
import com.thin.app.testServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ThinTestRunner::class)
class LoginRepositoryTest {
    @Test
    fun guestThenSmsLoginGoThroughTheServer() = runBlocking {
        val sessions = initTestApp()
        val repository = LoginRepository()

        val guest = repository.guestLogin() as NetworkResult.Success
        assertEquals(LoginType.GUEST, sessions.currentSession()?.loginType)
        assertTrue(testServer().user(guest.data.token) != null)

        assertTrue(repository.sendSmsCode("13800138000", "") is NetworkResult.Success)
        val code = testServer().lastSmsCode("13800138000")
        assertTrue(repository.mobileLogin("13800138000", if (code == "000000") "111111" else "000000") is NetworkResult.Failure)
        val sms = repository.mobileLogin("13800138000", code) as NetworkResult.Success
        assertEquals("13800138000", sms.data.mobile)
        assertEquals(LoginType.SMS, sessions.lastLoginType())
    }
}
