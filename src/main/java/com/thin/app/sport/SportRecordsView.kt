/*
 * Builds the sport record screens from plain Android views, with every row, label, shape and click
 * made through the SportUi helper. The inner History class keeps one root column holding an
 * overview card, a filter tab strip and an entries list. Callers must call select to highlight a
 * tab and bind or showStatus to refill the list, because a tab click only reports its key through
 * onFilter. The detail method builds a new page for each record. Both share metrics, checkLine,
 * date and format, so durations and kcal values are rounded and labeled the same way on both
 * screens.
 */
package com.thin.app.sport

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.thin.app.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The context is used only for infoRow's icon frame; the other views are created through ui or
 * from page.context.
 */
class SportRecordsView(private val context: Context, private val ui: SportUi) {

    /**
     * The history screen is long-lived: view always returns the same root, so it can be attached
     * once and then refilled by bind or showStatus.
     */
    inner class History(
        onFilter: (String?) -> Unit,
        private val onOpen: (SportRecord) -> Unit
    ) {
        val view: LinearLayout
            get() = root

        private val overview = ui.column()
        private val count = ui.label("（—条）", 14, ui.muted)
        private val entriesView = ui.column()
        private val filters = linkedMapOf<String?, TextView>()
        private val root = ui.column()
        /**
         * Caches the last summary shown. It is null until the first bind, so that bind always
         * redraws the overview and the count.
         */
        private var totals: Triple<Int?, Double?, Int?>? = null

        init {
            // A null key stands for no filter. The linked map keeps insertion order, so the tabs
            // appear in this order. A tap on a tab whose isSelected is already set is ignored, so
            // re-tapping the active tab does not fire onFilter again; until select runs, every tab
            // reacts.
            listOf(null to "全部", "training" to "健身训练", "daily" to "日常运动").forEach { (key, label) ->
                filters[key] = ui.label(label, 14, ui.muted).apply {
                    gravity = Gravity.CENTER
                    ui.action(this, 23) { if (!isSelected) onFilter(key) }
                }
            }
            ui.addRow(root, ui.label("运动概况", 16, bold = true), 9)
            // Drawn with placeholders first, so the overview card has content before any data
            // arrives.
            bindOverview(null, null, null)
            ui.addRow(root, overview)
            val entriesHeader = ui.row()
            entriesHeader.addView(ui.label("历史记录", 16, bold = true))
            entriesHeader.addView(count)
            ui.addRow(root, entriesHeader, 14)
            val tabs = ui.row().apply { ui.pad(this, 3, 3); background = ui.shape(ui.white, 26) }
            filters.values.forEach { ui.addWeight(tabs, it, height = 43) }
            ui.addRow(root, tabs, 12)
            ui.addRow(root, entriesView)
        }

        /**
         * Compares each key with filter, so a value that matches none of the three keys leaves
         * every tab unselected.
         */
        fun select(filter: String?) {
            filters.forEach { (key, view) ->
                val selected = key == filter
                view.isSelected = selected
                view.setTextColor(if (selected) ui.white else ui.muted)
                view.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
                view.background = if (selected) ui.shape(-6_772_118, 23) else null
            }
        }

        /**
         * Replaces only the entries list; the overview and the count keep their last values.
         */
        fun showStatus(message: String, retry: (() -> Unit)? = null) {
            entriesView.removeAllViews()
            ui.addRow(entriesView, ui.status(message, retry))
        }

        /**
         * Returns entriesView, which is the same instance on every call.
         */
        fun bind(summary: SportRecords, entries: List<SportRecord>, onMore: (() -> Unit)?): LinearLayout {
            val next = Triple(summary.totalDurationSeconds, summary.totalKcal, summary.totalCount)
            // Triple equality compares all three totals, so any single change triggers a redraw
            // and an identical summary skips it.
            if (next != totals) {
                totals = next
                bindOverview(summary.totalDurationSeconds, summary.totalKcal, summary.totalCount)
                count.text = "（${summary.totalCount}条）"
            }
            entriesView.removeAllViews()
            // With no entries, groupBy below yields nothing, so only this status and the optional
            // more button are shown.
            if (entries.isEmpty()) ui.addRow(entriesView, ui.status("暂无运动记录"))
            // One section per start day, keeping the order of the entries
            entries.groupBy { date(it.startedAt, "yyyy/MM/dd") }.forEach { (day, records) ->
                ui.addRow(entriesView, ui.label(day, 12, ui.muted), 15)
                // Records from the same day that are not adjacent in entries still go into the
                // section where that day first appeared.
                records.forEach { record ->
                    val row = ui.row().apply { ui.pad(this, 15, 12); background = ui.shape(ui.white, 25) }
                    row.addView(ui.cover(record.thumbnailUrl), LinearLayout.LayoutParams(ui.dp(62), ui.dp(62)))
                    val text = ui.column()
                    ui.addRow(text, ui.label(record.title, 15, bold = true))
                    ui.addRow(text, ui.label(recordCaption(record), 11, ui.muted), 4)
                    ui.addWeight(row, text, 13)
                    row.addView(ui.icon(R.drawable.ic_sport_into), LinearLayout.LayoutParams(ui.dp(5), ui.dp(9)))
                    ui.action(row, 25) { onOpen(record) }
                    ui.addRow(entriesView, row, 11)
                }
            }
            // A null onMore means no further page is offered; the button goes after the last day
            // section.
            if (onMore != null) ui.addRow(entriesView, ui.button("加载更多", false, onMore), 12)
            return entriesView
        }

        /**
         * The count parameter shadows the count label field; here it is the number of completed
         * sessions. Metrics run with manual left false, so the kcal tile always uses the estimate
         * title.
         */
        private fun bindOverview(duration: Int?, kcal: Double?, count: Int?) {
            overview.removeAllViews()
            ui.addRow(overview, this@SportRecordsView.metrics(duration, kcal), 14)
            // A null count shows a dash in place of the number.
            val completed = checkLine("已完成${count?.toString() ?: "—"}次运动").apply {
                ui.pad(this, 14, 8)
                background = ui.shape(-1_708_840, 12)
            }
            ui.addRow(overview, completed, 11, 45)
        }
    }
    /**
     * Builds a new page on every call; nothing is cached between records.
     */
    fun detail(record: SportRecord): LinearLayout {
        val page = ui.column()
        // Any type other than the two known keys, including null, falls back to the generic label.
        val recordType = when (record.type) {
            "training" -> "健身训练"
            "daily" -> "日常运动"
            else -> "运动记录"
        }
        ui.addRow(
            page,
            ui.row().apply {
                // Without completedCount the line omits the number.
                ui.addWeight(this, checkLine(record.completedCount?.let { "已完成${it}次运动" } ?: "已完成运动", detail = true))
                addView(ui.label(recordType, 12, ui.muted))
            },
            3
        )
        // The hero frame is 118 tall. Its background image is stretched with FIT_XY to fill the
        // frame, and the cover-and-title row is laid over it.
        ui.addRow(
            page,
            FrameLayout(page.context).apply {
                addView(
                    ui.icon(R.drawable.bg_sport_record_hero).apply {
                        scaleType = ImageView.ScaleType.FIT_XY
                    },
                    FrameLayout.LayoutParams(-1, -1)
                )
                addView(
                    ui.row().apply {
                        ui.pad(this, 22, 0)
                        addView(ui.cover(record.thumbnailUrl), LinearLayout.LayoutParams(ui.dp(65), ui.dp(65)))
                        ui.addWeight(this, ui.column().apply {
                            ui.addRow(this, ui.label(record.title, 20, bold = true))
                            ui.addRow(this, ui.label(date(record.startedAt, "M月d日EEEE"), 12, ui.muted), 6)
                        }, 15)
                    },
                    FrameLayout.LayoutParams(-1, -1, Gravity.CENTER)
                )
            },
            15,
            118
        )
        // A kcalSource of "manual" switches the kcal title here and also hides the estimate note
        // further down.
        ui.addRow(page, metrics(record.durationSeconds, record.kcal, record.kcalSource == "manual"), 12)
        ui.addRow(page, ui.label("运动信息", 16, bold = true), 14)
        ui.addRow(
            page,
            ui.column().apply {
                ui.pad(this, 20, 9)
                background = ui.shape(ui.white, 25)
                ui.addRow(
                    this,
                    infoRow(R.drawable.ic_sport_record_calendar, "运动时间", date(record.startedAt, "yyyy/MM/dd HH:mm"))
                )
                ui.addRow(this, ui.divider(), height = 1)
                ui.addRow(this, infoRow(R.drawable.ic_sport_record_type, "记录类型", recordType, iconSize = 21))
            },
            10
        )
        ui.addRow(page, ui.label("本次运动", 16, bold = true), 15)
        ui.addRow(
            page,
            ui.column().apply {
                ui.pad(this, 20, 12)
                background = ui.shape(ui.white, 25)
                // A record without items gets one summary line made of its title and duration.
                if (record.items.isEmpty()) {
                    ui.addRow(
                        this,
                        checkLine("${record.title} · ${durationLabel(record.durationSeconds)}", detail = true, dark = true),
                        height = 40
                    )
                } else {
                    // Dividers go only between items, never before the first one.
                    record.items.forEachIndexed { index, item ->
                        if (index > 0) ui.addRow(this, ui.divider(), 7, 1)
                        // Any countUnit other than "seconds", including null, is shown in pieces.
                        val repUnit = if (item.countUnit == "seconds") "秒" else "个"
                        ui.addRow(this, checkLine("${item.title} · ${item.sets}组 × ${item.reps}$repUnit", detail = true, dark = true), 4, 32)
                        // Weight always appears; the MET and kcal parts are dropped when null,
                        // e.g. only "负重 20 kg" when both are missing.
                        ui.addRow(
                            this,
                            ui.label(
                                listOfNotNull(
                                    "负重 ${format(item.kilograms, 1)} kg",
                                    item.met?.let { "MET ${format(it, 2)}" },
                                    item.kcal?.let { "${format(it, 2)} kcal" }
                                ).joinToString(" · "),
                                11,
                                ui.muted
                            ).apply { setPadding(ui.dp(28), 0, 0, 0) },
                            2
                        )
                    }
                }
            },
            10
        )
        if (record.kcalSource != "manual") {
            ui.addRow(
                page,
                ui.row().apply {
                    addView(ui.icon(R.drawable.ic_sport_record_info), LinearLayout.LayoutParams(ui.dp(12), ui.dp(12)))
                    ui.addWeight(this, ui.label("热量为估算值，仅供运动记录参考", 11, ui.muted), 7)
                },
                16
            )
        }
        return page
    }

    private fun metrics(durationSeconds: Int?, kcal: Double?, manual: Boolean = false): LinearLayout =
        ui.row().apply {
            // Durations under 60 are shown as whole seconds, otherwise as minutes with one
            // decimal: 59 gives "59 秒", 90 gives "1.5 分钟", and 3600 gives "60". A null duration
            // shows a dash with the minutes unit, because secondsOnly is then false.
            val secondsOnly = durationSeconds?.let { it < 60 } ?: false
            val durationValue = durationSeconds?.let { if (secondsOnly) it.toString() else format(it / 60.0, 1) } ?: "—"
            ui.addWeight(
                this,
                metric(
                    R.drawable.ic_sport_record_clock,
                    "累计时长",
                    durationValue,
                    if (secondsOnly) "秒" else "分钟"
                )
            )
            ui.addWeight(
                this,
                metric(
                    R.drawable.ic_sport_record_flame,
                    if (manual) "记录热量" else "估计消耗",
                    kcal?.let { format(it, 2) } ?: "—",
                    "kcal"
                ),
                10
            )
        }

    /**
     * Makes a tile at least 100dp tall, with an icon and title row above a value-and-unit row.
     */
    private fun metric(iconId: Int, title: String, value: String, unit: String): LinearLayout =
        ui.column().apply {
            ui.pad(this, 20, 18)
            minimumHeight = ui.dp(100)
            background = ui.shape(ui.white, 25)
            ui.addRow(
                this,
                ui.row().apply {
                    addView(ui.icon(iconId), LinearLayout.LayoutParams(ui.dp(13), ui.dp(13)))
                    ui.addWeight(this, ui.label(title, 13, bold = true), 4)
                }
            )
            ui.addRow(
                this,
                ui.row().apply {
                    gravity = Gravity.BOTTOM
                    // Baseline alignment with font padding turned off keeps the small unit on the
                    // same baseline as the large value.
                    isBaselineAligned = true
                    addView(ui.label(value, 21, bold = true).apply { includeFontPadding = false })
                    ui.addWeight(
                        this,
                        ui.label(unit, 10, ui.muted).apply { includeFontPadding = false },
                        spacing = 4
                    )
                },
                19
            )
        }

    /**
     * detail picks the alternate check icon; dark switches the text to ink and widens the gap from
     * 8 to 12.
     */
    private fun checkLine(text: String, detail: Boolean = false, dark: Boolean = false): LinearLayout =
        ui.row().apply {
            addView(
                ui.icon(if (detail) R.drawable.ic_sport_record_check_detail else R.drawable.ic_sport_record_check),
                LinearLayout.LayoutParams(ui.dp(16), ui.dp(16))
            )
            ui.addWeight(this, ui.label(text, 14, if (dark) ui.ink else ui.green), if (dark) 12 else 8)
        }

    /**
     * The icon slot is always 17dp wide, and only its height follows iconSize, so the titles line
     * up across rows even when the icon is larger.
     */
    private fun infoRow(iconId: Int, title: String, value: String, iconSize: Int = 17): LinearLayout =
        ui.row().apply {
            minimumHeight = ui.dp(47)
            addView(
                FrameLayout(context).apply {
                    addView(
                        ui.icon(iconId),
                        FrameLayout.LayoutParams(ui.dp(iconSize), ui.dp(iconSize), Gravity.CENTER)
                    )
                },
                LinearLayout.LayoutParams(ui.dp(17), ui.dp(iconSize))
            )
            ui.addWeight(this, ui.label(title, 14, ui.muted), 12)
            addView(ui.label(value, 14))
        }

    /**
     * Only a record with exactly one item gets a sets-times-reps caption; zero items or several
     * items fall back to the duration.
     */
    private fun recordCaption(record: SportRecord): String {
        val primary = record.items.singleOrNull() ?: return durationLabel(record.durationSeconds)
        val unit = if (primary.countUnit == "seconds") "秒" else "个"
        return "${primary.sets}组 × ${primary.reps}$unit"
    }

    /**
     * Uses the same 60-second threshold as metrics, but puts the unit in the text: 45 gives "45秒"
     * and 150 gives "2.5分钟".
     */
    private fun durationLabel(seconds: Int): String =
        if (seconds < 60) "${seconds}秒" else "${format(seconds / 60.0, 1)}分钟"

    /**
     * A new SimpleDateFormat is made on each call, so no instance is shared. It uses the device's
     * default time zone, which decides which day a record falls on.
     */
    private fun date(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE).format(Date(millis))

    /**
     * BigDecimal.valueOf goes through the double's decimal string, so 2.345 at two places rounds
     * HALF_UP to "2.35". stripTrailingZeros turns 3.10 into "3.1", and toPlainString keeps 100.0
     * as "100" instead of "1E+2".
     */
    private fun format(value: Double, places: Int): String =
        BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
