/*
 * Pushes calorie-sharing data onto eight home-screen widget types: small self and friend cards,
 * and medium and large shared cards, each in a light and a dark variant. Every entry point gets a
 * payload (cached, freshly fetched, or handed in) and passes it to renderAll. renderAll first
 * draws text-only views at once, then loads food photos and avatars and draws again if any image
 * arrived. The shared state is a background coroutine scope, a mutex that runs network refreshes
 * one at a time, and a process-wide cache of rice-stack bitmaps keyed by screen density and bowl
 * count.
 */
package com.thin.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.RemoteViews

import com.bumptech.glide.Glide

import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareCache
import com.thin.app.calorieshare.CalorieShareRepository
import com.thin.app.calorieshare.CalorieShareWidgetPayload
import com.thin.app.calorieshare.CalorieShareWidgetUser
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.CalorieShareDetailActivity
import com.thin.app.startup.StartupActivity

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object CalorieShareWidgetUpdater {
    /**
     * Upper bound on bowls actually drawn in a stack image. Larger counts still show their real
     * number in the text label, but the picture stops at this many, which also keeps the
     * rice-stack cache at no more than this many entries per density.
     */
    private const val MAX_RENDERED_BOWLS = 17
    /**
     * Divisor that turns consumed kcal into a bowl count in bindRiceStack, e.g. 580 kcal / 116 = 5
     * bowls.
     */
    private const val KCAL_PER_BOWL = 116f
    /**
     * SupervisorJob keeps one failed render or refresh coroutine from cancelling the scope, so
     * later launches still run. IO is used because rendering blocks on image loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val refreshMutex = Mutex()
    /**
     * Shared across coroutines that may render at the same time, hence the concurrent map. Entries
     * are never removed, so each bitmap lives as long as the process.
     */
    private val riceStackCache = ConcurrentHashMap<String, Bitmap>()

    /**
     * Redraws from whatever payload is cached, with no network call. The cache is read inside the
     * coroutine, so the read happens off the caller's thread.
     */
    fun renderCached(context: Context) {
        scope.launch {
            renderAll(context.applicationContext, CalorieShareCache.widget(context))
        }
    }

    /**
     * Fetches a fresh payload. On success it stores it and renders it. On failure it falls back to
     * the cached payload. Any other result kind draws nothing.
     */
    fun requestRefresh(context: Context) {
        val app = context.applicationContext
        scope.launch {
            // The lock makes overlapping calls queue up instead of fetching and saving in
            // parallel, so the saves happen one after another.
            refreshMutex.withLock {
                when (val result = CalorieShareRepository().widget()) {
                    is NetworkResult.Success -> {
                        CalorieShareCache.saveWidget(app, result.data)
                        renderAll(app, result.data)
                    }
                    is NetworkResult.Failure -> renderAll(app, CalorieShareCache.widget(app))
                    else -> {}
                }
            }
        }
    }

    /**
     * The cache is written on the caller's thread before the coroutine starts. A renderCached or
     * failed refresh that runs next therefore already sees this snapshot.
     */
    fun updateFromSnapshot(context: Context, snapshot: CalorieShareWidgetPayload) {
        val app = context.applicationContext
        CalorieShareCache.saveWidget(app, snapshot)
        scope.launch {
            renderAll(app, snapshot)
        }
    }

    /**
     * A null snapshot is allowed and produces the empty layouts. The first pass makes the widgets
     * usable even while image loads are slow or failing. The second pass runs only if at least one
     * of the four images loaded.
     */
    private suspend fun renderAll(context: Context, snapshot: CalorieShareWidgetPayload?) {
        renderSnapshot(context, snapshot)
        val settings = CalorieShareCache.settings(context)
        val overview = CalorieShareCache.overview(context)
        // Avatar URL fallback chain, taking the first non-blank value: the payload's user, then
        // cached settings, then the signed-in session. If all are blank, no avatar is loaded.
        val selfAvatarUrl = snapshot?.self?.user?.avatarUrl
            .orEmpty()
            .ifBlank { settings?.myAvatarUrl.orEmpty() }
            .ifBlank { SessionManager.get().currentSession()?.avatarUrl.orEmpty() }
        // The friend avatar falls back from the payload to cached settings, then to the cached
        // overview's friend entry.
        val friendAvatarUrl = snapshot?.friend?.user?.avatarUrl
            .orEmpty()
            .ifBlank { settings?.friendAvatarUrl.orEmpty() }
            .ifBlank { overview?.friend?.avatarUrl.orEmpty() }
        // A missing latest record gives a null URL, which skips loading that food photo.
        val selfImageUrl = snapshot?.self?.latestRecord?.displayImageUrl()
        val friendImageUrl = snapshot?.friend?.latestRecord?.displayImageUrl()
        // These loads run one after another, each blocking its coroutine until Glide finishes or
        // fails. A failure yields null rather than an exception.
        val selfBitmap = selfImageUrl?.let { loadBitmap(context, it) }
        val friendBitmap = friendImageUrl?.let { loadBitmap(context, it) }
        val selfAvatarBitmap = selfAvatarUrl.takeIf { it.isNotBlank() }?.let { loadAvatarBitmap(context, it) }
        val friendAvatarBitmap = friendAvatarUrl.takeIf { it.isNotBlank() }?.let { loadAvatarBitmap(context, it) }

        if (selfBitmap != null || friendBitmap != null || selfAvatarBitmap != null || friendAvatarBitmap != null) {
            renderSnapshot(
                context,
                snapshot,
                selfBitmap = selfBitmap,
                friendBitmap = friendBitmap,
                selfAvatarBitmap = selfAvatarBitmap,
                friendAvatarBitmap = friendAvatarBitmap
            )
        }
    }

    /**
     * Builds views for all eight providers and pushes them. Providers with no placed instances are
     * skipped inside update. Any bitmap not supplied stays null, and the views then keep the
     * layout's default image.
     */
    private fun renderSnapshot(
        context: Context,
        snapshot: CalorieShareWidgetPayload?,
        selfBitmap: Bitmap? = null,
        friendBitmap: Bitmap? = null,
        selfAvatarBitmap: Bitmap? = null,
        friendAvatarBitmap: Bitmap? = null
    ) {
        // The two booleans are friend and dark. The self card passes friend = false, and the
        // friend card below passes true.
        update(context, MyIntakeSmallWidgetProvider::class.java, smallViews(
            context,
            snapshot?.self,
            selfBitmap,
            selfAvatarBitmap,
            false,
            false
        ))
        update(context, FriendIntakeSmallWidgetProvider::class.java, smallViews(
            context,
            snapshot?.friend,
            friendBitmap,
            friendAvatarBitmap,
            true,
            false
        ))
        update(context, SharedIntakeMediumWidgetProvider::class.java, sharedViews(
            context,
            snapshot,
            selfBitmap,
            friendBitmap,
            selfAvatarBitmap,
            friendAvatarBitmap,
            large = false,
            dark = false
        ))
        update(context, SharedIntakeLargeWidgetProvider::class.java, sharedViews(
            context,
            snapshot,
            selfBitmap,
            friendBitmap,
            selfAvatarBitmap,
            friendAvatarBitmap,
            large = true,
            dark = false
        ))
        update(context, MyIntakeSmallDarkWidgetProvider::class.java, smallViews(
            context,
            snapshot?.self,
            selfBitmap,
            selfAvatarBitmap,
            false,
            true
        ))
        update(context, FriendIntakeSmallDarkWidgetProvider::class.java, smallViews(
            context,
            snapshot?.friend,
            friendBitmap,
            friendAvatarBitmap,
            true,
            true
        ))
        update(context, SharedIntakeMediumDarkWidgetProvider::class.java, sharedViews(
            context,
            snapshot,
            selfBitmap,
            friendBitmap,
            selfAvatarBitmap,
            friendAvatarBitmap,
            large = false,
            dark = true
        ))
        update(context, SharedIntakeLargeDarkWidgetProvider::class.java, sharedViews(
            context,
            snapshot,
            selfBitmap,
            friendBitmap,
            selfAvatarBitmap,
            friendAvatarBitmap,
            large = true,
            dark = true
        ))
    }

    /**
     * Chooses between an empty layout and a record layout for one person, then sets the click
     * target and texts. For the self card, friendBound and shareEnabled are forced true, so only a
     * missing latest record leads to the empty layout.
     */
    private fun smallViews(
        context: Context,
        data: CalorieShareWidgetUser?,
        bitmap: Bitmap?,
        avatarBitmap: Bitmap?,
        friend: Boolean,
        dark: Boolean
    ): RemoteViews {
        // A friend counts as bound only when the payload carries a user object. A null data value
        // means unbound.
        val friendBound = data?.user != null || !friend
        // Sharing requires shareCalories to be exactly 1. Any other value, or a null data value,
        // hides the friend's record.
        val shareEnabled = !friend || data?.shareCalories == 1
        val showRecord = shareEnabled && data?.latestRecord != null
        val emptyLayout = when {
            dark && friend -> R.layout.widget_empty_small_friend_dark
            dark -> R.layout.widget_empty_small_self_dark
            friend -> R.layout.widget_empty_small_friend
            else -> R.layout.widget_empty_small_self
        }
        val contentLayout = when {
            dark && friend -> R.layout.widget_calorie_share_small_friend_dark
            dark -> R.layout.widget_calorie_share_small_self_dark
            friend -> R.layout.widget_calorie_share_small_friend
            else -> R.layout.widget_calorie_share_small_self
        }
        val views = RemoteViews(
            context.packageName,
            if (showRecord) contentLayout else emptyLayout
        )
        // The two layout families use different root ids, so the click handler must target the id
        // of whichever layout was inflated.
        val rootId = if (showRecord) R.id.widgetRoot else R.id.widgetEmptyRoot
        // Friend empty-state clicks go by cause: unbound opens the binding screen, not shared
        // opens the detail screen, and bound and shared with no record sends the reminder
        // broadcast. Every other case opens the app normally.
        val pendingClick = when {
            friend && !showRecord && !friendBound -> openBinding(context)
            friend && !showRecord && !shareEnabled -> openApp(context, friend = true)
            friend && !showRecord -> remindFriend(context)
            else -> openApp(context, friend)
        }
        views.setOnClickPendingIntent(rootId, pendingClick)
        if (avatarBitmap != null) {
            views.setImageViewBitmap(if (friend) R.id.widgetFriendAvatar else R.id.widgetSelfAvatar, avatarBitmap)
        }
        // The empty-state text shows the same cause as the click target chosen above, from
        // friendEmptyText.
        if (friend && !showRecord) {
            views.setTextViewText(R.id.widgetFriendEmptyState, friendEmptyText(context, friendBound, shareEnabled))
        }
        // The total line uses the day's consumedKcal. The record line shows only the latest
        // record's own kcal, e.g. "350kcal", or nothing when there is no record.
        if (showRecord && data != null) {
            views.setTextViewText(if (friend) R.id.widgetFriendKcal else R.id.widgetSelfKcal, calorieText(data.consumedKcal, "kcal", dark))
            views.setTextViewText(if (friend) R.id.widgetFriendFoodName else R.id.widgetSelfFoodName, data.latestRecord?.foodName.orEmpty())
            views.setTextViewText(if (friend) R.id.widgetFriendRecordKcal else R.id.widgetSelfRecordKcal, data.latestRecord?.let { "${it.kcal}kcal" }.orEmpty())
            if (bitmap != null) views.setImageViewBitmap(if (friend) R.id.widgetFriendFoodImage else R.id.widgetSelfFoodImage, bitmap)
        }
        return views
    }

    /**
     * Renders the two-person card. Missing sides are replaced by default CalorieShareWidgetUser
     * objects, so the code below never needs null checks on self or friend.
     */
    private fun sharedViews(
        context: Context,
        snapshot: CalorieShareWidgetPayload?,
        selfBitmap: Bitmap?,
        friendBitmap: Bitmap?,
        selfAvatarBitmap: Bitmap?,
        friendAvatarBitmap: Bitmap?,
        large: Boolean,
        dark: Boolean
    ): RemoteViews {
        val self = snapshot?.self ?: CalorieShareWidgetUser()
        val friend = snapshot?.friend ?: CalorieShareWidgetUser()
        // This checks the raw snapshot rather than the defaulted friend, so a missing friend
        // always counts as unbound.
        val friendBound = snapshot?.friend?.user != null
        val friendShared = friendBound && friend.shareCalories == 1
        // The content layout is used when there is any own activity, or any activity from a friend
        // who shares. For example, a friend with data whose shareCalories is 0, while self has
        // nothing, still gets the empty layout.
        val hasContent = snapshot != null && (
            self.latestRecord != null ||
                self.consumedKcal > 0 ||
                (friendShared && (friend.latestRecord != null || friend.consumedKcal > 0))
            )
        val emptyLayout = when {
            dark && large -> R.layout.widget_empty_large_shared_dark
            dark -> R.layout.widget_empty_medium_shared_dark
            large -> R.layout.widget_empty_large_shared
            else -> R.layout.widget_empty_medium_shared
        }
        val contentLayout = when {
            dark && large -> R.layout.widget_calorie_share_large_dark
            dark -> R.layout.widget_calorie_share_medium_dark
            large -> R.layout.widget_calorie_share_large
            else -> R.layout.widget_calorie_share_medium
        }
        val views = RemoteViews(
            context.packageName,
            if (hasContent) contentLayout else emptyLayout
        )
        val rootId = if (hasContent) R.id.widgetRoot else R.id.widgetEmptyRoot
        // The whole card always opens the detail screen. The friend empty-state area can override
        // this with its own handler below.
        views.setOnClickPendingIntent(rootId, openApp(context, friend = true))

        if (selfAvatarBitmap != null) views.setImageViewBitmap(R.id.widgetSelfAvatar, selfAvatarBitmap)
        if (friendAvatarBitmap != null) views.setImageViewBitmap(R.id.widgetFriendAvatar, friendAvatarBitmap)
        views.setTextViewText(R.id.widgetFriendEmptyState, friendEmptyText(context, friendBound, friendShared))
        // What counts as no data depends on size. The large card shows a rice stack, so it checks
        // consumedKcal. The medium card shows the latest record, so it checks latestRecord.
        val friendNeedsAction = !friendBound || !friendShared || (
            if (large) {
                friend.consumedKcal <= 0
            } else {
                friend.latestRecord == null
            }
        )
        if (friendNeedsAction) {
            // Same cause-to-target routing as the small friend card.
            val friendActionPendingIntent = when {
                !friendBound -> openBinding(context)
                !friendShared -> openApp(context, friend = true)
                else -> remindFriend(context)
            }
            views.setOnClickPendingIntent(R.id.widgetFriendEmptyState, friendActionPendingIntent)
        }

        if (large) {
            // Blank or missing display names fall back to fixed labels. Only the large layouts
            // have name fields.
            views.setTextViewText(R.id.widgetSelfName, self.user?.displayName?.ifBlank { null } ?: "我")
            views.setTextViewText(R.id.widgetFriendName, friend.user?.displayName?.ifBlank { null } ?: "绑定好友")
        }

        // Empty layouts have no per-side views, so the sides are bound only in the content layout.
        // The self side is always granted access.
        if (hasContent && snapshot != null) {
            bindSide(context, views, self, selfBitmap, friend = false, large = large, dark = dark, accessGranted = true)
            bindSide(context, views, friend, friendBitmap, friend = true, large = large, dark = dark, accessGranted = friendShared)
        }
        return views
    }

    /**
     * Fills one half of a shared card. The access-denied path hides the numbers and flame, shows
     * the empty state, and hides the stack or the record views. It returns early so no data from a
     * non-sharing friend is written.
     */
    private fun bindSide(
        context: Context,
        views: RemoteViews,
        data: CalorieShareWidgetUser,
        bitmap: Bitmap?,
        friend: Boolean,
        large: Boolean,
        dark: Boolean,
        accessGranted: Boolean
    ) {
        val kcalId = if (friend) R.id.widgetFriendKcal else R.id.widgetSelfKcal
        val emptyStateId = if (friend) R.id.widgetFriendEmptyState else R.id.widgetSelfEmptyState
        val flameId = if (friend) R.id.widgetFriendFlame else R.id.widgetSelfFlame
        views.setViewVisibility(kcalId, if (accessGranted) View.VISIBLE else View.GONE)
        views.setViewVisibility(flameId, if (accessGranted) View.VISIBLE else View.GONE)
        views.setViewVisibility(emptyStateId, if (accessGranted) View.GONE else View.VISIBLE)
        if (!accessGranted) {
            if (large) {
                bindRiceStack(context, views, data.consumedKcal, friend = friend, visible = false)
            } else {
                val foodNameId = if (friend) R.id.widgetFriendFoodName else R.id.widgetSelfFoodName
                val recordKcalId = if (friend) R.id.widgetFriendRecordKcal else R.id.widgetSelfRecordKcal
                views.setViewVisibility(if (friend) R.id.widgetFriendFoodImage else R.id.widgetSelfFoodImage, View.GONE)
                views.setViewVisibility(foodNameId, View.GONE)
                views.setViewVisibility(recordKcalId, View.GONE)
            }
            return
        }
        // Large cards show progress against the target, e.g. 800 consumed and 1500 target gives
        // "800kcal/1500kcal". Medium cards show "800kcal".
        views.setTextViewText(kcalId, calorieText(data.consumedKcal, if (large) "kcal/${data.targetKcal}kcal" else "kcal", dark))
        // The flame icon and the empty state switch on the same test that friendNeedsAction uses,
        // so the actionable empty text and its visibility stay consistent.
        val showRecord = if (large) data.consumedKcal > 0 else data.latestRecord != null
        views.setImageViewResource(flameId, if (showRecord) R.drawable.ic_recipe_swap_fire else R.drawable.ic_widget_empty_flame)
        // This overrides the visibility set before the access check. With access granted, the
        // empty state shows only when there is nothing to show.
        views.setViewVisibility(emptyStateId, if (showRecord) View.GONE else View.VISIBLE)
        if (large) {
            bindRiceStack(context, views, data.consumedKcal, friend = friend, visible = showRecord)
            return
        }

        val foodNameId = if (friend) R.id.widgetFriendFoodName else R.id.widgetSelfFoodName
        val recordKcalId = if (friend) R.id.widgetFriendRecordKcal else R.id.widgetSelfRecordKcal
        val foodImageId = if (friend) R.id.widgetFriendFoodImage else R.id.widgetSelfFoodImage
        // Texts are always set, but they are hidden when showRecord is false. A medium side
        // without a record therefore leaves no stale texts visible.
        val record = data.latestRecord
        val visible = if (showRecord) View.VISIBLE else View.GONE
        views.setTextViewText(foodNameId, record?.foodName.orEmpty())
        views.setTextViewText(recordKcalId, record?.let { "${it.kcal}kcal" }.orEmpty())
        views.setViewVisibility(foodImageId, visible)
        views.setViewVisibility(foodNameId, visible)
        views.setViewVisibility(recordKcalId, visible)
        if (bitmap != null) views.setImageViewBitmap(foodImageId, bitmap)
    }

    /**
     * Hides or shows the stack image and its count together. When hidden, no bitmap is built.
     */
    private fun bindRiceStack(
        context: Context,
        views: RemoteViews,
        consumedKcal: Int,
        friend: Boolean,
        visible: Boolean
    ) {
        val imageId = if (friend) R.id.widgetFriendRiceStack else R.id.widgetSelfRiceStack
        val countId = if (friend) R.id.widgetFriendBowlCount else R.id.widgetSelfBowlCount
        val visibility = if (visible) View.VISIBLE else View.GONE
        views.setViewVisibility(imageId, visibility)
        views.setViewVisibility(countId, visibility)
        if (!visible) return
        // Rounds to the nearest bowl and never shows fewer than one. For example, 0 kcal gives 1,
        // 2000 kcal gives 17.24, which rounds to 17, and 60 kcal gives 0.52, which rounds to 1.
        val bowlCount = (consumedKcal / KCAL_PER_BOWL).roundToInt().coerceAtLeast(1)
        views.setImageViewBitmap(imageId, riceStackBitmap(context, bowlCount))
        views.setTextViewText(countId, "≈${bowlCount}碗")
    }

    /**
     * Draws a pyramid of rice-bowl icons on a fixed 135×190 dp canvas, bottom-aligned and centred
     * per row. The cache key uses densityDpi because every size here scales with density.
     */
    private fun riceStackBitmap(context: Context, bowlCount: Int): Bitmap {
        val density = context.resources.displayMetrics.density
        val visibleCount = bowlCount.coerceAtMost(MAX_RENDERED_BOWLS)
        val cacheKey = "${context.resources.displayMetrics.densityDpi}:$visibleCount"
        // A cache hit skips decoding and drawing entirely. Callers get the shared bitmap instance.
        riceStackCache[cacheKey]?.let { return it }
        val canvasWidth = (135f * density).roundToInt()
        val canvasHeight = (190f * density).roundToInt()
        val bowlW = 31f * density
        val bowlH = 25f * density
        val rows = riceRows(visibleCount)
        // Rows are spaced 20 dp apart unless that would overflow the canvas height. For 17 bowls
        // there are 9 rows, and (190−25)/8 = 20.6 dp, so the gap stays at 20 dp. The stack is then
        // 8·20+25 = 185 dp tall and starts 5 dp from the top.
        val rowGap = if (rows.size <= 1) {
            0f
        } else {
            minOf(20f * density, (canvasHeight - bowlH) / (rows.size - 1))
        }
        val stackHeight = (rows.size - 1) * rowGap + bowlH
        val topY = canvasHeight - stackHeight
        val riceBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_desktop_widget_rice)
        val bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        rows.forEachIndexed { rowIndex, rowCount ->
            val overlap = 0.86f * bowlW
            val rowWidth = bowlW + (rowCount - 1) * overlap
            val startX = (canvasWidth - rowWidth) / 2f
            val y = topY + rowIndex * rowGap
            repeat(rowCount) { index ->
                val x = startX + index * overlap
                canvas.drawBitmap(riceBitmap, null, RectF(x, y, x + bowlW, y + bowlH), paint)
            }
        }
        // If another coroutine cached the same key first, its bitmap is returned and this one is
        // discarded. Every caller then ends up with the same instance.
        return riceStackCache.putIfAbsent(cacheKey, bitmap) ?: bitmap
    }

    // Bowls per row, built bottom-up and returned top row first so the widest row sits at the bottom.
    private fun riceRows(bowlCount: Int): List<Int> {
        // The bottom row takes up to 4, and the next takes 3 when the total is at least 10, else
        // up to 2. Up to three rows of 2 follow, then single bowls. For 17 this builds
        // [4,3,2,2,2,1,1,1,1]. For 5 it builds [4,1], which is returned as [1,4].
        if (bowlCount <= 0) return emptyList()
        val rows = mutableListOf<Int>()
        var remaining = bowlCount
        val topRow = when {
            remaining >= 4 -> 4
            else -> remaining
        }
        rows += topRow
        remaining -= topRow
        if (remaining > 0) {
            val secondRow = when {
                bowlCount >= 10 -> 3
                remaining >= 2 -> 2
                else -> remaining
            }.coerceAtMost(remaining)
            rows += secondRow
            remaining -= secondRow
        }
        repeat(3) {
            if (remaining > 0) {
                val rowCount = 2.coerceAtMost(remaining)
                rows += rowCount
                remaining -= rowCount
            }
        }
        while (remaining > 0) {
            rows += 1
            remaining -= 1
        }
        // Rows are drawn top to bottom, so reversing puts the first-built, widest row at the
        // bottom of the canvas.
        return rows.asReversed()
    }

    /**
     * Styles only the suffix, which is grey, 75% size and normal weight, while the number keeps
     * the layout's text style. For "1200kcal", the spans cover "kcal" from index 4 to 8.
     */
    private fun calorieText(value: Int, suffix: String, dark: Boolean): CharSequence {
        val number = value.toString()
        return SpannableString(number + suffix).apply {
            setSpan(
                ForegroundColorSpan(
                    if (dark) Color.rgb(153, 154, 158) else Color.rgb(153, 153, 153)
                ),
                number.length,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(RelativeSizeSpan(0.75f), number.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.NORMAL), number.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The check order gives priority to unbound, then not shared, then no record.
     */
    private fun friendEmptyText(context: Context, friendBound: Boolean, shareEnabled: Boolean): String {
        return context.getString(when {
            !friendBound -> R.string.calorie_share_widget_friend_unbound
            !shareEnabled -> R.string.calorie_share_data_not_shared
            else -> R.string.calorie_share_widget_friend_no_record
        })
    }

    /**
     * One RemoteViews object is sent to every placed instance of the provider. Nothing is sent
     * when none are placed.
     */
    private fun update(context: Context, provider: Class<*>, views: RemoteViews) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, provider))
        if (ids.isNotEmpty()) manager.updateAppWidget(ids, views)
    }

    /**
     * Distinct request codes per target keep the self and friend PendingIntents separate.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing match. FLAG_IMMUTABLE is required on
     * newer Android versions.
     */
    private fun openApp(context: Context, friend: Boolean): PendingIntent {
        val target = if (friend) CalorieShareDetailActivity::class.java else StartupActivity::class.java
        val code = if (friend) 9201 else 9200
        val intent = Intent(context, target).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Clicking sends a broadcast to the app's own receiver with this action string. How the
     * reminder is handled depends on that receiver.
     */
    private fun remindFriend(context: Context): PendingIntent {
        val intent = Intent(context, CalorieShareWidgetActionReceiver::class.java).apply {
            action = "com.thin.app.action.REMIND_CALORIE_SHARE_RECORD"
        }
        return PendingIntent.getBroadcast(
            context,
            9202,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The boolean extra is what MainActivity can read to open the binding flow. CLEAR_TOP with
     * SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
     */
    private fun openBinding(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("extra_open_calorie_share_binding", true)
        }
        return PendingIntent.getActivity(
            context,
            9203,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Blocks on Glide's future, so it must run off the main thread. It decodes at up to 320×320.
     * Exceptions from starting or finishing the request become null.
     */
    private suspend fun loadBitmap(context: Context, url: String): Bitmap? = withContext(Dispatchers.IO) {
        val target = runCatching {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(320, 320)
        }.getOrNull() ?: return@withContext null
        val bitmap = runCatching { target.get() }.getOrNull()?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
        Glide.with(context).clear(target)
        bitmap
    }

    /**
     * Same blocking load, but circle-cropped to 96×96 for the avatar slots.
     */
    private suspend fun loadAvatarBitmap(context: Context, url: String): Bitmap? = withContext(Dispatchers.IO) {
        val target = runCatching {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .circleCrop()
                .submit(96, 96)
        }.getOrNull() ?: return@withContext null
        val bitmap = runCatching { target.get() }.getOrNull()?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
        Glide.with(context).clear(target)
        bitmap
    }
}
