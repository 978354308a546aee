/*
 * Drives the diet diary screen: a print animation reveals the diary paper while a sound plays,
 * then the printer bar fades out, the paper slides up and the action buttons appear. Each print
 * step keeps the printGeneration value it started with and stops once that counter has moved on,
 * so an older run can neither finish a newer print nor stop its sound. bindFoods fills a read-only
 * sticker grid and, in edit mode, rebuilds a second grid where each food gets a label layout, an
 * outline image and a hidden selection editor. updateFoodEditorState then shows only the editor
 * whose record id matches selectedFoodId.
 */
package com.thin.app.diet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.GridLayout
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.dp
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.databinding.ItemDietDiaryFoodBinding

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    private lateinit var decorations: DiaryDecorationController
    private var editing = false
    private var exporting = false
    private var printAnimator: ValueAnimator? = null
    private var printFinished = false
    /**
     * Token that every print callback compares against; callbacks from a run started at 3 do
     * nothing once this becomes 4.
     */
    private var printGeneration = 0
    /**
     * Record id of the food whose editor is shown; null means every editor stays hidden.
     */
    private var selectedFoodId: Int? = null
    /**
     * These two lists hold the ids and edit image URLs used for the last edit-grid build, so an
     * unchanged list skips the rebuild.
     */
    private var boundFoodIds: List<Int> = emptyList()
    private var boundEditImageUrls: List<String?> = emptyList()
    private var normalFoods: List<DietDiaryFood> = emptyList()
    /**
     * These three maps are keyed by record id, keep the food list order, and are cleared together
     * before each edit-grid rebuild.
     */
    private val foodContainers = linkedMapOf<Int, FrameLayout>()
    private val foodEditors = linkedMapOf<Int, FoodEditSelectionView>()
    private val foodImages = linkedMapOf<Int, FoodOutlineImageView>()
    /**
     * Keyed by "date/recordId/name" or "date/recordId/kcal". The map is never cleared here, so
     * text edits survive grid rebuilds and are applied again.
     */
    private val foodLabelEdits = mutableMapOf<String, DiaryText>()
    /**
     * Read only when an item is built, so images that already exist keep the color they were given
     * then.
     */
    private var selectedBorderColor = 0

    private fun startPaperPrint(generation: Int) {
        // A newer print run has started; this one is stale.
        if (generation != printGeneration) return
        // Reveal progress runs linearly from 0 to 1 over 3.6 seconds.
        printAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3600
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
            .setDuration(280)
            .setInterpolator(LinearInterpolator())
            .withEndAction { stopPrintSound(generation) }
            .start()
        // Moves the paper's top margin from the printer slot offset down to 0. For example, a 120
        // px slot steps to 0 px over 280 ms.
        ValueAnimator.ofInt(getPrinterSlotTopPx(), 0).apply {
            duration = 280
            interpolator = LinearInterpolator()
            addUpdateListener {
                if (generation != printGeneration) return@addUpdateListener
                updatePaperSlotMargin(it.animatedValue as Int)
            }
        }.start()
        setActionButtonsVisible(visible = true, animate = true)
    }

    private var printMediaPlayer: MediaPlayer? = null
    private var printSoundGeneration = -1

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
            label.setLabels(listOf(item.foodName, item.foodKcal))
            // Checked each time it is used, so label editing is blocked while doodle drawing is on
            // or an export is running.
            label.setCanEdit { editing && !binding.diaryDoodle.drawingEnabled && !exporting }
            label.setOnSelectLabel {
                decorations.deselect()
                selectedFoodId = food.recordId
                updateFoodEditorState()
            }
            label.setOnEditLabel { target ->
                val targetId = if (target === item.foodKcal) kcalId else nameId
                showDiaryTextInput(target.text.toString(), binding.diaryDoodle.drawingEnabled) { title, isFixed ->
                    val editText = DiaryText(title, isFixed)
                    foodLabelEdits[targetId] = editText
                    applyFoodLabel(target, editText)
                }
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
                                    // Deletion goes through decorations.deleteSelected, and
                                    // selectedFoodId is not cleared here.
                                    decorations.deleteSelected()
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

}
