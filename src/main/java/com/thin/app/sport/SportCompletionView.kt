/*
 * Builds the post-workout completion screen from a finished SportRecord and its SportPlan using
 * SportUi view helpers. body() stacks an animated mascot, a title, a duration and calorie metrics
 * card, and one card per recorded move. The calorie title opens an image popup placed just above
 * its info icon. The mascot animation starts when its view is attached and is cancelled on detach.
 */
package com.thin.app.sport

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.thin.app.R
import com.thin.app.animation.LoopingWebpAnimation
import java.math.BigDecimal
import java.math.RoundingMode

internal class SportCompletionView(private val context: Context, private val ui: SportUi) {
    fun body(record: SportRecord?, plan: SportPlan): LinearLayout = with(ui) {
        ui.column().apply {
            addRow(completionMascot(), height = 176)

            addRow(ui.label("训练完成", 20, bold = true).apply { gravity = android.view.Gravity.CENTER }, spacing = 8)
            // With a null record, only the mascot and title are shown.
            record?.let { finished ->
                addRow(metrics(finished), spacing = 34)
                finished.items.forEachIndexed { index, item ->
                    val thumbnail = plan.items.getOrNull(index)?.move?.thumbnailUrl
                    addRow(moveCard(item, thumbnail), spacing = 12)
                }
            }
        }
    }

    private fun completionMascot(): ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        val anim = LoopingWebpAnimation(
            this,
            R.raw.sport_completion_mascot,
            R.drawable.img_sport_completion_mascot
        )
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                anim.play()
            }

            override fun onViewDetachedFromWindow(view: View) {
                // A non-Activity context always cancels. An Activity context cancels only while
                // the activity is not yet destroyed.
                val activity = this@SportCompletionView.context as? Activity ?: return anim.cancel()
                if (!activity.isDestroyed) anim.cancel()
            }
        })
    }

    private fun metrics(record: SportRecord): LinearLayout = with(ui) {
        ui.row().apply {
            ui.pad(this, 16, 16)
            background = ui.shape(ui.white, 26)
            // Under 60 seconds shows whole seconds. Otherwise it shows minutes rounded to one
            // decimal: 45 gives "45 秒", 90 gives "1.5 分钟" and 120 gives "2 分钟".
            val timeUnit = if (record.durationSeconds < 60) "秒" else "分钟"
            val duration = if (timeUnit == "秒") record.durationSeconds.toString()
                else format(record.durationSeconds / 60.0, 1)
            addWeight(metricSection("训练时长", duration, timeUnit, info = false))
            addView(ui.divider(), LinearLayout.LayoutParams(ui.dp(1), ui.dp(43)).apply {
                marginStart = ui.dp(6); marginEnd = ui.dp(6)
            })
            // A missing kcal shows a dash; otherwise the value is rounded to two decimals with
            // trailing zeros dropped.
            val kcal = record.kcal?.let { format(it, 2) } ?: "—"
            addWeight(metricSection("估算热量", kcal, "kcal", info = true))
        }
    }

    private fun metricSection(label: String, value: String, unit: String, info: Boolean): LinearLayout =
        with(ui) {
            ui.column().apply {
                setPadding(ui.dp(8), 0, ui.dp(8), 0)
                val title = row().apply {
                    addView(ui.label(label, 13, bold = true))
                    if (info) {
                        val icon = FrameLayout(context).apply {
                            addView(
                                ui.icon(R.drawable.ic_sport_completion_info),
                                FrameLayout.LayoutParams(ui.dp(12), ui.dp(12)).apply {
                                    gravity = android.view.Gravity.CENTER
                                }
                            )
                        }
                        addView(icon, LinearLayout.LayoutParams(ui.dp(22), ui.dp(24)))
                        // The description and the click action are set on the whole title row, not
                        // just the icon, so tapping the label also opens the popup.
                        contentDescription = "估算热量，查看说明"
                        ui.action(this, rippleRadius = 12) { showEstimateInfo(icon) }
                    }
                }
                addRow(title, height = 24)
                val amount = row().apply {
                    isBaselineAligned = true
                    addView(ui.label(value, 25, bold = true))
                    addView(ui.label(unit, 11, ui.muted), LinearLayout.LayoutParams(-2, -2).apply { marginStart = ui.dp(6) })
                }
                addRow(amount, spacing = 2)
            }
        }

    private fun moveCard(item: SportRecordMove, thumbnail: String?): LinearLayout = with(ui) {
        ui.row().apply {
            ui.pad(this, 12, 10)
            background = ui.shape(ui.white, 26)
            addView(ui.cover(thumbnail, 16), LinearLayout.LayoutParams(ui.dp(60), ui.dp(60)))
            addWeight(ui.column().apply {
                addRow(ui.label(item.title, 14, bold = true))
                // Any unit other than "seconds" is shown as a count, e.g. "3组 × 12个".
                val countUnit = if (item.countUnit == "seconds") "秒" else "个"
                addRow(ui.label("${item.sets}组 × ${item.reps}$countUnit", 11, ui.muted), spacing = 4)
            }, left = 12)
            addView(ui.icon(R.drawable.ic_finish_gougou), LinearLayout.LayoutParams(ui.dp(22), ui.dp(22)).apply {
                marginStart = ui.dp(8); marginEnd = ui.dp(10)
            })
        }
    }

    private fun showEstimateInfo(anchor: View) {
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        val visible = Rect().also(anchor::getWindowVisibleDisplayFrame)
        // Width is 322dp, capped at the visible width minus 16dp, but that cap is never below
        // 100dp.
        val width = ui.dp(322).coerceAtMost((visible.width() - ui.dp(16)).coerceAtLeast(ui.dp(100)))
        // Height keeps a 954:357 aspect ratio; a 954px width gives 357px.
        val height = (width * 357f / 954f).toInt()
        val popup = PopupWindow(width, height).apply {
            isFocusable = true
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val image = ui.icon(R.drawable.img_sport_completion_info).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            contentDescription = "热量估算说明。热量消耗参考 MET（代谢当量），结合运动类型、" +
                "时长及体重估算。实际消耗因运动强度和身体状况而异。"
            setOnClickListener { popup.dismiss() }
        }
        popup.contentView = image
        // Place the popup above the anchor, clamped to the visible display frame.
        val margin = ui.dp(8)
        val left = visible.left + margin
        val right = (visible.right - width - margin).coerceAtLeast(left)
        // The anchor's center is aligned with 74% of the popup width, then clamped so the popup
        // stays 8dp inside both visible edges. If the popup is too wide, right collapses to left.
        val screenX = (anchorLocation[0] + anchor.width / 2 - (width * 0.74f).toInt())
            .coerceIn(left, right)
        // The popup's bottom overlaps the anchor by 6dp and its top never goes above the visible
        // frame.
        val screenY = (anchorLocation[1] - height + ui.dp(6)).coerceAtLeast(visible.top)
        val windowLocation = IntArray(2)
        anchor.getLocationInWindow(windowLocation)
        // showAtLocation expects window coordinates, so the screen positions are shifted by the
        // anchor's screen-to-window offset.
        popup.showAtLocation(
            anchor,
            android.view.Gravity.TOP or android.view.Gravity.LEFT,
            windowLocation[0] + screenX - anchorLocation[0],
            windowLocation[1] + screenY - anchorLocation[1]
        )
    }

    /**
     * HALF_UP rounding, then trailing zeros stripped: 12.345 gives "12.35" and 3.10 gives "3.1".
     * toPlainString keeps a stripped 100 as "100" rather than "1E+2".
     */
    private fun format(value: Double, scale: Int): String =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
