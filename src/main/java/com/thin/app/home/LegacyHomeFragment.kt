/*
 * Drives the home screen by turning the activity-scoped HomeViewModel's state into the week strip,
 * the calorie and macro rings, the weight and water cards, and a timeline of logged meals. An
 * activity-burn figure is loaded per selected date and signed-in user and added to the calorie
 * budget. A paired-friend card comes from CalorieShareRepository, with CalorieShareCache as the
 * first source on startup. render() is the single path from uiState to the binding, while
 * renderCalorie() also reads activitySummary and activitySummaryOwner, so both feeds must agree on
 * date and user before a burn value is shown. prepareFoodReturn() finds the row of a meal that was
 * just saved so a returning shared-element transition can land on it.
 */
package com.thin.app.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareCache
import com.thin.app.calorieshare.CalorieShareChangedEvent
import com.thin.app.calorieshare.CalorieShareFeaturePopupStore
import com.thin.app.calorieshare.CalorieShareOverviewPayload
import com.thin.app.calorieshare.CalorieShareRepository
import com.thin.app.calorieshare.CalorieShareWidgetPayload
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.camera.FoodImageHelper
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.camera.FoodResultReturnTransition
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.dp
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.AppRemoteConfig
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseMVVMFragment
import com.thin.app.databinding.FragmentLegacyHomeBinding
import com.thin.app.databinding.ItemHomeDietMealBinding
import com.thin.app.databinding.ItemHomeWeekDayBinding
import com.thin.app.diet.DietDiaryActivity
import com.thin.app.diet.FoodCalendarActivity
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.mine.MineActivity
import com.thin.app.nutrition.NutritionStatsActivity
import com.thin.app.recharge.RechargeActivity
import com.thin.app.sport.SportActivityBurnSheet
import com.thin.app.sport.SportDaySummary
import com.thin.app.sport.SportRepository
import com.thin.app.steps.StepsStatsEntry
import com.thin.app.water.WaterActivity
import com.thin.app.weight.WeightActivity
import com.thin.app.weight.WeightUnitStore
import com.thin.app.widget.CalorieShareWidgetUpdater
import com.thin.app.widget.DesktopWidgetActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusRegister
class LegacyHomeFragment : BaseMVVMFragment<FragmentLegacyHomeBinding, HomeViewModel>() {

    override fun inflateBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): FragmentLegacyHomeBinding {
        // attachToParent is false because the fragment container adds the returned root view
        // itself.
        return FragmentLegacyHomeBinding.inflate(inflater, parent, false)
    }

    override fun initViewModel(): HomeViewModel {
        // Scoping to requireActivity() shares one HomeViewModel instance with everything else in
        // that activity, and keeps its state across recreations of this fragment's view.
        return ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }

    override fun initObserves() {
        // Passes this fragment to FoodResultReturnTransition before the collectors start;
        // prepareFoodReturn() below supplies the destination views for that return path.
        FoodResultReturnTransition.attach(this)
        viewLifecycleOwner.lifecycleScope.launch {
            // The observers (state, activity burn, greeting loop) are cancelled when the view falls below STARTED and are
            // relaunched on return, so nothing renders while the screen is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launchHomeObservers(this@LegacyHomeFragment)
            }
        }
    }

    override fun initData() {
        // Shows the last saved overview straight away so the banner or friend card is right before
        // the network answers; refreshCalorieShare() replaces it on success.
        calorieShareOverview = CalorieShareCache.overview(requireContext())
        renderCalorieShareFriend(calorieShareOverview)
        CalorieShareWidgetUpdater.renderCached(requireContext())
        CalorieShareWidgetUpdater.requestRefresh(requireContext())
        refreshCalorieShare()
        // The result does not come back here; it reaches the screen through the uiState collector
        // started in initObserves().
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // The counter's value is never read, it only makes the combine in observeActivityBurn()
        // emit again for the same date, forcing a fresh burn load on every resume (for example 3
        // becomes 4).
        activitySummaryRefresh.update { it + 1 }
        renderCalorieShareFriend(calorieShareOverview)
        refreshCalorieShare()
        // Renders synchronously because render() also reads values that live outside uiState (the
        // weight unit store and VIP status), which may have changed on another screen.
        render(viewModel.uiState.value)
        // Deferred to the next message-queue pass. The fragment may be removed or paused before
        // the runnable runs, and binding must not be touched in that case.
        binding.root.post {
            if (!isAdded || view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@post
            binding.calorieRing.replayAnimation()
            binding.carbsMacroRing.replayAnimation()
            binding.proteinMacroRing.replayAnimation()
            binding.fatMacroRing.replayAnimation()
            // Runs after the ring animations are restarted, and only while still resumed, which
            // maybeShowCalorieShareFeature() checks again.
            maybeShowCalorieShareFeature()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietChanged(@Suppress("UNUSED_PARAMETER") event: DietChangedEvent) {
        viewModel.refresh()
        // A diet change also asks the widget to refresh, unlike water and weight changes, which
        // only reload the home state.
        CalorieShareWidgetUpdater.requestRefresh(requireContext())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWaterChanged(@Suppress("UNUSED_PARAMETER") event: WaterChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeightChanged(@Suppress("UNUSED_PARAMETER") event: WeightChangedEvent) {
        viewModel.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalorieShareChanged(event: CalorieShareChangedEvent) {
        // A "bound" event means pairing finished, so an open invite popup is no longer needed; the
        // refresh then switches the banner to the friend card.
        if (event.eventType == "bound") {
            dismissCalorieShareInvitePopup()
        }
        refreshCalorieShare()
    }

    override fun initViewClicks() {
        // The activity-burn sheet, a child fragment, can ask for the steps screen for a date. The
        // key must match what it sends, and the listener stops with the view's lifecycle.
        childFragmentManager.setFragmentResultListener(
            "sport_activity_burn_open_steps",
            viewLifecycleOwner,
        ) { _, bundle ->
            stepsEntry.open(bundle.getString("date"))
        }
        // Set here for the first frame; render() sets it again on every state, so a later VIP
        // change is picked up.
        binding.crownButton.isVisible = !VipAccess.isPermanentVip()
        // The week row receives lambdas rather than values, so it reads the current state each
        // time it asks.
        binding.weekRow.weekDays = { viewModel.uiState.value.weekDays }
        binding.weekRow.selectedDate = { viewModel.uiState.value.selectedDate }
        binding.weekRow.canSwipe = { direction ->
            val weekDays = viewModel.uiState.value.weekDays
            // A swipe is allowed only when shifting changes the list content; shiftedWeekDays
            // returning an equal list means there is no week in that direction.
            shiftedWeekDays(weekDays, direction) != weekDays
        }
        binding.weekRow.onWeekSwipe = { direction ->
            viewModel.shiftWeek(direction)
            // Redrawn at once instead of waiting for the next uiState emission, so the strip is
            // current when the swipe settles.
            renderWeekDays(viewModel.uiState.value.weekDays)
        }
        binding.homeRefresh.setOnRefreshListener {
            activitySummaryRefresh.update { it + 1 }
            refreshCalorieShare()
            // Only the ViewModel reload stops the pull-to-refresh spinner; the activity-burn and
            // calorie-share reloads finish on their own and do not hold it.
            viewModel.refresh { binding.homeRefresh.finishRefresh() }
        }
        binding.waterAddButton.setDebouncedClickListener {
            openWater()
        }
        binding.waterCard.setDebouncedClickListener {
            openWater()
        }
        binding.weightCard.setDebouncedClickListener {
            openWeight()
        }
        binding.intakeCard.setDebouncedClickListener {
            openDietDiary()
        }
        binding.activityBurnCard.setDebouncedClickListener {
            // isStateSaved blocks showNow after the state has been saved, which FragmentManager
            // rejects. The tag lookup stops a second sheet from opening on repeated taps.
            if (!childFragmentManager.isStateSaved && childFragmentManager.findFragmentByTag("sport_activity_burn") == null) {
                val date = viewModel.uiState.value.selectedDate
                val session = SessionManager.get().currentSession()
                val userId = session?.userId
                // The cached burn summary is handed over only if it belongs to the signed-in user
                // and the selected date; otherwise the sheet gets null.
                val summary = activitySummary?.takeIf {
                    userId != null && activitySummaryOwner == userId && it.date == date
                }
                // showNow commits synchronously, so the tag is already registered when the next
                // tap runs the lookup above.
                SportActivityBurnSheet.create(date, userId, summary).showNow(childFragmentManager, "sport_activity_burn")
            }
        }
        binding.macroCard.setDebouncedClickListener {
            startActivity(NutritionStatsActivity.intent(requireContext(), selectedHomeDate()))
        }
        binding.calorieShareBanner.setDebouncedClickListener {
            showCalorieShareBinding()
        }
        binding.calorieShareFriendCard.setDebouncedClickListener {
            startActivity(CalorieShareDetailActivity.intent(requireContext()))
        }
        binding.profileButton.setDebouncedClickListener {
            startActivity(Intent(requireContext(), MineActivity::class.java))
        }
        binding.crownButton.setDebouncedClickListener {
            // Checked again at tap time because VIP status can change while the button is still
            // visible.
            if (!VipAccess.isPermanentVip()) {
                RechargeActivity.start(requireContext())
            }
        }
        binding.calendarButton.setDebouncedClickListener {
            startActivity(FoodCalendarActivity.intent(requireContext(), selectedHomeDate()))
        }
        binding.dietCameraButton.setDebouncedClickListener {
            (activity as? MainActivity)?.openFoodCameraFromHome(selectedHomeDate())
        }
        binding.dietAllClick.setDebouncedClickListener {
            openDietDiary()
        }
    }

    /**
     * renderDiet() expects this string to split on '-' into three numeric parts, and it is the
     * same value passed to the diary, water, weight and calendar screens.
     */
    fun selectedHomeDate(): String = viewModel.uiState.value.selectedDate

    /**
     * The binding popup opens only if the fragment is still added when the announcement's callback
     * fires.
     */
    fun showCalorieShareFeatureAnnouncement() {
        ShowPopUtils.showCalorieShareFeature(requireContext()) {
            if (isAdded) {
                showCalorieShareBinding()
            }
        }
    }

    private fun showCalorieShareBinding() {
        // Clears any earlier invite popup first, so only one is open and tracked at a time.
        dismissCalorieShareInvitePopup()
        calorieShareInvitePopup = ShowPopUtils.showCalorieShareInvite(
            requireContext(),
            calorieShareOverview?.inviteCode.orEmpty().ifBlank {
                SessionManager.get().currentSession()?.userId.orEmpty()
            },
        ) { friendCode ->
            calorieShareInvitePopup = null
            // The popup can deliver a code after the fragment has left, and the coroutine below
            // needs viewLifecycleOwner, which requires a live view.
            if (!isAdded) return@showCalorieShareInvite
            viewLifecycleOwner.lifecycleScope.launch { bindCalorieShare(friendCode) }
        }
    }

    /**
     * Entry point used when binding is requested from the widget. It requires a view because
     * showCalorieShareBinding() launches in viewLifecycleOwner's scope.
     */
    fun openCalorieShareBindingFromWidget() {
        if (isAdded && view != null) {
            showCalorieShareBinding()
        }
    }

    private fun refreshCalorieShare() {
        // viewLifecycleOwner throws when there is no view, so this early return must come before
        // the launch.
        if (!isAdded || view == null) {
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = calorieShareRepository.overview()) {
                is NetworkResult.Success -> {
                    calorieShareOverview = result.data
                    // Persisted so that the next initData() can render the card from the cache
                    // before any network call.
                    CalorieShareCache.saveOverview(requireContext(), result.data)
                    val snapshot = result.data.widgetSnapshot
                    val cachedWidget = CalorieShareCache.widget(requireContext())
                    // The widget is seeded from the server snapshot only when nothing is cached
                    // locally and at least one side has a latest record. For example, a snapshot
                    // with only the friend's record seeds an empty cache, but never overwrites an
                    // existing one.
                    if (cachedWidget == null && snapshot != null && snapshot.hasVisibleDietRecord) {
                        CalorieShareWidgetUpdater.updateFromSnapshot(requireContext(), snapshot)
                    }
                    renderCalorieShareFriend(result.data)
                }

                is NetworkResult.Failure -> Unit
            }
        }
    }

    /**
     * True when either the user's own entry or the friend's entry has a latest record; a null self
     * or friend counts as having none.
     */
    private val CalorieShareWidgetPayload.hasVisibleDietRecord: Boolean
        get() = self?.latestRecord != null || friend?.latestRecord != null

    internal fun renderCalorieShareFriend(overview: CalorieShareOverviewPayload?) {
        if (!isAdded || view == null) return
        // A null overview counts as not bound, so the invite banner shows and the friend card
        // hides.
        val isBound = overview?.isBound == true
        if (isBound) {
            dismissCalorieShareInvitePopup()
        }
        binding.calorieShareBanner.isVisible = !isBound
        binding.calorieShareFriendCard.isVisible = isBound
        if (!isBound) return
        // When bound but the friend entry is null, the card stays visible and its texts and avatar
        // keep their previous values.
        val data = overview ?: return
        val friend = data.friend ?: return
        binding.calorieShareFriendName.text = friend.displayName.ifBlank {
            getString(R.string.calorie_share_friend_default_name)
        }
        binding.calorieShareFriendDays.text = getString(
            R.string.calorie_share_friend_days,
            data.sharedDays.coerceAtLeast(1),
        )
        // Only events whose direction is "incoming", compared without case, are shown; outgoing
        // events hide both the event row and its pointer.
        val latestEvent = data.latestEvent?.takeIf { it.direction.equals(CALORIE_SHARE_EVENT_INCOMING, ignoreCase = true) }
        binding.calorieShareEventRow.isVisible = latestEvent != null
        binding.calorieShareEventPointer.isVisible = latestEvent != null
        // Blank event text falls back to a string chosen by type, and unknown types use the
        // "viewed" string; with no event the text becomes empty.
        binding.calorieShareEventText.text = latestEvent?.let { event ->
            event.text.ifBlank {
                getString(
                    when (event.type) {
                        "food_sticker" -> R.string.calorie_share_event_sticker
                        "emoji" -> R.string.calorie_share_event_emoji
                        "diet_updated" -> R.string.calorie_share_event_diet_updated
                        else -> R.string.calorie_share_event_viewed
                    },
                )
            }
        } ?: ""
        binding.calorieShareEventTime.text = latestEvent?.occurredAt.toDisplayTime()
        // Glide.with(this) ties the request to this fragment's lifecycle; the same drawable is
        // used while loading and on error, including a null URL.
        Glide.with(this)
            .load(friend.avatarUrl)
            .placeholder(R.drawable.ic_desktop_widget_avatar_friend)
            .error(R.drawable.ic_desktop_widget_avatar_friend)
            .into(binding.calorieShareFriendAvatar)
    }

    private fun dismissCalorieShareInvitePopup() {
        // Safe to call repeatedly, since the reference is cleared after the first dismissal.
        calorieShareInvitePopup?.dismiss()
        calorieShareInvitePopup = null
    }

    private fun maybeShowCalorieShareFeature() {
        // Called from a posted runnable, so the lifecycle state is checked again here.
        if (!isAdded || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (!AppRemoteConfig.showNewFeaturePopup()) return
        if (!CalorieShareFeaturePopupStore.shouldShow(requireContext())) return
        // The store is marked before the popup appears, not when it is dismissed.
        CalorieShareFeaturePopupStore.markShown(requireContext())
        showCalorieShareFeatureAnnouncement()
    }

    internal fun showCalorieShareWidgetIntro() {
        // Confirming the intro opens the desktop-widget screen, but only if the fragment is still
        // added.
        ShowPopUtils.showCalorieShareWidget(requireContext()) {
            if (isAdded) {
                startActivity(DesktopWidgetActivity.intent(requireContext()))
            }
        }
    }

    /**
     * Pulls the first HH:mm that follows the start of the string, a space, or a 'T'. So
     * "…T08:30:15" gives "08:30" and a bare "08:30" matches via ^. Otherwise any five-character
     * string containing ':' is returned unchanged, and anything else, including null, becomes "".
     */
    private fun String?.toDisplayTime(): String {
        val text = orEmpty()
        val timeToken = Regex("(?:^|[ T])(\\d{2}:\\d{2})").find(text)?.groupValues?.getOrNull(1)
        return timeToken ?: text.takeIf { it.length == 5 && it.contains(':') }.orEmpty()
    }

    /**
     * Returns the image view and the kcal row of the row showing the newly saved meal, scrolled
     * into view and with its image drawn, or null when that row cannot be found or readied in
     * time.
     */
    internal suspend fun prepareFoodReturn(state: FoodRecognizeUiState): Pair<View, View>? {
        // Formatted with the same patterns the meal fields are compared against below: date with
        // meal.date and HH:mm with meal.timeLabel.
        val targetDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(state.recordTime.time)
        val targetTime = SimpleDateFormat("HH:mm", Locale.US).format(state.recordTime.time)
        // Record ids known before the reload; the saved meal is expected to carry an id not in
        // this set. Meals with a null id are left out, so they never count as existing.
        val existingRecordIds = boundDietMeals.mapNotNull { it.recordId }.toSet()
        var target: IndexedValue<HomeDietMeal>? = null
        // Reload the day until the newly saved meal shows up in the list.
        for (attempt in 0 until 8) {
            // Up to eight reloads, each followed by a 180 ms pause when nothing matches, so at
            // most 1440 ms of waiting on top of the load times.
            viewModel.prepareFoodReturn(targetDate)
            // The reload suspends, and the fragment may lose its view meanwhile.
            if (!isAdded || view == null) return null
            // Renders synchronously so that boundDietMeals and the rows of dietMealList reflect
            // the reloaded day before the search.
            render(viewModel.uiState.value)
            val candidates = boundDietMeals
                .withIndex()
                .filter { (_, meal) ->
                    meal.date == targetDate &&
                        meal.imageUrl == state.imageUrl &&
                        meal.foodName == state.foodName &&
                        meal.kcal == state.displayKcal &&
                        meal.timeLabel == targetTime
                }
            // Matches are tried from strictest to loosest: a full match including the image URL
            // with a new id, then a single full match even if its id existed, then a new-id match
            // ignoring the image URL, then the only new meal on that date. Two full matches that
            // both have old ids fall through to the later rules.
            target = candidates.firstOrNull { (_, meal) ->
                meal.recordId !in existingRecordIds
            } ?: candidates.singleOrNull() ?: boundDietMeals
                .withIndex()
                .firstOrNull { (_, meal) ->
                    meal.recordId !in existingRecordIds &&
                        meal.date == targetDate &&
                        meal.foodName == state.foodName &&
                        meal.kcal == state.displayKcal &&
                        meal.timeLabel == targetTime
                } ?: boundDietMeals
                .withIndex()
                .filter { (_, meal) -> meal.recordId !in existingRecordIds && meal.date == targetDate }
                .singleOrNull()
            if (target != null) break
            delay(180)
        }
        val destination = target ?: return null
        // The meal's index equals the child index because bindDietMeals() adds exactly one row per
        // meal, in list order.
        val row = binding.dietMealList.getChildAt(destination.index) ?: return null
        val destinationBinding = ItemHomeDietMealBinding.bind(row)
        // The sticker arrives asynchronously through a Glide target, so this polls about once per
        // frame (16 ms) for up to 3.5 s until the image has a drawable and has been laid out.
        val imageReady = withTimeoutOrNull(3500) {
            while (destinationBinding.mealFoodImage.drawable == null || !destinationBinding.mealFoodImage.isLaidOut) {
                delay(16)
            }
            true
        } == true
        // The drawable is checked again because onLoadCleared() can empty the image after the
        // polling loop ended.
        if (!imageReady || !isAdded || destinationBinding.mealFoodImage.drawable == null) return null
        val window = requireActivity().window
        val decorView = window.decorView
        // Forces a synchronous measure and layout of the whole window at its current size, so the
        // row's coordinates below are current.
        decorView.measure(
            View.MeasureSpec.makeMeasureSpec(decorView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(decorView.height, View.MeasureSpec.EXACTLY),
        )
        decorView.layout(decorView.left, decorView.top, decorView.right, decorView.bottom)
        val rowRect = Rect(0, 0, row.width, row.height)
        // Converts the row's bounds into the scroll view's content coordinates, which is the same
        // space as scrollY.
        binding.homeScroll.offsetDescendantRectToMyCoords(row, rowRect)
        val scrollY = binding.homeScroll.scrollY
        val viewportBottom = scrollY + binding.homeScroll.height
        // Scrolls only when the row is partly outside the viewport, and then places it 24dp below
        // the top, clamped at 0. For example, with scrollY 0 and a height of 800 px, a row
        // spanning 900 to 1000 px scrolls to 900 − 72 = 828 at density 3.
        if (rowRect.top < scrollY || rowRect.bottom > viewportBottom) {
            binding.homeScroll.scrollTo(0, (rowRect.top - 24.dp).coerceAtLeast(0))
        }
        // Waits about two frames so the scroll and the new layout are drawn before the transition
        // measures these views.
        delay(32)
        return Pair(destinationBinding.mealFoodImage, destinationBinding.mealKcalRow)
    }

    override fun onDestroyView() {
        // Popups and pending image targets are released while the view and context still exist,
        // before the base class tears the view down.
        stepsEntry.dismissPrompt()
        dismissCalorieShareInvitePopup()
        clearStickerTargets()
        super.onDestroyView()
    }

    private fun openDietDiary() {
        startActivity(DietDiaryActivity.intent(requireContext(), selectedHomeDate()))
    }

    private fun openWater() {
        startActivity(WaterActivity.intent(requireContext(), selectedHomeDate()))
    }

    private fun openWeight() {
        weightLauncher.launch(WeightActivity.intent(requireContext(), selectedHomeDate()))
    }

    private fun openFoodDetail(meal: HomeDietMeal, sourceImage: View? = null, sourceCalorie: View? = null) {
        // The flag blocks a second launch until the result callback or a failed launch resets it.
        // Meals without a recordId cannot be opened.
        if (openingFoodDetail) return
        val recordId = meal.recordId ?: return
        openingFoodDetail = true
        // Names include the record id, so each row's views pair with exactly one detail screen.
        val imageTransitionName = "food_detail_image_$recordId"
        val calorieTransitionName = "food_detail_calorie_$recordId"
        // The calorie transition name is sent only when the kcal row is visible, matching whether
        // that view joins the shared elements below.
        val intent = FoodDetailActivity.intent(
            requireContext(),
            recordId,
            meal.date,
            imageTransitionName,
            calorieTransitionName.takeIf { sourceCalorie?.isVisible == true },
            meal.imageUrl,
            meal.kcal,
        )
        // The shared-element animation is used only when the source image is visible and has a
        // measured size; otherwise the detail screen opens with a plain launch.
        if (sourceImage?.isVisible == true && sourceImage.width > 0 && sourceImage.height > 0) {
            ViewCompat.setTransitionName(sourceImage, imageTransitionName)
            val sharedElements = buildList<Pair<View, String>> {
                add(Pair(sourceImage, imageTransitionName))
                if (sourceCalorie?.isVisible == true) {
                    ViewCompat.setTransitionName(sourceCalorie, calorieTransitionName)
                    add(Pair(sourceCalorie, calorieTransitionName))
                }
            }
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity(),
                *sharedElements.toTypedArray(),
            )
            // If the launch throws, the flag is reset so later taps can open the screen again.
            runCatching {
                foodDetailLauncher.launch(intent, options)
            }.onFailure {
                openingFoodDetail = false
            }
        } else {
            runCatching {
                foodDetailLauncher.launch(intent)
            }.onFailure {
                openingFoodDetail = false
            }
        }
    }

    internal fun render(state: HomeUiState) {
        // Loaded on every render, so a unit change made elsewhere shows on the next render.
        val displayUnit = WeightUnitStore.load(requireContext())
        val unitSymbol = getString(displayUnit.symbolRes)
        binding.crownButton.isVisible = !VipAccess.isPermanentVip()
        binding.greetingText.text = buildGreeting(state.greetingPeriod.getLabelRes())
        renderWeekDays(state.weekDays)
        renderCalorie(state)
        // latestWeightKg is in kilograms and is converted for display by displayUnit.format; a
        // null weight shows the empty placeholder.
        binding.weightValueText.text = state.latestWeightKg?.let(displayUnit::format)
            ?: getString(R.string.weight_delta_empty)
        binding.weightUnitText.text = unitSymbol
        // The delta is used only when a latest weight exists, so a delta without a weight is
        // treated as unavailable.
        val weightDelta = state.latestWeightKg?.let { state.latestWeightDeltaKg }
        val displayDelta = weightDelta?.let(displayUnit::fromKilograms)
        binding.weightDeltaText.text = when {
            weightDelta == null -> getString(R.string.home_weight_delta_unavailable, unitSymbol)
            // Deltas under 0.05 in display units read as unchanged, for example 0.04. The "+" sign
            // comes from the converted value, while the number is formatted from the kilogram
            // delta through displayUnit.format.
            displayDelta == null || abs(displayDelta) < 0.05f -> {
                getString(R.string.home_weight_delta_same)
            }
            else -> getString(
                R.string.home_weight_delta_with_unit,
                if (displayDelta > 0) "+" else "",
                displayUnit.format(weightDelta),
                unitSymbol,
            )
        }
        // The colour threshold uses the kilogram delta: under 0.05 kg is secondary text, and
        // everything else, including a missing delta, uses the over colour.
        binding.weightDeltaText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (weightDelta != null && abs(weightDelta) < 0.05f) {
                    R.color.home_text_secondary
                } else {
                    R.color.home_ring_over
                },
            ),
        )
        // The macro arrays are indexed with carbs at 0, fat at 1 and protein at 2, which is why
        // protein reads index 2 and fat reads index 1.
        binding.carbsMacroRing.setMacro(
            consumed = state.macros[0],
            target = state.macroTargets[0],
            label = getString(R.string.home_macro_carbs_label),
            color = ContextCompat.getColor(requireContext(), R.color.home_macro_carbs),
        )
        binding.proteinMacroRing.setMacro(
            consumed = state.macros[2],
            target = state.macroTargets[2],
            label = getString(R.string.home_macro_protein_label),
            color = ContextCompat.getColor(requireContext(), R.color.home_macro_protein),
        )
        binding.fatMacroRing.setMacro(
            consumed = state.macros[1],
            target = state.macroTargets[1],
            label = getString(R.string.home_macro_fat_label),
            color = ContextCompat.getColor(requireContext(), R.color.home_macro_fat),
        )
        binding.waterValueText.text = getString(R.string.home_water_value, state.waterMl)
        binding.waterGoalText.text = getString(R.string.home_water_goal, state.waterGoalMl)
        renderDiet(state)
    }

    private fun buildGreeting(periodLabelRes: Int): CharSequence {
        val period = getString(periodLabelRes)
        val greeting = getString(R.string.home_greeting, period)
        return SpannableString(greeting).apply {
            // The size span runs from the first occurrence of the period word to the end of the
            // greeting; if the word is not found, the text is left unstyled.
            val start = greeting.indexOf(period)
            if (start >= 0) {
                setSpan(
                    AbsoluteSizeSpan(GREETING_PERIOD_TEXT_SIZE_DP, true),
                    start,
                    length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }

    private fun renderCalorie(state: HomeUiState) {
        binding.intakeValue.text = getString(R.string.home_kcal_value, state.consumedKcal)
        val activeUserId = SessionManager.get().currentSession()?.userId
        // A cached burn summary is used only when its owner is the signed-in user and its date is
        // the selected date; with no session it is never used.
        val summary = activitySummary?.takeIf {
            activeUserId != null && activitySummaryOwner == activeUserId && it.date == state.selectedDate
        }
        val activityKcal = summary?.activityKcal
        binding.activityBurnValue.text = activityKcal?.let {
            getString(R.string.home_kcal_value, it.roundToInt())
        } ?: getString(R.string.home_activity_burn_unavailable)
        binding.calorieTotalText.text = getString(R.string.home_kcal_total, state.budgetKcal)
        // Without a burn value the ring is reset to empty, the main value reads "unavailable" and
        // the badge is hidden, so the budget is never shown without activity.
        if (activityKcal == null) {
            binding.calorieRing.animateProgress(0f)
            binding.calorieRing.setOverBudget(false)
            binding.calorieRemainLabel.setText(R.string.home_kcal_remaining)
            binding.calorieValueText.setText(R.string.home_activity_burn_unavailable)
            binding.calorieValueText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.home_text_primary),
            )
            binding.calorieBadgeText.isVisible = false
            return
        }
        // Burned calories raise the budget; for example, 1800 plus 250.4 rounds to 2050. Progress,
        // over-budget state and percentages are then all read from this adjusted copy, not from
        // state.
        val adjustedState = state.copy(budgetKcal = (state.budgetKcal + activityKcal).roundToInt())
        binding.calorieBadgeText.isVisible = true
        binding.calorieRing.animateProgress(adjustedState.calorieProgress)
        binding.calorieRing.setOverBudget(adjustedState.overBudget)
        binding.calorieRemainLabel.text = getString(
            if (adjustedState.overBudget) R.string.home_kcal_exceeded else R.string.home_kcal_remaining,
        )
        binding.calorieValueText.text = getString(
            R.string.home_kcal_value,
            if (adjustedState.overBudget) adjustedState.exceededKcal else adjustedState.remainingKcal,
        )
        binding.calorieValueText.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (adjustedState.overBudget) R.color.home_ring_over else R.color.home_text_primary,
            ),
        )
        if (adjustedState.overBudget) {
            binding.calorieBadgeText.text = getString(R.string.home_over_percent, adjustedState.overPercent)
            binding.calorieBadgeText.setBackgroundResource(R.drawable.bg_home_badge_over)
            binding.calorieBadgeText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.home_ring_over),
            )
        } else {
            binding.calorieBadgeText.text = getString(R.string.home_ratio_percent, adjustedState.ratioPercent)
            binding.calorieBadgeText.setBackgroundResource(R.drawable.bg_home_badge_ok)
            binding.calorieBadgeText.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.brand_primary),
            )
        }
    }

    private fun renderWeekDays(days: List<HomeWeekDay>) {
        // Rows are rebuilt only when the day count changes. Each click listener captures its
        // index, which stays valid because the rows are recreated whenever the count differs.
        if (binding.weekRow.childCount != days.size) {
            binding.weekRow.removeAllViews()
            days.forEachIndexed { index, _ ->
                val item = ItemHomeWeekDayBinding.inflate(layoutInflater, binding.weekRow, false)
                item.root.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                    marginStart = 2.dp
                    marginEnd = 2.dp
                    topMargin = 1.dp
                    bottomMargin = 1.dp
                }
                item.root.setDebouncedClickListener {
                    viewModel.selectDay(index)
                }
                binding.weekRow.addView(item.root)
            }
        }

        days.forEachIndexed { index, day ->
            val item = ItemHomeWeekDayBinding.bind(binding.weekRow.getChildAt(index))
            item.weekLabel.text = getString(day.weekLabelRes)
            item.dayLabel.text = day.dayOfMonth.toString()
            item.renderCalorieStatus(day)
            item.root.isEnabled = day.enabled
            // Disabled days are dimmed to 30% and ignore clicks; the selected background and
            // colour apply only to a day that is both selected and enabled.
            item.root.alpha = if (day.enabled) 1f else 0.3f
            item.root.background = if (day.selected && day.enabled) {
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_home_week_selected)
            } else {
                null
            }
            val color = ContextCompat.getColor(
                requireContext(),
                if (day.selected && day.enabled) R.color.brand_primary else R.color.home_week_unselected,
            )
            item.weekLabel.setTextColor(color)
            item.dayLabel.setTextColor(color)
        }
    }

    internal suspend fun observeActivityBurn() {
        // Emits the selected date when it changes and again on every refresh bump. collectLatest
        // cancels an in-flight load when either happens, so a slow response for an old date is
        // never applied.
        viewModel.uiState
            .map { it.selectedDate }
            .distinctUntilChanged()
            .combine(activitySummaryRefresh) { date, _ -> date }
            .collectLatest { date ->
                val activeUserId = SessionManager.get().currentSession()?.userId
                // The held summary is cleared and the ring redrawn at once when it is for another
                // date or user, or no one is signed in, so stale numbers are not shown during the
                // load.
                if (activitySummary?.date != date || activitySummaryOwner != activeUserId || activeUserId == null) {
                    activitySummary = null
                    renderCalorie(viewModel.uiState.value)
                }
                if (activeUserId == null) {
                    return@collectLatest
                }
                val loadedSummary = sportRepository.activityBurn(requireContext().applicationContext, date)
                // The session can change while the load suspends; the result is discarded if the
                // user is no longer the same one.
                if (activeUserId != SessionManager.get().currentSession()?.userId) {
                    return@collectLatest
                }
                activitySummaryOwner = activeUserId
                // A null load keeps the previous summary. On a same-date refresh that is the old
                // figure; after a date change it was already cleared above, so it stays null.
                activitySummary = loadedSummary ?: activitySummary
                renderCalorie(viewModel.uiState.value)
            }
    }

    private fun GreetingPeriod.getLabelRes(): Int {
        return when (this) {
            GreetingPeriod.MORNING -> R.string.home_period_morning
            GreetingPeriod.AFTERNOON -> R.string.home_period_afternoon
            GreetingPeriod.EVENING -> R.string.home_period_evening
        }
    }

    private fun renderDiet(state: HomeUiState) {
        val selectedDate = state.selectedDate
        // Any day other than today shows month and day parsed as integers, so "03" becomes 3. A
        // string that does not split into three parts falls back to the "today" label.
        val isToday = selectedDate == todayDate()
        binding.todayTimeText.text = if (isToday) {
            getString(R.string.home_today)
        } else {
            val parts = selectedDate.split('-')
            if (parts.size == 3) {
                getString(R.string.home_date_label, parts[1].toInt(), parts[2].toInt())
            } else {
                getString(R.string.home_today)
            }
        }
        val isEmpty = state.dietMeals.isEmpty()
        // The date header, empty text and camera shortcut appear only when the day has no meals.
        binding.todayDot.isVisible = isEmpty
        binding.todayTimeText.isVisible = isEmpty
        binding.todayEmptyText.isVisible = isEmpty
        binding.dietCameraButton.isVisible = isEmpty
        bindDietMeals(state.dietMeals)
    }

    private fun bindDietMeals(meals: List<HomeDietMeal>) {
        val listContainer = binding.dietMealList
        // Skips the rebuild when the list is equal and the rows are all present, which keeps
        // already loaded stickers from being cleared and reloaded.
        if (meals == boundDietMeals && listContainer.childCount == meals.size) return
        boundDietMeals = meals
        // Pending image targets are cleared before their rows are dropped, so late callbacks stop
        // holding the old views.
        clearStickerTargets()
        listContainer.removeAllViews()
        meals.forEachIndexed { index, meal ->
            val item = ItemHomeDietMealBinding.inflate(layoutInflater, listContainer, false)
            // Every sticker box is fixed at 104dp square and top-centred;
            // updateMealHeightForSticker() reads these layout params as its frame size.
            item.mealFoodImage.updateLayoutParams<FrameLayout.LayoutParams> {
                width = FOOD_STICKER_SIZE_DP.dp
                height = FOOD_STICKER_SIZE_DP.dp
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }
            bindDietMealItem(
                item = item,
                meal = meal,
                isFirst = index == 0,
                isLast = index == meals.lastIndex,
            )
            listContainer.addView(item.root)
        }
    }

    private fun bindDietMealItem(
        item: ItemHomeDietMealBinding,
        meal: HomeDietMeal,
        isFirst: Boolean,
        isLast: Boolean,
    ) {
        // A blank time label shows a dash instead of an empty slot.
        item.mealTimeText.text = meal.timeLabel.ifBlank { "—" }
        item.mealFoodName.text = meal.foodName
        item.mealTypeText.text = getString(meal.mealTypeLabelRes)
        // The first row has no line above it and the last row no line below it, so the timeline
        // starts and ends at the dots.
        item.mealTimelineTopLine.isVisible = !isFirst
        item.mealTimelineLine.isVisible = !isLast
        item.mealKcalRow.isVisible = true
        item.mealKcalText.setKcal(meal.kcal)
        // The whole row and the food frame both open the detail screen, each passing its own views
        // as the shared-element sources.
        item.root.setDebouncedClickListener {
            openFoodDetail(meal, item.mealFoodImage, item.mealKcalRow)
        }
        item.mealFoodFrame.setDebouncedClickListener {
            openFoodDetail(meal, item.mealFoodImage, item.mealKcalRow)
        }
        loadStickerImage(item, meal.imageUrl, meal.recordId)
    }

    private fun loadStickerImage(item: ItemHomeDietMealBinding, imageUrl: String?, recordId: Int?) {
        val imageView = item.mealFoodImage
        // The recordId tag is how the callbacks below detect a row that now shows another meal.
        // The tag under the R.id.mealFoodImage key is true when there is no image: a blank URL or
        // a failed load.
        imageView.tag = recordId
        imageView.setTag(R.id.mealFoodImage, imageUrl.isNullOrBlank())
        // Each bind starts hidden and empty at the minimum height, so a row never shows a previous
        // meal's sticker.
        imageView.setImageDrawable(null)
        imageView.isVisible = false
        item.root.minimumHeight = FOOD_STICKER_SIZE_DP.dp
        if (imageUrl.isNullOrBlank()) return
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Glide may deliver after the view is destroyed; then the bitmap is dropped.
                if (!isAdded || view == null) return
                // Launched in the view's lifecycle scope on the main thread, so the work is
                // cancelled with the view.
                viewLifecycleOwner.lifecycleScope.launch {
                    // showStickerImage drops the result if the row was rebound to another meal
                    // meanwhile.
                    showStickerImage(imageView, recordId, item, resource)
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                if (imageView.tag == recordId) {
                    imageView.setImageDrawable(null)
                    imageView.isVisible = false
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                imageView.setTag(R.id.mealFoodImage, true)
                if (imageView.tag == recordId) {
                    imageView.setImageDrawable(null)
                    imageView.isVisible = false
                    item.root.minimumHeight = FOOD_STICKER_SIZE_DP.dp
                }
            }
        }
        // Kept so clearStickerTargets() can cancel requests that were started with the application
        // context.
        stickerTargets.add(target)
        // The application context means Glide does not clear these requests with the fragment, so
        // clearing is done by hand. override(720, 720) caps the decoded size.
        Glide.with(requireContext().applicationContext)
            .asBitmap()
            .load(imageUrl)
            .override(720, 720)
            .into(target)
    }

    internal fun updateMealHeightForSticker(item: ItemHomeDietMealBinding, sticker: Bitmap) {
        // Uses the bounds returned by FoodImageHelper.contentBounds, with 16 passed unchanged;
        // when it returns null, the height stays at its minimum.
        val bounds = FoodImageHelper.contentBounds(sticker, 16) ?: return
        val frameWidth = item.mealFoodImage.layoutParams.width
        val frameHeight = item.mealFoodImage.layoutParams.height
        // The scale fits the whole bitmap inside the frame. For example, a 720 px bitmap in a 312
        // px frame (104dp at 3x) scales by about 0.433.
        val scale = min(frameWidth / sticker.width.toFloat(), frameHeight / sticker.height.toFloat())
        val stickerHeight = (bounds.height() * scale).roundToInt()
        // The row grows to the scaled content height plus 16dp, but never below the sticker size.
        // A 480 px tall content area gives 208 + 48 = 256 px, so the row keeps 312 px.
        item.root.minimumHeight = max(FOOD_STICKER_SIZE_DP.dp, stickerHeight + 16.dp)
    }

    private fun clearStickerTargets() {
        // With no context the method returns early and the list of targets is kept, not cleared.
        val appContext = context?.applicationContext ?: return
        stickerTargets.forEach { target ->
            Glide.with(appContext).clear(target)
        }
        stickerTargets.clear()
    }

    private fun todayDate(): String {
        // Uses the device's default time zone. Calendar.MONTH is zero-based, hence the +1, and
        // Locale.US keeps the digits ASCII so the result compares with selectedDate.
        val now = Calendar.getInstance()
        return String.format(
            Locale.US,
            "%04d-%02d-%02d",
            now.get(Calendar.YEAR),
            now.get(Calendar.MONTH) + 1,
            now.get(Calendar.DAY_OF_MONTH),
        )
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * created, as registerForActivityResult requires.
     */
    private val foodDetailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // Any result, including a cancel, allows the detail screen to be opened again.
        openingFoodDetail = false
    }
    private val weightLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // Reloads on every return from the weight screen, whatever its result code, since the
        // weight may have changed.
        viewModel.refresh()
    }
    /**
     * Set while a food-detail launch is in progress; cleared by the launcher's result or by a
     * failed launch.
     */
    private var openingFoodDetail = false
    /**
     * The meals last turned into rows, in row order; prepareFoodReturn() maps list indices to
     * child views through it.
     */
    private var boundDietMeals: List<HomeDietMeal> = emptyList()
    private val sportRepository by lazy { SportRepository() }
    private val stepsEntry = StepsStatsEntry(this)
    /**
     * The last loaded burn summary, valid only together with activitySummaryOwner and its date.
     */
    private var activitySummary: SportDaySummary? = null
    private var activitySummaryOwner: String? = null
    /**
     * The value is meaningless, but because a StateFlow drops equal values, it must be incremented
     * to force observeActivityBurn() to emit again.
     */
    private val activitySummaryRefresh = MutableStateFlow(0)
    private val stickerTargets = mutableListOf<CustomTarget<Bitmap>>()
    internal var calorieShareOverview: CalorieShareOverviewPayload? = null
    private var calorieShareInvitePopup: BasePopupView? = null
    /**
     * No locking is needed for the lazy init, since this class touches the repository only from
     * main-thread lifecycleScope coroutines.
     */
    internal val calorieShareRepository by lazy(LazyThreadSafetyMode.NONE) { CalorieShareRepository() }

    companion object {
        /**
         * The sticker box size in dp, also used as the minimum meal-row height.
         */
        private const val FOOD_STICKER_SIZE_DP = 104
        private const val GREETING_PERIOD_TEXT_SIZE_DP = 18
        private const val GREETING_REFRESH_INTERVAL_MS = 60_000L
        private const val CALORIE_SHARE_EVENT_INCOMING = "incoming"
    }
}
