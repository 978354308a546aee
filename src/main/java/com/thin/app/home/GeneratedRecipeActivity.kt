/*
 * Shows a generated custom recipe fetched by id in one of two modes chosen by an intent extra: a
 * review step that reports back to its caller through result codes, or a detail view that can
 * regenerate the recipe, swap meals or foods, and schedule it as a plan. loadRecipe fetches the
 * payload, and bindRecipe stores it in recipePayload and rebuilds the preference tags, the calorie
 * summary (detail mode only) and the day tabs. Every later server action (meal swap, food swap or
 * restore, regeneration) sends its returned payload back through bindRecipe. selectedDayIndex
 * survives these rebinds, so the user stays on the same day. In detail mode, users without VIP see
 * blurred content and each action opens the recharge screen instead.
 */
package com.thin.app.home

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGeneratedRecipeBinding
import com.thin.app.guide.GuideActivity
import com.thin.app.kindspop.RecipeSwapCandidate
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.recharge.RechargeActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class GeneratedRecipeActivity : BaseActivity<ActivityGeneratedRecipeBinding>() {
    internal val repository by lazy { RecipeRepository() }
    private val isDetailMode by lazy { intent.getBooleanExtra(EXTRA_DETAIL_MODE, false) }
    /**
     * A missing extra gives 0, and negative values are clamped to 0.
     */
    private val consumptionKcal by lazy { intent.getIntExtra(EXTRA_CONSUMPTION, 0).coerceAtLeast(0) }
    /**
     * Falls back to the consumption value when the extra is absent: if only a consumption of 1800
     * is passed, intake is also 1800. The result is then clamped to be non-negative.
     */
    private val intakeKcal by lazy { intent.getIntExtra(EXTRA_INTAKE, consumptionKcal).coerceAtLeast(0) }
    /**
     * 0 means nothing was requested, so bindPreferenceTags falls back to the payload's
     * mealsPerDay.
     */
    private val requestedMealsPerDay by lazy { intent.getIntExtra(EXTRA_MEALS_PER_DAY, 0) }
    private val requestedDietPreference by lazy { intent.getStringExtra(EXTRA_DIET_PREFERENCE).orEmpty() }
    private val requestedFoodAllergens by lazy { intent.getStringExtra(EXTRA_FOOD_ALLERGENS).orEmpty() }
    private val requestedMealScenarios by lazy { intent.getStringExtra(EXTRA_MEAL_SCENARIOS).orEmpty() }
    /**
     * Uses the extra when present, otherwise the stored plan's goal, otherwise 1. The value
     * chooses the difference label and the tip variant.
     */
    private val recipeGoal by lazy {
        if (intent.hasExtra(EXTRA_GOAL)) {
            intent.getIntExtra(EXTRA_GOAL, 1)
        } else {
            PlanStore.load(this)?.goal ?: 1
        }
    }
    /**
     * Latest payload from the server. It stays null until the first load succeeds, and
     * regeneration and plan setup refuse to run until then.
     */
    private var recipePayload: CustomRecipePayload? = null
    /**
     * Kept across rebinds so setupDayTabs reselects the same day after a swap or regeneration.
     */
    private var selectedDayIndex = 0
    /**
     * Set while a meal swap request is in flight so a second tap is ignored.
     */
    private var swappingMeal = false
    private var mealMatchingAnimator: AnimatorSet? = null
    private var mealMatchingProgressAnimator: ValueAnimator? = null
    /**
     * Values currently shown in the summary; openCalorieTarget seeds the target screen from them.
     */
    private var displayedConsumptionKcal = 0
    private var displayedIntakeKcal = 0
    /**
     * Result code 22 ends this screen. In detail mode it first opens the guide's custom recipe
     * flow; otherwise the caller receives RESULT_REFILL_INFO.
     */
    private val calorieTargetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == 22) {
            if (isDetailMode) {
                startActivity(GuideActivity.customRecipeIntent(this))
            } else {
                setResult(RESULT_REFILL_INFO)
            }
            finish()
            return@registerForActivityResult
        }
        // On RESULT_OK the chosen intake falls back to the displayed intake if the extra is
        // missing. Detail mode regenerates in place, while review mode hands the target back with
        // RESULT_REGENERATE and leaves regeneration to the caller.
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val target = result.data?.getIntExtra("calorie_target_result_intake", displayedIntakeKcal) ?: displayedIntakeKcal
        if (isDetailMode) {
            regenerateForTarget(target)
        } else {
            setResult(RESULT_REGENERATE, Intent().putExtra(EXTRA_REGENERATE_INTAKE, target))
            finish()
        }
    }

    override fun inflateBinding(inflater: LayoutInflater) = ActivityGeneratedRecipeBinding.inflate(inflater)

    override fun needTitleBar(): Boolean = false

    override val statusBarConfig: StatusBarConfig
        get() = StatusBarConfig(
            hideStatusBar = true,
            lightIcons = true
        )

    /**
     * configureMode runs before any data arrives. Review mode binds the summary at once from the
     * intent extras, while detail mode waits for the payload in bindRecipe.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        configureMode()
        binding.backButton.setOnClickListener { finish() }
        binding.vipUnlockBanner.setOnClickListener {
            RechargeActivity.start(this)
        }
        binding.premiumContent.setOnClickListener {
            if (isVipDetailLocked()) RechargeActivity.start(this)
        }
        // The set button routes by state: a locked detail view goes to recharge, detail mode opens
        // plan scheduling, and review mode confirms with RESULT_OK.
        binding.setRecipeButton.setOnClickListener {
            when {
                isVipDetailLocked() -> RechargeActivity.start(this)
                isDetailMode -> openRecipePlanSetup()
                else -> {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
        binding.regenerateButton.setOnClickListener { if (isVipDetailLocked()) RechargeActivity.start(this) else openCalorieTarget() }
        // The tip dialog receives only whether the goal is 1.
        binding.differenceColumn.setOnClickListener { RecipeCalorieNoticeDialog.showTip(this, recipeGoal == 1) }
        binding.intakeColumn.setOnClickListener { RecipeCalorieNoticeDialog.showFluctuation(this) }
        if (!isDetailMode) bindCalorieSummary(consumptionKcal, intakeKcal)
        renderVipState()
        loadRecipe()
    }

    /**
     * VIP status is checked again on every resume, so a change made while away, such as on the
     * recharge screen, updates the lock and blur.
     */
    override fun onResume() {
        super.onResume()
        renderVipState()
    }

    /** 非 VIP 进入详情时显示解锁横幅并模糊内容，点击引导开通 VIP。 */
    private fun renderVipState() {
        val locked = isVipDetailLocked()
        binding.vipUnlockBanner.isVisible = locked
        // The content is clickable only while locked, so its click listener acts only as the
        // upsell entry.
        binding.premiumContent.isClickable = locked
        binding.premiumContent.setBlurred(locked, 6f)
    }

    /**
     * Review mode is never locked; only detail mode is gated on VIP.
     */
    private fun isVipDetailLocked() = isDetailMode && !VipAccess.isVip()

    /**
     * Detail mode swaps the step header for the nav title. The scroll view stays hidden there
     * until bindRecipe shows it.
     */
    private fun configureMode() {
        binding.navTitle.isVisible = isDetailMode
        binding.stepText.isVisible = !isDetailMode
        binding.headerTitle.isVisible = !isDetailMode
        binding.subtitleText.isVisible = !isDetailMode
        binding.scrollView.isVisible = !isDetailMode
    }

    /**
     * The difference is intake minus consumption: consumption 1800 and intake 1500 give -300,
     * shown through the signed format.
     */
    private fun bindCalorieSummary(consumption: Int, intake: Int) {
        displayedConsumptionKcal = consumption
        displayedIntakeKcal = intake
        val difference = intake - consumption
        binding.differenceLabel.text = when (recipeGoal) {
            1 -> getString(R.string.generated_recipe_deficit)
            3 -> getString(R.string.generated_recipe_balance)
            else -> getString(R.string.generated_recipe_surplus)
        }
        binding.consumptionValue.text = getString(R.string.generated_recipe_kcal, consumption)
        binding.differenceValue.text = getString(R.string.generated_recipe_signed_kcal, difference)
        binding.intakeValue.text = getString(R.string.generated_recipe_kcal, intake)
    }

    private fun openCalorieTarget() {
        val plan = PlanStore.load(this)
        // Prefers the displayed consumption, then the stored plan's TDEE, then the displayed
        // intake. With 0/0 shown and a plan TDEE of 2100, both values sent below become 2100.
        val consumption = displayedConsumptionKcal.takeIf { it > 0 } ?: plan?.let { PlanRules.evaluate(it) }?.tdee ?: displayedIntakeKcal
        calorieTargetLauncher.launch(
            CalorieTargetActivity.intent(
                this,
                recipeGoal,
                consumption,
                displayedIntakeKcal.takeIf { it > 0 } ?: consumption
            )
        )
    }

    /**
     * A missing or non-positive id shows a toast and closes without sending a request.
     */
    private fun loadRecipe() {
        val recipeId = intent.getIntExtra(EXTRA_RECIPE_ID, 0)
        if (recipeId <= 0) {
            toast(getString(R.string.recipe_plan_generated_id_missing))
            finish()
            return
        }

        showLoading()
        // Both branches fall through to hideLoading, including the failure path that has already
        // called finish.
        lifecycleScope.launch {
            when (val result = repository.customRecipeDetail(recipeId)) {
                is NetworkResult.Success -> bindRecipe(result.data)
                is NetworkResult.Failure -> {
                    toast(result.message)
                    finish()
                }
            }
            hideLoading()
        }
    }

    /**
     * Every refresh path ends here, so it must rebuild all the data-driven views from the payload
     * alone.
     */
    private fun bindRecipe(payload: CustomRecipePayload) {
        recipePayload = payload
        bindPreferenceTags(payload)
        val detail = payload.toDetailData(payload.name.ifBlank { getString(R.string.generated_recipe_title) })
        if (isDetailMode) {
            // The target uses payload.calorieTarget rounded, if positive, then the first day's
            // total calories, then 0. Without a stored plan, tdee equals the target and the
            // difference shows 0.
            val target = payload.calorieTarget.roundToInt().takeIf { it > 0 }
                ?: detail.days.firstOrNull()?.nutrition?.totalCalories?.takeIf { it > 0 } ?: 0
            val tdee = PlanStore.load(this)?.let { PlanRules.evaluate(it)?.tdee }?.coerceAtLeast(0) ?: target
            bindCalorieSummary(tdee, target)
        }
        // The header day count uses payload.days, then the number of parsed days, then 7.
        val days = payload.days.takeIf { it > 0 } ?: detail.days.size.takeIf { it > 0 } ?: 7
        binding.headerTitle.text = getString(R.string.generated_recipe_subtitle, days)
        setupDayTabs(detail.days)
        binding.scrollView.isVisible = true
    }

    private fun bindPreferenceTags(payload: CustomRecipePayload) {
        // Each category prefers the launch extras and falls back to the payload. For allergens,
        // blank or "无" adds the placeholder, and otherwise each trimmed non-blank entry becomes
        // one tag. An input such as "," yields an empty list, and then no allergen tag is added at
        // all. distinct() then drops repeated tags.
        val tags = buildList {
            add(
                when (requestedMealsPerDay.takeIf { it > 0 } ?: payload.mealsPerDay.toIntOrNull()) {
                    2 -> "每日两餐"
                    4 -> "每日四餐"
                    else -> "每日三餐"
                }
            )
            addAll(
                (requestedMealScenarios.ifBlank { payload.mealScenarios.orEmpty() }).split(',').mapNotNull {
                    when (it.trim()) {
                        "home" -> "家庭做饭"
                        "takeout" -> "外卖"
                        "convenience" -> "便利店"
                        "canteen" -> "食堂就餐"
                        else -> null
                    }
                }.ifEmpty { listOf("暂无用餐偏好") }
            )
            add(
                requestedDietPreference.ifBlank { payload.dietPreference.orEmpty() }.let {
                    when (it) {
                        "高蛋白" -> "高蛋白饮食"
                        "" -> "无特殊偏好"
                        else -> it
                    }
                }
            )
            (requestedFoodAllergens.ifBlank { payload.foodAllergens.orEmpty() }).takeIf { it.isNotBlank() && it.trim() != "无" }
                ?.split(',')?.map { it.trim() }?.filter { it.isNotBlank() }?.forEach { add("${it}过敏") }
                ?: add("暂无过敏")
        }.distinct()
        // Clearing first keeps repeated binds from stacking duplicate tags.
        binding.preferenceTags.removeAllViews()
        // The width is reset on every bind so the row sizes to its tags.
        binding.preferenceTags.updateLayoutParams {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        tags.forEachIndexed { index, tag ->
            binding.preferenceTags.addView(
                tagView(tag),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(30)).apply {
                    if (index > 0) marginStart = dp(4)
                }
            )
        }
    }

    /**
     * Builds one tag chip: single line, horizontally condensed text, minimum width 60dp, and an
     * icon before the text.
     */
    private fun tagView(label: String) = TextView(this).apply {
        text = label
        gravity = Gravity.CENTER
        includeFontPadding = false
        isSingleLine = true
        textSize = 10f
        textScaleX = 0.9f
        minimumWidth = dp(60)
        setTextColor("#8AA05F".toColorInt())
        setPadding(dp(4), 0, dp(4), 0)
        background = ContextCompat.getDrawable(this@GeneratedRecipeActivity, R.drawable.bg_generated_recipe_tag)
        // 标签左侧的用餐图标，尺寸为 10dp
        setCompoundDrawables(
            ContextCompat.getDrawable(this@GeneratedRecipeActivity, R.drawable.ic_generated_recipe_dining)?.apply {
                // setCompoundDrawables draws with the drawable's own bounds, so without setBounds
                // the icon would have empty bounds.
                setBounds(0, 0, dp(10), dp(10))
            },
            null,
            null,
            null
        )
        compoundDrawablePadding = dp(3)
    }

    /**
     * With no days, the tabs are cleared but the meal list and nutrition from the previous render
     * remain.
     */
    private fun setupDayTabs(days: List<RecipeDayData>) {
        binding.dayTabs.removeAllViews()
        if (days.isEmpty()) return

        val tabs = days.mapIndexed { index, day ->
            TextView(this).apply {
                // Uses the day's number when positive, otherwise the 1-based position.
                text = getString(R.string.recipe_detail_day_number, day.number.takeIf { it > 0 } ?: index + 1)
                gravity = Gravity.CENTER
                includeFontPadding = false
                textSize = 13f
                layoutParams = LinearLayout.LayoutParams(dp(62), dp(34)).apply {
                    marginEnd = dp(8)
                }
            }.also(binding.dayTabs::addView)
        }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { selectDayTab(tabs, days, index) } }
        // The clamp covers payloads with fewer days: index 6 with three new days selects index 2.
        selectDayTab(tabs, days, selectedDayIndex.coerceIn(0, tabs.lastIndex))
    }

    /**
     * Restyles every tab, scrolls the selected one to the centre, and renders its day.
     */
    private fun selectDayTab(tabs: List<TextView>, days: List<RecipeDayData>, selectedIndex: Int) {
        selectedDayIndex = selectedIndex
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedIndex
            tab.background = ContextCompat.getDrawable(
                this,
                if (selected) R.drawable.bg_recipe_detail_day_selected else R.drawable.bg_recipe_detail_day_normal
            )
            tab.setTextColor(if (selected) "#829B55".toColorInt() else "#A9AEA3".toColorInt())
            tab.typeface = Typeface.create(tab.typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
        }
        // Posted so the tabs have been laid out and left and width are measured. Example: left
        // 420, scroll width 360, tab width 62 gives a target of 420 - 149 = 271; negative targets
        // clamp to 0.
        binding.dayTabScroll.post {
            val selected = tabs[selectedIndex]
            val target = selected.left - (binding.dayTabScroll.width - selected.width) / 2
            binding.dayTabScroll.smoothScrollTo(target.coerceAtLeast(0), 0)
        }
        renderDay(days[selectedIndex])
    }

    /**
     * Rebuilds the meal cards with 14dp gaps, then feeds the same day's nutrition to the chart and
     * the three macro rows.
     */
    private fun renderDay(day: RecipeDayData) {
        binding.mealList.removeAllViews()
        day.meals.forEachIndexed { index, meal ->
            binding.mealList.addView(
                mealView(meal),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    if (index > 0) topMargin = dp(14)
                }
            )
        }
        binding.nutritionChart.setNutrition(day.nutrition)
        binding.carbValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            day.nutrition.carbohydrateGrams,
            day.nutrition.carbohydratePercent
        )
        binding.fatValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            day.nutrition.fatGrams,
            day.nutrition.fatPercent
        )
        binding.proteinValue.text = getString(
            R.string.recipe_detail_nutrition_value,
            day.nutrition.proteinGrams,
            day.nutrition.proteinPercent
        )
    }

    /**
     * The swap button captures this card's view, so the matching state appears in place on the
     * card being replaced.
     */
    private fun mealView(meal: RecipeMealData): View {
        val view = layoutInflater.inflate(R.layout.item_generated_recipe_meal, binding.mealList, false)
        view.findViewById<TextView>(R.id.mealName).text = meal.name
        view.findViewById<TextView>(R.id.mealCalories).text = getString(R.string.recipe_detail_kcal, meal.calories)
        view.findViewById<TextView>(R.id.swapMealButton).setOnClickListener {
            swapMeal(meal.id, view)
        }
        view.findViewById<TextView>(R.id.macroCarb).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_carb_short),
            meal.carbohydrateGrams
        )
        view.findViewById<TextView>(R.id.macroProtein).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_protein_short),
            meal.proteinGrams
        )
        view.findViewById<TextView>(R.id.macroFat).text = getString(
            R.string.recipe_detail_macro_value,
            getString(R.string.recipe_detail_fat_short),
            meal.fatGrams
        )
        val foods = view.findViewById<LinearLayout>(R.id.foodList)
        meal.foods.forEachIndexed { index, food ->
            foods.addView(
                foodView(food),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(76)).apply {
                    if (index > 0) topMargin = dp(10)
                }
            )
        }
        return view
    }

    /**
     * Non-positive ids are ignored.
     */
    private fun swapMeal(mealId: Int, mealView: View) {
        if (isVipDetailLocked()) {
            RechargeActivity.start(this)
            return
        }
        if (mealId <= 0 || swappingMeal) return

        swappingMeal = true
        showMealMatching(mealView)
        lifecycleScope.launch {
            // Whether the request succeeds or fails, the current payload is bound again
            // afterwards. This rebuilds the meal cards and removes the matching placeholder, so on
            // failure the old recipe returns.
            when (val result = repository.swapMeal(mealId)) {
                is NetworkResult.Success -> recipePayload = result.data
                is NetworkResult.Failure -> toast(result.message)
            }

            swappingMeal = false
            stopMealMatching()
            recipePayload?.let(::bindRecipe)
        }
    }

    /**
     * Hides the card's macros and foods, shows the matching placeholder, and starts two looping
     * animations that run until stopMealMatching.
     */
    private fun showMealMatching(mealView: View) {
        mealView.findViewById<View>(R.id.macroRow).isVisible = false
        mealView.findViewById<View>(R.id.foodList).isVisible = false
        mealView.findViewById<View>(R.id.mealMatchingState).isVisible = true

        val foodIcons = listOf<ImageView>(
            mealView.findViewById(R.id.matchingVegetable),
            mealView.findViewById(R.id.matchingEgg),
            mealView.findViewById(R.id.matchingBanana)
        )
        // Any previous animation is cancelled first, so only one set runs at a time.
        mealMatchingAnimator?.cancel()
        mealMatchingAnimator = AnimatorSet().apply {
            playTogether(
                foodIcons.mapIndexed { index, icon ->
                    ObjectAnimator.ofFloat(icon, View.TRANSLATION_Y, 0f, -dp(8).toFloat(), 0f).apply {
                        duration = 650L
                        // The icons bounce with delays of 0, 120 and 240 ms, giving a wave.
                        startDelay = index * 120L.toLong()
                        repeatCount = ValueAnimator.INFINITE
                        interpolator = AccelerateDecelerateInterpolator()
                    }
                }
            )
            start()
        }

        val progress = mealView.findViewById<ProgressBar>(R.id.mealMatchingProgress)
        mealMatchingProgressAnimator?.cancel()
        // Loops 8 to 92 every 2.4 s. The bar never reaches 100 and shows activity, not real
        // progress.
        mealMatchingProgressAnimator = ValueAnimator.ofInt(8, 92).apply {
            duration = 2_400L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { progress.progress = it.animatedValue as Int }
            start()
        }
    }

    /**
     * Called when a swap finishes and from onDestroy, so the infinite animators do not outlive the
     * screen.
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

    private fun foodView(food: RecipeFoodData): View {
        // mealList is passed only for layout params; the view is not attached to it here.
        val view = layoutInflater.inflate(R.layout.item_recipe_detail_food, binding.mealList, false)
        view.findViewById<ImageView>(R.id.foodImage).apply {
            clipToOutline = true
            // The food's local image resource serves both as placeholder and as fallback when the
            // URL fails.
            Glide.with(this@GeneratedRecipeActivity).load(food.imageUrl)
                .placeholder(food.imageRes).error(food.imageRes).into(this)
        }
        view.findViewById<TextView>(R.id.foodName).text = food.name
        view.findViewById<TextView>(R.id.foodDetail).text = food.detail
        view.findViewById<ImageView>(R.id.swapFoodButton).setOnClickListener {
            showFoodSwap(food)
        }
        return view
    }

    private fun showFoodSwap(food: RecipeFoodData) {
        if (isVipDetailLocked()) {
            RechargeActivity.start(this)
            return
        }
        // Searching pages through candidates, confirming a candidate swaps the food with the
        // entered demand, and resetting restores the default food.
        ShowPopUtils.showRecipeFoodSwap(
            this,
            food.name,
            food.detail,
            FoodSwapDemandHandler(food, this),
            FoodSwapCandidateHandler(food, this),
            FoodRestoreHandler(food, this)
        )
    }

    /**
     * Non-positive food ids and a blank demand are sent as null.
     */
    internal fun swapFood(food: RecipeFoodData, candidate: RecipeSwapCandidate, demand: String) {
        showLoading("正在替换食物…")
        lifecycleScope.launch {
            when (
                val result = repository.swapFood(
                    mealFoodId = food.id,
                    excludeFoodId = food.foodId.takeIf { it > 0 },
                    targetFoodId = candidate.foodId.takeIf { it > 0 },
                    demand = demand.takeIf { it.isNotBlank() }
                )
            ) {
                is NetworkResult.Success -> bindRecipe(result.data)
                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    internal fun restoreFood(mealFoodId: Int) {
        showLoading("正在恢复默认食物…")
        lifecycleScope.launch {
            when (val result = repository.restoreFood(mealFoodId)) {
                is NetworkResult.Success -> bindRecipe(result.data)
                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    /**
     * Needs a loaded payload, because days, preferences and meal settings are copied from it into
     * the new request.
     */
    private fun regenerateForTarget(calorieTarget: Int) {
        val payload = recipePayload ?: run {
            toast(getString(R.string.recipe_plan_data_loading))
            return
        }
        val targets = PlanStore.load(this)?.let(PlanRules::evaluate)
        showLoading(getString(R.string.generated_recipe_regenerating))
        lifecycleScope.launch {
            // Macro grams use 4 kcal/g for protein and carbs and 9 for fat: 2000 kcal at 30%
            // protein gives 150 g, at 25% fat about 55.6 g. They are null without a stored plan.
            // Each call gets a new requestId.
            val request = CustomRecipeGenerateRequest(
                calorieTarget = calorieTarget,
                proteinTarget = targets?.let { calorieTarget * it.proteinPercent / 100.0 / 4.0 },
                fatTarget = targets?.let { calorieTarget * it.fatPercent / 100.0 / 9.0 },
                carbsTarget = targets?.let { calorieTarget * it.carbPercent / 100.0 / 4.0 },
                days = payload.days.takeIf { it > 0 } ?: payload.daysMeals.size.coerceAtLeast(1),
                startDate = PlanMapper.todayDate(),
                dietPreference = payload.dietPreference.orEmpty().ifBlank { "无特殊偏好" },
                foodAllergens = payload.foodAllergens.orEmpty().ifBlank { "无" },
                mealsPerDay = payload.mealsPerDay.toIntOrNull() ?: 3,
                mealScenarios = payload.mealScenarios.orEmpty(),
                clientRequestId = UUID.randomUUID().toString()
            )
            when (val result = repository.generate(request)) {
                is NetworkResult.Success -> {
                    bindRecipe(result.data)
                    // The event lets other screens refresh after the recipe changes.
                    EventBusExtend.postToBus(RecipeChangedEvent())
                }
                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    private fun openRecipePlanSetup() {
        val payload = recipePayload ?: run {
            toast(getString(R.string.recipe_plan_data_loading))
            return
        }
        // If neither days nor daysMeals gives a positive count, the dialog is not shown and no
        // message appears.
        val totalDays = payload.days.takeIf { it > 0 } ?: payload.daysMeals.size.takeIf { it > 0 } ?: return
        ShowPopUtils.showRecipePlan(
            context = this,
            recipeTitle = payload.name.ifBlank { getString(R.string.home_recipe_title) },
            durationDays = totalDays
        ) { startAt ->
            lifecycleScope.launch { openRecipePlanSetupCoroutine(payload, startAt) }
        }
    }

    /**
     * The picked time in epoch millis is formatted as yyyy-MM-dd in the device's default time
     * zone; replaceExisting says whether an active plan is replaced.
     */
    internal fun submitRecipePlan(payload: CustomRecipePayload, startAt: Long, replaceExisting: Boolean) {
        showLoading(getString(R.string.recipe_plan_setting))
        val startDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(startAt))
        lifecycleScope.launch {
            when (
                val result = repository.setRecipePlan(
                    recipeId = payload.id,
                    recipeType = "custom",
                    startDate = startDate,
                    replaceExisting = replaceExisting,
                    planName = payload.name
                )
            ) {
                is NetworkResult.Success -> {
                    // After success, the button label changes to the plan-set text, and the event
                    // carries the plan's date and target, which may be null.
                    binding.setRecipeButton.setText(R.string.recipe_detail_plan_set)
                    val plan = result.data
                    EventBusExtend.postToBus(
                        RecipeChangedEvent(
                            targetDate = plan?.targetDate,
                            calorieTarget = plan?.calorieTarget
                        )
                    )
                    toast(getString(R.string.recipe_detail_plan_set_message))
                }
                is NetworkResult.Failure -> toast(result.message)
            }
            hideLoading()
        }
    }

    private fun applyWindowInsets() {
        // The base padding is captured once, outside the listener, so repeated inset dispatches
        // add the bar height to the original value instead of accumulating.
        val basePaddingBottom = binding.scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.scrollView.updatePadding(bottom = basePaddingBottom + systemBars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * Rounds to the nearest pixel: 4dp at density 2.75 gives 11 + 0.5, truncated to 11.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * RESULT_REGENERATE and RESULT_REFILL_INFO are result codes for the caller of review mode;
     * EXTRA_REGENERATE_INTAKE carries the new target with RESULT_REGENERATE.
     */
    companion object {
        const val EXTRA_REGENERATE_INTAKE = "generated_recipe_regenerate_intake"
        const val RESULT_REGENERATE = 13
        const val RESULT_REFILL_INFO = 14
        private const val EXTRA_RECIPE_ID = "generated_recipe_id"
        private const val EXTRA_CONSUMPTION = "generated_recipe_consumption"
        private const val EXTRA_INTAKE = "generated_recipe_intake"
        private const val EXTRA_GOAL = "generated_recipe_goal"
        private const val EXTRA_MEALS_PER_DAY = "generated_recipe_meals_per_day"
        private const val EXTRA_DIET_PREFERENCE = "generated_recipe_diet_preference"
        private const val EXTRA_FOOD_ALLERGENS = "generated_recipe_food_allergens"
        private const val EXTRA_MEAL_SCENARIOS = "generated_recipe_meal_scenarios"
        private const val EXTRA_DETAIL_MODE = "generated_recipe_detail_mode"

        // A detail intent carries only the id, so goal, tags and calories come from the stored
        // plan and the payload.
        fun detailIntent(context: Context, recipeId: Int) =
            Intent(context, GeneratedRecipeActivity::class.java)
                .putExtra(EXTRA_RECIPE_ID, recipeId)
                .putExtra(EXTRA_DETAIL_MODE, true)

        // Builds the review-mode intent. Detail mode is left off, and the preference extras take
        // priority over the payload in the tags.
        fun intent(
            context: Context,
            recipeId: Int,
            consumptionKcal: Int,
            intakeKcal: Int,
            goal: Int,
            mealsPerDay: Int,
            dietPreference: String,
            foodAllergens: String,
            mealScenarios: String
        ) = Intent(context, GeneratedRecipeActivity::class.java)
            .putExtra(EXTRA_RECIPE_ID, recipeId)
            .putExtra(EXTRA_CONSUMPTION, consumptionKcal)
            .putExtra(EXTRA_INTAKE, intakeKcal)
            .putExtra(EXTRA_GOAL, goal)
            .putExtra(EXTRA_MEALS_PER_DAY, mealsPerDay)
            .putExtra(EXTRA_DIET_PREFERENCE, dietPreference)
            .putExtra(EXTRA_FOOD_ALLERGENS, foodAllergens)
            .putExtra(EXTRA_MEAL_SCENARIOS, mealScenarios)
    }
}
