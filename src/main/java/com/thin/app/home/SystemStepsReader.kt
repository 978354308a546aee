/*
 * Reads step counts from the platform Health Connect service for whole local days, turning ISO
 * date strings into instant ranges in the device's default time zone. isAvailable gates the other
 * calls. Each query wraps a callback-based Health Connect call in a cancellable coroutine, with
 * callbacks delivered on the main executor. read combines a required daily total with an optional
 * 24-slot hourly series into SystemSteps.
 */
package com.thin.app.home

import android.content.Context
import android.health.connect.AggregateRecordsGroupedByDurationResponse
import android.health.connect.AggregateRecordsGroupedByPeriodResponse
import android.health.connect.AggregateRecordsRequest
import android.health.connect.AggregateRecordsResponse
import android.health.connect.HealthConnectException
import android.health.connect.HealthConnectManager
import android.health.connect.LocalTimeRangeFilter
import android.health.connect.TimeInstantRangeFilter
import android.health.connect.datatypes.StepsRecord
import android.os.Build
import android.os.OutcomeReceiver
import android.os.ext.SdkExtensions
import java.time.Duration
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Makes no platform calls, so it can be tested with plain values: all three conditions must hold,
 * e.g. sdk 34 and extension 19 with a manager yields false.
 */
fun supportsSystemStepTracking(
    sdk: Int,
    extension: Int,
    managerAvailable: Boolean,
): Boolean = sdk >= 34 && extension >= 20 && managerAvailable

object SystemStepsReader {
    /**
     * Any exception from the version or service lookups becomes false instead of propagating.
     */
    fun isAvailable(context: Context): Boolean = runCatching {
        val sdk = Build.VERSION.SDK_INT
        val extension = SdkExtensions.getExtensionVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        val hasManager = context.getSystemService(HealthConnectManager::class.java) != null
        supportsSystemStepTracking(sdk, extension, hasManager)
    }.getOrDefault(false)

    suspend fun readDailyRange(
        context: Context,
        startDate: String,
        endDateInclusive: String,
    ): Map<String, Long> {
        // Throws IllegalArgumentException when the service is absent, so callers are expected to
        // check isAvailable first.
        val manager = requireNotNull(context.getSystemService(HealthConnectManager::class.java))
        val start = LocalDate.parse(startDate)
        // The caller's end date is inclusive, so the range stops at the local midnight after it;
        // equal start and end dates cover exactly one local day.
        val endExclusive = LocalDate.parse(endDateInclusive).plusDays(1)
        val timeRange = LocalTimeRangeFilter.Builder()
            .setStartTime(start.atStartOfDay())
            .setEndTime(endExclusive.atStartOfDay())
            .build()
        val request = AggregateRecordsRequest.Builder<Long>(timeRange)
            .addAggregationType(StepsRecord.STEPS_COUNT_TOTAL)
            .build()

        // Splits the range into calendar days in local time.
        return suspendCancellableCoroutine { continuation ->
            manager.aggregateGroupByPeriod(
                request,
                Period.ofDays(1),
                context.mainExecutor,
                object : OutcomeReceiver<List<AggregateRecordsGroupedByPeriodResponse<Long>>, HealthConnectException> {
                    override fun onResult(result: List<AggregateRecordsGroupedByPeriodResponse<Long>>) {
                        val byDate = linkedMapOf<String, Long>()
                        result.forEach { bucket ->
                            val bucketDate = bucket.startTime.toLocalDate().toString()
                            // Keys are the local date each bucket starts on; buckets starting on
                            // the same date add their steps together, and a bucket without a total
                            // counts as zero.
                            byDate[bucketDate] = (byDate[bucketDate] ?: 0L) + (bucket.get(StepsRecord.STEPS_COUNT_TOTAL) ?: 0L)
                        }
                        // Skips resuming once the coroutine has already been cancelled.
                        if (continuation.isActive) continuation.resume(byDate)
                    }

                    override fun onError(error: HealthConnectException) {
                        if (continuation.isActive) continuation.resumeWithException(error)
                    }
                },
            )
        }
    }

    internal suspend fun read(context: Context, date: String): SystemSteps {
        val manager = requireNotNull(context.getSystemService(HealthConnectManager::class.java))
        val zone = ZoneId.systemDefault()
        val localDate = LocalDate.parse(date)
        val timeRange = TimeInstantRangeFilter.Builder()
            .setStartTime(localDate.atStartOfDay(zone).toInstant())
            .setEndTime(localDate.plusDays(1).atStartOfDay(zone).toInstant())
            .build()
        val request = AggregateRecordsRequest.Builder<Long>(timeRange)
            .addAggregationType(StepsRecord.STEPS_COUNT_TOTAL)
            .build()

        val total = suspendCancellableCoroutine<Long?> { continuation ->
            manager.aggregate(request, context.mainExecutor, object : OutcomeReceiver<AggregateRecordsResponse<Long>, HealthConnectException> {
                override fun onResult(result: AggregateRecordsResponse<Long>) {
                    // Null when the service reports no total, which passes through as a null steps
                    // value.
                    if (continuation.isActive) continuation.resume(result[StepsRecord.STEPS_COUNT_TOTAL])
                }

                override fun onError(error: HealthConnectException) {
                    if (continuation.isActive) continuation.resumeWithException(error)
                }
            })
        }
        // The hourly breakdown is optional: on failure the chart is reported as unavailable.
        val hourly = try {
            suspendCancellableCoroutine<List<Float>> { continuation ->
                manager.aggregateGroupByDuration(
                    request,
                    Duration.ofHours(1),
                    context.mainExecutor,
                    object : OutcomeReceiver<List<AggregateRecordsGroupedByDurationResponse<Long>>, HealthConnectException> {
                        override fun onResult(result: List<AggregateRecordsGroupedByDurationResponse<Long>>) {
                            // One slot per local hour of the day, 0 to 23, starting at zero so
                            // hours with no data stay zero.
                            val buckets = MutableList(24) { 0f }
                            result.forEach { response ->
                                val hour = response.startTime.atZone(zone).hour
                                // Indexing by local wall-clock hour means that on a day with a
                                // repeated hour, two buckets land in one slot and add together,
                                // while a skipped hour leaves its slot at zero.
                                buckets[hour] += (response.get(StepsRecord.STEPS_COUNT_TOTAL) ?: 0L).toFloat()
                            }
                            if (continuation.isActive) continuation.resume(buckets)
                        }

                        override fun onError(error: HealthConnectException) {
                            if (continuation.isActive) continuation.resumeWithException(error)
                        }
                    },
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller still propagates instead of being treated as
            // a missing chart.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as a HealthConnectException from the hourly query, yields
            // null.
            null
        }
        // A successful hourly query always gives 24 slots, so hours is empty only when
        // hourlyAvailable is false; a failure of the total query instead propagates out of read.
        return SystemSteps(
            total = total,
            hours = hourly ?: emptyList(),
            hourlyAvailable = hourly != null,
        )
    }
}
