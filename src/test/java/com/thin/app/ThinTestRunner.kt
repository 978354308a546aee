package com.thin.app

import com.thin.server.ThinServer
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.net.ServerSocket

/**
 * Robolectric runner that points the app at the server stand-in before the Application starts:
 * it reserves a loopback port and sets thin.api.baseUrl (read where ThinApplication passes baseUrl).
 * Tests call [testServer] to have the stand-in listen there.
 */
class ThinTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /** The stand-in (and Gson, which it shares with the app) load once for the JVM, outside the sandboxes. */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.thin.server")
            .doNotAcquirePackage("com.google.gson")
            .build()

    companion object {
        init {
            // Bugly, started once a test agrees to the privacy consent, ends the JVM on an uncaught
            // exception in any thread unless a default handler was there first; this one prints it,
            // as the JVM does without Bugly.
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                System.err.println("Uncaught exception in thread ${thread.name}")
                error.printStackTrace()
            }
            if (System.getProperty("thin.test.port") == null) {
                val port = ServerSocket(0).use { it.localPort }
                System.setProperty("thin.test.port", port.toString())
                System.setProperty("thin.api.baseUrl", "http://127.0.0.1:$port/")
            }
        }
    }
}

/** The server stand-in on the port ThinTestRunner reserved (one for the whole test JVM). */
fun testServer(): ThinServer = ThinServer.shared(System.getProperty("thin.test.port")!!.toInt())
