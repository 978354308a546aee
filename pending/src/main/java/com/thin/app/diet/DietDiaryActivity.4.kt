/*
 * Shows the selected day's food log as a printed paper receipt, with a print animation, page-curl
 * flips between days and an editor mode. render turns each DietDiaryUiState into a print, a flip
 * or an in-place refresh, depending on the print token, the displayed date and the printFinished,
 * flipping and editing flags. Horizontal swipes over the paper are caught in dispatchTouchEvent
 * and ask the view model for the neighbouring day; the new state then returns through render. Each
 * animation captures a generation number, so posted steps and listeners from a superseded run do
 * nothing.
 */
package com.thin.app.diet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import com.hjq.permissions.OnPermissionCallback
import com.thin.app.R
import com.thin.app.camera.FoodCameraActivity
import com.thin.app.core.common.getDp
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.logE
import com.thin.app.core.media.permission.getCameraPermissions
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.login.PhoneBindGate
import kotlin.math.abs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    companion object {
        /**
         * Control points (0.18, 0.02) and (0.16, 1) give a fast rise that settles slowly towards 1
         * at the end of the curl.
         */
        private val CURL_INTERPOLATOR = PathInterpolator(0.18f, 0.02f, 0.16f, 1f)
    }

    private var printAnimator: ValueAnimator? = null
    /**
     * Bumped by every print start and every immediate finish; a posted print step runs only while
     * its captured value still matches.
     */
    private var printGeneration = 0
    private var editing = false
    /**
     * Until this is true, render never flips pages and swipes are not tracked.
     */
    private var printFinished = false
    /**
     * While set, render drops content updates, because the flip's pending swap applies the state
     * it captured.
     */
    private var flipping = false
    /**
     * When true, applyPaperContent hides the food list and, while editing, shows draftPreview
     * instead of editFoodCanvas.
     */
    private var loadedDraft = false
    private var directEditorInitialized = false

    private fun openFoodCamera() {
        if (PhoneBindGate.require(this) { openFoodCamera() }) return
        val cameraPermissions = getCameraPermissions()
        val tip = getString(R.string.home_camera_photo_permission)
        requestPermissionsWithTip(
            permissions = cameraPermissions,
            tipMessage = tip,
            showSettingTip = true,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        startActivity(
                            FoodCameraActivity.intent(
                                this@DietDiaryActivity,
                                viewModel.uiState.value.selectedDate,
                            )
                        )
                    }
                }
            },
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietChanged(event: DietChangedEvent) {
        // While editing, markEditorChanged runs before the reload; the reloaded data arrives later
        // through render.
        if (editing) markEditorChanged()
        viewModel.refresh()
    }

    /**
     * Starts at -1 so that any positive first token counts as new.
     */
    private var lastPrintToken = -1L
    /**
     * Empty means no day has been shown yet, which keeps render out of the flip branch.
     */
    private var displayedDate = ""
    private var curlAnimator: ValueAnimator? = null
    private var curlGeneration = 0
    private var swipeStartedInPaper = false
    private var swipeDownX = 0f
    private var swipeDownY = 0f

    fun render(state: DietDiaryUiState) {
        // Runs before any other step, so the live audio preview always stops when the day changes.
        if (displayedDate != state.selectedDate) {
            stopLiveAudioPreview()
            updateLiveAudioControls()
        }
        binding.editorDate.text = state.selectedDate.replace('-', '/')
        renderWeekDays(state.weekDays)

        // Only a new, positive token starts a print; a zero, negative or repeated token falls
        // through to the refresh branches.
        if (state.printToken != lastPrintToken && state.printToken > 0) {
            lastPrintToken = state.printToken
            displayedDate = state.selectedDate
            applyPaperContent(state)
            // First print: open the editor directly when requested, skipping the print animation.
            if (openEditorDirectly && !directEditorInitialized) {
                directEditorInitialized = true
                finishPrintImmediately()
                setEditing(true)
            } else {
                playPrintAnimation()
            }
        } else if (printFinished && !flipping) {
            // While loading, a non-editing paper keeps its old content until the load ends.
            if (state.loading) {
                // Reloading while the paper is shown: only the editor refreshes its content.
                if (editing) applyPaperContent(state)
            } else if (displayedDate.isNotEmpty() && state.selectedDate != displayedDate) {
                // Comparing the strings orders the days correctly only when both share the same
                // zero-padded year-month-day form; the smaller string is the earlier day and sets
                // the flip direction.
                val toEarlier = state.selectedDate < displayedDate
                displayedDate = state.selectedDate
                // The editor never flips; it swaps content in place.
                if (editing) applyPaperContent(state)
                else playPageFlip(toEarlier) { applyPaperContent(state) }
            } else {
                displayedDate = state.selectedDate
                applyPaperContent(state)
            }
        } else if (!flipping) {
            applyPaperContent(state)
        }
    }

    private fun paperDate(date: String): String {
        val parts = date.split('-')
        // Input without exactly three dash-separated parts, or with a non-numeric month or day, is
        // returned unchanged.
        if (parts.size != 3) return date
        val month = parts[1].toIntOrNull() ?: return date
        val day = parts[2].toIntOrNull() ?: return date
        // Parsing the month and day as Int drops leading zeros, so "03" and "07" print as 3 and 7;
        // the year stays as text.
        return "${parts[0]}年${month}月${day}日"
    }

    private fun applyPaperContent(state: DietDiaryUiState) {
        binding.consumedText.text = state.consumedKcal.toString()
        binding.targetText.text = getString(R.string.diet_diary_target, state.budgetKcal)
        bindFoods(state.foods)
        val hasFoods = state.foods.isNotEmpty()
        binding.intakeLabel.visibility = if (hasFoods) View.VISIBLE else View.GONE
        binding.consumedText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        binding.targetText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        // A day counts as empty only after loading finishes, so a loading day with no foods shows
        // no empty state.
        val empty = !state.loading && state.foods.isEmpty()
        binding.emptyDate.text = paperDate(state.selectedDate)
        binding.emptyDate.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyAppName.visibility = if (empty) View.VISIBLE else View.GONE
        // Editor mode swaps the print surface for the editing area.
        binding.paperContent.visibility = if (loadedDraft || (editing && !empty)) View.GONE else View.VISIBLE
        binding.editFoodCanvas.visibility = if (!loadedDraft && editing && hasFoods) View.VISIBLE else View.GONE
        binding.draftPreview.visibility = if (loadedDraft && editing) View.VISIBLE else View.GONE
        binding.emptyState.visibility = if (empty) View.VISIBLE else View.GONE
        binding.foodScroll.visibility = if (loadedDraft || empty) View.GONE else View.VISIBLE
    }

    private fun playPageFlip(toEarlier: Boolean, onSwap: () -> Unit) {
        val clip = binding.paperClip
        val curlView = binding.pageCurlView
        // If the clip is not laid out yet, there is nothing to snapshot, so the content swaps
        // without animation.
        if (clip.width <= 0 || clip.height <= 0) {
            onSwap()
            return
        }
        val snapshot = snapshotPaper()
        if (snapshot == null) {
            onSwap()
            return
        }
        val generation = ++curlGeneration
        flipping = true
        curlAnimator?.cancel()
        // The snapshot is taken before onSwap, so the overlay holds the previous day's paper while
        // the real views receive the new one.
        curlView.show(snapshot, toEarlier)
        placeCurlOverPaper()
        // Posting lets the overlay take its new layout params before the swap; a superseded flip
        // or a closing activity skips the swap and the animation.
        curlView.post {
            if (generation != curlGeneration || isFinishing || isDestroyed) return@post
            onSwap()
            curlAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 540L
                interpolator = CURL_INTERPOLATOR
                addUpdateListener {
                    if (generation != curlGeneration) return@addUpdateListener
                    curlView.setProgress(it.animatedValue as Float)
                }
                addListener(
                    object : AnimatorListenerAdapter() {
                        // Ignore callbacks from a flip that has been superseded.
                        override fun onAnimationEnd(animation: Animator) {
                            if (generation != curlGeneration) return
                            curlView.hide()
                            flipping = false
                        }

                        // When the next flip cancels this animator, curlGeneration has already
                        // been bumped, so the stale cancel is ignored and does not hide the new
                        // overlay.
                        override fun onAnimationCancel(animation: Animator) {
                            if (generation != curlGeneration) return
                            curlView.hide()
                            flipping = false
                        }
                    }
                )
                start()
            }
        }
    }

    private fun snapshotPaper(): Bitmap? {
        val clip = binding.paperClip
        if (clip.width <= 0 || clip.height <= 0) return null
        // If the bitmap cannot be created, the failure is logged and null makes playPageFlip swap
        // without animation.
        return runCatching {
            Bitmap.createBitmap(clip.width, clip.height, Bitmap.Config.ARGB_8888).also { bitmap ->
                clip.draw(Canvas(bitmap))
            }
        }.onFailure { it.logE() }.getOrNull()
    }

    // Sizes and positions the curl overlay to match the paper clip.
    private fun placeCurlOverPaper() {
        val clip = binding.paperClip
        val curlView = binding.pageCurlView
        // The casts require margin params on the clip and a FrameLayout parent for the overlay;
        // any other layout throws ClassCastException.
        val source = clip.layoutParams as ViewGroup.MarginLayoutParams
        val target = curlView.layoutParams as FrameLayout.LayoutParams
        target.width = clip.width
        target.height = clip.height
        target.marginStart = source.marginStart
        target.marginEnd = source.marginEnd
        target.topMargin = source.topMargin
        target.bottomMargin = source.bottomMargin
        curlView.layoutParams = target
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A gesture is tracked only if it starts inside the paper while the print is
                // finished, no flip is running and the editor is closed.
                swipeStartedInPaper = isInsidePaper(event.rawX, event.rawY)
                    && printFinished && !flipping && !editing
                swipeDownX = event.rawX
                swipeDownY = event.rawY
            }

            MotionEvent.ACTION_UP -> if (swipeStartedInPaper) {
                val dx = event.rawX - swipeDownX
                val dy = event.rawY - swipeDownY
                // Needs at least 56 dp sideways and more than 1.2 times the vertical travel. For
                // example, dx = -200 and dy = 100 passes and, being leftward, selects the next day
                // (offset +1).
                val isHorizontalSwipe = abs(dx) >= getDp(56) && abs(dx) > abs(dy) * 1.2f
                swipeStartedInPaper = false
                if (isHorizontalSwipe && selectAdjacentDay(if (dx < 0) 1 else -1)) {
                    // Day changed: cancel this gesture for the child views.
                    val cancel = MotionEvent.obtain(event)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL -> swipeStartedInPaper = false
        }
        return super.dispatchTouchEvent(event)
    }

    private fun isInsidePaper(rawX: Float, rawY: Float): Boolean {
        val location = IntArray(2)
        // Screen coordinates match rawX and rawY; all four edges count as inside.
        binding.paperClip.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        return rawX >= left && rawX <= left + binding.paperClip.width
            && rawY >= top && rawY <= top + binding.paperClip.height
    }

    private fun selectAdjacentDay(offset: Int): Boolean {
        val days = viewModel.uiState.value.weekDays
        // With no selected day, an out-of-range target or a disabled day, this returns false and
        // the up passes to the children as a normal touch.
        val current = days.indexOfFirst { it.selected }
        val target = current + offset
        if (current < 0 || target !in days.indices || !days[target].enabled) return false
        viewModel.selectDay(target)
        return true
    }

    private fun playPrintAnimation() {
        stopPrintSound()
        printAnimator?.cancel()
        printFinished = false
        // The capture lets the posted start below detect a newer print or an immediate finish.
        val generation = ++printGeneration
        binding.receiptScroll.scrollTo(0, 0)
        binding.paperClip.setRevealProgress(0f)
        setActionButtonsVisible(false, animate = false)
        binding.printerBar.animate().cancel()
        binding.printerBar.alpha = 1f
        binding.printerBar.translationY = 0f
        // Place the paper at the printer slot before printing.
        updatePaperSlotMargin(printerSlotTopPx)
        // Start printing once the paper has been laid out.
        binding.paperClip.post {
            if (generation != printGeneration || isFinishing || isDestroyed) return@post
            startPaperPrint(generation)
        }
    }

    // Shows the fully printed paper without animation.
    private fun finishPrintImmediately() {
        stopPrintSound()
        printAnimator?.cancel()
        // Invalidates any print start still posted by playPrintAnimation, so it cannot restart the
        // reveal.
        printGeneration += 1
        binding.paperClip.setRevealProgress(1f)
        printFinished = true
        binding.printerBar.animate().cancel()
        // The printer bar is hidden and the paper moved to the top, so the result looks like a
        // completed print.
        binding.printerBar.alpha = 0f
        binding.printerBar.translationY = 0f
        updatePaperSlotMargin(0)
        setActionButtonsVisible(true, animate = false)
    }

}
