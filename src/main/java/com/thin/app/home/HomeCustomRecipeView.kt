/*
 * Renders a home-screen card that shows one day's custom recipe as meal tabs above a list of food
 * rows, with an empty state when the selected meal has no foods. The host feeds it through
 * bindRecipe and setPlanDate, and applyRecipeDay picks that day's meals and refreshes tab labels,
 * the lock state, tab styling and rows, in that order. A lock overlay and blur cover the content
 * until access is granted, unless the day has no foods at all. Per-food recording progress lives
 * in two id sets that each row rebuild reads, and user actions leave the card only through the
 * public callback properties.
 */
package com.thin.app.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.thin.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeCustomRecipeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * Fixed order of the four tabs; a tab's index is also the index of the meal it shows in
     * remoteMeals.
     */
    private val tabLabels = intArrayOf(
        R.string.home_recipe_breakfast,
        R.string.home_recipe_lunch,
        R.string.home_recipe_dinner,
        R.string.home_recipe_snack,
    )
    private val tabs = ArrayList<TextView>(tabLabels.size)
    /**
     * Three dividers for four tabs; divider i sits between tab i and tab i + 1, which
     * applyRecipeDay relies on when it reads tabs[index + 1].
     */
    private val tabDividers = ArrayList<View>(tabLabels.size - 1)
    private val recipeList = LinearLayout(context)
    private val emptyState = LinearLayout(context)
    /**
     * Food ids recorded during this session. They add to the server's isEaten flag and are cleared
     * only when the plan date actually changes.
     */
    private val recordedFoodIds = mutableSetOf<Int>()
    /**
     * Food ids whose record request is in progress. Their rows show a dimmed, disabled button
     * until markFoodRecorded or setFoodRecording(id, false) removes them.
     */
    private val recordingFoodIds = mutableSetOf<Int>()
    private val blurredContent = CompatBlurFrameLayout(context)
    private val lockOverlay = LinearLayout(context)
    private var remoteMeals: List<CustomRecipeMealPayload> = emptyList()
    private var selectedMeal = 0
    /**
     * Effective lock state derived in applyAccessState. accessUnlocked is the flag the host passes
     * in.
     */
    private var unlocked = false
    private var accessUnlocked = false
    private var boundRecipe: CustomRecipePayload? = null
    private var planDate = todayDate()
    var onSwapMealClick: ((Int) -> Unit)? = null
    var onSwapFoodClick: ((Int, Int) -> Unit)? = null
    var onUnlockClick: (() -> Unit)? = null
    var onRecipeListClick: (() -> Unit)? = null
    var onRecordFoodClick: ((CustomRecipeFoodPayload) -> Unit)? = null

    /**
     * Builds the static view tree once. buildTabs must run before renderTabs so the tab list is
     * filled. With no recipe bound, renderRecipes shows the empty state, and setUnlocked(false)
     * still leaves the card open because no meal has foods.
     */
    init {
        orientation = VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.bg_home_card)
        setPadding(dp(14), dp(13), dp(14), dp(14))

        val topBar = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(label(13, Color.parseColor("#111111"), bold = true).apply {
                setText(R.string.home_recipe_title)
                setOnClickListener { onRecipeListClick?.invoke() }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_home_recipe_swap)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                contentDescription = context.getString(R.string.home_recipe_list)
                setOnClickListener { onRecipeListClick?.invoke() }
            }, LayoutParams(dp(24), dp(24)))
        }
        addView(topBar)
        addView(buildTabs(), match(topMargin = 8))

        val recipeContent = FrameLayout(context)
        recipeList.orientation = VERTICAL
        blurredContent.addView(recipeList, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ))
        emptyState.apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, dp(8), 0, dp(3))
            addView(ImageView(context).apply {
                setImageResource(R.drawable.img_home_recipe_empty)
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                contentDescription = context.getString(R.string.home_recipe_empty)
            }, LayoutParams(dp(116), dp(72)))
            addView(label(9, Color.parseColor("#A5A5A5"), Gravity.CENTER).apply {
                setText(R.string.home_recipe_empty)
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(2)
            })
            addView(label(10, Color.parseColor("#829B55"), Gravity.CENTER).apply {
                setText(R.string.home_recipe_go_setup)
                setPadding(dp(19), dp(4), dp(19), dp(4))
                background = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(dp(1), Color.parseColor("#829B55"))
                    cornerRadius = dp(14).toFloat()
                }
                setOnClickListener { onRecipeListClick?.invoke() }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(5)
            })
        }
        blurredContent.addView(emptyState, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ))
        recipeContent.addView(blurredContent, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ))

        lockOverlay.orientation = VERTICAL
        lockOverlay.gravity = Gravity.CENTER
        lockOverlay.background = ContextCompat.getDrawable(context, R.drawable.bg_home_recipe_overlay)
        lockOverlay.addView(label(10, Color.WHITE, Gravity.CENTER).apply {
            setText(R.string.home_recipe_unlock_title)
        })
        lockOverlay.addView(label(11, Color.WHITE, Gravity.CENTER, bold = true).apply {
            setText(R.string.home_recipe_unlock_now)
            background = ContextCompat.getDrawable(context, R.drawable.bg_home_recipe_unlock_button)
            setPadding(dp(16), dp(6), dp(16), dp(6))
            setOnClickListener { onUnlockClick?.invoke() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(6) })
        lockOverlay.setOnClickListener { onUnlockClick?.invoke() }
        // Added after blurredContent and matching its size, so the overlay draws on top. Its click
        // listener makes it clickable, so taps on a locked card reach onUnlockClick instead of the
        // rows beneath.
        recipeContent.addView(lockOverlay, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        addView(recipeContent, match(topMargin = 8))

        renderTabs()
        renderRecipes()
        setUnlocked(false)
    }

    /**
     * Stores the host's access flag and recomputes the visible lock, which may still stay open
     * when the current day has no foods.
     */
    fun setUnlocked(value: Boolean) {
        accessUnlocked = value
        applyAccessState()
    }

    private fun applyAccessState() {
        // Without any foods there is nothing to lock, so the card stays open.
        unlocked = accessUnlocked || remoteMeals.none { it.foods.isNotEmpty() }
        lockOverlay.visibility = if (unlocked) GONE else VISIBLE
        recipeList.alpha = if (unlocked) 1f else 0.64f
        emptyState.alpha = if (unlocked) 1f else 0.64f
        blurredContent.setBlurred(!unlocked)
    }

    /**
     * Omitting date keeps the current plan date. Unlike setPlanDate, it leaves the recorded and
     * recording sets untouched, so rebinding the same day keeps local marks.
     */
    fun bindRecipe(recipe: CustomRecipePayload?, date: String = planDate) {
        boundRecipe = recipe
        planDate = date
        applyRecipeDay()
    }

    fun setPlanDate(date: String) {
        // Returning early on the same date keeps local recorded marks. A real date change clears
        // both sets because their ids belong to the old day's foods.
        if (planDate == date) return
        planDate = date
        recordedFoodIds.clear()
        recordingFoodIds.clear()
        applyRecipeDay()
    }

    private fun applyRecipeDay() {
        // Takes the first day entry whose planDate equals planDate exactly, so both must share the
        // yyyy-MM-dd form. No recipe or no match gives an empty list.
        remoteMeals = boundRecipe?.daysMeals?.firstOrNull { it.planDate == planDate }?.meals
            .orEmpty()
        // Clamps the selection to the last meal, e.g. selection 3 with two meals becomes 1; with
        // no meals the upper bound is raised to 0.
        selectedMeal = selectedMeal.coerceAtMost((remoteMeals.size - 1).coerceAtLeast(0))
        // mealsPerDay is text; a value of 2 shows lunch and dinner, 4 shows all four tabs, and
        // anything else, including null or non-numeric text, shows breakfast, lunch and dinner.
        val mealCount = boundRecipe?.mealsPerDay?.toIntOrNull()
        val visibleDefaultLabels = when (mealCount) {
            2 -> intArrayOf(R.string.home_recipe_lunch, R.string.home_recipe_dinner)
            4 -> tabLabels
            else -> tabLabels.take(3).toIntArray()
        }
        tabs.forEachIndexed { index, tab ->
            val remoteMeal = remoteMeals.getOrNull(index)
            // Server meals take priority over the default labels. Each shown tab uses
            // mealTypeText, or mealType when that is blank, and tabs past the meal count are
            // hidden.
            if (remoteMeals.isNotEmpty()) {
                tab.visibility = if (remoteMeal != null) VISIBLE else GONE
                if (remoteMeal != null) {
                    tab.text = remoteMeal.mealTypeText.ifBlank { remoteMeal.mealType }
                }
            } else {
                val defaultLabel = visibleDefaultLabels.getOrNull(index)
                tab.visibility = if (defaultLabel != null) VISIBLE else GONE
                if (defaultLabel != null) tab.setText(defaultLabel)
            }
        }
        // A divider shows only between two visible tabs. Example: two server meals show tabs 0 and
        // 1, so only divider 0 remains.
        tabDividers.forEachIndexed { index, divider ->
            divider.visibility = if (tabs[index].visibility == VISIBLE && tabs[index + 1].visibility == VISIBLE) VISIBLE else GONE
        }
        // The lock is recomputed here because it depends on whether the newly chosen day has any
        // foods.
        applyAccessState()
        renderTabs()
        renderRecipes()
    }

    /**
     * Moves the id from in progress to recorded, so the rebuilt row shows the done icon and
     * ignores further record taps.
     */
    fun markFoodRecorded(mealFoodId: Int) {
        recordingFoodIds.remove(mealFoodId)
        recordedFoodIds.add(mealFoodId)
        renderRecipes()
    }

    fun setFoodRecording(mealFoodId: Int, recording: Boolean) {
        if (recording) recordingFoodIds.add(mealFoodId) else recordingFoodIds.remove(mealFoodId)
        renderRecipes()
    }

    fun isFoodRecording(mealFoodId: Int) = recordingFoodIds.contains(mealFoodId)

    /**
     * Adds a divider before every tab except the first, giving the order tab, divider, tab and so
     * on. Equal weights make the tabs equal width, and outer margins are skipped on the first and
     * last tab.
     */
    private fun buildTabs(): LinearLayout = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        tabLabels.forEachIndexed { index, labelRes ->
            if (index > 0) {
                addView(View(context).apply {
                    setBackgroundColor(Color.parseColor("#E9E9E9"))
                    tabDividers += this
                }, LayoutParams(dp(1), dp(13)))
            }
            tabs += label(11, Color.parseColor("#222222"), Gravity.CENTER).apply {
                setText(labelRes)
                // Captures the tab's fixed index, so a click selects the meal at that position in
                // remoteMeals.
                setOnClickListener { selectMeal(index) }
            }
            addView(tabs.last(), LayoutParams(0, dp(28), 1f).apply {
                if (index > 0) marginStart = dp(8)
                if (index < tabLabels.lastIndex) marginEnd = dp(8)
            })
        }
    }

    private fun selectMeal(index: Int) {
        // Reselecting the current tab skips a rebuild of the rows.
        if (selectedMeal == index) return
        selectedMeal = index
        renderTabs()
        renderRecipes()
    }

    private fun renderTabs() {
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedMeal
            tab.setTextColor(Color.parseColor(if (selected) "#FFFFFF" else "#222222"))
            tab.background = if (selected) ContextCompat.getDrawable(context, R.drawable.bg_home_recipe_tab_selected) else null
            tab.typeface = Typeface.create(tab.typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * Rows are discarded and rebuilt on every call, so each row's recorded and recording look
     * comes from the id sets at that moment. The first row has no top margin and later rows get
     * 8dp.
     */
    private fun renderRecipes() {
        recipeList.removeAllViews()
        val foods = remoteMeals.getOrNull(selectedMeal)?.foods.orEmpty()
        val hasFoods = foods.isNotEmpty()
        recipeList.visibility = if (hasFoods) VISIBLE else GONE
        emptyState.visibility = if (hasFoods) GONE else VISIBLE
        foods.forEachIndexed { index, food ->
            recipeList.addView(remoteRecipeRow(food), match(topMargin = if (index == 0) 0 else 8))
        }
    }

    private fun remoteRecipeRow(food: CustomRecipeFoodPayload): LinearLayout = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.bg_home_recipe_item)
        setPadding(dp(8), dp(7), dp(8), dp(7))
        addView(ImageView(context).apply {
            background = ContextCompat.getDrawable(context, R.drawable.bg_recipe_food_image_rounded)
            // Clips the photo to the rounded background's outline.
            clipToOutline = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            contentDescription = food.name
            // Glide ties the load to this view. The same default food icon covers both loading and
            // failure, including a missing image URL.
            Glide.with(this@HomeCustomRecipeView)
                .load(food.image)
                .placeholder(R.drawable.ic_home_default_food)
                .error(R.drawable.ic_home_default_food)
                .into(this)
        }, LayoutParams(dp(44), dp(44)))
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            addView(label(11, Color.parseColor("#202020"), bold = true).apply { text = food.name })
            addView(label(8, Color.parseColor("#8A8A8A")).apply {
                // Prefers unitText and falls back to unit when it is null or blank. Portion and
                // grams are added only when positive, and grams and calories are truncated, e.g.
                // 120.7 grams shows as 120g and 95.9 calories shows as 95 with the calorie suffix.
                val unitText = food.unitText?.takeIf { it.isNotBlank() } ?: food.unit.orEmpty()
                text = buildList {
                    if (food.portion > 0) add("${food.portion}$unitText")
                    if (food.grams > 0) add("${food.grams.toInt()}g")
                    add("${food.calories.toInt()}千卡")
                }.joinToString("｜")
            }, match(topMargin = 4))
        }, LayoutParams(0, dp(44), 1f).apply { marginStart = dp(9) })
        // A food counts as recorded if the server reports isEaten == 1 or it was marked locally.
        val recorded = food.isEaten == 1 || food.id in recordedFoodIds
        val recording = food.id in recordingFoodIds
        addView(ImageView(context).apply {
            setImageResource(if (recorded) R.drawable.ic_home_recipe_done else R.drawable.ic_home_recipe_add)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            alpha = if (recording) 0.55f else 1f
            isEnabled = !recording
            contentDescription = context.getString(if (recorded) R.string.home_recipe_recorded_food else R.string.home_recipe_record_food)
            setOnClickListener {
                // The lock is checked first, so on a locked card even a recorded row's button asks
                // to unlock. Rows that are recorded or still recording send nothing.
                when {
                    !unlocked -> onUnlockClick?.invoke()
                    recorded || recording -> Unit
                    else -> onRecordFoodClick?.invoke(food)
                }
            }
        }, LayoutParams(dp(23), dp(23)))
    }

    /**
     * textSize is taken as sp. Font padding is removed so small labels keep the tight spacing set
     * by their margins.
     */
    private fun label(size: Int, color: Int, gravity: Int = Gravity.START, bold: Boolean = false) =
        TextView(context).apply {
            textSize = size.toFloat()
            setTextColor(color)
            this.gravity = gravity
            includeFontPadding = false
            if (bold) setTypeface(typeface, Typeface.BOLD)
        }

    private fun match(topMargin: Int) = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
        this.topMargin = dp(topMargin)
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel, e.g. 14dp at density 2.75 is 38.5 plus
     * 0.5, which gives 39.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
    /**
     * Today's device-local date, formatted with Locale.US so the digits match the planDate strings
     * in the payload.
     */
    private fun todayDate() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
