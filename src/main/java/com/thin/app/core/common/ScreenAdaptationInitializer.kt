/*
 * Optional screen adaptation: when enabled, every activity's density is scaled so the screen is
 * DESIGN_WIDTH_DP wide, and dp values match the design on any width. When not enabled (what
 * ThinApplication asks for) nothing is registered and the system density stays.
 */
package com.thin.app.core.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

object ScreenAdaptationInitializer {
    private const val DESIGN_WIDTH_DP = 375f

    fun initialize(application: Application, enabled: Boolean) {
        if (!enabled) return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val metrics = activity.resources.displayMetrics
                val systemMetrics = application.resources.displayMetrics
                // Text keeps the user's font scale on top of the adapted density.
                val fontScale = systemMetrics.scaledDensity / systemMetrics.density
                metrics.density = systemMetrics.widthPixels / DESIGN_WIDTH_DP
                metrics.scaledDensity = metrics.density * fontScale
                metrics.densityDpi = (metrics.density * 160).toInt()
            }

            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
