/*
 * Shows one meal, either a saved record (loaded by id and date) or a library item passed as JSON,
 * and coordinates its enter and exit motion. When a shared-element name is supplied, the enter
 * transition is postponed until the food image loads, fails, or a 900 ms timeout passes. Body
 * content fades in only after both the first ready state has rendered and the hero transition has
 * ended. The boolean fields below gate each step so that it runs at most once. finish() is
 * intercepted to play a collapse animation before the shared return or a fade-out. Formats a
 * nutrition integer for display and shows zero as "-".
 */
package com.thin.app.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.media.permission.getAlbumWritePermissionsList
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityFoodDetailBinding
import com.thin.app.kindspop.ShowPopUtils
import java.util.Calendar
import kotlinx.coroutines.launch

internal fun Int.toNutritionValue(): String = if (this == 0) "-" else toString()

/**
 * 餐点详情页，展示图片/热量/营养与元信息，支持删除或下载贴纸。
 */
class FoodDetailActivity : BaseMVVMActivity<ActivityFoodDetailBinding, FoodDetailViewModel>() {

    /**
     * Set on the first ready render; until then the content reveal cannot start and finish()
     * closes without the collapse animation.
     */
    private var renderedContent = false
    /**
     * Set up front when no shared-element name was passed, so the reveal then waits only on
     * rendered content.
     */
    private var heroTransitionFinished = false
    /**
     * Makes sure the delayed reveal is posted only once, although render and the transition end
     * can each ask for it.
     */
    private var contentRevealScheduled = false
    /**
     * While true, a later finish() call goes straight to the platform, and a pending reveal is
     * skipped.
     */
    private var closingWithMotion = false
    /**
     * Set only after a successful load, so the same URL arriving again (preview first, then state)
     * is not reloaded, but a failed URL can be retried.
     */
    private var displayedImageUrl: String? = null
    /**
     * Incremented on every load; each Glide callback compares its captured value to this and
     * ignores results from superseded loads.
     */
    private var imageLoadGeneration = 0
    /**
     * Library images skip the frosted styling that record images get during a shared-element
     * launch.
     */
    private var libraryImageAlreadyStyled = false
    /**
     * True only between postponing the enter transition and the first call that resumes it.
     */
    private var postponedSharedTransition = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityFoodDetailBinding {
        return ActivityFoodDetailBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig {
        return BaseActivity.StatusBarConfig(
            lightStatusBar = true,
            customAppearance = true,
        )
    }

    override fun initObserves() {
        // Collects only while at least STARTED; render drops states that are not ready.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { render(it) }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Body views must be hidden before the first frame, and the enter transition postponed
        // before the view is drawn.
        prepareContentEntrance()
        configurePageTransitions()
        // Back presses go through the overridden finish() so the collapse animation plays too.
        addBackPressedHandler {
            finish()
            true
        }
        applyWindowInsets()
        binding.calorieView.setNumberTypeface(ResourcesCompat.getFont(this, R.font.fredoka_one_regular))
    }

    override fun initData() {
        // The library extra takes priority; that path never shows the transition preview and hides
        // delete/edit while keeping their layout space.
        intent.getStringExtra(EXTRA_LIBRARY_ITEM)?.let { json ->
            libraryImageAlreadyStyled = true
            val item = runCatching { Gson().fromJson(json, FoodLibraryItem::class.java) }.getOrNull()
            if (item == null) {
                toast(getString(R.string.food_detail_load_failed))
                finish()
                return
            }
            binding.deleteButton.isInvisible = true
            binding.editButton.isInvisible = true
            viewModel.loadLibraryItem(item)
            return
        }
        // Shows the kcal and image passed by the caller before the view model answers, so the
        // shared image has content to animate.
        showTransitionPreview()
        val recordId = intent.getIntExtra(EXTRA_RECORD_ID, -1)
        val date = intent.getStringExtra(EXTRA_DATE)
        // A missing id reads as -1, so any id of 0 or below, or a blank date, closes the page with
        // a toast.
        if (recordId <= 0 || date.isNullOrBlank()) {
            toast(getString(R.string.food_detail_load_failed))
            finish()
            return
        }
        viewModel.load(recordId, date)
    }

    private fun showTransitionPreview() {
        // -1 marks an absent preview; a real value of 0 kcal is still shown.
        val kcal = intent.getIntExtra(EXTRA_PREVIEW_KCAL, -1).takeIf { it >= 0 }
        if (kcal != null) {
            binding.calorieView.setCalorie(kcal)
        }
        intent.getStringExtra(EXTRA_PREVIEW_IMAGE_URL)
            ?.takeIf { it.isNotBlank() }
            ?.let { imageUrl ->
                bindFoodImage(imageUrl)
            }
    }

    override fun initViewClicks() {
        binding.closeButton.setDebouncedClickListener { finish() }
        binding.moreButton.setDebouncedClickListener {
            ShowPopUtils.showFoodDetailMore(
                context = this,
                onDownloadSticker = { downloadSticker() },
                onSaveLibrary = { viewModel.saveToFoodLibrary() },
                showSaveLibrary = !intent.hasExtra(EXTRA_LIBRARY_ITEM),
            )
        }
        binding.deleteButton.setDebouncedClickListener { confirmDelete() }
        binding.editButton.setDebouncedClickListener {
            ShowPopUtils.showFoodResultEdit(
                context = this,
                state = viewModel.uiState.value,
                onConfirm = { result -> viewModel.applyEdit(result) },
            )
        }
    }

    private fun downloadSticker() {
        runAfterAlbumSavePermission {
            viewModel.downloadSticker()
        }
    }

    private fun runAfterAlbumSavePermission(action: () -> Unit) {
        val permissions = getAlbumWritePermissionsList()
        // An empty list means no permission is needed, so the action runs at once.
        if (permissions.isEmpty()) {
            action()
            return
        }
        requestPermissionsWithTip(
            activity = this,
            permission = permissions.toMutableList(),
            tipMessage = getString(R.string.food_detail_download_sticker_permission),
            backToPreRequestTip = false,
            requestResult = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // Runs the action only if every requested permission was granted; a partial
                    // grant does nothing.
                    if (allGranted) action()
                }
            }
        )
    }

    private fun render(state: FoodRecognizeUiState) {
        // Returns before renderedContent is set, so the reveal and the animated close keep waiting
        // for real data.
        if (!state.ready) return
        renderedContent = true
        binding.foodName.text = state.foodName
        binding.calorieView.setCalorie(state.displayKcal)
        binding.carbsValue.text = state.displayCarbsG.toNutritionValue()
        binding.proteinValue.text = state.displayProteinG.toNutritionValue()
        binding.fatValue.text = state.displayFatG.toNutritionValue()
        binding.metaText.text = getString(
            R.string.food_detail_meta,
            formatTimeLabel(state.recordTime),
            getString(state.mealType.labelRes),
        )
        binding.noteText.isVisible = state.note.isNotBlank()
        binding.noteText.text = state.note
        // Skipped inside bindFoodImage when the URL equals the preview already shown.
        bindFoodImage(state.imageUrl)
        maybeRevealContent()
    }

    private fun bindFoodImage(imageUrl: String) {
        // A blank URL loads nothing but still releases a postponed transition, so the screen is
        // not held until the timeout.
        if (imageUrl.isBlank()) {
            startPostponedTransition()
            return
        }
        if (imageUrl == displayedImageUrl) return
        val liquidGlassEnabled = !intent.getStringExtra(EXTRA_IMAGE_TRANSITION_NAME).isNullOrBlank()
        // Shared-element launches decode at 720 px square; other launches at 1080 px.
        val sourceSizePx = if (liquidGlassEnabled) SHARED_STICKER_SOURCE_SIZE_PX else DETAIL_STICKER_SOURCE_SIZE_PX
        // Example: the preview load gets generation 1 and a different state URL gets 2; if load 1
        // finishes later, its bitmap is dropped.
        val generation = ++imageLoadGeneration
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .override(sourceSizePx, sourceSizePx)
            .into(
                object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?,
                    ) {
                        if (generation != imageLoadGeneration || isFinishing || isDestroyed) return
                        // Frosting is applied only when a shared image transition exists and the
                        // item is not from the library.
                        val display = if (liquidGlassEnabled && !libraryImageAlreadyStyled) {
                            FoodImageStyler.applyFrosted(resource, this@FoodDetailActivity)
                        } else {
                            resource
                        }
                        binding.foodImage.setImageBitmap(display)
                        displayedImageUrl = imageUrl
                        // Success, failure and clear all release the postponed transition; only
                        // the first of these calls has any effect.
                        startPostponedTransition()
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (generation != imageLoadGeneration || isFinishing || isDestroyed) return
                        startPostponedTransition()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // This callback does not check the finishing state, only the generation.
                        if (generation != imageLoadGeneration) return
                        startPostponedTransition()
                    }
                },
            )
    }

    private fun configurePageTransitions() {
        // Removes default window animations; all motion comes from the transitions set below.
        window.setWindowAnimations(0)
        val imageTransitionName = intent.getStringExtra(EXTRA_IMAGE_TRANSITION_NAME)
        val calorieTransitionName = intent.getStringExtra(EXTRA_CALORIE_TRANSITION_NAME)
        if (imageTransitionName.isNullOrBlank()) {
            // Without an image transition name nothing is postponed, and the hero step counts as
            // finished.
            heroTransitionFinished = true
            return
        }

        ViewCompat.setTransitionName(binding.foodImage, imageTransitionName)
        // The calorie view is shared only when the caller supplies its own name.
        if (!calorieTransitionName.isNullOrBlank()) {
            ViewCompat.setTransitionName(binding.calorieView, calorieTransitionName)
        }

        val sharedImageTransition = foodSharedElementTransition().apply {
            addListener(
                object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) = Unit

                    // End and cancel both mark the hero as done; the listener removes itself so it
                    // fires once.
                    override fun onTransitionEnd(transition: Transition) {
                        transition.removeListener(this)
                        onHeroTransitionFinished()
                    }

                    override fun onTransitionCancel(transition: Transition) {
                        transition.removeListener(this)
                        onHeroTransitionFinished()
                    }

                    override fun onTransitionPause(transition: Transition) = Unit

                    override fun onTransitionResume(transition: Transition) = Unit
                },
            )
        }

        window.sharedElementEnterTransition = sharedImageTransition
        // A separate set is built for the return, so it does not carry the enter listener.
        window.sharedElementReturnTransition = foodSharedElementTransition()

        window.enterTransition = Fade(Fade.IN).apply {
            duration = PAGE_FADE_DURATION_MS
            // The shared views are excluded from the fade so that they only move and are not
            // faded.
            excludeTarget(binding.foodImage, true)
            excludeTarget(binding.calorieView, true)
        }
        // No return content transition; finish() runs its own collapse before returning.
        window.returnTransition = null
        window.setTransitionBackgroundFadeDuration(0)
        postponedSharedTransition = true
        supportPostponeEnterTransition()
        // Fallback: after 900 ms the transition starts even if Glide never reports back;
        // postponedSharedTransition turns any later call into a no-op.
        binding.root.postDelayed({ startPostponedTransition() }, MAX_POSTPONE_DURATION_MS)
    }

    private fun prepareContentEntrance() {
        // The dp offset becomes pixels, e.g. density 3 gives 36 px of downward shift.
        val offset = resources.displayMetrics.density * CONTENT_REVEAL_OFFSET_DP
        detailBodyViews().forEach { view ->
            view.alpha = 0f
            view.translationY = offset
        }
        binding.bottomBar.alpha = 0f
        binding.bottomBar.translationY = offset
    }

    private fun onHeroTransitionFinished() {
        heroTransitionFinished = true
        maybeRevealContent()
    }

    private fun maybeRevealContent() {
        // Example: render at 300 ms and hero end at 420 ms post the reveal at 420 ms, so it runs
        // at 1040 ms unless the page is closing or gone by then.
        if (!renderedContent || !heroTransitionFinished || contentRevealScheduled) return
        contentRevealScheduled = true
        binding.root.postDelayed(
            {
                if (!isFinishing && !isDestroyed && !closingWithMotion) {
                    revealDetailContent()
                }
            },
            HERO_HOLD_DURATION_MS,
        )
    }

    private fun revealDetailContent() {
        // Views start 45 ms apart: name at 0, nutrition card at 45, meta at 90, note at 135, each
        // lasting 220 ms; cancel first stops a running animation.
        detailBodyViews().forEachIndexed { index, view ->
            view.animate().cancel()
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(index * CONTENT_REVEAL_STAGGER_MS)
                .setDuration(CONTENT_REVEAL_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
        binding.bottomBar.animate()
            .cancel()
        // The bottom bar starts 280 ms (620 − 340) into the reveal.
        binding.bottomBar.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(BOTTOM_BAR_REVEAL_DELAY_MS)
            .setDuration(BOTTOM_BAR_REVEAL_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .start()
    }

    private fun detailBodyViews(): List<View> = listOf(
        binding.foodName,
        binding.nutritionCard,
        binding.metaText,
        binding.noteText,
    )

    private fun foodSharedElementTransition(): TransitionSet {
        // Bounds, transform, clip and image matrix all run together over 420 ms; each call returns
        // a new instance.
        return TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(ChangeBounds())
            addTransition(ChangeTransform())
            addTransition(ChangeClipBounds())
            addTransition(ChangeImageTransform())
            duration = SHARED_ELEMENT_DURATION_MS
            interpolator = DecelerateInterpolator(1.6f)
        }
    }

    private fun startPostponedTransition() {
        // Only the first caller after postponing resumes the transition.
        if (!postponedSharedTransition) return
        postponedSharedTransition = false
        supportStartPostponedEnterTransition()
    }

    @Suppress("DEPRECATION")
    override fun finish() {
        // A repeat call while the collapse is under way finishes with no window animation.
        if (closingWithMotion) {
            super.finish()
            overridePendingTransition(0, 0)
            return
        }
        // Before any content has rendered, or once destroyed, the page closes plainly with no
        // collapse.
        if (!renderedContent || isDestroyed) {
            super.finish()
            return
        }
        closingWithMotion = true
        // Disabled so a second tap cannot restart the collapse.
        binding.closeButton.isEnabled = false
        val hasSharedReturn = !intent.getStringExtra(EXTRA_IMAGE_TRANSITION_NAME).isNullOrBlank()
        val collapseOffset = resources.displayMetrics.density * CONTENT_REVEAL_OFFSET_DP
        val collapseViews = listOf(
            binding.foodDecoration,
            binding.moreButton,
            binding.foodName,
            binding.nutritionCard,
            binding.metaText,
            binding.noteText,
            binding.bottomBar,
        )
        // Each view waits 16 ms more than the one before it, from the decoration at 0 ms to the
        // bottom bar at 96 ms, and fades over 180 ms.
        collapseViews.forEachIndexed { index, view ->
            view.animate().cancel()
            view.animate()
                .alpha(0f)
                .translationY(collapseOffset)
                .setStartDelay(index * 16L)
                .setDuration(CONTENT_COLLAPSE_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
        // The calorie view shrinks to 86 % and fades only when it is not a shared element; if it
        // is shared, it stays for the return transition.
        if (!hasSharedReturn || intent.getStringExtra(EXTRA_CALORIE_TRANSITION_NAME).isNullOrBlank()) {
            binding.calorieView.animate()
                .alpha(0f)
                .scaleX(0.86f)
                .scaleY(0.86f)
                .setDuration(CONTENT_COLLAPSE_DURATION_MS)
                .start()
        }
        // Runs after the 180 ms collapse; for a shared return the background turns transparent and
        // the handoff starts before finishAfterTransition.
        binding.root.postDelayed({
            if (hasSharedReturn) {
                binding.root.setBackgroundColor(Color.TRANSPARENT)
                FoodSharedElementHandoff.beginReturn(binding.foodImage, binding.calorieView)
                finishAfterTransition()
            } else {
                finishImmediately()
            }
        }, CONTENT_COLLAPSE_DURATION_MS)
    }

    @Suppress("DEPRECATION")
    private fun finishImmediately() {
        // Calls super.finish directly, so the overridden finish() is not entered again.
        renderedContent = false
        super.finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        // Clears handoff state for both shared views before the activity is torn down.
        FoodSharedElementHandoff.clear(binding.foodImage, binding.calorieView)
        super.onDestroy()
    }

    private fun formatTimeLabel(time: Calendar): String {
        val time24 = getString(
            R.string.food_detail_time,
            time.get(Calendar.HOUR_OF_DAY),
            time.get(Calendar.MINUTE),
        )
        // Yesterday gives the yesterday label with the time; every other day, today included,
        // shows month/day and time, and the month gets +1 because Calendar months start at 0.
        return if (isYesterday(time)) {
            getString(R.string.home_yesterday, time24)
        } else {
            getString(
                R.string.food_result_edit_time_header,
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE),
            )
        }
    }

    private fun isYesterday(time: Calendar): Boolean {
        // Compares year and day-of-year with now minus one day; on January 1 the add rolls back
        // into the previous year, so December 31 still matches.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        return time.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
            time.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)
    }

    private fun confirmDelete() {
        ShowPopUtils.showCommonConfirm(
            context = this,
            title = getString(R.string.food_detail_delete_title),
            content = getString(R.string.food_detail_delete_content),
            onConfirm = { viewModel.delete() },
        )
    }

    private fun applyWindowInsets() {
        // Base values are read once, so each inset dispatch adds to the original, e.g. 8 px + a 72
        // px status bar gives 80 px, and repeated dispatches do not stack.
        val moreTopMargin = binding.moreButton.topMargin()
        val bottomBarPaddingBottom = binding.bottomBar.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.moreButton.updateTopMargin(moreTopMargin + bars.top)
            binding.bottomBar.updatePadding(bottom = bottomBarPaddingBottom + bars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun View.topMargin(): Int =
        (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

    private fun View.updateTopMargin(value: Int) {
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // An unchanged margin skips the layoutParams reassignment and the relayout it would
        // trigger.
        if (params.topMargin == value) return
        params.topMargin = value
        layoutParams = params
    }

    override fun needTitleBar(): Boolean = false

    companion object {
        private const val EXTRA_RECORD_ID = "extra_record_id"
        private const val EXTRA_DATE = "extra_date"
        private const val EXTRA_LIBRARY_ITEM = "extra_library_item"
        private const val EXTRA_IMAGE_TRANSITION_NAME = "extra_image_transition_name"
        private const val EXTRA_CALORIE_TRANSITION_NAME = "extra_calorie_transition_name"
        private const val EXTRA_PREVIEW_IMAGE_URL = "extra_preview_image_url"
        private const val EXTRA_PREVIEW_KCAL = "extra_preview_kcal"
        /**
         * Source bitmap edge length for loads without a shared-element transition.
         */
        private const val DETAIL_STICKER_SOURCE_SIZE_PX = 1080
        private const val SHARED_STICKER_SOURCE_SIZE_PX = 720
        private const val SHARED_ELEMENT_DURATION_MS = 420L
        private const val PAGE_FADE_DURATION_MS = 420L
        /**
         * Upper bound on how long the enter transition stays postponed.
         */
        private const val MAX_POSTPONE_DURATION_MS = 900L
        /**
         * Pause between the end of the hero transition and the start of the body reveal.
         */
        private const val HERO_HOLD_DURATION_MS = 620L
        private const val CONTENT_REVEAL_OFFSET_DP = 12f
        private const val CONTENT_REVEAL_DURATION_MS = 220L
        private const val CONTENT_REVEAL_STAGGER_MS = 45L
        private const val CONTENT_COLLAPSE_DURATION_MS = 180L
        /**
         * Evaluates to 280 ms.
         */
        private const val BOTTOM_BAR_REVEAL_DELAY_MS = HERO_HOLD_DURATION_MS - 340L
        private const val BOTTOM_BAR_REVEAL_DURATION_MS = CONTENT_REVEAL_DURATION_MS

        /**
         * Blank names and URLs are left out, and a null kcal adds no extra, so the activity reads
         * -1 and shows no preview.
         */
        fun intent(
            context: Context,
            recordId: Int,
            date: String,
            imageTransitionName: String? = null,
            calorieTransitionName: String? = null,
            previewImageUrl: String? = null,
            previewKcal: Int? = null,
        ): Intent = Intent(context, FoodDetailActivity::class.java)
            .putExtra(EXTRA_RECORD_ID, recordId)
            .putExtra(EXTRA_DATE, date)
            .apply {
                if (!imageTransitionName.isNullOrBlank()) {
                    putExtra(EXTRA_IMAGE_TRANSITION_NAME, imageTransitionName)
                }
                if (!calorieTransitionName.isNullOrBlank()) {
                    putExtra(EXTRA_CALORIE_TRANSITION_NAME, calorieTransitionName)
                }
                if (!previewImageUrl.isNullOrBlank()) {
                    putExtra(EXTRA_PREVIEW_IMAGE_URL, previewImageUrl)
                }
                if (previewKcal != null) {
                    putExtra(EXTRA_PREVIEW_KCAL, previewKcal)
                }
            }

        /**
         * Gson serialises the item to JSON; initData parses it back and closes the page if that
         * fails.
         */
        fun intentForLibrary(context: Context, item: FoodLibraryItem): Intent = Intent(context, FoodDetailActivity::class.java)
            .putExtra(EXTRA_LIBRARY_ITEM, Gson().toJson(item))
    }
}
