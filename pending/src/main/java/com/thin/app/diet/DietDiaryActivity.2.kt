/*
 * Sets up the diet diary screen's click and gesture handling, and keeps the editor state that this
 * handling reads. The editing and exporting flags, together with whether doodle drawing is on,
 * decide which taps and gestures do anything. Gestures on the paper card are sent to the selected
 * food container, or else to the selected decoration, and every transform marks the editor as
 * changed. The week row reads the view model's ui state through lambdas, so it always sees the
 * current week and date. Outline buttons compare the chosen style and colour with every outline
 * target before applying them, and only then flag a change.
 */
package com.thin.app.diet

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import com.thin.app.R
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.home.shiftedWeekDays
import com.thin.app.kindspop.ShowPopUtils

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {
    /**
     * Maps a food id to its container view, and the gesture target looks up selectedFoodId here; a
     * LinkedHashMap keeps the containers in insertion order.
     */
    private val foodContainers = LinkedHashMap<Int, FrameLayout>()
    /**
     * Launched with an array of MIME types; it must be initialised before liveAudioButton is
     * tapped, or the lateinit access throws.
     */
    private lateinit var selectLiveAudio: ActivityResultLauncher<Array<String>>
    internal lateinit var decorations: DiaryDecorationController
    internal var selectedFoodId: Int? = null
    /**
     * Holds the date that was selected when the audio picker was launched, read separately from
     * the live ui state.
     */
    private var audioRequestDate: String? = null
    private var editing = false
    private var exporting = false
    /**
     * The outline colour that the outline buttons compare against each target's current colour.
     */
    private var selectedBorderColor = Color.parseColor("#4C351F")

    override fun initViewClicks() {
        // Gestures act on the selected food, otherwise on the selected decoration.
        binding.paperCard.setGestureTarget {
            if (editing && !binding.diaryDoodle.drawingEnabled) {
                // If no food is selected, or the selected id has no container, the elvis falls
                // back to the decoration's target.
                selectedFoodId?.let { foodContainers[it] } ?: decorations.selectedTarget()
            } else {
                // Returning null means gestures move nothing while not editing or while drawing a
                // doodle.
                null
            }
        }
        binding.paperCard.setOnTransform {
            markEditorChanged()
        }
        binding.paperCard.setOnClickListener {
            if (editing && !binding.diaryDoodle.drawingEnabled) {
                // A tap on empty paper clears the food selection and the decoration selection
                // together.
                selectedFoodId = null
                updateFoodEditorState()
                decorations.deselect()
            }
        }
        binding.paperCard.isClickable = editing
        binding.weekRow.setWeekDays { viewModel.uiState.value.weekDays }
        binding.weekRow.setSelectedDate { viewModel.uiState.value.selectedDate }
        // Swiping is allowed only outside editing and when the week actually changes.
        binding.weekRow.setCanSwipe { direction ->
            val days = viewModel.uiState.value.weekDays
            // At a week boundary where shifting returns an equal list, the comparison is false and
            // the swipe is refused.
            !editing && days.shiftedWeekDays(direction) != days
        }
        binding.weekRow.setOnWeekSwipe { direction ->
            if (!editing) {
                viewModel.shiftWeek(direction)
                // Re-renders from the state after the shift, so the row shows the new week.
                renderWeekDays(viewModel.uiState.value.weekDays)
            }
        }
        binding.liveAudioButton.setDebouncedClickListener {
            // Audio actions are ignored during an export.
            if (exporting) return@setDebouncedClickListener
            audioRequestDate = viewModel.uiState.value.selectedDate
            selectLiveAudio.launch(arrayOf("audio/*"))
        }
        binding.liveAudioSound.setDebouncedClickListener {
            if (exporting) return@setDebouncedClickListener
            // Nothing is toggled when there is no current live audio.
            val audio = currentLiveAudio() ?: return@setDebouncedClickListener
            audio.muted = !audio.muted
            updateLiveAudioControls()
            startLiveAudioPreview()
        }
        binding.backButton.setDebouncedClickListener {
            // Back closes the doodle panel first, then asks before leaving the editor, and only
            // finishes outside both.
            if (binding.doodlePanelHost.visibility == View.VISIBLE) setDoodling(false) else if (editing) requestLeaveEditor() else finish()
        }
        binding.draftButton.setDebouncedClickListener { startActivity(DietDiaryDraftsActivity.intent(this)) }
        binding.editButton.setDebouncedClickListener { setEditing(!editing) }
        binding.editorDate.setDebouncedClickListener {
            val selected = viewModel.uiState.value.selectedDate
            ShowPopUtils.showBottom(this, DietCalendarPopup(this, selected) { viewModel.selectDate(it) })
        }
        binding.shareButton.setDebouncedClickListener { shareReceipt() }
        binding.downloadButton.setDebouncedClickListener { runAfterAlbumSavePermission { exportReceipt() } }
        binding.startRecordButton.setDebouncedClickListener {
            openFoodCamera()
        }

        listOf(
            binding.outlineTab,
            binding.backgroundTab,
            binding.stickerTab,
            binding.textTab,
            binding.doodleTab,
            binding.foodTab,
        ).forEach { button ->
            button.setDebouncedClickListener {
                selectTab(button.id)
                when (button.id) {
                    R.id.foodTab -> updateFoodEditorState()
                }
            }
        }
        binding.outlineColorButton.setDebouncedClickListener {
            showOutlineColorPicker()
        }
        listOf(
            binding.solidOutlineButton to FoodEditSelectionView.BorderStyle.SOLID,
            binding.dashedOutlineButton to FoodEditSelectionView.BorderStyle.DASHED,
            binding.circleOutlineButton to FoodEditSelectionView.BorderStyle.DOT,
            binding.starOutlineButton to FoodEditSelectionView.BorderStyle.STAR,
            binding.freehandOutlineButton to FoodEditSelectionView.BorderStyle.FREEHAND,
            binding.segmentOutlineButton to FoodEditSelectionView.BorderStyle.SEGMENT,
        ).forEach { (button, style) ->
            button.setDebouncedClickListener {
                // Only a target whose outline differs from the chosen one counts as a change.
                val shouldMarkChanged = outlineTargets().any {
                    // For example, if every target is already SOLID with selectedBorderColor,
                    // pressing solid marks nothing; with no targets, any is false and nothing is
                    // marked either.
                    it.outlineStyle != style || it.outlineColor != selectedBorderColor
                }
                selectOutlineOption(button, style)
                if (shouldMarkChanged) markEditorChanged()
            }
        }
    }

    private data class LiveAudio(val uri: Uri, val name: String, var playing: Boolean = false, var muted: Boolean = false)

    companion object
}
