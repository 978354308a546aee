/*
 * Drives the home dashboard: a swipeable week strip, calorie ring, weight, nutrition, water cups,
 * steps, period, body measurement, custom recipe and diet timeline cards. HomeViewModel is shared
 * at activity scope and holds a HomeUiState. HomeObservers collects it while the fragment is
 * resumed and hands each state to render, which passes it to the per-card helpers. EventBus change
 * events and returns from child screens ask the view model to refresh. Steps, period and recipe
 * data are loaded by jobs that the fragment owns. Request keys and date checks drop their results
 * once the selected day has moved on, and onDestroyView cancels the jobs.
 */
package com.thin.app.home

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.calorie.CalorieStatsActivity
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.camera.FoodImageHelper
import com.thin.app.checkin.DietCheckInCoordinator
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.dp
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseMVVMFragment
import com.thin.app.databinding.FragmentHomeBinding
import com.thin.app.databinding.ItemHomeDietMealBinding
import com.thin.app.databinding.ItemHomeWeekDayBinding
import com.thin.app.diet.DietDiaryActivity
import com.thin.app.diet.FoodCalendarActivity
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.nutrition.NutritionStatsActivity
import com.thin.app.period.PeriodDates
import com.thin.app.period.PeriodRecordActivity
import com.thin.app.period.PeriodRepository
import com.thin.app.period.canUsePeriodRecords
import com.thin.app.plan.PlanChangedEvent
import com.thin.app.recharge.RechargeActivity
import com.thin.app.runtime.AppRuntimeService
import com.thin.app.runtime.RuntimeCoordinator
import com.thin.app.steps.StepsStatsEntry
import com.thin.app.steps.stepsReadPermission
import com.thin.app.steps.usesHealthConnectForSteps
import com.thin.app.water.WaterActivity
import com.thin.app.weight.WeightActivity
import com.thin.app.weight.WeightUnitStore
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.core.util.Pair as ViewPair

/**
 * The view model outlives the view because it is activity-scoped, while the jobs, request keys and
 * bound-meal cache below are per-view state that onDestroyView resets.
 */
@EventBusRegister
class HomeFragment : BaseMVVMFragment<FragmentHomeBinding, HomeViewModel>() {

    private companion object {
        /**
         * AbsoluteSizeSpan is built with dip=true, so this size is in dp, not pixels.
         */
        private const val GREETING_PERIOD_TEXT_SIZE_DP = 18
    }

    override fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): FragmentHomeBinding {
        return FragmentHomeBinding.inflate(inflater, parent, false)
    }

    override fun initViewModel(): HomeViewModel {
        // Scoping the view model to the activity means a recreated view gets the same state back
        // instead of starting empty.
        return ViewModelProvider(requireActivity())[HomeViewModel::class.java]
    }

    override fun initObserves() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled on pause, so a
            // fresh HomeObservers is built on every resume and nothing renders while the view is
            // paused.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                HomeObservers(this@HomeFragment, viewModel).observe(this)
            }
        }
    }

    override fun initData() {
        viewModel.refresh()
        loadCustomRecipe()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The diet header links and the diet card start hidden; renderDiet only toggles the
        // empty-state views inside the timeline.
        binding.dietTitle.visibility = View.GONE
        binding.dietAllText.visibility = View.GONE
        binding.dietAllArrow.visibility = View.GONE
        binding.dietAllClick.visibility = View.GONE

        binding.dietCard.visibility = View.GONE
        updateHomeRecipeAccess()

    }

    /**
     * Diet, water, weight and dimension changes each trigger a full view-model refresh, because
     * any of them can change several cards at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietChanged(event: DietChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWaterChanged(event: WaterChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeightChanged(event: WeightChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDimensionChanged(event: DimensionChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanChanged(event: PlanChangedEvent) {
        // A plan change re-applies the stored plan instead of running a full refresh.
        viewModel.applySavedPlan()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecipeChanged(event: RecipeChangedEvent) {
        // The event's date and calorie target go to the view model first; the recipe card is then
        // reloaded from the repository.
        viewModel.onRecipePlanChanged(event.targetDate, event.calorieTarget)
        loadCustomRecipe()
    }

    override fun initViewClicks() {
        // render repeats this check, so a VIP status gained elsewhere shows up on the next render.
        binding.crownButton.visibility = if (VipAccess.isPermanentVip()) View.GONE else View.VISIBLE
        // These are lambdas rather than snapshots, so the week row reads the current state each
        // time it asks.
        binding.weekRow.weekDays = { viewModel.uiState.value.weekDays }
        binding.weekRow.selectedDate = { viewModel.uiState.value.selectedDate }
        // A swipe is allowed only when shifting in that direction yields a different day list; an
        // unchanged list means the strip is already at its limit.
        binding.weekRow.canSwipe = { direction ->
            val days = viewModel.uiState.value.weekDays
            shiftedWeekDays(days, direction) != days
        }
        // The strip is redrawn straight from the new state instead of waiting for the observer, so
        // the swipe animation lands on fresh content.
        binding.weekRow.onWeekSwipe = { direction ->
            viewModel.shiftWeek(direction)
            renderWeekDays(viewModel.uiState.value.weekDays)
        }
        // Pull-to-refresh re-reads steps, which the view model refresh does not cover, and ends
        // the spinner only in the refresh callback.
        binding.homeRefresh.setOnRefreshListener { refreshSteps(); viewModel.refresh { binding.homeRefresh.finishRefresh() } }

        binding.waterAddButton.setDebouncedClickListener { openWater() }
        binding.waterCard.setDebouncedClickListener { openWater() }
        binding.weightCard.setDebouncedClickListener { openWeight() }
        // The add button opens the quick weight popup; tapping the card opens the full weight
        // screen.
        binding.weightAddButton.setDebouncedClickListener { showQuickWeightInput() }
        binding.calorieCard.setDebouncedClickListener { startActivity(CalorieStatsActivity.intent(requireContext(), selectedHomeDate())) }
        binding.nutritionCard.setDebouncedClickListener { startActivity(NutritionStatsActivity.intent(requireContext(), selectedHomeDate())) }
        binding.stepsCard.setDebouncedClickListener { stepsEntry.open(selectedHomeDate()) }
        // Taps are ignored when the current session may not use period records.
        binding.periodCard.setDebouncedClickListener {
            if (SessionManager.get().currentSession().canUsePeriodRecords()) {
                startActivity(PeriodRecordActivity.intent(requireContext(), selectedHomeDate()))
            }
        }
        binding.bodyMeasureCard.setDebouncedClickListener { startActivity(BodyMeasureActivity.intent(requireContext())) }
        // VIP is checked again at click time because the button may still be showing between
        // renders.
        binding.crownButton.setDebouncedClickListener { if (!VipAccess.isPermanentVip()) RechargeActivity.start(requireContext()) }
        binding.customRecipeCard.onUnlockClick = { RechargeActivity.start(requireContext()) }
        binding.customRecipeCard.onRecipeListClick = { startActivity(RecipeListActivity.intent(requireContext())) }
        binding.customRecipeCard.onRecordFoodClick = { recordRecipeFood(it) }

        // Diet header
        binding.calendarButton.setDebouncedClickListener { startActivity(FoodCalendarActivity.intent(requireContext(), selectedHomeDate())) }
        // The safe cast makes this a no-op when the fragment is hosted by another activity.
        binding.dietCameraButton.setDebouncedClickListener { (activity as? MainActivity)?.openFoodCameraFromHome(selectedHomeDate()) }
        binding.dietAllClick.setDebouncedClickListener { openDietDiary() }
    }

    /**
     * Every screen opened from here receives this yyyy-MM-dd string, so they all show the day
     * picked in the week strip.
     */
    fun selectedHomeDate(): String = viewModel.uiState.value.selectedDate
    private val stepsEntry = StepsStatsEntry(this)
    /**
     * Holds the date the last steps refresh ran for; render compares against it so steps are only
     * re-read when the selected day changes.
     */
    private var stepsDate: String? = null
    private var stepsJob: Job? = null
    private var recipeJob: Job? = null
    private var periodJob: Job? = null
    /**
     * Holds the user whose period overview is shown, or null when period records are not allowed;
     * a change resets the card to empty.
     */
    internal var periodOwnerId: String? = null
    /**
     * Holds the (userId, date) of the period request that is running or has succeeded; null forces
     * the next refreshPeriod to load again.
     */
    internal var periodRequestKey: Pair<String, String>? = null
    private var sensorSteps: SensorStepsReader? = null
    /**
     * Keeps the active recipe plan and whether it needs VIP, so updateHomeRecipeAccess can decide
     * the lock state on every render.
     */
    private var activeHomeRecipePlan: RecipePlanPayload? = null
    private var activeHomeRecipeRequiresVip = false

    /**
     * Created on first use, so nothing is built until a recipe load runs.
     */
    private val recipeRepository: RecipeRepository by lazy { RecipeRepository() }
    internal val periodRepository: PeriodRepository by lazy { PeriodRepository() }

    private fun openDietDiary() {
        startActivity(DietDiaryActivity.intent(requireContext(), selectedHomeDate()))
    }

    private fun openWater() {
        startActivity(WaterActivity.intent(requireContext(), selectedHomeDate()))
    }

    private fun openWeight() {
        // Launching for a result lets weightLauncher refresh the dashboard when the weight screen
        // closes.
        weightLauncher.launch(WeightActivity.intent(requireContext(), selectedHomeDate()))
    }

    /**
     * The popup starts from the current weight, or from 50 when none is stored or the stored value
     * is not positive. On a unit change, the unit is saved, the card is re-rendered, and then the
     * view model is told.
     */
    private fun showQuickWeightInput() {
        val state = viewModel.uiState.value
        val unit = WeightUnitStore.load(requireContext())
        ShowPopUtils.showWeightEdit(
            requireContext(),
            initialWeight = state.weightKg?.takeIf { it > 0f } ?: 50f,
            initialTime = weightRecordTime(state.selectedDate),
            canDelete = false,
            initialUnit = unit,
            onUnitChanged = { selectedUnit ->
                WeightUnitStore.save(requireContext(), selectedUnit)
                render(viewModel.uiState.value)
                viewModel.setWeightDisplayUnit(selectedUnit)
            },
            onConfirm = { weightKg, recordTime, recalculateCalories ->
                viewModel.saveQuickWeight(weightKg, recordTime, recalculateCalories)
            }
        )
    }

    /**
     * Builds the date from the yyyy-MM-dd string and takes the time from the current hour and
     * minute, with seconds and millis zeroed. The string's month is 1-based and Calendar's is
     * 0-based, hence the -1. An unparsable part falls back to today's field, and a string without
     * three parts leaves the whole date as today.
     */
    private fun weightRecordTime(date: String): Calendar {
        val parts = date.split('-')
        val today = Calendar.getInstance()
        return Calendar.getInstance().apply {
            if (parts.size == 3) {
                set(
                    parts[0].toIntOrNull() ?: today.get(Calendar.YEAR),
                    (parts[1].toIntOrNull() ?: today.get(Calendar.MONTH) + 1) - 1,
                    parts[2].toIntOrNull() ?: today.get(Calendar.DAY_OF_MONTH)
                )
            }
            set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, today.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * openingFoodDetail stops a double tap from launching two detail screens. It is cleared by the
     * launcher callback or by a failed launch. Meals without a recordId cannot be opened.
     */
    private fun openFoodDetail(meal: HomeDietMeal, sourceImage: View? = null, sourceCalorie: View? = null) {
        if (openingFoodDetail) return
        val recordId = meal.recordId ?: return
        openingFoodDetail = true
        // Transition names include the recordId so each row's shared elements are unique in the
        // list.
        val imageTransitionName = "food_detail_image_$recordId"
        val calorieTransitionName = "food_detail_calorie_$recordId"
        val intent = FoodDetailActivity.intent(
            context = requireContext(),
            recordId = recordId,
            date = meal.date,
            imageTransitionName = imageTransitionName,
            calorieTransitionName = if (sourceCalorie?.visibility == View.VISIBLE) calorieTransitionName else null,
            previewImageUrl = meal.imageUrl,
            previewKcal = meal.kcal
        )
        // A shared-element transition needs a visible, measured view, so an image that is hidden
        // or has zero width or height falls back to a plain launch.
        if (sourceImage?.visibility != View.VISIBLE || sourceImage.width <= 0 || sourceImage.height <= 0) {
            runCatching { foodDetailLauncher.launch(intent) }.onFailure { openingFoodDetail = false }
            return
        }
        ViewCompat.setTransitionName(sourceImage, imageTransitionName)
        val pairs = mutableListOf<ViewPair<View, String>>(ViewPair(sourceImage, imageTransitionName))
        // The calorie row joins the transition only when it is visible; the intent also carries
        // its name only in that case, so both ends agree.
        if (sourceCalorie != null && sourceCalorie.visibility == View.VISIBLE) {
            ViewCompat.setTransitionName(sourceCalorie, calorieTransitionName)
            pairs.add(ViewPair(sourceCalorie, calorieTransitionName))
        }
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), *pairs.toTypedArray())
        runCatching { foodDetailLauncher.launch(intent, options) }.onFailure { openingFoodDetail = false }
    }

    /**
     * The weight unit is read from storage on every render, so a unit saved by the popup applies
     * at once.
     */
    internal fun render(state: HomeUiState) {
        val weightUnit = WeightUnitStore.load(requireContext())
        val unitLabel = getString(weightUnit.symbolRes)
        binding.crownButton.visibility = if (VipAccess.isPermanentVip()) View.GONE else View.VISIBLE
        updateHomeRecipeAccess()

        // Greeting with period text smaller
        binding.greetingText.text = buildGreeting(getLabelRes(state.greetingPeriod))

        // Week calendar
        renderWeekDays(state.weekDays)

        // Calorie ring — remaining by default, exceeded when overBudget
        renderCalorie(state)

        // Body card
        binding.weightValueText.text = state.weightKg?.let { weightUnit.format(it) } ?: getString(R.string.weight_delta_empty)
        binding.weightUnitText.text = unitLabel
        binding.weightTargetText.visibility = if (state.targetWeightKg > 0f) View.VISIBLE else View.GONE
        binding.weightTargetText.text = if (state.targetWeightKg > 0f) {
            getString(R.string.home_weight_target, weightUnit.format(state.targetWeightKg), unitLabel)
        } else {
            ""
        }
        // Weight history is stored in kilograms and converted to the display unit; null entries
        // stay null.
        binding.weightSpark.setData(state.weightHistory.map { it?.let(weightUnit::fromKilograms) }, state.weightDates, unitLabel)
        binding.calorieChart.setValues(state.calorieHours)

        // Nutrition ring
        binding.carbsText.text = getString(R.string.home_macro_carbs, state.macros[0])
        binding.fatText.text = getString(R.string.home_macro_fat, state.macros[1])
        binding.proteinText.text = getString(R.string.home_macro_protein, state.macros[2])
        // Grams become kcal at 4, 9 and 4 per gram. For example, 50 g carbs, 20 g fat and 30 g
        // protein give 200, 180 and 120 kcal, a total of 500, so the bars show 40, 36 and 24.
        val energy = listOf(state.macros[0] * 4f, state.macros[1] * 9f, state.macros[2] * 4f)
        // The floor of 1 keeps the division defined when every macro is zero, which leaves all
        // three bars at 0.
        val energyTotal = energy.sum().coerceAtLeast(1f)
        binding.nutritionRing.setEnergy(energy)
        listOf(binding.carbsProgress, binding.fatProgress, binding.proteinProgress)
            .forEachIndexed { index, bar -> bar.setProgress((energy[index] / energyTotal * 100).roundToInt()) }

        // Today date label
        val selectedDate = state.selectedDate
        // For another day, substring(5) drops the year and its dash from the yyyy-MM-dd string,
        // leaving month-day.
        val todayLabel = if (selectedDate == todayDate()) {
            getString(R.string.home_today)
        } else {
            selectedDate.substring(5)
        }
        // Called on every render; refreshPeriod skips the request itself when the user and date
        // are unchanged.
        refreshPeriod(selectedDate)
        binding.waterDateText.text = todayLabel
        binding.stepsDateText.text = todayLabel
        if (stepsDate != selectedDate) refreshSteps()

        binding.waterValueText.text = getString(R.string.home_water_value, state.waterMl)
        binding.waterGoalText.text = getString(R.string.home_water_goal, state.waterGoalMl)
        renderWaterCups(state.filledCups)

        binding.bodyMeasureCard.setOverview(todayLabel, state.bodyMeasureStatus, state.bodyMeasurements)
        binding.customRecipeCard.setPlanDate(state.selectedDate)

        renderDiet(state)
    }

    /**
     * The span runs from the first occurrence of the period word to the end of the greeting, so
     * any text after the word is resized too. If the word is not found, the greeting stays
     * unstyled.
     */
    private fun buildGreeting(periodLabelRes: Int): CharSequence {
        val period = getString(periodLabelRes)
        val full = getString(R.string.home_greeting, period)
        return SpannableString(full).apply {
            val start = full.indexOf(period)
            if (start >= 0) setSpan(AbsoluteSizeSpan(GREETING_PERIOD_TEXT_SIZE_DP, true), start, full.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Label and value switch together: over budget shows the exceeded kcal, otherwise the
     * remaining kcal.
     */
    private fun renderCalorie(state: HomeUiState) {
        binding.calorieRing.animateProgress(state.calorieProgress)
        binding.calorieRing.setOverBudget(state.overBudget)
        binding.calorieRemainLabel.text = getString(
            if (state.overBudget) R.string.home_kcal_exceeded else R.string.home_kcal_remaining
        )
        binding.calorieValueText.text = getString(
            R.string.home_kcal_value,
            if (state.overBudget) state.exceededKcal else state.remainingKcal
        )
        binding.calorieValueText.setTextColor(ContextCompat.getColor(requireContext(), R.color.home_text_primary))
        // The goal line shows progress as a rounded percent, so a progress of 0.734 shows as 73.
        binding.calorieTotalText.text = getString(
            R.string.home_calorie_goal,
            (state.calorieProgress * 100).roundToInt(),
            state.budgetKcal
        )
        binding.calorieTotalText.setTextColor(ContextCompat.getColor(requireContext(), R.color.brand_primary))
    }

    override fun onResume() {
        super.onResume()
        // Clearing the key forces the period card to reload on this render, even for the same user
        // and date.
        periodRequestKey = null
        render(viewModel.uiState.value)
        refreshSteps()
        loadCustomRecipe()
    }

    /**
     * Jobs are cancelled and the keys and dates cleared, so a new view starts with fresh loads and
     * no late result can touch the old binding.
     */
    override fun onDestroyView() {
        sensorSteps = null
        stepsEntry.dismissPrompt()
        stepsJob?.cancel()
        recipeJob?.cancel()
        periodJob?.cancel()
        periodRequestKey = null
        periodOwnerId = null
        stepsDate = null
        super.onDestroyView()
    }

    /**
     * An invalid date falls back to today. The owner is null when period records are not allowed,
     * so losing access also resets the card.
     */
    private fun refreshPeriod(date: String) {
        val session = SessionManager.get().currentSession()
        val selectedDate = date.takeIf(PeriodDates::isValid) ?: PeriodDates.today()
        val canUsePeriod = session.canUsePeriodRecords()
        val ownerId = session?.userId.takeIf { canUsePeriod }
        // Reset the card when the period owner changes.
        if (periodOwnerId != ownerId) {
            periodOwnerId = ownerId
            binding.periodCard.showOverview(selectedDate, emptyList())
        }
        arrangePeriodCards(canUsePeriod)
        // Stops when there is no session, or when period records are disallowed for a session
        // whose gender is known. The only disallowed case that continues is a session with no
        // gender yet.
        if (session == null || (!canUsePeriod && session.gender != null)) {
            periodJob?.cancel()
            periodRequestKey = null
            return
        }
        // The same (userId, date) as the running or finished request returns here, so repeated
        // renders cost no network calls.
        val key = session.userId to selectedDate
        if (key == periodRequestKey) return
        periodRequestKey = key
        periodJob?.cancel()
        // The card is cleared before loading so the old day's data is not shown under the new
        // date.
        if (canUsePeriod) binding.periodCard.showOverview(selectedDate, emptyList())
        periodJob = viewLifecycleOwner.lifecycleScope.launch {
            // A session without a gender yet is refreshed first; refreshPeriodOverview fills the
            // card once the profile allows period records.
            if (!canUsePeriod) return@launch refreshPeriodOverview(session, selectedDate, key)
            val result = periodRepository.records(session, selectedDate)
            // A newer request has replaced this one, so its result is dropped.
            if (periodRequestKey != key) return@launch
            if (result is NetworkResult.Success) {
                binding.periodCard.showOverview(selectedDate, result.data)
            } else {
                // After a failure the key is cleared, so the next render retries.
                periodRequestKey = null
            }
        }
    }

    /**
     * Returns at once when the card already has the wanted visibility, so the layout is only
     * re-arranged on a real change.
     */
    internal fun arrangePeriodCards(visible: Boolean) {
        if ((binding.periodCard.visibility == View.VISIBLE) == visible) return
        ConstraintSet().apply {
            clone(binding.dashboard)
            setVisibility(R.id.periodCard, if (visible) View.VISIBLE else View.GONE)
            // With the period card shown, water sits under it and steps take the right half beside
            // it. Without it, water moves under the calorie card and steps drop below water into
            // the left half.
            connect(R.id.waterCard, ConstraintSet.TOP, if (visible) R.id.periodCard else R.id.calorieCard, ConstraintSet.BOTTOM, 12.dp)
            if (visible) {
                connect(R.id.stepsCard, ConstraintSet.TOP, R.id.periodCard, ConstraintSet.TOP, 0)
                connect(R.id.stepsCard, ConstraintSet.START, R.id.dashboardSplit, ConstraintSet.END, 6.dp)
                connect(R.id.stepsCard, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
            } else {
                connect(R.id.stepsCard, ConstraintSet.TOP, R.id.waterCard, ConstraintSet.BOTTOM, 12.dp)
                connect(R.id.stepsCard, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                connect(R.id.stepsCard, ConstraintSet.END, R.id.dashboardSplit, ConstraintSet.START, 6.dp)
            }
        }.applyTo(binding.dashboard)
    }

    /**
     * viewLifecycleOwner throws when there is no view, hence the guard. Cancelling the previous
     * job means only the latest load updates the card.
     */
    private fun loadCustomRecipe() {
        if (view == null) return
        recipeJob?.cancel()
        recipeJob = viewLifecycleOwner.lifecycleScope.launch {
            when (val result = recipeRepository.currentRecipePlan()) {
                is NetworkResult.Success -> {
                    // A plan is kept only when the response has one and it is active (isActive ==
                    // 1). Its snapshot is bound only then, so an inactive plan shows as no recipe.
                    val plan = result.data.plan?.takeIf { result.data.hasPlan && it.isActive == 1 }
                    activeHomeRecipePlan = plan
                    activeHomeRecipeRequiresVip = plan?.needVip == 1
                    updateHomeRecipeAccess()
                    binding.customRecipeCard.bindRecipe(plan?.let { result.data.snapshot }, viewModel.uiState.value.selectedDate)
                }
                is NetworkResult.Failure -> {
                    activeHomeRecipePlan = null
                    activeHomeRecipeRequiresVip = false
                    updateHomeRecipeAccess()
                    binding.customRecipeCard.bindRecipe(null, viewModel.uiState.value.selectedDate)
                }
            }
        }
    }

    /**
     * The per-food recording flag stops double taps on the same food. The date and time are taken
     * at the tap, so a later day change does not move the record.
     */
    private fun recordRecipeFood(food: CustomRecipeFoodPayload) {
        if (binding.customRecipeCard.isFoodRecording(food.id)) return
        val date = viewModel.uiState.value.selectedDate
        val time = currentRecipeRecordTime()
        binding.customRecipeCard.setFoodRecording(food.id, true)
        showLoading("")
        viewLifecycleOwner.lifecycleScope.launch {
            // Recording takes two requests: the food image is prepared first, and its URLs go into
            // the record call. A failure at either step clears the flag and shows the server
            // message.
            when (val image = recipeRepository.preparePlanFoodRecordImages(requireContext(), food.image.orEmpty())) {
                is NetworkResult.Success -> {
                    setLoadingText("正在记录饮食…")
                    when (
                        val result = recipeRepository.recordPlanFood(
                            planFoodId = food.id,
                            recordDate = date,
                            recordTime = time,
                            imageUrl = image.data.imageUrl,
                            originalImageUrl = image.data.originalImageUrl
                        )
                    ) {
                        is NetworkResult.Success -> {
                            hideLoading()
                            // The food is marked recorded only if the user is still on the day it
                            // was recorded for; the card may already show another day.
                            if (viewModel.uiState.value.selectedDate == date) {
                                binding.customRecipeCard.markFoodRecorded(food.id)
                            }
                            requireContext().toast("")
                            DietCheckInCoordinator.onDietSaved(date)
                            // This event also reaches this fragment's own onDietChanged, which
                            // refreshes the dashboard; the recipe reload then updates the recorded
                            // state.
                            EventBusExtend.postToBus(DietChangedEvent())
                            loadCustomRecipe()
                        }
                        is NetworkResult.Failure -> {
                            hideLoading()
                            binding.customRecipeCard.setFoodRecording(food.id, false)
                            requireContext().toast(result.message)
                        }
                    }
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    binding.customRecipeCard.setFoodRecording(food.id, false)
                    requireContext().toast(image.message)
                }
            }
        }
    }

    private fun updateHomeRecipeAccess() {
        // The recipe card is unlocked when the active plan does not need VIP or the user is VIP.
        // With no plan, the flag is false, so the card is unlocked.
        binding.customRecipeCard.setUnlocked(!activeHomeRecipeRequiresVip || VipAccess.isVip())
    }

    private fun currentRecipeRecordTime(): String {
        val now = Calendar.getInstance()
        // Locale.US keeps ASCII digits whatever the device locale; 9:05:07 formats as "09:05:07".
        return String.format(
            Locale.US,
            "%02d:%02d:%02d",
            now.get(Calendar.HOUR_OF_DAY),
            now.get(Calendar.MINUTE),
            now.get(Calendar.SECOND)
        )
    }

    internal fun refreshSteps() {
        // Steps are only read while the view exists and is resumed.
        if (view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val selectedDate = viewModel.uiState.value.selectedDate
        stepsDate = selectedDate
        binding.stepsDateText.text = if (selectedDate == todayDate()) getString(R.string.home_today) else selectedDate.substring(5)
        stepsJob?.cancel()
        // The value and chart are cleared first, so nothing from the previous day stays visible
        // while a read runs or after an early return.
        binding.stepsValueText.text = ""
        binding.stepsChart.setValues(emptyList())
        val permission = stepsPermission()
        // Without the read permission, the card shows a connect prompt instead of data.
        if (permission != null && ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            binding.stepsStatusText.setText(R.string.home_steps_connect)
            return
        }
        // Without Health Connect, steps come from the device sensor through the runtime service;
        // devices without the sensor get the unsupported text.
        if (!usesHealthConnect()) {
            if (!sensorReader().available) {
                binding.stepsStatusText.setText(R.string.home_steps_unsupported)
                return
            }
            AppRuntimeService.requestSensor(requireContext())
            RuntimeCoordinator.onVisible(requireActivity())
            refreshSensorDisplay()
            return
        }
        // The Health Connect path runs only on API 34 and above; below that it returns with the
        // cleared display.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        binding.stepsStatusText.setText(R.string.home_steps_loading)
        stepsJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val steps = SystemStepsReader.read(requireContext().applicationContext, selectedDate)
                // The result is dropped if the user picked another day during the read.
                if (viewModel.uiState.value.selectedDate != selectedDate) return@launch
                binding.stepsValueText.text = steps.total?.toString() ?: ""
                binding.stepsStatusText.setText(
                    if (steps.total == null) R.string.home_steps_empty else R.string.home_steps_goal
                )
                binding.stepsChart.setValues(steps.hours)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                binding.stepsStatusText.setText(R.string.home_steps_error)
            }
        }
    }

    override fun onPause() {
        // Stops an in-flight steps read; refreshSteps starts a new one when the fragment resumes.
        stepsJob?.cancel()
        super.onPause()
    }

    internal fun usesHealthConnect() = usesHealthConnectForSteps(requireContext())

    private fun stepsPermission() = stepsReadPermission(requireContext())

    /**
     * The reader is created once and reused until onDestroyView drops it. Its callback is empty,
     * so updates come through refreshSensorDisplay calls.
     */
    private fun sensorReader(): SensorStepsReader =
        sensorSteps ?: SensorStepsReader(requireContext().applicationContext) {}.also { sensorSteps = it }

    /**
     * Uses the same view, resumed and permission guards as refreshSteps, since callers may reach
     * it at any time.
     */
    internal fun refreshSensorDisplay() {
        if (view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        val permission = stepsPermission()
        if (permission != null && ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) return
        renderSensorSteps()
        // The status is blanked when the step service is not active, overriding the text
        // renderSensorSteps just set.
        if (!AppRuntimeService.stepsActive.value) binding.stepsStatusText.setText("")
    }

    private fun renderSensorSteps() {
        val date = viewModel.uiState.value.selectedDate
        val steps = sensorReader().read(date)
        // A missing total shows 0 for today, since the sensor may simply not have counted yet, and
        // blank for other days.
        binding.stepsValueText.text = steps.total?.toString() ?: if (date == todayDate()) "0" else ""
        binding.stepsChart.setValues(steps.hours)
        // Partial data comes first, then a known total, then waiting for today, and otherwise the
        // empty text.
        binding.stepsStatusText.text = when {
            steps.incomplete -> getString(R.string.home_steps_partial)
            steps.total != null -> getString(R.string.home_steps_sensor_status)
            date == todayDate() -> getString(R.string.home_steps_sensor_waiting)
            else -> getString(R.string.home_steps_sensor_empty)
        }
        binding.stepsChart.contentDescription = binding.stepsStatusText.text.toString() + binding.stepsChart.contentDescription.toString()
    }

    /**
     * Child views are rebuilt only when the day count changes, and existing children are rebound.
     * Each click handler captures its index, so selectDay receives the position in the strip.
     */
    private fun renderWeekDays(days: List<HomeWeekDay>) {
        val row = binding.weekRow
        if (row.childCount != days.size) {
            row.removeAllViews()
            days.forEachIndexed { index, _ ->
                val item = ItemHomeWeekDayBinding.inflate(layoutInflater, row, false)
                item.root.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    marginStart = 2.dp; marginEnd = 2.dp
                    topMargin = 1.dp; bottomMargin = 1.dp
                }
                item.root.setDebouncedClickListener { viewModel.selectDay(index) }
                row.addView(item.root)
            }
        }
        days.forEachIndexed { index, day ->
            val item = ItemHomeWeekDayBinding.bind(row.getChildAt(index))
            item.weekLabel.text = getString(day.weekLabelRes)
            item.dayLabel.text = day.dayOfMonth.toString()
            item.renderCalorieStatus(day)

            // Disabled days are not clickable and drawn at 30% alpha; a selected day gets the
            // highlight only if it is also enabled.
            item.root.isEnabled = day.enabled
            item.root.alpha = if (day.enabled) 1f else 0.3f

            when {
                day.selected && day.enabled -> {
                    // Rounded background only on the selected day
                    item.root.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_home_week_selected)
                }
                else -> {
                    item.root.background = null
                }
            }

            // Text color: selected day uses brand color, all others the unselected color
            val textColor = if (day.selected && day.enabled) {
                ContextCompat.getColor(requireContext(), R.color.brand_primary)
            } else {
                ContextCompat.getColor(requireContext(), R.color.home_week_unselected)
            }
            item.weekLabel.setTextColor(textColor)
            item.dayLabel.setTextColor(textColor)
        }
    }

    /**
     * Always shows eight cups: indices below filled use the filled icon. For example, filled = 3
     * colours cups 0 to 2; 0 or less shows none, and 8 or more shows all.
     */
    private fun renderWaterCups(filled: Int) {
        val row = binding.waterCupRow
        if (row.childCount != 8) {
            row.removeAllViews()
            repeat(8) {
                val image = ImageView(requireContext())
                image.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                image.scaleType = ImageView.ScaleType.FIT_CENTER
                row.addView(image)
            }
        }
        for (index in 0 until 8) {
            (row.getChildAt(index) as ImageView).setImageResource(
                if (index < filled) R.drawable.ic_select_shuibei else R.drawable.ic_unselect_shuibei
            )
        }
    }

    private fun getLabelRes(period: GreetingPeriod): Int = when (period) {
        GreetingPeriod.MORNING -> R.string.home_period_morning
        GreetingPeriod.AFTERNOON -> R.string.home_period_afternoon
        GreetingPeriod.EVENING -> R.string.home_period_evening
    }

    /**
     * Another day's label is built from the month and day parts as integers. A date without three
     * parts falls back to the today label.
     */
    private fun renderDiet(state: HomeUiState) {
        val dayDate = state.selectedDate
        val isToday = dayDate == todayDate()
        binding.todayTimeText.text = if (isToday) {
            getString(R.string.home_today)
        } else {
            val parts = dayDate.split('-')
            if (parts.size == 3) getString(R.string.home_date_label, parts[1].toInt(), parts[2].toInt()) else getString(R.string.home_today)
        }
        val meals = state.dietMeals
        // The dot, date, empty text and camera button form the empty state and show only when
        // there are no meals.
        binding.todayDot.visibility = if (meals.isEmpty()) View.VISIBLE else View.GONE
        binding.todayTimeText.visibility = if (meals.isEmpty()) View.VISIBLE else View.GONE
        binding.todayEmptyText.visibility = if (meals.isEmpty()) View.VISIBLE else View.GONE
        binding.dietCameraButton.visibility = if (meals.isEmpty()) View.VISIBLE else View.GONE

        bindDietMeals(meals)
    }

    /**
     * Holds the last meal list bound to the timeline, so an equal list with the same child count
     * skips the rebuild.
     */
    private var boundDietMeals: List<HomeDietMeal> = emptyList()
    private var openingFoodDetail = false
    /**
     * Any result, including a cancel, clears the guard so the next tap can open a detail screen.
     */
    private val foodDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        openingFoodDetail = false
    }
    private val weightLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.refresh()
    }

    /**
     * On any change the whole timeline is rebuilt; only the first and last rows differ in their
     * timeline lines.
     */
    private fun bindDietMeals(meals: List<HomeDietMeal>) {
        val list = binding.dietMealList
        if (meals == boundDietMeals && list.childCount == meals.size) return
        boundDietMeals = meals
        list.removeAllViews()
        meals.forEachIndexed { index, meal ->
            val item = ItemHomeDietMealBinding.inflate(layoutInflater, list, false)
            bindDietMealItem(item, meal, index == 0, index == meals.lastIndex)
            list.addView(item.root)
        }
    }

    private fun bindDietMealItem(item: ItemHomeDietMealBinding, meal: HomeDietMeal, isFirst: Boolean, isLast: Boolean) {
        item.mealTimeText.text = meal.timeLabel.ifBlank { "—" }
        item.mealFoodName.text = meal.foodName
        item.mealTypeText.text = getString(meal.mealTypeLabelRes)
        // The first row hides the connector above it and the last row hides the one below, so the
        // line never runs past the ends.
        item.mealTimelineTopLine.visibility = if (isFirst) View.GONE else View.VISIBLE
        item.mealTimelineLine.visibility = if (isLast) View.GONE else View.VISIBLE

        item.mealKcalRow.visibility = View.VISIBLE
        item.mealKcalText.setKcal(meal.kcal)
        // The row and the image frame both open the detail screen with the same shared views.
        item.root.setDebouncedClickListener { openFoodDetail(meal, item.mealFoodImage, item.mealKcalRow) }

        item.mealFoodFrame.setDebouncedClickListener { openFoodDetail(meal, item.mealFoodImage, item.mealKcalRow) }
        loadStickerImage(item, meal.imageUrl, meal.recordId)
    }

    /**
     * The image view's tag holds the recordId, so late Glide callbacks only act when the view
     * still belongs to this record. Each bind first hides the image and resets the minimum row
     * height to 104 dp.
     */
    private fun loadStickerImage(item: ItemHomeDietMealBinding, imageUrl: String?, recordId: Int?) {
        val imageView = item.mealFoodImage
        imageView.tag = recordId
        imageView.setImageDrawable(null)
        imageView.visibility = View.GONE
        item.root.minimumHeight = 104.dp
        if (imageUrl.isNullOrBlank()) return
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .override(720, 720)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        StickerImageApplier(this@HomeFragment, imageView, recordId, item, resource).showSticker()
                    }
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                    if (imageView.tag == recordId) {
                        imageView.setImageDrawable(null)
                        imageView.visibility = View.GONE
                    }
                }
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (imageView.tag == recordId) {
                        imageView.setImageDrawable(null)
                        imageView.visibility = View.GONE
                        item.root.minimumHeight = 104.dp
                    }
                }
            })
    }

    /**
     * Scale is the fit-to-box factor for the image view; a box size that is not positive falls
     * back to 120 dp. For example, a 240 px box, a 480 px square sticker and 400 px content bounds
     * give a scale of 0.5 and 200 px of content. The row then needs at least 200 px plus 16 dp,
     * but never less than 104 dp.
     */
    internal fun updateMealHeightForSticker(item: ItemHomeDietMealBinding, sticker: Bitmap) {
        val bounds = FoodImageHelper.contentBounds(sticker, 16) ?: return
        val imageWidth = item.mealFoodImage.layoutParams.width.takeIf { it > 0 } ?: 120.dp
        val imageHeight = item.mealFoodImage.layoutParams.height.takeIf { it > 0 } ?: 120.dp
        val scale = minOf(imageWidth.toFloat() / sticker.width.toFloat(), imageHeight.toFloat() / sticker.height.toFloat())
        val stickerHeight = (bounds.height() * scale).roundToInt()
        val minHeight = stickerHeight + 16.dp
        item.root.minimumHeight = maxOf(104.dp, minHeight)
    }

    /**
     * Uses the same zero-padded yyyy-MM-dd form as selectedDate, which the plain string
     * comparisons against today depend on; Locale.US keeps the digits ASCII.
     */
    private fun todayDate(): String {
        val today = Calendar.getInstance()
        return java.lang.String.format(
            Locale.US,
            "%04d-%02d-%02d",
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH) + 1,
            today.get(Calendar.DAY_OF_MONTH)
        )
    }
}
