/*
 * Shows a bottom popup for editing how much of one catalog food to log, with a numeric keypad, a
 * switch between the food's portion unit and grams, and a favourite toggle. Keypad taps edit the
 * text buffer `input` in whichever unit is active. currentGrams converts that buffer to grams,
 * renderAmount rescales the baseline nutrition from it, and switchUnit rewrites the buffer so the
 * gram total is kept. Confirm passes the grams and the unit mode to onConfirm only when the value
 * is in range. The favourite toggle locks itself until its asynchronous callback reports back.
 */
package com.thin.app.kindspop

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.thin.app.R
import com.thin.app.camera.FoodCollectionSelection
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

internal class FoodCatalogEditPopup(
    context: Context,
    private val selection: FoodCollectionSelection,
    private val onConfirm: (grams: Double, portionMode: Boolean) -> Unit,
    private val onFavoriteChange: (Boolean, (Boolean) -> Unit) -> Unit,
) : FoodResultBottomPopup(context) {

    /**
     * Starts in portion mode whenever the item has its own portion unit, and the initial buffer
     * divides the stored grams by unitGrams, so 150 g with 50 g units shows "3".
     */
    private var usePortion = selection.item.hasIndependentPortionUnit()
    private var input = formatAmount(if (usePortion) selection.grams / selection.item.unitGrams else selection.grams)
    private var favorite = selection.item.isFavorite
    /**
     * True while a favourite change is pending; it blocks repeat taps and greys the button.
     */
    private var changingFavorite = false

    override fun getImplLayoutId(): Int = R.layout.popup_food_catalog_edit

    override fun onCreate() {
        super.onCreate()
        bindFood()
        bindKey(R.id.key0, "0")
        bindKey(R.id.key1, "1")
        bindKey(R.id.key2, "2")
        bindKey(R.id.key3, "3")
        bindKey(R.id.key4, "4")
        bindKey(R.id.key5, "5")
        bindKey(R.id.key6, "6")
        bindKey(R.id.key7, "7")
        bindKey(R.id.key8, "8")
        bindKey(R.id.key9, "9")
        bindKey(R.id.keyDot, ".")
        findViewById<View>(R.id.portionUnit).setDebouncedClickListener {
            switchUnit(true)
        }
        findViewById<View>(R.id.gramUnit).setDebouncedClickListener {
            switchUnit(false)
        }
        findViewById<View>(R.id.backspaceButton).setDebouncedClickListener {
            // Removing the last character never leaves an empty buffer, so "7" becomes "0" and
            // "1.5" becomes "1.".
            input = input.dropLast(1).ifBlank { "0" }
            renderAmount()
        }
        findViewById<View>(R.id.clearButton).setDebouncedClickListener {
            input = "0"
            renderAmount()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            val value = currentGrams()
            // Rejects non-finite, zero, negative and above-one-million-gram values; the popup
            // stays open with a toast so the amount can be corrected.
            if (!value.isFinite() || value <= 0.0 || value > 1_000_000.0) {
                context.toast(context.getString(R.string.food_result_invalid_amount))
                return@setDebouncedClickListener
            }
            // The value is always in grams, even in portion mode; the boolean only tells which
            // unit was shown.
            onConfirm(value, usePortion)
            dismiss()
        }
        findViewById<View>(R.id.favoriteButton).setDebouncedClickListener {
            if (changingFavorite) return@setDebouncedClickListener
            val target = !favorite
            changingFavorite = true
            renderFavorite()
            // The result is posted back to the view so the state change and redraw run on its
            // thread. On failure favorite keeps its old value and the button is only unlocked.
            onFavoriteChange(target) { success ->
                post {
                    if (success) favorite = target
                    changingFavorite = false
                    renderFavorite()
                }
            }
        }
        renderFavorite()
        renderAmount()
    }

    private fun bindFood() {
        val food = selection.item.toUiState()
        val portionUnit = findViewById<TextView>(R.id.portionUnit)
        val hasPortionUnit = selection.item.hasIndependentPortionUnit()
        findViewById<TextView>(R.id.foodName).text = food.foodName
        // Falls back to originalImageUrl when imageUrl is blank, and rounds the corners by 10 dp
        // converted to pixels.
        Glide.with(this)
            .load(food.imageUrl.ifBlank { food.originalImageUrl })
            .transform(
                CenterCrop(),
                RoundedCorners((resources.displayMetrics.density * 10f).roundToInt())
            )
            .into(findViewById<ImageView>(R.id.foodImage))
        portionUnit.visibility = if (hasPortionUnit) View.VISIBLE else View.GONE
        if (hasPortionUnit) {
            portionUnit.text = selection.item.portionUnitLabel
        }
    }

    // Keypad input: at most one dot, 8 characters and 2 decimal places.
    private fun bindKey(id: Int, key: String) {
        findViewById<View>(id).setDebouncedClickListener(80L) {
            // Branch order matters: a dot is checked first, so "0" then "." gives "0.", while "0"
            // then "5" replaces the zero with "5". Eight characters stop all digits, and "12.34"
            // ignores further digits because it already has two decimals.
            input = when {
                key == "." && input.contains('.') -> input
                key == "." -> if (input.isBlank()) "0." else "$input."
                input == "0" -> key
                input.length >= 8 -> input
                input.substringAfter('.', "").length >= 2 && input.contains('.') -> input
                else -> input + key
            }
            renderAmount()
        }
    }

    private fun switchUnit(toPortion: Boolean) {
        // Portion mode is refused when unitGrams is not positive, which keeps the division below
        // from dividing by zero.
        if (toPortion && selection.item.unitGrams <= 0.0) return
        // Grams are read before usePortion flips so the old unit is used; "3" portions of 50 g
        // become "150" in gram mode.
        val grams = currentGrams()
        usePortion = toPortion
        input = formatAmount(if (toPortion) grams / selection.item.unitGrams else grams)
        renderAmount()
    }

    private fun currentGrams(): Double {
        // A trailing dot such as "5." still parses to 5, and anything unparsable counts as 0.
        val amount = input.toDoubleOrNull() ?: 0.0
        return if (usePortion) amount * selection.item.unitGrams else amount
    }

    private fun renderAmount() {
        val grams = currentGrams()
        val nutrition = selection.item.toUiState().nutritionBaseline
        // Baseline values are per originWeightG, or per 100 g when that is not positive; with 200
        // kcal per 100 g and 150 g, the summary shows 300.
        val baseGrams = nutrition.originWeightG.takeIf { it > 0.0 } ?: 100.0

        // Scales a baseline nutrient value to the current amount in grams.
        fun scaled(value: Double) = (value * grams / baseGrams).roundToInt()

        findViewById<TextView>(R.id.amountText).text = input
        findViewById<TextView>(R.id.foodSummary).text =
            context.getString(
                R.string.food_catalog_summary,
                selection.item.portionLabelFor(grams),
                formatAmount(grams),
                scaled(nutrition.calories),
            )
        findViewById<TextView>(R.id.carbsText).text =
            context.getString(R.string.food_catalog_macro_carbs, scaled(nutrition.carbohydrates))
        findViewById<TextView>(R.id.proteinText).text =
            context.getString(R.string.food_catalog_macro_protein, scaled(nutrition.protein))
        findViewById<TextView>(R.id.fatText).text =
            context.getString(R.string.food_catalog_macro_fat, scaled(nutrition.fat))
        styleUnit(findViewById(R.id.portionUnit), usePortion)
        styleUnit(findViewById(R.id.gramUnit), !usePortion)
    }

    private fun styleUnit(view: TextView, selected: Boolean) {
        view.setTextColor(
            if (selected) {
                context.getColor(R.color.brand_primary)
            } else {
                // Unselected units turn grey, and a background resource of 0 removes the
                // selected-state drawable.
                Color.rgb(0x77, 0x77, 0x77)
            }
        )
        view.setBackgroundResource(
            if (selected) {
                R.drawable.bg_food_catalog_unit_selected
            } else {
                0
            }
        )
    }

    private fun renderFavorite() {
        findViewById<ImageView>(R.id.favoriteButton).apply {
            setImageResource(
                if (favorite) {
                    R.drawable.ic_food_library_favorite_on
                } else {
                    R.drawable.ic_food_library_favorite_off
                }
            )
            // Disabled and faded to 45 percent while a change is pending.
            isEnabled = !changingFavorite
            alpha = if (changingFavorite) 0.45f else 1f
        }
    }
}

/**
 * Rounds half-up to two decimals and drops trailing zeros without exponent notation, so 1.005
 * gives "1.01", 2.50 gives "2.5" and 100.0 gives "100" rather than "1E+2".
 */
private fun formatAmount(value: Double): String =
    BigDecimal.valueOf(value)
        .setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
