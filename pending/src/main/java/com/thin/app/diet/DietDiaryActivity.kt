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

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.thin.app.R
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import kotlinx.coroutines.launch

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
    private var boundEditImageUrls: List<String> = emptyList()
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
                        handwriting = value.getBoolean("handwritten"),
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
            clearSelection = {
                selectedFoodId = null
                updateFoodEditorState()
            },
            showLiveAudio = createShowLiveAudioCallback(this@DietDiaryActivity)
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
    }
}
