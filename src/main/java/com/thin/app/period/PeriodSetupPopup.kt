/*
 * Builds a bottom popup where the user picks a period duration on a PeriodDurationWheel that
 * starts at initialDays, then saves it. onCreate fills the content layout set up by the parent
 * class, in order: a header with a title and a close icon, a description, the wheel and a save
 * button. A save tap passes the wheel's value and a result callback to onSave. The saving flag
 * blocks further saves and the close icon until that callback runs.
 */
package com.thin.app.period

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.kindspop.FoodResultBottomPopup
import com.thin.app.water.waterButton
import com.thin.app.water.waterLabel

class PeriodSetupPopup(
    context: Context,
    private val initialDays: Int,
    private val onClose: () -> Unit,
    private val onSave: (Int, (Boolean) -> Unit) -> Unit,
) : FoodResultBottomPopup(context) {
    /**
     * True from a save tap until onSave's callback runs. Both click handlers check it.
     */
    private var saving = false

    override fun getImplLayoutId(): Int = R.layout.popup_water_beverages

    override fun onCreate() {
        super.onCreate()
        val content = bottomPopupContainer.getChildAt(0) as LinearLayout
        content.background = GradientDrawable().apply {
            setColor(0xFFF8F7F6.toInt())
            // The radii come in x/y pairs per corner, starting top-left and going clockwise, so
            // only the top-left and top-right corners are rounded by 16dp and the bottom corners
            // stay square.
            cornerRadii = floatArrayOf(16.getDp().toFloat(), 16.getDp().toFloat(), 16.getDp().toFloat(), 16.getDp().toFloat(), 0f, 0f, 0f, 0f)
        }
        val header = FrameLayout(context)
        // -1 is MATCH_PARENT. The header has a fixed 42dp height so the title and the close icon
        // share one row.
        content.addView(header, LinearLayout.LayoutParams(-1, 42.getDp()))
        header.addView(
            context.waterLabel(context.getString(R.string.period_setup_title), 18f).apply {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            },
            FrameLayout.LayoutParams(-1, -1).apply {
                // The 30dp side margins keep the full-width title clear of the 36dp close icon
                // pinned at the end.
                marginStart = 30.getDp()
                marginEnd = 30.getDp()
            },
        )
        header.addView(
            ImageView(context).apply {
                setImageResource(R.drawable.ic_gray_circle_close)
                contentDescription = context.getString(R.string.common_confirm_cancel)
                setDebouncedClickListener {
                    // While a save is pending, a close tap does nothing, so onClose never fires
                    // between a save and its result.
                    if (!saving) {
                        onClose()
                        dismiss()
                    }
                }
            },
            FrameLayout.LayoutParams(36.getDp(), 36.getDp(), Gravity.CENTER_VERTICAL or Gravity.END),
        )
        // The description wraps its text, is capped at 218dp wide and is centred horizontally.
        content.addView(
            context.waterLabel(context.getString(R.string.period_setup_description), 11f).apply {
                setTextColor(0xFF888984.toInt())
                maxWidth = 218.getDp()
                setLineSpacing(3.getDp().toFloat(), 1f)
            },
            LinearLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER_HORIZONTAL },
        )
        // The wheel reports its own height, which becomes its layout height below.
        val wheel = PeriodDurationWheel(context, initialDays)
        content.addView(
            wheel,
            LinearLayout.LayoutParams(-1, wheel.wheelHeight).apply {
                topMargin = 11.getDp()
                marginStart = 29.getDp()
                marginEnd = 29.getDp()
            },
        )
        val save = context.waterButton(context.getString(R.string.common_confirm_ok))
        content.addView(
            save,
            LinearLayout.LayoutParams(-1, 56.getDp()).apply {
                topMargin = 14.getDp()
                marginStart = 18.getDp()
                marginEnd = 18.getDp()
            },
        )
        save.setDebouncedClickListener {
            if (saving) return@setDebouncedClickListener
            saving = true
            // Disabling the button and setting the flag together block a repeat save even if a
            // second tap gets past the debounce.
            save.isEnabled = false
            // The popup stays open until the save result arrives; it closes only on success.
            onSave(wheel.value) { changed ->
                saving = false
                // The button is re-enabled whatever the result, so after a false result the user
                // can try again with the same wheel value.
                save.isEnabled = true
                if (changed) dismiss()
            }
        }
    }
}
