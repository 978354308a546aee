/*
 * Foreground service on the "app_runtime" channel that keeps the app's background jobs alive: the
 * step counter once the home screen asked for it, the fasting lock-screen card while a fast needs
 * it, and the takeaway lock while its accessibility service is on. synchronize works out the jobs
 * with runtimeTasks and starts or stops the service to match; the service applies the same jobs on
 * every start command. Step changes bump stepRevision, and stepsActive tells whether the counter
 * is registered.
 */
package com.thin.app.runtime

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.thin.app.R
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.sdk.PrivacyConsentManager
import com.thin.app.fasting.FastingLockScreen
import com.thin.app.home.SensorStepsReader
import com.thin.app.push.LiveActivityRuntimeInitializer
import com.thin.app.takeaway.TakeawayAccessibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AppRuntimeService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var steps: SensorStepsReader? = null
    private var fastingJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tasks = tasks(this)
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            notification(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (tasks.steps) ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH else ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            } else {
                0
            },
        )
        if (!tasks.needed) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (tasks.steps) {
            val reader = steps ?: SensorStepsReader(this) { revision.value += 1L }.also { steps = it }
            active.value = reader.start()
        } else {
            steps?.stop()
            active.value = false
        }
        if (tasks.fasting && fastingJob?.isActive != true) {
            fastingJob = scope.launch {
                // Follows the fast: an auto-start due now is checked with the server, and the
                // lock-screen card is redrawn at each slide boundary, at least once a minute.
                while (isActive && FastingLockScreen.needsRuntime(this@AppRuntimeService)) {
                    FastingLockScreen.refreshDueAutoStart(this@AppRuntimeService)
                    LiveActivityRuntimeInitializer.refresh(this@AppRuntimeService)
                    delay(FastingLockScreen.nextUpdateDelay(60_000L))
                }
                synchronize(this@AppRuntimeService)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        steps?.stop()
        active.value = false
        scope.cancel()
        super.onDestroy()
    }

    private fun notification(): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_runtime_notification), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val card = FastingLockScreen.currentCard()
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_runtime_notification)
            .setContentTitle(getString(card?.slide?.title ?: R.string.app_name))
            .setContentText(getString(R.string.app_runtime_notification))
            .setOngoing(true)
            .setSilent(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "app_runtime"
        private const val NOTIFICATION_ID = 4301
        private const val PREFS = "app_runtime"
        private const val KEY_SENSOR_REQUESTED = "sensor_requested"

        @Volatile
        var running = false
            private set
        private val revision = MutableStateFlow(0L)
        private val active = MutableStateFlow(false)
        val stepRevision: Flow<Long> = revision.asStateFlow()
        val stepsActive: StateFlow<Boolean> = active.asStateFlow()

        /**
         * Remembers that the step counter is wanted, then starts the service if it can count.
         */
        fun requestSensor(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SENSOR_REQUESTED, true).apply()
            synchronize(context)
        }

        /**
         * Starts the service when a job needs it and notifications can show it, otherwise stops
         * it; a running service re-reads its jobs.
         */
        fun synchronize(context: Context) {
            val appContext = context.applicationContext
            val intent = Intent(appContext, AppRuntimeService::class.java)
            if (tasks(appContext).needed && RuntimeNotifications.allowed(appContext)) {
                runCatching { ContextCompat.startForegroundService(appContext, intent) }
            } else if (running) {
                appContext.stopService(intent)
            }
        }

        internal fun tasks(context: Context): RuntimeTasks {
            val sensorPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
            val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            return runtimeTasks(
                privacy = PrivacyConsentManager.isGranted(),
                signedIn = SessionManager.get().isLoggedIn(),
                sensorRequested = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SENSOR_REQUESTED, false),
                sensorPermission = sensorPermission,
                sensorAvailable = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null,
                accessibilityEnabled = TakeawayAccessibilityService.enabled(context),
            ).copy(fasting = FastingLockScreen.needsRuntime(context))
        }
    }
}
