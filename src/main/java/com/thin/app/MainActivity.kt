/*
 * Hosts the app's main screen: a bottom bar that switches among four tab fragments in one
 * container, plus entry points for the food camera, image picking and text recognition. showTab is
 * the single path that creates, hides, shows and caps the lifecycles of the tab fragments, and
 * currentTab records its choice for saving, date lookup and status bar tinting. Push and widget
 * intents arrive through initView or onNewIntent, are posted to the view queue, acted on once and
 * stripped of their extras. Dialog events from EventBus are parked in pending fields and shown
 * later, only while the screen is resumed and neither of the two dialogs is already on screen.
 */
package com.thin.app

import android.app.Activity
import android.app.SharedElementCallback
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.hjq.permissions.OnPermissionCallback
import com.luck.picture.lib.entity.LocalMedia
import com.thin.app.camera.FoodCameraActivity
import com.thin.app.camera.FoodCollectionActivity
import com.thin.app.camera.FoodMealType
import com.thin.app.camera.FoodRecognizeActivity
import com.thin.app.camera.FoodRecognizeBootstrap
import com.thin.app.camera.ManualFoodActivity
import com.thin.app.checkin.DietCheckInDialogFragment
import com.thin.app.checkin.DietCheckInEvent
import com.thin.app.checkin.DietCheckInPayload
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.media.mediaselect.getAvailablePath
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.media.permission.getCameraPermissions
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityMainBinding
import com.thin.app.fasting.FastingFragment
import com.thin.app.fasting.FastingLockScreen
import com.thin.app.home.HomeFragment
import com.thin.app.home.LegacyHomeFragment
import com.thin.app.kindspop.HomeCameraMenuAction
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.PhoneBindGate
import com.thin.app.push.NotificationPermissionCoordinator
import com.thin.app.push.PushBadgeStore
import com.thin.app.push.PushBindingCoordinator
import com.thin.app.push.PushDeviceStore
import com.thin.app.push.PushRepository
import com.thin.app.recharge.RechargeActivity
import com.thin.app.sport.SportFragment
import com.thin.app.water.WaterActivity
import com.thin.app.weight.WeightActivity
import com.thin.app.weight.WeightFeedback
import com.thin.app.weight.WeightFeedbackDialogFragment
import com.thin.app.weight.WeightFeedbackEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Locale

@EventBusRegister
class MainActivity : BaseMVVMActivity<ActivityMainBinding, MainViewModel>() {
    /**
     * Index of the visible tab, one of the TAB_ constants. It is set in initView from saved state,
     * then by showTab, and is written out in onSaveInstanceState so a recreated activity reopens
     * the same tab.
     */
    private var currentTab = 0
    /**
     * Built on first use, which happens only in synchronizePush after its login check passes.
     */
    private val pushRepository: PushRepository by lazy { PushRepository() }
    /**
     * elapsedRealtime of the last server badge clear. Because it starts at 0, the first clear goes
     * through once the device has been up for more than ten seconds.
     */
    private var lastBadgeClearAt = 0L
    /**
     * Check-in payload waiting to be shown. A newer event overwrites one that is still waiting, so
     * at most one is kept, and it is cleared just before its dialog is shown.
     */
    private var pendingCheckIn: DietCheckInPayload? = null
    /**
     * Weight feedback waiting to be shown, kept under the same one-slot rule as pendingCheckIn.
     */
    private var pendingWeightFeedback: WeightFeedback? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(inflater)
    }

    override fun needTitleBar(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        window.sharedElementReenterTransition = null
        setExitSharedElementCallback(object : SharedElementCallback() {})
        applyWindowInsets()
        // Only the sport, statistics or fasting index is taken from saved state. A missing bundle,
        // a saved 0 or any other number falls back to home. Example: a saved 3 reopens fasting,
        // and a saved 7 opens home.
        currentTab = savedInstanceState?.getInt(KEY_TAB)
            ?.takeIf { it == TAB_SPORT || it == TAB_STATISTICS || it == TAB_FASTING }
            ?: TAB_HOME
        // The launch cover appears only on a fresh start that carries the splash flag. After
        // recreation the bundle is non-null, so the cover stays hidden.
        val showCover = intent?.getBooleanExtra(EXTRA_FROM_SPLASH, false) == true &&
            savedInstanceState == null
        binding.launchCover.isVisible = showCover
        // showTab commits synchronously, so the tab fragments exist before the posted intent
        // handlers below look them up by tag.
        showTab(currentTab)
        binding.root.post { handleWidgetIntent(intent) }
        if (showCover) dismissLaunchCoverWhenReady()
        // Runs 700 ms later and is dropped if the activity is finishing or destroyed by then.
        binding.root.postDelayed(
            {
                if (!isFinishing && !isDestroyed) NotificationPermissionCoordinator.maybeShow(this)
            },
            NOTIFICATION_PROMPT_DELAY_MS
        )
        // Posted after the widget runnable, so on a fresh start the widget extras are handled
        // first and a push page then picks the final tab.
        binding.root.post {
            handlePushIntent(intent)
        }
    }

    override fun initObserves() {
        lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the activity drops below STARTED and
            // restarts it when it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The fasting lock screen is refreshed from the server on every resume unless the fasting
        // tab is the one showing.
        if (currentTab != TAB_FASTING) {
            lifecycleScope.launch { FastingLockScreen.refreshFromServer(this@MainActivity) }
        }
        // Clears the launcher badge locally first. synchronizePush may then also clear the server
        // badge, at most once per ten seconds.
        PushBadgeStore.clearLauncherBadge()
        synchronizePush(clearBadge = true)
        // Retries any dialog that was parked while the activity was paused or while another dialog
        // was up. With 120 ms against 180 ms, a waiting weight feedback gets its turn before a
        // waiting check-in.
        binding.root.postDelayed({ showPendingCheckIn() }, CHECK_IN_SHOW_DELAY_MS)
        binding.root.postDelayed(
            { showPendingWeightFeedback() },
            FEEDBACK_SHOW_DELAY_MS
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietCheckIn(event: DietCheckInEvent) {
        // If the activity is not resumed when the 180 ms retry runs, the payload stays pending
        // until the next onResume.
        pendingCheckIn = event.payload
        binding.root.postDelayed({ showPendingCheckIn() }, CHECK_IN_SHOW_DELAY_MS)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWeightFeedback(event: WeightFeedbackEvent) {
        pendingWeightFeedback = event.feedback
        binding.root.postDelayed({ showPendingWeightFeedback() }, FEEDBACK_SHOW_DELAY_MS)
    }

    /**
     * Shows the dialog only when the activity is resumed, its state is not saved, and neither
     * dialog tag is in the fragment manager. Otherwise the payload stays pending. Example: while
     * the weight feedback dialog is open, the check-in waits for the next resume or check-in
     * event.
     */
    private fun showPendingCheckIn() {
        val payload = pendingCheckIn ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
            supportFragmentManager.isStateSaved ||
            supportFragmentManager.findFragmentByTag("diet_check_in_success") != null ||
            supportFragmentManager.findFragmentByTag("weight_record_feedback") != null
        ) return
        // Cleared before show, so a second posted attempt finds nothing and cannot stack a
        // duplicate dialog.
        pendingCheckIn = null
        DietCheckInDialogFragment.newInstance(payload)
            .show(supportFragmentManager, "diet_check_in_success")
    }

    /**
     * Uses the same four guards as showPendingCheckIn, so whichever dialog is tried second waits
     * while the other is showing.
     */
    private fun showPendingWeightFeedback() {
        val feedback = pendingWeightFeedback ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
            supportFragmentManager.isStateSaved ||
            supportFragmentManager.findFragmentByTag("diet_check_in_success") != null ||
            supportFragmentManager.findFragmentByTag("weight_record_feedback") != null
        ) return
        pendingWeightFeedback = null
        WeightFeedbackDialogFragment.newInstance(feedback)
            .show(supportFragmentManager, "weight_record_feedback")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the latest delivery. Both handlers are posted,
        // push first and then widget, which is the reverse of the order used in initView.
        setIntent(intent)
        binding.root.post {
            handlePushIntent(intent)
        }
        binding.root.post { handleWidgetIntent(intent) }
    }

    /**
     * Does nothing when no user is logged in. Otherwise, in a lifecycle coroutine, it binds the
     * stored push token when the store reports that binding is needed and the token is not blank.
     * It then clears the server badge if asked and the last clear is more than ten seconds old.
     */
    fun synchronizePush(clearBadge: Boolean) {
        if (!SessionManager.get().isLoggedIn) return
        lifecycleScope.launch {
            if (PushDeviceStore.needsBind(this@MainActivity)) {
                val token = PushDeviceStore.token(this@MainActivity)
                if (token.isNotBlank()) {
                    PushBindingCoordinator.ensureBound(this@MainActivity, token, pushRepository)
                }
            }
            val now = SystemClock.elapsedRealtime()
            // The comparison is strictly greater. Example: after a clear at 50_000 ms, resumes at
            // 55_000 and at exactly 60_000 are skipped, and one at 61_000 clears. The timestamp is
            // stored before the call, so a clear that throws still starts the ten-second wait.
            if (clearBadge && now - lastBadgeClearAt > BADGE_CLEAR_INTERVAL_MS) {
                lastBadgeClearAt = now
                pushRepository.clearBadge()
            }
        }
    }

    private fun handlePushIntent(pushIntent: Intent) {
        if (!pushIntent.hasExtra(EXTRA_PUSH_PAGE)) {
            return
        }
        // The page is trimmed and lowercased, so " Water " matches "water", and a null value
        // becomes empty.
        val page = pushIntent.getStringExtra(EXTRA_PUSH_PAGE).orEmpty().trim().lowercase(Locale.ROOT)
        // All four push extras are removed before acting, so the same intent, kept through
        // setIntent, does not navigate a second time.
        pushIntent.removeExtra(EXTRA_PUSH_PAGE)
        pushIntent.removeExtra(EXTRA_PUSH_TYPE)
        pushIntent.removeExtra(EXTRA_PUSH_CODE)
        pushIntent.removeExtra(EXTRA_PUSH_MEAL_TYPE)
        // Runs for every intent that carries a page extra, whatever the page is.
        PushBadgeStore.clear()
        // Weight, water and camera open another screen on top of the current tab, and fasting
        // switches tab. Any other page, including an empty one, falls through to the home tab.
        when (page) {
            "weight" -> {
                startActivity(WeightActivity.intent(this, null, true))
                return
            }
            "water" -> {
                startActivity(WaterActivity.intent(this, null))
                return
            }
            "camera" -> {
                openFoodCamera()
                return
            }
            "fasting" -> {
                showTab(TAB_FASTING)
                return
            }
        }
        showTab(TAB_HOME)
    }

    private fun handleWidgetIntent(widgetIntent: Intent) {
        val openCalorieShareBinding = widgetIntent.getBooleanExtra(EXTRA_OPEN_CALORIE_SHARE_BINDING, false)
        val openHome = widgetIntent.getBooleanExtra(EXTRA_OPEN_HOME, false)
        // Acts when either widget flag is set. Both flags are removed and the home tab is shown in
        // either case.
        if (!openCalorieShareBinding && !openHome) {
            return
        }
        widgetIntent.removeExtra(EXTRA_OPEN_CALORIE_SHARE_BINDING)
        widgetIntent.removeExtra(EXTRA_OPEN_HOME)
        showTab(TAB_HOME)
        // The home fragment is looked up after showTab's synchronous commit, so it exists even on
        // first launch. The as? cast skips the call if the tag holds another type.
        if (openCalorieShareBinding) {
            (supportFragmentManager.findFragmentByTag(TAG_HOME) as? LegacyHomeFragment)
                ?.openCalorieShareBindingFromWidget()
        }
    }

    override fun initViewClicks() {
        binding.homeTab.setDebouncedClickListener { showTab(TAB_HOME) }
        binding.sportTab.setDebouncedClickListener { showTab(TAB_SPORT) }
        binding.statisticsTab.setDebouncedClickListener { showTab(TAB_STATISTICS) }
        binding.fastingTab.setDebouncedClickListener { showTab(TAB_FASTING) }
        binding.centerCamera.setDebouncedClickListener {
            ShowPopUtils.showHomeCameraMenu(this, binding.centerCamera) { action ->
                when (action) {
                    HomeCameraMenuAction.PHOTO -> openFoodCamera(homeSelectedDate())
                    HomeCameraMenuAction.TEXT -> showTextRecognitionInput()
                    HomeCameraMenuAction.UPLOAD -> selectFoodImage()
                    HomeCameraMenuAction.FOOD_LIBRARY -> ShowPopUtils.showFoodLibrary(this) {
                        startActivity(FoodRecognizeActivity.intentForLibrary(this, it, homeSelectedDate()))
                    }
                    HomeCameraMenuAction.FAVORITES -> startActivity(FoodCollectionActivity.intent(this, homeSelectedDate()))
                    HomeCameraMenuAction.MANUAL -> startActivity(ManualFoodActivity.intentForRecord(this, homeSelectedDate(),
                        FoodMealType.fromHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))))
                }
            }
        }
    }

    fun showTextRecognitionInput() {
        // When PhoneBindGate.require returns true, this call stops, and the lambda passed to it
        // calls this method again. openFoodCamera and selectFoodImage use the same pattern.
        if (PhoneBindGate.require(this) { showTextRecognitionInput() }) return
        ShowPopUtils.showFoodTextRecognition(this, homeSelectedDate()) { text, state ->
            FoodRecognizeBootstrap.put(state)
            // The date is read again when the text comes back, so a date change made while the
            // popup was open is reflected in the intent.
            startActivity(FoodRecognizeActivity.intentForText(this, text, homeSelectedDate()))
        }
    }

    fun homeSelectedDate(): String? = selectedActionDate()

    /**
     * Asks the current tab's fragment first, then falls back to the home fragment and finally to
     * the statistics fragment. Example: on the sport tab the first step yields null, so the home
     * fragment's date is used if it has one.
     */
    private fun selectedActionDate(): String? {
        val selected = when (currentTab) {
            TAB_HOME -> (supportFragmentManager.findFragmentByTag(TAG_HOME) as? LegacyHomeFragment)?.selectedHomeDate()
            TAB_STATISTICS -> (supportFragmentManager.findFragmentByTag(TAG_STATISTICS) as? HomeFragment)?.selectedHomeDate()
            else -> null
        }
        if (selected != null) return selected
        val legacy = supportFragmentManager.findFragmentByTag(TAG_HOME) as? LegacyHomeFragment
        legacy?.selectedHomeDate()?.let { return it }
        return (supportFragmentManager.findFragmentByTag(TAG_STATISTICS) as? HomeFragment)?.selectedHomeDate()
    }

    fun openFoodCamera(recordDate: String? = null) {
        if (PhoneBindGate.require(this) { openFoodCamera(recordDate) }) return
        requestPermissionsWithTip(
            activity = this,
            permissionArray = getCameraPermissions(),
            permissionDeniedMessage = getString(R.string.home_camera_photo_permission),
            interceptDoneForGo = true,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // The camera opens only when every requested permission is granted. A partial
                    // grant leaves the user on this screen.
                    if (allGranted) startActivity(FoodCameraActivity.intent(this@MainActivity, recordDate))
                }
            },
        )
    }

    fun selectFoodImage() {
        if (PhoneBindGate.require(this) { selectFoodImage() }) return
        selectImages(
            activity = this,
            compress = false,
            fakeDeniedHint = getString(R.string.home_camera_upload_permission),
            callback = mediaResultCallback {
                onFoodImageSelected(it)
            },
        )
    }

    private fun onFoodImageSelected(result: ArrayList<LocalMedia>?) {
        // Only the first picked item is used, and a null or empty result passes null to
        // getAvailablePath.
        onFoodImagePath(getAvailablePath(result?.firstOrNull()))
    }

    private fun onFoodImagePath(path: String?) {
        // A null, empty or whitespace path shows a toast instead of opening the camera screen.
        if (path.isNullOrBlank()) {
            toast(getString(R.string.home_camera_image_empty))
            return
        }
        startActivity(FoodCameraActivity.intentForImage(this, path, homeSelectedDate()))
    }

    fun openFoodCameraFromHome(recordDate: String? = null) {
        openFoodCamera(recordDate)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initView, where only a valid non-home index is accepted.
        outState.putInt(KEY_TAB, currentTab)
    }

    /**
     * Home and statistics fragments are always present, while fasting and sport are created on
     * their first visit and then kept. Every existing tab is hidden and capped at STARTED, then
     * the chosen one is shown and allowed to reach RESUMED, so only the visible tab resumes.
     */
    private fun showTab(tab: Int) {
        currentTab = tab
        val transaction = supportFragmentManager.beginTransaction()
        // Any fragment under the mine tag is removed on every switch.
        supportFragmentManager.findFragmentByTag(TAG_MINE)?.let(transaction::remove)
        val home = findOrAdd(transaction, TAG_HOME) { LegacyHomeFragment() }
        val statistics = findOrAdd(transaction, TAG_STATISTICS) { HomeFragment() }
        // The fasting fragment is added only when switching to fasting or when it already exists.
        // Until then it is never built.
        val fasting = if (tab == TAB_FASTING ||
            supportFragmentManager.findFragmentByTag(TAG_FASTING) != null) {
            findOrAdd(transaction, TAG_FASTING) { FastingFragment() }
        } else {
            null
        }
        val sport = if (tab == TAB_SPORT ||
            supportFragmentManager.findFragmentByTag(TAG_SPORT) != null) {
            findOrAdd(transaction, TAG_SPORT) { SportFragment() }
        } else null
        listOfNotNull(home, sport, statistics, fasting).forEach { fragment ->
            transaction.hide(fragment)
            transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        }
        // requireNotNull cannot fail here, because choosing fasting or sport forces that fragment
        // to be found or added above.
        val active = when (tab) {
            TAB_FASTING -> requireNotNull(fasting)
            TAB_SPORT -> requireNotNull(sport)
            TAB_STATISTICS -> statistics
            else -> home
        }
        transaction.show(active)
        transaction.setMaxLifecycle(active, Lifecycle.State.RESUMED)
        binding.homeTab.setImageResource(if (tab == TAB_HOME) R.drawable.ic_home_select_chazi else R.drawable.ic_home_unselect_chazi)
        binding.sportTab.isSelected = tab == TAB_SPORT
        binding.sportTab.setImageResource(if (tab == TAB_SPORT) R.drawable.ic_sport_tab_selected else R.drawable.ic_sport_tab)
        binding.statisticsTab.setImageResource(if (tab == TAB_STATISTICS) R.drawable.ic_home_select_tj else R.drawable.ic_home_unselect_tj)
        binding.fastingTab.isSelected = tab == TAB_FASTING
        binding.fastingTab.setImageResource(if (tab == TAB_FASTING) R.drawable.ic_fasting_tab_selected else R.drawable.ic_fasting_tab)
        // Non-fasting tabs reset the container to the page background. On the fasting tab the
        // color is left to updateFastingStatusBar.
        if (tab != TAB_FASTING) binding.fragmentContainer.setBackgroundResource(R.color.home_page_bg)
        // commitNow applies the change before returning, which the by-tag lookups made right after
        // a showTab call rely on.
        transaction.commitNow()
    }

    internal fun updateFastingStatusBar(color: Int) {
        // A call made while another tab is showing has no effect.
        if (currentTab == TAB_FASTING) binding.fragmentContainer.setBackgroundColor(color)
    }

    private fun dismissLaunchCoverWhenReady() {
        val cover = binding.launchCover
        val target = binding.fragmentContainer
        // Only the first pre-draw pass of the container hides the cover. Returning true lets that
        // frame draw.
        target.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                // Hides the launch cover once the tab content is about to draw for the first time.
                override fun onPreDraw(): Boolean {
                    target.viewTreeObserver.removeOnPreDrawListener(this)
                    cover.isVisible = false
                    return true
                }
            },
        )
    }

    private fun findOrAdd(
        transaction: androidx.fragment.app.FragmentTransaction,
        tag: String,
        create: () -> Fragment,
    ): Fragment {
        // Returns the fragment already registered under the tag, or else creates one and queues
        // its add. The add takes effect only when the caller's transaction commits.
        supportFragmentManager.findFragmentByTag(tag)?.let { return it }
        return create().also { transaction.add(R.id.fragmentContainer, it, tag) }
    }

    private fun applyWindowInsets() {
        // The base bottom padding is read once, outside the listener, so repeated inset passes do
        // not stack. Example: a base of 8 px and a 48 px navigation bar give 56 px every time, not
        // 104 on the second pass.
        val navigationPaddingBottom = binding.bottomNavContainer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.fragmentContainer.updatePadding(top = statusBars.top)
            binding.bottomNavContainer.updatePadding(bottom = navigationPaddingBottom + navigationBars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requests a dispatch now, so the padding is applied even if insets were already
        // delivered.
        ViewCompat.requestApplyInsets(binding.root)
    }

    companion object {
        private const val EXTRA_FROM_SPLASH = "extra_from_splash"
        /**
         * The tab indices are what is saved under KEY_TAB. The tag strings identify the fragments
         * the fragment manager keeps across recreation, which findOrAdd then reuses.
         */
        private const val KEY_TAB = "current_tab"
        private const val TAB_HOME = 0
        private const val TAB_SPORT = 1
        private const val TAB_STATISTICS = 2
        private const val TAB_FASTING = 3
        private const val TAG_HOME = "diet_home_tab"
        private const val TAG_SPORT = "sport_tab"
        private const val TAG_STATISTICS = "home_tab"
        private const val TAG_FASTING = "fasting_tab"
        private const val TAG_MINE = "mine_tab"
        private const val BADGE_CLEAR_INTERVAL_MS = 10_000L
        private const val NOTIFICATION_PROMPT_DELAY_MS = 700L
        private const val CHECK_IN_SHOW_DELAY_MS = 180L
        private const val FEEDBACK_SHOW_DELAY_MS = 120L
        /**
         * Public extra keys that handlePushIntent and handleWidgetIntent read and then remove.
         */
        const val EXTRA_PUSH_PAGE = "extra_push_page"
        const val EXTRA_PUSH_TYPE = "extra_push_type"
        const val EXTRA_PUSH_CODE = "extra_push_code"
        const val EXTRA_PUSH_MEAL_TYPE = "extra_push_meal_type"
        const val EXTRA_OPEN_HOME = "extra_open_home"
        const val EXTRA_OPEN_CALORIE_SHARE_BINDING = "extra_open_calorie_share_binding"

        /**
         * Without clearTask, MainActivity joins the current task and the splash flag is true, so
         * the launch cover shows. With clearTask, the task is wiped and restarted around
         * MainActivity and the flag is false. Both paths suppress the transition animation.
         */
        fun start(activity: Activity, clearTask: Boolean = false) {
            activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                putExtra(EXTRA_FROM_SPLASH, !clearTask)
                if (clearTask) {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                } else {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
            })
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Always starts a cleared task without the splash flag, so no launch cover appears. With
         * openRecharge, both activities start together with recharge on top, so going back lands
         * on the main screen.
         */
        fun startFromGuide(
            activity: Activity,
            openRecharge: Boolean,
            preferredProductId: String? = null,
        ) {
            val main = Intent(activity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
            if (openRecharge) {
                val recharge = RechargeActivity.intent(activity, preferredProductId).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                activity.startActivities(arrayOf(main, recharge))
            } else {
                activity.startActivity(main)
            }
            activity.overridePendingTransition(0, 0)
        }
    }
}
