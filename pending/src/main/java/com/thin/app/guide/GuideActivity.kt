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

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import com.thin.app.R
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.home.CustomRecipePayload
import com.thin.app.home.RecipeRepository
import com.thin.app.plan.PlanRepository
import com.thin.app.startup.StartupRepository
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Deferred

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
    private var selectedActivityLevel = 1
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
    private var recognizedFoodDeferred: Deferred<Bitmap?>? = null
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

}
