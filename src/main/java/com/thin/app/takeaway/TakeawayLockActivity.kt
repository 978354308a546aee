/*
 * Takeaway lock settings, built in code like the auto-start guide. Three switches choose when the
 * lock applies (while fasting, above the calorie budget, inside the lock period); rows below pick
 * the locked apps, the period, the unlock challenge and its count, and open the permission guide.
 * Turning a switch on needs VIP, the same condition TakeawayLockStore applies to every lock, and
 * leads through the intro and accessibility guides until the service is on. Opened by the
 * accessibility service with EXTRA_REASON, the screen starts with the lock message and the button
 * that starts the exercise challenge; after a challenge it shows that the lock is released today.
 * Every resume redraws from the store, so changes made in settings or the challenge show at once.
 */
package com.thin.app.takeaway

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.databinding.PopupLockPeriodBinding
import com.thin.app.databinding.ViewTakeawayLockMessageBinding
import com.thin.app.fasting.FastingChoice
import com.thin.app.fasting.fastingChoices
import com.thin.app.kindspop.FoodResultBottomPopup
import com.thin.app.kindspop.LockAppPickerPopup
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.recharge.RechargeActivity

/**
 * Only the message card, the challenge button and the content column hold state between renders;
 * the header and scroll frame are built once and never touched again.
 */
class TakeawayLockActivity : AppCompatActivity() {
    /**
     * The message card's views are reused on every render, so each render has to set or clear all
     * three of its texts.
     */
    private lateinit var message: ViewTakeawayLockMessageBinding
    private lateinit var challengeButton: View
    /**
     * Emptied and refilled by every render; the rows' click handlers write to the store and call
     * render again, so the rows always match the stored values.
     */
    private lateinit var content: LinearLayout
    /**
     * The one guide or picker popup on screen; a new one dismisses it first.
     */
    private var popup: BasePopupView? = null

    /**
     * Only the fixed frame is built here; the rows are filled by render from onResume, which
     * follows onCreate, so the first frame already shows stored values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = lockColumn().apply {
            setBackgroundColor(0xFFF7F7F7.toInt())
            setPadding(lockDp(18), 0, lockDp(18), lockDp(14))
        }
        root.addView(lockRow().apply {
            addView(lockText("‹", 32f, LOCK_GREEN).apply {
                gravity = Gravity.CENTER
                setOnClickListener { finish() }
            }, LinearLayout.LayoutParams(lockDp(44), lockDp(58)))
            addView(lockText(getString(R.string.fasting_takeaway), 17f, bold = true).apply {
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(0, lockDp(58), 1f))
            // An empty spacer as wide as the 44dp back button keeps the weighted title centred
            // across the screen.
            addView(View(this@TakeawayLockActivity), LinearLayout.LayoutParams(lockDp(44), 1))
        })
        message = ViewTakeawayLockMessageBinding.inflate(layoutInflater)
        message.root.background = lockBackground(0xFFFFFFFF.toInt(), lockDp(16))
        challengeButton = lockButton(getString(R.string.takeaway_lock_start_challenge)) { startChallenge() }
        content = lockColumn()
        // The zero height with weight 1 makes the scroll area fill everything below the 58dp
        // header.
        root.addView(ScrollView(this).apply {
            addView(lockColumn().apply {
                addView(message.root)
                addView(challengeButton.apply {
                    layoutParams = LinearLayout.LayoutParams(-1, lockDp(52)).apply { topMargin = lockDp(12) }
                })
                addView(content)
            })
        }, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is replaced so that render, run by the onResume that follows, reads the new
        // EXTRA_REASON; otherwise getIntent would keep returning the first intent and its old
        // reason.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    override fun onDestroy() {
        popup?.dismiss()
        popup = null
        super.onDestroy()
    }

    private fun render() {
        val store = TakeawayLockStore(this)
        // A missing extra or a name that LockReason.valueOf rejects gives null, and the screen
        // then shows only the settings rows.
        val reason = intent.getStringExtra(EXTRA_REASON)?.let { runCatching { LockReason.valueOf(it) }.getOrNull() }
        // The same text is used in the lock message and in the challenge row, for example the
        // stored count for the current challenge followed by that challenge's name.
        val challenge = getString(
            R.string.takeaway_lock_challenge_value,
            store.count(store.challenge),
            TakeawayLockStore.challengeNames[store.challenge],
        )
        // The message stays while the lock holds; once released today it says so instead.
        message.root.isVisible = reason != null || store.releasedToday
        // The button needs an active lock reason and no release today; once released, the message
        // shows the release text and the button is hidden.
        challengeButton.isVisible = reason != null && !store.releasedToday
        if (store.releasedToday) {
            message.lockTitle.setText(R.string.takeaway_released_today)
            // The two lower lines are cleared because the reused views would otherwise keep the
            // texts of an earlier lock.
            message.lockDescription.text = ""
            message.lockChallengeDescription.text = ""
        } else if (reason != null) {
            message.lockTitle.setText(
                when (reason) {
                    LockReason.FASTING -> R.string.takeaway_fasting_title
                    LockReason.CALORIES -> R.string.takeaway_calorie_title
                    LockReason.SCHEDULE -> R.string.takeaway_schedule_title
                }
            )
            message.lockDescription.setText(
                if (reason == LockReason.FASTING) R.string.takeaway_fasting_block_description else R.string.takeaway_block_description
            )
            message.lockChallengeDescription.text = getString(R.string.takeaway_challenge_prefix) + " " + challenge
        }
        content.removeAllViews()
        content.addView(switchRow(R.string.takeaway_fasting_monitor, R.string.takeaway_fasting_monitor_description, store.fastingEnabled) {
            TakeawayLockStore(this).fastingEnabled = it
        })
        content.addView(switchRow(R.string.takeaway_calorie_title, null, store.caloriesEnabled) {
            TakeawayLockStore(this).caloriesEnabled = it
        })
        content.addView(switchRow(R.string.takeaway_schedule_title, null, store.scheduleEnabled) {
            TakeawayLockStore(this).scheduleEnabled = it
        })
        // Zero locked apps shows the "none" text; any other count fills the count string.
        val apps = store.packages.size
        content.addView(valueRow(
            R.string.takeaway_lock_apps,
            if (apps == 0) getString(R.string.takeaway_lock_apps_none) else getString(R.string.takeaway_lock_apps_count, apps),
        ) { chooseApps() })
        // The start and end are minutes of the day, the same values LockPeriodPopup splits into
        // hours and minutes.
        content.addView(valueRow(R.string.takeaway_lock_period, "${TakeawayLockStore.time(store.start)}-${TakeawayLockStore.time(store.end)}") {
            choosePeriod()
        })
        content.addView(valueRow(R.string.takeaway_lock_challenge, challenge) { chooseChallenge() })
        // The empty value leaves only the arrow, so this row just opens the permissions popup.
        content.addView(valueRow(R.string.takeaway_lock_permissions, "") { showPermissions() })
    }

    /**
     * The switch reports taps through a click listener, not a checked-change listener, so setting
     * isChecked in code, both here and when a tap is reverted, never calls onChange.
     */
    private fun switchRow(title: Int, detail: Int?, checked: Boolean, onChange: (Boolean) -> Unit): View = card().apply {
        addView(lockColumn().apply {
            addView(lockText(getString(title), 15f, bold = true))
            detail?.let { addView(lockText(getString(it), 12f, LOCK_GRAY)) }
        }, LinearLayout.LayoutParams(0, -2, 1f))
        addView(SwitchCompat(this@TakeawayLockActivity).apply {
            isChecked = checked
            setOnClickListener {
                // When the click listener runs, isChecked already holds the state after the tap,
                // so false means the user is turning the switch off, which needs no VIP check.
                when {
                    !isChecked -> onChange(false)
                    // The lock only works for members, so switching on leads to the membership page.
                    !VipAccess.isVip() -> {
                        // The switch is put back by hand and nothing is stored; the return skips
                        // render, and the next onResume redraws from the store.
                        isChecked = false
                        RechargeActivity.start(this@TakeawayLockActivity)
                        return@setOnClickListener
                    }
                    else -> {
                        onChange(true)
                        // The guide runs after the store write, so the lock is already on while
                        // the popups explain the service.
                        guideAfterEnable()
                    }
                }
                // The rows are rebuilt from the store, including this switch.
                render()
            }
        })
    }

    private fun valueRow(title: Int, value: String, action: () -> Unit): View = card().apply {
        addView(lockText(getString(title), 15f, bold = true), LinearLayout.LayoutParams(0, -2, 1f))
        addView(lockText("$value ›", 13f, LOCK_GRAY))
        // The whole card takes the debounced click, so one quick double tap does not open two
        // pickers.
        setDebouncedClickListener { action() }
    }

    /**
     * The layout params are set on the card itself, so addView calls without params keep its full
     * width and 12dp top margin.
     */
    private fun card() = lockRow().apply {
        background = lockBackground(0xFFFFFFFF.toInt(), lockDp(16))
        setPadding(lockDp(16), lockDp(14), lockDp(16), lockDp(14))
        layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = lockDp(12) }
    }

    /**
     * Without the accessibility service nothing is locked, so switching on first explains the lock
     * (once) and then how to turn the service on; with it on, a warning says the lock is active.
     */
    private fun guideAfterEnable() {
        // Three outcomes: with the service on, the warning appears unless suppressed; with it off
        // and the intro not yet seen, the intro comes first and then the guide; otherwise the
        // guide appears at once.
        val store = TakeawayLockStore(this)
        if (TakeawayAccessibilityService.enabled(this)) {
            if (!store.enableWarningSuppressed) {
                // The popup's Boolean is stored as the suppression flag, so the warning can be
                // turned off for later switch-ons.
                show(ShowPopUtils.showTakeawayEnabledWarning(this) { TakeawayLockStore(this).enableWarningSuppressed = it })
            }
        } else if (!store.sportsIntroShown) {
            show(ShowPopUtils.showTakeawayIntro(this) {
                // The intro is marked as seen only when its callback runs, so dismissing it some
                // other way shows it again next time.
                TakeawayLockStore(this).sportsIntroShown = true
                showAccessibilityGuide()
            })
        } else {
            showAccessibilityGuide()
        }
    }

    private fun showAccessibilityGuide() = show(ShowPopUtils.showTakeawayAccessibility(this) { openAccessibilitySettings() })

    private fun showPermissions() = show(
        ShowPopUtils.showTakeawayPermissions(
            this,
            onAccessibility = { openAccessibilitySettings() },
            onAutoStart = { startActivity(Intent(this, TakeawayAutoStartGuideActivity::class.java)) },
            onBattery = {
                runCatching {
                    startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
                }
            },
        )
    )

    /**
     * Reading the installed apps is explained once before the picker first opens.
     */
    private fun chooseApps() {
        val store = TakeawayLockStore(this)
        // On confirm the flag is saved and chooseApps runs again, now passing this check and
        // opening the picker; if the user declines, nothing is stored and the disclosure returns
        // on the next tap.
        if (!store.appListDisclosureAccepted) {
            show(ShowPopUtils.showCommonConfirm(
                this,
                getString(R.string.takeaway_lock_disclosure_title),
                getString(R.string.takeaway_lock_disclosure_content),
                onConfirm = {
                    TakeawayLockStore(this).appListDisclosureAccepted = true
                    chooseApps()
                },
            ))
            return
        }
        // The picker starts from the stored packages, and its selection replaces the whole stored
        // set.
        show(ShowPopUtils.showBottom(this, LockAppPickerPopup(this, store.packages) { selected ->
            TakeawayLockStore(this).packages = selected
            render()
        }))
    }

    private fun chooseChallenge() {
        val store = TakeawayLockStore(this)
        val names = TakeawayLockStore.challengeNames
        // The chosen challenge is saved at once, and chooseCount then replaces this popup with the
        // count picker; the rows are redrawn only after a count is picked.
        show(ShowPopUtils.showBottom(this, fastingChoices(this, R.string.takeaway_lock_challenge, names.map { FastingChoice(it) }, store.challenge) { index ->
            TakeawayLockStore(this).challenge = index
            chooseCount(index)
        }))
    }

    private fun chooseCount(index: Int) {
        val current = TakeawayLockStore(this).count(index)
        // The stored count for this challenge is preselected by its position in COUNTS, for
        // example 30 gives position 2.
        show(ShowPopUtils.showBottom(this, fastingChoices(this, R.string.takeaway_lock_count, COUNTS.map { FastingChoice(it.toString()) }, COUNTS.indexOf(current)) {
            // The picked position maps back to a count, for example position 3 stores 50 for that
            // challenge.
            TakeawayLockStore(this).setCount(index, COUNTS[it])
            render()
        }))
    }

    private fun choosePeriod() {
        val store = TakeawayLockStore(this)
        show(ShowPopUtils.showBottom(this, LockPeriodPopup(this, store.start, store.end) { start, end ->
            // A period needs two different times; savePeriod also turns the schedule on.
            if (start != end) TakeawayLockStore(this).savePeriod(start, end)
            render()
        }))
    }

    private fun startChallenge() {
        startActivity(Intent(this, ExerciseChallengeActivity::class.java))
    }

    private fun openAccessibilitySettings() {
        // Any failure to open the settings screen is swallowed, so the tap does nothing.
        runCatching { startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
    }

    /**
     * The popup kept from the previous call is dismissed and this one is kept, so a later call or
     * onDestroy can dismiss it; a popup shown from inside another popup's callback replaces that
     * popup.
     */
    private fun show(next: BasePopupView) {
        popup?.dismiss()
        popup = next
    }

    /**
     * Hour and minute pickers for the start and end of the lock period.
     */
    private class LockPeriodPopup(
        private val activity: AppCompatActivity,
        private val start: Int,
        private val end: Int,
        private val onSave: (Int, Int) -> Unit,
    ) : FoodResultBottomPopup(activity) {
        override fun getImplLayoutId(): Int = R.layout.popup_lock_period

        override fun onCreate() {
            super.onCreate()
            // The impl layout's root is the first child of bottomPopupContainer, and the binding
            // is bound to that view.
            val binding = PopupLockPeriodBinding.bind(bottomPopupContainer.getChildAt(0))
            // Each minute-of-day value is split into an hour picker (0 to 23) and a minute picker
            // (0 to 59); for example 1290 becomes 21 and 30.
            val pickers = listOf(start / 60 to 23, start % 60 to 59, end / 60 to 23, end % 60 to 59).map { (value, max) ->
                NumberPicker(activity).apply {
                    minValue = 0
                    maxValue = max
                    this.value = value
                    // Values are padded to two digits, so 5 shows as 05.
                    setFormatter { "%02d".format(it) }
                }
            }
            binding.lockPeriodContent.addView(lockColumn(activity).apply {
                setPadding(lockDp(activity, 20), lockDp(activity, 20), lockDp(activity, 20), lockDp(activity, 20))
                addView(lockText(activity, activity.getString(R.string.takeaway_lock_period), 17f, bold = true))
                addView(lockRow(activity).apply {
                    gravity = Gravity.CENTER
                    addView(lockText(activity, activity.getString(R.string.takeaway_lock_period_start), 13f, LOCK_GRAY))
                    addView(pickers[0])
                    addView(pickers[1])
                    addView(lockText(activity, activity.getString(R.string.takeaway_lock_period_end), 13f, LOCK_GRAY))
                    addView(pickers[2])
                    addView(pickers[3])
                })
                addView(lockButton(activity, activity.getString(R.string.common_confirm_ok)) {
                    dismiss()
                    // The pickers are joined back into minutes of the day; 21 and 30 give 21 × 60
                    // + 30 = 1290.
                    onSave(pickers[0].value * 60 + pickers[1].value, pickers[2].value * 60 + pickers[3].value)
                })
            })
        }
    }

    companion object {
        /**
         * Its value is a LockReason name, which render parses back with valueOf.
         */
        const val EXTRA_REASON = "lock_reason"
        /**
         * The counts offered for every challenge.
         */
        private val COUNTS = listOf(10, 20, 30, 50, 100)
    }
}
