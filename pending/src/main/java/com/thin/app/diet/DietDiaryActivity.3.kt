/*
 * Runs the diet diary screen's edit mode, switching panels, the food grid, the draft preview and
 * the doodle layer between viewing and editing. Food containers are placed into the edit grid from
 * two per-date maps: one holds the chosen print order and the other holds the excluded record ids.
 * Selecting a food, a decoration or doodle mode clears the other selections, and outline style or
 * colour changes go to the targets that outlineTargets picks. Edits report through
 * markEditorChanged, and editorDirty is reset each time editing starts.
 */
package com.thin.app.diet

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.thin.app.R
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.getDp
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.kindspop.ShowPopUtils

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {
    /**
     * Must be initialised before setEditing or showFoodPicker runs, because both call it
     * unconditionally.
     */
    internal lateinit var decorations: DiaryDecorationController
    private var editing = false
    internal var editorDirty = false
    /**
     * When true, the draft preview replaces the live paper content, the food canvas and the
     * background while editing.
     */
    private var loadedDraft = false
    /**
     * Keyed by food record id. Insertion order is kept, so the fallback outline targets follow
     * bind order.
     */
    private val foodImages = linkedMapOf<Int, FoodOutlineImageView>()
    internal var selectedFoodId: Int? = null
    /**
     * Keyed by the selected date string. Holds record ids hidden from the printed grid for that
     * day.
     */
    internal val excludedPrintFoods = mutableMapOf<String, Set<Int>>()
    /**
     * Keyed by date like excludedPrintFoods. It may hold stale ids, which orderedPrintFoodIds
     * filters out.
     */
    internal val printFoodOrder = mutableMapOf<String, List<Int>>()
    private var navigationBottomInset = 0
    private var receiptBottomPadding = 0
    private var paperBottomMargin = 0
    private var selectedBorderStyle: FoodEditSelectionView.BorderStyle? = null
    private var selectedBorderColor = Color.parseColor("#FFFF77FF")
    private val foodContainers = linkedMapOf<Int, FrameLayout>()

    private fun setEditing(enabled: Boolean) {
        // Only true on a false-to-true transition, so calling setEditing(true) again while editing
        // keeps editorDirty.
        val entering = enabled && !editing
        // Doodling is turned off before editing flips, so the doodle layer never stays drawable
        // outside edit mode.
        if (!enabled) setDoodling(false)
        editing = enabled
        if (entering) {
            editorDirty = false
        }
        binding.paperCard.isClickable = enabled
        updateLiveAudioControls()
        if (enabled) startLiveAudioPreview() else stopLiveAudioPreview()
        // Without a draft, exactly one of paperContent and editFoodCanvas shows. For example,
        // editing with 3 foods shows the canvas, and editing with 0 foods shows paperContent. With
        // a draft, both are hidden.
        binding.paperContent.visibility =
            if (!loadedDraft && (!enabled || viewModel.uiState.value.foods.isEmpty())) View.VISIBLE else View.GONE
        binding.editFoodCanvas.visibility =
            if (!loadedDraft && enabled && viewModel.uiState.value.foods.isNotEmpty()) View.VISIBLE else View.GONE
        binding.diaryBackground.visibility = if (enabled && !loadedDraft) View.VISIBLE else View.GONE
        binding.draftPreview.visibility = if (enabled && loadedDraft) View.VISIBLE else View.GONE
        binding.diaryStickers.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.diaryDoodle.visibility = if (enabled) View.VISIBLE else View.GONE
        bindFoods(viewModel.uiState.value.foods)
        decorations.setEditing(enabled)
        // Every entry into editing starts on the sticker tab with decoration options and nothing
        // selected.
        if (enabled) {
            selectEditorTab(binding.stickerTab)
            binding.editorOptionsScroll.visibility = View.GONE
            binding.decorationOptions.visibility = View.VISIBLE
            decorations.show(false)
        }
        binding.editorPanel.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.editButton.isSelected = enabled
        binding.editButton.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
        binding.draftButton.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.draftButton.alpha = if (enabled) 1f else 0f
        binding.weekCard.isEnabled = !enabled
        binding.weekCard.visibility = if (enabled) View.GONE else View.VISIBLE
        binding.editorDate.visibility = if (enabled) View.VISIBLE else View.GONE
        binding.foodScroll.isNestedScrollingEnabled = !enabled
        updateEditorSpacing()
        // The selection is cleared before updateFoodEditorState so the food editor UI resets on
        // exit.
        if (!enabled) selectedFoodId = null
        updateFoodEditorState()
    }

    internal fun showFoodPicker() {
        val state = viewModel.uiState.value
        // Ignored while loading, so the popup never opens on a partial food list.
        if (state.loading) return
        selectedFoodId = null
        updateFoodEditorState()
        decorations.deselect()
        val selected = orderedPrintFoodIds()
        // This captures the state snapshot from when the popup opened, so the result is stored
        // under that date even if the selection changes later. Excluded ids are the complement of
        // the picked list among that snapshot's foods.
        val applySelection: (List<Int>) -> Unit = { ids ->
            val date = state.selectedDate
            printFoodOrder[date] = ids
            excludedPrintFoods[date] = state.foods.map { it.recordId }.filterNot { it in ids }.toSet()
            updatePrintFoodVisibility()
            if (ids != selected) markEditorChanged()
        }
        ShowPopUtils.showBottom(
            this@DietDiaryActivity,
            DiaryFoodPopup(
                context = this@DietDiaryActivity,
                foods = state.foods,
                selectedIds = selected,
                onSelect = applySelection,
            ),
        )
    }

    // Stored order first, then any visible foods that are not in it yet.
    private fun orderedPrintFoodIds(): List<Int> {
        // Example: foods [1,2,3,4], excluded {2} and stored [3,1,9] give visible [1,3,4], stored
        // [3,1] and a result of [3,1,4]. Id 9 is dropped because it is not a current visible food.
        val state = viewModel.uiState.value
        val all = state.foods.map { it.recordId }
        val excluded = excludedPrintFoods[state.selectedDate].orEmpty()
        val visible = all.filterNot { it in excluded }
        val stored = printFoodOrder[state.selectedDate].orEmpty()
            .filter { it in visible }
        return stored + visible.filterNot { it in stored }
    }

    internal fun updatePrintFoodVisibility() {
        val visible = orderedPrintFoodIds()
        // Writing the normalised order back removes stale ids and appends new foods for later
        // reads.
        printFoodOrder[viewModel.uiState.value.selectedDate] = visible
        // Every container is detached first, so excluded foods leave the grid and the rest are
        // re-added in print order. Ids with no container are skipped.
        binding.editFoodGrid.removeAllViews()
        visible.forEach { foodId ->
            foodContainers[foodId]?.let { container ->
                container.visibility = View.VISIBLE
                binding.editFoodGrid.addView(
                    container,
                    GridLayout.LayoutParams().apply {
                        // Zero width with column weight 1 makes the columns share the grid width
                        // equally.
                        width = 0
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                        setMargins(4.getDp(), 6.getDp(), 4.getDp(), 6.getDp())
                    },
                )
            }
        }
        binding.editFoodCanvas.requestLayout()
    }

    internal fun setDoodling(enabled: Boolean) {
        binding.diaryDoodle.setDrawingEnabled(enabled)
        if (enabled) {
            selectedFoodId = null
            updateFoodEditorState()
            decorations.deselect()
            // The panel is created once and reused, and its brush settings are collapsed each time
            // doodling starts.
            if (binding.doodlePanelHost.childCount == 0) {
                binding.doodlePanelHost.addView(
                    DiaryDoodlePanel(
                        context = this,
                        canvasView = binding.diaryDoodle,
                        onDone = { setDoodling(false) },
                        onChanged = ::markEditorChanged,
                    ),
                )
            }
            (binding.doodlePanelHost.getChildAt(0) as? DiaryDoodlePanel)?.hideBrushSettings()
        }
        // The editor panel becomes invisible rather than gone while doodling, so it keeps its
        // layout space. It is gone whenever editing is off.
        binding.editorPanel.visibility = when {
            !editing -> View.GONE
            enabled -> View.INVISIBLE
            else -> View.VISIBLE
        }
        binding.doodlePanelHost.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    internal fun positionDoodlePanel(expanded: Boolean) {
        val params = binding.doodlePanelHost.layoutParams as ConstraintLayout.LayoutParams
        // When expanded, the panel is pinned to the parent's bottom. When collapsed, it hangs
        // below receiptScroll. Reassigning layoutParams applies the new constraints.
        params.topToBottom = if (expanded) ConstraintLayout.LayoutParams.UNSET else R.id.receiptScroll
        params.bottomToBottom = if (expanded) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
        binding.doodlePanelHost.layoutParams = params
    }

    private fun updateEditorSpacing() {
        binding.receiptScroll.updatePadding(
            bottom = if (editing) 0 else receiptBottomPadding + navigationBottomInset,
        )
        val clipParams = binding.paperClip.layoutParams as ViewGroup.MarginLayoutParams
        val bottomMargin = if (editing) 8.getDp() else paperBottomMargin
        // Layout params are only reassigned when the margin actually changes, which avoids a
        // needless relayout.
        if (clipParams.bottomMargin != bottomMargin) {
            clipParams.bottomMargin = bottomMargin
            binding.paperClip.layoutParams = clipParams
        }
    }

    internal fun selectEditorTab(selected: TextView) {
        // Exactly one of these six tabs ends up selected, or none if the passed view is not among
        // them.
        listOf(
            binding.outlineTab,
            binding.backgroundTab,
            binding.stickerTab,
            binding.textTab,
            binding.doodleTab,
            binding.foodTab,
        ).forEach { tab ->
            tab.isSelected = tab == selected
            tab.setTextColor(Color.parseColor(if (tab.isSelected) "#252822" else "#8B8E88"))
            tab.background = ContextCompat.getDrawable(
                this,
                if (tab.isSelected) R.drawable.bg_diet_editor_tab_selected else android.R.color.transparent,
            )
        }
    }

    private fun selectOutlineOption(selected: TextView, style: FoodEditSelectionView.BorderStyle) {
        selectedBorderStyle = style
        listOf(
            binding.solidOutlineButton,
            binding.dashedOutlineButton,
            binding.circleOutlineButton,
            binding.starOutlineButton,
            binding.freehandOutlineButton,
            binding.segmentOutlineButton,
        ).forEach { it.isSelected = it == selected }
        // The chosen style is applied with the current border colour to whatever outlineTargets
        // returns, which may be nothing.
        outlineTargets().forEach { it.animateOutlineChange(style, selectedBorderColor) }
    }

    private fun allOutlineImages() = foodImages.values.filter { it.isShown }

    private fun outlineTargets(): List<FoodOutlineImageView> {
        // The local copy lets the nullable field smart-cast in the map lookup below.
        val selectedFoodId = selectedFoodId
        // Priority order: not editing gives no targets, a selected food gives only that one, a
        // selected decoration gives none, and otherwise all shown food images are targets.
        return when {
            !editing -> emptyList()
            selectedFoodId != null -> listOfNotNull(foodImages[selectedFoodId])
            decorations.selectedTarget() != null -> emptyList()
            else -> allOutlineImages()
        }
    }

    private fun showOutlineColorPicker() {
        // Targets are fixed when the dialog opens, not when the user confirms.
        val targets = outlineTargets()
        val builder = ColorPickerDialog.Builder(this@DietDiaryActivity)
            .setTitle(R.string.diet_diary_outline_color)
            .attachAlphaSlideBar(false)
            .attachBrightnessSlideBar(true)
            .setPositiveButton(R.string.common_confirm_ok, ColorEnvelopeListener { envelope, _ ->
                val changed = targets.any { it.outlineColor != envelope.color }
                selectedBorderColor = envelope.color
                targets.filter { it.isShown }.forEach {
                    it.animateOutlineChange(
                        it.outlineStyle ?: selectedBorderStyle,
                        selectedBorderColor,
                    )
                }
                if (changed) markEditorChanged()
            })
            .setNegativeButton(R.string.common_confirm_cancel) { dialog, _ -> dialog.dismiss() }
        builder.colorPickerView
            .setInitialColor(targets.singleOrNull()?.outlineColor ?: selectedBorderColor)
        builder.show()
    }
}
