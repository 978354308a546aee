/*
 * Drives the fasting screen: it binds the layout, then, while the view is resumed, collects the
 * view model's state to redraw the plan, notices and completion dialog, and runs a one-second
 * ticker that redraws the dial from fastingNow(). Plan timestamps are in seconds, as the
 * seconds-to-milliseconds conversion in editStart shows. User actions go through currentPlan(), so
 * they do nothing while a plan operation is busy. They open at most one popup or sheet, tracked in
 * promptPopup, and hand the decision back to the view model. renderedPhase remembers the last
 * drawn phase, so the heavy per-phase restyling runs only on transitions while the cheap
 * per-second values are redrawn every tick.
 */
package com.thin.app.fasting

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.MainActivity
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.network.NetworkResult
import com.thin.app.databinding.FragmentFastingBinding
import com.thin.app.home.GreetingPeriod
import com.thin.app.home.HomeRepository
import com.thin.app.kindspop.CommonConfirmPopup
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.plan.PlanMapper
import com.thin.app.plan.PlanTargetStore
import com.thin.app.recharge.RechargeActivity
import com.thin.app.takeaway.TakeawayAccessibilityService
import com.thin.app.takeaway.TakeawayLockActivity
import com.thin.app.takeaway.TakeawayLockStore
import com.thin.app.water.WaterActivity
import java.util.Calendar
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FastingFragment : Fragment(R.layout.fragment_fasting) {

  /**
   * Scoped to this fragment, so the state survives view recreation but not removal of the
   * fragment.
   */
  internal val viewModel: FastingViewModel by viewModels()
  private val waterRepository: HomeRepository by lazy { HomeRepository() }
  /**
   * Whether the notice list shows every notice or only the first three; saved under KEY_EXPANDED
   * and restored in onViewCreated.
   */
  private var expanded = false
  /**
   * Guards choosePlan against overlapping fetches from repeated taps; cleared in its finally
   * block.
   */
  private var plansLoading = false
  /**
   * The one popup or sheet currently shown; showSheet and editStart dismiss the old one before
   * replacing it, and onDestroyView dismisses it so it cannot outlive the view.
   */
  private var promptPopup: BasePopupView? = null
  /**
   * elapsedRealtime milliseconds before which the REFRESHING phase will not request another
   * refresh; starting at 0 lets the first request fire at once.
   */
  private var nextAutoRefresh = 0L
  /**
   * Last phase given to renderPhase; null forces a full restyle on the next clock render, which is
   * why onDestroyView resets it for a new view.
   */
  private var renderedPhase: FastingPhase? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val binding = FragmentFastingBinding.bind(view)
    expanded = savedInstanceState?.getBoolean(KEY_EXPANDED) ?: false
    // Captured once so each insets pass adds the navigation bar height to the layout's own padding
    // instead of stacking on the previous result.
    val paddingBottom = binding.root.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(binding.root) { container, insets ->
      val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
      container.setPadding(
        container.paddingLeft,
        container.paddingTop,
        container.paddingRight,
        paddingBottom + bottom,
      )
      // Insets are returned unconsumed so child views still receive them.
      insets
    }
    // Asks for a fresh dispatch so the listener runs even if insets were already delivered before
    // it was set.
    ViewCompat.requestApplyInsets(binding.root)
    // Result sent back by FastingEarlyReminderDialog under the same key that confirmEarlyEnd shows
    // it with; the bundle carries the plan instance, its actual start and the moment the user
    // chose to end.
    childFragmentManager.setFragmentResultListener("fasting_early_reminder", viewLifecycleOwner) { _, bundle ->
      val start = bundle.getLong("start")
      val plan = currentPlan()
        ?.takeIf {
          // Drops a stale result: the plan must be the same instance with the same actual start
          // and must not have entered its eating window. It is also dropped while the plan is
          // busy, because currentPlan() then returns null.
          it.instanceId == bundle.getString("instance") &&
            it.actualStart == start &&
            it.eatingStart == null
        } ?: return@setFragmentResultListener
      val endedAt = bundle.getLong("ended_at")
      // Reaching plan.end counts as a full finish; otherwise the early-result sheet shows the
      // elapsed seconds, e.g. start 1,000 and ended_at 4,600 give 3,600 seconds, shown as 1 hour 0
      // minutes.
      if (endedAt >= plan.end) {
        viewModel.finishAtTarget(plan, endedAt)
      } else {
        showEarlyResult(plan, endedAt, endedAt - start)
      }
    }

    binding.waterCard.background = clickableBackground(Color.WHITE, 26)
    binding.faqCard.background = rounded(Color.WHITE, 26)
    binding.phaseCard.background = rounded(0xFFFFEFD9.toInt(), 10)
    binding.planButton.setEndIcon(R.drawable.ic_fasting_dropdown, 9, 5)
    binding.startTime.setEndIcon(R.drawable.ic_fasting_edit, 11)

    // Flat idle colour until the first phase render replaces it with a gradient.
    val idleBackground = color(R.color.fasting_idle_background)
    binding.root.setBackgroundColor(idleBackground)
    (activity as? MainActivity)?.updateFastingStatusBar(idleBackground)

    // Draws empty notices and a dash for the water amount before any data arrives.
    renderQuestions(binding, emptyList())
    renderWater(binding, null, PlanTargetStore.resolve(requireContext()).waterMl)

    binding.planLoading.setDebouncedClickListener { viewModel.refresh() }
    binding.noticesError.setDebouncedClickListener { viewModel.refreshNotices() }
    binding.planButton.setDebouncedClickListener { choosePlan() }
    // currentPlan() is null while the plan is busy, so these taps are ignored then.
    binding.startTimeButton.setDebouncedClickListener { currentPlan()?.let(::editStart) }
    binding.actionButton.setDebouncedClickListener { currentPlan()?.let(::runAction) }
    binding.historyButton.setDebouncedClickListener {
      startActivity(Intent(requireContext(), FastingHistoryActivity::class.java))
    }
    binding.takeawayButton.setDebouncedClickListener {
      startActivity(Intent(requireContext(), TakeawayLockActivity::class.java))
    }
    binding.waterCard.setDebouncedClickListener {
      startActivity(WaterActivity.intent(requireContext(), null))
    }
    binding.faqToggle.setDebouncedClickListener {
      expanded = !expanded
      // Rebuilds from the latest state snapshot, since the toggle changes only how many notices
      // are shown.
      renderQuestions(binding, viewModel.state.value.notices)
    }

    viewLifecycleOwner.lifecycleScope.launch {
      // The block is cancelled on pause and restarted on resume, so the greeting, takeaway status
      // and water are re-read on every return to the screen.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        runFastingUpdates(this, binding)
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean(KEY_EXPANDED, expanded)
  }

  override fun onDestroyView() {
    promptPopup?.dismiss()
    promptPopup = null
    renderedPhase = null
    super.onDestroyView()
  }

  /**
   * Resets the phase and status-bar colour and asks for fresh plan and notices. It then renders
   * each state emission in a coroutine of the given scope and ticks the clock in the caller's
   * coroutine, which never returns until cancelled.
   */
  private suspend fun runFastingUpdates(
    scope: CoroutineScope,
    binding: FragmentFastingBinding,
  ) {
    renderedPhase = null
    (activity as? MainActivity)?.updateFastingStatusBar(color(R.color.fasting_idle_background))
    renderGreeting(binding)
    renderTakeaway(binding)
    viewModel.refresh()
    viewModel.refreshNotices()
    scope.launch {
      refreshWater(binding)
    }
    scope.launch {
      var renderedNotices: List<FastingNotice>? = null
      viewModel.state.collect { state ->
        binding.planContent.isVisible = state.plan != null
        // While no plan is loaded, the loading view is disabled during a busy request and
        // shows retry text with the error when one exists.
        binding.planLoading.isVisible = state.plan == null
        binding.planLoading.isEnabled = !state.planBusy
        binding.planLoading.text = state.planError
          ?.let { getString(R.string.fasting_retry, it) }
          ?: getString(R.string.fasting_loading)
        binding.planButton.isEnabled = !state.planBusy
        state.plan?.let { renderPlan(binding, it) }
        // Questions are redrawn only when the notice list differs by equality from the last
        // one drawn.
        if (renderedNotices != state.notices) {
          renderQuestions(binding, state.notices)
          renderedNotices = state.notices
        }
        binding.noticesError.isVisible = state.noticesError != null
        binding.noticesError.text = state.noticesError
          ?.let { getString(R.string.fasting_retry, it) }
        renderCompletion(state)
        state.message?.let {
          requireContext().toast(it)
          viewModel.consumeError()
        }
      }
    }
    // Redraws the clock once per second while a plan is loaded.
    while (true) {
      // Reads the current state snapshot each tick and skips drawing while no plan is loaded;
      // delay also lets cancellation stop the loop.
      viewModel.state.value.plan?.let { plan ->
        renderClock(binding, plan, fastingNow())
      }
      delay(1_000L)
    }
  }

  private fun currentPlan(): FastingMyPlan? {
    val state = viewModel.state.value
    // Returning null while planBusy is set turns every action that goes through here into a no-op
    // until the pending plan operation settles.
    return if (state.planBusy) null else state.plan
  }

  private fun renderGreeting(binding: FragmentFastingBinding) {
    val period = when (GreetingPeriod.current()) {
      GreetingPeriod.MORNING -> R.string.home_period_morning
      GreetingPeriod.AFTERNOON -> R.string.home_period_afternoon
      GreetingPeriod.EVENING -> R.string.home_period_evening
    }.let(::getString)
    val greeting = getString(R.string.home_greeting, period)
    binding.greeting.text = SpannableString(greeting).apply {
      // Shrinks the text from the first occurrence of the period word to the end of the greeting;
      // if the word is not found, no span is set.
      greeting.indexOf(period).takeIf { it >= 0 }?.let {
        setSpan(
          RelativeSizeSpan(0.55f),
          it,
          length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
      }
    }
  }

  private fun renderTakeaway(binding: FragmentFastingBinding) {
    val store = TakeawayLockStore(requireContext())
    // Active only when the accessibility service is enabled and the first locked package has a
    // reason; an empty package list counts as inactive.
    val active = TakeawayAccessibilityService.enabled(requireContext()) &&
      (store.packages.firstOrNull()?.let(store::reason) != null)
    val inactiveText = ContextCompat.getColor(requireContext(), R.color.fasting_text)
    val disabledRipple = 0x10141414
    val enabledRipple = 0x1CD95A42
    binding.takeawayIcon.setImageResource(
      if (active) R.drawable.ic_fasting_takeaway_on else R.drawable.ic_fasting_takeaway_off
    )
    binding.takeawayLabel.setTextColor(if (active) 0xFFD95A42.toInt() else inactiveText)
    binding.takeawayButton.apply {
      isSelected = active
      contentDescription = getString(
        if (active) R.string.fasting_takeaway_locked else R.string.fasting_takeaway_unlocked
      )
      // Inset by 4dp on every side, so the drawn pill is smaller than the touch area.
      background = InsetDrawable(
        clickableBackground(
          if (active) enabledRipple else disabledRipple,
          10
        ),
        dp(4),
      )
      val padding = dp(10)
      setPaddingRelative(padding, 0, padding, 0)
    }
  }

  private suspend fun refreshWater(binding: FragmentFastingBinding) {
    // Starts from the locally stored target; a server target replaces it only when it rounds to
    // more than 0.
    val target = PlanTargetStore.resolve(requireContext())
    var waterTarget = target.waterMl
    val result = waterRepository.waterToday(PlanMapper.todayDate())
    // On any non-success result nothing is redrawn, so the dash placeholder or the last shown
    // amount stays.
    if (result is NetworkResult.Success) {
      val data = result.data
      // A missing total is shown as 0, not as the placeholder.
      val amount = data.totalAmount?.roundToInt() ?: 0
      (data.targetAmount)
        ?.roundToInt()
        ?.takeIf { it > 0 }
        ?.let { waterTarget = it }
      renderWater(
        binding,
        amount,
        waterTarget,
      )
    }
  }

  private fun renderWater(
    binding: FragmentFastingBinding,
    value: Int?,
    target: Int,
  ) {
    // A null amount shows a dash in place of the number.
    val prefix = value?.toString() ?: "—"
    binding.waterAmount.text = SpannableString("$prefix ${getString(R.string.fasting_water_goal, target)}")
      .apply {
        // Both spans start at the end of the number, so only the space and the goal text are
        // shrunk and greyed, while the number keeps its full size.
        setSpan(
          RelativeSizeSpan(0.63f),
          prefix.length,
          length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        setSpan(
          ForegroundColorSpan(color(R.color.fasting_secondary)),
          prefix.length,
          length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
      }
  }

  internal fun renderPlan(binding: FragmentFastingBinding, plan: FastingMyPlan) {
    // Runs on every state emission; the clock is redrawn right away instead of waiting up to a
    // second for the ticker.
    binding.planButton.text = getString(R.string.fasting_plan, plan.plan.name)
    renderClock(binding, plan, fastingNow())
  }

  internal fun renderClock(binding: FragmentFastingBinding, plan: FastingMyPlan, now: Long) {
    val phase = plan.phase(now)
    // Runs on every tick and every emission for as long as the phase stays OVERTIME, not just
    // once.
    if (phase == FastingPhase.OVERTIME) {
      viewModel.completeAtTarget(plan, now)
    }
    if (phase != renderedPhase) {
      // Leaving the eating window, for example EATING followed by READY, asks for a refresh so the
      // server state catches up with the change.
      val leftEating = renderedPhase == FastingPhase.EATING && phase != FastingPhase.EATING
      if (leftEating) {
        viewModel.refresh()
      }
      renderPhase(binding, phase)
      renderedPhase = phase
    }
    // While REFRESHING, re-requests at most once every 5,000 ms of monotonic time, so a long sync
    // is retried without flooding the view model.
    if (phase == FastingPhase.REFRESHING && SystemClock.elapsedRealtime() >= nextAutoRefresh) {
      nextAutoRefresh = SystemClock.elapsedRealtime() + 5_000L
      viewModel.refresh()
    }
    val eating = phase == FastingPhase.EATING
    val elapsedWindow = phase == FastingPhase.ACTIVE || phase == FastingPhase.OVERTIME
    val fastingWindowEnd = plan.fastingWindowStart + plan.plan.fastingSeconds
    // In the EATING phase both eating bounds must be set; a missing one throws here.
    val windowStart = if (eating) requireNotNull(plan.eatingStart) else plan.fastingWindowStart
    val windowEnd = if (eating) requireNotNull(plan.eatingEnd) else fastingWindowEnd
    // Seconds since the window start, never negative; before the window opens it is 0.
    val remaining = (now - windowStart).coerceAtLeast(0L)
    // Progress is elapsed divided by window length, clamped to 0..1, with the length floored at 1
    // to avoid dividing by zero. For example, 14,400 of 57,600 seconds gives 0.25. Phases outside
    // ACTIVE, OVERTIME and EATING show 0.
    val progress = if (!elapsedWindow && !eating) {
      0.0
    } else {
      (remaining.toDouble() / (windowEnd - windowStart).coerceAtLeast(1L))
        .coerceIn(0.0, 1.0)
    }

    binding.startTime.text = plan.fastingWindowStart.formatFastingDate()
    binding.endTime.text = fastingWindowEnd.formatFastingDate()
    binding.startTimeButton.isEnabled = !viewModel.state.value.planBusy
    binding.actionButton.isEnabled = !viewModel.state.value.planBusy
    binding.dial.showProgress(progress.toFloat(), elapsedWindow)
    // Inside a window the dial shows the elapsed clock; otherwise it repeats the scheduled start
    // time.
    binding.dialValue.text = if (elapsedWindow || eating) {
      remaining.formatFastingClock()
    } else {
      binding.startTime.text
    }
    if (phase == FastingPhase.READY) {
      // Within 1,800 seconds of the start the title reads ready, otherwise waiting; this overrides
      // the titles renderPhase set and is re-evaluated every tick.
      val status = if (windowStart - now <= 1_800L) {
        R.string.fasting_ready
      } else {
        R.string.fasting_waiting
      }
      binding.statusTitle.setText(status)
      binding.dialTitle.setText(status)
    }
    binding.dialDetail.text = when (phase) {
      FastingPhase.ACTIVE -> getString(
        R.string.fasting_progress,
        (progress * 100).toInt().coerceAtMost(99),
      )
      FastingPhase.EATING -> getString(
        R.string.fasting_eating_remaining,
        (windowEnd - now).coerceAtLeast(0L).formatFastingClock(),
      )
      // How late the fast is, measured from the scheduled fasting start.
      FastingPhase.DUE -> getString(R.string.fasting_late, remaining.formatDuration())
      FastingPhase.OVERTIME -> getString(R.string.fasting_over_target)
      else -> ""
    }
    if (elapsedWindow) {
      val stage = BodyStage.at(remaining)
      // The stage is cached in the card's tag, so its text and icon are reset only when the stage
      // changes, not every second.
      if (binding.phaseCard.tag != stage) {
        binding.phaseCard.tag = stage
        binding.phaseTitle.setText(stage.title)
        binding.phaseTitle.setStartIcon(stage.icon, 13)
        binding.phaseDetail.setText(stage.homeDescription)
      }
    }
  }

  private fun renderPhase(
    binding: FragmentFastingBinding,
    phase: FastingPhase,
  ) {
    // OVERTIME shares the active styling, since the fast is still running past its target.
    val active = phase == FastingPhase.ACTIVE || phase == FastingPhase.OVERTIME
    renderTakeaway(binding)
    val topColor = color(
      if (active) R.color.fasting_active_background else R.color.fasting_idle_background
    )
    // Three colours are spaced evenly, and the last two match, so the top colour fades into the
    // page colour by the middle and stays flat below.
    binding.root.background = GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      intArrayOf(
        topColor,
        color(R.color.fasting_page_bottom),
        color(R.color.fasting_page_bottom),
      ),
    )
    (activity as? MainActivity)?.updateFastingStatusBar(topColor)
    binding.planButton.background = clickableBackground(0x0D141414, 20)
    binding.statusTitle.setText(
      when (phase) {
        FastingPhase.READY -> R.string.fasting_waiting
        FastingPhase.REFRESHING -> R.string.fasting_syncing
        FastingPhase.DUE -> R.string.fasting_due
        FastingPhase.EATING -> R.string.fasting_eating
        else -> R.string.fasting_active
      }
    )
    binding.dialTitle.setText(
      when (phase) {
        FastingPhase.READY -> R.string.fasting_waiting
        FastingPhase.REFRESHING -> R.string.fasting_syncing
        FastingPhase.DUE -> R.string.fasting_scheduled
        FastingPhase.EATING -> R.string.fasting_eating
        FastingPhase.OVERTIME -> R.string.fasting_overtime
        else -> R.string.fasting_active
      }
    )
    // READY and REFRESHING have no detail line; renderClock supplies it for the other phases every
    // tick.
    binding.dialDetail.isVisible = phase != FastingPhase.READY && phase != FastingPhase.REFRESHING
    binding.dialIcon.showPhase(phase)
    binding.phaseCard.isVisible = active
    val start = color(R.color.fasting_green)
    // While fasting, the button is a green outline on transparent with green text; otherwise it is
    // solid green with white text.
    binding.actionButton.background = if (active) {
      clickableBackground(Color.TRANSPARENT, 22, start)
    } else {
      clickableBackground(start, 22)
    }
    binding.actionButton.setTextColor(if (active) 0xFF5A7037.toInt() else Color.WHITE)
    // Hidden while syncing, so no action can start against stale data.
    binding.actionButton.isVisible = phase != FastingPhase.REFRESHING
    binding.actionButton.setText(
      when (phase) {
        FastingPhase.EATING, FastingPhase.READY -> R.string.fasting_start_early
        FastingPhase.DUE -> R.string.fasting_start_now
        FastingPhase.ACTIVE -> R.string.fasting_end_early
        else -> R.string.fasting_end_now
      }
    )
  }

  private fun choosePlan() {
    // Snapshots the plan so the result can be checked after the suspending fetch.
    val plan = currentPlan() ?: return
    if (plansLoading) return
    plansLoading = true
    viewLifecycleOwner.lifecycleScope.launch {
      try {
        val result = viewModel.availablePlans()
        if (result is NetworkResult.Failure) {
          requireContext().toast(result.message)
          return@launch
        }
        val fetched = result as? NetworkResult.Success ?: return@launch
        // Discards the result if the screen is no longer resumed or the current plan no longer
        // equals the snapshot.
        if (!isResumed || currentPlan() != plan) return@launch
        val plans = fetched.data.plans.orEmpty()
          .sortedBy { it.fastingSeconds }
        if (plans.isEmpty()) {
          requireContext().toast(getString(R.string.fasting_no_plans))
          return@launch
        }
        val choices = plans.map {
          FastingChoice(
            it.name,
            it.badge,
            getString(
              R.string.fasting_plan_windows,
              it.fastingSeconds / 3600,
              it.eatingSeconds / 3600,
            ),
            it.requiresVip == 0,
          )
        }
        showSheet(
          fastingChoices(
            requireContext(),
            R.string.fasting_choose_plan,
            choices,
            plans.indexOfFirst { it.id == plan.plan.id },
            true,
          ) { index: Int ->
            // Only requiresVip == 1 gates the plan, and only for non-VIP users; any other value
            // switches directly.
            if (plans[index].requiresVip == 1 && !VipAccess.isVip()) {
              RechargeActivity.start(requireActivity())
            } else {
              viewModel.changePlan(plan, plans[index])
            }
          }
        )
      } finally {
        // Runs on every path, including early returns, failures and cancellation, so the guard
        // cannot stay stuck.
        plansLoading = false
      }
    }
  }

  private fun editStart(plan: FastingMyPlan) {
    promptPopup?.dismiss()
    // The picker is seeded in milliseconds from the plan's second-based start; the chosen time is
    // converted back to seconds, dropping sub-second precision.
    promptPopup = ShowPopUtils.showFastingTime(
      requireContext(),
      Calendar.getInstance().apply {
        timeInMillis = plan.fastingWindowStart * 1000
      },
    ) { calendar ->
      changeStart(plan, calendar.timeInMillis / 1000)
    }
  }

  private fun changeStart(plan: FastingMyPlan, newStart: Long) {
    val now = fastingNow()
    // A future start needs confirmation; the scheduled wording is used when the fast has not
    // started or has already reached its eating end.
    if (newStart > now) {
      promptPopup = showStartChange(
        if (plan.actualStart == null || plan.eatingEnd != null) {
          R.string.fasting_postpone_scheduled_message
        } else {
          R.string.fasting_postpone_message
        },
        R.string.fasting_postpone,
        onConfirm = { viewModel.update(plan, newStart) },
      )
      return
    }
    // A past start older than a full fasting length puts the fast over target. For example, a
    // 57,600-second plan with a start 60,000 seconds ago asks whether to end now (update with the
    // extra flag) or continue (update without it).
    if (plan.eatingEnd == null && now - newStart > plan.plan.fastingSeconds) {
      promptPopup = showStartChange(
        R.string.fasting_updated_overtime,
        R.string.fasting_end_now,
        R.string.fasting_continue_challenge,
        onConfirm = { viewModel.update(plan, newStart, true) },
        onCancel = { viewModel.update(plan, newStart) },
      )
      return
    }
    // Small past moves apply directly, and the reference to the finished picker is dropped.
    viewModel.update(plan, newStart)
    promptPopup = null
  }

  private fun showStartChange(
    message: Int,
    confirm: Int,
    cancel: Int = R.string.common_confirm_cancel,
    onConfirm: () -> Unit,
    onCancel: (() -> Unit)? = null,
  ): BasePopupView {
    // The second text is empty; the last argument is true only when an onCancel is given. The
    // popup spans the full screen width.
    val popup = CommonConfirmPopup(
      requireContext(),
      getString(message),
      "",
      getString(confirm),
      getString(cancel),
      onConfirm,
      onCancel,
      true,
      onCancel != null,
    )
    return ShowPopUtils.showCustom(
      requireContext(),
      popup,
      popupWidth = resources.displayMetrics.widthPixels,
    )
  }

  private fun runAction(plan: FastingMyPlan) {
    // The phase is recomputed at tap time, not taken from renderedPhase, and REFRESHING or any
    // other phase does nothing.
    when (plan.phase(fastingNow())) {
      FastingPhase.DUE, FastingPhase.EATING, FastingPhase.READY -> viewModel.start(plan)
      FastingPhase.ACTIVE -> confirmEarlyEnd(plan)
      FastingPhase.OVERTIME -> viewModel.finishAtTarget(plan)
      else -> Unit
    }
  }

  private fun confirmEarlyEnd(plan: FastingMyPlan) {
    // Without an actual start there is nothing to end.
    val start = plan.actualStart ?: return
    val now = fastingNow()
    val elapsed = (now - start).coerceAtLeast(0L)
    val reminder = EarlyEndReminder.at(elapsed, plan.plan.fastingSeconds)
    // When no reminder applies at this elapsed time, the fast finishes immediately without a
    // dialog.
    if (reminder == null) {
      viewModel.finishAtTarget(plan, now)
      return
    }
    // showNow cannot run after state is saved, and the tag check stops double taps from stacking
    // two reminders.
    if (childFragmentManager.isStateSaved ||
      childFragmentManager.findFragmentByTag("fasting_early_reminder") != null
    ) return
    FastingEarlyReminderDialog.newInstance(plan, reminder)
      .showNow(childFragmentManager, "fasting_early_reminder")
  }

  private fun showEarlyResult(
    plan: FastingMyPlan,
    endedAt: Long,
    elapsed: Long,
  ) = showSheet(
    FastingSheet(requireContext(), R.string.fasting_early_result, R.string.fasting_save_early_record) { popup ->
      popup.sheetContent.addView(
        ImageView(requireContext()).apply {
          setImageResource(R.drawable.img_fasting_early_result_mascot)
          scaleType = ImageView.ScaleType.FIT_CENTER
          importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        },
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(120)),
      )
      popup.sheetContent.addView(
        sheetMessage(getString(R.string.fasting_early_advice, elapsed.formatDuration()))
      )
      popup.sheetSecondary.isVisible = true
      popup.sheetSecondary.setText(R.string.fasting_return)
      // The return button still finishes the fast at the chosen moment through finishAtTarget,
      // while the primary button records it through finishEarly.
      popup.sheetSecondary.setDebouncedClickListener {
        dismiss()
        viewModel.finishAtTarget(plan, endedAt)
      }
      popup.sheetPrimary.setDebouncedClickListener {
        dismiss()
        viewModel.finishEarly(plan, endedAt, true)
      }
    }
  )

  private fun sheetMessage(message: String) = TextView(requireContext()).apply {
    text = message
    textSize = 14f
    gravity = Gravity.CENTER
    setTextColor(color(R.color.home_popup_text))
    setPadding(dp(12), dp(12), dp(12), dp(12))
  }

  private fun showSheet(sheet: FastingSheet) {
    promptPopup?.dismiss()
    // Keeps a single popup on screen by dismissing the previous one first.
    promptPopup = ShowPopUtils.showBottom(requireContext(), sheet)
  }

  internal fun renderCompletion(state: FastingUiState) {
    // Called on every emission, so the tag lookup keeps at most one success dialog while
    // completion stays set.
    if (state.completion == null ||
      childFragmentManager.isStateSaved ||
      childFragmentManager.findFragmentByTag("fasting_success") != null
    ) return
    FastingSuccessDialog().showNow(childFragmentManager, "fasting_success")
  }

  internal fun renderQuestions(
    binding: FragmentFastingBinding,
    notices: List<FastingNotice>,
  ) {
    // Rebuilds from scratch on each call, so repeated emissions never duplicate rows.
    binding.questions.removeAllViews()
    // Collapsed shows the first three notices, expanded shows all of them; each notice adds a
    // title row and a content row.
    notices.take(3.takeIf { !expanded } ?: notices.size).forEach { notice ->
      binding.questions.addView(
        TextView(requireContext()).apply {
          text = notice.title
          textSize = 12f
          gravity = Gravity.CENTER_VERTICAL
          setTextColor(color(R.color.fasting_text))
          setStartIcon(R.drawable.ic_fasting_question, 18)
          compoundDrawablePadding = dp(7)
          setPadding(
            0,
            dp(9),
            0,
            0
          )
        }
      )
      binding.questions.addView(
        TextView(requireContext()).apply {
          text = notice.content
          textSize = 11f
          setTextColor(color(R.color.fasting_secondary))
          // The 25dp start padding equals the 18dp icon plus the 7dp icon gap, so the content
          // lines up under the title text.
          setPadding(dp(25), dp(3), paddingRight, paddingBottom)
        }
      )
    }
    // The toggle appears only when collapsing would actually hide notices.
    binding.faqToggle.isVisible = notices.size > 3
    binding.faqToggle.setText(
      if (expanded) {
        R.string.fasting_faq_collapse
      } else {
        R.string.fasting_faq_expand
      }
    )
    binding.faqToggle.setEndIcon(
      if (expanded) {
        R.drawable.ic_fasting_collapse
      } else {
        R.drawable.ic_fasting_expand
      },
      9,
    )
  }

  /**
   * Seconds are truncated to whole minutes, so 5,430 seconds gives 90 minutes, shown as 1 hour 30
   * minutes; anything under 60 minutes uses the minutes-only string.
   */
  private fun Long.formatDuration(): String {
    val total = (this / 60).coerceAtLeast(0L)
    return if (total < 60) {
      getString(R.string.fasting_minutes, total)
    } else {
      getString(R.string.fasting_hours_minutes, total / 60, total % 60)
    }
  }

  /**
   * Converts dp to pixels, rounding to the nearest pixel.
   */
  private fun dp(value: Int) = (value * resources.displayMetrics.density).roundToInt()

  private fun color(resource: Int) = ContextCompat.getColor(requireContext(), resource)

  private fun rounded(
    fill: Int,
    radius: Int,
    stroke: Int? = null,
  ) = GradientDrawable().apply {
    cornerRadius = dp(radius).toFloat()
    setColor(fill)
    // The optional stroke is always 1dp wide.
    stroke?.let { setStroke(dp(1), it) }
  }

  /**
   * The white rounded mask clips the ripple to the same corners as the visible shape.
   */
  private fun clickableBackground(
    fill: Int,
    radius: Int,
    stroke: Int? = null,
  ) = RippleDrawable(
    ColorStateList.valueOf(0x18141414),
    rounded(fill, radius, stroke),
    rounded(Color.WHITE, radius),
  )

  private fun TextView.setEndIcon(
    resource: Int?,
    width: Int,
    height: Int = width,
  ) {
    // setCompoundDrawablesRelative draws using the drawable's existing bounds, so they are set
    // here; a null resource clears the end icon.
    val drawable = resource?.let {
      ContextCompat.getDrawable(context, it)?.apply {
        bounds = Rect(0, 0, dp(width), dp(height))
      }
    }
    setCompoundDrawablesRelative(null, null, drawable, null)
  }

  private fun TextView.setStartIcon(resource: Int, size: Int) {
    val drawable = ContextCompat.getDrawable(context, resource)?.apply {
      bounds = Rect(0, 0, dp(size), dp(size))
    }
    // Setting the start icon also clears any top, end or bottom compound drawable.
    setCompoundDrawablesRelative(drawable, null, null, null)
  }

  private companion object {
    const val KEY_EXPANDED = "faq_expanded"
  }
}
