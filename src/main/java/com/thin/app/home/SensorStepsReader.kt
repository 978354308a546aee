/*
 * Listens to the device's cumulative step counter and turns each reading into per-day and per-hour
 * step counts kept in SharedPreferences. Each event is compared with the stored counter, boot,
 * hour and timestamp through allocateSensorSteps. The resulting delta is added to that day's total
 * and current hour, the total is upserted into the steps database on an IO coroutine, and
 * onChanged fires. read rebuilds a day from the same preference keys, so nothing accumulates
 * unless start has registered the listener.
 */
package com.thin.app.home

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import com.thin.app.steps.DailyStepsEntity
import com.thin.app.steps.StepsDatabase
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class SensorStepsReader(
    context: Context,
    private val onChanged: () -> Unit,
) : SensorEventListener {
    private val appContext = context.applicationContext
    private val persistenceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val upsertMutex = Mutex()
    private val manager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val preferences =
        context.getSharedPreferences("home_sensor_steps", Context.MODE_PRIVATE)
    /**
     * Set from registerListener's result, so a failed registration lets a later start try again.
     */
    private var registered = false

    val available: Boolean
        get() = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null

    fun start(): Boolean {
        if (registered) return true
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            ?: return false
        registered = manager.registerListener(
            this,
            sensor,
            SensorManager.SENSOR_DELAY_NORMAL,
        )
        return registered
    }

    fun stop() {
        manager.unregisterListener(this)
        registered = false
    }

    fun read(date: String): SystemSteps {
        // total is null when the day has no stored key, so a day never seen differs from one with
        // zero steps.
        val total = preferences
            .takeIf { "total_$date" in it }
            ?.getLong("total_$date", 0L)
        val hourlySteps = List(24) { hour ->
            preferences.getLong("hour_${date}_$hour", 0L)
        }
        val hourly = hourlySteps.map(Long::toFloat)
        // Deltas that crossed an hour are added to the total but to no hour, so they land here: a
        // total of 500 with hours summing to 320 gives 180 unknown.
        val unknown = (total ?: 0L) - hourlySteps.sum()
        val incomplete = preferences.getBoolean("incomplete_$date", false)
        return SystemSteps(
            total = total,
            hours = hourly,
            unassignedSteps = unknown.coerceAtLeast(0L),
            incomplete = incomplete,
        )
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_STEP_COUNTER) return
        val counter = event.values.firstOrNull() ?: return
        if (counter.isInfinite() || counter.isNaN() || counter < 0f) return

        val currentCounter = counter.toLong()
        val wallClock = System.currentTimeMillis()
        // Estimated wall-clock time of boot; it drifts slightly between events, which is why
        // sameBoot allows up to a minute of difference.
        val bootWallClock = wallClock - SystemClock.elapsedRealtime()
        // Treats the event timestamp as nanoseconds since boot and turns it into wall-clock
        // milliseconds, so a reading is dated by when it was sensed.
        val eventTime =
            bootWallClock + (event.timestamp / 1_000_000L)
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val date = formatter.format(eventTime)
        val hourFormatter = SimpleDateFormat("H", Locale.US)
        val hour = hourFormatter.format(eventTime).toInt()
        val lastCounter = preferences.getLong("counter", -1L)
        val lastDate = preferences.getString("date", null)
        val lastHour = preferences.getInt("hour", -1)
        val lastBoot = preferences.getLong("boot", 0L)
        val lastEventTimestamp = preferences.getLong("timestamp", -1L)
        val delta = allocateSensorSteps(
            previous = lastCounter,
            current = currentCounter,
            sameDay = lastDate == date,
            sameBoot = abs(lastBoot - bootWallClock) < 60_000L,
            sameHour = lastHour == hour,
            previousTimestamp = lastEventTimestamp,
            timestamp = event.timestamp,
        )
        // Ignored events leave all stored state untouched, so the next event is compared with the
        // last accepted reading.
        if (delta.ignore) return
        val total = preferences.getLong("total_$date", 0L) + delta.total
        // The baseline always moves to the current reading, even when nothing was allocated, so
        // after a reset or reboot counting restarts from there.
        val editor = preferences.edit()
            .putLong("counter", currentCounter)
            .putString("date", date)
            .putInt("hour", hour)
            .putLong("boot", bootWallClock)
            .putLong("timestamp", event.timestamp)
            .putLong("total_$date", total)
            .putLong(
                "hour_${date}_$hour",
                preferences.getLong("hour_${date}_$hour", 0L) + delta.hourly,
            )
        if (delta.incomplete) {
            editor.putBoolean("incomplete_$date", true)
            // A gap also flags the previous reading's day, since the lost steps may belong to it.
            lastDate?.let { editor.putBoolean("incomplete_$it", true) }
        }
        editor.apply()
        // The day's running total is written rather than the delta, and onChanged runs without
        // waiting for this write.
        persistenceScope.launch(start = CoroutineStart.UNDISPATCHED) {
            upsertMutex.withLock {
                withContext(Dispatchers.IO) {
                    StepsDatabase.get(appContext).dailyStepsDao().upsert(
                        DailyStepsEntity(
                            date = date,
                            steps = total,
                            sourceType = "sensor",
                            updatedAt = wallClock,
                        ),
                    )
                }
            }
        }
        onChanged()
    }

    override fun onAccuracyChanged(
        sensor: Sensor?,
        accuracy: Int,
    ) = Unit
}
