/*
 * Sets up a diet diary screen whose UI state comes from the view model, which is observed only
 * while the activity is at least STARTED. initView rebuilds per-key label edits and per-date live
 * audio choices from saved state and wires a decoration controller whose callback clears the food
 * selection. It also resets the paper, printer and button views to their starting state. initData
 * hands the intent's date to the view model and loads a draft. Editing opens either straight from
 * the intent, which first finishes the print at once, or because saved state recorded that editing
 * was active.
 */
package com.thin.app.diet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hjq.permissions.OnPermissionCallback
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.thin.app.R
import com.thin.app.core.common.ext.imageSave2Album
import java.io.IOException
import java.io.FileOutputStream
import android.provider.MediaStore
import android.media.MediaMetadataRetriever
import android.content.ContentValues
import com.thin.app.camera.FoodCameraActivity
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.dp
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.deleteSafely
import com.thin.app.core.common.ext.logE
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.getDp
import com.thin.app.core.common.toast
import com.thin.app.core.media.permission.getAlbumWritePermissionsList
import com.thin.app.core.media.permission.getCameraPermissions
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.databinding.ItemDietDiaryFoodBinding
import com.thin.app.databinding.ItemDietDiaryPrintFoodBinding
import com.thin.app.databinding.ItemHomeWeekDayBinding
import com.thin.app.databinding.ViewDietDiaryPrintBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.home.HomeWeekDay
import com.thin.app.home.renderCalorieStatus
import com.thin.app.home.shiftedWeekDays
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.PhoneBindGate
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    private var audioPlayer: MediaPlayer? = null
    /**
     * Date for which the document picker was launched; kept here because the picker result carries
     * only a Uri, and saved across recreation under "live_audio_request_date".
     */
    private var audioRequestDate: String? = null
    private var curlAnimator: ValueAnimator? = null
    private var curlGeneration = 0
    private var draftOperation = false
    private var exporting = false
    private var flipping = false
    private var navigationBottomInset = 0
    private var paperBottomMargin = 0
    private var printAnimator: ValueAnimator? = null
    private var printGeneration = 0
    private var printMediaPlayer: MediaPlayer? = null
    private var receiptBottomPadding = 0
    private var swipeDownX = 0f
    private var swipeDownY = 0f
    private var swipeStartedInPaper = false
    private var printSoundGeneration = -1
    private var lastPrintToken = -1L
    private var displayedDate = ""
    private var boundFoodIds: List<Int> = emptyList()
    private var boundEditImageUrls: List<String?> = emptyList()
    private var normalFoods: List<DietDiaryFood> = emptyList()

    private var editing = false
    private var editorDirty = false
    private var selectedFoodId: Int? = null
    private var printFinished = false

    private lateinit var decorations: DiaryDecorationController

    private val draftStore by lazy { DietDiaryDraftStore(applicationContext) }
    private var loadedDraft = false
    /**
     * Read once on first access; false when the intent lacks the extra.
     */
    private val openEditorDirectly: Boolean by lazy { intent.getBooleanExtra(EXTRA_OPEN_EDITOR, false) }
    private var directEditorInitialized = false

    /**
     * Keyed by date string; insertion order is kept, so entries are re-saved in the order they
     * were added.
     */
    private val liveAudios = linkedMapOf<String, LiveAudio>()
    private val selectLiveAudio: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            val requestDate = audioRequestDate
            audioRequestDate = null
            // A cancelled picker gives a null uri: nothing is saved, but the pending date is still
            // cleared.
            if (uri != null && requestDate != null) {
                // Runs in lifecycleScope, so the save is cancelled if the activity is destroyed
                // first.
                lifecycleScope.launch { saveLiveAudioSelection(requestDate, uri) }
            }
        }

    private val excludedPrintFoods = linkedMapOf<String, Set<Int>>()
    private val printFoodOrder = linkedMapOf<String, List<Int>>()
    private val foodContainers = LinkedHashMap<Int, FrameLayout>()
    private val foodEditors = LinkedHashMap<Int, FoodEditSelectionView>()
    private val foodImages = LinkedHashMap<Int, FoodOutlineImageView>()
    private val foodLabelEdits = linkedMapOf<String, DiaryText>()
    /**
     * Font is loaded only on first use, not at construction.
     */
    private val stickerNumberTypeface: Typeface? by lazy {
        ResourcesCompat.getFont(this, R.font.xiaolai_sc_regular)
    }
    private var selectedBorderStyle = FoodEditSelectionView.BorderStyle.SOLID
    /**
     * Default outline colour, matching the SOLID style picked in initView.
     */
    private var selectedBorderColor = Color.rgb(82, 119, 44)

    /**
     * 42dp in pixels, truncated by toInt; at density 2.75 this is 115.5, giving 115.
     */
    private val printerSlotTopPx: Int
        get() = (42 * resources.displayMetrics.density).toInt()

    override fun inflateBinding(inflater: LayoutInflater): ActivityDietDiaryBinding {
        return ActivityDietDiaryBinding.inflate(inflater)
    }

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig =
        BaseActivity.StatusBarConfig(lightStatusBarIcons = true, edgeToEdge = true)

    override fun initObserves() {
        lifecycleScope.launch {
            // The block restarts each time the activity reaches STARTED and is cancelled when it
            // drops below, so nothing is collected in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.observeDiaryState() }
        }
    }

    override fun initView(savedInstanceState: Bundle?) = with(binding) {
        // Each key maps to a nested bundle; a missing text becomes "", a missing handwriting flag
        // false and a missing colour 0.
        savedInstanceState?.getBundle("food_label_edits")?.let { bundle ->
            bundle.keySet().forEach { key ->
                bundle.getBundle(key)?.let { value ->
                    foodLabelEdits[key] = DiaryText(
                        text = value.getString("text").orEmpty(),
                        handwritten = value.getBoolean("handwritten"),
                        color = value.getInt("color")
                    )
                }
            }
        }
        audioRequestDate = savedInstanceState?.getString("live_audio_request_date")
        // Entries without a "uri" string are skipped; a missing duration reads as 0 and a missing
        // muted flag as false.
        savedInstanceState?.getBundle("live_audio_by_date")?.let { bundle ->
            bundle.keySet().forEach { date ->
                bundle.getBundle(date)?.let { value ->
                    value.getString("uri")?.let { uriString ->
                        liveAudios[date] = LiveAudio(
                            Uri.parse(uriString),
                            value.getLong("duration"),
                            value.getBoolean("muted")
                        )
                    }
                }
            }
        }
        // Must run before any code that touches the lateinit decorations field. Clearing the
        // selection resets selectedFoodId and refreshes the editor so no food stays highlighted.
        decorations = DiaryDecorationController(
            activity = this@DietDiaryActivity,
            binding = this,
            onSelectSticker = {
                selectedFoodId = null
                updateFoodEditorState()
            },
            onChanged = ::markEditorChanged,
        )
        applyWindowInsets()

        foodScroll.isNestedScrollingEnabled = true
        // The paper starts fully hidden, with reveal progress 0, and the action buttons are hidden
        // without animation, ready for the print sequence.
        paperClip.setRevealProgress(0f)
        draftButton.visibility = View.GONE
        setActionButtonsVisible(visible = false, animate = false)

        printerBar.alpha = 1f
        selectEditorTab(stickerTab)
        selectOutlineOption(solidOutlineButton, FoodEditSelectionView.BorderStyle.SOLID)
        // The intent flag wins over saved state. The print is finished first so that editing
        // begins on a fully shown receipt.
        if (openEditorDirectly) {
            finishPrintImmediately()
            setEditing(true)
        } else if (savedInstanceState?.getBoolean("live_audio_editing") == true) {
            setEditing(true)
        }
    }

    override fun initData() {
        // getStringExtra gives null when the extra is absent, and that null is passed on
        // unchanged.
        viewModel.start(intent.getStringExtra(EXTRA_DATE))
        loadDraftFromIntent()
    }

    override fun initViewClicks() {
        // Gestures act on the selected food, otherwise on the selected decoration.
        binding.paperCard.gestureTarget = {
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
        binding.paperCard.onTransform = {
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
        binding.weekRow.weekDays = { viewModel.uiState.value.weekDays }
        binding.weekRow.selectedDate = { viewModel.uiState.value.selectedDate }
        // Swiping is allowed only outside editing and when the week actually changes.
        binding.weekRow.canSwipe = { direction ->
            val days = viewModel.uiState.value.weekDays
            // At a week boundary where shifting returns an equal list, the comparison is false and
            // the swipe is refused.
            !editing && shiftedWeekDays(days, direction) != days
        }
        binding.weekRow.onWeekSwipe = { direction ->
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
            ShowPopUtils.showBottom(this, DietCalendarPopup(this, selected) { if (it != selected) clearLoadedDraft(); viewModel.selectDate(it) })
        }
        binding.shareButton.setDebouncedClickListener { shareReceipt() }
        binding.downloadButton.setDebouncedClickListener { runAfterAlbumSavePermission { saveReceipt() } }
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
                initialIds = selected,
                onConfirm = applySelection,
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
                        activity = this,
                        ink = binding.diaryDoodle,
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

    // Switches the editor panel to the tapped tab: outline styles, the background row or sticker
    // grid, a new text item, the doodle layer or the food picker.
    private fun selectTab(id: Int) {
        selectEditorTab(findViewById(id))
        if (id != R.id.doodleTab) setDoodling(false)
        binding.editorOptionsScroll.visibility = if (id == R.id.outlineTab) View.VISIBLE else View.GONE
        binding.outlineOptions.visibility = if (id == R.id.outlineTab) View.VISIBLE else View.GONE
        binding.decorationOptions.visibility =
            if (id == R.id.backgroundTab || id == R.id.stickerTab) View.VISIBLE else View.GONE
        when (id) {
            R.id.backgroundTab -> decorations.show(true)
            R.id.stickerTab -> decorations.show(false)
            R.id.textTab -> decorations.showTextEditor()
            R.id.doodleTab -> setDoodling(true)
            R.id.foodTab -> showFoodPicker()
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


    private fun openFoodCamera() {
        if (PhoneBindGate.require(this) { openFoodCamera() }) return
        val cameraPermissions = getCameraPermissions()
        val tip = getString(R.string.home_camera_photo_permission)
        requestPermissionsWithTip(
            permissions = cameraPermissions,
            tipMessage = tip,
            showSettingTip = true,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        startActivity(
                            FoodCameraActivity.intent(
                                this@DietDiaryActivity,
                                viewModel.uiState.value.selectedDate,
                            )
                        )
                    }
                }
            },
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietChanged(event: DietChangedEvent) {
        // While editing, markEditorChanged runs before the reload; the reloaded data arrives later
        // through render.
        if (editing) markEditorChanged()
        viewModel.refresh()
    }


    private suspend fun DietDiaryViewModel.observeDiaryState() {
        uiState.collect { render(it) }
    }

    fun render(state: DietDiaryUiState) {
        // Runs before any other step, so the live audio preview always stops when the day changes.
        if (displayedDate != state.selectedDate) {
            stopLiveAudioPreview()
            updateLiveAudioControls()
        }
        binding.editorDate.text = state.selectedDate.replace('-', '/')
        renderWeekDays(state.weekDays)

        // Only a new, positive token starts a print; a zero, negative or repeated token falls
        // through to the refresh branches.
        if (state.printToken != lastPrintToken && state.printToken > 0) {
            lastPrintToken = state.printToken
            displayedDate = state.selectedDate
            applyPaperContent(state)
            // First print: open the editor directly when requested, skipping the print animation.
            if (openEditorDirectly && !directEditorInitialized) {
                directEditorInitialized = true
                finishPrintImmediately()
                setEditing(true)
            } else {
                playPrintAnimation()
            }
        } else if (printFinished && !flipping) {
            // While loading, a non-editing paper keeps its old content until the load ends.
            if (state.loading) {
                // Reloading while the paper is shown: only the editor refreshes its content.
                if (editing) applyPaperContent(state)
            } else if (displayedDate.isNotEmpty() && state.selectedDate != displayedDate) {
                // Comparing the strings orders the days correctly only when both share the same
                // zero-padded year-month-day form; the smaller string is the earlier day and sets
                // the flip direction.
                val toEarlier = state.selectedDate < displayedDate
                displayedDate = state.selectedDate
                // The editor never flips; it swaps content in place.
                if (editing) applyPaperContent(state)
                else playPageFlip(toEarlier) { applyPaperContent(state) }
            } else {
                displayedDate = state.selectedDate
                applyPaperContent(state)
            }
        } else if (!flipping) {
            applyPaperContent(state)
        }
    }

    private fun paperDate(date: String): String {
        val parts = date.split('-')
        // Input without exactly three dash-separated parts, or with a non-numeric month or day, is
        // returned unchanged.
        if (parts.size != 3) return date
        val month = parts[1].toIntOrNull() ?: return date
        val day = parts[2].toIntOrNull() ?: return date
        // Parsing the month and day as Int drops leading zeros, so "03" and "07" print as 3 and 7;
        // the year stays as text.
        return "${parts[0]}年${month}月${day}日"
    }

    private fun applyPaperContent(state: DietDiaryUiState) {
        binding.consumedText.text = state.consumedKcal.toString()
        binding.targetText.text = getString(R.string.diet_diary_target, state.budgetKcal)
        bindFoods(state.foods)
        val hasFoods = state.foods.isNotEmpty()
        binding.intakeLabel.visibility = if (hasFoods) View.VISIBLE else View.GONE
        binding.consumedText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        binding.targetText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        // A day counts as empty only after loading finishes, so a loading day with no foods shows
        // no empty state.
        val empty = !state.loading && state.foods.isEmpty()
        binding.emptyDate.text = paperDate(state.selectedDate)
        binding.emptyDate.visibility = if (empty) View.VISIBLE else View.GONE
        binding.emptyAppName.visibility = if (empty) View.VISIBLE else View.GONE
        // Editor mode swaps the print surface for the editing area.
        binding.paperContent.visibility = if (loadedDraft || (editing && !empty)) View.GONE else View.VISIBLE
        binding.editFoodCanvas.visibility = if (!loadedDraft && editing && hasFoods) View.VISIBLE else View.GONE
        binding.draftPreview.visibility = if (loadedDraft && editing) View.VISIBLE else View.GONE
        binding.emptyState.visibility = if (empty) View.VISIBLE else View.GONE
        binding.foodScroll.visibility = if (loadedDraft || empty) View.GONE else View.VISIBLE
    }

    private fun playPageFlip(toEarlier: Boolean, onSwap: () -> Unit) {
        val clip = binding.paperClip
        val curlView = binding.pageCurlView
        // If the clip is not laid out yet, there is nothing to snapshot, so the content swaps
        // without animation.
        if (clip.width <= 0 || clip.height <= 0) {
            onSwap()
            return
        }
        val snapshot = snapshotPaper()
        if (snapshot == null) {
            onSwap()
            return
        }
        val generation = ++curlGeneration
        flipping = true
        curlAnimator?.cancel()
        // The snapshot is taken before onSwap, so the overlay holds the previous day's paper while
        // the real views receive the new one.
        curlView.show(snapshot, toEarlier)
        placeCurlOverPaper()
        // Posting lets the overlay take its new layout params before the swap; a superseded flip
        // or a closing activity skips the swap and the animation.
        curlView.post {
            if (generation != curlGeneration || isFinishing || isDestroyed) return@post
            onSwap()
            curlAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = CURL_DURATION_MS
                interpolator = CURL_INTERPOLATOR
                addUpdateListener {
                    if (generation != curlGeneration) return@addUpdateListener
                    curlView.setProgress(it.animatedValue as Float)
                }
                addListener(
                    object : AnimatorListenerAdapter() {
                        // Ignore callbacks from a flip that has been superseded.
                        override fun onAnimationEnd(animation: Animator) {
                            if (generation != curlGeneration) return
                            curlView.hide()
                            flipping = false
                        }

                        // When the next flip cancels this animator, curlGeneration has already
                        // been bumped, so the stale cancel is ignored and does not hide the new
                        // overlay.
                        override fun onAnimationCancel(animation: Animator) {
                            if (generation != curlGeneration) return
                            curlView.hide()
                            flipping = false
                        }
                    }
                )
                start()
            }
        }
    }

    private fun snapshotPaper(): Bitmap? {
        val clip = binding.paperClip
        if (clip.width <= 0 || clip.height <= 0) return null
        // If the bitmap cannot be created, the failure is logged and null makes playPageFlip swap
        // without animation.
        return runCatching {
            Bitmap.createBitmap(clip.width, clip.height, Bitmap.Config.ARGB_8888).also { bitmap ->
                clip.draw(Canvas(bitmap))
            }
        }.onFailure { it.logE() }.getOrNull()
    }

    // Sizes and positions the curl overlay to match the paper clip.
    private fun placeCurlOverPaper() {
        val clip = binding.paperClip
        val curlView = binding.pageCurlView
        // The casts require margin params on the clip and a FrameLayout parent for the overlay;
        // any other layout throws ClassCastException.
        val source = clip.layoutParams as ViewGroup.MarginLayoutParams
        val target = curlView.layoutParams as FrameLayout.LayoutParams
        target.width = clip.width
        target.height = clip.height
        target.marginStart = source.marginStart
        target.marginEnd = source.marginEnd
        target.topMargin = source.topMargin
        target.bottomMargin = source.bottomMargin
        curlView.layoutParams = target
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A gesture is tracked only if it starts inside the paper while the print is
                // finished, no flip is running and the editor is closed.
                swipeStartedInPaper = isInsidePaper(event.rawX, event.rawY)
                    && printFinished && !flipping && !editing
                swipeDownX = event.rawX
                swipeDownY = event.rawY
            }

            MotionEvent.ACTION_UP -> if (swipeStartedInPaper) {
                val dx = event.rawX - swipeDownX
                val dy = event.rawY - swipeDownY
                // Needs at least 56 dp sideways and more than 1.2 times the vertical travel. For
                // example, dx = -200 and dy = 100 passes and, being leftward, selects the next day
                // (offset +1).
                val isHorizontalSwipe = abs(dx) >= getDp(56) && abs(dx) > abs(dy) * 1.2f
                swipeStartedInPaper = false
                if (isHorizontalSwipe && selectAdjacentDay(if (dx < 0) 1 else -1)) {
                    // Day changed: cancel this gesture for the child views.
                    val cancel = MotionEvent.obtain(event)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                    return true
                }
            }

            MotionEvent.ACTION_CANCEL -> swipeStartedInPaper = false
        }
        return super.dispatchTouchEvent(event)
    }

    private fun isInsidePaper(rawX: Float, rawY: Float): Boolean {
        val location = IntArray(2)
        // Screen coordinates match rawX and rawY; all four edges count as inside.
        binding.paperClip.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        return rawX >= left && rawX <= left + binding.paperClip.width
            && rawY >= top && rawY <= top + binding.paperClip.height
    }

    private fun selectAdjacentDay(offset: Int): Boolean {
        val days = viewModel.uiState.value.weekDays
        // With no selected day, an out-of-range target or a disabled day, this returns false and
        // the up passes to the children as a normal touch.
        val current = days.indexOfFirst { it.selected }
        val target = current + offset
        if (current < 0 || target !in days.indices || !days[target].enabled) return false
        viewModel.selectDay(target)
        return true
    }

    private fun playPrintAnimation() {
        stopPrintSound()
        printAnimator?.cancel()
        printFinished = false
        // The capture lets the posted start below detect a newer print or an immediate finish.
        val generation = ++printGeneration
        binding.receiptScroll.scrollTo(0, 0)
        binding.paperClip.setRevealProgress(0f)
        setActionButtonsVisible(false, animate = false)
        binding.printerBar.animate().cancel()
        binding.printerBar.alpha = 1f
        binding.printerBar.translationY = 0f
        // Place the paper at the printer slot before printing.
        updatePaperSlotMargin(printerSlotTopPx)
        // Start printing once the paper has been laid out.
        binding.paperClip.post {
            if (generation != printGeneration || isFinishing || isDestroyed) return@post
            startPaperPrint(generation)
        }
    }

    // Shows the fully printed paper without animation.
    private fun finishPrintImmediately() {
        stopPrintSound()
        printAnimator?.cancel()
        // Invalidates any print start still posted by playPrintAnimation, so it cannot restart the
        // reveal.
        printGeneration += 1
        binding.paperClip.setRevealProgress(1f)
        printFinished = true
        binding.printerBar.animate().cancel()
        // The printer bar is hidden and the paper moved to the top, so the result looks like a
        // completed print.
        binding.printerBar.alpha = 0f
        binding.printerBar.translationY = 0f
        updatePaperSlotMargin(0)
        setActionButtonsVisible(true, animate = false)
    }



    private fun startPaperPrint(generation: Int) {
        // A newer print run has started; this one is stale.
        if (generation != printGeneration) return
        // Reveal progress runs linearly from 0 to 1 over 3.6 seconds.
        printAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PRINT_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener {
                if (generation != printGeneration) return@addUpdateListener
                binding.paperClip.setRevealProgress(it.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a
                // cancelled run from tearing off the paper.
                var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                    // Passing the generation stops the sound only if it still belongs to this run.
                    stopPrintSound(generation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled || generation != printGeneration) return
                    // Forces a full reveal in case the last update frame landed short of 1.
                    binding.paperClip.setRevealProgress(1f)
                    printFinished = true
                    finishPrintTearOff(generation)
                }
            })
        }
        playPrintSound(generation)
        printAnimator?.start()
    }

    private fun finishPrintTearOff(generation: Int) {
        if (generation != printGeneration) return
        // The bar fade and the paper slide both run for 280 ms. The sound stops when the bar fade
        // ends, not when the reveal ends.
        binding.printerBar.animate()
            .alpha(0f)
            .setDuration(TEAR_OFF_DURATION_MS)
            .setInterpolator(LinearInterpolator())
            .withEndAction { stopPrintSound(generation) }
            .start()
        // Moves the paper's top margin from the printer slot offset down to 0. For example, a 120
        // px slot steps to 0 px over 280 ms.
        ValueAnimator.ofInt(printerSlotTopPx, 0).apply {
            duration = TEAR_OFF_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener {
                if (generation != printGeneration) return@addUpdateListener
                updatePaperSlotMargin(it.animatedValue as Int)
            }
        }.start()
        setActionButtonsVisible(visible = true, animate = true)
    }


    private fun playPrintSound(generation: Int) {
        // The call without an argument releases any active player whatever its generation, so at
        // most one player exists.
        stopPrintSound()
        // create returns null on failure. In that case no sound plays and printSoundGeneration
        // stays -1 from the stop above.
        val player = MediaPlayer.create(this, R.raw.ic_print_music) ?: return
        printSoundGeneration = generation
        printMediaPlayer = player
        // The fields are cleared only if this player is still the current one, because a newer run
        // may have replaced it. The player is always released.
        player.setOnCompletionListener {
            if (printMediaPlayer === it) {
                printMediaPlayer = null
                printSoundGeneration = -1
            }
            it.release()
        }
        player.start()
    }

    private fun stopPrintSound(generation: Int? = null) {
        // A null generation stops unconditionally, and -1 means no sound is tied to any run.
        if (generation != null && generation != printSoundGeneration) return
        val player = printMediaPlayer ?: return
        printMediaPlayer = null
        printSoundGeneration = -1
        // Detaching the listener keeps the completion callback from releasing this player a second
        // time.
        player.setOnCompletionListener(null)
        // MediaPlayer.stop throws IllegalStateException in some states, so the call is wrapped and
        // release still runs.
        runCatching { if (player.isPlaying) player.stop() }
        player.release()
    }

    private fun updatePaperSlotMargin(topPx: Int) {
        val params = binding.paperClip.layoutParams as ViewGroup.MarginLayoutParams
        // Skips reassigning layoutParams, which would request a layout, when the margin is already
        // right.
        if (params.topMargin == topPx) return
        params.topMargin = topPx
        binding.paperClip.layoutParams = params
    }

    private fun setActionButtonsVisible(visible: Boolean, animate: Boolean) {
        val alpha = if (visible) 1f else 0f
        listOf(binding.editButton, binding.shareButton, binding.downloadButton).forEach { button ->
            button.isEnabled = visible
            // Cancelling any running fade keeps an older animation from overwriting the new alpha.
            button.animate().cancel()
            if (animate) {
                button.animate()
                    .alpha(alpha)
                    .setDuration(280)
                    .start()
            } else {
                button.alpha = alpha
            }
        }
    }

    private fun bindFoods(foods: List<DietDiaryFood>) {
        // The read-only grid is rebuilt only when the food list differs by equals or its child
        // count no longer matches.
        if (normalFoods != foods || binding.foodGrid.childCount != foods.size) {
            normalFoods = foods
            // Returns to the top because the grid contents are being replaced.
            binding.foodScroll.scrollTo(0, 0)
            binding.foodGrid.removeAllViews()
            foods.forEach { food ->
                val item = ItemDietDiaryFoodBinding.inflate(layoutInflater, binding.foodGrid, false)
                item.foodName.text = food.name
                item.foodKcal.text = stickerKcalText(food.kcal)
                Glide.with(this)
                    .asBitmap()
                    .load(food.imageUrl)
                    .placeholder(R.drawable.ic_home_default_food)
                    .error(R.drawable.ic_home_default_food)
                    .transform(FoodStickerDisplayTransformation)
                    .into(item.foodImage)
                item.root.setDebouncedClickListener {
                    startActivity(FoodDetailActivity.intent(this, food.recordId, food.date))
                }
                val params = GridLayout.LayoutParams().apply {
                    // A width of 0 with column weight 1 makes the columns share the row width
                    // equally.
                    width = 0
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    setMargins(4.dp, 6.dp, 4.dp, 6.dp)
                }
                binding.foodGrid.addView(item.root, params)
            }
        }

        // Outside edit mode the edit grid is left untouched.
        if (!editing) return
        val editBinding = foods.map { it.recordId }
        // Prefer the original photo for editing, fall back to the sticker image.
        val editImageUrls =
            foods.map { it.originalImageUrl?.takeIf { url -> url.isNotBlank() } ?: it.imageUrl?.takeIf { url -> url.isNotBlank() } }
        // Returns early only if ids, edit URLs and the container count all still match.
        if (editBinding == boundFoodIds && editImageUrls == boundEditImageUrls && foodContainers.size == foods.size) return
        boundFoodIds = editBinding
        boundEditImageUrls = editImageUrls

        val grid = binding.editFoodGrid
        // The maps are cleared together with the views so that no stale record id points at a
        // removed view.
        foodEditors.clear()
        foodContainers.clear()
        foodImages.clear()
        grid.removeAllViews()
        foods.forEachIndexed { imageIndex, food ->
            val item = ItemDietDiaryFoodBinding.inflate(layoutInflater, grid, false)
            foodImages[food.recordId] = item.foodImage
            item.foodImage.setOutlineColor(selectedBorderColor)
            item.foodName.text = food.name
            item.foodKcal.text = stickerKcalText(food.kcal)
            Glide.with(this)
                .asBitmap()
                .load(editImageUrls[imageIndex])
                .placeholder(R.drawable.ic_home_default_food)
                .error(R.drawable.ic_home_default_food)
                .fitCenter()
                .into(item.foodImage)
            // Including the date keeps the same record id on different dates from sharing label
            // edits.
            val nameId = "${food.date}/${food.recordId}/name"
            val kcalId = "${food.date}/${food.recordId}/kcal"
            foodLabelEdits[nameId]?.let { applyFoodLabel(item.foodName, it) }
            foodLabelEdits[kcalId]?.let { applyFoodLabel(item.foodKcal, it) }
            val label =
                DiaryFoodLabelLayout(this).apply {
                    clipChildren = false
                    clipToPadding = false
                }
            label.labels = listOf(item.foodName, item.foodKcal)
            // Checked each time it is used, so label editing is blocked while doodle drawing is on
            // or an export is running.
            label.canEdit = { editing && !binding.diaryDoodle.drawingEnabled && !exporting }
            label.onSelectLabel = {
                decorations.deselect()
                selectedFoodId = food.recordId
                updateFoodEditorState()
            }
            label.onEditLabel = { target ->
                // Any label that is not the name label uses the calorie key; the popup starts from
                // the saved edit or else the label's shown text and colour.
                val targetId = if (target === item.foodName) nameId else kcalId
                val content = foodLabelEdits[targetId] ?: DiaryText(
                    text = target.text.toString(),
                    handwritten = target === item.foodName,
                    color = target.currentTextColor,
                )
                ShowPopUtils.showBottom(
                    this,
                    DiaryTextPopup(this, content) { updated ->
                        if (updated != content) markEditorChanged()
                        foodLabelEdits[targetId] = updated
                        applyFoodLabel(target, updated)
                    },
                    false,
                )
            }
            foodContainers[food.recordId] = label
            // The item is laid out at full width and wrap-content height. The editor is added
            // after it, so it fills the label and draws on top.
            label.addView(item.root, FrameLayout.LayoutParams(-1, -2))
            val editor =
                FoodEditSelectionView(this).apply {
                    visibility = View.GONE
                    setOnDelete {
                            AlertDialog.Builder(this@DietDiaryActivity)
                                .setMessage("确认删除该食物贴纸？")
                                .setNegativeButton("删除") { dialog, _ ->
                                    dialog.dismiss()
                                    // The food leaves the print for this date; its editor hides
                                    // and the selection is cleared if it was this food.
                                    visibility = View.GONE
                                    excludedPrintFoods[food.date] =
                                        excludedPrintFoods[food.date].orEmpty() + food.recordId
                                    if (selectedFoodId == food.recordId) selectedFoodId = null
                                    updatePrintFoodVisibility()
                                    markEditorChanged()
                                }
                                .setPositiveButton("取消") { dialog, _ ->
                                    dialog.dismiss()
                                    // Cancelling clears the selection, which hides this editor.
                                    selectedFoodId = null
                                    updateFoodEditorState()
                                }
                                .show()
                        }
                    setOnTransform { updateFoodEditorState() }
                }
            label.addView(editor, FrameLayout.LayoutParams(-1, -1))
            foodEditors[food.recordId] = editor
            // Inside edit mode a tap selects the food; outside it, the tap opens the food detail
            // screen as the read-only grid does.
            item.root.setDebouncedClickListener {
                if (editing) {
                    decorations.deselect()
                    selectedFoodId = food.recordId
                    updateFoodEditorState()
                } else {
                    startActivity(FoodDetailActivity.intent(this, food.recordId, food.date))
                }
            }
            val params = GridLayout.LayoutParams().apply {
                width = 0
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                setMargins(4.dp, 6.dp, 4.dp, 6.dp)
            }
            grid.addView(label, params)
        }
        updatePrintFoodVisibility()
        updateFoodEditorState()
    }

    private fun updateFoodEditorState() {
        // Record ids are unique map keys, so at most one editor ends up visible.
        foodEditors.forEach { (id, editor) ->
            editor.visibility = if (editing && selectedFoodId == id) View.VISIBLE else View.GONE
        }
    }



    private fun renderWeekDays(days: List<HomeWeekDay>) {
        binding.weekRow.apply {
            // Rebuild the day cells only when the number of days changed
            if (childCount != days.size) {
                removeAllViews()
                // Each click listener keeps the position it was created with. This stays correct
                // because cells are only rebuilt when the count changes, never reordered.
                days.forEachIndexed { index, _ ->
                    val dayBinding = ItemHomeWeekDayBinding.inflate(layoutInflater, this, false)
                    // Zero width with weight 1 splits the row evenly, so seven days each get a
                    // seventh of the width minus their 2dp side margins.
                    dayBinding.root.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                        marginStart = 2.dp
                        marginEnd = 2.dp
                        topMargin = 1.dp
                        bottomMargin = 1.dp
                    }
                    dayBinding.root.setDebouncedClickListener {
                        if (!editing) {
                            viewModel.selectDay(index)
                        }
                    }
                    addView(dayBinding.root)
                }
            }
            // Children are rebound by position on every call, which relies on the block above
            // having made the child count equal to `days.size`.
            days.forEachIndexed { index, day ->
                ItemHomeWeekDayBinding.bind(getChildAt(index)).apply {
                    weekLabel.text = getString(day.weekLabelRes)
                    dayLabel.text = day.dayOfMonth.toString()
                    renderCalorieStatus(day)
                    root.isEnabled = day.enabled
                    root.alpha = if (day.enabled) 1f else 0.3f
                    // The highlight needs both flags, so a selected but disabled day looks the
                    // same as an unselected one.
                    root.background = if (day.selected && day.enabled) {
                        ContextCompat.getDrawable(this@DietDiaryActivity, R.drawable.bg_home_week_selected)
                    } else {
                        null
                    }
                    val labelColor = if (day.selected && day.enabled) R.color.brand_primary else R.color.home_week_unselected
                    val color = ContextCompat.getColor(this@DietDiaryActivity, labelColor)
                    weekLabel.setTextColor(color)
                    dayLabel.setTextColor(color)
                }
            }
        }
    }

    private fun shareReceipt() {
        exportReceipt(R.string.diet_diary_share_failed) { receipt ->
            val uri = FileProvider.getUriForFile(this@DietDiaryActivity, "$packageName.fileProvider", receipt)
            val intent = Intent(Intent.ACTION_SEND).apply {
                // The MIME type comes from the file extension alone: "mp4" maps to video/mp4, and
                // any other extension maps to image/png.
                type = if (receipt.extension == "mp4") "video/mp4" else "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                // Putting the URI in `ClipData` lets the read-permission flag reach the receiving
                // app along with the `EXTRA_STREAM` extra.
                clipData = ClipData.newRawUri("", uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // If the chooser cannot be started, the error is logged and the same share-failed
            // message used for export failures is shown.
            runCatching {
                startActivity(Intent.createChooser(intent, getString(R.string.diet_diary_share_title)))
            }.onFailure {
                logE(it)
                toast(getString(R.string.diet_diary_share_failed))
            }
        }
    }

    // A PNG goes through the album helper; an MP4 is copied into the shared Movies collection.
    private fun File.saveReceiptResult(context: Context): Uri {
        if (extension != "mp4") return imageSave2Album()
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            ?: throw IOException("video insert failed")
        resolver.openOutputStream(uri)?.use { output -> inputStream().use { it.copyTo(output) } }
            ?: throw IOException("video output unavailable")
        return uri
    }

    internal fun saveReceipt() {
        exportReceipt(R.string.diet_diary_save_failed) { receipt ->
            val result = runCatching {
                // The save runs on the IO dispatcher, off the main thread, and the calling
                // coroutine resumes here when it finishes.
                withContext(Dispatchers.IO) {
                    receipt.saveReceiptResult(this@DietDiaryActivity)
                }
            }
            // The receipt file is deleted after the save attempt whether it succeeded or failed,
            // and before either toast is shown.
            receipt.deleteSafely()
            result.onSuccess {
                toast(getString(R.string.diet_diary_save_success))
            }
            result.onFailure {
                logE(it)
                toast(getString(R.string.diet_diary_save_failed))
            }
        }
    }


    // Gathers the live audio and outline captures, builds the exported file, and hands it
    // to the caller once the loading state is cleared.
    private fun exportReceipt(
        failMessageRes: Int,
        onReady: suspend (File) -> Unit,
    ) {
        if (exporting) return
        lifecycleScope.launch {
            exporting = true
            stopLiveAudioPreview()
            val liveAudio = if (editing) currentLiveAudio()?.copy() else null
            val usesOutline = editing && allOutlineImages().any { it.outlineStyle != null }
            val videoUrl = if (editing) binding.diaryBackground.getVideoUrl() else null
            val videoDurationMs = binding.diaryBackground.getDurationMs()
            decorations.setExporting(true)
            showLoading(
                getString(
                    when {
                        liveAudio != null || usesOutline || videoUrl != null ->
                            com.thin.app.R.string.diary_live_exporting

                        else -> com.thin.app.R.string.diet_diary_preparing_image
                    },
                ),
            )
            val file = try {
                if (usesOutline || videoUrl != null) {
                    // An outline gives 51 frames with progress 0/50 up to 50/50, in steps of 0.02;
                    // without one, a single frame with null progress.
                    val outlineStages = if (usesOutline) 0..50 else 0..0
                    val frames = mutableListOf<File>()
                    try {
                        for (stageIndex in outlineStages) {
                            val progress = if (usesOutline) stageIndex / 50f else null
                            // A null capture throws IllegalStateException, which the catch below
                            // turns into the failure toast.
                            val frame = checkNotNull(captureEditedReceiptFile(progress, videoUrl != null))
                            frames.add(frame)
                        }
                        // Never less than 2,500 ms: audio 1,800 and video 4,000 give 4,000, while
                        // no audio and a video of 0 give 2,500.
                        val durationMs = maxOf(
                            2_500L,
                            maxOf(liveAudio?.durationMs ?: 0L, videoDurationMs),
                        )
                        DiaryLiveExporter.export(
                            context = this@DietDiaryActivity,
                            imageFile = frames.first(),
                            audioUri = liveAudio?.uri,
                            durationMs = durationMs,
                            liveAudioMuted = liveAudio == null || liveAudio.muted,
                            backgroundFrames = frames,
                            backgroundVideoUrl = videoUrl,
                            backgroundVideoDurationMs = videoDurationMs,
                        )
                    } finally {
                        // Runs on success or failure; the first frame, passed as imageFile, is
                        // deleted too.
                        frames.forEach { it.deleteSafely() }
                    }
                } else {
                    val imageFile = captureReceiptFile()
                    // Without live audio the captured image is the result as it is, and a null
                    // capture leads to the toast.
                    if (imageFile != null && liveAudio != null) {
                        try {
                            DiaryLiveExporter.export(
                                context = this@DietDiaryActivity,
                                imageFile = imageFile,
                                audioUri = liveAudio.uri,
                                durationMs = liveAudio.durationMs,
                                liveAudioMuted = liveAudio.muted,
                            )
                        } finally {
                            imageFile.deleteSafely()
                        }
                    } else {
                        imageFile
                    }
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancelling the coroutine is not reported as a failed export.
                throw cancelled
            } catch (expected: Exception) {
                logE(expected)
                null
            } finally {
                // Runs before the toast or onReady, so both see loading hidden and the decorations
                // out of export mode.
                hideLoading()
                exporting = false
                decorations.setExporting(false)
            }
            if (file == null) {
                toast(getString(failMessageRes))
                return@launch
            }
            onReady(file)
        }
    }

    private suspend fun captureReceiptFile(): File? {
        if (editing) return captureEditedReceiptFile()
        val state = viewModel.uiState.value
        val printBinding = ViewDietDiaryPrintBinding.inflate(layoutInflater)
        printBinding.consumedText.text = state.consumedKcal.toString()
        printBinding.targetText.text = getString(R.string.diet_diary_target, state.budgetKcal)
        // Exactly one group is shown: the intake figures and grid when there are foods, otherwise
        // the date, app name and empty state.
        val hasFoods = state.foods.isNotEmpty()
        printBinding.intakeLabel.visibility = if (hasFoods) View.VISIBLE else View.GONE
        printBinding.consumedText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        printBinding.targetText.visibility = if (hasFoods) View.VISIBLE else View.GONE
        printBinding.emptyDate.text = paperDate(state.selectedDate)
        printBinding.emptyDate.visibility = if (hasFoods) View.GONE else View.VISIBLE
        printBinding.emptyAppName.visibility = if (hasFoods) View.GONE else View.VISIBLE
        printBinding.emptyState.visibility = if (hasFoods) View.GONE else View.VISIBLE
        printBinding.foodGrid.visibility = if (hasFoods) View.VISIBLE else View.GONE

        // Each food's image URL is paired with its cell so images can be bound after the first
        // layout; with no foods the list is empty, which skips both loading and the second layout.
        val loadTargets = if (hasFoods) {
            state.foods.map { food ->
                val item = ItemDietDiaryPrintFoodBinding.inflate(layoutInflater, printBinding.foodGrid, false)
                item.foodName.text = food.name
                item.foodKcal.text = stickerKcalText(food.kcal)
                printBinding.foodGrid.addView(
                    item.root,
                    GridLayout.LayoutParams().apply {
                        // Width 0 with column weight 1f makes columns share the grid width equally
                        // instead of sizing to content.
                        width = 0
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                        setMargins(getDp(4), getDp(8), getDp(4), getDp(8))
                    },
                )
                food.imageUrl to item
            }
        } else {
            emptyList()
        }

        // Views not yet laid out report width 0, so this falls back from the card to the clip to
        // 328dp in pixels, e.g. 984 px at density 3.
        val paperWidth = binding.paperCard.width.takeIf { it > 0 }
            ?: binding.paperClip.width.takeIf { it > 0 }
            ?: (328 * resources.displayMetrics.density).toInt()
        // The print view is never attached to a window, so it has no size and cannot be drawn
        // until it is measured and laid out here.
        layoutPrintView(printBinding.root, paperWidth)
        if (loadTargets.isNotEmpty()) {
            // Loads run in parallel and each is capped at 8000 ms, so the wait is roughly that of
            // the slowest image.
            coroutineScope {
                loadTargets.map { (imageUrl, item) ->
                    async { bindPrintFoodImage(item, imageUrl) }
                }.awaitAll()
            }
            // Bound bitmaps can change cell heights, so the total height must be measured again
            // before drawing.
            layoutPrintView(printBinding.root, paperWidth)
        }

        // Bitmap.createBitmap rejects zero dimensions, so an unmeasurable view yields null
        // instead.
        if (printBinding.root.width <= 0 || printBinding.root.height <= 0) return null
        val bitmap = Bitmap.createBitmap(printBinding.root.width, printBinding.root.height, Bitmap.Config.ARGB_8888)
        printBinding.root.draw(Canvas(bitmap))
        val croppedBitmap = cropTransparent(bitmap)
        return withContext(Dispatchers.IO) { saveReceiptBitmap(croppedBitmap, bitmap) }
    }

    /**
     * A null outlineProgress exports outlines at full progress 1f; transparentBackground hides the
     * diary background and also skips cropping.
     */
    private suspend fun captureEditedReceiptFile(outlineProgress: Float? = null, transparentBackground: Boolean = false): File? {
        // Suspends until every outline image's geometry is ready, before the card size is read.
        allOutlineImages().forEach { it.awaitOutlineGeometry() }
        if (binding.paperCard.width <= 0 || binding.paperCard.height <= 0) return null
        val bitmap = Bitmap.createBitmap(binding.paperCard.width, binding.paperCard.height, Bitmap.Config.ARGB_8888)
        val hiddenHandles = mutableListOf<FoodEditSelectionView>()
        val outlineImages = allOutlineImages()
        // The finally block undoes every export-only state even if drawing throws, so the visible
        // card always returns to normal.
        try {
            hideHandles(hiddenHandles, binding.paperCard)
            outlineImages.forEach { it.setOutlineExportProgress(outlineProgress ?: 1f) }
            binding.diaryBackground.hiddenForExport = transparentBackground
            binding.paperCard.drawForExport(Canvas(bitmap), transparentBackground)
        } finally {
            outlineImages.forEach { it.setOutlineExportProgress(null) }
            binding.diaryBackground.hiddenForExport = false
            hiddenHandles.forEach { it.visibility = View.VISIBLE }
        }
        val croppedBitmap = if (transparentBackground) bitmap else cropTransparent(bitmap)
        return withContext(Dispatchers.IO) { saveEditedReceiptBitmap(croppedBitmap, bitmap) }
    }

    /**
     * Only visible selection views are recorded, so restoring re-shows just those; INVISIBLE keeps
     * their layout space so the card does not reflow. Selection views are not searched inside.
     */
    private fun hideHandles(hiddenHandles: MutableList<FoodEditSelectionView>, group: ViewGroup) {
        for (index in 0 until group.childCount) {
            val child = group.getChildAt(index)
            if (child is FoodEditSelectionView && child.visibility == View.VISIBLE) {
                hiddenHandles.add(child)
                child.visibility = View.INVISIBLE
            } else if (child is ViewGroup) {
                hideHandles(hiddenHandles, child)
            }
        }
    }

    /**
     * Returns the bounding box of pixels with alpha above 8. For example, a 100x50 bitmap whose
     * visible pixels span x 10..89 and y 5..44 becomes an 80x40 crop at (10, 5).
     */
    private fun cropTransparent(source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        if (width <= 0 || height <= 0) return source
        val pixels = IntArray(width * height)
        source.getPixels(pixels, 0, width, 0, 0, width, height)
        var left = width
        var top = height
        var right = -1
        var bottom = -1
        for (index in pixels.indices) {
            if (Color.alpha(pixels[index]) <= 8) continue
            val x = index % width
            val y = index / width
            left = minOf(left, x)
            right = maxOf(right, x)
            top = minOf(top, y)
            bottom = maxOf(bottom, y)
        }
        // With no visible pixel, right stays -1 below left, and the source is returned uncropped.
        if (right < left || bottom < top) return source
        // When the box already covers the whole bitmap, the same object is returned with no copy.
        if (left == 0 && top == 0 && right == width - 1 && bottom == height - 1) return source
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1)
    }

    /**
     * Exact width with unspecified height lets the view take its full content height.
     */
    private fun layoutPrintView(view: View, width: Int) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    private fun stickerKcalText(kcal: Int): CharSequence {
        val value = kcal.toString()
        // The span covers the first value.length characters, e.g. 3 for 250, which matches the
        // number only when the formatted string starts with it; with no typeface the text stays
        // plain.
        val text = SpannableString(getString(R.string.diet_diary_food_kcal, kcal))
        stickerNumberTypeface?.let { typeface ->
            text.setSpan(StickerNumberTypefaceSpan(typeface), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private suspend fun bindPrintFoodImage(item: ItemDietDiaryPrintFoodBinding, imageUrl: String?) {
        // Both a timeout and a null from the loader fall back to the default food drawable.
        val bitmap = withTimeoutOrNull(8000) { loadPrintFoodBitmap(imageUrl) }
        if (bitmap != null) {
            item.foodImage.setImageBitmap(bitmap)
        } else {
            item.foodImage.setImageResource(R.drawable.ic_home_default_food)
        }
    }



    private suspend fun loadPrintFoodBitmap(url: String?): Bitmap? {
        // Turns Glide's callback target into a suspend call that yields the bitmap, or null when
        // loading fails; the isActive checks stop a resume after cancellation.
        val raw = suspendCancellableCoroutine<Bitmap?> { continuation ->
            val target = object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (continuation.isActive) continuation.resume(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (continuation.isActive) continuation.resume(null)
                }

                override fun onLoadCleared(placeholder: Drawable?) = Unit
            }
            // On cancellation the target is cleared, so Glide drops the pending request.
            continuation.invokeOnCancellation {
                Glide.with(applicationContext).clear(target)
            }
            Glide
                .with(applicationContext)
                .asBitmap()
                .load(
                    if (url.isNullOrBlank()) R.drawable.ic_home_default_food else url,
                )
                .transform(FoodStickerDisplayTransformation)
                .into(target)
        }
        return raw
    }

    // Writes the bitmap to a full-quality PNG in the cache directory named by the current
    // millisecond time, and yields null after logging any failure. Both bitmaps are recycled
    // either way, raw only when it is a different object.
    private fun saveReceiptBitmap(bitmap: Bitmap, raw: Bitmap): File? = runCatching {
        val file = File(cacheDir, "diet_diary_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file
    }.getOrElse {
        it.logE()
        null
    }.also {
        if (bitmap !== raw) raw.recycle()
        bitmap.recycle()
    }

    // Same as saveReceiptBitmap, under a nanoTime-based name.
    private fun saveEditedReceiptBitmap(bitmap: Bitmap, raw: Bitmap): File? = try {
        val file = File(cacheDir, "diet_diary_edit_${System.nanoTime()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file
    } catch (e: Exception) {
        e.logE()
        null
    } finally {
        if (bitmap !== raw) raw.recycle()
        bitmap.recycle()
    }

    private fun runAfterAlbumSavePermission(action: () -> Unit) {
        val permissions = getAlbumWritePermissionsList()
        // An empty list means no runtime permission is needed, so the action runs at once.
        if (permissions.isEmpty()) {
            action()
            return
        }
        requestPermissionsWithTip(
            activity = this,
            permissionsList = permissions.toMutableList(),
            permissionTitle = getString(R.string.diet_diary_save_permission),
            showDeniedTip = false,
            callback = object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // A partial grant does nothing; the action runs only when every permission is
                    // granted.
                    if (allGranted) action()
                }
            },
        )
    }

    private fun applyWindowInsets() {
        // Base values are captured once so each inset pass computes base plus inset; for example,
        // backTop 16 and bars.top 24 give 40 on every pass.
        val backTop = binding.backButton.layoutParams.let {
            (it as ViewGroup.MarginLayoutParams).topMargin
        }
        receiptBottomPadding = binding.receiptScroll.paddingBottom
        paperBottomMargin = (binding.paperClip.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        val editorBottomPadding = binding.editorPanel.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (binding.backButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin = backTop + bars.top
            // Reassigning the mutated params makes the button lay out again with the new margin.
            binding.backButton.layoutParams = binding.backButton.layoutParams
            navigationBottomInset = bars.bottom
            updateEditorSpacing()
            binding.editorPanel.setPadding(
                binding.editorPanel.paddingLeft,
                binding.editorPanel.paddingTop,
                binding.editorPanel.paddingRight,
                editorBottomPadding + bars.bottom
            )
            binding.doodlePanelHost.setPadding(
                binding.doodlePanelHost.paddingLeft,
                binding.doodlePanelHost.paddingTop,
                binding.doodlePanelHost.paddingRight,
                bars.bottom
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces one dispatch so the listener runs even if insets were already delivered.
        ViewCompat.requestApplyInsets(binding.root)
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        // Order matters: an open doodle panel closes first, then the editor is left, and only then
        // the default back runs.
        when {
            binding.doodlePanelHost.isVisible -> setDoodling(false)
            editing -> requestLeaveEditor()
            else -> super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (::decorations.isInitialized) decorations.setForeground(true)
    }

    override fun onStop() {
        if (::decorations.isInitialized) decorations.setForeground(false)
        stopLiveAudioPreview()
        stopPrintSound()
        super.onStop()
    }

    internal fun applyFoodLabel(label: TextView, model: DiaryText) {
        label.text = model.text
        label.contentDescription = model.text
        label.setTextColor(model.color)
        // Handwritten text uses the sticker typeface; everything else uses the default.
        label.typeface = if (model.handwritten) {
            stickerNumberTypeface
        } else {
            Typeface.DEFAULT
        }
    }

    private fun loadDraftFromIntent() {
        val draftId = intent.getLongExtra("extra_draft_id", 0L)
        // A missing extra reads as 0, so no draft is loaded.
        if (draftId <= 0L) return
        lifecycleScope.launch {
            // Only the entity load runs on IO; the view updates below run after it on the
            // lifecycle scope.
            val draft = withContext(Dispatchers.IO) {
                loadDraftEntity(draftId)
            }
            // A draft that cannot be loaded shows a toast and closes the screen.
            if (draft == null) {
                toast(getString(R.string.diet_diary_draft_load_failed))
                finish()
                return@launch
            }
            loadedDraft = true
            Glide.with(this@DietDiaryActivity).load(File(draft.coverPath)).into(binding.draftPreview)
            binding.draftPreview.isVisible = editing
            // The live diary views are hidden so only the cover image shows.
            binding.diaryBackground.isVisible = false
            binding.paperContent.isVisible = false
            binding.editFoodCanvas.isVisible = false
        }
    }

    internal fun clearLoadedDraft() {
        loadedDraft = false
        // The Glide request is cleared first, so a pending load cannot fill the image again after
        // it is emptied.
        Glide.with(this).clear(binding.draftPreview)
        binding.draftPreview.setImageDrawable(null)
        binding.draftPreview.isVisible = false
        // Only the background comes back, and only when editing.
        binding.diaryBackground.isVisible = editing
    }

    internal fun markEditorChanged() {
        // Changes made during a draft operation do not count as user edits.
        if (editing && !draftOperation) editorDirty = true
    }

    private fun requestLeaveEditor() {
        confirmDraftBefore {
            // Depending on openEditorDirectly, leaving the editor either closes the screen or
            // returns to view mode.
            if (openEditorDirectly) {
                finish()
            } else {
                setEditing(false)
            }
        }
    }

    internal fun confirmDraftBefore(action: () -> Unit) {
        // No prompt when not editing or no edits are unsaved; for example, editing with
        // editorDirty false runs the action at once, but any draft operation in progress drops the
        // action.
        if (!editing || !editorDirty || draftOperation) {
            if (!draftOperation) action()
            return
        }
        // Unsaved edits: offer to save them as a draft before running the action
        ShowPopUtils.showCommonConfirm(
            context = this,
            title = getString(R.string.diet_diary_draft_save_title),
            content = getString(R.string.diet_diary_draft_save_content),
            confirmText = getString(R.string.diet_diary_draft_save),
            cancelText = getString(R.string.diet_diary_draft_discard),
            onConfirm = { saveDraft(action) },
            onCancel = action,
        )
    }



    /**
     * Returns at once while another save is running. The flag is cleared on both success and
     * failure, so a later save can run. afterSaved runs only after a successful write.
     */
    private suspend fun loadDraftEntity(id: Long): DietDiaryDraftEntity? =
        runCatching { draftStore.find(id) }.onFailure { it.logE() }.getOrNull()

    // The cover is copied into the draft directory under the selected date; false on any error.
    private suspend fun saveDraftFile(file: File): Boolean = try {
        draftStore.create(viewModel.uiState.value.selectedDate, file)
        true
    } catch (e: Exception) {
        e.logE()
        false
    } finally {
        file.deleteSafely()
    }

    private fun saveDraft(afterSaved: () -> Unit) {
        if (draftOperation) return
        draftOperation = true
        showLoading(getString(R.string.diet_diary_draft_saving))
        lifecycleScope.launch {
            val file = captureEditedReceiptFile()
            // If no file is captured, the expression is null, and comparing with true turns that
            // into a failed save.
            val saved = file?.let { withContext(Dispatchers.IO) { saveDraftFile(it) } } == true
            draftOperation = false
            hideLoading()
            if (saved) {
                // editorDirty is cleared only on success, so a failed write leaves the edits
                // marked unsaved.
                editorDirty = false
                toast(this@DietDiaryActivity, getString(R.string.diet_diary_draft_saved))
                afterSaved()
            } else {
                toast(this@DietDiaryActivity, getString(R.string.diet_diary_draft_save_failed))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBundle(
            "food_label_edits",
            Bundle().apply {
                foodLabelEdits.forEach { (date, value) ->
                    putBundle(
                        date,
                        Bundle().apply {
                            putString("text", value.text)
                            putBoolean("handwritten", value.handwritten)
                            putInt("color", value.color)
                        },
                    )
                }
            },
        )
        outState.putString("live_audio_request_date", audioRequestDate)
        outState.putBoolean("live_audio_editing", editing)
        outState.putBundle(
            "live_audio_by_date",
            Bundle().apply {
                liveAudios.forEach { (date, value) ->
                    putBundle(
                        date,
                        Bundle().apply {
                            putString("uri", value.uri.toString())
                            putLong("duration", value.durationMs)
                            putBoolean("muted", value.muted)
                        },
                    )
                }
            },
        )
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        stopLiveAudioPreview()
        stopPrintSound()
        if (::decorations.isInitialized) decorations.destroy()
        printAnimator?.cancel()
        // The generation is bumped before curlAnimator is cancelled.
        curlGeneration++
        curlAnimator?.cancel()
        binding.paperClip.animate().cancel()
        binding.pageCurlView.hide()
        super.onDestroy()
    }

    /**
     * Returns null when the selected date has no clip, and startLiveAudioPreview then returns
     * early.
     */
    // Keeps read access to the picked clip, reads its length and makes it the date's live audio.
    private suspend fun saveLiveAudioSelection(date: String, uri: Uri) {
        runCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        val durationMs = withContext(Dispatchers.IO) {
            runCatching {
                MediaMetadataRetriever().run {
                    try {
                        setDataSource(this@DietDiaryActivity, uri)
                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                    } finally {
                        release()
                    }
                }
            }.getOrNull()
        }
        if (durationMs == null || durationMs <= 0L) {
            toast(getString(R.string.diary_audio_invalid))
            return
        }
        liveAudios[date] = LiveAudio(uri, durationMs)
        markEditorChanged()
        updateLiveAudioControls()
        startLiveAudioPreview()
    }

    private fun currentLiveAudio(): LiveAudio? = liveAudios[viewModel.uiState.value.selectedDate]

    internal fun updateLiveAudioControls() {
        binding.liveAudioControls.visibility = View.GONE
    }

    /**
     * Any running preview is stopped first, so at most one player exists. Playback goes on only
     * while editing, not exporting, the clip is not muted and the lifecycle is at least STARTED.
     */
    internal fun startLiveAudioPreview() {
        stopLiveAudioPreview()
        val live = currentLiveAudio() ?: return
        if (!editing || live.muted || exporting || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val player = MediaPlayer()
        audioPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            player.setDataSource(this, live.uri)
            // The identity check ignores callbacks from a player that stopLiveAudioPreview has
            // already replaced or released.
            player.setOnPreparedListener { prepared ->
                if (audioPlayer === prepared) prepared.start()
            }
            player.setOnCompletionListener { completed ->
                if (audioPlayer === completed) stopLiveAudioPreview()
            }
            player.setOnErrorListener { _, _, _ ->
                stopLiveAudioPreview()
                toast(this, getString(R.string.diary_audio_invalid))
                // Returning true marks the error as handled, so MediaPlayer does not then call the
                // completion listener.
                true
            }
            player.prepareAsync()
        } catch (_: Exception) {
            stopLiveAudioPreview()
            toast(this, getString(R.string.diary_audio_invalid))
        }
    }

    /**
     * Does nothing when no player exists. The field is cleared before release, so callbacks from
     * the old player fail their identity check.
     */
    private fun stopLiveAudioPreview() {
        val player = audioPlayer ?: return
        audioPlayer = null
        player.release()
    }

    /**
     * muted is a var, so an entry can be muted in place without replacing it in liveAudios.
     */
    internal data class LiveAudio(val uri: Uri, val durationMs: Long, var muted: Boolean = false)


    companion object {
        private const val EXTRA_DATE = "extra_date"
        private const val EXTRA_OPEN_EDITOR = "extra_open_editor"
        private const val EXTRA_DRAFT_ID = "extra_draft_id"
        /**
         * Cubic Bézier easing for the page curl: it starts fast and settles slowly toward the end.
         */
        private val CURL_INTERPOLATOR = PathInterpolator(0.18f, 0.02f, 0.16f, 1f)
        /**
         * Animation lengths in milliseconds.
         */
        private const val PRINT_DURATION_MS = 3_600L
        private const val TEAR_OFF_DURATION_MS = 280L
        private const val CURL_DURATION_MS = 540L

        /**
         * date may be null and is stored under extra_date.
         */
        fun intent(context: Context, date: String?): Intent =
            Intent(context, DietDiaryActivity::class.java).putExtra("extra_date", date)

        fun editorIntent(context: Context, date: String?): Intent =
            intent(context, date).putExtra("extra_open_editor", true)

        /**
         * Built on editorIntent, so a draft intent also carries the open-editor flag along with
         * the date and draft id.
         */
        fun draftIntent(context: Context, draftId: Long, date: String): Intent =
            editorIntent(context, date).putExtra("extra_draft_id", draftId)
    }
}
