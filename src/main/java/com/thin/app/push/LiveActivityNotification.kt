/*
 * Posts one ongoing notification that shows either a task status or a fasting card, using the same
 * channel and ID, so only one can be visible at a time. show saves incoming state through
 * LiveActivityStateStore and renders it only when FastingLockScreen offers no card. showFasting,
 * removeFasting and cancel check FastingLockScreen the same way, and they mark the fasting variant
 * with a Boolean extra so it can be found among active notifications. API 36 and later get
 * promoted-ongoing extras and a large icon, while earlier versions get RemoteViews layouts. The
 * methods that change state lock on the object because they share the cached card, minute and
 * image.
 */
package com.thin.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.fasting.FastingLockCard
import com.thin.app.fasting.FastingLockScreen

/** Native Android live-activity notification renderer. */
object LiveActivityNotification {
    /**
     * Android keeps a channel's sound, vibration and importance once the channel exists, so
     * ensureChannel's settings only reach existing installs if this ID changes.
     */
    private const val CHANNEL_ID = "health_live_activity_v1"
    /**
     * Both notification variants share this ID, so posting one replaces the other. It is also the
     * PendingIntent request code.
     */
    private const val NOTIFICATION_ID = 31023
    /**
     * Extra keys read by the platform on API 36 and later, set by hand on the builder's extras.
     */
    private const val EXTRA_REQUEST_PROMOTED_ONGOING = "android.requestPromotedOngoing"
    private const val EXTRA_SHORT_CRITICAL_TEXT = "android.shortCriticalText"
    /**
     * Marks a posted notification as the fasting variant, which lets the code tell the two
     * variants apart by extras.
     */
    private const val EXTRA_FASTING_CARD = "com.thin.app.fasting_card"
    private const val ANDROID_16_API = 36
    /**
     * Holds the last fasting card that posted successfully. It is reset to null after a regular
     * post or a removal, so the next showFasting always reposts.
     */
    private var renderedFasting: FastingLockCard? = null
    /**
     * Counted in minutes since the epoch. MIN_VALUE never equals a real minute, so the first
     * showFasting call cannot skip posting.
     */
    private var renderedMinute = Long.MIN_VALUE
    // Decoded fasting image, cached per drawable resource.
    private var fastingImageRes = 0
    private var fastingImage: Bitmap? = null

    /**
     * Saves the state before deciding whether to render it, so a fasting card that takes the slot
     * does not lose the latest payload.
     */
    @Synchronized
    fun show(context: Context, payload: LiveActivityPayload, extra: Map<String, String>, alert: Boolean = true) {
        // Resolves the payload against the current wall-clock time, and that resolved state is
        // what gets saved and drawn.
        val state = payload.at(System.currentTimeMillis())
        LiveActivityStateStore.save(context, state, extra)
        // While a fasting card can be shown it owns the notification slot;
        // the state persisted above is kept for later.
        if (FastingLockScreen.canDisplay(context)) {
            // The arguments differ from showFasting's currentCard(now / 1_000) call, but here only
            // a non-null result matters.
            val fasting = FastingLockScreen.currentCard()
            if (fasting != null) return
        }
        ensureChannel(context)
        // Both layouts are built on every call, even on API 36+ where the builder ignores them.
        val compact = views(context, R.layout.notification_live_activity_compact, state)
        val expanded = views(context, R.layout.notification_live_activity_expanded, state)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_runtime_notification)
            .setColor(Color.rgb(0x82, 0x9E, 0x59))
            .setContentTitle(state.title)
            .setContentText(state.time)
            .setContentIntent(contentIntent(context, extra))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(!alert)
            .setSilent(!alert)
            .setShowWhen(true)
            .setWhen(System.currentTimeMillis())
            .setProgress(100, state.progress, false)
        // API 36 and later get the system's promoted template with the task image and time as the
        // short chip text. Earlier versions get the custom compact and expanded layouts inside the
        // decorated frame.
        if (Build.VERSION.SDK_INT >= ANDROID_16_API) {
            builder
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, state.task.drawable))
                .addExtras(Bundle().apply {
                    putBoolean(EXTRA_REQUEST_PROMOTED_ONGOING, true)
                    putString(EXTRA_SHORT_CRITICAL_TEXT, state.time)
                })
        } else {
            builder
                .setCustomContentView(compact)
                .setCustomBigContentView(expanded)
                .setCustomHeadsUpContentView(compact)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build())
        // Clearing this makes the next showFasting call repost, because the slot now holds the
        // regular notification.
        renderedFasting = null
    }

    @Synchronized
    fun showFasting(context: Context): Boolean {
        // Returns false when no fasting card can be shown, so callers can fall back to the regular
        // notification.
        if (!FastingLockScreen.canDisplay(context)) return false
        val now = System.currentTimeMillis()
        // currentCard receives the time in seconds, while progress and endAtMillis work in
        // milliseconds.
        val card = FastingLockScreen.currentCard(now / 1_000) ?: return false
        val minute = now / 60_000
        val manager = context.getSystemService(NotificationManager::class.java)
        // Checks that the fasting variant itself is still posted, not just something under this
        // ID, so a dismissed card or a regular notification triggers a repost.
        val active = manager.activeNotifications.any { notification ->
            notification.id == NOTIFICATION_ID &&
                notification.notification.extras.getBoolean(EXTRA_FASTING_CARD)
        }
        // Skips reposting when the same card is already showing and nothing visible has changed. A
        // completed card never changes, and a running card is refreshed at most once per minute.
        // For example, calls at 120_000 and 179_999 ms both fall in minute 2, but a call at
        // 180_000 ms reposts.
        if (active && renderedFasting == card && (card.completed || renderedMinute == minute)) return true
        ensureChannel(context)
        val title = context.getString(card.slide.title)
        val status = context.getString(
            if (card.completed) R.string.fasting_lock_open else R.string.fasting_lock_remaining
        )
        // Decoded once here and shared by the large icon or both custom layouts.
        val image = bitmap(context, card.slide.image)
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_runtime_notification)
            .setColor(Color.rgb(0x82, 0x9E, 0x59))
            .setContentTitle(title)
            .setContentText(status)
            .setContentIntent(contentIntent(context, mapOf("page" to "fasting", "type" to "fasting_live_activity")))
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setAutoCancel(false)
            .setProgress(100, card.progress(now), false)
            .addExtras(Bundle().apply { putBoolean(EXTRA_FASTING_CARD, true) })
        // A running fast shows a system chronometer counting down to endAtMillis. A completed fast
        // hides the time and relies on the open status text.
        if (!card.completed) {
            builder.setWhen(card.endAtMillis)
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setChronometerCountDown(true)
        } else {
            builder.setShowWhen(false)
        }
        if (Build.VERSION.SDK_INT >= ANDROID_16_API) {
            builder
                .setLargeIcon(image)
                .addExtras(Bundle().apply {
                    putBoolean(EXTRA_REQUEST_PROMOTED_ONGOING, true)
                })
        } else {
            builder
                .setCustomContentView(fastingViews(context, R.layout.notification_live_activity_compact, card, image, now))
                .setCustomBigContentView(fastingViews(context, R.layout.notification_live_activity_expanded, card, image, now))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
        }
        // A failed post is logged and skipped instead of crashing the caller.
        try {
            manager.notify(NOTIFICATION_ID, builder.build())
        } catch (error: RuntimeException) {
            Log.w("LiveActivity", "Unable to post the fasting notification", error)
            // Still returns true because a card existed. The cached card and minute stay
            // unchanged, so the next call tries to post again.
            return true
        }
        renderedFasting = card
        renderedMinute = minute
        return true
    }

    @Synchronized
    fun removeFasting(context: Context) {
        // Does nothing while a fasting card is still available, so only a finished or unavailable
        // fast clears it.
        if (FastingLockScreen.canDisplay(context) && FastingLockScreen.currentCard() != null) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Cancels only when the posted notification is the fasting variant, so a regular live
        // activity under the same ID stays up.
        val active = manager.activeNotifications.any { it.id == NOTIFICATION_ID && it.notification.extras.getBoolean(EXTRA_FASTING_CARD) }
        if (active) manager.cancel(NOTIFICATION_ID)
        renderedFasting = null
        // Dropping the cached bitmap frees memory, and a later card decodes its image again.
        fastingImageRes = 0
        fastingImage = null
    }

    @Synchronized
    fun cancel(context: Context) {
        // Saved state is cleared before the fasting check, so it is discarded even when the
        // fasting card keeps the slot.
        LiveActivityStateStore.clear(context)
        if (FastingLockScreen.canDisplay(context) && FastingLockScreen.currentCard() != null) return
        renderedFasting = null
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /**
     * Does nothing when no state is saved. It cancels only when the saved payload's current task
     * type is REST, and cancel supplies the locking.
     */
    fun cancelRest(context: Context) {
        val saved = LiveActivityStateStore.load(context) ?: return
        if (saved.payload.currentTaskType == LiveActivityTaskType.REST) cancel(context)
    }

    private fun views(context: Context, layout: Int, payload: LiveActivityPayload): RemoteViews =
        RemoteViews(context.packageName, layout).apply {
            setTextViewText(R.id.live_title, payload.title)
            setTextViewText(R.id.live_time, payload.time)
            setImageViewResource(R.id.live_pet, payload.task.drawable)
            setImageViewResource(R.id.live_current_task, payload.currentTaskType.currentDrawable())
            setImageViewResource(R.id.live_next_task, payload.nextTaskType.nextDrawable())
            setProgressBar(R.id.live_progress, 100, payload.progress, false)
        }

    private fun fastingViews(
        context: Context,
        layout: Int,
        card: FastingLockCard,
        image: Bitmap?,
        now: Long
    ): RemoteViews =
        RemoteViews(context.packageName, layout).apply {
            setTextViewText(R.id.live_title, context.getString(card.slide.title))
            // The layouts are shared with the regular variant, so fields the fasting card does not
            // use are hidden explicitly.
            setViewVisibility(R.id.live_time, View.GONE)
            setViewVisibility(R.id.live_current_task, View.GONE)
            setViewVisibility(R.id.live_next_task, View.GONE)
            setImageViewBitmap(R.id.live_pet, image)
            setProgressBar(R.id.live_progress, 100, card.progress(now), false)
            if (card.completed) {
                setViewVisibility(R.id.live_fasting_result, View.VISIBLE)
                setTextViewText(R.id.live_fasting_result, context.getString(R.string.fasting_lock_open))
            } else {
                setViewVisibility(R.id.live_fasting_countdown, View.VISIBLE)
                setChronometerCountDown(R.id.live_fasting_countdown, true)
                // A countdown chronometer displays base minus elapsedRealtime, so the base is set
                // that far ahead of now. With 90_000 ms left it reads 1:30, and a passed end time
                // clamps to 0 instead of going negative.
                val elapsedBase = SystemClock.elapsedRealtime() + (card.endAtMillis - now).coerceAtLeast(0L)
                setChronometer(R.id.live_fasting_countdown, elapsedBase, null, true)
            }
        }

    private fun bitmap(context: Context, resource: Int): Bitmap? {
        // The cache holds one image: a different resource ID replaces it, and the same ID reuses
        // the existing bitmap.
        if (fastingImageRes != resource) {
            fastingImage = BitmapFactory.decodeResource(
                context.resources,
                resource,
                BitmapFactory.Options().apply { inSampleSize = 4 }
            )
            fastingImageRes = resource
        }
        return fastingImage
    }

    private fun contentIntent(context: Context, extra: Map<String, String>): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            // Missing keys become empty extras rather than absent ones.
            putExtra("extra_push_page", extra["page"].orEmpty())
            putExtra("extra_push_type", extra["type"].orEmpty())
            putExtra("extra_push_code", extra["code"].orEmpty())
            putExtra("extra_push_meal_type", extra["meal_type"].orEmpty())
        }
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras with those of the latest post.
        return PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Creates the channel only once, so later runs do not change settings the user may have
        // adjusted.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        NotificationChannel(CHANNEL_ID, context.getString(R.string.live_activity_channel_name), NotificationManager.IMPORTANCE_HIGH).apply {
            description = context.getString(R.string.live_activity_channel_description)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setShowBadge(false)
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 250, 120, 180)
            setSound(sound, attrs)
            manager.createNotificationChannel(this)
        }
    }

    /**
     * The when has no else branch, so every task constant needs an image here or the code will not
     * compile.
     */
    private val LiveActivityTask.drawable: Int
        get() = when (this) {
            LiveActivityTask.BREAKFAST -> R.drawable.pet_live_breakfast
            LiveActivityTask.WEIGHT -> R.drawable.pet_live_weight
            LiveActivityTask.WATER_ONE -> R.drawable.pet_live_water_1
            LiveActivityTask.SEDENTARY_ONE -> R.drawable.pet_live_sedentary_1
            LiveActivityTask.SLEEP -> R.drawable.pet_live_sleep
            LiveActivityTask.LUNCH -> R.drawable.pet_live_lunch
            LiveActivityTask.WATER_TWO -> R.drawable.pet_live_water_2
            LiveActivityTask.SEDENTARY_TWO -> R.drawable.pet_live_sedentary_2
            LiveActivityTask.SEDENTARY_THREE -> R.drawable.pet_live_sedentary_3
            LiveActivityTask.WATER_THREE -> R.drawable.pet_live_water_3
            LiveActivityTask.DINNER -> R.drawable.pet_live_dinner
            LiveActivityTask.SUCCESS -> R.drawable.pet_live_success
            LiveActivityTask.ANGRY -> R.drawable.pet_live_angry
        }

    /**
     * Icons for the current step, paired with nextDrawable below. Both must list every task type.
     */
    private fun LiveActivityTaskType.currentDrawable(): Int =
        when (this) {
            LiveActivityTaskType.MEAL -> R.drawable.live_task_meal_current
            LiveActivityTaskType.WATER -> R.drawable.live_task_water_current
            LiveActivityTaskType.WEIGHT -> R.drawable.live_task_weight_current
            LiveActivityTaskType.EXERCISE -> R.drawable.live_task_exercise_current
            LiveActivityTaskType.REST -> R.drawable.live_task_rest_current
        }

    private fun LiveActivityTaskType.nextDrawable(): Int =
        when (this) {
            LiveActivityTaskType.MEAL -> R.drawable.live_task_meal_next
            LiveActivityTaskType.WATER -> R.drawable.live_task_water_next
            LiveActivityTaskType.WEIGHT -> R.drawable.live_task_weight_next
            LiveActivityTaskType.EXERCISE -> R.drawable.live_task_exercise_next
            LiveActivityTaskType.REST -> R.drawable.live_task_rest_next
        }
}
