/*
 * Fasting history, built in code: this week's overview and records from GET fasting/records (paged
 * by its cursor through the More button), then statistics from GET fasting/stats for a week, month
 * or year with previous and next periods. The trend bars show completed hours per bucket, the ring
 * the completion rate and the rows below it the share of each plan. Every load replaces what it
 * drew before; a failed load shows its message with a retry tap.
 */
package com.thin.app.fasting

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.NetworkResult
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * Everything is built in code inside three cards in one scroll view. Records and statistics load
 * independently, so either card can fail or refresh without touching the other.
 */
class FastingHistoryActivity : AppCompatActivity() {
    /**
     * Created with the activity, so a recreated activity repeats both first loads from onCreate.
     */
    private val repository = FastingRepository()
    /**
     * The three cards are created in onCreate before any load starts. Each render or error clears
     * its own card and refills it.
     */
    private lateinit var overview: LinearLayout
    private lateinit var records: LinearLayout
    private lateinit var stats: LinearLayout
    /**
     * Cursor of the next records page; null once the last page is shown.
     */
    private var nextCursor: String? = null
    /**
     * Holds one of the PERIODS strings. The when blocks below treat any value other than month or
     * year as a week.
     */
    private var period = PERIODS.first()
    /**
     * Any moment inside the shown statistics period, in epoch seconds.
     */
    private var periodDate = fastingNow()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Root column holding the top bar and the scroll view, with the idle background and only
        // side and bottom padding.
        val root = column().apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.fasting_idle_background))
            setPadding(dp(16), 0, dp(16), dp(16))
        }
        root.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(text("‹", 30f, ContextCompat.getColor(context, R.color.fasting_green)).apply {
                gravity = Gravity.CENTER
                setDebouncedClickListener { finish() }
            }, LinearLayout.LayoutParams(dp(44), dp(56)))
            addView(text(getString(R.string.fasting_history), 17f, bold = true).apply { gravity = Gravity.CENTER },
                LinearLayout.LayoutParams(0, dp(56), 1f))
            // Empty spacer as wide as the back arrow, so the weighted title sits centred across
            // the bar.
            addView(View(context), LinearLayout.LayoutParams(dp(44), 1))
        })
        overview = card()
        records = card()
        stats = card()
        // -1 is MATCH_PARENT. A height of 0 with weight 1 lets the scroll view fill what the 56dp
        // top bar leaves.
        root.addView(ScrollView(this).apply {
            addView(column().apply {
                addView(overview)
                addView(records)
                addView(stats)
            })
        }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
        // Both loads start at once and may finish in any order. The first records page also fills
        // the overview card.
        loadRecords(null)
        loadStats()
    }

    /**
     * A null cursor asks for the first page, which redraws the overview and the records card from
     * scratch, while a non-null cursor appends the next page. If the first page fails, the
     * overview card shows the retry text. If a later page fails, only the More button's text is
     * rewritten, and its click still holds the same cursor, so tapping it requests that page
     * again.
     */
    private fun loadRecords(cursor: String?) {
        lifecycleScope.launch {
            // The current time is sent with every page request.
            when (val result = repository.records(fastingNow(), cursor)) {
                is NetworkResult.Success -> {
                    if (cursor == null) renderOverview(result.data)
                    renderRecords(result.data, append = cursor != null)
                }
                is NetworkResult.Failure -> if (cursor == null) showError(overview, result.message) { loadRecords(cursor) }
                    else records.findViewWithTag<TextView>(MORE_TAG)?.setText(getString(R.string.fasting_retry, result.message))
            }
        }
    }

    private fun loadStats() {
        // Snapshot of the period and date this request is for; Pair equality compares both parts
        // after the call returns.
        val requested = period to periodDate
        lifecycleScope.launch {
            val result = repository.stats(period, periodDate)
            // A tab or period change while loading makes this answer stale.
            if (requested != period to periodDate) return@launch
            when (result) {
                is NetworkResult.Success -> renderStats(result.data)
                is NetworkResult.Failure -> showError(stats, result.message) { loadStats() }
            }
        }
    }

    /**
     * Rebuilt only from the first records page, so paging never changes the week strip.
     */
    private fun renderOverview(data: FastingRecords) {
        overview.removeAllViews()
        overview.addView(title(R.string.fasting_week_overview))
        overview.addView(LinearLayout(this).apply {
            addView(metric(data.weekCompletedCount.toString(), R.string.fasting_week_completed), LinearLayout.LayoutParams(0, -2, 1f))
            addView(metric("${data.consecutiveDays} ${getString(R.string.fasting_day_unit)}", R.string.fasting_consecutive_completed),
                LinearLayout.LayoutParams(0, -2, 1f))
            addView(metric(duration(data.totalRecordedSeconds), R.string.fasting_duration), LinearLayout.LayoutParams(0, -2, 1f))
        })
        // Local midnight of today. A week-day chip is bold only when its dayStart equals this
        // value exactly.
        val today = dayStart(fastingNow())
        overview.addView(LinearLayout(this).apply {
            setPadding(0, dp(12), 0, 0)
            data.weekDays.orEmpty().forEachIndexed { index, day ->
                val done = day.status == "completed"
                // Chips are labelled by position, so the first entry in weekDays gets 1. A
                // completed day is white on green; any other status is grey on a pale fill.
                addView(text(getString(R.string.fasting_week_day, index + 1), 11f, if (done) Color.WHITE else secondary()).apply {
                    gravity = Gravity.CENTER
                    background = rounded(if (done) green() else 0xFFEFF2EA.toInt(), 14)
                    if (day.dayStart == today) setTypeface(typeface, Typeface.BOLD)
                }, LinearLayout.LayoutParams(0, dp(30), 1f).apply { marginEnd = dp(4) })
            }
        })
    }

    /**
     * With append false, the card is cleared and titled first. With append true, new rows go after
     * the earlier ones.
     */
    private fun renderRecords(data: FastingRecords, append: Boolean) {
        if (!append) {
            records.removeAllViews()
            records.addView(title(R.string.fasting_recent_records))
        }
        // The More button of the previous page is the last child; it is replaced by the new rows.
        records.findViewWithTag<View>(MORE_TAG)?.let(records::removeView)
        val rows = data.records.orEmpty()
        // The empty notice appears only for an empty first page. An empty later page just drops
        // the More button.
        if (!append && rows.isEmpty()) records.addView(text(getString(R.string.fasting_no_history), 13f, secondary()))
        // Any status other than completed or active is shown with the early-ended label.
        rows.forEach { record ->
            val status = when (record.status) {
                "completed" -> R.string.fasting_status_completed
                "active" -> R.string.fasting_status_active
                else -> R.string.fasting_status_early
            }
            records.addView(column().apply {
                setPadding(0, dp(10), 0, dp(10))
                addView(text(getString(R.string.fasting_record_row, record.planName, getString(status)), 14f, bold = true))
                // A record with no end shows its start time on both sides of the range.
                addView(text(
                    getString(R.string.fasting_date_range, record.start.formatFastingDate(), (record.end ?: record.start).formatFastingDate()) +
                        "  " + duration(record.duration),
                    12f,
                    secondary(),
                ))
            })
        }
        // Each More button captures the cursor it was made with. No button is added when the page
        // has no next cursor.
        nextCursor = data.nextCursor
        nextCursor?.let { cursor ->
            records.addView(text(getString(R.string.fasting_more), 13f, green()).apply {
                tag = MORE_TAG
                gravity = Gravity.CENTER
                setPadding(0, dp(8), 0, dp(4))
                setDebouncedClickListener { loadRecords(cursor) }
            })
        }
    }

    /**
     * Rebuilds the whole statistics card on each load: period tabs, the previous/next row, the
     * trend bars, and the completion ring with plan shares.
     */
    private fun renderStats(data: FastingStats) {
        stats.removeAllViews()
        stats.addView(title(R.string.fasting_stats))
        stats.addView(LinearLayout(this).apply {
            PERIODS.zip(listOf(R.string.fasting_week, R.string.fasting_month, R.string.fasting_year)).forEach { (value, label) ->
                addView(text(getString(label), 13f, if (value == period) Color.WHITE else secondary()).apply {
                    gravity = Gravity.CENTER
                    background = rounded(if (value == period) green() else 0xFFEFF2EA.toInt(), 14)
                    // Picking a tab jumps back to the period that contains now, whatever period
                    // was shown before.
                    setDebouncedClickListener {
                        period = value
                        periodDate = fastingNow()
                        loadStats()
                    }
                }, LinearLayout.LayoutParams(0, dp(30), 1f).apply { marginEnd = dp(6) })
            }
        })
        stats.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(10), 0, 0)
            addView(text("‹ " + getString(R.string.fasting_previous_period), 12f, green()).apply {
                setDebouncedClickListener { shiftPeriod(-1) }
            })
            // Shows the period bounds as month and day only.
            addView(text(getString(R.string.fasting_date_range, dateLabel(data.periodStart), dateLabel(data.periodEnd)), 12f).apply {
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, -2, 1f))
            addView(text(getString(R.string.fasting_next_period) + " ›", 12f, green()).apply {
                // The current period is the last one with data to show.
                isEnabled = data.periodEnd < fastingNow()
                // A disabled Next is dimmed to 40% and does not react to taps, so paging stops at
                // the period that contains now.
                alpha = if (isEnabled) 1f else .4f
                setDebouncedClickListener { shiftPeriod(1) }
            })
        })
        val buckets = data.buckets.orEmpty()
        val now = fastingNow()
        stats.addView(text(getString(R.string.fasting_trend), 13f, bold = true).apply { setPadding(0, dp(12), 0, 0) })
        // Bars are in hours; for example, 57,600 completed seconds gives 16.0. The highlighted
        // index is the last bucket that has started by now, and only while the period has not
        // ended. If the first three buckets have started, it is 2; a past period passes -1.
        stats.addView(
            FastingTrendView(
                this,
                buckets.map { it.completedSeconds / 3600.0 },
                buckets.map { bucketLabel(it.start) },
                buckets.indexOfLast { it.start <= now }.takeIf { data.periodEnd >= now } ?: -1,
            ),
            LinearLayout.LayoutParams(-1, dp(160)),
        )
        // The label under the ring follows the selected period, falling back to the week wording.
        val rateLabel = when (period) {
            "month" -> R.string.fasting_month_rate
            "year" -> R.string.fasting_year_rate
            else -> R.string.fasting_week_rate
        }
        stats.addView(LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, dp(12), 0, 0)
            addView(FastingCompletionRing(context, data.completionRatePercent, getString(rateLabel)), LinearLayout.LayoutParams(dp(110), dp(110)))
            addView(column().apply {
                setPadding(dp(16), 0, 0, 0)
                // Shows completed over eligible days, for example "4/7".
                addView(text(getString(R.string.fasting_rate_days, "${data.completedDays}/${data.eligibleDays}"), 14f, bold = true))
                addView(text(getString(R.string.fasting_distribution), 12f, secondary()).apply { setPadding(0, dp(8), 0, 0) })
                data.distribution.orEmpty().forEach {
                    addView(text(getString(R.string.fasting_distribution_row, it.planName, "${it.percent}%"), 13f))
                }
            }, LinearLayout.LayoutParams(0, -2, 1f))
        })
    }

    /**
     * Moves periodDate by one calendar unit in the device zone and reloads. Calendar keeps the day
     * inside the target month, so stepping back a month from March 31 lands on the last day of
     * February, still inside the previous month.
     */
    private fun shiftPeriod(step: Int) {
        val calendar = Calendar.getInstance().apply { timeInMillis = periodDate * 1000L }
        when (period) {
            "month" -> calendar.add(Calendar.MONTH, step)
            "year" -> calendar.add(Calendar.YEAR, step)
            else -> calendar.add(Calendar.WEEK_OF_YEAR, step)
        }
        periodDate = calendar.timeInMillis / 1000L
        loadStats()
    }

    /**
     * Replaces the card's content with a single retry text; tapping it reruns the load passed in.
     */
    private fun showError(target: LinearLayout, message: String, retry: () -> Unit) {
        target.removeAllViews()
        target.addView(text(getString(R.string.fasting_retry, message), 13f, secondary()).apply {
            setDebouncedClickListener { retry() }
        })
    }

    /**
     * Year buckets are labelled by month, the others by day of month.
     */
    private fun bucketLabel(start: Long): String {
        // Calendar.MONTH counts from 0, hence the + 1 for year labels.
        val calendar = Calendar.getInstance().apply { timeInMillis = start * 1000L }
        return if (period == "year") (calendar.get(Calendar.MONTH) + 1).toString() else calendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    /**
     * formatFastingDate gives "MM-dd HH:mm"; keeping the part before the space leaves, for
     * example, "06-01".
     */
    private fun dateLabel(seconds: Long) = seconds.formatFastingDate().substringBefore(' ')

    /**
     * Local midnight of the given moment, in epoch seconds.
     */
    private fun dayStart(seconds: Long): Long = Calendar.getInstance().apply {
        timeInMillis = seconds * 1000L
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000L

    /**
     * Negative values count as zero. Below one hour only minutes are shown: 3,540 s gives 59
     * minutes, while 5,400 s gives 1 hour and 30 minutes.
     */
    private fun duration(seconds: Long): String {
        val minutes = seconds.coerceAtLeast(0L) / 60
        return if (minutes < 60) getString(R.string.fasting_minutes, minutes) else getString(R.string.fasting_hours_minutes, minutes / 60, minutes % 60)
    }

    private fun metric(value: String, label: Int) = column().apply {
        gravity = Gravity.CENTER_HORIZONTAL
        addView(text(value, 18f, bold = true))
        addView(text(getString(label), 11f, secondary()))
    }

    private fun title(label: Int) = text(getString(label), 15f, bold = true).apply { setPadding(0, 0, 0, dp(8)) }

    /**
     * Each card carries its own layout params with a 12dp bottom margin, which addView keeps when
     * the card is placed in the column.
     */
    private fun card() = column().apply {
        background = rounded(Color.WHITE, 20)
        setPadding(dp(16), dp(14), dp(16), dp(14))
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { bottomMargin = dp(12) }
    }

    private fun column() = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    /**
     * The default colour is the fasting text colour; bold keeps the current typeface family.
     */
    private fun text(value: String, size: Float, color: Int = ContextCompat.getColor(this, R.color.fasting_text), bold: Boolean = false) =
        TextView(this).apply {
            text = value
            textSize = size
            setTextColor(color)
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }

    private fun rounded(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(radius).toFloat()
    }

    private fun green() = ContextCompat.getColor(this, R.color.fasting_green)

    private fun secondary() = ContextCompat.getColor(this, R.color.fasting_secondary)

    /**
     * Pixel sizes are truncated to whole pixels; for example, 14dp at density 2.625 gives 36.
     */
    private fun dp(value: Int) = fastingDp(this, value).toInt()

    private companion object {
        // Order matters: the tabs zip these with the week, month and year labels, and the first
        // entry is the starting period.
        val PERIODS = listOf("week", "month", "year")
        // Tag that marks the More button so a new page or a failed page load can find it.
        const val MORE_TAG = "more"
    }
}
