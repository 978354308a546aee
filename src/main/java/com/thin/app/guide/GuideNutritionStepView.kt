package com.thin.app.guide

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.thin.app.R

/**
 * A FrameLayout that builds one of three guide screens (diet, meal count or allergens) the first
 * time its show method is called. The back button is always child 0 and the content column is
 * child 1; header labels are appended after them and cleared when the screen changes.
 */
class GuideNutritionStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Stored as each single-choice row's tag, so updateSingleRows can restyle the title and mark
     * without searching the row's children.
     */
    private data class ChoiceViews(val title: TextView, val selected: ImageView)

    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Holds allergen indexes 0..8, matching the card order in showAllergens; a set makes repeated
     * adds harmless.
     */
    private val selectedAllergens = linkedSetOf<Int>()
    /**
     * Lets each show method return early when its screen is already built, so the views and the
     * current selection are kept instead of rebuilt.
     */
    private var configuredMode = MODE_NONE
    /**
     * Shared by the diet and meal screens; each getter reads it through its own clamp, so a value
     * left by one screen stays in range for the other.
     */
    private var selectedSingleIndex = 0
    private var noneSelected = false
    private var allergenCards = emptyList<FrameLayout>()
    private var noneButton: ImageView? = null
    /**
     * Null until showAllergens runs; until then otherAllergen falls back to initialOtherAllergen.
     */
    private var otherAllergenInput: EditText? = null
    private var initialOtherAllergen = ""

    private var onBack: (() -> Unit)? = null

    fun setOnBack(listener: () -> Unit) {
        onBack = listener
    }

    init {
        isSaveEnabled = true
        // Added before content so it is child 0; buildHeader's childCount > 2 check depends on
        // this order.
        ImageView(context).apply {
            id = View.generateViewId()
            setImageResource(R.drawable.ic_guide_nutrition_back)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(dp(12), dp(12), dp(12), dp(12))
            contentDescription = context.getString(R.string.guide_back)
            setOnClickListener { onBack?.invoke() }
            // A 44dp square, 25dp from the start edge and 48dp from the top.
            addView(this, frameParams(44, 44, 25, 48))
        }
        addView(content)
    }

    fun getDietPreference(): Int = selectedSingleIndex.coerceIn(0, 5)

    fun setDietPreference(value: Int) {
        // Clamped to 0..5, the six diet rows; for example 9 becomes 5.
        selectedSingleIndex = value.coerceIn(0, 5)
    }

    fun getMealsPerDay(): Int = intArrayOf(3, 4, 2)[selectedSingleIndex.coerceIn(0, 2)]

    fun setMealsPerDay(value: Int) {
        // Inverse of the getter's index-to-count table; any count other than 2 or 4 (for
        // example 5) falls back to index 0, meaning three meals.
        selectedSingleIndex = when (value) {
            2 -> 2
            4 -> 1
            else -> 0
        }
    }

    /**
     * Returns a copy, so callers cannot change the live selection; it is always empty while "none"
     * is checked.
     */
    fun getAllergenIndexes(): Set<Int> =
        if (noneSelected) emptySet() else selectedAllergens.toSet()

    /**
     * Once the input exists, it returns the field's trimmed text. Before that it returns
     * initialOtherAllergen as given, untrimmed. It returns "" whenever "none" is checked.
     */
    fun getOtherAllergen(): String =
        if (noneSelected) "" else otherAllergenInput?.text?.toString()?.trim()
            ?: initialOtherAllergen

    /**
     * True when "none" is checked, any card is chosen, or the other-allergen text is not empty.
     */
    val hasAllergenSelection: Boolean
        get() = noneSelected || selectedAllergens.isNotEmpty() || getOtherAllergen().isNotEmpty()

    /**
     * Only updates state. Cards, the none checkbox and the input show it when showAllergens builds
     * them, so it must be called before that.
     */
    fun setAllergens(indexes: Set<Int>, other: String, selectNoneWhenEmpty: Boolean = true) {
        selectedAllergens.clear()
        // Indexes outside 0..8 are dropped, since no card exists for them.
        selectedAllergens.addAll(indexes.filter { it in 0..8 })
        initialOtherAllergen = other
        // "None" is only auto-checked when nothing at all was given; for example ({}, " ") checks
        // it, but ({2}, "") does not.
        noneSelected = selectNoneWhenEmpty && selectedAllergens.isEmpty() && other.isBlank()
    }

    fun showDietPreferences() {
        if (configuredMode == MODE_DIET) return
        configuredMode = MODE_DIET
        // Clears the previous screen's header and content, then positions the content column 171dp
        // from the top.
        buildHeader(
            indicator = R.string.guide_step_diet_indicator,
            title = R.string.guide_step_diet_title,
            subtitle = R.string.guide_step_diet_subtitle,
            contentTop = 171
        )
        val titles = intArrayOf(
            R.string.guide_diet_none,
            R.string.guide_diet_clean,
            R.string.guide_diet_high_protein,
            R.string.guide_diet_low_fat,
            R.string.guide_diet_low_carb,
            R.string.guide_diet_vegetarian
        )
        val icons = intArrayOf(
            R.drawable.ic_guide_diet_none,
            R.drawable.ic_guide_diet_clean,
            R.drawable.ic_guide_diet_high_protein,
            R.drawable.ic_guide_diet_low_fat,
            R.drawable.ic_guide_diet_low_carb,
            R.drawable.ic_guide_diet_vegetarian
        )
        // The click handler restyles content's children rather than rows, because rows is not
        // assigned until map finishes; after buildHeader, content holds only these rows.
        val rows = titles.indices.map { index ->
            createSingleChoiceRow(titles[index], icons[index], null).apply {
                setOnClickListener {
                    selectedSingleIndex = index
                    updateSingleRows(content.children(), index)
                }
                // 54dp rows with a 10dp gap below each one except the last.
                content.addView(
                    this,
                    linearParams(
                        height = 54,
                        bottom = if (index == titles.lastIndex) 0 else 10
                    )
                )
            }
        }
        // Paints the initial state from selectedSingleIndex, which may come from the
        // dietPreference setter.
        updateSingleRows(rows, selectedSingleIndex)
    }

    fun showMealCount() {
        if (configuredMode == MODE_MEALS) return
        configuredMode = MODE_MEALS
        // Meal rows carry a description, so the rows are 70dp tall and the content starts at
        // 202dp.
        buildHeader(
            indicator = R.string.guide_step_meals_indicator,
            title = R.string.guide_step_meals_title,
            subtitle = R.string.guide_step_meals_subtitle,
            contentTop = 202
        )
        // This order (three, four, two) must match the intArrayOf(3, 4, 2) table in mealsPerDay
        // and its setter.
        val titles = intArrayOf(
            R.string.guide_meals_three,
            R.string.guide_meals_four,
            R.string.guide_meals_two
        )
        val descriptions = intArrayOf(
            R.string.guide_meals_three_desc,
            R.string.guide_meals_four_desc,
            R.string.guide_meals_two_desc
        )
        val icons = intArrayOf(
            R.drawable.ic_guide_meals_three,
            R.drawable.ic_guide_meals_four,
            R.drawable.ic_guide_meals_two
        )
        val rows = titles.indices.map { index ->
            createSingleChoiceRow(titles[index], icons[index], descriptions[index]).apply {
                setOnClickListener {
                    selectedSingleIndex = index
                    updateSingleRows(content.children(), index)
                }
                content.addView(
                    this,
                    linearParams(
                        height = 70,
                        bottom = if (index == titles.lastIndex) 0 else 10
                    )
                )
            }
        }
        updateSingleRows(rows, selectedSingleIndex)
    }

    fun showAllergens() {
        if (configuredMode == MODE_ALLERGENS) return
        configuredMode = MODE_ALLERGENS
        buildHeader(
            indicator = R.string.guide_step_allergen_indicator,
            title = R.string.guide_step_allergen_title,
            subtitle = R.string.guide_step_allergen_subtitle,
            contentTop = 202
        )
        // The position in this array is the allergen index stored in selectedAllergens and
        // filtered by setAllergens to 0..8.
        val titles = intArrayOf(
            R.string.guide_allergen_dairy,
            R.string.guide_allergen_egg,
            R.string.guide_allergen_peanut,
            R.string.guide_allergen_tree_nut,
            R.string.guide_allergen_wheat,
            R.string.guide_allergen_soy,
            R.string.guide_allergen_fish,
            R.string.guide_allergen_shellfish,
            R.string.guide_allergen_sesame
        )
        val icons = intArrayOf(
            R.drawable.ic_guide_allergen_dairy,
            R.drawable.ic_guide_allergen_egg,
            R.drawable.ic_guide_allergen_peanut,
            R.drawable.ic_guide_allergen_tree_nut,
            R.drawable.ic_guide_allergen_wheat,
            R.drawable.ic_guide_allergen_soy,
            R.drawable.ic_guide_allergen_fish,
            R.drawable.ic_guide_allergen_shellfish,
            R.drawable.ic_guide_allergen_sesame
        )
        // Three by three cells hold exactly the nine cards; index / 3 gives the row and index % 3
        // gives the column.
        val grid = GridLayout(context).apply {
            columnCount = 3
            rowCount = 3
        }
        val cards = titles.indices.map { index ->
            createAllergenCard(titles[index], icons[index]).apply {
                // Tapping a card unchecks "none". add returns false when the index is already
                // present, so a second tap removes it.
                setOnClickListener {
                    noneSelected = false
                    if (!selectedAllergens.add(index)) {
                        selectedAllergens.remove(index)
                    }
                    updateAllergenSelection()
                }
                grid.addView(
                    this,
                    GridLayout.LayoutParams().apply {
                        // A zero width with column weight 1f splits the width evenly across three
                        // columns. Only inner edges get 5dp margins: column 0 has start 0 and end
                        // 5, column 2 has start 5 and end 0. For example, index 4 is row 1, column
                        // 1, with 5dp on both sides.
                        width = 0
                        height = dp(78)
                        columnSpec = GridLayout.spec(index % 3, 1f)
                        rowSpec = GridLayout.spec(index / 3)
                        setMargins(
                            dp(if (index % 3 == 0) 0 else 5),
                            0,
                            dp(if (index % 3 == 2) 0 else 5),
                            dp(8)
                        )
                    }
                )
            }
        }
        // Kept so updateAllergenSelection can map each card back to its index.
        allergenCards = cards
        // 258dp fits three rows of 78dp cards, each with an 8dp bottom margin: 3 × 86 = 258.
        content.addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(258)))
        val noneRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(8), 0, dp(8), 0)
            background = ContextCompat.getDrawable(context, R.drawable.bg_guide_option_normal)
        }
        noneButton = ImageView(context).apply {
            setImageResource(R.drawable.ic_guide_checkbox_normal)
            noneRow.addView(this, LinearLayout.LayoutParams(dp(22), dp(22)))
        }
        noneRow.addView(
            label(R.string.guide_allergen_none, 13, Color.rgb(34, 34, 34), false).apply {
                setPadding(dp(8), 0, 0, 0)
            },
            LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        )
        // Checking "none" clears every card; unchecking it does not restore them. The text field
        // keeps its content, but otherAllergen reports "" while "none" is checked.
        noneRow.setOnClickListener {
            noneSelected = !noneSelected
            if (noneSelected) selectedAllergens.clear()
            updateAllergenSelection()
        }
        content.addView(noneRow, linearParams(44, 14))
        content.addView(label(R.string.guide_allergen_other, 12, Color.rgb(34, 34, 34), false),
            linearParams(22, 8))
        otherAllergenInput = EditText(context).apply {
            setHint(R.string.guide_allergen_other_hint)
            setHintTextColor(Color.rgb(188, 188, 188))
            setTextColor(Color.rgb(34, 34, 34))
            textSize = 12f
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_TEXT
            setPadding(dp(16), 0, dp(16), 0)
            background = ContextCompat.getDrawable(context, R.drawable.bg_guide_option_normal)
            // Set before the watcher is attached, so restoring the initial text does not run
            // afterTextChanged.
            setText(initialOtherAllergen)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Typing non-blank text unchecks "none"; clearing the text never checks it
                    // again.
                    if (!s.isNullOrBlank() && noneSelected) {
                        noneSelected = false
                        updateAllergenSelection()
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
        content.addView(otherAllergenInput, linearParams(48))
        // Paints the cards and checkbox from the state given to setAllergens.
        updateAllergenSelection()
    }

    // ── 内部方法 ────────────────────────────────────────────────────────────
    private fun buildHeader(indicator: Int, title: Int, subtitle: Int, contentTop: Int) {
        // Keeps the back button and content, the first two children, and removes the previous
        // screen's header labels.
        while (childCount > 2) removeViewAt(childCount - 1)
        content.removeAllViews()
        // The content column is inset 40dp on both sides and starts at contentTop, below the
        // subtitle, which begins at 143dp.
        content.layoutParams = frameParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, 40, contentTop, 40)
        // An 80 × 24dp indicator pinned to the top-end corner, 61dp down and 39dp from the end.
        addView(label(indicator, 11, Color.rgb(17, 17, 17), false).apply { gravity = Gravity.END },
            frameParams(80, 24, 0, 61, 39, Gravity.TOP or Gravity.END))
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT; frameParams passes non-positive sizes
        // through unchanged.
        addView(label(title, 25, Color.rgb(17, 17, 17), true), frameParams(-2, 42, 41, 102))
        addView(label(subtitle, 12, Color.rgb(17, 17, 17), false).apply { maxLines = 2 },
            frameParams(-1, 48, 41, 143, 40))
    }

    /**
     * Builds one selectable row: an icon, a title with an optional description, and a selection
     * mark at the end.
     */
    private fun createSingleChoiceRow(
        title: Int,
        icon: Int,
        description: Int?
    ): LinearLayout {
        val titleView = label(title, 14, Color.rgb(17, 17, 17), false)
        val selectedView = ImageView(context).apply { setImageResource(R.drawable.ic_circle_green_select) }
        val views = ChoiceViews(titleView, selectedView)
        val row = LinearLayout(context).apply {
            tag = views
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            setPadding(dp(16), 0, dp(14), 0)
        }
        row.addView(
            ImageView(context).apply {
            setImageResource(icon)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        },
            LinearLayout.LayoutParams(
                dp(if (description == null) 28 else 42),
                dp(if (description == null) 28 else 38)
            )
        )
        val textBlock = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.VERTICAL
        }
        textBlock.addView(titleView)
        description?.let {
            textBlock.addView(label(it, 11, Color.rgb(17, 17, 17), false).apply {
                setPadding(0, dp(4), 0, 0)
            })
        }
        // The weight of 1 gives the text block all the leftover width, which pushes the selection
        // mark to the end.
        row.addView(textBlock, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            .apply { marginStart = dp(12) })
        row.addView(selectedView, LinearLayout.LayoutParams(dp(20), dp(20)))
        return row
    }

    /**
     * Rows without a ChoiceViews tag are skipped. The selected row gets the selected background,
     * the brand title colour and a visible mark.
     */
    private fun updateSingleRows(rows: List<View>, selectedIndex: Int) {
        rows.forEachIndexed { index, row ->
            val views = row.tag as? ChoiceViews ?: return@forEachIndexed
            val selected = index == selectedIndex
            row.background = ContextCompat.getDrawable(
                context,
                if (selected) R.drawable.bg_guide_option_selected else R.drawable.bg_guide_option_normal
            )
            views.title.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (selected) R.color.brand_primary else android.R.color.black
                )
            )
            // INVISIBLE rather than GONE keeps the mark's 20dp space, so the text does not shift
            // when selection changes.
            views.selected.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The icon sits in the top 44dp (from 5dp down), the label spans 51–75dp of the 78dp card, and
     * an 18dp check sits in the top-end corner.
     */
    private fun createAllergenCard(title: Int, icon: Int): FrameLayout {
        return FrameLayout(context).apply {
            addView(ImageView(context).apply {
                setImageResource(icon)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }, frameParams(-1, 44, 8, 5, 8))
            addView(label(title, 11, Color.rgb(34, 34, 34), false).apply {
                gravity = Gravity.CENTER
            }, frameParams(-1, 24, 3, 51, 3))
            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_circle_green_select)
                visibility = View.GONE
                // updateAllergenSelection finds the check through this tag; findViewWithTag
                // compares tags with equals.
                tag = "check"
            }, frameParams(18, 18, 0, 5, 5, Gravity.TOP or Gravity.END))
        }
    }

    /**
     * Repaints from state only. Before showAllergens, allergenCards is empty and noneButton is
     * null, so the call changes nothing.
     */
    private fun updateAllergenSelection() {
        allergenCards.forEachIndexed { index, card ->
            val selected = selectedAllergens.contains(index)
            card.background = ContextCompat.getDrawable(
                context,
                if (selected) R.drawable.bg_guide_option_selected else R.drawable.bg_guide_option_normal
            )
            card.findViewWithTag<ImageView>("check")?.visibility =
                if (selected) View.VISIBLE else View.GONE
        }
        noneButton?.setImageResource(
            if (noneSelected) R.drawable.ic_guide_checkbox_selected
            else R.drawable.ic_guide_checkbox_normal
        )
    }

    /**
     * A snapshot list of the current children, in order, used as the row list for
     * updateSingleRows.
     */
    private fun LinearLayout.children(): List<View> =
        (0 until childCount).map { getChildAt(it) }

    private fun label(textRes: Int, size: Int, color: Int, bold: Boolean): TextView =
        TextView(context).apply {
            setText(textRes)
            setTextColor(color)
            textSize = size.toFloat()
            // Without font padding, the text fits the fixed dp heights given to these labels.
            includeFontPadding = false
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }

    /**
     * Positive sizes are dp values converted to pixels; zero or negative values are passed through
     * as layout constants.
     */
    private fun frameParams(
        width: Int,
        height: Int,
        startDp: Int,
        topDp: Int,
        endDp: Int = 0,
        gravity: Int = Gravity.TOP or Gravity.START
    ) = FrameLayout.LayoutParams(
        if (width > 0) dp(width) else width,
        if (height > 0) dp(height) else height,
        gravity
    ).apply {
        marginStart = dp(startDp)
        topMargin = dp(topDp)
        marginEnd = dp(endDp)
    }

    private fun linearParams(height: Int, bottom: Int = 0) =
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(height)).apply {
            bottomMargin = dp(bottom)
        }

    /**
     * Rounds to the nearest pixel; for example, 25dp at density 2.625 is 65.625 + 0.5, which gives
     * 66px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The modes are only compared for equality, to tell which screen is currently built.
     */
    private companion object {
        const val MODE_NONE = 0
        const val MODE_DIET = 1
        const val MODE_ALLERGENS = 2
        const val MODE_MEALS = 3
    }
}
