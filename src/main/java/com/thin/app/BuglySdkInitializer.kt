/*
 * Starts the crash reporting SDK as one of the registered app SDKs and flags it as needing privacy
 * consent. It fills the user strategy with the given channel, a fixed version name, the package
 * name and the device model. Only the main process uploads reports.
 */
package com.thin.app

import android.app.Application
import android.os.Build
import com.tencent.bugly.crashreport.CrashReport
import com.thin.app.core.sdk.AppSdkInitializer
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

internal class BuglySdkInitializer(
    private val appId: String,
    private val channel: String
) : AppSdkInitializer {
    override val name: String = "bugly"
    override val requiresPrivacyConsent: Boolean = true

    override fun initialize(application: Application) {
        val appId = appId
        // A blank app id skips setup entirely, which leaves crash reporting off.
        if (appId.isBlank()) return
        val packageName = application.packageName
        val processName = currentProcessName()
        CrashReport.initCrashReport(
            application,
            appId,
            false,
            CrashReport.UserStrategy(application).apply {
                appChannel = this@BuglySdkInitializer.channel
                appVersion = "1.2.0"
                appPackageName = packageName
                deviceModel = Build.MODEL
                // Only the main process (or an unknown one) uploads reports
                setUploadProcess(processName.isNullOrBlank() || processName == packageName)
            }
        )
        CrashReport.setIsDevelopmentDevice(application, false)
    }

    private fun currentProcessName(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            // Before API 28 the name comes from /proc/self/cmdline, whose arguments are
            // NUL-separated. An empty file or a read error yields null, and null counts as the
            // main process.
            runCatching {
                BufferedReader(
                    InputStreamReader(FileInputStream(File("/proc/self/cmdline")), Charsets.UTF_8)
                ).use { reader ->
                    reader.readLine().substringBefore('\u0000').trim()
                }
            }.getOrNull()
        }
    }
}
