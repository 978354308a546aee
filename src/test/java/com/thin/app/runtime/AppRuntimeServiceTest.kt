/*
 * Checks when AppRuntimeService is needed and that it really counts steps. A full setup with
 * consent, sign-in, permissions and a step counter sensor should start the service as a foreground
 * service. The running service sets stepsActive, and destroying it clears the flag. runtimeTasks
 * is also tested as a pure function of six flags that decides whether steps and the app lock are
 * needed.
 */
package com.thin.app.runtime

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import com.thin.app.ThinTestRunner
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.diet.signInGuest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

@RunWith(ThinTestRunner::class)
class AppRuntimeServiceTest {
    @Test
    fun requestedStepCounterStartsTheForegroundServiceWhichRegistersTheSensor() {
        val app = RuntimeEnvironment.getApplication()
        signInGuest()
        PrivacyConsentManager.grant()
        // Grants the two permissions the step path needs, including notification posting for the
        // foreground notification.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))

        // requestSensor only starts the service; Robolectric records the start, and the test then
        // creates and runs the service itself.
        AppRuntimeService.requestSensor(app)
        val started = shadowOf(app).nextStartedService
        assertEquals(AppRuntimeService::class.java.name, started.component!!.className)
        // The service takes effect only once onCreate and onStartCommand have both run.
        val controller = Robolectric.buildService(AppRuntimeService::class.java, started).create().startCommand(0, 1)
        assertTrue(AppRuntimeService.stepsActive.value)
        assertNotNull(shadowOf(controller.get()).lastForegroundNotification)
        controller.destroy()
        assertFalse(AppRuntimeService.stepsActive.value)
    }

    @Test
    fun tasksNeedConsentAndSignInAndStepsNeedRequestPermissionAndSensor() {
        // False in the first position, consent, means nothing is needed, whatever the other flags
        // say.
        assertFalse(runtimeTasks(false, true, true, true, true, true).needed)
        // False in the second position, sign-in, also means nothing is needed.
        assertFalse(runtimeTasks(true, false, true, true, true, true).needed)
        // False in the fourth position stops steps; the last flag still turns the app lock on.
        assertEquals(RuntimeTasks(steps = false, appLock = true), runtimeTasks(true, true, true, false, true, true))
        assertEquals(RuntimeTasks(steps = false, appLock = false), runtimeTasks(true, true, true, true, false, false))
        // Steps need all of the first five flags to be true; the sixth controls only the app lock.
        assertEquals(RuntimeTasks(steps = true, appLock = false), runtimeTasks(true, true, true, true, true, false))
    }
}
