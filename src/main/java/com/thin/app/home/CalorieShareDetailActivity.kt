/*
 * Shows a friend's shared calorie, water, macro and meal data for one day picked from a swipeable
 * week row, and lets the user send emoji reactions. Data moves one way: initData, week-day taps
 * and EventBus events call the view model's load with a date. While the screen is started, the
 * collectors pass each state's detail to renderDetail, and a sent-emoji signal closes the emoji
 * menu. EventBus change events either send the user home after an unbind, or reload the selected
 * day and may play a falling-emoji animation. weekDays is the only source of the week row's state,
 * and the emoji rain shares a generation counter and a set of running animators with
 * clearEmojiRain and onDestroy.
 */
package com.thin.app.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareChangedEvent
import com.thin.app.calorieshare.CalorieShareDetailPayload
import com.thin.app.calorieshare.CalorieShareDetailViewModel
import com.thin.app.calorieshare.CalorieShareDietRecord
import com.thin.app.calorieshare.displayClock
import com.thin.app.camera.FoodMealType
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.dp
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityCalorieShareDetailBinding
import com.thin.app.databinding.ItemHomeDietMealBinding
import com.thin.app.databinding.ItemHomeWeekDayBinding
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.widget.DesktopWidgetActivity
import java.util.Calendar
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 卡路里分享详情页面，包含表情互动和饮食记录。 */
@EventBusRegister
class CalorieShareDetailActivity :
    BaseMVVMActivity<ActivityCalorieShareDetailBinding, CalorieShareDetailViewModel>() {

    /**
     * Replaced as a whole on every swipe or day tap. The day flagged selected supplies the date
     * passed to load.
     */
    private var weekDays: List<HomeWeekDay> = currentWeekDays()
    /**
     * Bumped by each playReceivedEmoji call and by onDestroy. A posted rain block only draws if
     * its captured value is still current, so only the latest request draws, and nothing draws
     * after destroy.
     */
    private var emojiRainGeneration = 0
    /**
     * Set once the unbind redirect has started, so repeated unbound events do not launch
     * MainActivity again.
     */
    private var leavingAfterUnbind = false
    /**
     * Holds every rain animator still running so clearEmojiRain can cancel them. Each animator
     * removes itself when it ends.
     */
    private val emojiAnimations = mutableSetOf<Animator>()

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, CalorieShareDetailActivity::class.java)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivityCalorieShareDetailBinding {
        return ActivityCalorieShareDetailBinding.inflate(inflater)
    }

    override fun needTitleBar(): Boolean = false

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(false, true, true)

    override fun initView(savedInstanceState: Bundle?) {
        // The layout paddings are captured once, before the listener exists. Each insets pass then
        // adds to these values and does not stack on earlier insets: a top of 16 with a 24 status
        // bar gives 40 on every pass, not 64 on the second.
        val contentScrollPaddingTop = binding.contentScroll.paddingTop
        val contentScrollPaddingBottom = binding.contentScroll.paddingBottom
        val bottomActionsPaddingBottom = binding.bottomActions.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.contentScroll.setPadding(
                binding.contentScroll.paddingLeft,
                contentScrollPaddingTop + statusBars.top,
                binding.contentScroll.paddingRight,
                contentScrollPaddingBottom + navigationBars.bottom
            )
            binding.bottomActions.setPadding(
                binding.bottomActions.paddingLeft,
                binding.bottomActions.paddingTop,
                binding.bottomActions.paddingRight,
                bottomActionsPaddingBottom + navigationBars.bottom
            )
            // The menu's bottom padding is set to the navigation bar inset alone, which replaces
            // any padding the layout gave it.
            binding.emojiMenu.setPadding(
                binding.emojiMenu.paddingLeft,
                binding.emojiMenu.paddingTop,
                binding.emojiMenu.paddingRight,
                navigationBars.bottom
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requesting insets makes the listener run even if insets were already sent before it was
        // attached.
        ViewCompat.requestApplyInsets(binding.root)
        setupWeekRow()
        // Back first closes an open emoji menu and only finishes on the next press. The back
        // button goes through this same dispatcher.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.emojiMenu.isVisible) {
                        hideEmojiMenu()
                    } else {
                        finish()
                    }
                }
            }
        )
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.widgetButton.setDebouncedClickListener {
            startActivity(DesktopWidgetActivity.intent(this))
        }
        binding.settingsButton.setDebouncedClickListener {
            startActivity(CalorieShareSettingsActivity.intent(this))
        }
        binding.emojiButton.setDebouncedClickListener {
            showEmojiMenu()
        }
        binding.historyButton.setDebouncedClickListener {
            // The popup opens only when the view model calls back with a history response.
            viewModel.loadHistory { response ->
                ShowPopUtils.showCalorieShareHistory(this, response.items)
            }
        }
        binding.emojiMenuClose.setDebouncedClickListener { hideEmojiMenu() }
        // These codes go to sendEmoji, and emojiDrawable maps the same strings back to images.
        bindEmoji(binding.emojiKiss, "kiss")
        bindEmoji(binding.emojiTeary, "teary")
        bindEmoji(binding.emojiParty, "party")
        bindEmoji(binding.emojiPoop, "poop")
        bindEmoji(binding.emojiAngry, "angry")
    }

    override fun initObserves() {
        // repeatOnLifecycle cancels both collectors when the screen stops and restarts them when
        // it starts again. A state whose detail is null is skipped, so the last rendered detail
        // stays on screen.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state ->
                        state.detail?.let { renderDetail(it) }
                    }
                }
                launch {
                    viewModel.sentEmoji.collect { emojiCode ->
                        hideEmojiMenu()
                        toast(getString(R.string.calorie_share_emoji_sent))
                        if ("huawei".equals("DEBUG2", ignoreCase = true)) {
                            playReceivedEmoji(emojiDrawable(emojiCode))
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // Uses the selected week day, or homeStepsDate() when no day is selected.
        viewModel.load(weekDays.firstOrNull { it.selected }?.date ?: homeStepsDate())
    }

    private fun setupWeekRow() {
        // The row reads through lambdas, so it always sees the current weekDays list after
        // reassignment.
        binding.weekRow.weekDays = { weekDays }
        binding.weekRow.selectedDate = { weekDays.firstOrNull { it.selected }?.date }
        binding.weekRow.canSwipe = { true }
        // A swipe shifts the week by the offset and redraws it, but loads no data; the detail only
        // changes when a day is tapped.
        binding.weekRow.onWeekSwipe = { offset ->
            weekDays = shiftedWeekDays(weekDays, offset)
            renderWeekDays()
        }
        renderWeekDays()
    }

    private fun renderWeekDays() {
        // Child views are rebuilt only when the count differs; otherwise the existing children are
        // rebound below. Click handlers capture the index rather than the day, so after a swipe
        // they read whatever day now sits at that slot.
        if (binding.weekRow.childCount != weekDays.size) {
            binding.weekRow.removeAllViews()
            weekDays.forEachIndexed { index, _ ->
                val itemBinding = ItemHomeWeekDayBinding.inflate(
                    layoutInflater,
                    binding.weekRow,
                    false
                )
                itemBinding.root.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    marginStart = 1.dp
                    marginEnd = 1.dp
                    topMargin = 5.dp
                    bottomMargin = 5.dp
                }
                itemBinding.root.setDebouncedClickListener {
                    // Taps on disabled days do nothing.
                    if (!weekDays[index].enabled) return@setDebouncedClickListener
                    val selectedDate = weekDays[index].date
                    // Every day whose date equals the tapped date becomes selected and all others
                    // are cleared, so a week with unique dates has exactly one selection.
                    weekDays = weekDays.map { it.copy(selected = it.date == selectedDate) }
                    renderWeekDays()
                    viewModel.load(selectedDate)
                }
                binding.weekRow.addView(itemBinding.root)
            }
        }
        weekDays.forEachIndexed { index, day ->
            val itemBinding = ItemHomeWeekDayBinding.bind(binding.weekRow.getChildAt(index))
            itemBinding.weekLabel.setText(day.weekLabelRes)
            itemBinding.dayLabel.text = day.dayOfMonth.toString()
            itemBinding.renderCalorieStatus(day)
            // The dot is hidden after renderCalorieStatus runs, overriding whatever visibility
            // that call set.
            itemBinding.calorieStatusDot.isVisible = false
            itemBinding.root.isEnabled = day.enabled
            itemBinding.root.alpha = if (day.enabled) 1f else 0.3f
            // The highlight and brand color show only when a day is both selected and enabled.
            itemBinding.root.background = if (day.selected && day.enabled) {
                ContextCompat.getDrawable(this, R.drawable.bg_home_week_selected)
            } else {
                null
            }
            val color = ContextCompat.getColor(
                this,
                if (day.selected && day.enabled) R.color.brand_primary else R.color.home_week_unselected
            )
            itemBinding.weekLabel.setTextColor(color)
            itemBinding.dayLabel.setTextColor(color)
        }
    }

    private fun renderDetail(detail: CalorieShareDetailPayload) {
        // Falls back to the default name when the user is null or the name is blank.
        binding.friendName.text = detail.friend.user?.displayName
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.calorie_share_friend_default_name)
        binding.sharedDaysBadge.text = getString(
            R.string.calorie_share_days_badge,
            detail.sharedDays.coerceAtLeast(1)
        )
        Glide.with(this)
            .load(detail.friend.user?.avatarUrl)
            .placeholder(R.drawable.ic_desktop_widget_avatar_friend)
            .error(R.drawable.ic_desktop_widget_avatar_friend)
            .into(binding.friendAvatar)
        binding.friendCaloriesText.text = detail.friend.consumedKcal.toString()
        binding.friendCaloriesSuffix.text = "/${detail.friend.targetKcal}kcal"
        // A null water amount or target is shown as "--".
        binding.friendWaterText.text = detail.friend.waterMl?.toString() ?: "--"
        binding.friendWaterSuffix.text = "/${detail.friend.waterTargetMl ?: "--"}ml"

        val nutrition = detail.friend.nutrition
        // Grams are rounded to the nearest integer, so 12.5 becomes 13 and 12.4 becomes 12.
        binding.carbsRing.setMacro(
            consumed = nutrition.carbohydrates.roundToInt(),
            target = nutrition.carbohydratesTarget.roundToInt(),
            label = getString(R.string.home_macro_carbs_label),
            color = ContextCompat.getColor(this, R.color.home_macro_carbs)
        )
        binding.proteinRing.setMacro(
            consumed = nutrition.protein.roundToInt(),
            target = nutrition.proteinTarget.roundToInt(),
            label = getString(R.string.home_macro_protein_label),
            color = ContextCompat.getColor(this, R.color.home_macro_protein)
        )
        binding.fatRing.setMacro(
            consumed = nutrition.fat.roundToInt(),
            target = nutrition.fatTarget.roundToInt(),
            label = getString(R.string.home_macro_fat_label),
            color = ContextCompat.getColor(this, R.color.home_macro_fat)
        )

        // Records are rendered even when diet sharing is off. The mask only covers them and blurs
        // them.
        renderDietRecords(detail.friend.dietRecords)
        // The share flags are integers, and only the value 1 counts as shared. The calorie flag
        // controls both the calorie card and the nutrition card.
        val canViewData = detail.friend.shareCalories == 1
        setShareMask(binding.calorieShareMask, binding.calorieDataContent, canViewData)
        setShareMask(binding.nutritionShareMask, binding.nutritionDataContent, canViewData)

        val canViewWater = detail.friend.shareWater == 1
        setShareMask(binding.waterShareMask, binding.waterDataContent, canViewWater)

        val canViewDiet = detail.friend.shareFoodStickers == 1
        setShareMask(binding.dietShareMask, binding.dietDataContent, canViewDiet)
    }

    /** 未分享时显示遮罩，并将内容半透明、模糊处理。 */
    private fun setShareMask(mask: View, content: View, shared: Boolean) {
        // Below Android 12 (API 31) no blur is applied and only the alpha changes. Passing null
        // removes an earlier blur when sharing turns back on.
        mask.isVisible = !shared
        content.alpha = if (shared) 1f else 0.6f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            content.setRenderEffect(
                if (shared) null else RenderEffect.createBlurEffect(7.dp.toFloat(), 7.dp.toFloat(), Shader.TileMode.CLAMP)
            )
        }
    }

    private fun renderDietRecords(records: List<CalorieShareDietRecord>) {
        // An empty list shows the empty-state view instead of the records container.
        val hasRecords = records.isNotEmpty()
        binding.dietRecordsContent.isVisible = hasRecords
        binding.emptyDietContent.isVisible = !hasRecords
        // The container is cleared and refilled on every render, so repeated loads never duplicate
        // rows.
        binding.dietRecordsContent.removeAllViews()
        records.forEachIndexed { index, record ->
            val mealBinding = ItemHomeDietMealBinding.inflate(
                layoutInflater,
                binding.dietRecordsContent,
                false
            )
            val displayClock = record.displayClock()
            mealBinding.mealTimeText.text = displayClock.label
            mealBinding.mealFoodName.text = record.foodName.ifBlank { "—" }
            mealBinding.mealTypeText.setText(
                FoodMealType.fromApi(null, displayClock.hour ?: Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).labelRes
            )
            // The first row hides the upper timeline segment and the last row hides the lower one,
            // so a single record shows neither.
            mealBinding.mealTimelineTopLine.isVisible = index != 0
            mealBinding.mealTimelineLine.isVisible = index != records.lastIndex
            mealBinding.mealKcalRow.isVisible = true
            mealBinding.mealKcalText.setKcal(record.kcal)

            // The photo URL is preferred and the sticker is the fallback. If both are blank, the
            // image view is hidden and nothing loads.
            val foodImage = record.imageUrl.ifBlank { record.stickerUrl }
            mealBinding.mealFoodImage.isVisible = foodImage.isNotBlank()
            if (foodImage.isNotBlank()) {
                Glide.with(this)
                    .load(foodImage)
                    .error(R.drawable.ic_home_default_food)
                    .into(mealBinding.mealFoodImage)
            }
            binding.dietRecordsContent.addView(mealBinding.root)
        }
    }

    private fun bindEmoji(view: View, emojiCode: String) {
        view.setDebouncedClickListener { viewModel.sendEmoji(emojiCode) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalorieShareChanged(event: CalorieShareChangedEvent) {
        // Unbind redirects only while the screen is at least started, and it never triggers a
        // reload. Every other event reloads the selected day.
        if (event.eventType == "unbound") {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                returnHomeAfterUnbind()
            }
            return
        }
        // A received emoji with a non-blank code plays the rain before the reload.
        if (event.eventType == "emoji" && event.emojiCode.isNotBlank()) {
            playReceivedEmoji(emojiDrawable(event.emojiCode))
        }
        viewModel.load(weekDays.firstOrNull { it.selected }?.date ?: homeStepsDate())
    }

    private fun returnHomeAfterUnbind() {
        if (leavingAfterUnbind) return
        leavingAfterUnbind = true
        toast(getString(R.string.calorie_share_unbound_return_home))
        // NEW_TASK with CLEAR_TASK empties the task, this activity included, so back does not
        // return here.
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("extra_open_home", true)
        })
    }

    fun playReceivedEmoji(emojiRes: Int) {
        val generation = ++emojiRainGeneration
        // The work is posted so that it runs after layout, when the layer has a real size. A layer
        // of zero size is skipped entirely.
        binding.emojiAnimationLayer.post {
            if (generation != emojiRainGeneration) return@post
            val layer = binding.emojiAnimationLayer
            if (layer.width <= 0 || layer.height <= 0) return@post
            // A new rain replaces any rain still falling.
            clearEmojiRain()

            val emojiCount = 28
            repeat(emojiCount) { index ->
                val size = Random.nextInt(38, 64).dp
                val emoji = ImageView(this).apply {
                    setImageResource(emojiRes)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    alpha = 0f
                    rotation = Random.nextInt(-18, 19).toFloat()
                    // x runs from 8 dp up to width − size − 8 dp, with the upper bound held at
                    // least 9 dp so the range is never empty on narrow layers.
                    x = Random.nextInt(
                        8.dp,
                        (layer.width - size - 8.dp).coerceAtLeast(9.dp)
                    ).toFloat()
                    // Each emoji starts fully above the top edge, between size and size + 120 dp
                    // above it.
                    y = -(size + Random.nextInt(0, 120.dp)).toFloat()
                }
                layer.addView(emoji, FrameLayout.LayoutParams(size, size))

                // Since y is negative, the distance is height + |y| + size + up to 80 dp. With
                // height 600, size 50 and y −70, it is 720 plus jitter, which carries the emoji
                // past the bottom.
                val fallDistance = layer.height - emoji.y + size + Random.nextInt(0, 80.dp)
                val animator = AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(emoji, View.TRANSLATION_Y, 0f, fallDistance),
                        ObjectAnimator.ofFloat(emoji, View.ALPHA, 0f, 1f, 1f, 0f),
                        ObjectAnimator.ofFloat(
                            emoji,
                            View.ROTATION,
                            emoji.rotation,
                            emoji.rotation + Random.nextInt(-35, 36)
                        ),
                        ObjectAnimator.ofFloat(emoji, View.SCALE_X, 0.55f, 1f, 0.9f),
                        ObjectAnimator.ofFloat(emoji, View.SCALE_Y, 0.55f, 1f, 0.9f)
                    )
                    // Each emoji falls for 1.9–2.7 s. Start times are staggered by 32 ms per index
                    // plus up to 160 ms of jitter, so the 28th emoji starts after at least 864 ms.
                    duration = Random.nextLong(1900L, 2700L)
                    startDelay = index * 32L + Random.nextLong(0L, 160L)
                    interpolator = AccelerateDecelerateInterpolator()
                    addListener(object : AnimatorListenerAdapter() {
                        // Removes the view and drops this animator from the tracking set.
                        override fun onAnimationEnd(animation: Animator) {
                            layer.removeView(emoji)
                            emojiAnimations.remove(animation)
                        }
                    })
                }
                emojiAnimations += animator
                animator.start()
            }
        }
    }

    private fun clearEmojiRain() {
        // Listeners are removed before cancel, so the end callbacks do not fire and change the set
        // while it is iterated. The views are then removed in a single call.
        emojiAnimations.toList().forEach { animator ->
            animator.removeAllListeners()
            animator.cancel()
        }
        emojiAnimations.clear()
        binding.emojiAnimationLayer.removeAllViews()
    }

    private fun showEmojiMenu() {
        binding.bottomActions.isVisible = false
        binding.emojiMenu.isVisible = true
        // Each item starts invisible at 45% scale and grows in over 180 ms, with each item
        // starting 35 ms after the previous one.
        listOf(
            binding.emojiKiss,
            binding.emojiTeary,
            binding.emojiParty,
            binding.emojiPoop,
            binding.emojiAngry,
            binding.emojiMenuClose
        ).forEachIndexed { index, view ->
            view.alpha = 0f
            view.scaleX = 0.45f
            view.scaleY = 0.45f
            view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(index * 35L)
                .setDuration(180)
                .start()
        }
    }

    /**
     * Hiding is immediate, with no animation.
     */
    private fun hideEmojiMenu() {
        binding.emojiMenu.isVisible = false
        binding.bottomActions.isVisible = true
    }

    override fun onDestroy() {
        // The generation is bumped first so that any still-posted rain block exits, and running
        // animations are then cancelled before the base class tears down.
        emojiRainGeneration++
        clearEmojiRain()
        super.onDestroy()
    }
}

/**
 * Any unrecognised code, including a blank one, shows the party image.
 */
internal fun emojiDrawable(code: String): Int = when (code) {
    "kiss" -> R.drawable.emoji_share_kiss
    "poop" -> R.drawable.emoji_share_poop
    "angry" -> R.drawable.emoji_share_angry
    "teary" -> R.drawable.emoji_share_teary
    else -> R.drawable.emoji_share_party
}
