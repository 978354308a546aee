/*
 * Shows one recipe's detail screen (header stats, a three-tab audience text, per-day tabs with
 * meals, foods and a nutrition breakdown) and lets the user set the recipe as their plan and swap
 * meals or foods. initView binds a placeholder or catalog entry first; loadRecipe then replaces it
 * with the repository result. Every later change reassigns recipe and calls bindRecipe, which
 * rebuilds all tabs and lists. Recipes of type "custom" are edited on the server and the returned
 * payload replaces recipe, while other recipes collect food swaps locally and send them only when
 * a plan is submitted. Plan status must be loaded before the plan popup opens or a non-custom meal
 * is swapped.
 */
package com.thin.app.home

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityRecipeDetailBinding
import com.thin.app.kindspop.RecipeSwapCandidate
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.recharge.RechargeActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Successful edits post a RecipeChangedEvent on the event bus, so other screens learn that the
 * current recipe data changed.
 */
class RecipeDetailActivity : BaseActivity<ActivityRecipeDetailBinding>() {
    internal val repository: RecipeRepository by lazy { RecipeRepository() }
    /**
     * Keyed by meal-food id, so picking a second candidate for the same food overwrites the first
     * choice. The linked map keeps insertion order for the list sent by submitRecipePlan. It is
     * cleared whenever a fresh non-custom detail loads.
     */
    private val pendingFoodReplacements = linkedMapOf<Int, RecipeFoodReplacement>()
    /**
     * Assigned in initView before any binding; onResume checks isInitialized before reading it.
     */
    internal lateinit var recipe: RecipeDetailData
    /**
     * Survives rebinding: setupAudienceTabs coerces it back into the tab range instead of
     * resetting to the first tab.
     */
    private var selectedAudienceIndex = 0
    /**
     * Kept across bindRecipe calls so a swap or replacement re-renders the same day; setupDayTabs
     * clamps it if the new day list is shorter.
     */
    private var selectedDayIndex = 0
    /**
     * Both animators are non-null only while a meal-matching state is shown; stopMealMatching
     * cancels and clears them.
     */
    private var mealMatchingAnimator: AnimatorSet? = null
    private var mealMatchingProgressAnimator: ValueAnimator? = null
    /**
     * Blocks a second meal swap from starting while one request is still running.
     */
    private var swappingMeal = false
    /**
     * Unmodified server copy of a non-custom recipe; restoreNewRecipeFoodLocally reads original
     * foods from it.
     */
    private var originalNewRecipe: RecipeDetailData? = null
    /**
     * Holds a plan only when the server reported hasPlan and isActive == 1. The snapshot is kept
     * only alongside such a plan and supplies the plan-meal ids used by swapMeal.
     */
    private var activeRecipePlan: RecipePlanPayload? = null
    private var activeRecipePlanSnapshot: CustomRecipePayload? = null
    /**
     * Guard so only one plan-status request runs at a time.
     */
    private var loadingRecipePlanStatus = false
    /**
     * False until a status request succeeds; it is reset to false after a plan submit so that the
     * status is fetched again.
     */
    private var recipePlanStatusLoaded = false
    /**
     * Set when the user tapped the plan button before the status was known; the status load then
     * opens the popup itself.
     */
    private var pendingOpenRecipePlan = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityRecipeDetailBinding =
        ActivityRecipeDetailBinding.inflate(inflater)

    override fun needTitleBar(): Boolean = false

    /**
     * The bar is transparent, so applyWindowInsets pushes the top bar and bottom button clear of
     * the system bars.
     */
    override val statusBarConfig: BaseActivity.StatusBarConfig
        get() = BaseActivity.StatusBarConfig(
            darkIcon = true,
            transparentBar = true,
        )

    /**
     * Wires the click handlers, builds the first recipe from the intent extras, binds it, then
     * starts the detail and plan-status loads, which run concurrently.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()

        binding.backButton.setOnClickListener { finish() }
        binding.vipUnlockBanner.setOnClickListener { RechargeActivity.start(this) }
        // renderVipState makes this view clickable only while the content is blurred, and this
        // check repeats the VIP test at click time.
        binding.premiumContent.setOnClickListener {
            if (!VipAccess.isVip()) RechargeActivity.start(this)
        }
        binding.setPlanButton.setOnClickListener { openRecipePlanSetup() }

        val requestedTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val requestedId = intent.getIntExtra(EXTRA_ID, 0)
        // A missing type falls back to "new", and the VIP requirement defaults to true only for
        // "custom" unless the extra says otherwise.
        val requestedType = intent.getStringExtra(EXTRA_TYPE) ?: "new"
        val requestedVip = intent.getBooleanExtra(EXTRA_REQUIRES_VIP, requestedType == "custom")
        // A positive id means real data will be fetched, so a zero-day placeholder is shown. With
        // no id (the title-only intent), the recipe comes from RecipeDetailCatalog by title and
        // loadRecipe does nothing.
        recipe = if (requestedId > 0) {
            // Placeholder shown until the remote detail arrives
            RecipeDetailData(
                requestedTitle,
                "加载中…",
                "加载中…",
                "加载中…",
                0,
                "—",
                "—",
                days = emptyList(),
                id = requestedId,
                type = requestedType,
                requiresVip = requestedVip,
            )
        } else {
            RecipeDetailCatalog.find(requestedTitle)
        }

        // Binding before the loads start gives the screen content immediately. Both loads are
        // coroutines, so their results can arrive in either order.
        bindRecipe(recipe)
        loadRecipe()
        loadRecipePlanStatus()
    }

    private fun loadRecipe() {
        val recipeId = intent.getIntExtra(EXTRA_ID, 0)
        // Title-only launches have no id and stay on the catalog data.
        if (recipeId <= 0) return
        lifecycleScope.launch {
            val requestType = intent.getStringExtra(EXTRA_TYPE).orEmpty()
            // Only the exact type "custom" uses the custom endpoint; a missing type reads as an
            // empty string and takes the new-recipe branch, matching the "new" default in
            // initView.
            val result = if (requestType == "custom") {
                repository.customRecipeDetail(recipeId)
            } else {
                repository.newRecipeDetail(recipeId)
            }
            when (result) {
                is NetworkResult.Success -> when (val data = result.data) {
                    is CustomRecipePayload -> {
                        // The custom payload conversion takes its title from the caller: the
                        // intent title, or a fixed label when that is blank.
                        recipe = data.toDetailData(
                            intent.getStringExtra(EXTRA_TITLE).orEmpty().ifBlank { "定制食谱" },
                        )
                        bindRecipe(recipe)
                    }

                    is NewRecipePayload -> {
                        recipe = data.toDetailData()
                        // The loaded copy becomes the restore source, and pending swaps are
                        // dropped because they were recorded against earlier data.
                        originalNewRecipe = recipe
                        pendingFoodReplacements.clear()
                        bindRecipe(recipe)
                    }

                    else -> Unit
                }

                is NetworkResult.Failure -> toast(result.message)
            }
        }
    }

    /**
     * Rebuilds the whole screen from value: header texts, audience tabs, day tabs with their
     * meals, VIP blur and plan button label. Every data change ends here.
     */
    private fun bindRecipe(value: RecipeDetailData) {
        val customRecipe = value.type == "custom"
        binding.recipeOverview.visibility = if (customRecipe) View.GONE else View.VISIBLE
        binding.headerImage.visibility = View.VISIBLE
        binding.titleText.text = value.title
        binding.durationValue.text = value.durationDays.toString()
        binding.effectValue.text = value.effect
        binding.userCountValue.text = value.usersInTenThousands
        binding.userCountUnit.text = value.userCountUnit
        // Clearing Glide first stops any load still pending on the header view from later
        // overwriting the static header image.
        Glide.with(this).clear(binding.headerImage)
        binding.headerImage.setImageResource(R.drawable.img_recipe_detail_header)

        setupAudienceTabs(value)
        setupDayTabs(value.days)
        renderVipState()
        renderSavedPlanState()
    }

    /**
     * Re-checks VIP and plan state when the user comes back, for example from RechargeActivity,
     * without rebuilding the lists.
     */
    override fun onResume() {
        super.onResume()
        if (::recipe.isInitialized) {
            renderVipState()
            renderSavedPlanState()
        }
    }

    /**
     * Content is shown when the recipe needs no VIP or the user is VIP; otherwise the banner
     * appears and the content is blurred with radius 6 and becomes a tap target for recharging.
     */
    private fun renderVipState() {
        val showContent = !recipe.requiresVip || VipAccess.isVip()
        binding.vipUnlockBanner.isGone = showContent
        binding.premiumContent.isClickable = !showContent
        binding.premiumContent.setBlurred(!showContent, 6f)
    }

    /**
     * The button reads as already set only when the status is loaded and the active plan matches
     * both id and type. For example, a plan for recipe 12 of type "custom" does not mark recipe 12
     * of type "new".
     */
    private fun renderSavedPlanState() {
        val active = activeRecipePlan
        val saved = recipePlanStatusLoaded && active != null && active.recipeId == recipe.id &&
            active.recipeType == recipe.type
        binding.setPlanButton.setText(
            if (saved) R.string.recipe_detail_plan_set else R.string.recipe_detail_set_plan,
        )
    }

    private fun openRecipePlanSetup() {
        // The placeholder has id > 0 but zero days, so the popup stays blocked until loadRecipe
        // has bound the real detail.
        if (recipe.id <= 0 || recipe.durationDays <= 0) {
            toast(getString(R.string.recipe_plan_data_loading))
            return
        }
        // Without a known status the popup cannot tell whether to ask about replacing a plan. The
        // tap is deferred and the status load opens the popup when it succeeds.
        if (!recipePlanStatusLoaded) {
            pendingOpenRecipePlan = true
            showLoading(getString(R.string.recipe_plan_status_loading))
            loadRecipePlanStatus()
            return
        }
        showRecipePlanSetupPopup()
    }

    /**
     * The popup returns a start time in milliseconds; with an active plan, the user confirms the
     * switch before the submit runs with replaceExisting = true.
     */
    private fun showRecipePlanSetupPopup() {
        ShowPopUtils.showRecipePlan(
            this,
            recipeTitle = recipe.title,
            durationDays = recipe.durationDays,
        ) { startAt ->
            if (activeRecipePlan == null) {
                submitRecipePlan(startAt, replaceExisting = false)
            } else {
                ShowPopUtils.showRecipeSwitchConfirm(this) {
                    submitRecipePlan(startAt, replaceExisting = true)
                }
            }
        }
    }

    private fun loadRecipePlanStatus() {
        // A call made while a load is in flight returns here; a pending open is still handled when
        // that in-flight load completes.
        if (loadingRecipePlanStatus) return
        loadingRecipePlanStatus = true
        lifecycleScope.launch {
            when (val result = repository.currentRecipePlan()) {
                is NetworkResult.Success -> {
                    // A plan that is present but not active counts as no plan.
                    activeRecipePlan = result.data.plan?.takeIf { result.data.hasPlan && it.isActive == 1 }
                    activeRecipePlanSnapshot = if (activeRecipePlan != null) result.data.snapshot else null
                    recipePlanStatusLoaded = true
                    renderSavedPlanState()
                    // Finishes a deferred tap from openRecipePlanSetup: drops the loading dialog
                    // and opens the popup.
                    if (pendingOpenRecipePlan) {
                        hideLoading()
                        pendingOpenRecipePlan = false
                        showRecipePlanSetupPopup()
                    }
                }

                is NetworkResult.Failure -> {
                    // On failure recipePlanStatusLoaded keeps its old value, so after a first
                    // failed load the next plan tap tries again.
                    if (pendingOpenRecipePlan) {
                        hideLoading()
                        pendingOpenRecipePlan = false
                        toast(result.message)
                    }
                }
            }
            // Cleared in every outcome so a stale deferred open cannot pop up after a later,
            // unrelated status load.
            pendingOpenRecipePlan = false
            loadingRecipePlanStatus = false
        }
    }

    /**
     * Sends the plan with the start date and, for non-custom recipes, the locally chosen food
     * swaps. It then refreshes the plan status and posts the new target date and calorie target.
     */
    internal fun submitRecipePlan(startAt: Long, replaceExisting: Boolean) {
        showLoading(getString(R.string.recipe_plan_setting))
        // SimpleDateFormat uses the device's default time zone, so startAt is converted to that
        // zone's calendar day.
        val startDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(startAt))
        lifecycleScope.launch {
            // Custom recipes were already changed on the server, so only "new" recipes send their
            // pending replacements.
            val pendingReplacements = if (recipe.type == "new") {
                pendingFoodReplacements.values.toList()
            } else {
                emptyList()
            }
            when (val result = repository.setRecipePlan(
                recipeId = recipe.id,
                recipeType = recipe.type,
                startDate = startDate,
                replaceExisting = replaceExisting,
                planName = recipe.title,
                foodReplacements = pendingReplacements,
            )) {
                is NetworkResult.Success -> {
                    activeRecipePlan = result.data
                    // The old snapshot belonged to the previous plan. It stays null until the
                    // status reload below returns the new plan's snapshot.
                    activeRecipePlanSnapshot = null
                    recipePlanStatusLoaded = true
                    renderSavedPlanState()
                    EventBusExtend.postToBus(
                        RecipeChangedEvent(
                            targetDate = result.data.targetDate,
                            calorieTarget = result.data.calorieTarget,
                        ),
                    )
                    toast(getString(R.string.recipe_detail_plan_set_message))
                    // Resetting the flag makes swapMeal refuse non-custom swaps until the reload
                    // below has brought the fresh snapshot.
                    recipePlanStatusLoaded = false
                    loadRecipePlanStatus()
                }

                is NetworkResult.Failure -> {
                    // The server asks for confirmation before replacing an existing plan
                    if (!replaceExisting && result.code == RECIPE_PLAN_REPLACE_CONFIRM_CODE) {
                        hideLoading()
                        ShowPopUtils.showRecipeSwitchConfirm(this@RecipeDetailActivity) {
                            submitRecipePlan(startAt, replaceExisting = true)
                        }
                        return@launch
                    }
                    toast(result.message)
                }
            }
            hideLoading()
        }
    }

    /**
     * Captures the layout's own margins once, so each inset dispatch adds to the base values
     * instead of stacking. With a base top margin of 10 px and a 60 px status bar, the margin is
     * 70 on every pass, never 130.
     */
    private fun applyWindowInsets() {
        val topPadding = (binding.topBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        val bottomMargin = (binding.setPlanButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.topBar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = topPadding + systemBars.top
                binding.topBar.layoutParams = this
            }
            (binding.setPlanButton.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.bottomMargin = bottomMargin + systemBars.bottom
                binding.setPlanButton.layoutParams = this
            }
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Triggers a first dispatch so the margins are applied without waiting for a system inset
        // change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * values is index-aligned with tabs: suitable, unsuitable, then introduction.
     */
    private fun setupAudienceTabs(recipe: RecipeDetailData) {
        val tabs = listOf(binding.suitableTab, binding.unsuitableTab, binding.introTab)
        val values = listOf(
            recipe.suitableDescription,
            recipe.unsuitableDescription,
            recipe.introduction,
        )
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { selectAudienceTab(index, tabs, values) }
        }
        selectAudienceTab(selectedAudienceIndex.coerceIn(0, tabs.lastIndex), tabs, values)
    }

    /**
     * Only the selected tab gets a background drawable; the others are cleared to null and shown
     * with dark, normal-weight text.
     */
    private fun selectAudienceTab(
        index: Int,
        tabs: List<TextView>,
        values: List<String>,
    ) {
        selectedAudienceIndex = index
        tabs.forEachIndexed { tabIndex, tab ->
            val selected = tabIndex == index
            tab.background = if (selected) {
                ContextCompat.getDrawable(this, R.drawable.bg_recipe_detail_tab_selected)
            } else {
                null
            }
            tab.setTextColor(Color.parseColor(if (selected) "#FFFFFF" else "#202020"))
            tab.typeface = Typeface.create(tab.typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
        binding.audienceDescription.text = values[index]
    }

    /**
     * Replaces all day tabs. With no days (as in the placeholder), the scroller is hidden and
     * meals are cleared, while the nutrition views keep their previous values.
     */
    private fun setupDayTabs(days: List<RecipeDayData>) {
        binding.dayTabs.removeAllViews()
        binding.dayTabScroll.isVisible = days.isNotEmpty()
        if (days.isEmpty()) {
            binding.mealList.removeAllViews()
            return
        }
        val tabs = mutableListOf<TextView>()
        days.forEach { day ->
            val tab = TextView(this).apply {
                text = getString(R.string.recipe_detail_day_number, day.number)
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 14f
                // Each tab is a fixed 62 x 34 dp with 8 dp after it, converted with dp().
                layoutParams = LinearLayout.LayoutParams(dp(62), dp(34)).apply {
                    marginEnd = dp(8)
                }
            }
            binding.dayTabs.addView(tab)
            tabs += tab
        }
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener { selectDayTab(index, tabs, days) }
        }
        // The list is non-empty here, so lastIndex is at least 0. A saved index of 6 on a five-day
        // recipe becomes 4.
        selectDayTab(selectedDayIndex.coerceIn(0, tabs.lastIndex), tabs, days)
    }

    /**
     * Restyles every tab, scrolls the selected one into view and renders that day's meals and
     * nutrition.
     */
    private fun selectDayTab(
        index: Int,
        tabs: List<TextView>,
        days: List<RecipeDayData>,
    ) {
        selectedDayIndex = index
        tabs.forEachIndexed { tabIndex, tab ->
            val selected = tabIndex == index
            tab.background = ContextCompat.getDrawable(
                this,
                if (selected) R.drawable.bg_recipe_detail_day_selected else R.drawable.bg_recipe_detail_day_normal,
            )
            tab.setTextColor(Color.parseColor(if (selected) "#829B55" else "#A9AEA3"))
            tab.typeface = Typeface.create(tab.typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
        syncDayTabScroll(index, tabs)
        renderDay(days[index])
    }

    /**
     * Runs after layout via post, because a tab's left and width are 0 before it has been
     * measured.
     */
    private fun syncDayTabScroll(
        index: Int,
        tabs: List<TextView>,
    ) {
        binding.dayTabScroll.post {
            val selectedTab = tabs.getOrNull(index) ?: return@post
            // Centers the tab in the scroller. For left 420, scroller width 360 and tab width 62:
            // 420 - (360 - 62) / 2 = 271. A negative result is clamped to 0.
            val centeredLeft = selectedTab.left -
                (binding.dayTabScroll.width - selectedTab.width) / 2
            binding.dayTabScroll.smoothScrollTo(centeredLeft.coerceAtLeast(0), 0)
        }
    }

    /**
     * The chart and the three labels all come from the same day's nutrition, with grams and
     * percent per macro.
     */
    private fun renderDay(day: RecipeDayData) {
        renderMeals(day.meals)
        val nutrition = day.nutrition
        binding.nutritionChart.setNutrition(nutrition)
        binding.carbValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            nutrition.carbohydrateGrams,
            nutrition.carbohydratePercent,
        )
        binding.fatValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            nutrition.fatGrams,
            nutrition.fatPercent,
        )
        binding.proteinValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            nutrition.proteinGrams,
            nutrition.proteinPercent,
        )
    }

    /**
     * Meals stack with 14 dp between cards and no margin above the first.
     */
    private fun renderMeals(meals: List<RecipeMealData>) {
        binding.mealList.removeAllViews()
        meals.forEachIndexed { index, meal ->
            binding.mealList.addView(
                mealView(meal),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply { if (index > 0) topMargin = dp(14) },
            )
        }
    }

    /**
     * Builds one meal card. Custom recipes hide the meal image and show an extra compact swap
     * button. Both buttons share one listener that passes this card to swapMeal for its loading
     * animation.
     */
    private fun mealView(meal: RecipeMealData): View {
        // Inflated against mealList only for layout parameters; renderMeals adds it.
        val view = layoutInflater.inflate(R.layout.item_recipe_detail_meal, binding.mealList, false)
        val customRecipe = recipe.type == "custom"
        view.findViewById<View>(R.id.mealImageContainer).visibility =
            if (customRecipe) View.GONE else View.VISIBLE
        val mealImage = view.findViewById<ImageView>(R.id.mealImage)
        if (!customRecipe) {
            Glide.with(this)
                .load(meal.imageUrl)
                .placeholder(meal.imageRes)
                .error(meal.imageRes)
                .into(mealImage)
        }
        val listener = View.OnClickListener { swapMeal(meal, view) }
        view.findViewById<TextView>(R.id.swapMealButton).setOnClickListener(listener)
        view.findViewById<TextView>(R.id.swapMealCompactButton).apply {
            isVisible = customRecipe
            setOnClickListener(listener)
        }
        view.findViewById<TextView>(R.id.mealName).text = meal.name
        view.findViewById<TextView>(R.id.mealCalories).text =
            getString(R.string.recipe_detail_kcal, meal.calories)
        view.findViewById<TextView>(R.id.macroCarb).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_carb_short),
            meal.carbohydrateGrams,
        )
        view.findViewById<TextView>(R.id.macroProtein).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_protein_short),
            meal.proteinGrams,
        )
        view.findViewById<TextView>(R.id.macroFat).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_fat_short),
            meal.fatGrams,
        )

        // Food rows are 76 dp tall with 10 dp between them.
        val foodContainer = view.findViewById<LinearLayout>(R.id.foodList)
        meal.foods.forEachIndexed { index, food ->
            foodContainer.addView(
                foodView(food),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(76),
                ).apply { if (index > 0) topMargin = dp(10) },
            )
        }
        return view
    }

    /**
     * Custom recipes swap a meal on the server by the meal's own id. Other recipes must be the
     * active plan, and the swap uses the matching meal id from the plan snapshot. Both paths
     * animate the card, then rebind.
     */
    private fun swapMeal(meal: RecipeMealData, mealView: View) {
        if (swappingMeal) return
        // Non-VIP users on a VIP recipe are sent to recharge instead of swapping.
        if (recipe.requiresVip && !VipAccess.isVip()) {
            RechargeActivity.start(this)
            return
        }

        if (recipe.type == "custom") {
            if (meal.id <= 0) {
                toast("食谱接口未返回餐次 ID，暂时无法替换")
                return
            }
            swappingMeal = true
            showMealMatching(mealView)
            lifecycleScope.launch {
                when (val result = repository.swapMeal(meal.id)) {
                    is NetworkResult.Success -> {
                        val updatedRecipe = result.data.toDetailData(
                            recipe.title,
                        )
                        recipe = updatedRecipe
                        EventBusExtend.postToBus(RecipeChangedEvent())
                    }

                    is NetworkResult.Failure -> toast(result.message)
                }
                // Rebinding replaces the animated card with fresh views, so the matching state
                // disappears on failure as well as on success.
                swappingMeal = false
                stopMealMatching()
                bindRecipe(recipe)
            }
            return
        }

        val activePlan = activeRecipePlan
        // The plan check below needs a loaded status; this is also false while the status reloads
        // after a plan submit.
        if (!recipePlanStatusLoaded) {
            toast("正在获取当前食谱计划，请稍后重试")
            return
        }
        if (activePlan == null || activePlan.recipeId != recipe.id || activePlan.recipeType != recipe.type) {
            toast("请先将该食谱设置为当前食谱")
            return
        }

        // Match the displayed meal to the plan snapshot's meal of the selected day
        val planMeal = activeRecipePlanSnapshot
            ?.daysMeals
            ?.getOrNull(selectedDayIndex)
            ?.meals
            ?.firstOrNull { mealData ->
                (mealData.mealTypeText.ifBlank { mealData.mealType }) == meal.name
            }
        // A missing snapshot, day, matching meal or non-positive id all end as null here. The
        // match uses the selected day index and compares the meal type text, or the type when that
        // text is blank, with the displayed meal name.
        val planMealId = planMeal?.id?.takeIf { it > 0 }
        if (planMealId == null) {
            toast("当前计划未返回餐次 ID，暂时无法替换")
            return
        }

        swappingMeal = true
        showMealMatching(mealView)
        lifecycleScope.launch {
            when (val result = repository.swapPlanMeal(planMealId)) {
                is NetworkResult.Success -> {
                    // The new snapshot becomes the source for later swaps. Only its days replace
                    // the displayed ones, so id, type, title and VIP flag stay as they were.
                    activeRecipePlanSnapshot = result.data
                    recipe = recipe.copy(
                        days = result.data.toDetailData(
                            recipe.title,
                        ).days,
                    )
                    // activePlan was captured before launch, so the event carries the plan values
                    // from when the swap started.
                    EventBusExtend.postToBus(
                        RecipeChangedEvent(
                            targetDate = activePlan.targetDate,
                            calorieTarget = activePlan.calorieTarget,
                        ),
                    )
                }

                is NetworkResult.Failure -> toast(result.message)
            }
            swappingMeal = false
            stopMealMatching()
            bindRecipe(recipe)
        }
    }

    /**
     * Hides the card's macros and foods and shows the matching state. Three icons bounce 8 dp up
     * and back over 650 ms, starting 0, 120 and 240 ms apart, and the progress bar loops from 8 to
     * 92 every 2.4 s. Both run until cancelled.
     */
    private fun showMealMatching(mealView: View) {
        mealView.findViewById<View>(R.id.macroRow).isGone = true
        mealView.findViewById<View>(R.id.foodList).isGone = true
        mealView.findViewById<View>(R.id.mealMatchingState).isVisible = true

        val ingredientViews = listOf(
            mealView.findViewById<ImageView>(R.id.matchingVegetable),
            mealView.findViewById<ImageView>(R.id.matchingEgg),
            mealView.findViewById<ImageView>(R.id.matchingBanana),
        )
        // Any earlier animation is cancelled before being replaced, so only one set is ever
        // running.
        mealMatchingAnimator?.cancel()
        mealMatchingAnimator = AnimatorSet().apply {
            playTogether(
                ingredientViews.mapIndexed { index, icon ->
                    ObjectAnimator.ofFloat(
                        icon,
                        View.TRANSLATION_Y,
                        0f,
                        -dp(8).toFloat(),
                        0f,
                    ).apply {
                        duration = 650
                        startDelay = index * 120L
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                    }
                },
            )
            start()
        }

        val progressBar = mealView.findViewById<ProgressBar>(R.id.mealMatchingProgress)
        mealMatchingProgressAnimator?.cancel()
        mealMatchingProgressAnimator = ValueAnimator.ofInt(8, 92).apply {
            duration = 2_400L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { progressBar.progress = it.animatedValue as Int }
            start()
        }
    }

    /**
     * The animators repeat forever, so they run until this is called, which happens after each
     * swap and in onDestroy.
     */
    private fun stopMealMatching() {
        mealMatchingAnimator?.cancel()
        mealMatchingAnimator = null
        mealMatchingProgressAnimator?.cancel()
        mealMatchingProgressAnimator = null
    }

    override fun onDestroy() {
        stopMealMatching()
        super.onDestroy()
    }

    /**
     * clipToOutline makes the image follow its view's outline shape. The food's own resource is
     * both the placeholder and the fallback for a failed load.
     */
    private fun foodView(food: RecipeFoodData): View {
        val view = layoutInflater.inflate(R.layout.item_recipe_detail_food, binding.mealList, false)
        val image = view.findViewById<ImageView>(R.id.foodImage)
        image.clipToOutline = true
        Glide.with(this)
            .load(food.imageUrl)
            .placeholder(food.imageRes)
            .error(food.imageRes)
            .into(image)
        view.findViewById<TextView>(R.id.foodName).text = food.name
        view.findViewById<TextView>(R.id.foodDetail).text = food.detail
        view.findViewById<ImageView>(R.id.swapFoodButton).setOnClickListener {
            showFoodSwap(food)
        }
        return view
    }

    /**
     * Opens the swap popup for one food. Searches go to the repository, and picking or restoring a
     * candidate goes to the server for custom recipes or is applied locally for others.
     */
    private fun showFoodSwap(food: RecipeFoodData) {
        if (recipe.requiresVip && !VipAccess.isVip()) {
            RechargeActivity.start(this)
            return
        }
        ShowPopUtils.showRecipeFoodSwap(
            context = this,
            foodName = food.name,
            foodDetail = food.detail,
            onSearch = FoodSwapRequest(food, this),
            onConfirm = { candidate, demand ->
                if (recipe.type == "custom") {
                    swapCustomFood(food, candidate, demand)
                } else {
                    applyNewRecipeFoodReplacement(food, candidate)
                }
            },
            onReset = {
                if (recipe.type == "custom") {
                    restoreCustomFood(food.id)
                } else {
                    restoreNewRecipeFoodLocally(food.id)
                }
            },
            canRemove = recipe.type == "custom" && food.id > 0 && food.foodId > 0,
            onRemove = { showRemoveFoodConfirm(food) },
        )
    }

    private fun showRemoveFoodConfirm(food: RecipeFoodData) {
        ShowPopUtils.showRecipeFoodRemoveConfirm(
            context = this,
            foodName = food.name,
            onConfirm = { removeCustomFood(food) },
        )
    }

    /**
     * Needs both the meal-food id and the food id. The server returns the whole updated recipe,
     * which replaces the current one.
     */
    private fun removeCustomFood(food: RecipeFoodData) {
        if (food.id <= 0 || food.foodId <= 0) {
            toast("食谱接口未返回食物 ID，暂时无法移除")
            return
        }
        showLoading("正在移除食物…")
        lifecycleScope.launch {
            when (val result = repository.removeCustomFood(food.id, food.foodId)) {
                is NetworkResult.Success -> {
                    recipe = result.data.toDetailData(
                        recipe.title,
                    )
                    bindRecipe(recipe)
                    EventBusExtend.postToBus(RecipeChangedEvent())
                }

                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    /**
     * Non-positive food ids are sent as null and a blank demand is sent as no reason. The server
     * returns the full recipe, which is rebound.
     */
    internal fun swapCustomFood(
        food: RecipeFoodData,
        candidate: RecipeSwapCandidate,
        demand: String,
    ) {
        showLoading("正在替换食物…")
        lifecycleScope.launch {
            when (val result = repository.swapFood(
                mealFoodId = food.id,
                excludeFoodId = food.foodId.takeIf { it > 0 },
                targetFoodId = candidate.foodId.takeIf { it > 0 },
                demand = demand.takeIf { it.isNotBlank() },
            )) {
                is NetworkResult.Success -> {
                    recipe = result.data.toDetailData(
                        recipe.title,
                    )
                    bindRecipe(recipe)
                    EventBusExtend.postToBus(RecipeChangedEvent())
                }

                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    /**
     * Records the choice for the next plan submit and shows it at once. The copy keeps food.id, so
     * later swaps and restores still find this slot. For example, swapping slot 31 to food 88
     * stores 31 -> 88 and puts the candidate's name, detail and image in slot 31.
     */
    internal fun applyNewRecipeFoodReplacement(
        food: RecipeFoodData,
        candidate: RecipeSwapCandidate,
    ) {
        // Candidates without a positive food id are ignored, so they are neither recorded nor
        // shown.
        if (candidate.foodId <= 0) return
        pendingFoodReplacements[food.id] = RecipeFoodReplacement(
            sourceMealFoodId = food.id,
            targetFoodId = candidate.foodId,
        )
        recipe = replaceFood(
            source = recipe,
            mealFoodId = food.id,
            replacement = food.copy(
                name = candidate.name,
                detail = candidate.detail,
                imageRes = candidate.imageRes,
                foodId = candidate.foodId,
                imageUrl = candidate.imageUrl,
            ),
        )
        bindRecipe(recipe)
    }

    /**
     * Asks the server to put back the default food of this meal-food slot and rebinds the returned
     * recipe.
     */
    internal fun restoreCustomFood(mealFoodId: Int) {
        showLoading("正在恢复默认食物…")
        lifecycleScope.launch {
            when (val result = repository.restoreFood(mealFoodId)) {
                is NetworkResult.Success -> {
                    recipe = result.data.toDetailData(
                        recipe.title,
                    )
                    bindRecipe(recipe)
                    EventBusExtend.postToBus(RecipeChangedEvent())
                }

                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    /**
     * Puts the food from the loaded copy back into the slot and drops its pending replacement. It
     * returns silently when no server copy exists, as for a catalog recipe, or when the id is not
     * in that copy.
     */
    internal fun restoreNewRecipeFoodLocally(mealFoodId: Int) {
        val source = originalNewRecipe ?: return
        val original = findFood(source, mealFoodId) ?: return
        pendingFoodReplacements.remove(mealFoodId)
        recipe = replaceFood(recipe, mealFoodId, original)
        bindRecipe(recipe)
    }

    /**
     * Searches all days in order and returns the first food with that meal-food id, or null.
     */
    private fun findFood(source: RecipeDetailData, mealFoodId: Int): RecipeFoodData? =
        source.days
            .asSequence()
            .flatMap { day -> day.meals.asSequence() }
            .flatMap { meal -> meal.foods.asSequence() }
            .firstOrNull { it.id == mealFoodId }

    /**
     * Builds a new recipe in which every food with that meal-food id, on any day and in any meal,
     * becomes replacement. The source object is not modified.
     */
    private fun replaceFood(
        source: RecipeDetailData,
        mealFoodId: Int,
        replacement: RecipeFoodData,
    ): RecipeDetailData = source.copy(
        days = source.days.map { day ->
            day.copy(
                meals = day.meals.map { meal ->
                    meal.copy(
                        foods = meal.foods.map { food ->
                            if (food.id == mealFoodId) replacement else food
                        },
                    )
                },
            )
        },
    )

    /**
     * Rounds to the nearest pixel. For 62 dp at density 2.75: 170.5 + 0.5 = 171.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val EXTRA_ID = "recipe_id"
        private const val EXTRA_TITLE = "recipe_title"
        private const val EXTRA_TYPE = "recipe_type"
        private const val EXTRA_REQUIRES_VIP = "recipe_requires_vip"
        // Failure code from setRecipePlan that makes submitRecipePlan ask before replacing the
        // existing plan.
        private const val RECIPE_PLAN_REPLACE_CONFIRM_CODE = 40901

        // Carries no id, so the screen shows catalog data looked up by title.
        fun intent(context: Context, title: String): Intent =
            Intent(context, RecipeDetailActivity::class.java)
                .putExtra(EXTRA_TITLE, title)

        // The VIP default follows the same rule as initView: true only for "custom".
        fun intent(
            context: Context,
            recipeId: Int,
            type: String,
            title: String,
            requiresVip: Boolean = type == "custom",
        ): Intent =
            Intent(context, RecipeDetailActivity::class.java)
                .putExtra(EXTRA_ID, recipeId)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_REQUIRES_VIP, requiresVip)
    }
}
