/*
 * Runs a multi-screen guide whose current screen is an integer step code held in guideStep, with
 * the user's answers kept in fields that start at fixed defaults. Timed work, such as the rotating
 * food images and the delayed move to the exclusive plan screen, is posted as runnables to a
 * main-thread Handler. A launched review screen reports back through generatedRecipeLauncher.
 * Depending on its result code, the guide finishes, requests a new recipe with a fresh request id,
 * or clears the recipe state and returns to the sex step. Entry intents built by the companion set
 * boolean extras that the activity reads lazily.
 */
package com.thin.app.guide

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.BlurTransformation
import com.thin.app.ChannelManager
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.camera.FoodImageHelper
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.ext.EventBusExtend
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.home.CustomRecipeGenerateRequest
import com.thin.app.home.CustomRecipePayload
import com.thin.app.home.GeneratedRecipeActivity
import com.thin.app.home.RecipeChangedEvent
import com.thin.app.home.RecipePlanPayload
import com.thin.app.home.RecipeRepository
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.mine.NutritionDisclaimerActivity
import com.thin.app.plan.PlanChangedEvent
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanRepository
import com.thin.app.plan.PlanRules
import com.thin.app.plan.PlanStore
import com.thin.app.plan.PlanTargetStore
import com.thin.app.plan.PlanTargets
import com.thin.app.plan.PlanUi
import com.thin.app.recharge.VipPlanItem
import com.thin.app.startup.StartupRepository
import com.thin.app.web.AppWebActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GuideActivity : BaseActivity<ActivityGuideBinding>() {
    companion object {
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"
        private const val STEP_FOOD = 0
        private const val STEP_VIDEO = 1
        private const val STEP_RECOGNIZING = 2
        private const val STEP_RESULT = 3
        private const val STEP_SEX = 4
        private const val STEP_YEAR = 5
        private const val STEP_HEIGHT = 6
        private const val STEP_WEIGHT = 7
        private const val STEP_GOAL = 8
        private const val STEP_MEAL_SCENARIO = 9
        private const val STEP_ACTIVITY = 10
        private const val STEP_TARGET_WEIGHT = 11
        private const val STEP_DURATION = 12
        /**
         * The step codes are not listed in numeric order: this one is 15 while the two below are
         * 13 and 14, so any check that compares steps by size follows the numbers, not the
         * declaration order.
         */
        private const val STEP_MEAL_COUNT = 15
        private const val STEP_DIET_PREFERENCE = 13
        private const val STEP_ALLERGEN = 14
        private const val STEP_PLAN = 16
        private const val STEP_EXCLUSIVE_PLAN = 17
        private const val STEP_RECIPE_GENERATING = 18
        private const val SEX_NONE = 0
        private const val SEX_GIRL = 1
        private const val SEX_MAN = 2

        private const val GOAL_LOSE = 1
        private const val GOAL_GAIN = 2
        private const val GOAL_KEEP = 3
        private const val ACTIVITY_SEDENTARY = 1
        private const val ACTIVITY_LIGHT = 2
        private const val ACTIVITY_MODERATE = 3
        private const val ACTIVITY_HIGH = 4
        private const val ACTIVITY_EXTREME = 5
        private const val DEFAULT_BIRTH_YEAR = 2001
        private const val DEFAULT_HEIGHT_CM = 165
        private const val DEFAULT_WEIGHT_KG = 54f
        private const val JIN_PER_KG = 2f
        private const val FIRST_FOOD_STAY_MS = 1_200L
        private const val FOOD_SWITCH_INTERVAL_MS = 1_800L
        private const val FOOD_FADE_DURATION_MS = 650L
        private const val FOOD_MOVE_DURATION_MS = 420L
        private const val RECIPE_GENERATING_SEQUENCE_DURATION_MS = 4_000L
        private const val RECIPE_GENERATING_COMPLETE_DELAY_MS = 300L
        private const val RESULT_STATUS_EXIT_DURATION_MS = 180L
        private const val RESULT_STATUS_EXIT_DELAY_MS = 460L
        private const val RESULT_CONTENT_START_DELAY_MS = 720L
        private const val RESULT_CONTENT_STAGGER_MS = 48L
        private const val RESULT_CONTENT_DURATION_MS = 280L
        private const val RESULT_BACKGROUND_DURATION_MS = 360L
        private const val RESULT_CALORIE_LAYER_DELAY_MS = 120L
        private const val RESULT_CALORIE_LAYER_DURATION_MS = 620L
        private const val RESULT_CONTENT_OFFSET_DP = 12f
        private const val GUIDE_FOOD_START_SCALE = 1.55f
        private const val GUIDE_FOOD_SOURCE_CENTER_RATIO = 0.56f
        private const val GUIDE_BLUR_RADIUS = 25
        private const val GUIDE_BLUR_SAMPLING = 4
        private const val GUIDE_BLUR_SETTLE_DELAY_MS = 180L
        private const val TRIM_ALPHA_THRESHOLD = 20
        private const val PLAN_PROGRESS_DURATION_MS = 4_200L
        private const val RECOGNIZING_FOOD_ENTER_DURATION_MS = 700L
        private const val ALPHA = "alpha"
        /**
         * Both formatters are shared companion instances and use fixed Locale.CHINA patterns, so
         * the output does not change with the device locale.
         */
        private val GOAL_DATE_FORMAT = SimpleDateFormat("MM月dd日", Locale.CHINA)
        private val EXCLUSIVE_DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

        fun intent(context: Context): Intent = Intent(context, GuideActivity::class.java)

        /**
         * Sets only the plan entry flag, while customRecipeIntent sets both flags, so
         * restartCustomRecipe is true only for intents built by customRecipeIntent.
         */
        fun planIntent(context: Context): Intent =
            Intent(context, GuideActivity::class.java).putExtra(EXTRA_PLAN_ENTRY, true)

        fun customRecipeIntent(context: Context): Intent =
            Intent(context, GuideActivity::class.java)
                .putExtra(EXTRA_PLAN_ENTRY, true)
                .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val foodImages = intArrayOf(
        R.drawable.ic_guide_food1,
        R.drawable.ic_guide_food2,
        R.drawable.ic_guide_food3,
        R.drawable.ic_guide_food4
    )
    private var foodIndex = 0
    internal var guideStep = STEP_FOOD
    private var showingPrimary = true
    private var selectedBirthYear = DEFAULT_BIRTH_YEAR
    private var selectedHeight = DEFAULT_HEIGHT_CM
    private var selectedWeight = DEFAULT_WEIGHT_KG
    private var selectedTargetWeight = DEFAULT_WEIGHT_KG
    /**
     * Defaults hold until the user picks values: birth year 2001, 165 cm, 54 kg for both current
     * and target weight, two weeks, the lose goal and no sex chosen.
     */
    private var selectedWeeks = 2
    private var selectedGoal = GOAL_LOSE
    private var selectedSex = SEX_NONE
    /**
     * The value 1 matches ACTIVITY_SEDENTARY, so the level starts as sedentary.
     */
    private var selectedActivityLevel = ACTIVITY_SEDENTARY
    private var nutritionSelections = GuideNutritionSelections()
    private var checkingGuideProfile = false
    private var planDirty = false
    private var submittingPlan = false
    /**
     * Read through lazy, so the extra is taken from the intent present at first access and that
     * value is kept for the activity's lifetime.
     */
    private val isPlanEntry: Boolean by lazy { intent.getBooleanExtra(EXTRA_PLAN_ENTRY, false) }
    private val restartCustomRecipe: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_RESTART_CUSTOM_RECIPE, false)
    }
    private val planRepository: PlanRepository by lazy { PlanRepository() }
    private val recipeRepository: RecipeRepository by lazy { RecipeRepository() }
    private val startupRepository: StartupRepository by lazy { StartupRepository() }
    private var targetWeightInitialized = false
    private var planAnimator: ValueAnimator? = null
    private var planLoadingAnimator: ObjectAnimator? = null
    private var recipeGeneratingAnimator: ValueAnimator? = null
    private var recipeGeneratingStartedAt = 0L
    /**
     * Int.MIN_VALUE marks that no index has been shown yet, so the first real index, for example
     * 0, always counts as a change.
     */
    private var planDisplayedAnalyzingIndex = Int.MIN_VALUE
    private var planDisplayedResultIndex = Int.MIN_VALUE
    internal var isRecognizing = false
    private var recognizedFoodDeferred: Deferred<Bitmap>? = null
    internal var recognizingEffectGeneration = 0
    internal var recognizingResultBitmap: Bitmap? = null
    internal var guideFreezeGeneration = 0
    internal var guideFrozenFrameReady = false
    internal var pendingGuideRecognitionBitmap: Bitmap? = null
    private var foodAnimator: AnimatorSet? = null
    private var generatedCustomRecipe: CustomRecipePayload? = null
    /**
     * An empty string means no recipe request is active; the launcher resets it to empty on
     * restart and sets a new UUID on each regeneration.
     */
    private var customRecipeRequestId: String = ""
    /**
     * Null means no calorie target was chosen by hand; it is set only from a positive value
     * returned with code 13.
     */
    private var manualCalorieTarget: Int? = null

    // Result code 13 regenerates the recipe, 14 restarts the setup from the sex step.
    private val generatedRecipeLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when (result.resultCode) {
            Activity.RESULT_OK -> finishCustomRecipeSetup()
            // A missing extra reads as 0, and takeIf then turns 0 or any negative value into null.
            // For example, 1800 is kept as the target, while 0 clears it.
            13 -> {
                manualCalorieTarget = result.data
                    ?.getIntExtra("generated_recipe_regenerate_intake", 0)
                    ?.takeIf { it > 0 }
                // A new UUID is set before regenerating, so each regeneration request carries a
                // different id.
                customRecipeRequestId = UUID.randomUUID().toString()
                generateCustomRecipeForReview()
            }
            // Recipe state is cleared and the generating animator is cancelled before the
            // containers are hidden, so the restarted sex step does not show the old recipe or its
            // running animation.
            14 -> {
                manualCalorieTarget = null
                generatedCustomRecipe = null
                customRecipeRequestId = ""
                recipeGeneratingAnimator?.cancel()
                binding.recipeGeneratingContainer.isGone = true
                binding.mealScenarioGuideContainer.isGone = true
                hideNutritionSteps()
                showSexStep()
            }
            else -> finish()
        }
    }
    /**
     * Checking guideStep lets a delayed post that runs after the user has left the plan step do
     * nothing.
     */
    private val showExclusivePlanAction = Runnable {
        if (guideStep == STEP_PLAN) {
            showExclusivePlanStep()
        }
    }
    /**
     * Each run posts itself again after 1,800 ms, so the images keep switching until this runnable
     * is removed from mainHandler.
     */
    private val foodSwitcher = object : Runnable {
        override fun run() {
            switchFood()
            mainHandler.postDelayed(this, FOOD_SWITCH_INTERVAL_MS)
        }
    }

    /**
     * Supplies the ActivityGuideBinding inflation that BaseActivity uses for binding.
     */
    override fun inflateBinding(inflater: LayoutInflater): ActivityGuideBinding = ActivityGuideBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        applyBottomSafeArea()

        binding.resultCalorieView.setNumberTypeface(ResourcesCompat.getFont(this, R.font.fredoka_one_regular))
        binding.foodPrimary.setImageResource(foodImages.first())
        binding.foodPrimary.alpha = 1f
        binding.foodSecondary.alpha = 0f

        // Advances the guide depending on the step currently shown.
        binding.continueButton.setDebouncedClickListener {
            // Each branch opens the next screen, and the called show method is expected to move
            // guideStep on; a branch whose guard fails leaves the step unchanged.
            when (guideStep) {
                STEP_FOOD -> showVideoStep()
                STEP_RESULT -> continueInitialGuide()
                STEP_SEX -> if (selectedSex != SEX_NONE) showYearStep()
                STEP_YEAR -> showHeightStep()
                STEP_HEIGHT -> showWeightStep()
                STEP_WEIGHT -> showGoalStep()
                STEP_GOAL -> showActivityStep()
                // When restartCustomRecipe is true, step 9 goes to the custom recipe review
                // instead of the plan step.
                STEP_MEAL_SCENARIO -> if (restartCustomRecipe) showCustomRecipeReviewStep() else showPlanStep()
                STEP_ACTIVITY -> showTargetWeightStep()
                STEP_TARGET_WEIGHT -> showDurationStep()
                STEP_DURATION -> showDietPreferenceStep()
                STEP_DIET_PREFERENCE -> showAllergenStep()
                // Without an allergen selection the user gets a toast and stays on step 14, so the
                // meal count step is only reachable after choosing at least one allergen option.
                STEP_ALLERGEN -> if (binding.allergenGuideContainer.hasAllergenSelection) {
                    showMealCountStep()
                } else {
                    toast(getString(R.string.guide_allergen_required))
                }
                STEP_MEAL_COUNT -> showMealScenarioStep()
                STEP_EXCLUSIVE_PLAN -> onExclusiveContinue()
            }
        }
        binding.shutterButton.setDebouncedClickListener {
            recognizeFoodAndShowResult()
        }

        binding.sexBackButton.setDebouncedClickListener { onSexBack() }
        binding.girlOption.setDebouncedClickListener { selectSex(SEX_GIRL) }
        binding.manOption.setDebouncedClickListener { selectSex(SEX_MAN) }

        binding.yearBackButton.setDebouncedClickListener { showSexStep() }
        // The listener is registered before the initial year is set, so the selection field and
        // age text are kept in step with the picker.
        binding.yearPicker.setOnYearChanged { year ->
            selectedBirthYear = year
            updateAgeText()
        }
        binding.yearPicker.setSelectedYear(DEFAULT_BIRTH_YEAR)

        binding.heightBackButton.setDebouncedClickListener { showYearStep() }
        // Height and weight both feed the BMI analysis, so either change refreshes it along with
        // its own text.
        binding.heightPicker.setOnHeightChanged { height ->
            selectedHeight = height
            updateHeightText()
            updateBmiAnalysis()
        }
        binding.heightPicker.setSelectedHeight(DEFAULT_HEIGHT_CM)

        binding.weightBackButton.setDebouncedClickListener { showHeightStep() }
        binding.weightRuler.setOnWeightChanged { weight ->
            selectedWeight = weight
            updateWeightText()
            updateBmiAnalysis()
        }
        binding.weightRuler.setSelectedWeight(DEFAULT_WEIGHT_KG)

        binding.goalBackButton.setDebouncedClickListener { showWeightStep() }
        binding.goalLoseOption.setDebouncedClickListener { selectGoal(GOAL_LOSE) }
        binding.goalGainOption.setDebouncedClickListener { selectGoal(GOAL_GAIN) }
        binding.goalKeepOption.setDebouncedClickListener { selectGoal(GOAL_KEEP) }

        // Back handlers mirror the forward order, so each one reopens the step that precedes its
        // own screen.
        binding.mealScenarioGuideContainer.setOnBack { showMealCountStep() }

        binding.activityBackButton.setDebouncedClickListener { showGoalStep() }
        binding.targetWeightBackButton.setDebouncedClickListener { showActivityStep() }
        binding.targetWeightRuler.setOnWeightChanged { weight ->
            selectedTargetWeight = weight
            updateTargetWeightText()
        }
        binding.targetWeightRuler.setSelectedWeight(DEFAULT_WEIGHT_KG)

        binding.durationBackButton.setDebouncedClickListener { showTargetWeightStep() }
        binding.dietPreferenceGuideContainer.setOnBack { showDurationStep() }
        binding.allergenGuideContainer.setOnBack { showDietPreferenceStep() }
        binding.mealCountGuideContainer.setOnBack { showAllergenStep() }
        // Backing out of recipe generation closes the whole guide rather than returning to an
        // earlier step.
        binding.recipeGeneratingBackButton.setDebouncedClickListener { finish() }
        restoreNutritionSelections()
        binding.exclusivePlanBackButton.setDebouncedClickListener { onExclusiveBack() }
        binding.exclusivePlanContent.setOnDisclaimerClickListener {
            startActivity(NutritionDisclaimerActivity.intent(this))
        }
        // The plan is submitted only when usesInlineGuidePayment() returns true; otherwise the tap
        // has no effect.
        binding.exclusiveGuidePayButton.setDebouncedClickListener {
            if (usesInlineGuidePayment()) submitPlan()
        }
        binding.durationSlider.setOnWeeksChanged { weeks ->
            selectedWeeks = weeks
            updateDurationTexts()
        }

        binding.activitySedentaryOption.setDebouncedClickListener { selectActivityLevel(ACTIVITY_SEDENTARY) }
        binding.activityLightOption.setDebouncedClickListener { selectActivityLevel(ACTIVITY_LIGHT) }
        binding.activityModerateOption.setDebouncedClickListener { selectActivityLevel(ACTIVITY_MODERATE) }
        binding.activityHighOption.setDebouncedClickListener { selectActivityLevel(ACTIVITY_HIGH) }
        binding.activityExtremeOption.setDebouncedClickListener { selectActivityLevel(ACTIVITY_EXTREME) }

        // Option states are drawn after all listeners and defaults are set, and the plan entry
        // check runs last so any jump it makes finds the screen fully wired.
        updateGoalOptions()
        updateActivityOptions()
        setupVideo()
        setupPlanBackHandler()
        openPlanEntryIfNeeded()
    }

    /**
     * The base margins are captured once, before the listener, so each inset pass adds to the
     * original value rather than stacking. For example, a 24px margin with a 48px navigation bar
     * becomes 72px on every pass, never 120px.
     */
    private fun applyBottomSafeArea() {
        val continueBottom = binding.continueButton.bottomMargin()
        val videoTipBottom = binding.visibleOnlyMeTip.bottomMargin()
        val promptBottom = binding.videoPromptImage.bottomMargin()
        val shutterBottom = binding.shutterButton.bottomMargin()
        val detectTipBottom = binding.recognizingTip.bottomMargin()
        val resultGuideBottom = binding.resultGuideContainer.paddingBottom
        val planProgressBottom = binding.planProgressText.bottomMargin()
        val paymentBottom = binding.exclusiveGuidePaymentSection.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, windowInsets ->
            val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.continueButton.updateBottomMargin(continueBottom + systemInsets.bottom)
            binding.visibleOnlyMeTip.updateBottomMargin(videoTipBottom + systemInsets.bottom)
            binding.videoPromptImage.updateBottomMargin(promptBottom + systemInsets.bottom)
            binding.shutterButton.updateBottomMargin(shutterBottom + systemInsets.bottom)
            binding.recognizingTip.updateBottomMargin(detectTipBottom + systemInsets.bottom)
            binding.resultGuideContainer.setPadding(
                binding.resultGuideContainer.paddingLeft,
                binding.resultGuideContainer.paddingTop,
                binding.resultGuideContainer.paddingRight,
                resultGuideBottom + systemInsets.bottom
            )
            binding.planProgressText.updateBottomMargin(planProgressBottom + systemInsets.bottom)
            binding.exclusiveGuidePaymentSection.setPadding(
                binding.exclusiveGuidePaymentSection.paddingLeft,
                binding.exclusiveGuidePaymentSection.paddingTop,
                binding.exclusiveGuidePaymentSection.paddingRight,
                paymentBottom + systemInsets.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
        // Forces an initial inset pass so the margins are correct before any system inset change.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onResume() {
        super.onResume()
        when (guideStep) {
            STEP_FOOD -> startFoodAnimation()
            STEP_VIDEO -> binding.paiYiPaiVideo.start()
            STEP_RECOGNIZING -> {
                // Nothing restarts until a frozen frame exists. A pending bitmap reruns
                // recognition for the current generation, and otherwise an already recognized
                // bitmap just replays its effect.
                if (guideFrozenFrameReady) {
                    pendingGuideRecognitionBitmap?.let { _ ->
                        tryStartGuideRecognizingEffect(guideFreezeGeneration)
                    } ?: recognizingResultBitmap?.let { bitmap ->
                        showRecognizingEffect(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Animation and scanning stop before super.onPause so nothing runs while the activity is
     * paused.
     */
    override fun onPause() {
        stopFoodAnimation()
        binding.recognizingRing.stopScanning()
        super.onPause()
    }

    private fun setupVideo() {
        val videoUri = Uri.parse("android.resource://${packageName}/${R.raw.ic_guide_paiyipai}")
        binding.paiYiPaiVideo.setVideoURI(videoUri)
        binding.paiYiPaiVideo.setOnPreparedListener { mediaPlayer ->
            binding.paiYiPaiVideo.setVideoSize(mediaPlayer.videoWidth, mediaPlayer.videoHeight)
            // Preparation finishes asynchronously, so playback starts only if the user is still on
            // step 1 by then; otherwise onResume starts it later.
            mediaPlayer.isLooping = true
            if (guideStep == STEP_VIDEO) {
                binding.paiYiPaiVideo.start()
            }
        }
    }

    private fun setupPlanBackHandler() {
        // Outside a plan entry no callback is registered, and back keeps its default behaviour.
        if(!isPlanEntry){
            return
        }
        // Passing this as the owner ties the callback to the activity lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back returns to the step before the current one
                when (guideStep) {
                    STEP_SEX -> onSexBack()
                    STEP_YEAR -> showSexStep()
                    STEP_HEIGHT -> showYearStep()
                    STEP_WEIGHT -> showHeightStep()
                    STEP_GOAL -> showWeightStep()
                    STEP_MEAL_SCENARIO -> showMealCountStep()
                    STEP_ACTIVITY -> showGoalStep()
                    STEP_TARGET_WEIGHT -> showActivityStep()
                    STEP_DURATION -> showTargetWeightStep()
                    STEP_DIET_PREFERENCE -> showDurationStep()
                    STEP_ALLERGEN -> showDietPreferenceStep()
                    STEP_MEAL_COUNT -> showAllergenStep()
                    STEP_PLAN -> {
                        // The progress animation is cancelled before leaving step 16, so it cannot
                        // keep running on the previous screen.
                        planAnimator?.cancel()
                        showMealScenarioStep()
                    }
                    STEP_EXCLUSIVE_PLAN -> onExclusiveBack()
                    STEP_RECIPE_GENERATING -> finish()
                    else -> finish()
                }
            }
        })
    }
    private fun openPlanEntryIfNeeded() {
        if (!isPlanEntry) {
            return
        }
        // The saved answers are restored first, so whichever step opens shows them.
        restoreProfileIfAny()
        // A recipe restart always begins at the questions, even if a plan is already saved.
        if (restartCustomRecipe) {
            showSexStep()
            return
        }
        if (PlanStore.hasPlan(this)) {
            planDirty = false
            showExclusivePlanStep()
        } else {
            showSexStep()
        }
    }

    private fun restoreProfileIfAny() {
        // Without a saved profile the defaults stay in place, for example birth year 2001, 165 cm
        // and 54 kg.
        val profile = PlanStore.load(this) ?: return
        selectedSex = profile.sex
        selectedBirthYear = profile.birthYear
        selectedHeight = profile.heightCm
        selectedWeight = profile.weightKg
        selectedTargetWeight = profile.targetWeightKg
        targetWeightInitialized = true
        selectedWeeks = profile.weeks
        selectedGoal = profile.goal
        selectedActivityLevel = profile.activityLevel
        // The pickers are set before the text and option updates run.
        binding.yearPicker.setSelectedYear(selectedBirthYear)
        binding.heightPicker.setSelectedHeight(selectedHeight)
        binding.weightRuler.setSelectedWeight(selectedWeight)
        binding.targetWeightRuler.setSelectedWeight(selectedTargetWeight)
        binding.durationSlider.setWeeks(selectedWeeks)
        selectSex(selectedSex)
        updateAgeText()
        updateHeightText()
        updateWeightText()
        updateBmiAnalysis()
        updateTargetWeightText()
        updateDurationTexts()
        updateGoalOptions()
        updateActivityOptions()
    }

    private fun currentProfile(): PlanProfile {
        return PlanProfile(
            sex = selectedSex.takeIf { it > 0 } ?: SEX_GIRL,
            birthYear = selectedBirthYear,
            heightCm = selectedHeight,
            weightKg = selectedWeight,
            targetWeightKg = selectedTargetWeight,
            weeks = selectedWeeks,
            goal = selectedGoal,
            activityLevel = selectedActivityLevel,
            startedAtMillis = if (planDirty) 0L else PlanStore.load(this)?.startedAtMillis ?: 0L
        )
    }

    /**
     * Back from the sex step depends on the entry. A plain guide returns to the result screen, a
     * recipe restart closes, and a plan entry with a saved plan reloads it and shows it clean.
     */
    private fun onSexBack() {
        if (!isPlanEntry) {
            showResultFromSexStep()
            return
        }
        if (restartCustomRecipe) {
            finish()
            return
        }
        if (PlanStore.hasPlan(this)) {
            restoreProfileIfAny()
            planDirty = false
            showExclusivePlanStep()
        } else {
            finish()
        }
    }

    private fun onExclusiveBack() {
        // An unchanged plan entry closes on back instead of returning to the last question.
        if (isPlanEntry && !planDirty) {
            finish()
            return
        }
        showMealScenarioStep()
    }

    private fun onExclusiveContinue() {
        // Continue on an unchanged saved plan reopens the questions instead of resubmitting the
        // same plan.
        if (isPlanEntry && !planDirty && PlanStore.hasPlan(this)) {
            showSexStep()
            return
        }
        if (restartCustomRecipe) {
            finishCustomRecipeSetup()
        } else {
            submitPlan()
        }
    }

    private fun continueInitialGuide() {
        // A forced initial guide skips the profile check and goes straight to the questions.
        if (ChannelManager.shouldForceInitialGuide()) {
            showSexStep()
            return
        }
        if (checkingGuideProfile) {
            return
        }
        checkingGuideProfile = true
        showLoading(getString(R.string.guide_profile_checking))
        lifecycleScope.launch {
            val result = startupRepository.refreshLoggedInUser()
            hideLoading()
            checkingGuideProfile = false
            // If the refresh fails, the cached session height is used, and 0 when there is no
            // session.
            val heightCm = when (result) {
                is NetworkResult.Success -> result.data.heightCm
                is NetworkResult.Failure -> SessionManager.get().currentSession()?.heightCm ?: 0
            }
            // Any positive height counts as an existing profile, so the guide is marked complete
            // and skipped.
            if (heightCm > 0) {
                finishGuideForExistingProfile()
            } else {
                showSexStep()
            }
        }
    }

    /**
     * The completion flag is stored before MainActivity starts, so later launches skip the guide.
     */
    private fun finishGuideForExistingProfile() {
        GuidePreference.markFirstGuideCompleted(this)
        MainActivity.start(this, true)
        finish()
    }

    private fun showCustomRecipeReviewStep() {
        // Selections are captured and persisted before generation, and planDirty makes
        // currentProfile drop the old start time.
        captureNutritionSelections()
        GuidePreference.saveNutritionSelections(this, nutritionSelections)
        planDirty = true
        if (customRecipeRequestId.isBlank()) {
            customRecipeRequestId = UUID.randomUUID().toString()
        }
        generateCustomRecipeForReview()
    }

    /**
     * Runs in two network stages: save the profile, then generate the recipe. A Failure at either
     * stage goes to restoreAfterCustomRecipeGenerationFailure with the server message, or with a
     * fallback text when that message is blank. A result that is neither Success nor Failure
     * simply ends the coroutine.
     */
    private fun generateCustomRecipeForReview() {
        if (submittingPlan) return
        submittingPlan = true
        // Cleared first so a stale recipe from an earlier attempt cannot be confirmed while this
        // one is in flight.
        generatedCustomRecipe = null
        binding.continueButton.isEnabled = false
        binding.exclusiveGuidePayButton.isEnabled = false
        showRecipeGeneratingStep()
        val profile = currentProfile().copy(startedAtMillis = System.currentTimeMillis())

        lifecycleScope.launch {
            val saveResult = planRepository.saveSlimPlan(profile, GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections))
            if (saveResult !is NetworkResult.Success) {
                if (saveResult is NetworkResult.Failure) {
                    restoreAfterCustomRecipeGenerationFailure(
                        saveResult.message
                            .takeIf { it.isNotBlank() }
                            ?: getString(R.string.guide_plan_save_failed)
                    )
                }
                return@launch
            }
            // The server's normalized profile replaces the local one from here on. It is what gets
            // stored locally, copied into the session's height and gender, and evaluated for
            // targets.
            val normalizedProfile = saveResult.data
            PlanStore.save(this@GuideActivity, normalizedProfile)
            SessionManager.get().currentSession()?.let { old ->
                SessionManager.get().save(old.copy(heightCm = normalizedProfile.heightCm, gender = PlanMapper.apiGender(normalizedProfile.sex)))
            }

            val plan = PlanRules.evaluate(normalizedProfile)
            // A manually chosen calorie target overrides the computed daily budget. The request's
            // customTarget flag records which of the two was used.
            val targetKcal = manualCalorieTarget ?: plan.dailyBudgetKcal
            // Percent of calories is converted to grams at 4 kcal/g for protein and carbs and 9
            // kcal/g for fat. For example, 1500 kcal at 30% protein gives 1500*30/100/4 = 112.5 g,
            // and 25% fat gives 1500*25/100/9 ≈ 41.7 g.
            val proteinG = targetKcal * plan.proteinPercent / 100.0 / 4.0
            val fatG = targetKcal * plan.fatPercent / 100.0 / 9.0
            val carbG = targetKcal * plan.carbPercent / 100.0 / 4.0
            val planStartDate = PlanMapper.todayDate()
            // Reuse the earlier request id, creating one on first use.
            val requestId = customRecipeRequestId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also {
                customRecipeRequestId = it
            }
            val generateResult = recipeRepository.generate(
                CustomRecipeGenerateRequest(
                    calorieTarget = targetKcal,
                    proteinTarget = proteinG,
                    fatTarget = fatG,
                    carbsTarget = carbG,
                    days = plan.totalDays,
                    startDate = planStartDate,
                    dietPreference = GuideNutritionPlanRules.dietPreferenceApiValue(nutritionSelections.dietPreference),
                    foodAllergens = GuideNutritionPlanRules.foodAllergensApiValue(nutritionSelections),
                    mealsPerDay = nutritionSelections.mealsPerDay,
                    mealScenarios = GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections),
                    clientRequestId = requestId,
                    saveManualTarget = manualCalorieTarget != null
                )
            )
            if (generateResult !is NetworkResult.Success) {
                if (generateResult is NetworkResult.Failure) {
                    restoreAfterCustomRecipeGenerationFailure(
                        generateResult.message
                            .takeIf { it.isNotBlank() }
                            ?: "定制食谱生成失败，请重试"
                    )
                }
                return@launch
            }
            // Targets and the manual calorie override are persisted only after generation
            // succeeds. A failed generation therefore leaves the previously stored targets
            // untouched.
            PlanTargetStore.save(this@GuideActivity, PlanTargets(targetKcal, plan.waterMl, plan.steps))
            manualCalorieTarget?.let { newTarget ->
                SessionManager.get().currentSession()?.let { session ->
                    SessionManager.get().save(session.copy(customRecipeCalorieTarget = newTarget))
                }
            }
            generatedCustomRecipe = generateResult.data
            // Notifies bus subscribers that the recipe changed before the screen finishes its
            // animation.
            EventBusExtend.postToBus(RecipeChangedEvent())
            // Keep the generating step on screen for at least four seconds.
            val elapsed = SystemClock.elapsedRealtime() - recipeGeneratingStartedAt
            // With 2500 ms already elapsed the coroutine waits 1500 ms more. At 5000 ms the value
            // is clamped to 0, so there is no wait.
            val remainingMillis = (RECIPE_GENERATING_SEQUENCE_DURATION_MS - elapsed).coerceAtLeast(0L)
            delay(remainingMillis)
            recipeGeneratingAnimator?.cancel()
            // The animator is cancelled first so it cannot overwrite the forced 100% progress. The
            // 300 ms pause lets the full bar show before the screen moves on.
            renderRecipeGeneratingProgress(100)
            delay(RECIPE_GENERATING_COMPLETE_DELAY_MS)
            submittingPlan = false
            binding.continueButton.isEnabled = true
            binding.exclusiveGuidePayButton.isEnabled = true
            // In restart mode the recipe opens in GeneratedRecipeActivity through the result
            // launcher. Otherwise the generating panel is hidden and the guide continues to the
            // exclusive plan step.
            if (restartCustomRecipe) {
                generatedRecipeLauncher.launch(
                    GeneratedRecipeActivity.intent(
                        this@GuideActivity,
                        generateResult.data.id,
                        plan.tdee,
                        targetKcal,
                        selectedGoal,
                        nutritionSelections.mealsPerDay,
                        GuideNutritionPlanRules.dietPreferenceApiValue(nutritionSelections.dietPreference),
                        GuideNutritionPlanRules.foodAllergensApiValue(nutritionSelections),
                        GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections)
                    )
                )
            } else {
                binding.recipeGeneratingContainer.visibility = View.GONE
                showExclusivePlanStep()
            }
        }
    }

    /**
     * Confirms the generated recipe against the user's current plan. The recipe must exist and
     * have a positive id, because an id of 0 or less is rejected with a toast before any request
     * is made.
     */
    private fun finishCustomRecipeSetup() {
        if (submittingPlan) return
        val generatedRecipe = generatedCustomRecipe
        if (generatedRecipe == null || generatedRecipe.id <= 0) {
            toast(getString(R.string.recipe_plan_generated_id_missing))
            return
        }
        submittingPlan = true
        showLoading(getString(R.string.recipe_plan_status_loading))
        lifecycleScope.launch {
            val currentPlanResult = recipeRepository.currentRecipePlan()
            if (currentPlanResult is NetworkResult.Success) {
                hideLoading()
                submittingPlan = false
                // A plan counts as current only when the response reports one and its isActive
                // equals 1. Otherwise currentPlan is null.
                val currentPlan = currentPlanResult.data.takeIf {
                    it.hasPlan && it.plan?.isActive == 1
                }?.plan
                if (!restartCustomRecipe) {
                    // Outside restart mode the switch happens directly, and the call is told
                    // whether an active plan already exists.
                    switchToGeneratedCustomRecipe(generatedRecipe, currentPlan != null)
                    return@launch
                }
                // No confirmation is needed when there is no active plan, when the active plan is
                // not a custom recipe, or when it already uses this generated recipe. Only
                // replacing a different custom recipe asks the user first.
                if (currentPlan != null && currentPlan.recipeType == "custom" && currentPlan.recipeId == generatedRecipe.id) {
                    completeCustomRecipeFlow()
                } else if (currentPlan == null || currentPlan.recipeType != "custom") {
                    switchToGeneratedCustomRecipe(generatedRecipe, currentPlan != null)
                } else {
                    ShowPopUtils.showRecipeSwitchConfirm(this@GuideActivity) {
                        switchToGeneratedCustomRecipe(generatedRecipe)
                    }
                }
            } else if (currentPlanResult is NetworkResult.Failure) {
                hideLoading()
                submittingPlan = false
                toast(currentPlanResult.message)
            }
        }
    }

    internal fun switchToGeneratedCustomRecipe(
        generatedRecipe: CustomRecipePayload,
        replaceExisting: Boolean = true
    ) {
        // Ignores the call while a save or switch is already running, so the same recipe is never
        // submitted twice in parallel.
        if (submittingPlan) return
        submittingPlan = true
        showLoading(getString(R.string.guide_plan_saving))
        lifecycleScope.launch {
            // A blank startDate on the generated recipe falls back to today. replaceExisting is
            // passed through unchanged from the caller.
            when (val result = recipeRepository.setRecipePlan(
                recipeId = generatedRecipe.id,
                recipeType = "custom",
                startDate = generatedRecipe.startDate.ifBlank { PlanMapper.todayDate() },
                replaceExisting = replaceExisting
            )) {
                is NetworkResult.Success -> {
                    hideLoading()
                    submittingPlan = false
                    // Posts the new plan's date and calorie target, then closes the activity.
                    completeCustomRecipeFlow(result.data)
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    submittingPlan = false
                    // On failure the activity stays open and the server message is formatted into
                    // the error string.
                    toast(getString(R.string.recipe_plan_switch_failed, result.message))
                }
            }
        }
    }

    /**
     * With the default null plan, the posted RecipeChangedEvent carries null for both the date and
     * the calorie value.
     */
    private fun completeCustomRecipeFlow(plan: RecipePlanPayload? = null) {
        EventBusExtend.postToBus(
            RecipeChangedEvent(
                plan?.targetDate,
                plan?.calorieTarget
            )
        )
        finish()
    }

    private fun submitPlan() {
        if (submittingPlan) return
        submittingPlan = true
        // Both buttons stay disabled on success paths because those paths finish the activity.
        // Only the two failure branches re-enable them.
        binding.continueButton.isEnabled = false
        binding.exclusiveGuidePayButton.isEnabled = false
        showLoading(getString(R.string.guide_plan_saving))

        // Stamps the profile with the current time before sending it.
        val slimProfile = currentProfile().copy(
            startedAtMillis = System.currentTimeMillis()
        )
        lifecycleScope.launch {
            val planResult = planRepository.saveSlimPlan(
                slimProfile,
                GuideNutritionPlanRules.mealScenariosApiValue(nutritionSelections)
            )
            when (planResult) {
                is NetworkResult.Success -> {
                    // The profile returned by the server, not the local copy, is stored and used
                    // for everything that follows.
                    PlanStore.save(this@GuideActivity, planResult.data)
                    // The session is updated only when one exists, copying height and gender from
                    // the response.
                    SessionManager.get().currentSession()?.let { session ->
                        SessionManager.get().save(
                            session.copy(
                                heightCm = planResult.data.heightCm,
                                gender = PlanMapper.apiGender(planResult.data.sex)
                            )
                        )
                    }
                    // Local targets are recomputed from the saved profile, so they match what the
                    // server accepted.
                    val evaluation = PlanRules.evaluate(planResult.data)
                    PlanTargetStore.save(
                        this@GuideActivity,
                        PlanTargets(
                            calorieKcal = evaluation.dailyBudgetKcal,
                            waterMl = evaluation.waterMl,
                            steps = evaluation.steps
                        )
                    )
                    EventBusExtend.postToBus(PlanChangedEvent())
                    // Plan-entry launches end here and never query or create a recipe plan.
                    if (isPlanEntry) {
                        hideLoading()
                        submittingPlan = false
                        finish()
                        return@launch
                    }
                    // Runs only for non-plan-entry launches, after the profile has already been
                    // saved. A failure here leaves the saved plan in place and lets the user
                    // retry.
                    when (val recipeResult = ensureInitialGuideRecipePlan(planResult.data)) {
                        is NetworkResult.Success -> {
                            hideLoading()
                            submittingPlan = false
                            EventBusExtend.postToBus(
                                RecipeChangedEvent(
                                    targetDate = recipeResult.data?.targetDate,
                                    calorieTarget = recipeResult.data?.calorieTarget
                                )
                            )
                            finishGuide()
                        }
                        is NetworkResult.Failure -> {
                            hideLoading()
                            submittingPlan = false
                            binding.continueButton.isEnabled = true
                            binding.exclusiveGuidePayButton.isEnabled = true
                            // A blank server message is replaced by the formatted switch-failed
                            // text.
                            toast(recipeResult.message.ifBlank {
                                getString(R.string.recipe_plan_switch_failed, "请重试")
                            })
                        }
                    }
                }
                is NetworkResult.Failure -> {
                    hideLoading()
                    submittingPlan = false
                    binding.continueButton.isEnabled = true
                    binding.exclusiveGuidePayButton.isEnabled = true
                    // A failed profile save changes nothing locally and posts no events.
                    toast(planResult.message.ifBlank { getString(R.string.guide_plan_save_failed) })
                }
            }
        }
    }

    // Returns the active recipe plan, or generates a custom recipe and applies it as the plan.
    private suspend fun ensureInitialGuideRecipePlan(
        profile: PlanProfile
    ): NetworkResult<RecipePlanPayload> {
        val repository = recipeRepository
        // If the current-plan query fails, that failure is returned directly and no recipe is
        // generated.
        when (val currentPlanResult = repository.currentRecipePlan()) {
            is NetworkResult.Success -> {
                // A plan counts only when hasPlan is true and isActive equals 1. For example,
                // hasPlan true with isActive 0 falls through and generates a new recipe.
                val activePlan = currentPlanResult.data.plan
                    ?.takeIf { currentPlanResult.data.hasPlan && it.isActive == 1 }
                if (activePlan != null) {
                    return NetworkResult.Success(activePlan)
                }
            }
            is NetworkResult.Failure -> return currentPlanResult
        }

        // The evaluation supplies the daily kcal, the macro grams and the plan length in days for
        // the request.
        val planResult = PlanRules.evaluate(profile)
        // The id is created once and kept, so repeated submissions reuse it.
        if (customRecipeRequestId.isBlank()) {
            customRecipeRequestId = UUID.randomUUID().toString()
        }
        val generatedResult = recipeRepository.generate(
            CustomRecipeGenerateRequest(
                calorieTarget = planResult.dailyBudgetKcal,
                proteinTarget = planResult.proteinGram.toDouble(),
                fatTarget = planResult.fatGram.toDouble(),
                carbsTarget = planResult.carbGram.toDouble(),
                days = planResult.totalDays,
                startDate = PlanMapper.todayDate(),
                dietPreference = GuideNutritionPlanRules.dietPreferenceApiValue(
                    nutritionSelections.dietPreference
                ),
                foodAllergens = GuideNutritionPlanRules.foodAllergensApiValue(
                    nutritionSelections
                ),
                mealsPerDay = nutritionSelections.mealsPerDay,
                mealScenarios = GuideNutritionPlanRules.mealScenariosApiValue(
                    nutritionSelections
                ),
                clientRequestId = customRecipeRequestId
            )
        )
        return when (generatedResult) {
            is NetworkResult.Success -> {
                val generatedRecipe = generatedResult.data
                // An id of zero or below counts as missing, and the flow stops before any plan is
                // set.
                if (generatedRecipe.id <= 0) {
                    return NetworkResult.Failure(getString(R.string.recipe_plan_generated_id_missing))
                }
                // replaceExisting is false because this point is reached only when no active plan
                // was found.
                recipeRepository.setRecipePlan(
                    recipeId = generatedRecipe.id,
                    recipeType = "custom",
                    startDate = generatedRecipe.startDate.ifBlank { PlanMapper.todayDate() },
                    replaceExisting = false
                )
            }
            is NetworkResult.Failure -> generatedResult
        }
    }

    /**
     * Sets the step to 18 and runs a 4 second linear count from 5 to 90 into the checklist; the
     * animation alone stops at 90, so the all-done state appears only if
     * renderRecipeGeneratingProgress is called with 100.
     */
    private fun showRecipeGeneratingStep() {
        guideStep = STEP_RECIPE_GENERATING
        hideLoading()
        binding.continueButton.visibility = View.GONE
        binding.visibleOnlyMeTip.visibility = View.GONE
        binding.recipeGeneratingContainer.visibility = View.VISIBLE
        recipeGeneratingStartedAt = SystemClock.elapsedRealtime()
        // Cancels any earlier run so two animators never write progress at the same time.
        recipeGeneratingAnimator?.cancel()
        recipeGeneratingAnimator = ValueAnimator.ofInt(5, 90).apply {
            duration = RECIPE_GENERATING_SEQUENCE_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener { animator ->
                renderRecipeGeneratingProgress(animator.animatedValue as Int)
            }
        }.also { it.start() }
    }

    /**
     * Maps a percentage onto five checklist rows of 20 points each: rows before the active one
     * show a tick, the active row shows a loader. Example: 47 gives activeIndex 2, so rows 0 and 1
     * are ticked, row 2 loads, rows 3 and 4 stay hidden; at 100 every row is ticked and no loader
     * shows.
     */
    private fun renderRecipeGeneratingProgress(progress: Int) {
        val safeProgress = progress.coerceIn(0, 100)
        // 100 / 20 would be 5, past the last row, so the index is capped at 4; 90 also lands on
        // row 4.
        val activeIndex = (safeProgress / 20).coerceAtMost(4)
        // tickIds and loadingIds are paired by index, so both arrays must keep the same row order.
        val tickIds = intArrayOf(
            R.id.recipeGeneratingCalorieDone,
            R.id.recipeGeneratingAllergenDone,
            R.id.recipeGeneratingPreferenceDone,
            R.id.recipeGeneratingDistributionDone,
            R.id.recipeGeneratingRecipeDone
        )
        val loadingIds = intArrayOf(
            R.id.recipeGeneratingCalorieLoading,
            R.id.recipeGeneratingAllergenLoading,
            R.id.recipeGeneratingPreferenceLoading,
            R.id.recipeGeneratingDistributionLoading,
            R.id.recipeGeneratingRecipeLoading
        )
        tickIds.forEachIndexed { index, id ->
            binding.root.findViewById<View>(id).visibility = if (safeProgress == 100 || index < activeIndex) View.VISIBLE else View.GONE
        }
        loadingIds.forEachIndexed { index, id ->
            binding.root.findViewById<View>(id).visibility = if (safeProgress < 100 && index == activeIndex) View.VISIBLE else View.GONE
        }
        binding.recipeGeneratingProgress.progress = safeProgress
        binding.recipeGeneratingProgressText.text = getString(R.string.guide_recipe_generating_progress, safeProgress)
    }

    /**
     * Undoes the generating step, re-enables both submit buttons so the user can retry, returns to
     * the meal-scenario step and shows the error message.
     */
    private fun restoreAfterCustomRecipeGenerationFailure(message: String) {
        hideLoading()
        recipeGeneratingAnimator?.cancel()
        binding.recipeGeneratingContainer.visibility = View.GONE
        submittingPlan = false
        binding.continueButton.isEnabled = true
        binding.exclusiveGuidePayButton.isEnabled = true
        showMealScenarioStep()
        toast(message)
    }

    /**
     * Bumping the freeze generation makes any frame decode still in flight discard its result; the
     * pending frame is dropped and every other step container is hidden before the video restarts.
     */
    private fun showVideoStep() {
        guideStep = STEP_VIDEO
        guideFreezeGeneration++
        guideFrozenFrameReady = false
        pendingGuideRecognitionBitmap = null
        stopFoodAnimation()
        
        // UI transition
        binding.recognizingContainer.visibility = View.GONE
        binding.recognizingRing.stopScanning()
        binding.guideResultBackdrop.animate().cancel()
        binding.guideResultBackdrop.visibility = View.GONE
        binding.frozenVideoFrame.visibility = View.GONE
        // Clears the image request on the frozen-frame view so an old frame cannot reappear over
        // the restarted video.
        Glide.with(this).clear(binding.frozenVideoFrame)
        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.mealScenarioGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.visibleOnlyMeTip.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.videoPromptImage.visibility = View.VISIBLE
        binding.shutterButton.visibility = View.VISIBLE
        binding.shutterButton.isEnabled = true
        binding.continueButton.visibility = View.GONE
        // Left enabled while hidden; prepareGuideResultReveal disables it again when a result is
        // shown.
        binding.continueButton.isEnabled = true
        binding.paiYiPaiVideo.start()
    }

    /**
     * Ignored unless a recognition is running on step 2, so duplicate or late results cannot
     * redraw the screen; a null bitmap leaves the result image empty.
     */
    internal fun showResultStep(bitmap: Bitmap?) {
        // Only show result if we are in recognizing state (step 2)
        if (!isRecognizing || guideStep != STEP_RECOGNIZING) return
        
        guideStep = STEP_RESULT // Set to Result step
        isRecognizing = false
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.recognizingRing.animate().cancel()
        binding.recognizingTip.animate().cancel()
        binding.recognizingTopBg.animate().cancel()
        binding.recognizingBlurImage.animate().cancel()
        binding.recognizingRing.animate()
            .alpha(0f)
            .setDuration(180)
            .start()
        // The ring fades in 180 ms and the top background in 220 ms while the backdrop fades in
        // over 360 ms, so the overlay is gone before the backdrop is fully opaque.
        binding.recognizingTopBg.animate()
            .alpha(0f)
            .setDuration(220)
            .start()

        binding.guideResultBackdrop.animate().cancel()
        binding.guideResultBackdrop.alpha = 0f
        binding.guideResultBackdrop.visibility = View.VISIBLE
        binding.guideResultBackdrop.animate()
            .alpha(1f)
            .setDuration(RESULT_BACKGROUND_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .start()
        
        // Update Result UI
        binding.resultFoodImage.setImageBitmap(bitmap)
        binding.resultFoodImage.alpha = 1f
        binding.resultCalorieView.alpha = 0f
        
        // UI transition
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.mealScenarioGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        prepareGuideResultReveal()
        binding.resultGuideContainer.visibility = View.VISIBLE
        // Keeps the recognizing overlay, which holds the moving food image, drawn above the result
        // card during the hand-off.
        binding.recognizingContainer.bringToFront()

        // Posted so the result image has been laid out and has a real size and screen position
        // before playRecognizingFoodToResult measures it.
        binding.resultFoodImage.post {
            playRecognizingFoodToResult()
        }
    }

    /**
     * Moves the recognizing food image onto the result image by translating centre to centre and
     * scaling by the width ratio. Example: a 200 px image centred at (540, 900) flying to a 300 px
     * image centred at (540, 600) gives deltaX 0, deltaY -300 and scale 1.5.
     */
    private fun playRecognizingFoodToResult() {
        val recognizingLocation = IntArray(2)
        val resultLocation = IntArray(2)
        binding.recognizingFoodImage.getLocationOnScreen(recognizingLocation)
        binding.resultFoodImage.getLocationOnScreen(resultLocation)

        // Clamped to at least 1 so an unmeasured view cannot cause a division by zero in the
        // scale.
        val startWidth = binding.recognizingFoodImage.width.toFloat().coerceAtLeast(1f)
        val targetWidth = binding.resultFoodImage.width.toFloat()
        val deltaX = (resultLocation[0] + binding.resultFoodImage.width / 2f) -
            (recognizingLocation[0] + binding.recognizingFoodImage.width / 2f)
        val deltaY = (resultLocation[1] + binding.resultFoodImage.height / 2f) -
            (recognizingLocation[1] + binding.recognizingFoodImage.height / 2f)
        val scale = targetWidth / startWidth

        binding.recognizingFoodContainer.animate()
            .translationX(deltaX)
            .translationY(deltaY)
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(FOOD_MOVE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.6f))
            .withEndAction {
                // The user may leave the step or the activity during the 420 ms move, so the
                // hand-off only completes if the result is still showing.
                if (guideStep != STEP_RESULT || isFinishing || isDestroyed) return@withEndAction
                binding.resultFoodImage.alpha = 1f
                binding.recognizingFoodContainer.visibility = View.INVISIBLE
                binding.videoGuideContainer.visibility = View.GONE
                // The continue button stays disabled until the food image has landed.
                binding.continueButton.isEnabled = true
                playResultCalorieAnimation()
                finishGuideRecognizingOverlay()
            }
            .start()
        // Started alongside the move, but its delays of 720 ms and more make the details appear
        // after the 420 ms flight has ended.
        revealGuideResultDetails()
    }

    /**
     * Fades the tip 460 ms after the hand-off ends, then hides the whole recognizing container if
     * the result is still the current step.
     */
    private fun finishGuideRecognizingOverlay() {
        binding.recognizingTip.animate()
            .alpha(0f)
            .setStartDelay(RESULT_STATUS_EXIT_DELAY_MS)
            .setDuration(RESULT_STATUS_EXIT_DURATION_MS)
            .withEndAction {
                if (guideStep != STEP_RESULT || isFinishing || isDestroyed) return@withEndAction
                binding.recognizingContainer.visibility = View.GONE
            }
            .start()
    }

    /**
     * List order sets the stagger order used by revealGuideResultDetails.
     */
    private fun guideResultDetailViews(): List<View> = listOf(
        binding.resultFoodName,
        binding.nutritionContainer,
        binding.adviceCard,
        binding.continueButton,
        binding.visibleOnlyMeTip
    )

    /**
     * Makes the result card visible but hides its details 12 dp below their place (36 px at
     * density 3), ready for the staggered reveal.
     */
    private fun prepareGuideResultReveal() {
        val shift = RESULT_CONTENT_OFFSET_DP * resources.displayMetrics.density
        binding.resultGuideContainer.animate().cancel()
        binding.resultGuideContainer.alpha = 1f
        binding.resultGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = false
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        guideResultDetailViews().forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.translationY = shift
        }
    }

    /**
     * Each detail fades up into place over 280 ms, 48 ms after the one before: index 0 starts at
     * 720 ms and index 4 at 912 ms.
     */
    private fun revealGuideResultDetails() {
        guideResultDetailViews().forEachIndexed { index, view ->
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(RESULT_CONTENT_START_DELAY_MS + index * RESULT_CONTENT_STAGGER_MS)
                .setDuration(RESULT_CONTENT_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
    }

    /**
     * The calorie badge starts transparent at 116 % size and settles to full size with a slight
     * overshoot; the 2 dp elevation keeps it above its siblings.
     */
    private fun playResultCalorieAnimation() {
        binding.resultCalorieView.animate().cancel()
        binding.resultCalorieView.bringToFront()
        binding.resultCalorieView.alpha = 0f
        binding.resultCalorieView.scaleX = 1.16f
        binding.resultCalorieView.scaleY = 1.16f
        binding.resultCalorieView.translationY = 0f
        binding.resultCalorieView.translationZ = 2f * resources.displayMetrics.density
        binding.resultCalorieView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(RESULT_CALORIE_LAYER_DELAY_MS)
            .setDuration(RESULT_CALORIE_LAYER_DURATION_MS)
            .setInterpolator(OvershootInterpolator(0.45f))
            .start()
    }

    /**
     * Starts a recognition unless one is already running: it opens a new freeze generation, reads
     * the video position (negative values become 0) and runs frame freezing and recognition side
     * by side.
     */
    private fun recognizeFoodAndShowResult() {
        if (isRecognizing) return
        isRecognizing = true
        guideStep = STEP_RECOGNIZING // Set to Recognizing step
        binding.shutterButton.isEnabled = false
        val freezeGeneration = ++guideFreezeGeneration
        val videoPositionMs = binding.paiYiPaiVideo.currentPosition.coerceAtLeast(0)
        guideFrozenFrameReady = false
        pendingGuideRecognitionBitmap = null
        showRecognizingShell()
        freezeGuideVideoFrame(videoPositionMs, freezeGeneration)

        // Posting delays the recognition until a later main-thread pass, after the shell's view
        // changes have been queued.
        binding.root.post {
            lifecycleScope.launch {
                runRecognitionAndShowResult(freezeGeneration)
            }
        }
    }

    /**
     * Pauses the video and decodes the frame at the paused position off the main thread; a
     * position in milliseconds is scaled by 1000 to microseconds, so 1500 ms becomes 1,500,000 µs.
     */
    private fun freezeGuideVideoFrame(videoPositionMs: Int, freezeGeneration: Int) {
        binding.paiYiPaiVideo.pause()
        val videoPositionUs = videoPositionMs * 1000L
        lifecycleScope.launch {
            val startedAt = SystemClock.elapsedRealtime()
            val sourceBitmap = withContext(Dispatchers.Default) {
                decodeFrameNearPositionUs(videoPositionUs)
            }
            // Every suspension point is followed by a generation check, so a restarted video step
            // discards this work.
            if (freezeGeneration != guideFreezeGeneration) return@launch
            // With no frame the ready flag is still set, so later checks do not wait on a decode
            // that has ended; tryStartGuideRecognizingEffect then starts once the recognized food
            // is waiting.
            if (sourceBitmap == null) {
                guideFrozenFrameReady = true
                tryStartGuideRecognizingEffect(freezeGeneration)
                return@launch
            }

            val frozenBitmap = withContext(Dispatchers.Default) {
                prepareFrozenVideoFrameBitmap(sourceBitmap)
            }
            if (freezeGeneration != guideFreezeGeneration) return@launch
            if (frozenBitmap == null) {
                guideFrozenFrameReady = true
                tryStartGuideRecognizingEffect(freezeGeneration)
                return@launch
            }

            guideFrozenFrameReady = true
            tryStartGuideRecognizingEffect(freezeGeneration)

            binding.frozenVideoFrame.setImageBitmap(frozenBitmap)
            binding.frozenVideoFrame.visibility = View.VISIBLE
            // Keeps the live video visible for at least 220 ms after the freeze began; if decoding
            // took 80 ms, the coroutine waits another 140 ms before hiding it.
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            if (elapsed < 220L) {
                delay(220L - elapsed)
            }
            if (freezeGeneration != guideFreezeGeneration) return@launch

            // The video is hidden only after the frozen frame is on screen, and INVISIBLE keeps
            // its layout space so nothing shifts.
            binding.paiYiPaiVideo.visibility = View.INVISIBLE
            binding.videoPromptImage.visibility = View.GONE
        }
    }

    /**
     * Decodes the bundled guide video's frame nearest positionUs (microseconds); null when the
     * frame cannot be read.
     */
    private fun decodeFrameNearPositionUs(positionUs: Long): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(this, Uri.parse("android.resource://$packageName/${R.raw.ic_guide_paiyipai}"))
            retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Blurs the frozen frame (radius 25 after downsampling by 4) for the backdrop of the
     * recognizing step; runs off the main thread, null when the blur fails.
     */
    private fun prepareFrozenVideoFrameBitmap(source: Bitmap): Bitmap? = runCatching {
        Glide.with(applicationContext)
            .asBitmap()
            .load(source)
            .transform(BlurTransformation(GUIDE_BLUR_RADIUS, GUIDE_BLUR_SAMPLING))
            .submit()
            .get()
    }.getOrNull()

    /**
     * Waits for the cut-out of the bundled food picture, keeps it as the result and as the
     * pending recognition bitmap, then tries to start the recognizing effect.
     */
    private suspend fun runRecognitionAndShowResult(freezeGeneration: Int) {
        RecognizedFoodResultTask(this, freezeGeneration).run()
    }

    /**
     * Starts the recognizing effect only when the generation still matches, decoding has finished
     * and the recognized food is waiting; taking it clears it, so the effect runs at most once
     * per result.
     */
    internal fun tryStartGuideRecognizingEffect(freezeGeneration: Int) {
        if (freezeGeneration != guideFreezeGeneration || !guideFrozenFrameReady) return
        val frozenBitmap = pendingGuideRecognitionBitmap ?: return
        pendingGuideRecognitionBitmap = null
        showRecognizingEffect(frozenBitmap)
    }

    /**
     * Sets up the recognizing screen before any bitmap exists: the food container is laid out but
     * transparent, the food image and ring are hidden, and the ring's scanning is stopped.
     */
    private fun showRecognizingShell() {
        binding.paiYiPaiVideo.pause()
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.resultGuideContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.videoPromptImage.visibility = View.GONE
        binding.shutterButton.visibility = View.GONE
        binding.continueButton.visibility = View.GONE

        binding.recognizingFoodContainer.visibility = View.VISIBLE
        binding.recognizingFoodContainer.alpha = 0f
        binding.recognizingFoodImage.visibility = View.INVISIBLE
        // The running animation is cancelled before the translation and scale resets, so it cannot
        // keep writing its own values over them.
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingFoodContainer.translationX = 0f
        binding.recognizingFoodContainer.translationY = 0f
        binding.recognizingFoodContainer.scaleX = 1f
        binding.recognizingFoodContainer.scaleY = 1f
        binding.recognizingRing.alpha = 1f
        binding.recognizingTip.alpha = 1f
        // The ring and tip start fully opaque, while the top background and blur image start
        // transparent.
        binding.recognizingTopBg.alpha = 0f
        binding.recognizingBlurImage.alpha = 0f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.recognizingRing.stopScanning()
        binding.recognizingContainer.visibility = View.VISIBLE
    }

    /**
     * Puts the result bitmap into the food image and keeps the container transparent until the
     * next pre-draw pass, so it only appears once it has been measured with the new image.
     */
    private fun showRecognizingEffect(result: Bitmap) {
        // Each call takes a new number; if it is called twice before a frame, the first callback
        // holds 1 while the field is 2, so only the second reveals the container.
        val generation = ++recognizingEffectGeneration
        binding.paiYiPaiVideo.pause()
        binding.videoGuideContainer.visibility = View.VISIBLE
        binding.resultGuideContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE

        // Both animations are cancelled first so that the alpha, scale and translation resets
        // below are not overwritten mid-animation.
        binding.recognizingFoodImage.animate().cancel()
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingFoodContainer.alpha = 0f
        binding.recognizingFoodImage.visibility = View.VISIBLE
        binding.recognizingFoodImage.setImageBitmap(result)
        binding.recognizingFoodImage.alpha = 1f
        binding.recognizingFoodImage.scaleX = 1f
        binding.recognizingFoodImage.scaleY = 1f
        binding.recognizingFoodImage.translationY = 0f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.videoPromptImage.visibility = View.GONE
        binding.shutterButton.visibility = View.GONE
        binding.continueButton.visibility = View.GONE
        binding.recognizingContainer.visibility = View.VISIBLE

        val recognizingFoodContainer = binding.recognizingFoodContainer
        // doOnPreDraw runs its block once, on the next pre-draw of this view, and then removes
        // itself.
        recognizingFoodContainer.doOnPreDraw {
            // A newer effect has started since this one was scheduled.
            if (generation != recognizingEffectGeneration) return@doOnPreDraw
            recognizingFoodContainer.alpha = 1f
            RecognizingEffectPreDrawRunnable(it, generation, this, recognizingFoodContainer, result).run()
        }
    }

    /**
     * Step 4. Unlike the result step, this also hides the title and food containers and the
     * recognizing screen. Continue is enabled only once a sex is chosen.
     */
    private fun showSexStep() {
        guideStep = STEP_SEX
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.setText(R.string.guide_continue)

        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
        updateSexContinueState()
    }

    /**
     * Returns to step 3. It hides the form step containers and shows the result step, but leaves
     * the title, food and video containers as they are. Continue is forced on because this step
     * does not depend on any selection.
     */
    private fun showResultFromSexStep() {
        guideStep = STEP_RESULT
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
    }

    /**
     * Any value other than 1 or 2 is still stored but clears both options. The continue state is
     * recomputed after every call.
     */
    private fun selectSex(sex: Int) {
        selectedSex = sex
        updateSexOption(binding.girlOption, binding.girlOptionSelected, sex == SEX_GIRL)
        updateSexOption(binding.manOption, binding.manOptionSelected, sex == SEX_MAN)
        updateSexContinueState()
    }

    private fun updateSexOption(
        container: FrameLayout,
        selectedIcon: ImageView,
        selected: Boolean,
    ) {
        // The container's selected state and the check icon's visibility always change together.
        container.isSelected = selected
        selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun updateSexContinueState() {
        binding.continueButton.isEnabled = selectedSex != SEX_NONE
    }

    /**
     * Step 5. Continue is always enabled because a default birth year exists. The age label is
     * refreshed on entry.
     */
    private fun showYearStep() {
        guideStep = STEP_YEAR
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        updateAgeText()
    }

    private fun updateAgeText() {
        // The age is the current calendar year minus the birth year. A birth year after the
        // current year would give a negative number, so it is clamped to 0.
        val age = (Calendar.getInstance().get(Calendar.YEAR) - selectedBirthYear).coerceAtLeast(0)
        binding.ageText.text = getString(R.string.guide_step_year_age, age)
    }

    /**
     * Step 6, with the same hiding pattern as the year step. The height label is refreshed on
     * entry from selectedHeight.
     */
    private fun showHeightStep() {
        guideStep = STEP_HEIGHT
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()

        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        binding.exclusivePlanContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.VISIBLE
        binding.continueButton.visibility = View.VISIBLE
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.visibility = View.VISIBLE
        updateHeightText()
    }

    private fun updateHeightText() {
        binding.heightValueText.text = getString(R.string.guide_step_height_value, selectedHeight)
    }

    /**
     * The first call starts decoding and preparing the bitmap on the Default dispatcher within
     * lifecycleScope, so the work is cancelled when the activity is destroyed. Later calls get the
     * same Deferred back, even a failed or cancelled one, so the work runs at most once. Callers
     * get the bitmap through await.
     */
    internal fun prepareRecognizedFood(): Deferred<Bitmap> {
        val cached = recognizedFoodDeferred
        if (cached != null) return cached
        // async starts the work at once, and also stores the Deferred before returning, so a
        // second call made before it finishes still gets the same task.
        return lifecycleScope.async(Dispatchers.Default) {
            val source =
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_guide_cutout_source,
                )
            // If decodeResource returns null, the non-null assertion throws, and the Deferred
            // holds that exception until await.
            FoodImageHelper.prepareFoodStickerForDisplay(source!!)
        }.also { recognizedFoodDeferred = it }
    }

    /**
     * Shows the weight page and refreshes both the number and the BMI from selectedWeight, so a
     * revisit shows the last value at once.
     */
    private fun showWeightStep() {
        guideStep = STEP_WEIGHT
        // The video and the scanning ring are stopped before their containers are hidden, so they
        // do not keep running out of sight.
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.weightGuideContainer.isVisible = true
        // The button is made visible and enabled again on every page, because the plan page hides
        // it.
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateWeightText()
        updateBmiAnalysis()
    }

    private fun updateWeightText() {
        // Formats with one decimal in the default locale, so 54f shows as "54.0", or "54,0" in a
        // locale that uses a decimal comma.
        binding.weightValueText.text = String.format("%.1f", selectedWeight)
    }

    private fun updateBmiAnalysis() {
        // The same currentBmi() value is later given to planBmiAnalysisView, so both views show
        // the BMI from the same weight.
        binding.bmiAnalysisView.setBmi(currentBmi())
    }

    /**
     * Shows the goal page and redraws its options so the current choice is marked.
     */
    private fun showGoalStep() {
        guideStep = STEP_GOAL
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.goalGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateGoalOptions()
    }

    /**
     * Besides the usual hiding, this resets the button and tip back to their standard strings and
     * hides the nutrition pages, so nothing carries over when the user steps back to this page.
     */
    private fun showMealScenarioStep() {
        guideStep = STEP_MEAL_SCENARIO
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.mealScenarioGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
    }

    /**
     * Shows the activity page and redraws its options to match the current selection.
     */
    private fun showActivityStep() {
        guideStep = STEP_ACTIVITY
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.activityGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        updateActivityOptions()
    }

    /**
     * Shows the target weight page and seeds the target from the current weight on the first visit
     * only.
     */
    private fun showTargetWeightStep() {
        guideStep = STEP_TARGET_WEIGHT
        // For example, with a weight of 62.5 on the first visit, the target and the ruler both
        // start at 62.5. If the user then picks 58 and comes back later, this branch is skipped
        // and 58 stays.
        if (!targetWeightInitialized) {
            selectedTargetWeight = selectedWeight
            targetWeightInitialized = true
            binding.targetWeightRuler.setSelectedWeight(selectedTargetWeight)
        }
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        binding.targetWeightGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.visibleOnlyMeTip.isVisible = true
        // Runs after the container is visible, so the text reflects the seeded or kept target.
        updateTargetWeightText()
    }

    /**
     * Shows the duration page with the button and tip reset, as on the meal scenario page.
     */
    private fun showDurationStep() {
        guideStep = STEP_DURATION
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.durationGuideContainer.isVisible = true
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
        // The slider is set before the texts are updated, so the texts describe the same week
        // count the slider shows.
        binding.durationSlider.setWeeks(selectedWeeks)
        updateDurationTexts()
    }

    /**
     * All three nutrition pages share one reset and differ only in the container they fill and
     * show; each sets guideStep before the reset.
     */
    private fun showDietPreferenceStep() {
        guideStep = STEP_DIET_PREFERENCE
        hideForNutritionStep()
        // The container is filled with its options before it is made visible.
        binding.dietPreferenceGuideContainer.showDietPreferences()
        binding.dietPreferenceGuideContainer.isVisible = true
    }

    private fun showAllergenStep() {
        guideStep = STEP_ALLERGEN
        hideForNutritionStep()
        binding.allergenGuideContainer.showAllergens()
        binding.allergenGuideContainer.isVisible = true
    }

    private fun showMealCountStep() {
        guideStep = STEP_MEAL_COUNT
        hideForNutritionStep()
        binding.mealCountGuideContainer.showMealCount()
        binding.mealCountGuideContainer.isVisible = true
    }

    /**
     * The shared reset for the nutrition pages. It hides every page container, including all three
     * nutrition ones, and restores the button and tip. It leaves guideStep alone, so callers must
     * set it themselves.
     */
    private fun hideForNutritionStep() {
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.planGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.continueButton.isVisible = true
        binding.continueButton.isEnabled = true
        binding.continueButton.setText(R.string.guide_continue)
        binding.visibleOnlyMeTip.isVisible = true
        binding.visibleOnlyMeTip.setText(R.string.guide_visible_only_me_tip)
    }

    /**
     * Hides only the three nutrition containers; the meal scenario, duration, nutrition and plan
     * pages all call it.
     */
    private fun hideNutritionSteps() {
        binding.dietPreferenceGuideContainer.isGone = true
        binding.allergenGuideContainer.isGone = true
        binding.mealCountGuideContainer.isGone = true
    }

    /**
     * Opens the final plan page. It saves the nutrition choices, restarts the plan progress from a
     * clean state, and hides the continue button and the tip.
     */
    private fun showPlanStep() {
        guideStep = STEP_PLAN
        // Capture must come before the save, so the stored selections are the ones just read from
        // the nutrition pages rather than older values.
        captureNutritionSelections()
        GuidePreference.saveNutritionSelections(this, nutritionSelections)
        // Any earlier animator is cancelled and loading is stopped before a new run starts, so
        // reopening this page does not stack progress runs.
        planAnimator?.cancel()
        stopPlanLoading()
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.isGone = true
        binding.foodContainer.isGone = true
        binding.videoGuideContainer.isGone = true
        binding.resultGuideContainer.isGone = true
        binding.recognizingContainer.isGone = true
        binding.sexGuideContainer.isGone = true
        binding.yearGuideContainer.isGone = true
        binding.heightGuideContainer.isGone = true
        binding.weightGuideContainer.isGone = true
        binding.goalGuideContainer.isGone = true
        binding.mealScenarioGuideContainer.isGone = true
        binding.activityGuideContainer.isGone = true
        binding.targetWeightGuideContainer.isGone = true
        binding.durationGuideContainer.isGone = true
        binding.exclusivePlanContainer.isGone = true
        hideNutritionSteps()
        binding.planGuideContainer.isVisible = true
        // This page has no continue button or privacy tip; the other show methods turn both back
        // on.
        binding.continueButton.isVisible = false
        binding.visibleOnlyMeTip.isVisible = false
        if (isPlanEntry) planDirty = true
        // BMI, calories and goal are bound before startPlanProgress, so the page content is in
        // place when progress begins.
        binding.planBmiAnalysisView.setBmi(currentBmi())
        bindPlanCalories()
        bindPlanGoal()
        startPlanProgress()
    }

    /**
     * Sets guideStep to 17, stops every running animation, video and scan, hides all other steps
     * and shows the exclusive plan. It also removes any pending post of itself, so a delayed call
     * cannot rerun the step after a direct call.
     */
    private fun showExclusivePlanStep() {
        guideStep = STEP_EXCLUSIVE_PLAN
        planAnimator?.cancel()
        stopPlanLoading()
        mainHandler.removeCallbacks(showExclusivePlanAction)
        binding.paiYiPaiVideo.pause()
        binding.recognizingRing.stopScanning()
        binding.titleContainer.visibility = View.GONE
        binding.foodContainer.visibility = View.GONE
        binding.videoGuideContainer.visibility = View.GONE
        binding.resultGuideContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.GONE
        binding.sexGuideContainer.visibility = View.GONE
        binding.yearGuideContainer.visibility = View.GONE
        binding.heightGuideContainer.visibility = View.GONE
        binding.weightGuideContainer.visibility = View.GONE
        binding.goalGuideContainer.visibility = View.GONE
        binding.activityGuideContainer.visibility = View.GONE
        binding.targetWeightGuideContainer.visibility = View.GONE
        binding.durationGuideContainer.visibility = View.GONE
        binding.planGuideContainer.visibility = View.GONE
        hideNutritionSteps()
        binding.exclusivePlanContainer.visibility = View.VISIBLE
        // Read once here so that the payment section, the button, the tip and the padding all
        // follow the same decision.
        val inlinePayment = usesInlineGuidePayment()
        binding.exclusiveGuidePaymentSection.visibility = if (inlinePayment) View.VISIBLE else View.GONE
        binding.exclusiveGuidePayButton.isEnabled = true
        binding.continueButton.visibility = if (inlinePayment) View.GONE else View.VISIBLE
        binding.continueButton.isEnabled = true
        // Example: in plan entry with planDirty false and a saved plan, the text is edit plan. If
        // planDirty is true, it is save plan. Outside plan entry, it is claim now.
        binding.continueButton.setText(
            if (isPlanEntry && !planDirty && PlanStore.hasPlan(this)) R.string.guide_edit_plan
            else if (isPlanEntry) R.string.guide_save_plan
            else R.string.guide_claim_now,
        )
        binding.visibleOnlyMeTip.visibility = if (inlinePayment) View.GONE else View.VISIBLE
        binding.visibleOnlyMeTip.setText(R.string.guide_step_exclusive_tip)
        val density = resources.displayMetrics.density
        // The larger bottom padding leaves room for the continue button and tip below the scroll
        // content. At density 3, 140dp becomes 420px and 16dp becomes 48px.
        val scrollPaddingBottomDp = if (inlinePayment) 16f else 140f
        binding.exclusivePlanScroll.setPadding(
            binding.exclusivePlanScroll.paddingLeft,
            binding.exclusivePlanScroll.paddingTop,
            binding.exclusivePlanScroll.paddingRight,
            (scrollPaddingBottomDp * density).toInt(),
        )
        // The plan views are filled before the payment text, so they show current values in both
        // layouts.
        bindExclusivePlan()
        if (inlinePayment) {
            bindInlineGuidePayment()
        }
    }

    /**
     * All four conditions must hold, so plan-entry flows and VIP users never get inline payment.
     */
    private fun usesInlineGuidePayment(): Boolean =
        !isPlanEntry &&
            !VipAccess.isVip() &&
            AppRemoteConfig.showOnboardingPay() &&
            AppRemoteConfig.guideOrderModelAndroid() == 2

    private fun bindInlineGuidePayment() {
        // The item may be null. Its descriptions are trimmed, and a missing one becomes an empty
        // string before GuideVipContent builds the text.
        val item = AppRemoteConfig.orderYdOrNull(VipPlanItem::class.java)
        binding.exclusiveGuidePaymentDescription.text =
            withGuideProtocolLinks(
                GuideVipContent.subscription(this, item?.desc1?.trim().orEmpty()),
            )
        binding.exclusiveGuidePayButtonText.text =
            GuideVipContent.cta(this, item?.desc2?.trim().orEmpty())
    }

    /**
     * Wraps the subscription text with clickable agreement keywords. It also sets a
     * LinkMovementMethod on the description view, because ClickableSpan receives taps only through
     * that. The transparent highlight removes the tap background.
     */
    private fun withGuideProtocolLinks(fullText: String): CharSequence {
        val spannable = SpannableString(fullText)
        val green = Color.parseColor("#82955A")
        applyGuideClickable(spannable, fullText, "《用户协议》", green) {
            openGuideH5(
                AppRemoteConfig.userAgreementUrl("https://agreement.example/"),
                getString(R.string.mine_user_agreement),
            )
        }
        applyGuideClickable(spannable, fullText, "《隐私协议》", green) {
            openGuideH5(
                AppRemoteConfig.privacyPolicyUrl("https://agreement.example/"),
                getString(R.string.mine_privacy_agreement),
            )
        }
        // This second privacy keyword opens the same privacy URL and title as the one above, so
        // either wording in the text becomes a link.
        applyGuideClickable(spannable, fullText, "《隐私政策》", green) {
            openGuideH5(
                AppRemoteConfig.privacyPolicyUrl("https://agreement.example/"),
                getString(R.string.mine_privacy_agreement),
            )
        }
        binding.exclusiveGuidePaymentDescription.movementMethod = LinkMovementMethod.getInstance()
        binding.exclusiveGuidePaymentDescription.highlightColor = Color.TRANSPARENT
        return spannable
    }

    // Marks every occurrence of keyword in fullText as a colored clickable link.
    private fun applyGuideClickable(
        spannable: SpannableString,
        fullText: String,
        keyword: String,
        color: Int,
        onClick: () -> Unit,
    ) {
        // Each search resumes at the end of the previous match. Matches therefore never overlap,
        // and every occurrence gets its own span.
        var start = 0
        while (start < fullText.length) {
            val index = fullText.indexOf(keyword, start)
            if (index < 0) break
            val end = index + keyword.length
            start = end
            spannable.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick.invoke()
                    }

                    // Replaces the default link styling, so the keyword takes the given colour
                    // without an underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = color
                        ds.isUnderlineText = false
                    }
                },
                index,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    /**
     * A blank URL from remote config shows a network-unavailable toast instead of opening an empty
     * page.
     */
    private fun openGuideH5(url: String, title: String) {
        if (url.isBlank()) {
            toast(getString(R.string.mine_network_unavailable))
            return
        }
        AppWebActivity.open(this, url, title)
    }

    /**
     * Evaluates the plan once and reuses the result for every view. currentProfile is still called
     * again for the content bind, and the finish date is formatted twice.
     */
    private fun bindExclusivePlan() {
        val plan = PlanRules.evaluate(profile = currentProfile())
        binding.exclusivePlanTitle.setText(PlanUi.exclusiveTitleRes(selectedGoal))
        binding.exclusiveChartTitle.setText(PlanUi.exclusiveChartTitleRes(selectedGoal))
        binding.exclusivePlanContent.bind(
            profile = currentProfile(),
            result = plan,
            selections = nutritionSelections,
            finishDateText = EXCLUSIVE_DATE_FORMAT.format(Date(plan.finishAtMillis)),
            chartTitleText = getString(PlanUi.exclusiveChartTitleRes(selectedGoal)),
        )
        binding.exclusiveCompareChart.bind(selectedGoal, plan.changePercent)
        binding.exclusiveCalorieValue.text = getString(R.string.guide_step_exclusive_kcal, plan.dailyBudgetKcal)
        binding.exclusiveWaterValue.text = getString(R.string.guide_step_exclusive_ml, plan.waterMl)
        binding.exclusiveStepsValue.text = getString(R.string.guide_step_exclusive_steps_value, plan.steps)
        binding.exclusiveCarbPercent.text = getString(R.string.guide_step_exclusive_percent, plan.carbPercent)
        binding.exclusiveProteinPercent.text = getString(R.string.guide_step_exclusive_percent, plan.proteinPercent)
        binding.exclusiveFatPercent.text = getString(R.string.guide_step_exclusive_percent, plan.fatPercent)
        binding.exclusiveCarbGram.text = getString(R.string.guide_step_exclusive_gram, plan.carbGram)
        binding.exclusiveProteinGram.text = getString(R.string.guide_step_exclusive_gram, plan.proteinGram)
        binding.exclusiveFatGram.text = getString(R.string.guide_step_exclusive_gram, plan.fatGram)
        // Percentages become bar fractions. For example, a carbPercent of 45 gives 0.45f of the
        // bar's length.
        binding.exclusiveCarbBar.setBar(plan.carbPercent / 100f, Color.parseColor("#6D8E3E"))
        binding.exclusiveProteinBar.setBar(plan.proteinPercent / 100f, Color.parseColor("#EF904F"))
        binding.exclusiveFatBar.setBar(plan.fatPercent / 100f, Color.parseColor("#9ABB63"))
        binding.exclusiveFinishDays.text = plan.remainingDays.toString()
        binding.exclusiveFinishDate.text = EXCLUSIVE_DATE_FORMAT.format(Date(plan.finishAtMillis))
    }

    /**
     * The completion flag is read before the selections are loaded and passed to the allergen view
     * as resetIfUnseen. Each step view is then set from the loaded snapshot.
     */
    private fun restoreNutritionSelections() {
        val completed = GuidePreference.hasNutritionSelections(this)
        nutritionSelections = GuidePreference.loadNutritionSelections(this)
        binding.dietPreferenceGuideContainer.setDietPreference(nutritionSelections.dietPreference)
        binding.allergenGuideContainer.setAllergens(
            indexes = nutritionSelections.allergenIndexes,
            other = nutritionSelections.otherAllergen,
            selectNoneWhenEmpty = completed,
        )
        binding.mealCountGuideContainer.setMealsPerDay(nutritionSelections.mealsPerDay)
        binding.mealScenarioGuideContainer.setMealScenarios(nutritionSelections.mealScenarios)
    }

    /**
     * Replaces the field with a new snapshot read from the step views, so later plan binds use
     * what is on screen.
     */
    private fun captureNutritionSelections() {
        nutritionSelections = GuideNutritionSelections(
            dietPreference = binding.dietPreferenceGuideContainer.getDietPreference(),
            allergenIndexes = binding.allergenGuideContainer.getAllergenIndexes(),
            otherAllergen = binding.allergenGuideContainer.getOtherAllergen(),
            mealsPerDay = binding.mealCountGuideContainer.getMealsPerDay(),
            mealScenarios = binding.mealScenarioGuideContainer.getMealScenarios(),
        )
    }

    /**
     * Delegates to PlanRules.bmi with the current weight and height.
     */
    private fun currentBmi(): Float = PlanRules.bmi(selectedWeight, selectedHeight)

    /**
     * Runs the same evaluation as bindExclusivePlan but fills the calorie breakdown views. The
     * donut receives each macro percentage divided by 100, for example 30 becomes 0.3f.
     */
    private fun bindPlanCalories() {
        val plan = PlanRules.evaluate(profile = currentProfile())
        binding.planBmrValue.text = plan.bmr.toString()
        binding.planTdeeValue.text = plan.tdee.toString()
        binding.planBudgetValue.text = plan.dailyBudgetKcal.toString()
        binding.planProteinLegend.text = getString(R.string.guide_step_plan_protein_ratio, plan.proteinPercent)
        binding.planCarbLegend.text = getString(R.string.guide_step_plan_carb_ratio, plan.carbPercent)
        binding.planFatLegend.text = getString(R.string.guide_step_plan_fat_ratio, plan.fatPercent)
        binding.planMacroDonut.bind(
            carbRatio = plan.carbPercent / 100f,
            proteinRatio = plan.proteinPercent / 100f,
            fatRatio = plan.fatPercent / 100f,
        )
    }

    // 绑定计划目标：体重 + 周期天数 + 目标分数 + 评语
    private fun bindPlanGoal() {
        // Cycle days, score and the reasonable flag all come from one evaluation of the current
        // profile, so the card's texts stay consistent.
        val result = PlanRules.evaluate(currentProfile())

        binding.planGoalWeight.text = getString(
            R.string.guide_step_plan_goal_weight,
            formatKgLabel(selectedWeight),
            formatKgLabel(selectedTargetWeight)
        )
        binding.planGoalCycle.text = getString(R.string.guide_step_plan_goal_cycle, result.totalDays)
        binding.planGoalScore.text = result.goalScore.toString()
        binding.planGoalAdvice.setText(
            if (result.goalReasonable) R.string.guide_step_plan_goal_advice_ok
            else R.string.guide_step_plan_goal_advice_hard
        )
    }

    private fun formatKgLabel(kg: Float): String {
        // Rounds to one decimal, then prints an integer when the decimal part is near zero: 54.04
        // becomes 540 / 10 = 54.0, shown as "54"; 54.26 becomes 54.3 and uses the decimal string.
        val rounded = (kotlin.math.round(kg * 10f)) / 10f
        return if (kotlin.math.abs(rounded - rounded.toInt()) < 0.05f) {
            getString(R.string.guide_step_plan_kg, rounded.toInt())
        } else {
            getString(R.string.guide_step_plan_kg_decimal, rounded)
        }
    }

    // 开始或重新开始计划页的进度动画
    private fun startPlanProgress() {
        planAnimator?.cancel()
        stopPlanLoading()
        mainHandler.removeCallbacks(showExclusivePlanAction)
        // A sentinel no computed index can equal, so the next updatePlanStepStates(0) always
        // redraws rows and cards.
        planDisplayedAnalyzingIndex = Int.MIN_VALUE
        planDisplayedResultIndex = Int.MIN_VALUE

        binding.planProgressBar.progress = 0
        binding.planProgressText.text = getString(R.string.guide_step_plan_progress, 0)
        updatePlanStepStates(0)

        val animator = ValueAnimator.ofInt(0, 100).apply {
            // 总时长约 4.2s
            duration = PLAN_PROGRESS_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val value = anim.animatedValue as Int
                binding.planProgressBar.progress = value
                binding.planProgressText.text = getString(R.string.guide_step_plan_progress, value)
                updatePlanStepStates(value)
            }
            // 进度正常完成且仍停留在计划页时，延迟执行后续动作
            addListener(object : AnimatorListenerAdapter() {
                // On Android, cancel() also fires onAnimationEnd afterwards, so this flag keeps a
                // cancelled run from posting the follow-up action.
                private var canceled = false

                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The follow-up runs only if the run finished on its own and guideStep is
                    // still 16.
                    if (!canceled && guideStep == STEP_PLAN) {
                        mainHandler.postDelayed(showExclusivePlanAction, 420)
                    }
                }
            })
        }
        animator.start()
        planAnimator = animator
    }

    private fun updatePlanStepStates(progress: Int) {
        // Every 25 points moves to the next of four steps: 60 gives index 2, so steps 0–1 are
        // done, 2 is analyzing and 3 is queued. 100 gives -1, which means all are done.
        val analyzingIndex = if (progress >= 100) -1 else progress / 25
        if (analyzingIndex == planDisplayedAnalyzingIndex) return
        planDisplayedAnalyzingIndex = analyzingIndex
        // The spinner is stopped before the rows are rebound, so a step that has just finished
        // never keeps spinning.
        stopPlanLoading()

        planStepItems().forEachIndexed { index, item ->
            when {
                progress >= 100 -> bindPlanStepDone(item)
                index < analyzingIndex -> bindPlanStepDone(item)
                index == analyzingIndex -> bindPlanStepAnalyzing(item)
                else -> bindPlanStepQueued(item)
            }
        }
        // Step count passed as completed: 0 for 0–24, up to 4 at 100.
        showPlanResultCard(if (progress >= 100) 4 else progress / 25)
    }

    private fun showPlanResultCard(completedCount: Int) {
        // Card by completed steps: 0–1 shows the BMI view, 2 the calorie view, 3 or more the goal
        // view. For example, progress 60 → 2 → calorie.
        val targetIndex = when {
            completedCount >= 3 -> 2
            completedCount >= 2 -> 1
            else -> 0
        }
        if (targetIndex == planDisplayedResultIndex) return
        planDisplayedResultIndex = targetIndex

        listOf(binding.planBmiAnalysisView, binding.planCalorieContainer, binding.planGoalContainer)
            .forEachIndexed { index, view ->
                view.animate().cancel()
                if (index == targetIndex) {
                    // Only a view that was hidden fades in over 280 ms; one already visible is
                    // left as it is.
                    if (view.visibility != View.VISIBLE) {
                        view.alpha = 0f
                        view.visibility = View.VISIBLE
                        view.animate().alpha(1f).setDuration(280).start()
                    }
                } else {
                    view.visibility = View.GONE
                    // Alpha is restored to full so a later direct show is not invisible.
                    view.alpha = 1f
                }
            }
    }

    private fun bindPlanStepDone(item: PlanStepItem) {
        item.indexView.visibility = View.GONE
        item.statusIcon.visibility = View.VISIBLE
        item.statusIcon.setImageResource(R.drawable.ic_finish_gougou)
        item.statusIcon.rotation = 0f
        item.titleView.setText(item.doneText)
    }

    private fun bindPlanStepAnalyzing(item: PlanStepItem) {
        item.indexView.visibility = View.GONE
        item.statusIcon.visibility = View.VISIBLE
        item.statusIcon.setImageResource(R.drawable.ic_circle_small_loading)
        item.titleView.setText(item.analyzingText)
        startPlanLoading(item.statusIcon)
    }

    private fun bindPlanStepQueued(item: PlanStepItem) {
        item.indexView.visibility = View.VISIBLE
        item.statusIcon.visibility = View.GONE
        item.statusIcon.rotation = 0f
        item.titleView.setText(item.analyzingText)
    }

    private fun startPlanLoading(target: ImageView) {
        // Keeps a spin that is already running on the same icon, so it does not jump back to 0°.
        if (planLoadingAnimator?.target == target && planLoadingAnimator?.isRunning == true) return
        stopPlanLoading()
        target.rotation = 0f
        // One full turn every 800 ms, linear and repeating until stopPlanLoading.
        planLoadingAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f).apply {
            duration = 800
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    private fun stopPlanLoading() {
        planLoadingAnimator?.cancel()
        (planLoadingAnimator?.target as? View)?.rotation = 0f
        planLoadingAnimator = null
    }

    /**
     * Builds a new list on each call; the order one to four is the index that updatePlanStepStates
     * compares against.
     */
    private fun planStepItems(): List<PlanStepItem> = listOf(
        PlanStepItem(binding.planStepOneIndex, binding.planStepOneStatusIcon, binding.planStepOneText, R.string.guide_step_plan_step_one, R.string.guide_step_plan_step_one_done),
        PlanStepItem(binding.planStepTwoIndex, binding.planStepTwoStatusIcon, binding.planStepTwoText, R.string.guide_step_plan_step_two, R.string.guide_step_plan_step_two_done),
        PlanStepItem(binding.planStepThreeIndex, binding.planStepThreeStatusIcon, binding.planStepThreeText, R.string.guide_step_plan_step_three, R.string.guide_step_plan_step_three_done),
        PlanStepItem(binding.planStepFourIndex, binding.planStepFourStatusIcon, binding.planStepFourText, R.string.guide_step_plan_step_four, R.string.guide_step_plan_step_four_done)
    )

    // 根据周期更新体重、周数、周变化率和目标日期文字
    private fun updateDurationTexts() {
        // 体重展示为斤
        binding.durationCurrentWeight.text = formatJin(selectedWeight * JIN_PER_KG)
        // Weights are stored in kg, so doubling converts them to jin.
        binding.durationTargetWeight.text = formatJin(selectedTargetWeight * JIN_PER_KG)

        // 周数
        binding.durationWeeksText.text = getString(R.string.guide_step_duration_weeks, selectedWeeks)

        // 周变化率：总变化斤数 / 周数；增重为正、减重为负
        binding.durationRateText.text = formatWeeklyRate()

        // 目标日期 = 当前日期 + 周数 * 7
        val cal = Calendar.getInstance()
        // Goal date is today plus weeks × 7 days; 2 weeks lands 14 days ahead and is shown as
        // month and day.
        cal.add(Calendar.DAY_OF_YEAR, selectedWeeks * 7)
        binding.durationGoalDate.text = GOAL_DATE_FORMAT.format(cal.time)
    }

    private fun formatJin(jin: Float): String {
        // Same rounding as formatKgLabel: 108.0 shows "108", while 108.6 keeps one decimal.
        val rounded = (kotlin.math.round(jin * 10f)) / 10f
        return if (kotlin.math.abs(rounded - rounded.toInt()) < 0.05f) {
            getString(R.string.guide_step_duration_jin_int, rounded.toInt())
        } else {
            getString(R.string.guide_step_duration_jin_decimal, rounded)
        }
    }

    private fun formatWeeklyRate(): String {
        // Example: 54 → 50 kg over 2 weeks gives (50 − 54) × 2 = −8 jin, or −4 per week. This
        // relies on selectedWeeks being positive.
        val totalChangeJin = (selectedTargetWeight - selectedWeight) * JIN_PER_KG
        val perWeek = totalChangeJin / selectedWeeks
        return when {
            // Changes within ±0.05 jin per week count as no change.
            perWeek > 0.05f -> getString(R.string.guide_step_duration_rate_gain, perWeek)
            perWeek < -0.05f -> getString(R.string.guide_step_duration_rate, perWeek)
            else -> getString(R.string.guide_step_duration_rate_zero)
        }
    }

    // 更新目标体重文字
    private fun updateTargetWeightText() {
        // Always shows one decimal (54 → "54.0") in the default locale.
        binding.targetWeightValueText.text = String.format("%.1f", selectedTargetWeight)
    }

    // 切换所选目标
    private fun selectGoal(goal: Int) {
        selectedGoal = goal
        updateGoalOptions()
    }

    private fun updateGoalOptions() {
        // Goal codes map to options: 1 lose, 2 gain, 3 keep; exactly one is marked selected, or
        // none for any other value.
        updateGoalOption(binding.goalLoseOption, binding.goalLoseText, binding.goalLoseSelected, selectedGoal == GOAL_LOSE)
        updateGoalOption(binding.goalGainOption, binding.goalGainText, binding.goalGainSelected, selectedGoal == GOAL_GAIN)
        updateGoalOption(binding.goalKeepOption, binding.goalKeepText, binding.goalKeepSelected, selectedGoal == GOAL_KEEP)
    }

    /**
     * Shows a goal option as selected or not, using the same two backgrounds and colours as the
     * activity rows.
     */
    private fun updateGoalOption(
        container: FrameLayout,
        text: TextView,
        selectedIcon: ImageView,
        selected: Boolean
    ) {
        container.setBackgroundResource(
            if (selected) R.drawable.bg_guide_option_selected
            else R.drawable.bg_guide_option_normal
        )
        text.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.brand_primary else android.R.color.black
            )
        )
        selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }

    private fun selectActivityLevel(level: Int) {
        selectedActivityLevel = level
        updateActivityOptions()
    }

    /**
     * Repaints all five rows on each change, so exactly one row is highlighted when the level is 1
     * to 5.
     */
    private fun updateActivityOptions() {
        updateActivityOption(
            binding.activitySedentaryOption,
            binding.activitySedentaryTitle,
            binding.activitySedentaryDesc,
            binding.activitySedentarySelected,
            selectedActivityLevel == ACTIVITY_SEDENTARY
        )
        updateActivityOption(
            binding.activityLightOption,
            binding.activityLightTitle,
            binding.activityLightDesc,
            binding.activityLightSelected,
            selectedActivityLevel == ACTIVITY_LIGHT
        )
        updateActivityOption(
            binding.activityModerateOption,
            binding.activityModerateTitle,
            binding.activityModerateDesc,
            binding.activityModerateSelected,
            selectedActivityLevel == ACTIVITY_MODERATE
        )
        updateActivityOption(
            binding.activityHighOption,
            binding.activityHighTitle,
            binding.activityHighDesc,
            binding.activityHighSelected,
            selectedActivityLevel == ACTIVITY_HIGH
        )
        updateActivityOption(
            binding.activityExtremeOption,
            binding.activityExtremeTitle,
            binding.activityExtremeDesc,
            binding.activityExtremeSelected,
            selectedActivityLevel == ACTIVITY_EXTREME
        )
    }

    private fun updateActivityOption(
        container: LinearLayout,
        title: TextView,
        desc: TextView,
        selectedIcon: ImageView,
        selected: Boolean
    ) {
        // The background, the title and description colour, and the check icon visibility all
        // change together, so a row never looks half-selected.
        container.setBackgroundResource(
            if (selected) R.drawable.bg_guide_option_selected
            else R.drawable.bg_guide_option_normal
        )
        val color = ContextCompat.getColor(
            this,
            if (selected) R.color.brand_primary else android.R.color.black
        )
        title.setTextColor(color)
        desc.setTextColor(color)
        selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }

    // Crops to the visible (alpha > 20) pixels, keeping an 8% padding around them
    private fun trimTransparentArea(bitmap: Bitmap): Bitmap {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // A bitmap without an alpha channel has no transparent area to trim, so it is returned
        // unchanged.
        if (!bitmap.hasAlpha()) return bitmap

        var minX = bitmapWidth
        var minY = bitmapHeight
        var maxX = -1
        var maxY = -1
        val pixels = IntArray(bitmapWidth * bitmapHeight)
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
        for (y in 0 until bitmapHeight) {
            for (x in 0 until bitmapWidth) {
                val alpha = Color.alpha(pixels[y * bitmapWidth + x])
                if (alpha > TRIM_ALPHA_THRESHOLD) {
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }
        // No pixel passed the alpha test, because maxX is still -1 while minX is the width, so the
        // original bitmap is returned.
        if (maxX < minX || maxY < minY) return bitmap

        // Padding is 8% of the larger side of the visible box. For a box spanning x 100..499 and y
        // 200..399, the padding is 400 × 0.08 = 32, which gives a crop from (68,168) to (531,431),
        // that is, 464 × 264 pixels. Each edge is clamped to the bitmap bounds.
        val minSize = (maxOf(maxX - minX + 1, maxY - minY + 1) * 0.08f).toInt()
        minX = (minX - minSize).coerceAtLeast(0)
        minY = (minY - minSize).coerceAtLeast(0)
        maxX = (maxX + minSize).coerceAtMost(bitmap.width - 1)
        maxY = (maxY + minSize).coerceAtMost(bitmap.height - 1)
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
    }

    private fun finishGuide() {
        // Completion is saved before any navigation, so every branch below counts the guide as
        // done.
        GuidePreference.markFirstGuideCompleted(this)
        if (VipAccess.isVip()) {
            MainActivity.start(this, true)
        } else if (!AppRemoteConfig.showOnboardingPay()) {
            // 关付费：引导完直接进主页
            MainActivity.start(this, true)
        } else if (usesInlineGuidePayment()) {
            // The goods id is trimmed. A null or blank id is passed on as null, so the main screen
            // gets no preselected plan.
            val goodsId = AppRemoteConfig.orderYdOrNull(VipPlanItem::class.java)?.goodsId?.trim()
            MainActivity.startFromGuide(
                this,
                openRecharge = true,
                preferredProductId = goodsId.takeIf { !it.isNullOrBlank() }
            )
        } else {
            GuideVipActivity.start(this, clearTask = true)
        }
        // Runs after every branch, so the guide is always removed from the back stack.
        finish()
    }

    private fun startFoodAnimation() {
        // Removing any queued switcher before posting keeps repeated calls from starting a second
        // loop. The first switch comes 1200 ms later.
        mainHandler.removeCallbacks(foodSwitcher)
        mainHandler.postDelayed(foodSwitcher, FIRST_FOOD_STAY_MS)
    }

    private fun stopFoodAnimation() {
        mainHandler.removeCallbacks(foodSwitcher)
        // Cancels a crossfade that is still running, so no alpha change continues after the stop.
        foodAnimator?.cancel()
        foodAnimator = null
    }

    private fun switchFood() {
       val current = currentFoodView()
        val next = nextFoodView()
        // Steps through the images cyclically. With four images, index 3 wraps to 0.
        foodIndex = (foodIndex + 1) % foodImages.size
        next.setImageResource(foodImages[foodIndex])
        // The incoming view starts fully transparent so it fades in over the outgoing one. The 650
        // ms fade ends well before the next 1800 ms tick.
        next.alpha = 0f
        // Cancelling the previous crossfade first stops two AnimatorSets from driving the same
        // views' alpha.
        foodAnimator?.cancel()
        foodAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(current, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(next, "alpha", 0f, 1f)
            )
            duration = FOOD_FADE_DURATION_MS
            start()
        }
        showingPrimary = !showingPrimary
    }

    private fun currentFoodView(): ImageView {
        return if (showingPrimary) binding.foodPrimary else binding.foodSecondary
    }

    private fun nextFoodView(): ImageView {
        return if (showingPrimary) binding.foodSecondary else binding.foodPrimary
    }

    private fun View.bottomMargin(): Int {
        // Returns 0 when the view's layout params carry no margins.
        return (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    }

    private fun View.updateBottomMargin(bottomMargin: Int) {
       // Does nothing when the params carry no margins. The params are only reassigned when the
       // value actually changes, since reassigning requests a new layout.
       val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (params.bottomMargin != bottomMargin) {
            params.bottomMargin = bottomMargin
            layoutParams = params
        }
    }

    override fun needTitleBar(): Boolean = false

    override fun onDestroy() {
        // The counter is bumped before any teardown step.
        guideFreezeGeneration++
        planAnimator?.cancel()
        planAnimator = null
        recipeGeneratingAnimator?.cancel()
        recipeGeneratingAnimator = null
        binding.guideResultBackdrop.animate().cancel()
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingTip.animate().cancel()
        // Any exception from clearing the Glide load is swallowed, so the remaining cleanup and
        // super.onDestroy still run.
        runCatching {
            Glide.with(this@GuideActivity).clear(binding.frozenVideoFrame)
        }
        stopPlanLoading()
        // Removes the pending plan runnable so it cannot fire after the activity is destroyed.
        mainHandler.removeCallbacks(showExclusivePlanAction)
        super.onDestroy()
        }

    /**
     * Groups the index, status icon and title views of one plan step with two Int values named for
     * its analyzing and done states.
     */
    private data class PlanStepItem(
        val indexView: TextView,
        val statusIcon: ImageView,
        val titleView: TextView,
        val analyzingText: Int,
        val doneText: Int
    )
}
