/*
 * Shows the outcome of food recognition for one of three inputs: a cutout photo, free text, or a
 * food library item serialized to JSON. It then animates from a scanning screen to an editable
 * result card that can be saved. initData picks the input path and either asks
 * FoodRecognizeViewModel to recognize or seeds it with a ready result. Each uiState emission is
 * rendered and then passed to tryShowResult, or to ensureTextResultBitmap in text and library
 * modes. showResult fires once the state is ready and a bitmap is loaded, and it hands off to
 * playFoodMoveToResult, which moves the food image into the card and staggers the details in. The
 * flags showingResult and closingResult gate the overridden finish, which swaps a plain close for
 * collapse animations, while recognizingEffectGeneration makes stale scan animations ignore their
 * end actions.
 */
package com.thin.app.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityFoodRecognizeBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.PhoneBindGate
import com.thin.app.recharge.RechargeActivity
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus

class FoodRecognizeActivity : BaseMVVMActivity<ActivityFoodRecognizeBinding, FoodRecognizeViewModel>() {

    companion object {
        /**
         * Public keys let callers build intents themselves; the library key below is private, so
         * only intentForLibrary produces a library item.
         */
        const val EXTRA_CUTOUT_PATH = "extra_cutout_path"
        const val EXTRA_ORIGINAL_PATH = "extra_original_path"
        const val EXTRA_TEXT_CONTENT = "extra_text_content"
        const val EXTRA_RECORD_DATE = "extra_record_date"
        private const val EXTRA_LIBRARY_ITEM = "extra_library_item"
        /**
         * All durations are in milliseconds. Worked example: detail view index 6 of the seven
         * starts at 720 + 6 × 48 = 1008 ms after the move begins and ends at 1288 ms.
         */
        private const val FOOD_MOVE_DURATION_MS = 420L
        private const val RECOGNIZING_FOOD_ENTER_DURATION_MS = 700L
        private const val RESULT_CALORIE_LAYER_DURATION_MS = 620L
        private const val RESULT_CALORIE_LAYER_DELAY_MS = 120L
        private const val RESULT_STATUS_EXIT_DELAY_MS = 460L
        private const val RESULT_STATUS_EXIT_DURATION_MS = 180L
        private const val RESULT_CONTENT_START_DELAY_MS = 720L
        private const val RESULT_CONTENT_STAGGER_MS = 48L
        private const val RESULT_CONTENT_DURATION_MS = 280L
        /**
         * Converted with the screen density before use, so at density 3 the reveal and collapse
         * offset is 36 px.
         */
        private const val RESULT_CONTENT_OFFSET_DP = 12f
        private const val RESULT_COLLAPSE_CONTENT_DURATION_MS = 180L
        /**
         * With seven detail views, the last collapse fade starts at 6 × 14 = 84 ms and ends at 264
         * ms, inside the 320 ms frame and container collapse.
         */
        private const val RESULT_COLLAPSE_STAGGER_MS = 14L
        private const val RESULT_COLLAPSE_DURATION_MS = 320L

        fun intent(
            context: Context,
            cutoutPath: String,
            originalPath: String? = null,
            recordDate: String? = null
        ): Intent {
            // A null originalPath is still written; initData treats a missing or blank original
            // path as absent and falls back to the cutout path.
            val intent = Intent(context, FoodRecognizeActivity::class.java)
                .putExtra(EXTRA_CUTOUT_PATH, cutoutPath)
                .putExtra(EXTRA_ORIGINAL_PATH, originalPath)
            // The record date is added only when non-blank, so viewModel.preferredRecordDate
            // otherwise receives null.
            if (!recordDate.isNullOrBlank()) intent.putExtra(EXTRA_RECORD_DATE, recordDate)
            return intent
        }

        /**
         * Text mode is detected only by the presence of this key. A blank content string therefore
         * still counts as text mode, reaches the cutout check in initData, finds no path, toasts
         * and finishes.
         */
        fun intentForText(context: Context, content: String, recordDate: String? = null): Intent {
            val intent = Intent(context, FoodRecognizeActivity::class.java)
                .putExtra(EXTRA_TEXT_CONTENT, content)
            if (!recordDate.isNullOrBlank()) intent.putExtra(EXTRA_RECORD_DATE, recordDate)
            return intent
        }

        /**
         * The item travels as Gson JSON; initData decodes it and finishes with a toast if decoding
         * yields nothing.
         */
        fun intentForLibrary(context: Context, item: FoodLibraryItem, recordDate: String? = null): Intent {
            val intent = Intent(context, FoodRecognizeActivity::class.java)
                .putExtra(EXTRA_LIBRARY_ITEM, Gson().toJson(item))
            if (!recordDate.isNullOrBlank()) intent.putExtra(EXTRA_RECORD_DATE, recordDate)
            return intent
        }
    }

    /**
     * Both mode getters are re-evaluated from the intent on every access rather than cached.
     */
    private val isTextRecognition: Boolean get() = intent.hasExtra(EXTRA_TEXT_CONTENT)
    private val isLibraryResult: Boolean get() = intent.hasExtra(EXTRA_LIBRARY_ITEM)
    /**
     * Becomes true when showResult starts or when a text or library bitmap is bound, and is
     * cleared only in finishImmediately. It gates back handling, finish, renderResult and
     * tryShowResult.
     */
    private var showingResult: Boolean = false
    /**
     * Once set, every later finish() call returns at once, so a running collapse or success exit
     * is not restarted.
     */
    private var closingResult: Boolean = false
    /**
     * Incremented by each showRecognizingEffect call; an enter animation's end action compares its
     * captured value with this one.
     */
    private var recognizingEffectGeneration = 0
    /**
     * One bitmap is shared by the scan layer, the result card and the scan image shown again after
     * a NotVip event.
     */
    private var recognizedBitmap: Bitmap? = null
    /**
     * Prevents a second decode from starting while one is in flight, since every state emission
     * calls ensureTextResultBitmap.
     */
    private var loadingTextResultImage: Boolean = false
    /**
     * Set by a VIP-required signal in photo mode. showRecognizingEffect then shows the image statically,
     * the ring callback skips tryShowResult, and onResume does not replay the scan.
     */
    private var awaitingVip: Boolean = false
    /**
     * While set, onStop finishes the activity without an animation.
     */
    private var leavingForRecharge: Boolean = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityFoodRecognizeBinding = ActivityFoodRecognizeBinding.inflate(inflater)

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(
            isTransparent = true,
            isLightStatusBar = true
        )
    }

    /**
     * Text and library modes flag the view model this way; these are the same modes whose saved
     * results finish() collapses back toward a home destination.
     */
    override fun onViewModelReady(viewModel: FoodRecognizeViewModel, savedInstanceState: Bundle?) {
        if (isTextRecognition || isLibraryResult) {
            viewModel.preparesHomeReturn = true
        }
    }

    override fun initObserves() {
        // Collection runs only while the activity is at least STARTED. Because uiState exposes a
        // current value, each restart renders from the latest state.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    renderResult(state)
                    // Text and library modes have no cutout path, so their bitmap must first be
                    // built from the state; photo mode already gets its bitmap from startRecognize
                    // or startWithReadyResult.
                    if (isTextRecognition || isLibraryResult) {
                        ensureTextResultBitmap(state)
                    } else {
                        tryShowResult()
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.vipRequired.collect {
                    // Text mode leaves for recharge straight away; leavingForRecharge stays true,
                    // so later signals never start a second recharge screen. Photo mode stops the
                    // scan in a waiting state and shows the VIP actions.
                    if (isTextRecognition) {
                        if (leavingForRecharge) return@collect
                        leavingForRecharge = true
                        RechargeActivity.start(this@FoodRecognizeActivity)
                        overridePendingTransition(0, 0)
                        return@collect
                    }
                    awaitingVip = true
                    recognizingEffectGeneration++
                    binding.recognizingFoodImage.animate().cancel()
                    binding.recognizingRing.stopScanning()
                    binding.recognizingRing.visibility = View.INVISIBLE
                    binding.recognizingTip.visibility = View.GONE
                    binding.vipActions.root.visibility = View.VISIBLE
                    binding.vipActions.root.bringToFront()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // While a result is showing, back is routed into the overridden finish so the card
        // collapses instead of closing abruptly; otherwise it is reported as not handled.
        addBackPressedHandler {
            if (showingResult) {
                finish()
                true
            } else {
                false
            }
        }
        applyWindowInsets()
        binding.resultCalorieView.setNumberTypeface(ResourcesCompat.getFont(this, R.font.fredoka_one_regular))
        binding.resultContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.VISIBLE
        // Text and library modes have no scanning phase, so the scan layer is hidden and the
        // backdrop takes the result background colour.
        if (isTextRecognition || isLibraryResult) {
            binding.recognizingContainer.visibility = View.GONE
            binding.recognizingBackdrop.setBackgroundResource(R.color.food_result_bg)
            binding.recognizingTopBg.visibility = View.GONE
        }
    }

    override fun initViewClicks() {
        // Opens recharge without finishing; the close and retry actions both leave through
        // returnToCameraFromVip.
        binding.vipActions.vipConfirm.setDebouncedClickListener { RechargeActivity.start(this) }
        binding.vipActions.vipClose.setDebouncedClickListener { returnToCameraFromVip() }
        binding.vipActions.vipRetry.setDebouncedClickListener { returnToCameraFromVip() }
        binding.resultNameRow.setDebouncedClickListener { showResultEditor() }
        binding.resultPercentEdit.setDebouncedClickListener { showResultEditor() }
        binding.recordTimeTile.setDebouncedClickListener { showResultEditor() }
        binding.mealTypeTile.setDebouncedClickListener { showResultEditor() }
        binding.cancelButton.setDebouncedClickListener { finish() }
        // A successful save finishes through the view model; a failure shows its message.
        binding.confirmButton.setDebouncedClickListener { viewModel.save() }
        binding.noteButton.setDebouncedClickListener { showCorrection() }
    }

    override fun initData() {
        // The preferred date is set before any recognize or seed call, so every path sees it.
        viewModel.setPreferredRecordDate(intent.getStringExtra(EXTRA_RECORD_DATE))
        if (isLibraryResult) {
            // Library mode checks VIP access locally, before decoding, and leaves for recharge
            // when it is missing.
            if (!VipAccess.isVip()) {
                RechargeActivity.start(this)
                finish()
                return
            }
            // runCatching absorbs malformed JSON; a decode that yields null and a decode that
            // throws both end in the toast-and-finish branch below.
            val item = runCatching {
                Gson().fromJson(intent.getStringExtra(EXTRA_LIBRARY_ITEM), FoodLibraryItem::class.java)
            }.getOrNull()
            if (item == null) {
                toast(getString(R.string.food_result_recognize_failed))
                finish()
                return
            }
            val now = Calendar.getInstance()
            // The record id is cleared so saving creates a new record. The time is now and the
            // meal type comes from the current hour, so 19:30 gives FoodMealType.fromHour(19); the
            // preferred date is applied last.
            viewModel.seedLibraryItem(
                item.toUiState().copy(
                    recordId = null,
                    recordTime = now,
                    mealType = FoodMealType.fromHour(now.get(Calendar.HOUR_OF_DAY))
                ).withPreferredRecordDate(intent.getStringExtra(EXTRA_RECORD_DATE))
            )
            return
        }
        // When the gate intercepts, this pass stops. Its trailing callback calls initData again
        // and cancelling finishes, so the code below runs only once the gate lets it through.
        if (PhoneBindGate.require(this, onCancel = { finish() }) { initData() }) return
        val textContent = intent.getStringExtra(EXTRA_TEXT_CONTENT)?.trim().orEmpty()
        if (textContent.isNotBlank()) {
            // A pending result from FoodRecognizeBootstrap, if any, is seeded instead of sending a
            // new text request.
            FoodRecognizeBootstrap.take()?.let { viewModel.seedRecognized(it) }
                ?: viewModel.recognizeText(textContent)
            return
        }
        val cutoutPath = intent.getStringExtra(EXTRA_CUTOUT_PATH)
        if (cutoutPath.isNullOrBlank()) {
            toast(getString(R.string.food_result_image_invalid))
            finish()
            return
        }
        // A missing or blank original path falls back to the cutout, so recognition always
        // receives two paths.
        val originalPath = intent.getStringExtra(EXTRA_ORIGINAL_PATH)?.takeIf { it.isNotBlank() } ?: cutoutPath
        FoodRecognizeBootstrap.take()?.let {
            viewModel.seedRecognized(it)
            binding.recognizingContainer.visibility = View.GONE
            // Posted so the views have been laid out before the bitmap is placed and the result
            // animation measures positions.
            binding.root.post { startWithReadyResult(cutoutPath) }
            return
        }
        viewModel.recognize(originalPath, cutoutPath)
        // Recognition starts right away while the bitmap decodes; whichever of the two finishes
        // last passes the checks in tryShowResult.
        binding.root.post { startRecognize(cutoutPath) }
    }

    /**
     * Text mode simply closes; the other modes reopen the camera with the same record date before
     * finishing.
     */
    private fun returnToCameraFromVip() {
        if (isTextRecognition) {
            finish()
            return
        }
        startActivity(FoodCameraActivity.intent(this, intent.getStringExtra(EXTRA_RECORD_DATE)))
        finish()
    }

    /**
     * Called on every state emission. It forwards to tryShowResult when a bitmap already exists, a
     * decode is running or the state is not ready; otherwise it builds the bitmap once on the IO
     * dispatcher. Library images are used as they are, while text images go through sticker
     * preparation.
     */
    private fun ensureTextResultBitmap(state: FoodRecognizeUiState) {
        if (recognizedBitmap != null || loadingTextResultImage || !state.ready) {
            tryShowResult()
            return
        }
        loadingTextResultImage = true
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) { textResultBitmap(this@FoodRecognizeActivity, state) }
                ?.let { if (isLibraryResult) it else FoodImageHelper.prepareFoodStickerForDisplay(it) }
            loadingTextResultImage = false
            // The activity may have finished while the decode ran, and then the bitmap is dropped.
            if (isFinishing || isDestroyed) return@launch
            if (bitmap == null) {
                toast(getString(R.string.food_result_image_invalid))
                finish()
                return@launch
            }
            recognizedBitmap = bitmap
            // This path sets showingResult directly and shows the card without the move animation;
            // renderResult can fill the fields now that the container is visible.
            showingResult = true
            binding.recognizingContainer.visibility = View.GONE
            binding.resultContainer.visibility = View.VISIBLE
            binding.resultFoodImage.setImageBitmap(bitmap)
            renderResult(state)
        }
    }

    /**
     * Returning to the foreground replays the scan animation only while still waiting for a result
     * and not waiting on VIP.
     */
    override fun onResume() {
        super.onResume()
        if (!awaitingVip && !showingResult && !viewModel.uiState.value.ready) {
            recognizedBitmap?.let { showRecognizingEffect(it) }
        }
    }

    /**
     * Used when a ready result was seeded: the cutout is decoded off the main thread and shown
     * without the scanning wait.
     */
    private fun startWithReadyResult(cutoutPath: String) {
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.Default) { cutoutBitmap(cutoutPath) }
            if (isFinishing || isDestroyed) return@launch
            if (bitmap == null) {
                toast(getString(R.string.food_result_image_invalid))
                finish()
                return@launch
            }
            recognizedBitmap = bitmap
            showResultDirect(bitmap)
        }
    }

    /**
     * Decodes the cutout, starts the scan animation and then checks whether recognition has
     * already finished.
     */
    private fun startRecognize(cutoutPath: String) {
        lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.Default) { cutoutBitmap(cutoutPath) }
            if (isFinishing || isDestroyed) return@launch
            if (bitmap == null) {
                toast(getString(R.string.food_result_image_invalid))
                finish()
                return@launch
            }
            recognizedBitmap = bitmap
            showRecognizingEffect(bitmap)
            tryShowResult()
        }
    }

    /**
     * Puts the scan layer into its resting state, fully opaque, unmoved and with the ring hidden,
     * so the move in showResult starts from the scan position. showResult is posted to the next
     * animation frame so these values are applied first.
     */
    private fun showResultDirect(bitmap: Bitmap) {
        if (showingResult) return
        binding.recognizingRing.stopScanning()
        binding.resultContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.VISIBLE
        binding.recognizingBackdrop.alpha = 1f
        binding.recognizingTopBg.alpha = 1f
        binding.recognizingTip.alpha = 1f
        binding.recognizingRing.alpha = 1f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.recognizingFoodContainer.visibility = View.VISIBLE
        binding.recognizingFoodContainer.translationX = 0f
        binding.recognizingFoodContainer.translationY = 0f
        binding.recognizingFoodContainer.scaleX = 1f
        binding.recognizingFoodContainer.scaleY = 1f
        binding.recognizingFoodImage.setImageBitmap(bitmap)
        binding.recognizingFoodImage.alpha = 1f
        binding.recognizingFoodImage.translationY = 0f

        binding.root.postOnAnimation {
            if (!isFinishing && !isDestroyed) {
                showResult(bitmap)
            }
        }
    }

    /**
     * During the VIP wait the image is only set in place. Otherwise the image rises 38 dp while
     * fading in, and the ring mask starts at the end.
     */
    private fun showRecognizingEffect(bitmap: Bitmap) {
        if (awaitingVip) {
            binding.recognizingFoodImage.setImageBitmap(bitmap)
            binding.recognizingFoodImage.alpha = 1f
            binding.recognizingFoodImage.translationY = 0f
            return
        }
        // Example: if the effect started as generation 1 and onResume starts generation 2 before
        // the 700 ms enter ends, generation 1's end action sees 1 ≠ 2 and does nothing.
        val generation = ++recognizingEffectGeneration
        binding.resultContainer.visibility = View.GONE
        binding.recognizingContainer.visibility = View.VISIBLE
        binding.recognizingBackdrop.alpha = 1f
        binding.recognizingFoodContainer.visibility = View.VISIBLE
        binding.recognizingFoodImage.animate().cancel()
        binding.recognizingFoodImage.setImageBitmap(bitmap)
        binding.recognizingFoodImage.alpha = 0f
        binding.recognizingFoodImage.scaleX = 1f
        binding.recognizingFoodImage.scaleY = 1f
        // Start offset in pixels, for example 38 × 2.75 = 104.5 px at density 2.75.
        binding.recognizingFoodImage.translationY = resources.displayMetrics.density * 38f
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.recognizingFoodImage.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(RECOGNIZING_FOOD_ENTER_DURATION_MS)
            .setInterpolator(OvershootInterpolator(0.85f))
            .withEndAction {
                // Skip if a newer effect has started or the result is already shown
                if (generation == recognizingEffectGeneration && !showingResult) {
                    // The ring gets the bitmap as its mask; its callback then tries to show the
                    // result unless a VIP wait has begun in the meantime.
                    binding.recognizingRing.setMaskBitmap(bitmap) {
                        if (!awaitingVip) tryShowResult()
                    }
                }
            }
            .start()
    }

    /**
     * The state collector, the ring callback and the decode paths can all reach this point; the
     * guard makes the first call the only one that runs.
     */
    private fun showResult(bitmap: Bitmap) {
        if (showingResult) return
        showingResult = true
        binding.recognizingRing.stopScanning()
        binding.recognizingRing.animate().cancel()
        binding.recognizingTip.animate().cancel()
        binding.recognizingTopBg.animate().cancel()
        // Pending scan fades are cancelled before the exit fades start, so the two do not fight
        // over alpha.
        binding.recognizingBackdrop.animate().cancel()
        binding.recognizingRing.animate()
            .alpha(0f)
            .setDuration(180L)
            .start()
        binding.recognizingTopBg.animate()
            .alpha(0f)
            .setDuration(220L)
            .start()
        binding.recognizingBackdrop.animate()
            .alpha(0f)
            .setDuration(280L)
            .start()
        binding.resultFoodImage.setImageBitmap(bitmap)
        binding.resultFoodImage.alpha = 0f
        binding.resultCalorieView.alpha = 0f
        // showingResult was set above, so renderResult now fills the card instead of returning
        // early.
        renderResult(viewModel.uiState.value)
        prepareResultDetailsReveal()
        // Keeps the scan layer above the card so the moving food image is drawn over the result.
        binding.recognizingContainer.bringToFront()
        // Posted so the result image has been laid out and its screen position and width are valid
        // to measure.
        binding.resultFoodImage.post { playFoodMoveToResult() }
    }

    /**
     * Moves the scan image onto the result image slot. Only the vertical distance is animated and
     * X is untouched; for example, from y = 900 to y = 400 with widths 600 and 300, the move is
     * −500 px at scale 0.5.
     */
    private fun playFoodMoveToResult() {
        val fromLocation = IntArray(2)
        val toLocation = IntArray(2)
        binding.recognizingFoodImage.getLocationOnScreen(fromLocation)
        binding.resultFoodImage.getLocationOnScreen(toLocation)
        val translationY = (toLocation[1] - fromLocation[1]).toFloat()
        // coerceAtLeast(1f) keeps the divisor nonzero if the scan image has no width yet.
        val scale = binding.resultFoodImage.width / binding.recognizingFoodImage.width.toFloat().coerceAtLeast(1f)

        binding.recognizingFoodContainer.animate()
            .translationY(translationY)
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(FOOD_MOVE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.6f))
            .withEndAction {
                // When the move ends, the real result image appears, the moving copy is hidden,
                // the calorie badge pops in and the overlay fades out.
                if (!isFinishing && !isDestroyed) {
                    binding.resultFoodImage.alpha = 1f
                    binding.recognizingFoodContainer.visibility = View.INVISIBLE
                    playResultCalorieAnimation()
                    finishRecognizingOverlay()
                }
            }
            .start()
        // Starts in parallel with the move; the 720 ms start delay places the details after the
        // 420 ms move has finished.
        revealResultDetails()
    }

    /**
     * The tip waits 460 ms and fades for 180 ms, so the scan container is removed about 640 ms
     * after the move ends.
     */
    private fun finishRecognizingOverlay() {
        binding.recognizingTip.animate()
            .alpha(0f)
            .setStartDelay(RESULT_STATUS_EXIT_DELAY_MS)
            .setDuration(RESULT_STATUS_EXIT_DURATION_MS)
            .withEndAction {
                if (!isFinishing && !isDestroyed) {
                    binding.recognizingContainer.visibility = View.GONE
                }
            }
            .start()
    }

    /**
     * List order drives the stagger: top-down on reveal and reversed in collapseResultAndFinish.
     */
    private fun resultDetailViews(): List<View> = listOf(
        binding.resultNameRow,
        binding.nutritionContainer,
        binding.remainingCard,
        binding.recordTimeTile,
        binding.mealTypeTile,
        binding.adviceCard,
        binding.resultBottomBar
    )

    /**
     * The details are hidden and shifted down before the container becomes visible, so they do not
     * flash in their final place.
     */
    private fun prepareResultDetailsReveal() {
        val offset = resources.displayMetrics.density * RESULT_CONTENT_OFFSET_DP
        binding.resultContainer.animate().cancel()
        binding.resultContainer.alpha = 1f
        binding.resultContainer.visibility = View.VISIBLE
        resultDetailViews().forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.translationY = offset
        }
    }

    private fun revealResultDetails() {
        resultDetailViews().forEachIndexed { index, view ->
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
     * Maps the hour to one of six period labels by band (0–5, 6–8, 9–11, 12–13, 14–17, other) and
     * converts it to a 12-hour clock. For example, 18:05 falls in the last band with display hour
     * 6 and minute 5, and both 0 and 12 display as 12.
     */
    private fun formatRecordTime(value: java.util.Calendar): String {
        val hour = value.get(java.util.Calendar.HOUR_OF_DAY)
        val minute = value.get(java.util.Calendar.MINUTE)
        val period = when (hour) {
            in 0..5 -> "凌晨"
            in 6..8 -> "早上"
            in 9..11 -> "上午"
            in 12..13 -> "中午"
            in 14..17 -> "下午"
            else -> "晚上"
        }
        val displayHour = when {
            hour == 0 || hour == 12 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }
        return getString(R.string.food_result_time_value, period, displayHour, minute)
    }

    /**
     * Needs a ready state, a loaded bitmap and no result already on screen; whichever caller meets
     * all three first shows the result.
     */
    private fun tryShowResult() {
        if (showingResult || isFinishing || isDestroyed) return
        if (!viewModel.uiState.value.ready) return
        val bitmap = recognizedBitmap ?: return
        showResult(bitmap)
    }

    /**
     * The badge starts 16% larger and transparent, then settles after 120 ms with a slight
     * overshoot. A 2 dp translationZ and bringToFront keep it above the image.
     */
    private fun playResultCalorieAnimation() {
        binding.resultCalorieView.animate().cancel()
        binding.resultCalorieView.bringToFront()
        binding.resultCalorieView.alpha = 0f
        binding.resultCalorieView.scaleX = 1.16f
        binding.resultCalorieView.scaleY = 1.16f
        binding.resultCalorieView.translationZ = resources.displayMetrics.density * 2f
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
     * The checks run in order. A close already in progress is ignored, and so is a close while a
     * save runs and is not yet recorded. Without a visible result, or after destruction, the
     * activity closes normally; a saved text or library result collapses toward home, and
     * everything else uses the generic collapse.
     */
    override fun finish() {
        if (closingResult) return
        if (showingResult && viewModel.uiState.value.saving && !viewModel.savedToDiary) return
        if (!showingResult || isDestroyed) {
            super.finish()
            return
        }
        if ((isTextRecognition || isLibraryResult) && viewModel.savedToDiary) {
            collapseSavedResultToHome()
        } else {
            collapseResultAndFinish()
        }
    }

    /**
     * Disables the buttons and waits up to 9 s for the home destination. If none arrives, it posts
     * DietChangedEvent and falls back to the generic collapse, passing alreadyClosing because the
     * flag is already set.
     */
    private fun collapseSavedResultToHome() {
        closingResult = true
        binding.confirmButton.isEnabled = false
        binding.cancelButton.isEnabled = false
        lifecycleScope.launch {
            val destination = withTimeoutOrNull(9_000) { findDestination(this@FoodRecognizeActivity) }
            if (destination == null) {
                EventBus.getDefault().post(DietChangedEvent())
                collapseResultAndFinish(alreadyClosing = true)
                return@launch
            }
            val offset = resources.displayMetrics.density * RESULT_CONTENT_OFFSET_DP
            // The first child of the food frame fades out with the details here, in forward order.
            val detailViews = resultDetailViews() + binding.resultFoodFrame.getChildAt(0)
            detailViews.forEachIndexed { index, view ->
                view.animate().cancel()
                view.animate()
                    .alpha(0f)
                    .translationY(offset)
                    .setStartDelay(index * RESULT_COLLAPSE_STAGGER_MS)
                    .setDuration(RESULT_COLLAPSE_CONTENT_DURATION_MS)
                    .setInterpolator(DecelerateInterpolator(1.4f))
                    .start()
            }
            // The return transition starts once the 180 ms content fade has finished, and it ends
            // the activity through finishImmediately.
            binding.root.postDelayed({
                FoodResultReturnTransition.play(
                    this@FoodRecognizeActivity,
                    binding.resultFoodImage,
                    binding.resultCalorieView,
                    destination
                ) { finishImmediately() }
            }, RESULT_COLLAPSE_CONTENT_DURATION_MS)
        }
    }

    /**
     * The details fade bottom-up while the badge shrinks and the food frame drops and fades. The
     * activity ends only when the 320 ms container fade completes.
     */
    private fun collapseResultAndFinish(alreadyClosing: Boolean = false) {
        if (!alreadyClosing) closingResult = true
        val offset = resources.displayMetrics.density * RESULT_CONTENT_OFFSET_DP
        resultDetailViews().asReversed().forEachIndexed { index, view ->
            view.animate().cancel()
            view.animate()
                .alpha(0f)
                .translationY(offset)
                .setStartDelay(index * RESULT_COLLAPSE_STAGGER_MS)
                .setDuration(RESULT_COLLAPSE_CONTENT_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
        binding.resultCalorieView.animate().cancel()
        binding.resultCalorieView.animate()
            .alpha(0f)
            .scaleX(0.82f)
            .scaleY(0.82f)
            .setDuration(RESULT_COLLAPSE_CONTENT_DURATION_MS)
            .start()
        binding.resultFoodFrame.animate().cancel()
        // A centred pivot keeps the shrink centred. The drop is 36% of the root height, for
        // example 864 px on a 2400 px root.
        binding.resultFoodFrame.pivotX = binding.resultFoodFrame.width / 2f
        binding.resultFoodFrame.pivotY = binding.resultFoodFrame.height / 2f
        binding.resultFoodFrame.animate()
            .scaleX(0.42f)
            .scaleY(0.42f)
            .translationY(binding.root.height * 0.36f)
            .alpha(0.16f)
            .setDuration(RESULT_COLLAPSE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.8f))
            .start()
        binding.resultContainer.animate().cancel()
        binding.resultContainer.animate()
            .alpha(0f)
            .setDuration(RESULT_COLLAPSE_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .withEndAction { finishImmediately() }
            .start()
    }

    /**
     * Clears showingResult and calls the base finish directly, bypassing the override's checks,
     * with a fade-out exit.
     */
    private fun finishImmediately() {
        showingResult = false
        super.finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    /**
     * Does nothing until the result container is visible. The confirm and note buttons are enabled
     * only for a ready state that is not currently saving.
     */
    private fun renderResult(state: FoodRecognizeUiState) {
        if (!showingResult && binding.resultContainer.visibility != View.VISIBLE) return
        binding.resultFoodName.text = state.foodName
        binding.resultPercentText.text = getString(R.string.food_result_percent, state.percent)
        binding.resultCalorieView.setCalorie(state.displayKcal)
        binding.carbsText.text = getString(R.string.food_result_grams, state.displayCarbsG)
        binding.proteinText.text = getString(R.string.food_result_grams, state.displayProteinG)
        binding.fatText.text = getString(R.string.food_result_grams, state.displayFatG)
        binding.currentRemainingValue.text = getString(R.string.food_result_kcal_value, state.currentRemainingKcal)
        binding.afterRemainingValue.text = getString(R.string.food_result_kcal_value, state.afterRemainingKcal)
        binding.recordTimeValue.text = formatRecordTime(state.recordTime)
        binding.mealTypeValue.text = getString(state.mealType.labelRes)
        binding.adviceCard.visibility = if (state.hasAdviceContent) View.VISIBLE else View.GONE
        binding.adviceTitle.text = state.adviceTitle
        binding.adviceContent.text = state.adviceContent
        binding.tipContent.text = state.tipContent
        binding.confirmButton.isEnabled = state.ready && !state.saving
        binding.noteButton.isEnabled = state.ready && !state.saving
    }

    private fun showResultEditor() {
        // Edits go to the view model, and the new state returns through the uiState collector to
        // be rendered.
        ShowPopUtils.showFoodResultEdit(this, viewModel.uiState.value) { viewModel.applyEdit(it) }
    }

    private fun showCorrection() {
        ShowPopUtils.showFoodCorrection(this, viewModel.uiState.value) { viewModel.applyCorrection(it) }
    }

    /**
     * The base margins and paddings are captured once, so each inset dispatch adds the system bar
     * size to the original value instead of piling up. For example, a 24 px margin with a 48 px
     * nav bar stays at 72 px on every pass.
     */
    private fun applyWindowInsets() {
        val initialRecognizingBottomMargin = binding.recognizingTip.bottomMargin()
        val initialVipBottomMargin = binding.vipActions.root.bottomMargin()
        val initialCameraCutoutTopMargin = binding.recognizingFoodContainer.topMargin()
        val initialResultBottomPadding = binding.resultBottomBar.paddingBottom
        val initialResultTopPadding = binding.resultScroll.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.recognizingTip.updateBottomMargin(initialRecognizingBottomMargin + systemBars.bottom)
            binding.vipActions.root.updateBottomMargin(initialVipBottomMargin + systemBars.bottom)
            binding.recognizingFoodContainer.updateTopMargin(initialCameraCutoutTopMargin + systemBars.top)
            binding.resultBottomBar.setPadding(
                binding.resultBottomBar.paddingLeft,
                binding.resultBottomBar.paddingTop,
                binding.resultBottomBar.paddingRight,
                initialResultBottomPadding + systemBars.bottom
            )
            binding.resultScroll.setPadding(
                binding.resultScroll.paddingLeft,
                initialResultTopPadding + systemBars.top,
                binding.resultScroll.paddingRight,
                binding.resultScroll.paddingBottom
            )
            // The insets are returned unchanged, so child views still receive them.
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * Leaving for recharge closes this screen as soon as it is no longer visible, with no exit
     * animation.
     */
    override fun onStop() {
        super.onStop()
        if (leavingForRecharge && !isFinishing) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Cancels running animations and the ring scan before teardown so their end actions and frames
     * stop touching the views.
     */
    override fun onDestroy() {
        binding.recognizingFoodImage.animate().cancel()
        binding.recognizingFoodContainer.animate().cancel()
        binding.resultContainer.animate().cancel()
        binding.recognizingBackdrop.animate().cancel()
        resultDetailViews().forEach { it.animate().cancel() }
        binding.resultCalorieView.animate().cancel()
        binding.resultFoodFrame.animate().cancel()
        binding.recognizingRing.stopScanning()
        super.onDestroy()
    }

    // Margin helpers; views without margin layout params report 0 and are left unchanged
    private fun View.bottomMargin(): Int =
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

    private fun View.topMargin(): Int =
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

    /**
     * Writes only when the value changes; reassigning layoutParams is what makes the view lay out
     * again.
     */
    private fun View.updateBottomMargin(bottom: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null && params.bottomMargin != bottom) {
            params.bottomMargin = bottom
            layoutParams = params
        }
    }

    /**
     * Same pattern as updateBottomMargin, applied to the top margin.
     */
    private fun View.updateTopMargin(top: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null && params.topMargin != top) {
            params.topMargin = top
            layoutParams = params
        }
    }

    /**
     * The layout supplies its own top area and insets handling, so no base title bar is added.
     */
    override fun needTitleBar(): Boolean = false
}

/** Where the saved result's sticker flies back to on the home screen, if one is showing. */
private suspend fun findDestination(activity: FoodRecognizeActivity): FoodResultReturnTransition.Destination? =
    FoodResultReturnTransition.prepare(activity.viewModel.uiState.value)

/**
 * Loads the state's image, or the bundled food image when there is no URL or loading fails. get()
 * blocks, so call it off the main thread.
 */
private fun textResultBitmap(activity: FoodRecognizeActivity, state: FoodRecognizeUiState): Bitmap? {
    val model: Any = state.imageUrl.ifBlank { R.drawable.ic_guide_video_food }
    return runCatching {
        Glide.with(activity.applicationContext)
            .asBitmap()
            .load(model)
            .submit()
            .get()
    }.getOrNull() ?: BitmapFactory.decodeResource(activity.resources, R.drawable.ic_guide_video_food)
}

/** Decodes a saved cutout and prepares it as the display sticker. */
private fun cutoutBitmap(path: String): Bitmap? {
    val rawBitmap = FoodImageHelper.decodeFoodBitmap(path) ?: return null
    return FoodImageHelper.prepareFoodStickerForDisplay(rawBitmap)
}
