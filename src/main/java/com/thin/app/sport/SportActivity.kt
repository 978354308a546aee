/*
 * Runs a set of sport screens in one activity, with the mode fixed by an intent extra: records
 * history, popular presets, move detail, record detail, plan editor and a live training session.
 * onCreate restores saved state, builds a shell of header, scrolling content and footer, and then
 * loadPage fetches what the mode needs through SportRepository. render clears content and footer
 * and refills them. The editor changes an in-memory SportPlan and starts a session with an encoded
 * copy of it. The session runs a phase machine driven by a main-looper Handler tick, then previews
 * and saves a SportRecordWrite.
 */
package com.thin.app.sport

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.ImageDecoder
import android.graphics.drawable.Animatable
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.thin.app.R
import com.thin.app.core.auth.VipAccess
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.HomeRepository
import com.thin.app.plan.PlanMapper
import com.thin.app.recharge.RechargeActivity
import com.thin.app.steps.StepsStatsActivity
import com.thin.app.weight.resolveLatestWeightKg
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import java.math.BigDecimal
import java.util.TimeZone
import java.util.UUID

open class SportActivity : AppCompatActivity() {
    /**
     * Screen mode. It is read once from EXTRA_PAGE and never changes for this instance, so every
     * branch on it takes the same path for the activity's whole lifetime.
     */
    private enum class Page {
        DETAIL,
        EDITOR,
        POPULAR,
        RECORDS,
        RECORD_DETAIL,
        SESSION,
    }

    /**
     * Session state machine. WARM_UP, SET_REST and MOVE_REST are countdowns that end in EXERCISE.
     * REVIEW holds a finished but unsaved record, and COMPLETE follows a successful save. isActive
     * is false only for REVIEW and COMPLETE.
     */
    private enum class Phase {
        WARM_UP,
        EXERCISE,
        SET_REST,
        MOVE_REST,
        REVIEW,
        COMPLETE,
    }

    private val ui by lazy { SportUi(this) }
    private val repository by lazy { SportRepository() }
    /**
     * A missing extra falls back to RECORDS. A name that is not a Page constant makes valueOf
     * throw on first access.
     */
    private val page by lazy { Page.valueOf(intent.getStringExtra(EXTRA_PAGE) ?: Page.RECORDS.name) }
    private val presetId by lazy { intent.getStringExtra(EXTRA_PRESET) }
    /**
     * True only for the editor opened with neither a preset nor a seed move, which edits the
     * stored custom plan. Only in this case is savedCustomPlan tracked and a save prompt shown on
     * leave.
     */
    private val customPlan by lazy { page == Page.EDITOR && presetId == null && !intent.hasExtra(EXTRA_MOVE) }

    /**
     * Resolves in order: the preset title loaded from the server, then the title extra, then a
     * fixed default. It is used for the header, the session intent and the saved record.
     */
    private val trainingTitle: String
        get() = presetTitle ?: intent.getStringExtra(EXTRA_TITLE) ?: "自定义训练"

    /**
     * Ids of the moves that came with a preset. The editor card receives them, and they are saved
     * and restored together with presetTitle.
     */
    private var protectedMoveIds = emptySet<String>()

    private var popular = emptyList<SportPreset>()
    private var detail: SportMoveDetail? = null
    private var recordDetail: SportRecord? = null
    /**
     * Non-session pages never set this, and the editor sets it only after a load, so several
     * methods check ::plan.isInitialized before reading it.
     */
    private lateinit var plan: SportPlan
    /**
     * Baseline copy of the custom plan as loaded. leave compares plan against it by equality to
     * decide whether to offer saving.
     */
    private var savedCustomPlan: SportPlan? = null
    private var presetTitle: String? = null
    private var recordFilter: String? = null
    private val recordDate by lazy { intent.getStringExtra(EXTRA_DATE) }
    private var recordItems = emptyList<SportRecord>()
    /**
     * The records fetch in flight. A first-page load cancels it, while a next-page request is
     * dropped as long as it is still active.
     */
    private var recordRequest: Job? = null
    /**
     * Reloads the list from the first page when the detail screen returns RESULT_OK, which
     * confirmDeleteRecord sets after a delete.
     */
    private val recordDetailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) loadRecords()
    }
    /**
     * Created once and reused across renders. The first callback stores the new filter and reloads
     * from the first page. The second opens the tapped record's detail and waits for its result.
     */
    private val recordsHistory by lazy {
        SportRecordsView(this, ui).History(
            { filter ->
                recordFilter = filter
                loadRecords()
            },
            { record ->
                recordDetailLauncher.launch(
                    intentFor(this@SportActivity, Page.RECORD_DETAIL).putExtra(EXTRA_RECORD, record.id),
                )
            },
        )
    }
    /**
     * Single-flight flag for submit. While a write is in flight, further submits, leave,
     * repeatTraining, confirmDeleteRecord and the move picker all return early.
     */
    private var busy = false

    /**
     * Generated per instance and kept across recreation through the Bundle, so every
     * SportRecordWrite built for this session carries the same id.
     */
    private var requestId = UUID.randomUUID().toString()
    private val sessionView by lazy { SportSessionView(this, ui) }
    /**
     * Fresh sessions start here with move 0 and set 1 unless restoreSession switches to WARM_UP.
     */
    private var phase = Phase.EXERCISE
    private var moveIndex = 0
    private var setIndex = 1
    private var paused = false
    /**
     * Milliseconds left on the current countdown. It is exact only while paused or just after
     * startRest. While running, the live value is deadline minus now.
     */
    private var restRemaining = 0L
    /**
     * SystemClock.elapsedRealtime value at which the running countdown reaches zero.
     */
    private var deadline = 0L
    /**
     * Wall-clock milliseconds of the first exercise start. It stays 0 until then and is set only
     * once per session.
     */
    private var startedAt = 0L
    /**
     * elapsedRealtime when the current exercise stretch began. 0 means the exercise clock is
     * stopped.
     */
    private var activeSince = 0L
    /**
     * Total exercise time across all sets, excluding pauses and rests. The record duration is
     * derived from it.
     */
    private var activeMillis = 0L
    /**
     * Exercise time of the current set only. Timed moves compare it against their target.
     */
    private var setActiveMillis = 0L
    private var repsCompleted = 0
    /**
     * Built when the last set ends and cleared after a successful save. A non-null value means the
     * session is in REVIEW with unsaved work.
     */
    private var pendingRecord: SportRecordWrite? = null
    /**
     * Id of the saved record. After recreation in COMPLETE, loadPage uses it to refetch the
     * summary.
     */
    private var completedRecordId: String? = null
    /**
     * render sets this to null, so updateCountdown stops driving a timer view that has been
     * replaced.
     */
    private var sessionTimer: SportSessionView.Timer? = null
    private var mediaJob: Job? = null
    /**
     * The looping exercise animation. Loop callbacks compare against it by identity to ignore
     * drawables that have been replaced.
     */
    private var trainingAnimation: Animatable? = null
    private var trainingMediaTarget: CustomTarget<Drawable>? = null

    // Move details fetched during a session, keyed by move id.
    private val sessionDetails = mutableMapOf<String, SportMoveDetail>()
    /**
     * Every timing callback is posted here, so it runs on the main thread alongside the UI state
     * it changes.
     */
    private val clock = Handler(Looper.getMainLooper())
    /**
     * The single repeating tick. Callers remove it before posting it again, so at most one chain
     * of ticks exists.
     */
    private val tick = Runnable { updateCountdown() }

    private lateinit var pageTitle: TextView
    private lateinit var content: LinearLayout
    private lateinit var footer: LinearLayout
    private lateinit var scroll: ScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (page == Page.RECORDS) {
            window.setBackgroundDrawableResource(R.color.sport_records_background)
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        // Decoded even for pages that need no plan. decode is given null when there is no saved
        // state.
        var restoredPlan = SportPlan.decode(savedInstanceState?.getString("sport_plan"))
        if (customPlan) {
            savedCustomPlan = SportPlan.decode(savedInstanceState?.getString("savedCustomPlan"))
        }
        presetTitle = savedInstanceState?.getString("presetTitle")
        val restoredProtected = savedInstanceState?.getStringArrayList("protectedMoveIds")
        protectedMoveIds = restoredProtected.orEmpty().toSet()
        // In the preset editor, a restored plan is used only if protected ids were also saved.
        // Otherwise plan stays unset, and loadEditor refetches the preset so the title, protected
        // ids and plan come back together.
        if (restoredPlan != null && (page != Page.EDITOR || presetId == null || restoredProtected != null)) plan = restoredPlan
        // Keeps the saved id after recreation, so a save retried after a rotation sends the same
        // requestId.
        requestId = savedInstanceState?.getString("requestId") ?: requestId
        recordFilter = savedInstanceState?.getString("recordFilter")
        pendingRecord = SportRecordWrite.decode(savedInstanceState?.getString("pendingRecord"))
        completedRecordId = savedInstanceState?.getString("completedRecordId")

        // A session takes its plan from saved state first, then from the intent extra. A missing
        // or empty plan closes the screen before any view exists, because showSession indexes
        // plan.items[moveIndex].
        if (page == Page.SESSION) {
            restoredPlan = restoredPlan ?: SportPlan.decode(intent.getStringExtra(EXTRA_PLAN))
            if (restoredPlan == null || restoredPlan.items.isEmpty()) {
                finish()
                return
            }
            plan = restoredPlan
            restoreSession(savedInstanceState)
        }

        // Routes the system back action through leave, so it shows the same confirm dialogs as the
        // header back button.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    leave()
                }
            },
        )
        // Adds the picked moves that are not yet in the plan. known.add returns false for ids
        // already seen, so with plan [a, b] and picks [b, c, c] only one default set of c is
        // appended.
        supportFragmentManager.setFragmentResultListener("sport_move_picker_result", this) { _, result ->
            if (page != Page.EDITOR || !::plan.isInitialized) return@setFragmentResultListener
            val known = plan.items.map { it.move.id }.toMutableSet()
            val selected = SportMovePickerSheet.readResult(result).filter { known.add(it.id) }.map { it.defaultSet() }
            if (selected.isNotEmpty()) updatePlan(plan.copy(items = plan.items + selected))
        }

        // The views must exist before loadPage, because load and render write into content, footer
        // and pageTitle.
        setContentView(createPage())
        loadPage()
    }

    /**
     * Every remote branch goes through load, which shows a loading row and, on failure, a status
     * whose action calls loadPage again for the whole page.
     */
    private fun loadPage() {
        when (page) {
            Page.RECORDS -> loadRecords()
            Page.POPULAR -> load({ repository.popular() }) {
                popular = it.plans
                render()
            }
            // A missing id is sent as an empty string. The repository's failure result then shows
            // as the retry status.
            Page.DETAIL -> load({ repository.move(intent.getStringExtra(EXTRA_MOVE) ?: "") }) {
                detail = it
                render()
            }
            Page.RECORD_DETAIL -> load({ repository.record(intent.getStringExtra(EXTRA_RECORD) ?: "") }) {
                recordDetail = it
                render()
            }
            Page.EDITOR -> loadEditor()
            // After recreation, COMPLETE with a saved id refetches the saved record, REVIEW with a
            // pending record requests the preview again, and any other phase renders right away
            // from the restored counters.
            Page.SESSION -> {
                val id = completedRecordId
                if (phase == Phase.COMPLETE && id != null) {
                    load({ repository.record(id) }) {
                        recordPreview = it
                        render()
                    }
                } else if (pendingRecord != null) {
                    loadPreview()
                } else {
                    render()
                }
            }
        }
    }

    /**
     * Plans come from three sources: a plan already restored, a preset's plan (which also sets the
     * title and protected ids), or the stored custom plan, optionally narrowed to one seed move.
     */
    private fun loadEditor() {
        if (::plan.isInitialized) {
            render()
            return
        }
        // The header title is updated here because createPage built it before the preset title was
        // known.
        presetId?.let { id ->
            load({ repository.popularDetail(id) }) {
                presetTitle = it.title
                pageTitle.text = trainingTitle
                protectedMoveIds = it.plan.items.map { item -> item.move.id }.toSet()
                openEditor(it.plan)
            }
            return
        }
        // With a seed move, the custom plan's settings are kept but its items are replaced by that
        // move's default set. The nested load shows the loading row a second time.
        load({ repository.custom() }) { custom ->
            val movedId = intent.getStringExtra(EXTRA_MOVE)
            if (movedId == null) {
                openEditor(custom)
            } else {
                load({ repository.move(movedId) }) { info ->
                    openEditor(custom.copy(items = listOf(info.move.defaultSet())))
                }
            }
        }
    }

    /**
     * Only the custom plan makes the loaded value the baseline for unsaved-change detection.
     */
    private fun openEditor(value: SportPlan) {
        plan = value
        if (customPlan) savedCustomPlan = value
        render()
    }

    /**
     * Clears both areas and shows a loading row, then runs the request in lifecycleScope, so the
     * coroutine is cancelled with the activity. onSuccess must render by itself. On failure,
     * content shows the message with loadPage as its retry action.
     */
    private fun <T> load(request: suspend () -> NetworkResult<T>, onSuccess: (T) -> Unit) {
        content.removeAllViews()
        footer.removeAllViews()
        ui.addRow(content, ui.status("加载中…"))
        lifecycleScope.launch {
            when (val result = request()) {
                is NetworkResult.Success -> onSuccess(result.data)
                is NetworkResult.Failure -> {
                    content.removeAllViews()
                    ui.addRow(
                        content,
                        ui.status(result.message) {
                            loadPage()
                        },
                    )
                }
            }
        }
    }

    /**
     * Runs one write at a time. It returns at once while busy and clears busy before either
     * callback, so a callback may start another submit. The default failure handler shows a toast.
     */
    private fun <T> submit(
        request: suspend () -> NetworkResult<T>,
        onFailure: (NetworkResult.Failure) -> Unit = { notice(it.message) },
        onSuccess: (T) -> Unit,
    ) {
        if (busy) return
        busy = true
        lifecycleScope.launch {
            when (val result = request()) {
                is NetworkResult.Success -> {
                    busy = false
                    onSuccess(result.data)
                }
                is NetworkResult.Failure -> {
                    busy = false
                    onFailure(result)
                }
            }
        }
    }

    /**
     * Short toast used for write failures and confirmations.
     */
    private fun notice(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * Session counters are written on every page. The elapsedRealtime anchors activeSince and
     * deadline are not saved; resumeClock rebuilds them from restRemaining and paused.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::plan.isInitialized) outState.putString("sport_plan", plan.encode())
        if (customPlan) outState.putString("savedCustomPlan", savedCustomPlan?.encode())
        outState.putString("requestId", requestId)
        // The preset editor saves its title and protected ids only together with a plan, which is
        // the pairing onCreate checks before reusing the restored plan.
        if (page == Page.EDITOR && ::plan.isInitialized && presetId != null) {
            outState.putString("presetTitle", presetTitle)
            outState.putStringArrayList("protectedMoveIds", ArrayList(protectedMoveIds))
        }
        outState.putString("recordFilter", recordFilter)
        outState.putString("pendingRecord", pendingRecord?.encode())
        outState.putString("completedRecordId", completedRecordId)
        outState.putString("phase", phase.name)
        outState.putInt("moveIndex", moveIndex)
        outState.putInt("setIndex", setIndex)
        outState.putLong("restRemaining", restRemaining)
        outState.putLong("startedAt", startedAt)
        outState.putLong("activeMillis", activeMillis)
        outState.putLong("setActiveMillis", setActiveMillis)
        outState.putInt("repsCompleted", repsCompleted)
        outState.putBoolean("paused", paused)
    }

    /**
     * Pauses a running session when the screen leaves the foreground, folding live time into
     * activeMillis and restRemaining. The footer check is needed because togglePause rebuilds
     * footer views.
     */
    override fun onPause() {
        if (page == Page.SESSION && phase.isActive() && pendingRecord == null && ::footer.isInitialized && !paused) {
            togglePause()
        }
        super.onPause()
    }

    /**
     * Stops the tick and releases the media before the activity goes away, so no posted callback
     * touches destroyed views.
     */
    override fun onDestroy() {
        clock.removeCallbacks(tick)
        clearTrainingMedia()
        super.onDestroy()
    }

    private var sessionExercise: SportSessionView.Exercise? = null

    /**
     * Builds the root column: a header row with back, title and an optional delete button, then
     * the scrolling content area, then the fixed footer. Later renders fill content and footer.
     */
    private fun createPage(): LinearLayout {
        val root = ui.column()
        val editor = page == Page.EDITOR
        root.setBackgroundColor(
            when (page) {
                Page.DETAIL -> ui.illustration
                Page.EDITOR, Page.POPULAR, Page.RECORD_DETAIL, Page.SESSION -> 0xFFF8F7F6.toInt()
                Page.RECORDS -> getColor(R.color.sport_records_background)
            },
        )
        // Edge-to-edge is enabled in onCreate, so the root pads itself by the system-bar insets to
        // stay clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            root.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }

        val header = ui.row().apply {
            ui.pad(this, 12, 0)
            addView(
                FrameLayout(context).apply {
                    addView(
                        ui.icon(R.drawable.ic_sport_back),
                        FrameLayout.LayoutParams(ui.dp(17), ui.dp(15), Gravity.CENTER),
                    )
                    contentDescription = "返回"
                    ui.action(this, 22) { leave() }
                },
                LinearLayout.LayoutParams(ui.dp(48), ui.dp(48)),
            )
            // Kept as a field because loadEditor and the session update the title text after the
            // page is built.
            pageTitle = ui.label(
                when (page) {
                    Page.RECORDS -> "运动记录"
                    Page.POPULAR -> "热门计划"
                    Page.DETAIL -> "动作详情"
                    Page.RECORD_DETAIL -> "运动记录"
                    Page.SESSION -> sessionTitle()
                    Page.EDITOR -> if (presetId == null) "训练编排" else trainingTitle
                },
                if (page == Page.SESSION) 16 else 17,
                bold = true,
            ).apply { gravity = Gravity.CENTER }
            ui.addWeight(this, pageTitle)
            // A 48dp slot sits on both sides, so the weighted title stays centred. Only record
            // detail places the delete action in the right slot.
            addView(
                if (page == Page.RECORD_DETAIL) {
                    FrameLayout(context).apply {
                        addView(
                            ui.icon(R.drawable.ic_sport_record_delete),
                            FrameLayout.LayoutParams(ui.dp(36), ui.dp(36), Gravity.CENTER),
                        )
                        contentDescription = "删除运动记录"
                        ui.action(this, 18) { confirmDeleteRecord() }
                    }
                } else {
                    View(context)
                },
                LinearLayout.LayoutParams(ui.dp(48), ui.dp(48)),
            )
        }
        ui.addRow(root, header, height = 54)

        content = ui.column().apply {
            val side = ui.dp(if (editor) 26 else 24)
            setPadding(side, ui.dp(10), side, ui.dp(if (editor) 14 else 20))
        }
        // isFillViewport lets short content stretch to the full height of the scroll area.
        scroll = ScrollView(root.context).apply {
            isFillViewport = true
            addView(content)
        }
        // Height 0 with weight 1 gives the scroll area all the space that the header and footer
        // leave.
        root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f))
        footer = ui.column().apply {
            val side = ui.dp(if (editor || page == Page.SESSION) 36 else 24)
            setPadding(side, 0, side, ui.dp(14))
        }
        ui.addRow(root, footer)
        return root
    }

    /**
     * For a session, render first stops the old media and sets the padding: none for active
     * phases, so the exercise view spans the width. It then sets the timer and exercise references
     * to null, so stale callbacks find their views gone, and rebuilds content and footer.
     */
    private fun render() {
        if (page == Page.SESSION) {
            clearTrainingMedia()
            pageTitle.text = sessionTitle()
            if (phase.isActive()) content.setPadding(0, 0, 0, 0)
            else content.setPadding(ui.dp(24), ui.dp(10), ui.dp(24), ui.dp(20))
        }
        sessionTimer = null
        sessionExercise = null
        content.removeAllViews()
        footer.removeAllViews()
        when (page) {
            Page.RECORDS -> showRecords()
            Page.POPULAR -> showPopular()
            Page.DETAIL -> showDetail()
            // While the record is not loaded, content stays empty.
            Page.RECORD_DETAIL -> recordDetail?.let(::showRecordDetail)
            Page.EDITOR -> showEditor()
            Page.SESSION -> showSession()
        }
    }

    /**
     * A theme value of "warm" picks the warm palette, marker and arrow. Any other value, null
     * included, gets the green set.
     */
    private fun showPopular() {
        if (popular.isEmpty()) ui.addRow(content, ui.status("暂无热门计划"))
        popular.forEachIndexed { index, preset ->
            val warm = preset.theme == "warm"
            val fill = if (warm) 0xFFFFF6EE.toInt() else 0xFFF2F7EC.toInt()
            val border = if (warm) 0xFFEBDACC.toInt() else 0xFFD7E2C9.toInt()
            val tag = if (warm) 0xFFF2EADF.toInt() else 0xFFE7EEE0.toInt()
            val marker = if (warm) R.drawable.ic_sport_preset_warm_marker else R.drawable.ic_sport_preset_green_marker
            val arrow = if (warm) R.drawable.ic_sport_preset_warm_arrow else R.drawable.ic_sport_preset_green_arrow
            val row = ui.row().apply {
                ui.pad(this, 15, 12)
                minimumHeight = ui.dp(128)
                val card = ui.shape(fill, 25)
                card.setStroke(ui.dp(1), border)
                background = card
            }
            val details = ui.column().apply {
                ui.addRow(
                    this,
                    ui.row().apply {
                        addView(
                            ui.icon(marker),
                            LinearLayout.LayoutParams(ui.dp(3), ui.dp(16)),
                        )
                        ui.addWeight(this, ui.label(preset.title, 16, bold = true), 6)
                    },
                )
                ui.addRow(
                    this,
                    ui.label(preset.subtitle, 12, ui.muted).apply {
                        setPadding(ui.dp(9), 0, 0, 0)
                    },
                    8,
                )
                addView(
                    ui.label("${preset.durationDays}天 · 每次${preset.minutesPerSession}分钟", 11, ui.muted).apply {
                        ui.pad(this, 8, 4)
                        background = ui.shape(tag, 8)
                    },
                    LinearLayout.LayoutParams(-2, -2).apply {
                        marginStart = ui.dp(9)
                        topMargin = ui.dp(13)
                    },
                )
            }
            ui.addWeight(row, details)
            row.addView(
                FrameLayout(row.context).apply {
                    addView(
                        ui.cover(preset.coverUrl, 0).apply { background = null },
                        FrameLayout.LayoutParams(-1, -1),
                    )
                    addView(
                        ui.icon(arrow),
                        FrameLayout.LayoutParams(ui.dp(21), ui.dp(21), Gravity.BOTTOM or Gravity.END),
                    )
                },
                LinearLayout.LayoutParams(ui.dp(128), ui.dp(96)),
            )
            // Opens the editor for this preset, passing its title as the fallback until the preset
            // detail loads.
            ui.action(row, 25) {
                startActivity(
                    editorIntent(this@SportActivity)
                        .putExtra(EXTRA_PRESET, preset.id)
                        .putExtra(EXTRA_TITLE, preset.title),
                )
            }
            // The first card gets no top margin. Every later card is spaced 12 below the one
            // before.
            ui.addRow(content, row, if (index == 0) 0 else 12)
        }
    }

    /**
     * With a null cursor this loads the first page: it cancels any running fetch and replaces the
     * list. With a cursor it loads the next page: the call is dropped while another fetch runs,
     * and the results are appended.
     */
    private fun loadRecords(cursor: String? = null) {
        if (cursor != null && recordRequest?.isActive == true) return
        recordRequest?.cancel()
        // render is called only when the history view is not attached yet, as on the first call
        // from loadPage. Later reloads keep the existing view and just rebind it.
        if (recordsHistory.view.parent == null) render()
        val filter = recordFilter
        recordsHistory.select(filter)
        if (cursor == null) recordsHistory.showStatus("加载中…")
        recordRequest = lifecycleScope.launch {
            when (val result = repository.records(filter, recordDate, cursor)) {
                is NetworkResult.Success -> {
                    val data = result.data
                    recordItems = if (cursor == null) {
                        data.items
                    } else {
                        // Merges pages and keeps the first occurrence of each id, so [r1, r2]
                        // followed by a page [r2, r3] gives [r1, r2, r3].
                        val seen = HashSet<String>()
                        (recordItems + data.items).filter { seen.add(it.id) }
                    }
                    // A load-more action is passed only when the server returned a next cursor.
                    // Null tells the view there are no more pages.
                    recordsHistory.bind(
                        data,
                        recordItems,
                        data.nextCursor?.let { next -> { loadRecords(next) } },
                    )
                }
                is NetworkResult.Failure -> {
                    // A failed first page replaces the list with a retry status. A failed next
                    // page only shows a toast, so the rows already loaded stay visible.
                    if (cursor == null) {
                        recordsHistory.showStatus("运动数据暂时无法加载") { loadRecords() }
                    } else notice("操作失败，请重试")
                }
            }
        }
    }
    /**
     * Server-computed summary of the session: the preview while in REVIEW, and the saved record
     * once in COMPLETE. The save button stays disabled while it is null.
     */
    private var recordPreview: SportRecord? = null

    /**
     * The steps shortcut appears only when the records were opened for a specific date.
     */
    private fun showRecords() {
        recordDate?.let { date ->
            ui.addRow(
                content,
                ui.button("查看当天步数", false) {
                    startActivity(StepsStatsActivity.intent(this@SportActivity, date))
                },
                6,
            )
        }
        ui.addRow(content, recordsHistory.view)
    }

    private fun showRecordDetail(record: SportRecord) {
        ui.addRow(content, SportRecordsView(this, ui).detail(record))
    }

    /**
     * A successful delete sets RESULT_OK, so the history screen that opened this detail reloads
     * its list, and then this screen closes.
     */
    private fun confirmDeleteRecord() {
        val record = recordDetail ?: return
        if (busy) return
        showRecordStyleConfirm(
            "删除这条运动记录？",
            "删除后无法恢复，统计数据会同步更新。",
            "确定",
            "取消",
            onConfirm = {
                submit({ repository.delete(record.id) }) {
                    setResult(RESULT_OK)
                    finish()
                }
            },
        )
    }

    /**
     * Layout from top to bottom: title, an optional message, an optional full-width alternate
     * button, then cancel and confirm side by side. Each button dismisses the dialog before
     * running its action.
     */
    private fun showRecordStyleConfirm(
        title: String,
        message: String? = null,
        confirmText: String,
        cancelText: String,
        alternateAction: Pair<String, () -> Unit>? = null,
        onConfirm: () -> Unit,
    ) {
        showSportDialog(title) { panel, dialog ->
            message?.let {
                ui.addRow(panel, ui.label(it, 13, ui.muted).apply { gravity = Gravity.CENTER }, 10)
            }
            alternateAction?.let { (text, action) ->
                ui.addRow(
                    panel,
                    ui.button(text, true) {
                        dialog.dismiss()
                        action()
                    },
                    14,
                )
            }
            val actions = ui.row()
            ui.addWeight(actions, ui.button(cancelText, true) { dialog.dismiss() })
            ui.addWeight(
                actions,
                ui.button(confirmText) {
                    dialog.dismiss()
                    onConfirm()
                },
                10,
            )
            ui.addRow(panel, actions, 14)
        }
    }

    /**
     * The window is adjusted after show(), once it exists. Its width is dp(266) capped at the
     * screen width minus dp(40) and never below 1 px. For example, with dp(266) at 798 px, a 720
     * px screen and dp(40) at 120 px, the width becomes 600 px.
     */
    private fun showSportDialog(title: String, fill: (LinearLayout, Dialog) -> Unit) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val panel = ui.column()
        panel.setPadding(ui.dp(14), ui.dp(18), ui.dp(14), ui.dp(12))
        panel.background = ui.shape(ui.white, 20)
        ui.addRow(panel, ui.label(title, 15, bold = true).apply { gravity = Gravity.CENTER })
        fill(panel, dialog)
        dialog.setContentView(panel)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        dialog.window?.let { dialogWindow ->
            dialogWindow.setBackgroundDrawable(ColorDrawable(0))
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setDimAmount(0.6f)
            dialogWindow.setGravity(Gravity.CENTER)
            val available = (resources.displayMetrics.widthPixels - ui.dp(40)).coerceAtLeast(1)
            dialogWindow.setLayout(ui.dp(266).coerceAtMost(available), -2)
        }
    }

    /**
     * The cover prefers the animated URL and falls back to the thumbnail, which is also passed
     * separately. The cover is left out when both are blank.
     */
    private fun showDetail() {
        val source = detail ?: return
        val move = source.move
        val gif = source.gifUrl?.takeIf(String::isNotBlank)
        val thumbnail = move.thumbnailUrl?.takeIf(String::isNotBlank)
        if (gif != null || thumbnail != null) ui.addRow(content, ui.cover(gif ?: thumbnail, 24, thumbnail), height = 320)
        ui.addRow(content, ui.label(move.title, 24, bold = true).apply { gravity = Gravity.CENTER }, 16)
        ui.addRow(content, ui.label(move.caption, 15, ui.green).apply { gravity = Gravity.CENTER }, 6)
        ui.addRow(content, guidance(source, true), 20)
        ui.addRow(
            content,
            ui.button("开始训练 · ${move.caption}") {
                startActivity(
                    editorIntent(this@SportActivity)
                        .putExtra(EXTRA_MOVE, move.id)
                        .putExtra(EXTRA_TITLE, move.title),
                )
            },
            20,
        )
    }

    /**
     * The editor card receives callbacks into this activity for edits, adding moves, choosing a
     * new position and reordering. The start button is dimmed and disabled when the plan has no
     * items.
     */
    private fun showEditor() {
        val editor = SportEditorView(
            this,
            ui,
            ::updatePlan,
            ::chooseMove,
            ::reorderMove,
            ::chooseMovePosition,
        )
        ui.addRow(content, editor.card(plan, if (presetId == null) "本次训练" else trainingTitle, protectedMoveIds))
        ui.addRow(
            footer,
            ui.label(if (plan.warmUpSeconds > 0) "开始热身" else "开始训练", 17, ui.white).apply {
                gravity = Gravity.CENTER
                background = ui.shape(ui.accent, 23)
                ui.action(this, 23) { startTraining() }
                isEnabled = plan.items.isNotEmpty()
                alpha = if (isEnabled) 1f else 0.45f
            },
            height = 58,
        )
    }

    /**
     * Non-VIP users are sent to recharge. Otherwise the warm-up preferences are saved first, and a
     * failure aborts with submit's toast. The session then gets the latest recorded weight, or
     * else the plan's own weight if it lies within 20 to 300 kg, or else null.
     */
    private fun startTraining() {
        if (!VipAccess.isVip()) {
            RechargeActivity.start(this)
            return
        }
        val training = plan
        submit<SportPlan>({
            when (val saved = repository.savePreferences(training.warmUpSeconds, training.warmUpDurationSeconds)) {
                is NetworkResult.Failure -> saved
                is NetworkResult.Success -> {
                    val weight = latestRecordedWeight() ?: training.weightKg?.takeIf { it in 20.0..300.0 }
                    NetworkResult.Success(training.copy(weightKg = weight))
                }
            }
        }) {
            startActivity(trainingIntent(it))
        }
    }

    /**
     * Any failed request, a missing value or a value outside 20 to 300 kg yields null, so
     * startTraining falls back to the plan's weight.
     */
    private suspend fun latestRecordedWeight(): Double? {
        val result = HomeRepository().weightList("day", PlanMapper.todayDate())
        val data = (result as? NetworkResult.Success)?.data ?: return null
        return data.resolveLatestWeightKg()
            ?.toDouble()
            ?.takeIf { it in 20.0..300.0 }
    }

    /**
     * Carries the title and preset id, so the session's record keeps the same title and presetId
     * as this editor.
     */
    private fun trainingIntent(training: SportPlan): Intent =
        intentFor(this, Page.SESSION)
            .putExtra(EXTRA_PLAN, training.encode())
            .putExtra(EXTRA_TITLE, trainingTitle)
            .putExtra(EXTRA_PRESET, presetId)

    /**
     * Skipped once the state is saved, because showNow commits immediately and would throw. The
     * tag check stops a second picker from opening, and the current ids are passed so the picker
     * knows which moves are already present.
     */
    private fun chooseMove() {
        val fragments = supportFragmentManager
        if (busy || fragments.isStateSaved || fragments.findFragmentByTag("sport_move_picker") != null) return
        SportMovePickerSheet.create(plan.items.map { it.move.id }).showNow(fragments, "sport_move_picker")
    }

    /**
     * Saves a snapshot of the plan. A 409 failure gets its own message about a version change. On
     * success the editor closes without updating the baseline.
     */
    private fun savePlan() {
        val draft = plan
        submit(
            { repository.saveCustom(draft) },
            { failure ->
                if (failure.code == 409) notice("训练编排版本已变化，本次修改未保存")
                else notice("保存训练编排失败，请重试")
            },
        ) {
            notice("训练编排已保存")
            finish()
        }
    }

    /**
     * Offers one button for each other position. A plan with a single item shows nothing.
     */
    private fun chooseMovePosition(index: Int, item: SportSet) {
        val targets = plan.items.indices.filter { it != index }
        if (targets.isEmpty()) return
        showSportDialog("移动 ${item.move.title}") { panel, dialog ->
            targets.forEach { target ->
                ui.addRow(
                    panel,
                    ui.button("第${target + 1}个：${plan.items[target].move.title}") {
                        dialog.dismiss()
                        reorderMove(index, target)
                    },
                    10,
                )
            }
        }
    }

    /**
     * Out-of-range or equal indices are ignored. The item is removed, then inserted at the target
     * index in the shortened list, so [a, b, c] moving 0 to 2 gives [b, c] and then [b, c, a].
     */
    private fun reorderMove(from: Int, to: Int) {
        if (from == to || from < 0 || from >= plan.items.size || to < 0 || to >= plan.items.size) return
        val items = plan.items.toMutableList()
        items.add(to, items.removeAt(from))
        updatePlan(plan.copy(items = items))
    }

    /**
     * Every edit replaces the whole plan and then re-renders.
     */
    private fun updatePlan(updated: SportPlan) {
        plan = updated
        updateContentAtCurrentPosition()
    }

    /**
     * render rebuilds the content and resets the scroll. The old position is reapplied after
     * layout with post, because scrolling before the new views are measured would be clamped.
     */
    private fun updateContentAtCurrentPosition() {
        val position = scroll.scrollY
        render()
        scroll.post { scroll.scrollTo(0, position) }
    }

    /**
     * Blocked while a write runs. An unfinished session, REVIEW with an unsaved record included,
     * asks for confirmation. An edited custom plan offers save, discard or keep editing.
     * Everything else just finishes.
     */
    private fun leave() {
        if (busy) return
        if (page == Page.SESSION && phase != Phase.COMPLETE) {
            showRecordStyleConfirm(
                "结束本次训练？",
                "已完成的组数不会计入运动记录。",
                "结束训练",
                "继续训练",
                onConfirm = { finish() },
            )
            return
        }
        if (customPlan && ::plan.isInitialized && plan != savedCustomPlan) {
            showRecordStyleConfirm(
                "保存训练编排？",
                confirmText = "保存",
                cancelText = "继续编辑",
                alternateAction = "不保存" to { finish() },
                onConfirm = { savePlan() },
            )
        } else {
            finish()
        }
    }

    /**
     * Builds the guidance card: numbered steps, or a placeholder when there are none. On the
     * detail page it adds muscle images, a colour legend and attribute rows.
     */
    private fun guidance(info: SportMoveDetail, includeMuscles: Boolean = false): LinearLayout {
        val panel = ui.column()
        ui.pad(panel, 18, 16)
        panel.background = ui.shape(ui.white, 24)
        ui.addRow(panel, ui.label("动作指导", 16, ui.green, true).apply { gravity = Gravity.CENTER })
        ui.addRow(panel, ui.divider(), 10, 1)
        ui.addRow(panel, ui.label("动作要领", 14, bold = true), 14)
        if (info.steps.isEmpty()) {
            ui.addRow(panel, ui.label("暂无动作要领", 14, ui.muted), 14)
        }
        info.steps.forEachIndexed { index, step ->
            val row = ui.row()
            row.gravity = Gravity.TOP
            val number = ui.label((index + 1).toString(), 12, ui.green).apply {
                gravity = Gravity.CENTER
                background = ui.shape(ui.softGreen, 12)
            }
            row.addView(number, LinearLayout.LayoutParams(ui.dp(22), ui.dp(22)))
            ui.addWeight(row, ui.label(step, 14, ui.muted), 9)
            ui.addRow(panel, row, 14)
        }
        if (includeMuscles) {
            ui.addRow(panel, ui.divider(), 18, 1)
            ui.addRow(panel, ui.label("训练部位", 14, bold = true), 14)
            val front = info.muscleFrontUrl?.takeIf(String::isNotBlank)
            val back = info.muscleBackUrl?.takeIf(String::isNotBlank)
            if (front != null || back != null) {
                // A front image alone, or the same URL for both sides, is shown once with both
                // side labels under it.
                if (front != null && (back == null || back == front)) {
                    // A single image already shows both sides.
                    val column = ui.column()
                    val picture = ui.picture(front, 0).apply {
                        setBackgroundColor(ui.white)
                        adjustViewBounds = true
                    }
                    column.addView(picture, LinearLayout.LayoutParams(-2, ui.dp(200)))
                    val sides = ui.row()
                    ui.addWeight(sides, ui.muscleSideLabel("正面"))
                    ui.addWeight(sides, ui.muscleSideLabel("反面"))
                    ui.addRow(column, sides, 4)
                    panel.addView(
                        column,
                        LinearLayout.LayoutParams(-2, -2).apply {
                            gravity = Gravity.CENTER_HORIZONTAL
                            topMargin = ui.dp(10)
                        },
                    )
                } else {
                    // Otherwise each present side gets its own weighted column, so a back image
                    // alone fills the row by itself.
                    val pictures = listOfNotNull(front?.let { "正面" to it }, back?.let { "反面" to it })
                    val row = ui.row()
                    for ((side, url) in pictures) {
                        val column = ui.column()
                        ui.addRow(column, ui.picture(url, 0).apply { setBackgroundColor(ui.white) }, height = 200)
                        ui.addRow(column, ui.muscleSideLabel(side), 4)
                        ui.addWeight(row, column)
                    }
                    ui.addRow(panel, row, 10)
                }
                val legend = ui.row()
                legend.gravity = Gravity.CENTER
                legend.addView(ui.label("● ", 13, 0xFFE4625D.toInt()))
                legend.addView(ui.label("主要    ", 12, ui.muted))
                legend.addView(ui.label("● ", 13, 0xFFF0AFA9.toInt()))
                legend.addView(ui.label("辅助", 12, ui.muted))
                ui.addRow(panel, legend, 10)
            }
            ui.addRow(panel, ui.detailRow("主要目标", info.primaryMuscles.joinToString("、")), 18)
            ui.addRow(panel, ui.detailRow("辅助肌群", info.secondaryMuscles.joinToString("、")), 10)
            ui.addRow(panel, ui.detailRow("身体部位", info.bodyParts.joinToString("、")), 10)
            ui.addRow(panel, ui.detailRow("所需器械", info.equipment.joinToString("、")), 10)
            // A missing MET value becomes an empty string, which detailRow shows as a dash.
            val met = info.met?.let { number(it) + " MET" }
            ui.addRow(panel, ui.detailRow("MET 参考值", met ?: ""), 10)
            ui.addRow(
                panel,
                ui.label("MET 为相近运动项目的能量消耗参考值，实际消耗会因运动强度与节奏而变化。", 12, ui.muted),
                18,
            )
        }
        return panel
    }

    private fun SportUi.muscleSideLabel(side: String): TextView =
        label(side, 12, muted).apply { gravity = Gravity.CENTER }

    /**
     * A blank value, such as an empty list joined to "", is shown as a dash so the row never looks
     * empty.
     */
    private fun SportUi.detailRow(title: String, value: String): LinearLayout {
        val layout = row()
        layout.gravity = Gravity.TOP
        layout.addView(label(title, 14, muted), LinearLayout.LayoutParams(dp(95), -2))
        val valueLabel = label(if (value.isBlank()) "—" else value, 14).apply { gravity = Gravity.END }
        addWeight(layout, valueLabel)
        return layout
    }

    /**
     * BigDecimal drops trailing zeros without scientific notation: 8.0 becomes "8" and 3.50
     * becomes "3.5".
     */
    private fun number(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()

    /**
     * Active phases are those that run a clock and show session actions in the footer.
     */
    private fun Phase.isActive(): Boolean = this != Phase.COMPLETE && this != Phase.REVIEW

    /**
     * Saved state wins over defaults. A fresh session with warm-up starts in WARM_UP with a
     * countdown in milliseconds; otherwise it keeps move 0, set 1 in EXERCISE. The clock restarts
     * only if the session is neither paused nor finished.
     */
    private fun restoreSession(state: Bundle?) {
        if (state != null) {
            phase = Phase.valueOf(state.getString("phase") ?: "EXERCISE")
            moveIndex = state.getInt("moveIndex")
            setIndex = state.getInt("setIndex", 1)
            restRemaining = state.getLong("restRemaining")
            startedAt = state.getLong("startedAt")
            activeMillis = state.getLong("activeMillis")
            setActiveMillis = state.getLong("setActiveMillis")
            repsCompleted = state.getInt("repsCompleted")
            paused = state.getBoolean("paused")
        } else if (plan.warmUpSeconds > 0) {
            phase = Phase.WARM_UP
            restRemaining = plan.warmUpSeconds * 1000L
        }
        if (!paused && phase.isActive()) resumeClock()
    }

    /**
     * For exercise, this stamps startedAt once and anchors activeSince at now. For a countdown,
     * deadline is now plus restRemaining, so a 30 s rest at elapsed time 100000 ends at 130000.
     */
    private fun resumeClock() {
        val now = SystemClock.elapsedRealtime()
        if (phase == Phase.EXERCISE) {
            if (startedAt == 0L) startedAt = System.currentTimeMillis()
            activeSince = now
        } else {
            deadline = now + restRemaining
        }
    }

    /**
     * Adds the running stretch to both the session and set totals, then marks the clock stopped,
     * so a second call adds nothing.
     */
    private fun stopExerciseClock() {
        if (activeSince != 0L) {
            val elapsed = (SystemClock.elapsedRealtime() - activeSince).coerceAtLeast(0L)
            activeMillis += elapsed
            setActiveMillis += elapsed
            activeSince = 0L
        }
    }

    /**
     * Pausing freezes exercise time, captures the countdown's remaining milliseconds (never below
     * 0) and stops the animation. Resuming re-anchors the clocks and restarts the animation. Both
     * paths refresh the views and the footer, and updateCountdown reschedules the tick or stops
     * it.
     */
    private fun togglePause() {
        paused = !paused
        if (paused) {
            stopExerciseClock()
            if (phase != Phase.EXERCISE) {
                restRemaining = (deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
            }
            trainingAnimation?.stop()
        } else {
            resumeClock()
            trainingAnimation?.start()
        }
        sessionTimer?.setPaused(paused)
        sessionExercise?.setPaused(paused)
        showSessionActions()
        updateCountdown()
    }

    private fun sessionTitle(): String = when (phase) {
        Phase.WARM_UP -> "训练前热身"
        Phase.EXERCISE -> "训练进行中"
        Phase.SET_REST -> "组间休息"
        Phase.MOVE_REST -> "动作间休息"
        Phase.REVIEW, Phase.COMPLETE -> ""
    }

    /**
     * Exercise shows the count (elapsed seconds for timed moves, reps otherwise) and loads the
     * media. Countdown phases show a timer view. REVIEW and COMPLETE show the summary. Active
     * phases then rebuild the footer and restart the single tick chain.
     */
    private fun showSession() {
        val set = plan.items[moveIndex]
        if (phase != Phase.COMPLETE && phase != Phase.REVIEW) {
            if (phase == Phase.EXERCISE) {
                val exercise = sessionView.exercise(set, moveIndex + 1, plan.items.size, setIndex) { confirmCompleteSet() }
                sessionExercise = exercise
                exercise.setCount(if (set.move.timed) (setActiveMillis / 1000).toInt() else repsCompleted)
                exercise.setPaused(paused)
                ui.addRow(content, exercise.body)
                loadTrainingMedia(set, exercise)
            } else {
                val warmUp = phase == Phase.WARM_UP
                val headline = when (phase) {
                    Phase.WARM_UP -> "准备好，让身体动起来"
                    Phase.SET_REST -> "下一组：${set.move.title}"
                    else -> "下一个动作：${set.move.title}"
                }
                val timer = sessionView.timer(
                    headline,
                    if (warmUp) "热身结束后自动进入第一个动作" else "第${setIndex}组 / 共${set.sets}组",
                    if (warmUp) "热身中" else "休息中",
                )
                sessionTimer = timer
                timer.setPaused(paused)
                ui.addRow(content, timer.body)
            }
        } else {
            showTrainingCompletion()
        }
        if (phase.isActive()) {
            showSessionActions()
            clock.removeCallbacks(tick)
            clock.post(tick)
        }
    }

    /**
     * In REVIEW, save stays disabled until the preview loads, and a status row offers to retry the
     * preview. In COMPLETE, the primary button just closes the screen.
     */
    private fun showTrainingCompletion() {
        val complete = phase == Phase.COMPLETE
        ui.addRow(content, SportCompletionView(this, ui).body(recordPreview, plan))
        if (recordPreview == null && !complete) {
            ui.addRow(content, ui.status("待计算训练消耗") { loadPreview() })
        }
        val actions = ui.row()
        ui.addWeight(actions, sessionView.actionButton("再来一次", SportSessionView.Treatment.OUTLINE) { repeatTraining() })
        val primary = sessionView.actionButton(if (complete) "完成" else "保存记录") {
            if (complete) finish() else saveTrainingRecord()
        }
        primary.isEnabled = complete || recordPreview != null
        primary.alpha = if (primary.isEnabled) 1f else 0.45f
        ui.addWeight(actions, primary, 12)
        ui.addRow(footer, actions)
    }

    /**
     * A successful save moves the session to COMPLETE and shows the saved record as the summary.
     * completedRecordId lets a recreated instance refetch it.
     */
    private fun saveTrainingRecord() {
        val record = pendingRecord ?: return
        submit({ repository.add(record) }) { saved ->
            pendingRecord = null
            recordPreview = saved
            completedRecordId = saved.id
            phase = Phase.COMPLETE
            render()
            scroll.scrollTo(0, 0)
        }
    }

    /**
     * Starts a new session instance with the same plan, which gets its own requestId, and closes
     * this one. If the record is still unsaved, a dialog asks first.
     */
    private fun repeatTraining() {
        if (busy) return
        val startAgain = {
            startActivity(trainingIntent(plan))
            finish()
        }
        if (pendingRecord != null) {
            AlertDialog.Builder(this)
                .setTitle("再来一次？")
                .setMessage("本次训练记录尚未保存。")
                .setNegativeButton("取消", null)
                .setPositiveButton("重新开始") { _, _ -> startAgain() }
                .show()
        } else {
            startAgain()
        }
    }

    /**
     * Exercise shows pause or resume plus a "complete set" link. A running warm-up shows only a
     * skip button. A paused warm-up or any rest shows skip plus continue, which resumes if paused
     * and otherwise ends the countdown early.
     */
    private fun showSessionActions() {
        if (!phase.isActive()) return
        footer.removeAllViews()
        if (phase == Phase.EXERCISE) {
            val treatment = if (paused) SportSessionView.Treatment.PRIMARY else SportSessionView.Treatment.PAUSE
            ui.addRow(
                footer,
                sessionView.actionButton(if (paused) "继续训练" else "暂停训练", treatment) { togglePause() },
            )
            // Move and set are captured now, so the tap handler can tell whether the session has
            // moved on.
            val move = moveIndex
            val set = setIndex
            val completeSet = ui.label("完成本组", 14, ui.green).apply {
                gravity = Gravity.CENTER
                paint.isUnderlineText = true
            }
            // Ignore taps that arrive after the session has moved on.
            ui.action(completeSet, 12) {
                if (phase == Phase.EXERCISE && moveIndex == move && setIndex == set) {
                    finishSet(plan.items[move])
                }
            }
            footer.addView(
                completeSet,
                LinearLayout.LayoutParams(ui.dp(120), ui.dp(44)).apply { gravity = Gravity.CENTER_HORIZONTAL },
            )
        } else if (phase == Phase.WARM_UP && !paused) {
            ui.addRow(footer, sessionView.actionButton("跳过热身，开始训练") { enterExercise() })
        } else {
            val warmUp = phase == Phase.WARM_UP
            val actions = ui.row()
            ui.addWeight(
                actions,
                sessionView.actionButton(if (warmUp) "跳过热身" else "跳过休息", SportSessionView.Treatment.OUTLINE) {
                    enterExercise()
                },
            )
            ui.addWeight(
                actions,
                sessionView.actionButton(if (warmUp) "继续热身" else "继续") {
                    if (paused) togglePause() else enterExercise()
                },
                12,
            )
            ui.addRow(footer, actions)
        }
    }

    /**
     * The current move and set are captured when the dialog opens. The confirm does nothing if the
     * session paused or advanced while the dialog was showing.
     */
    private fun confirmCompleteSet() {
        if (paused || phase != Phase.EXERCISE) return
        val move = moveIndex
        val set = setIndex
        showRecordStyleConfirm(
            "手动完成本组？",
            confirmText = "完成",
            cancelText = "取消",
            onConfirm = {
                if (!paused && phase == Phase.EXERCISE && moveIndex == move && setIndex == set) {
                    finishSet(plan.items[move])
                }
            },
        )
    }

    /**
     * Move details are cached per id in sessionDetails, so later sets of the same move skip the
     * fetch; failed fetches are not cached. On API 28 and above, WebP URLs are decoded with
     * ImageDecoder, so an animated file comes back as an AnimatedImageDrawable. Other URLs load
     * through Glide into a custom target.
     */
    private fun loadTrainingMedia(item: SportSet, exercise: SportSessionView.Exercise) {
        val image = exercise.image
        mediaJob = lifecycleScope.launch {
            val moveId = item.move.id
            val info = sessionDetails[moveId]
                ?: (repository.move(moveId) as? NetworkResult.Success)?.data?.also { sessionDetails[moveId] = it }
            val url = info?.gifUrl?.takeIf(String::isNotBlank)
            if (url == null) {
                exercise.showMediaUnavailable()
                return@launch
            }
            if (Build.VERSION.SDK_INT >= 28 && url.endsWith(".webp", ignoreCase = true)) {
                val drawable = decodeTrainingWebp(url)
                if (drawable == null) {
                    exercise.showMediaUnavailable()
                    return@launch
                }
                image?.setImageDrawable(drawable)
                bindTrainingAnimation(drawable, item, exercise)
            } else {
                val target = object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Results that arrive after render replaced the exercise view are dropped
                        // by this identity check.
                        if (sessionExercise !== exercise) return
                        image?.setImageDrawable(resource)
                        bindTrainingAnimation(resource, item, exercise)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (sessionExercise === exercise) exercise.showMediaUnavailable()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        image?.setImageDrawable(null)
                    }
                }
                trainingMediaTarget = target
                // The request uses the application context, so it is not tied to the activity's
                // lifecycle; clearTrainingMedia releases the target explicitly.
                Glide.with(applicationContext).load(url).into(target)
            }
        }
    }

    /**
     * Downloads through Glide's cache and blocks on the future inside runInterruptible on the IO
     * dispatcher, so cancelling the coroutine interrupts the wait. Cancellation is rethrown, any
     * other error is logged and yields null, and the Glide target is released in either case.
     */
    private suspend fun decodeTrainingWebp(url: String): Drawable? {
        val manager = Glide.with(this)
        val target = manager.downloadOnly().load(url).submit()
        return try {
            runInterruptible(Dispatchers.IO) {
                ImageDecoder.decodeDrawable(ImageDecoder.createSource(target.get()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("SportTrainingMedia", "WebP decode failed", e)
            null
        } finally {
            manager.clear(target)
        }
    }

    private fun bindTrainingAnimation(resource: Drawable, item: SportSet, exercise: SportSessionView.Exercise) {
        // Each finished loop counts one rep for non-timed moves, then the animation is restarted.
        val onLoopFinished: (Animatable, () -> Unit) -> Boolean = { animation, restart ->
            clock.post {
                // Acts only for the current animation, while not paused, stopped at the end of its
                // loop and still in EXERCISE. Late callbacks from a replaced or paused drawable
                // change nothing.
                if (trainingAnimation === animation && !paused && !animation.isRunning && phase == Phase.EXERCISE) {
                    if (!item.move.timed) {
                        repsCompleted += 1
                        // With reps = 10, the tenth finished loop ends the set instead of
                        // restarting the animation.
                        if (repsCompleted >= item.reps) {
                            finishSet(item)
                            return@post
                        }
                        exercise.setCount(repsCompleted)
                    }
                    restart()
                }
            }
        }
        // Each supported animated type is set to play one loop, so its end callback marks a rep.
        // Any other drawable, such as a static image, yields null and shows the media as
        // unavailable.
        val animatable: Animatable? = when {
            resource is GifDrawable -> {
                resource.setLoopCount(1)
                resource.registerAnimationCallback(
                    object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            onLoopFinished(resource) { resource.startFromFirstFrame() }
                        }
                    },
                )
                resource
            }
            resource is WebpDrawable -> {
                resource.setLoopCount(1)
                resource.registerAnimationCallback(
                    object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            onLoopFinished(resource) { resource.startFromFirstFrame() }
                        }
                    },
                )
                resource
            }
            Build.VERSION.SDK_INT >= 28 && resource is AnimatedImageDrawable -> {
                resource.repeatCount = 0
                resource.registerAnimationCallback(
                    object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable) {
                            onLoopFinished(resource) { resource.start() }
                        }
                    },
                )
                resource
            }
            else -> null
        }
        trainingAnimation = animatable
        if (animatable == null) {
            exercise.showMediaUnavailable()
        } else if (!paused) {
            animatable.start()
        }
    }

    /**
     * Cancels the media fetch, clears Glide's request on the image view and stops the animation
     * with its callbacks removed, so later loop ends are ignored. The custom target is released as
     * well.
     */
    private fun clearTrainingMedia() {
        mediaJob?.cancel()
        mediaJob = null
        sessionExercise?.image?.let { Glide.with(applicationContext).clear(it) }
        val animation = trainingAnimation
        trainingAnimation = null
        val target = trainingMediaTarget
        trainingMediaTarget = null
        if (Build.VERSION.SDK_INT >= 28 && animation is AnimatedImageDrawable) {
            animation.stop()
            // Callbacks are cleared on the next frame so a pending loop callback can't fire on a stale drawable.
            clock.post {
                animation.clearAnimationCallbacks()
                if (target != null) Glide.with(applicationContext).clear(target)
            }
        } else {
            (animation as? Animatable2Compat)?.clearAnimationCallbacks()
            animation?.stop()
            if (target != null) Glide.with(applicationContext).clear(target)
        }
    }

    /**
     * Resets the per-set counters and unpauses. It then advances to the next set with a set rest,
     * or to set 1 of the next move with a move rest, or, after the last set of the last move, to
     * REVIEW. For example, with 2 moves of 3 sets each, set 3 of move 1 leads to MOVE_REST with
     * moveIndex 1 and setIndex 1.
     */
    private fun finishSet(item: SportSet) {
        stopExerciseClock()
        paused = false
        repsCompleted = 0
        setActiveMillis = 0L
        if (setIndex < item.sets) {
            setIndex++
            startRest(Phase.SET_REST, plan.setRestSeconds)
        } else if (moveIndex < plan.items.lastIndex) {
            moveIndex++
            setIndex = 1
            startRest(Phase.MOVE_REST, plan.moveRestSeconds)
        } else {
            phase = Phase.REVIEW
            // The duration is whole seconds of exercise time, so 125900 ms is recorded as 125.
            // Rest and paused time are not included.
            pendingRecord = SportRecordWrite(
                requestId,
                "training",
                startedAt,
                (activeMillis / 1000).toInt(),
                TimeZone.getDefault().id,
                plan.weightKg,
                title = trainingTitle,
                items = plan.items.map { it.write() },
                presetId = presetId,
            )
            loadPreview()
        }
    }

    /**
     * Leaves the exercise layout at once, stopping the media and switching the title and padding,
     * before the preview request shows its loading row.
     */
    private fun loadPreview() {
        val record = pendingRecord ?: return
        clearTrainingMedia()
        pageTitle.text = sessionTitle()
        content.setPadding(ui.dp(24), ui.dp(10), ui.dp(24), ui.dp(20))
        load({ repository.preview(record) }) {
            recordPreview = it
            render()
            scroll.scrollTo(0, 0)
        }
    }

    /**
     * A rest of zero seconds goes straight to the next exercise without showing a timer.
     */
    private fun startRest(rest: Phase, seconds: Int) {
        if (seconds == 0) {
            enterExercise()
            return
        }
        phase = rest
        restRemaining = seconds * 1000L
        resumeClock()
        render()
        scroll.scrollTo(0, 0)
    }

    /**
     * For a timed exercise, seconds are computed as (setActiveMillis + live stretch) / 1000 and
     * compared with set.reps, ticking every 250 ms. Rep-counted exercise needs no tick, because
     * animation loops drive it. A countdown enters the exercise at zero; otherwise it updates the
     * timer.
     */
    private fun updateCountdown() {
        clock.removeCallbacks(tick)
        if (phase == Phase.EXERCISE && ::plan.isInitialized) {
            val set = plan.items[moveIndex]
            if (!set.move.timed) return
            val running = if (activeSince != 0L) SystemClock.elapsedRealtime() - activeSince else 0L
            val seconds = ((setActiveMillis + running) / 1000).toInt()
            if (seconds >= set.reps && !paused) {
                finishSet(set)
            } else {
                sessionExercise?.setCount(seconds)
                if (!paused) clock.postDelayed(tick, 250L)
            }
            return
        }
        val timer = sessionTimer ?: return
        val remaining = if (paused) restRemaining else deadline - SystemClock.elapsedRealtime()
        if (remaining <= 0L && !paused) {
            enterExercise()
            return
        }
        val total = when (phase) {
            Phase.WARM_UP -> plan.warmUpSeconds
            Phase.SET_REST -> plan.setRestSeconds
            else -> plan.moveRestSeconds
        }
        timer.setTime(remaining, total * 1000L)
        // Next tick lands on the following whole-second boundary.
        if (!paused) clock.postDelayed(tick, (remaining - 1L) % 1000 + 1L)
    }

    /**
     * Shared end of every countdown and skip. It removes the pending tick, unpauses and starts the
     * exercise clock before re-rendering.
     */
    private fun enterExercise() {
        clock.removeCallbacks(tick)
        phase = Phase.EXERCISE
        paused = false
        resumeClock()
        render()
        scroll.scrollTo(0, 0)
    }

    companion object {
        private const val EXTRA_PAGE = "sport_page"
        private const val EXTRA_RECORD = "sport_record"
        private const val EXTRA_MOVE = "sport_move"
        private const val EXTRA_TITLE = "sport_title"
        private const val EXTRA_PRESET = "sport_preset"
        private const val EXTRA_PLAN = "sport_plan"
        private const val EXTRA_DATE = "sport_date"

        /**
         * Every mode except record detail is launched through SportEntryActivity; record detail
         * targets this class directly. Each intent carries the page name that page reads.
         */
        private fun intentFor(context: Context, page: Page): Intent {
            val cls = when (page) {
                Page.RECORDS,
                Page.POPULAR,
                Page.DETAIL,
                Page.EDITOR,
                Page.SESSION,
                -> SportEntryActivity::class.java
                Page.RECORD_DETAIL -> SportActivity::class.java
            }
            return Intent(context, cls).putExtra(EXTRA_PAGE, page.name)
        }

        internal fun detailIntent(context: Context, move: SportMove): Intent =
            intentFor(context, Page.DETAIL).putExtra(EXTRA_MOVE, move.id)

        internal fun editorIntent(context: Context): Intent = intentFor(context, Page.EDITOR)

        internal fun popularIntent(context: Context): Intent = intentFor(context, Page.POPULAR)

        /**
         * A null date is stored as a null extra, so recordDate stays null and the steps shortcut
         * is hidden.
         */
        internal fun recordsIntent(context: Context, date: String? = null): Intent =
            intentFor(context, Page.RECORDS).putExtra(EXTRA_DATE, date)
    }
}
