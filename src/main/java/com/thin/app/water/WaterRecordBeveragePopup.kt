/*
 * Shows a bottom sheet that lists beverage options, lets the user mark one, and reports the
 * confirmed index. onCreate builds the sheet inside the first child of the inherited container: a
 * header with a centred title, a cancel button and a confirm button, then a scrolling list. The
 * adapter and the confirm button share the mutable selectedPosition. A row tap changes it and
 * redraws the affected rows. Confirm reads it and passes it to onPick through dismissWith, while
 * cancel only dismisses.
 */
package com.thin.app.water

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.kindspop.FoodResultBottomPopup

internal class WaterRecordBeveragePopup(
    context: Context,
    private val options: List<WaterBeverageOption>,
    private var selectedPosition: Int,
    private val onPick: (Int) -> Unit,
) : FoodResultBottomPopup(context) {
    /**
     * Resolved once at construction and passed to every row bind, so the colour is not looked up
     * again for each row.
     */
    private val brand = ContextCompat.getColor(context, R.color.brand_primary)

    override fun getImplLayoutId(): Int = R.layout.popup_water_beverages

    override fun onCreate() {
        super.onCreate()
        // Assumes the inflated layout's first container child is a LinearLayout; any other type
        // makes this cast throw.
        val sheet = bottomPopupContainer.getChildAt(0) as LinearLayout
        sheet.layoutParams = sheet.layoutParams.apply {
            // The sum is converted from dp and then capped at three quarters of the screen height
            // in pixels. For example, 5 options give (5*58+110) = 400dp, and 20 options give
            // 1270dp, which is usually capped so the list scrolls.
            height = minOf((options.size * 58 + 110).dp, resources.displayMetrics.heightPixels * 3 / 4)
        }
        // Horizontal padding is cleared so the header and list margins alone set the side insets.
        sheet.setPaddingRelative(0, sheet.paddingTop, 0, sheet.paddingBottom)
        sheet.background = waterBeverageSheetSurface()
        val header = FrameLayout(context)
        sheet.addView(header, LinearLayout.LayoutParams(-1, 42.dp).apply {
            marginStart = 18.dp
            marginEnd = 18.dp
        })
        header.addView(context.waterLabel(context.getString(R.string.water_beverage_pick), 14f).apply {
            setTypeface(typeface, Typeface.BOLD)
            ViewCompat.setAccessibilityHeading(this, true)
        }, FrameLayout.LayoutParams(-2, -1, Gravity.CENTER))
        header.addView(
            context.waterButton(context.getString(R.string.common_confirm_cancel), false).apply {
                textSize = 12f
                // Cancel never calls onPick, so the caller's choice stays as it was.
                setDebouncedClickListener { dismiss() }
            },
            FrameLayout.LayoutParams(54.dp, 32.dp, Gravity.START or Gravity.CENTER_VERTICAL),
        )
        header.addView(
            context.waterButton(context.getString(R.string.common_confirm_ok)).apply {
                textSize = 12f
                setDebouncedClickListener {
                    // The pick is taken at click time, before the dismiss animation runs
                    val position = selectedPosition
                    dismissWith { onPick(position) }
                }
            },
            FrameLayout.LayoutParams(54.dp, 32.dp, Gravity.END or Gravity.CENTER_VERTICAL),
        )
        sheet.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = OptionAdapter()
            isVerticalScrollBarEnabled = false
            // Brings the preselected row into view when the sheet opens.
            scrollToPosition(selectedPosition)
        }, LinearLayout.LayoutParams(-1, 0, 1f).apply {
            marginStart = 23.dp
            marginEnd = 23.dp
            topMargin = 12.dp
        })
    }

    private inner class OptionAdapter : RecyclerView.Adapter<OptionRow>() {
        override fun getItemCount(): Int = options.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionRow {
            val holder = OptionRow(LinearLayout(parent.context))
            // Set once per holder and reading bindingAdapterPosition at click time, so a recycled
            // holder always reports the row it currently shows.
            holder.itemView.setDebouncedClickListener {
                val position = holder.bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound to an item, and tapping the
                // already selected row changes nothing.
                if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
                    val previous = selectedPosition
                    selectedPosition = position
                    // Both rows are rebound so the check icon and background move together; going
                    // from 2 to 5 refreshes only rows 2 and 5.
                    notifyItemChanged(previous)
                    notifyItemChanged(position)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: OptionRow, position: Int) {
            val option = options[position]
            val selected = position == selectedPosition
            holder.check.setImageResource(
                if (selected) R.drawable.ic_water_beverage_pinned else R.drawable.ic_water_beverage_unpinned,
            )
            holder.icon.loadWaterIcon(option.iconUrl)
            holder.name.text = option.name
            // Child views are hidden from accessibility, so the row is announced once by name,
            // with isSelected giving its selected state.
            holder.itemView.contentDescription = option.name
            holder.itemView.isSelected = selected
            holder.itemView.background = waterBeverageRowSurface(selected, brand)
        }
    }

    private class OptionRow(parent: LinearLayout) : RecyclerView.ViewHolder(parent) {
        val check = ImageView(parent.context).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        val icon = ImageView(parent.context).apply {
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        val name: TextView = parent.context.waterLabel("", 12f).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        init {
            // 46dp height plus the 12dp bottom margin makes 58dp per row, the per-option term in
            // the sheet height formula.
            parent.layoutParams = RecyclerView.LayoutParams(-1, 46.dp).apply { bottomMargin = 12.dp }
            parent.gravity = Gravity.CENTER_VERTICAL
            parent.setPaddingRelative(15.dp, 0, 15.dp, 0)
            parent.addView(check, LinearLayout.LayoutParams(18.dp, 18.dp))
            parent.addView(icon, LinearLayout.LayoutParams(34.dp, 34.dp).apply {
                marginStart = 10.dp
                marginEnd = 6.dp
            })
            // Zero width with weight 1 gives the name all remaining width, and long names are cut
            // with an end ellipsis.
            parent.addView(name, LinearLayout.LayoutParams(0, -1, 1f))
        }
    }
}
