/*
 * Checks the upload path end to end: after test app setup and a guest login, a four-byte file
 * written to the cache directory is uploaded, the returned URL must point at the local loopback
 * server, and that server must hand back exactly the same four bytes.
 */
package com.thin.app.core.network

import com.thin.app.ThinTestRunner
import com.thin.app.initTestApp
import com.thin.app.login.LoginRepository
import com.thin.app.testServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(ThinTestRunner::class)
class UploadTest {
    @Test
    fun uploadedFileIsStoredAndServedBack() = runBlocking {
        initTestApp()
        LoginRepository().guestLogin()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "meal.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val url = AlyUploadRepository.uploadFile(file)
        assertTrue(url.startsWith("https://127.0.0.1:"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), testServer().uploaded(url))
    }
}
