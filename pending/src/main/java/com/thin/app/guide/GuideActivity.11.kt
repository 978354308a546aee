/*
 * Drives a first-run guide screen. It highlights one of five activity-level choices and one goal
 * option by swapping backgrounds, text colours and check icons. It crossfades a loop of four food
 * pictures between two stacked image views, and it can crop a bitmap down to its visible pixels.
 * When the guide ends, it records completion and routes to the main screen or a VIP screen,
 * depending on VIP status and remote config. All delayed work runs on one main-thread Handler, and
 * onDestroy tears down that work, the animators and a Glide load before the activity goes away.
 */
package com.thin.app.guide

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityGuideBinding
import com.thin.app.recharge.VipPlanItem

class GuideActivity : BaseActivity<ActivityGuideBinding>() {

    /**
     * Holds the chosen activity level, 1 to 5, matching the five option rows. The default of 1
     * shows the sedentary row as selected, and any value outside 1..5 leaves every row unselected.
     */
    private var selectedActivityLevel = 1
    private var foodAnimator: AnimatorSet? = null
    /**
     * Tells which of the two stacked food views is currently on top. It flips after every
     * crossfade, so the two views alternate as current and next.
     */
    private var showingPrimary = true
    /**
     * Index into foodImages of the picture most recently loaded into a food view.
     */
    private var foodIndex = 0
    private var planAnimator: ValueAnimator? = null
    private var recipeGeneratingAnimator: ValueAnimator? = null
    private var guideFreezeGeneration = 0


    /**
     * Bound to the main looper so the posted runnables can touch views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val showExclusivePlanAction = Runnable { showExclusivePlan() }

    /**
     * Reschedules itself 1200 ms after each switch, so the food loop keeps running until
     * stopFoodAnimation removes it.
     */
    private val foodSwitcher = object : Runnable {
        override fun run() {
            switchFood()
            mainHandler.postDelayed(this, 1200)
        }
    }

    private val foodImages = intArrayOf(
        R.drawable.ic_guide_food1,
        R.drawable.ic_guide_food2,
        R.drawable.ic_guide_food3,
        R.drawable.ic_guide_food4
    )

    companion object {
        private const val EXTRA_PLAN_ENTRY = "extra_plan_entry"
        private const val EXTRA_RESTART_CUSTOM_RECIPE = "extra_restart_custom_recipe"

        // planIntent adds only the plan-entry flag. customRecipeIntent adds that flag and also the
        // restart-custom-recipe flag.
        fun intent(context: Context) = Intent(context, GuideActivity::class.java)
        fun planIntent(context: Context) = Intent(context, GuideActivity::class.java)
            .putExtra(EXTRA_PLAN_ENTRY, true)

        fun customRecipeIntent(context: Context) = Intent(context, GuideActivity::class.java)
            .putExtra(EXTRA_PLAN_ENTRY, true)
            .putExtra(EXTRA_RESTART_CUSTOM_RECIPE, true)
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
            selectedActivityLevel == 1
        )
        updateActivityOption(
            binding.activityLightOption,
            binding.activityLightTitle,
            binding.activityLightDesc,
            binding.activityLightSelected,
            selectedActivityLevel == 2
        )
        updateActivityOption(
            binding.activityModerateOption,
            binding.activityModerateTitle,
            binding.activityModerateDesc,
            binding.activityModerateSelected,
            selectedActivityLevel == 3
        )
        updateActivityOption(
            binding.activityHighOption,
            binding.activityHighTitle,
            binding.activityHighDesc,
            binding.activityHighSelected,
            selectedActivityLevel == 4
        )
        updateActivityOption(
            binding.activityExtremeOption,
            binding.activityExtremeTitle,
            binding.activityExtremeDesc,
            binding.activityExtremeSelected,
            selectedActivityLevel == 5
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
                if (alpha > 20) {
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
                autoRecognize = true,
                selectedVipGoodsId = goodsId.takeIf { !it.isNullOrBlank() }
            )
        } else {
            GuideVipActivity.start(this, autoRecognize = true)
        }
        // Runs after every branch, so the guide is always removed from the back stack.
        finish()
    }

    private fun startFoodAnimation() {
        // Removing any queued switcher before posting keeps repeated calls from starting a second
        // loop. The first switch comes 1200 ms later.
        mainHandler.removeCallbacks(foodSwitcher)
        mainHandler.postDelayed(foodSwitcher, 1200)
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
        // ms fade ends well before the next 1200 ms tick.
        next.alpha = 0f
        // Cancelling the previous crossfade first stops two AnimatorSets from driving the same
        // views' alpha.
        foodAnimator?.cancel()
        foodAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(current, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(next, "alpha", 0f, 1f)
            )
            duration = 650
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

    private fun bottomMargin(view: View): Int {
        // Returns 0 when the view's layout params carry no margins.
        return (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    }

    private fun updateBottomMargin(view: View, bottomMargin: Int) {
       // Does nothing when the params carry no margins. The params are only reassigned when the
       // value actually changes, since reassigning requests a new layout.
       val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.bottomMargin = bottomMargin
            view.layoutParams = layoutParams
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
