/*
 * Builds the sport tab's whole screen in code: a greeting header with a records shortcut, a
 * two-tab switch between fitness training and daily activities, a controls area and a scrolling
 * list. One catalog request fills the screen, and a local render function clears and rebuilds the
 * tabs, controls and list from the current tab, the loaded catalog and the failure flag each time
 * any of them changes. The selected tab and area id survive recreation through the saved-state
 * bundle. The greeting text is filled in each onResume, and daily-activity taps open a single
 * bottom sheet held by the child fragment manager.
 */
package com.thin.app.sport

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.thin.app.R
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.GreetingPeriod
import kotlinx.coroutines.launch

class SportFragment : Fragment() {

    private var greeting: TextView? = null
    private var daily = false
    private var areaId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comparing with true makes a missing bundle or key start on the fitness tab.
        daily = savedInstanceState?.getBoolean("daily") == true
        // Null on a fresh start; the catalog load then passes this value to resolveAreaId, so a
        // restored selection is fed back in.
        areaId = savedInstanceState?.getString("area")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("daily", daily)
        outState.putString("area", areaId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()
        val ui = SportUi(context)
        return with(ui) {
            val root = ui.column().apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(ui.page)
                setPadding(ui.dp(24), ui.dp(8), ui.dp(24), 0)
            }
            val moves = ui.column()
            val scrollView = NestedScrollView(context).apply {
                isFillViewport = true
                clipToPadding = false
                // Fixed space kept below the list; the insets listener adds the navigation bar
                // height to it.
                val navigationBottomPadding = ui.dp(88)
                setPadding(0, 0, 0, navigationBottomPadding)
                ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                    val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    // Padding is recomputed from the fixed base on every insets pass, so repeated
                    // passes replace the bottom padding instead of adding to it. For example, a 48
                    // px bar gives dp(88) + 48.
                    view.setPadding(0, 0, 0, navigationBottomPadding + bars.bottom)
                    insets
                }
                addView(moves, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                ))
            }

            val header = ui.row()
            // Starts empty; onResume sets the text, and the field is cleared in onDestroyView.
            header.addWeight(ui.label("", 26, bold = true).also { greeting = it })
            val recordsEntry = ui.row().apply {
                ui.pad(this, 8, 6)
                minimumHeight = ui.dp(40)
                background = ui.shape(ui.white, 13)
                addView(ui.icon(R.drawable.ic_sport_records), LinearLayout.LayoutParams(ui.dp(18), ui.dp(18)))
                addView(ui.label("运动记录", 11, ui.green))
                ui.action(this, 13) { startActivity(SportActivity.recordsIntent(context)) }
            }
            header.addView(recordsEntry)
            root.addRow(header)

            val tabs = ui.row().apply {
                ui.pad(this, 2, 2)
                background = ui.shape(ui.white, 24)
            }
            root.addRow(tabs, 16)
            val controls = ui.column()
            root.addRow(controls)
            // Zero height with weight 1 lets the scroll view take whatever height is left below
            // the header, tabs and controls.
            root.addView(scrollView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f,
            ).apply { topMargin = ui.dp(10) })

            // These locals hold the screen state for this view instance and are captured by
            // render, reload and the tab clicks. A new view starts again with no catalog.
            var catalog: SportCatalog? = null
            var failed = false
            // lateinit because render needs reload as the retry action before reload is defined.
            // render only reads it once failed is true, which only a running reload can set.
            lateinit var reload: () -> Unit

            // Every call empties tabs, controls and moves first, so calling it again never
            // duplicates rows.
            fun render() {
                tabs.removeAllViews()
                controls.removeAllViews()
                moves.removeAllViews()
                listOf("健身训练", "日常运动").forEachIndexed { index, label ->
                    val selected = daily == (index == 1)
                    val tab = ui.label(label, 14, if (selected) ui.white else ui.muted, selected).apply {
                        gravity = Gravity.CENTER
                        minimumHeight = ui.dp(42)
                        isSelected = selected
                        if (selected) background = ui.shape(0xFF98AA6A.toInt(), 22)
                        ui.action(this, 22) {
                            // Tapping the tab that is already selected does nothing. Otherwise it
                            // switches daily, redraws and jumps the list back to the top.
                            if (!selected) {
                                daily = index == 1
                                render()
                                scrollView.scrollTo(0, 0)
                            }
                        }
                    }
                    tabs.addWeight(tab)
                }
                val current = catalog
                if (daily) {
                    // While loading, the daily tab still gets its custom entry, using an empty
                    // type list.
                    showDaily(controls, moves, current?.dailyTypes.orEmpty(), ui)
                    // The empty-catalog message needs a loaded catalog, so it never appears next
                    // to the loading or error status.
                    if (current != null && current.dailyTypes.isEmpty()) {
                        moves.addRow(ui.status("暂无内置运动"))
                    }
                } else {
                    // With a null catalog only the feature cards are drawn. The callback scrolls
                    // to the top after an area chip changes the list.
                    showFitness(controls, moves, current, ui) {
                        scrollView.scrollTo(0, 0)
                    }
                }
                if (current == null) {
                    // A failed load shows a status with reload as its retry action; otherwise the
                    // load is still pending.
                    val state = if (failed) ui.status("运动数据暂时无法加载", reload)
                    else ui.status("加载中…")
                    moves.addRow(state)
                }
            }

            // Fetches the catalog and redraws; also used as the retry action.
            reload = {
                failed = false
                render()
                viewLifecycleOwner.lifecycleScope.launch {
                    // Each load creates its own repository. The coroutine runs in the view
                    // lifecycle scope, so it is cancelled when this view is destroyed.
                    when (val result = SportRepository().catalog()) {
                        is NetworkResult.Success -> {
                            catalog = result.data
                            // The stored id is replaced by whatever resolveAreaId returns for the
                            // previous id.
                            areaId = result.data.resolveAreaId(areaId)
                        }
                        is NetworkResult.Failure -> failed = true
                    }
                    // Runs after both success and failure, turning the loading status into content
                    // or the error state.
                    render()
                }
            }
            // The first load waits until after the view is attached. It is skipped if the
            // fragment's current view is no longer this root, for example when the view was
            // replaced or destroyed before the posted task ran.
            root.post { if (this@SportFragment.view === root) reload() }
            // Draws right away so the tabs and the loading status show before the request is made.
            render()
            root
        }
    }

    override fun onResume() {
        super.onResume()
        val period = GreetingPeriod.current()
        val resource = when (period) {
            GreetingPeriod.MORNING -> R.string.home_period_morning
            GreetingPeriod.AFTERNOON -> R.string.home_period_afternoon
            GreetingPeriod.EVENING -> R.string.home_period_evening
        }
        greeting?.text = SpannableStringBuilder("Hi,").append(getString(resource)).apply {
            // "Hi," has length 3, so everything from index 3 onward, which is the period text, is
            // drawn at 52% size.
            setSpan(RelativeSizeSpan(0.52f), 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not keep a TextView from a destroyed view.
        greeting = null
        super.onDestroyView()
    }

    /**
     * Adds the two feature cards, then the area chips and the move list for the selected area once
     * a catalog exists.
     */
    private fun showFitness(
        controls: LinearLayout,
        moves: LinearLayout,
        catalog: SportCatalog?,
        ui: SportUi,
        onAreaChanged: () -> Unit,
    ) {
        val context = requireContext()
        with(ui) {
            val cards = ui.row().apply {
                addWeight(featureCard(ui, "自定义训练", "自由搭配专属动作", R.drawable.ic_sport_custom, 0xFFEDF1DC.toInt(), 0xFFDDE8C2.toInt()) {
                    startActivity(SportActivity.editorIntent(context))
                }, height = 118)
                addWeight(featureCard(ui, "热门计划", "按计划开始训练", R.drawable.ic_sport_popular, 0xFFFBEBD1.toInt(), 0xFFF6DDC6.toInt()) {
                    startActivity(SportActivity.popularIntent(context))
                }, 10, 118)
            }
            controls.addRow(cards, 18)
            if (catalog != null) {
                val chips = ui.row()
                val chipScroll = HorizontalScrollView(context).apply {
                    isHorizontalScrollBarEnabled = false
                    addView(chips)
                }
                // The chip strip is added only when there are areas, but renderAreas still runs so
                // the move list gets its empty status.
                if (catalog.areas.isNotEmpty()) {
                    controls.addRow(chipScroll, 18)
                }
                renderAreas(chips, catalog, moves, ui, context, onAreaChanged)
            }
        }
    }

    /**
     * Rebuilds the chip strip with the current areaId highlighted, then replaces the move list
     * with that area's moves.
     */
    private fun renderAreas(
        chips: LinearLayout,
        catalog: SportCatalog,
        moves: LinearLayout,
        ui: SportUi,
        context: Context,
        onAreaChanged: () -> Unit,
    ) {
        with(ui) {
            chips.removeAllViews()
            catalog.areas.forEach { area ->
                val selected = areaId == area.id
                val chip = ui.label(area.title, 12, if (selected) ui.white else ui.muted).apply {
                    gravity = Gravity.CENTER
                    ui.pad(this, 16, 8)
                    background = ui.shape(if (selected) ui.accent else ui.white, 18)
                    isSelected = selected
                    ui.action(this, 18) {
                        // A chip tap rebuilds only the chips and the moves, not the whole screen,
                        // and then lets the caller scroll back to the top.
                        areaId = area.id
                        renderAreas(chips, catalog, moves, ui, context, onAreaChanged)
                        onAreaChanged()
                    }
                }
                chips.addView(chip, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply { marginEnd = ui.dp(8) })
            }
            moves.removeAllViews()
            // areaId may still be null here; movesForArea receives it unchanged.
            val selectedAreaMoves = catalog.movesForArea(areaId)
            // An empty area gets a single status row instead of a blank list.
            if (selectedAreaMoves.isEmpty()) moves.addRow(ui.status("暂无动作"))
            selectedAreaMoves.forEach {
                moves.addRow(
                    ui.moveRow(it, it.caption) { startActivity(SportActivity.detailIntent(context, it)) },
                    10,
                )
            }
        }
    }

    /**
     * Builds a gradient card with an icon, a bold title and a subtitle with an arrow. The whole
     * card is clickable with the given corner size.
     */
    private fun featureCard(
        ui: SportUi,
        title: String,
        subtitle: String,
        iconRes: Int,
        startColor: Int,
        endColor: Int,
        onClick: () -> Unit,
    ): LinearLayout = with(ui) {
        ui.column().apply {
            ui.pad(this, 15, 12)
            background = ui.gradient(startColor, endColor, 24)
            addView(ui.icon(iconRes), LinearLayout.LayoutParams(ui.dp(28), ui.dp(28)))
            addRow(ui.label(title, 15, bold = true), 7)
            addRow(ui.row().apply {
                addWeight(ui.label(subtitle, 10, ui.muted))
                addView(ui.icon(R.drawable.ic_sport_card_arrow), LinearLayout.LayoutParams(ui.dp(18), ui.dp(18)))
            }, 3)
            ui.action(this, 24, onClick)
        }
    }

    /**
     * Fills the controls with the custom entry and a count header, and lays out the activity types
     * as two cards per row in the list.
     */
    private fun showDaily(
        controls: LinearLayout,
        activities: LinearLayout,
        types: List<SportDailyType>,
        ui: SportUi,
    ) {
        val context = requireContext()
        with(ui) {
            val custom = ui.row().apply {
                ui.pad(this, 20, 12)
                minimumHeight = ui.dp(78)
                background = ui.shape(0xFFE6ECD7.toInt(), 21)
                addView(ui.icon(R.drawable.ic_sport_daily_custom), LinearLayout.LayoutParams(ui.dp(28), ui.dp(28)))
                addWeight(ui.column().apply {
                    addRow(ui.label("自定义运动", 16, bold = true))
                    addRow(ui.label("添加其他运动 · 记录时长与消耗", 11, ui.muted), 5)
                }, 12)
                // The custom entry opens the sheet with no type and the full type list.
                ui.action(this, 21) { openDailyRecord(null, types) }
            }
            controls.addRow(custom, 8)
            // The count header is shown only when there is at least one type.
            if (types.isNotEmpty()) {
                controls.addRow(ui.row().apply {
                    addWeight(ui.label("选择运动", 14, bold = true))
                    addView(ui.label("${types.size}种运动方式", 11, ui.muted))
                }, 16)
            }
            // Types are grouped in pairs per row. For example, 5 types give rows of 2, 2 and 1.
            types.chunked(2).forEach { pair ->
                activities.addRow(ui.row().apply {
                    pair.forEachIndexed { index, type ->
                        addWeight(ui.row().apply {
                            ui.pad(this, 10, 9)
                            minimumHeight = ui.dp(77)
                            background = ui.shape(ui.white, 23)
                            addView(ui.cover(type.thumbnailUrl), LinearLayout.LayoutParams(ui.dp(53), ui.dp(53)))
                            addWeight(ui.column().apply {
                                addRow(ui.label(type.title, 14, bold = true))
                                type.subtitle?.takeIf { it.isNotBlank() }?.let { addRow(ui.label(it, 10, ui.muted), 4) }
                            }, 8)
                            ui.action(this, 23) { openDailyRecord(type) }
                        }, if (index == 0) 0 else 9, 80)
                    }
                    // An odd last card is paired with an empty view of the same weight, so it
                    // keeps half the row width instead of stretching across it.
                    if (pair.size == 1) addWeight(View(context), 9, 80)
                }, 10)
            }
        }
    }

    /**
     * A type tap passes only the type, so the catalog defaults to an empty list.
     */
    private fun openDailyRecord(
        type: SportDailyType?,
        catalog: List<SportDailyType> = emptyList(),
    ) {
        // Skipped once state is saved, because showNow commits synchronously and cannot run after
        // onSaveInstanceState.
        if (childFragmentManager.isStateSaved) return
        // showNow commits at once, so a second quick tap finds the tagged sheet and does not open
        // another one.
        if (childFragmentManager.findFragmentByTag("sport_daily_record") == null) {
            SportDailyRecordSheet.create(type, catalog).showNow(childFragmentManager, "sport_daily_record")
        }
    }
}
