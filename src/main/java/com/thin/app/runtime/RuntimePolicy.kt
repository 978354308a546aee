/*
 * Derives which runtime tasks are needed: none unless privacy and signedIn both hold, and steps
 * only when the sensor is requested, permitted and available.
 */
package com.thin.app.runtime

fun runtimeTasks(
    privacy: Boolean,
    signedIn: Boolean,
    sensorRequested: Boolean,
    sensorPermission: Boolean,
    sensorAvailable: Boolean,
    accessibilityEnabled: Boolean,
): RuntimeTasks {
    if (!privacy || !signedIn) return RuntimeTasks(steps = false, appLock = false)
    return RuntimeTasks(
        steps = sensorRequested && sensorPermission && sensorAvailable,
        appLock = accessibilityEnabled,
    )
}
