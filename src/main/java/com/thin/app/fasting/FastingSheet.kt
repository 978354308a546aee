/*
 * A bottom popup whose title and primary text come from string resource ids, whose close button
 * dismisses it, and whose other content is filled by the caller's bindContent lambda.
 *
 * fastingChoices builds a single-choice list of fasting plans inside a FastingSheet: it sizes the
 * scroll area, styles the confirm button, builds one card row per choice and keeps a mutable
 * selected index inside the setup lambda. Row clicks update that index and call refresh, which
 * repaints every row and enables the confirm button only while something is selected. Confirming
 * dismisses the sheet and passes the chosen position in choices to onConfirm.
 */
package com.thin.app.fasting

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.PopupFastingSheetBinding
import com.thin.app.kindspop.FoodResultBottomPopup
import kotlin.math.min

class FastingSheet(
    context: Context,
    private val title: Int,
    private val primaryText: Int,
    private val bindContent: FastingSheet.(PopupFastingSheetBinding) -> Unit
) : FoodResultBottomPopup(context) {
    override fun getImplLayoutId(): Int = R.layout.popup_fasting_sheet

    override fun onCreate() {
        super.onCreate()
        // Binds to the first child of bottomPopupContainer, which must be the inflated
        // popup_fasting_sheet layout.
        val root = PopupFastingSheetBinding.bind(bottomPopupContainer.getChildAt(0))
        root.sheetTitle.setText(title)
        root.sheetPrimary.setText(primaryText)
        root.sheetClose.setDebouncedClickListener { dismiss() }
        // Runs last with the sheet as receiver, so the lambda can replace the texts set above or
        // call dismiss.
        bindContent(root)
    }
}

fun fastingChoices(
    context: Context,
    title: Int,
    choices: List<FastingChoice>,
    current: Int,
    showCurrent: Boolean = false,
    onConfirm: (Int) -> Unit,
): FastingSheet = FastingSheet(context, title, R.string.common_confirm_ok) { binding: PopupFastingSheetBinding ->
    val brandColor = ContextCompat.getColor(context, R.color.brand_primary)
    binding.sheetScroll.isVerticalScrollBarEnabled = false
    binding.sheetScroll.updateLayoutParams<ViewGroup.LayoutParams> {
        // The list is capped at 349dp or half the screen height, whichever is smaller; for
        // example, at density 3 on a 1920px screen, 1047px versus 960px gives 960.
        height = min(context.fastingDp(349), resources.displayMetrics.heightPixels / 2)
    }
    binding.sheetPrimary.updateLayoutParams<LinearLayout.LayoutParams> {
        marginStart = context.fastingDp(16)
        marginEnd = context.fastingDp(16)
    }
    binding.sheetPrimary.minHeight = context.fastingDp(60)
    binding.sheetPrimary.textSize = 18f
    binding.sheetPrimary.background = GradientDrawable().apply {
        cornerRadius = context.fastingDp(24).toFloat()
        setColor(brandColor)
    }
    // An out-of-range current, such as -1, starts with nothing selected, so the confirm button
    // stays disabled until a row is tapped.
    var selected: Int? = current.takeIf { it in choices.indices }
    val rows = choices.mapIndexed { index, choice ->
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(context.fastingDp(14), context.fastingDp(14), context.fastingDp(14), context.fastingDp(14))
            val titleRow = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(TextView(context).apply {
                    text = choice.title
                    textSize = 16f
                    setTextColor(Color.BLACK)
                    setTypeface(typeface, Typeface.BOLD)
                })
                choice.badge?.takeIf(String::isNotBlank)?.let {
                    // A badge whose text contains that literal gets a fixed tint, and every other
                    // badge uses the brand color.
                    addBadge(it, if ("热门" in it) 0xFFB86D24.toInt() else brandColor)
                }
                // This marks the current index whatever is selected now, so the badge stays put
                // while the user picks other rows.
                if (showCurrent && index == current) addBadge(context.getString(R.string.fasting_current_plan), brandColor)
                if (choice.showFreeBadge) addBadge(context.getString(R.string.fasting_free_plan), 0xFFFF8A00.toInt())
            }
            addView(titleRow)
            choice.detail?.let {
                addView(TextView(context).apply {
                    this.text = it
                    textSize = 12f
                    setTextColor(Color.BLACK)
                    setPadding(0, context.fastingDp(4), 0, 0)
                })
            }
            // Each row is attached to sheetContent in choice order, so a position in rows is the
            // same index that goes to onConfirm.
            binding.sheetContent.addView(this, LinearLayout.LayoutParams(-1, -2).apply {
                bottomMargin = context.fastingDp(10)
            })
        }
    }
    // This rebuilds the backgrounds of all rows instead of only the changed pair, so exactly one
    // row, or none, looks active.
    fun refresh() {
        rows.forEachIndexed { index, row ->
            val active = selected == index
            row.isSelected = active
            row.background = GradientDrawable().apply {
                cornerRadius = context.fastingDp(16).toFloat()
                setColor(if (active) 0xFFF5F8EE.toInt() else Color.WHITE)
                setStroke(context.fastingDp(1), if (active) brandColor else 0xFFE8E8E8.toInt())
            }
        }
        binding.sheetPrimary.isEnabled = selected != null
        binding.sheetPrimary.alpha = if (selected == null) .45f else 1f
    }
    rows.forEachIndexed { index, row ->
        row.setDebouncedClickListener { selected = index; refresh() }
    }
    // The first call paints the initial state before any click.
    refresh()
    binding.sheetPrimary.setDebouncedClickListener {
        val value = selected ?: return@setDebouncedClickListener
        // Disabling the button first keeps a quick second tap from delivering onConfirm twice.
        binding.sheetPrimary.isEnabled = false
        dismiss()
        onConfirm(value)
    }
}

/**
 * Badges are added to the title row in call order: the choice's own badge, then current, then
 * free.
 */
private fun LinearLayout.addBadge(label: String, tint: Int) {
    addView(TextView(context).apply {
        text = label
        textSize = 10f
        gravity = Gravity.CENTER
        setTextColor(tint)
        setPadding(context.fastingDp(6), context.fastingDp(2), context.fastingDp(6), context.fastingDp(2))
        background = GradientDrawable().apply {
            cornerRadius = context.fastingDp(10).toFloat()
            // Translucent fill in the badge's own tint
            setColor((tint and 0x00FFFFFF) or 0x19000000)
        }
    }, LinearLayout.LayoutParams(-2, -2).apply { marginStart = context.fastingDp(6) })
}

/**
 * Rounds to the nearest pixel by adding .5 before truncation; for example, 14dp at density 2.625
 * is 36.75, plus .5 gives 37.25, which truncates to 37.
 */
fun Context.fastingDp(value: Int): Int =
    (value * resources.displayMetrics.density + .5f).toInt()
