/*
 * Shows a bottom sheet where the user picks moves from a catalog loaded through SportRepository
 * and sends the newly picked ones back as JSON. create passes in the IDs already in the plan;
 * their rows show as checked but cannot be toggled, and they are left out of the result.
 * loadCatalog fills catalog asynchronously, and then renderFilters and renderMoves rebuild the
 * views from selectedAreaId and selectedIds, while updateButton keeps the confirm button in step.
 * The chosen area and the selection survive recreation through saved instance state, and
 * readResult decodes the bundle that confirm writes.
 */
package com.thin.app.sport

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.thin.app.R
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.launch

class SportMovePickerSheet : DialogFragment() {

    private val ui by lazy { SportUi(requireContext()) }
    private val repository by lazy { SportRepository() }
    /**
     * Read lazily from the arguments; if the list is missing, the set is empty and every row can
     * be toggled.
     */
    private val existingIds by lazy { arguments?.getStringArrayList(ARG_EXISTING_IDS).orEmpty().toSet() }
    /**
     * Insertion order is kept, so confirm emits moves in the order the user first tapped them.
     */
    private val selectedIds = LinkedHashSet<String>()
    /**
     * Stays null while loading or after a failure, and updateButton keeps the button disabled for
     * as long as it is null.
     */
    private var catalog: SportCatalog? = null
    private var selectedAreaId: String? = null

    private lateinit var filters: LinearLayout
    private lateinit var scroll: ScrollView
    private lateinit var list: LinearLayout
    private lateinit var next: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        with(ui) {
            // Restored before loadCatalog runs, so the success branch can prune these values
            // against the fresh catalog.
            selectedAreaId = savedInstanceState?.getString(STATE_AREA_ID)
            selectedIds.addAll(savedInstanceState?.getStringArrayList(STATE_SELECTED_IDS).orEmpty())
            val dialog = Dialog(requireContext())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val root = ui.column().apply {
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top corners are rounded, matching the bottom gravity set in onStart.
                background = ui.shape(0xFFF8F7F6.toInt(), 22).apply { cornerRadii = floatArrayOf(ui.dp(22).toFloat(), ui.dp(22).toFloat(), ui.dp(22).toFloat(), ui.dp(22).toFloat(), 0f, 0f, 0f, 0f) }
            }
            val header = ui.row().apply { ui.pad(this, 19, 0) }
            val back = FrameLayout(header.context).apply {
                background = ui.shape(0xFFF1EEE9.toInt(), 24)
                addView(ui.label("×", 22).apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(-1, -1))
                contentDescription = "关闭动作选择"
                ui.action(this, 24) { dismiss() }
            }
            header.addView(back, LinearLayout.LayoutParams(ui.dp(37), ui.dp(37)))
            header.addWeight(ui.label("动作选择", 16, bold = true).apply { gravity = Gravity.CENTER })
            // An empty view the same size as the close button balances the row, so the weighted
            // title sits in the true centre.
            header.addView(View(header.context), LinearLayout.LayoutParams(ui.dp(37), ui.dp(37)))
            root.addRow(header, 12, 52)

            filters = ui.row().apply { ui.pad(this, 20, 0) }
            root.addRow(HorizontalScrollView(root.context).apply { isHorizontalScrollBarEnabled = false; addView(filters, FrameLayout.LayoutParams(-2, -2)) }, 12)

            list = ui.column().apply { setPadding(ui.dp(20), 0, ui.dp(20), ui.dp(8)) }
            scroll = ScrollView(root.context).apply { isFillViewport = true; isVerticalScrollBarEnabled = false; addView(list, FrameLayout.LayoutParams(-1, -2)) }
            root.addView(scroll, LinearLayout.LayoutParams(-1, 0, 1f).apply { topMargin = ui.dp(8) })

            val footer = ui.column().apply { setPadding(ui.dp(36), ui.dp(8), ui.dp(36), ui.dp(14)) }
            // The label starts empty; loadCatalog calls updateButton straight away to give it its
            // count text and disabled state.
            next = ui.button("") { confirm() }
            footer.addRow(next)
            root.addRow(footer)
            dialog.setContentView(root)
            loadCatalog()
            return dialog
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            setGravity(Gravity.BOTTOM)
            // The sheet spans the full width and 93% of the screen height; for example, a 2000 px
            // tall display gives 1860 px.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (resources.displayMetrics.heightPixels * 0.93f).toInt())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_AREA_ID, selectedAreaId)
        outState.putStringArrayList(STATE_SELECTED_IDS, ArrayList(selectedIds))
        super.onSaveInstanceState(outState)
    }

    private fun loadCatalog() {
        with(ui) {
            // Clearing catalog first also disables confirm while a retry is in flight, because the
            // failure branch never calls updateButton.
            catalog = null
            filters.removeAllViews()
            list.removeAllViews()
            list.addRow(ui.status("加载中…"))
            updateButton()
            lifecycleScope.launch {
                when (val result = repository.catalog()) {
                    is NetworkResult.Success -> {
                        val value = result.data
                        catalog = value
                        // Drops any selected ID the loaded catalog no longer contains, for example
                        // one restored from saved state.
                        selectedIds.retainAll(value.moves.map(SportMove::id).toSet())
                        // The resolved area replaces the restored or previous one before the
                        // filters and list are drawn.
                        selectedAreaId = value.resolveAreaId(selectedAreaId)
                        renderFilters(value.areas)
                        renderMoves()
                        updateButton()
                    }
                    is NetworkResult.Failure -> {
                        list.removeAllViews()
                        // The status view's click lambda reruns loadCatalog, which clears both
                        // containers and shows the loading text again.
                        list.addRow(ui.status("动作库暂时无法加载") { loadCatalog() })
                    }
                }
            }
        }
    }

    private fun renderFilters(areas: List<SportArea>) {
        with(ui) {
            filters.removeAllViews()
            areas.forEachIndexed { index, area ->
                val active = selectedAreaId == area.id
                filters.addView(ui.label(area.title, 12, color = if (active) ui.white else ui.green).apply {
                    ui.pad(this, 11, 4)
                    gravity = Gravity.CENTER
                    background = ui.shape(if (active) ui.accent else ui.softGreen, 16)
                    isSelected = active
                    ui.action(this, 16) {
                        if (!active) {
                            // Resets to the top so the newly chosen area's list is not shown
                            // part-way scrolled.
                            selectedAreaId = area.id; renderFilters(areas); renderMoves(); scroll.scrollTo(0, 0)
                        }
                    }
                }, LinearLayout.LayoutParams(-2, ui.dp(29)).apply { marginStart = if (index == 0) 0 else ui.dp(8) })
            }
        }
    }

    private fun renderMoves() {
        with(ui) {
            // A null catalog or an area with no moves gives an empty list, which falls through to
            // the "暂无动作" placeholder.
            val moves = catalog?.movesForArea(selectedAreaId).orEmpty()
            list.removeAllViews()
            if (moves.isEmpty()) list.addRow(ui.status("暂无动作"))
            moves.forEachIndexed { index, move ->
                if (index > 0) list.addRow(ui.divider(), height = 1)
                val row = ui.row().apply { setPadding(0, ui.dp(11), ui.dp(10), ui.dp(11)) }
                row.addView(ui.cover(move.thumbnailUrl, radius = 15), LinearLayout.LayoutParams(ui.dp(64), ui.dp(64)))
                val copy = ui.column()
                copy.addRow(ui.label(move.title, 14, bold = true))
                // For example, defaultReps 30, timed true and defaultSets 3 renders "30秒 × 3组".
                copy.addRow(ui.label("${move.defaultReps}${if (move.timed) "秒" else "次"} × ${move.defaultSets}组", 11, color = ui.muted), 5)
                row.addWeight(copy, 14)
                val mark = ui.icon(R.drawable.ic_sport_move_unchecked)
                row.addView(mark, LinearLayout.LayoutParams(ui.dp(21), ui.dp(21)))
                val added = existingIds.contains(move.id)
                updateSelection(row, mark, move, added)
                // Moves already in the plan are shown as checked but cannot be toggled.
                if (!added) ui.action(row, 14) {
                    // add returns false when the ID is already present, so this one line toggles
                    // the move in or out.
                    if (!selectedIds.add(move.id)) selectedIds.remove(move.id)
                    updateSelection(row, mark, move, added = false)
                    updateButton()
                }
                list.addRow(row, height = 98)
            }
        }
    }

    private fun updateSelection(row: View, mark: ImageView, move: SportMove, added: Boolean) {
        // A move already in the plan counts as selected whatever selectedIds holds.
        val selected = added || selectedIds.contains(move.id)
        mark.setImageResource(if (selected) R.drawable.ic_sport_move_checked else R.drawable.ic_sport_move_unchecked)
        row.isSelected = selected
        row.contentDescription = if (added) "${move.title}，已在本次编排" else "${move.title}，${if (selected) "已选择" else "未选择"}"
    }

    private fun updateButton() {
        val count = selectedIds.size
        next.text = "已选择${count}个动作·下一步"
        // Needs both a loaded catalog and at least one pick; for example, 2 picks during loading
        // still leaves the button disabled.
        next.isEnabled = catalog != null && count > 0
        next.alpha = if (next.isEnabled) 1f else 0.4f
    }

    private fun confirm() {
        val moves = catalog?.moves.orEmpty()
        val byId = moves.associateBy(SportMove::id)
        // IDs already in the plan are skipped, and IDs the catalog lacks are dropped by the
        // lookup; if nothing remains, the sheet stays open.
        val selected = selectedIds.filterNot(existingIds::contains).mapNotNull(byId::get)
        if (selected.isEmpty()) return
        // The host must listen on REQUEST_KEY through this same parent fragment manager and decode
        // the bundle with readResult.
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT_MOVES to Gson().toJson(selected)))
        dismiss()
    }

    companion object {
        const val TAG = "sport_move_picker"
        const val REQUEST_KEY = "sport_move_picker_result"
        private const val ARG_EXISTING_IDS = "existingIds"
        private const val RESULT_MOVES = "moves"
        private const val STATE_AREA_ID = "areaId"
        private const val STATE_SELECTED_IDS = "selectedIds"

        internal fun create(existingIds: List<String>) = SportMovePickerSheet().apply { arguments = Bundle().apply { putStringArrayList(ARG_EXISTING_IDS, ArrayList(existingIds)) } }

        /**
         * A bundle without the moves key yields an empty list rather than null.
         */
        internal fun readResult(result: Bundle): List<SportMove> = result.getString(RESULT_MOVES)?.let { Gson().fromJson(it, Array<SportMove>::class.java).toList() }.orEmpty()
    }
}
