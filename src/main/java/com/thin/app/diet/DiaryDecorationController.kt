/*
 * Manages the decorations of a diary page: a background image, which may carry a video, and
 * movable sticker and text items placed on the sticker layer. render() rebuilds the options panel
 * as either a background row or a five-column sticker grid. Each list is fetched through the API
 * in the activity's lifecycle scope the first time its tab is shown. Every placed item is a
 * FrameLayout whose child 0 is its content and whose selection overlay is kept in frames. The host
 * toggles editing, foreground and exporting, calls the export methods when saving, and calls
 * destroy() at the end, after which render and applyBackground do nothing.
 */
package com.thin.app.diet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.toast
import com.thin.app.core.media.mediaselect.getAvailablePath
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.network.AlyUploadRepository
import com.thin.app.core.network.NetworkModule
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.network.safeApiCall
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.kindspop.ShowPopUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.sin
import kotlinx.coroutines.launch

internal class DiaryDecorationController(
    private val activity: DietDiaryActivity,
    private val binding: ActivityDietDiaryBinding,
    private val onSelectSticker: () -> Unit,
    private val onChanged: () -> Unit = {},
) {
    // Every tile, sticker and background target is loaded and cleared through this one
    // activity-scoped Glide manager.
    private val imageRequests: RequestManager = Glide.with(activity)
    private val api = NetworkModule.create(DiaryDecorationApi::class.java)
    // Null means not loaded yet or the last load failed, so render shows a loading or retry entry
    // instead of an empty list.
    private var backgrounds: List<DiaryBackground>? = null
    private var stickers: List<DiarySticker>? = null
    // While a fetch is in flight, show() does not start a second one.
    private var loadingBackgrounds = false
    private var loadingStickers = false
    // True shows the background row; false shows the sticker grid.
    private var backgroundTab = true
    // Video playback runs only when editing and foreground are both true and exportingBackground
    // is false; each setter re-evaluates all three.
    private var editing = false
    private var foreground = false
    private var exportingBackground = false
    // The selected frame is the only one whose selection overlay may be visible, and only while
    // editing.
    private var selected: FrameLayout? = null
    // Holds the URL of the displayed background; null highlights the plain default tile.
    private var chosenBackground: String? = null
    private var uploading = false
    private var backgroundScroll: HorizontalScrollView? = null
    // Survives panel rebuilds so the background row keeps its horizontal position.
    private var backgroundScrollX = 0
    // Maps each selectable background tile to its URL so the highlight can move without a
    // re-render; render clears it before building new tiles.
    private val backgroundTiles = linkedMapOf<FrameLayout, String?>()
    // Holds every placed sticker and text frame; a frame missing here has been deleted.
    private val frames = linkedMapOf<FrameLayout, FoodEditSelectionView>()
    // Holds only the text frames, each paired with its current content and style.
    private val texts = linkedMapOf<FrameLayout, DiaryText>()
    // Pairs each running arrival animation with the callback that settles its end state, so
    // finishStickerAnimations can run that callback early.
    private val stickerAnimations = linkedMapOf<ValueAnimator, () -> Unit>()
    // Raised by every applyBackground and by destroy. Each target compares its captured value to
    // this one. Example: tapping A (1) and then B (2) means A's late result sees 1 != 2 and is
    // dropped.
    private var backgroundGeneration = 0
    // backgroundTarget holds the image on screen and pendingBackgroundTarget the load in flight.
    // The old target is cleared only when the new image arrives, so the old picture stays visible
    // until it is replaced.
    private var backgroundTarget: CustomTarget<Drawable>? = null
    private var pendingBackgroundTarget: CustomTarget<Drawable>? = null
    private var destroyed = false

    fun showTextEditor() {
        // Edits the selection only if it is a text item; with no text selected, a new text is
        // composed.
        editText(selected?.takeIf(texts::containsKey))
    }

    private fun editText(frame: FrameLayout?) {
        // A null frame starts from a default DiaryText and adds a new item when the popup
        // confirms.
        val current = frame?.let(texts::get) ?: DiaryText()
        ShowPopUtils.showBottom(
            activity,
            DiaryTextPopup(activity, current) { text ->
                if (frame != null && frames.containsKey(frame)) {
                    // Confirming empty text removes the item, just like its delete handle.
                    if (text.text.isEmpty()) {
                        binding.diaryStickers.removeView(frame)
                        frames.remove(frame)
                        texts.remove(frame)
                        if (selected === frame) selected = null
                        onChanged()
                    } else if (texts[frame] != text) {
                        texts[frame] = text
                        updateText(frame, text)
                        onChanged()
                    }
                } else if (text.text.isNotEmpty()) {
                    addText(text)
                    onChanged()
                }
            },
            false,
        )
    }

    // Builds a text item with the label as child 0, which updateText reads, and the selection
    // overlay as child 1.
    private fun addText(source: DiaryText) {
        val stickerLayer = binding.diaryStickers
        val frame = FrameLayout(activity)
        val label = TextView(activity).apply {
            textSize = 20f
            gravity = Gravity.CENTER
            setPadding(getDp(16), getDp(16), getDp(16), getDp(16))
            setIncludeFontPadding(true)
        }
        frame.addView(label, FrameLayout.LayoutParams(-1, -2))
        val selection = FoodEditSelectionView(activity).apply {
            setOnTap { editText(frame) }
            setOnDelete {
                stickerLayer.removeView(frame)
                frames.remove(frame)
                texts.remove(frame)
                if (selected === frame) selected = null
                onChanged()
            }
            setOnTransform { onChanged() }
        }
        frame.addView(selection, FrameLayout.LayoutParams(-1, -1))
        // The width is min(220dp, max(layer width, 100dp)). Examples: a 180dp layer gives 180dp, a
        // 400dp layer gives 220dp, and a layer not yet measured gives 100dp. The 64dp height is
        // provisional, because updateText resizes it.
        stickerLayer.addView(frame, FrameLayout.LayoutParams(
            Math.min(getDp(220), stickerLayer.width.coerceAtLeast(getDp(100))), getDp(64)))
        frames[frame] = selection
        texts[frame] = source
        // This must run after addView because it reads frame.layoutParams.width.
        updateText(frame, source)
        // Centers the item on the layer, clamped at 0 when the layer is smaller than the frame or
        // not yet measured.
        frame.x = ((stickerLayer.width - frame.layoutParams.width) / 2f).coerceAtLeast(0f)
        frame.y = ((stickerLayer.height - frame.layoutParams.height) / 2f).coerceAtLeast(0f)
        // Taps select the item only while editing; setEditing also toggles each frame's
        // clickability.
        frame.setOnClickListener { if (editing) select(frame) }
        // A new item is selected at once so its handles show.
        select(frame)
    }

    private fun updateText(frame: FrameLayout, source: DiaryText) {
        val label = frame.getChildAt(0) as TextView
        label.text = source.text
        label.contentDescription = source.text
        label.setTextColor(source.color)
        label.typeface = if (source.handwritten) {
            ResourcesCompat.getFont(activity, R.font.xiaolai_sc_regular)
        } else {
            Typeface.DEFAULT
        }
        // Measures at the exact frame width with unbounded height, so measuredHeight covers every
        // wrapped line.
        label.measure(
            View.MeasureSpec.makeMeasureSpec(frame.layoutParams.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        // Keeps a 48dp minimum. Example: a measured height of 30dp becomes 48dp, and 90dp stays
        // 90dp.
        frame.layoutParams.height = label.measuredHeight.coerceAtLeast(getDp(48))
        // Reassigning the mutated params makes the view request a new layout with the new height.
        frame.layoutParams = frame.layoutParams
    }

    fun show(background: Boolean) {
        backgroundTab = background
        binding.decorationOptions.visibility = View.VISIBLE
        render()
        // A list is fetched only once it is needed, never while it is loading, and again after a
        // failure left it null.
        if (background && backgrounds == null && !loadingBackgrounds) loadBackgrounds()
        if (!background && stickers == null && !loadingStickers) loadStickers()
    }

    fun setEditing(value: Boolean) {
        // Finishing animations before leaving edit mode removes flying copies and makes their
        // frames visible before deselect hides the overlays.
        if (!value) finishStickerAnimations()
        editing = value
        binding.diaryBackground.setPlaybackEnabled(value && foreground && !exportingBackground)
        if (!value) deselect()
        frames.keys.forEach { it.isClickable = value }
    }

    fun deselect() {
        selected = null
        // Hides every overlay, not just the last selected one, so no stray handle stays visible.
        frames.values.forEach { it.visibility = View.GONE }
    }

    fun setForeground(value: Boolean) {
        foreground = value
        binding.diaryBackground.setPlaybackEnabled(editing && value && !exportingBackground)
    }

    fun setExporting(value: Boolean) {
        exportingBackground = value
        binding.diaryBackground.setPlaybackEnabled(editing && foreground && !value)
    }

    fun selectedTarget(): View? = selected

    // Lists only frames whose first child is a FoodOutlineImageView that is currently shown.
    fun outlineImages(): List<FoodOutlineImageView> = frames.keys.mapNotNull { frame ->
        (frame.getChildAt(0) as? FoodOutlineImageView)?.takeIf(View::isShown)
    }

    fun selectedOutlineImage(): FoodOutlineImageView? =
        selected?.getChildAt(0) as? FoodOutlineImageView

    private fun loadBackgrounds() {
        loadingBackgrounds = true
        // Rendering first replaces any retry entry with a loading status.
        render()
        activity.lifecycleScope.launch {
            when (val result = safeApiCall { api.backgrounds() }) {
                is NetworkResult.Success -> backgrounds = result.data
                is NetworkResult.Failure -> toast(activity, result.message)
            }
            // A failure leaves backgrounds null, so the next render offers retry.
            loadingBackgrounds = false
            // If the user switched tabs meanwhile, the other tab's panel is left alone; the data
            // appears on the next show(true).
            if (backgroundTab) render()
        }
    }

    private fun loadStickers() {
        loadingStickers = true
        render()
        activity.lifecycleScope.launch {
            when (val result = safeApiCall { api.stickers() }) {
                is NetworkResult.Success -> stickers = result.data
                is NetworkResult.Failure -> toast(activity, result.message)
            }
            loadingStickers = false
            if (!backgroundTab) render()
        }
    }

    private fun rounded(color: Int, selected: Boolean = false) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = getDp(14).toFloat()
        // A selected tile also gets a 2dp green stroke, which tiles use as a highlight foreground.
        if (selected) setStroke(getDp(2), Color.rgb(82, 119, 44))
    }

    private fun render() {
        if (destroyed || activity.isDestroyed) return
        val panel = binding.decorationOptions
        // Saves the current offset before the old scroll view is discarded.
        backgroundScroll?.let { backgroundScrollX = it.scrollX }
        backgroundScroll = null
        backgroundTiles.clear()
        panel.removeAllViews()
        if (backgroundTab) {
            val row = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(getDp(16), getDp(8), getDp(16), getDp(8))
            }
            val scroll = HorizontalScrollView(activity).apply {
                isHorizontalScrollBarEnabled = false
                backgroundScroll = this
            }
            val scrollChild: View = scroll
            scroll.addView(row)
            panel.addView(scroll, FrameLayout.LayoutParams(-1, -1))
            // The offset is captured now because the scroll listener keeps updating
            // backgroundScrollX afterwards.
            val restoreX = backgroundScrollX
            fun restoreScroll() {
                // Returns if a newer render replaced this scroll view. The listener is attached
                // only after the saved offset is applied, so tracking starts from the restored
                // position.
                if (backgroundScroll !== scroll) return
                scroll.scrollTo(restoreX, 0)
                scroll.setOnScrollChangeListener { _, x, _, _, _ ->
                    if (backgroundScroll === scroll) backgroundScrollX = x
                }
            }
            // scrollTo has no effect until the content is laid out, so the restore waits for the
            // first layout; the one-shot listener then removes itself.
            if (scrollChild.isLaidOut && !scrollChild.isLayoutRequested) restoreScroll()
            else scrollChild.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    if (backgroundScroll === scroll) restoreScroll()
                }
            })
            // Tile order is upload button, then plain default (null URL), then one tile per server
            // background with a non-blank image URL.
            renderTile(row, null, add = true)
            renderTile(row, null)
            backgrounds.orEmpty().forEach { source ->
                source.imageUrl?.takeIf(String::isNotBlank)?.let { url ->
                    renderTile(row, url, video = source.videoUrl)
                }
            }
            // A null list appends a loading or retry entry after the upload and default tiles.
            if (backgrounds == null) row.addView(status(loadingBackgrounds) { loadBackgrounds() })
        } else {
            val scroll = ScrollView(activity)
            val grid = GridLayout(activity).apply {
                columnCount = 5
                setPadding(getDp(12), getDp(4), getDp(12), getDp(4))
            }
            scroll.addView(grid)
            panel.addView(scroll, FrameLayout.LayoutParams(-1, -1))
            // Five equal columns; width 0 with weight 1 shares the row evenly. Example: index 7
            // goes to column 2, row 1.
            stickers.orEmpty().forEachIndexed { index, sticker ->
                val tile = ImageView(activity).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(getDp(12), getDp(8), getDp(12), getDp(8))
                    contentDescription = sticker.name
                }
                imageRequests.load(sticker.image).into(tile)
                tile.setOnClickListener { addSticker(sticker, tile) }
                grid.addView(tile, GridLayout.LayoutParams().apply {
                    width = 0
                    height = getDp(62)
                    columnSpec = GridLayout.spec(index % 5, 1f)
                    rowSpec = GridLayout.spec(index / 5)
                })
            }
            // The status covers the panel when there are no stickers. It says empty only when a
            // list did load (stickers != null) and was empty; otherwise it shows loading or retry.
            if (stickers.isNullOrEmpty()) {
                panel.addView(status(loadingStickers, stickers != null) { loadStickers() },
                    FrameLayout.LayoutParams(-1, -1))
            }
        }
    }

    private fun renderTile(row: LinearLayout, url: String?, add: Boolean = false, video: String? = null) {
        val tile = FrameLayout(activity).apply {
            background = rounded(Color.WHITE)
            clipToOutline = true
            // The default tile (null URL) is highlighted when no background is chosen; the add
            // tile is never highlighted.
            setForeground(if (!add && chosenBackground == url) rounded(Color.TRANSPARENT, true) else null)
            foregroundGravity = Gravity.FILL
        }
        row.addView(tile, LinearLayout.LayoutParams(getDp(76), getDp(96)).apply {
            marginEnd = getDp(10)
        })
        if (add) {
            val label = TextView(activity).apply {
                // While an upload runs, the tile shows an ellipsis and ignores taps.
                text = if (uploading) "…" else "+"
                textSize = 28f
                gravity = Gravity.CENTER
                setTextColor(Color.GRAY)
                contentDescription = activity.getString(R.string.diary_background_add)
            }
            tile.addView(label, FrameLayout.LayoutParams(-1, -1))
            tile.setOnClickListener { if (!uploading) uploadBackground() }
        } else {
            // Only selectable tiles are registered, so updateBackgroundSelection never touches the
            // add tile.
            backgroundTiles[tile] = url
            val image = ImageView(activity).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            tile.addView(image, FrameLayout.LayoutParams(-1, -1))
            if (url == null) image.setImageResource(R.drawable.ic_finish_print)
            else imageRequests.load(url).into(image)
            tile.setOnClickListener { applyBackground(url, video) }
        }
    }

    private fun status(
        loading: Boolean, empty: Boolean = false, retry: () -> Unit,
    ) = TextView(activity).apply {
        // Priority is loading, then empty, then retry; only a non-loading entry is clickable.
        text = activity.getString(when {
            loading -> R.string.diary_assets_loading
            empty -> R.string.diary_assets_empty
            else -> R.string.diet_calendar_retry
        })
        gravity = Gravity.CENTER
        textSize = 12f
        setTextColor(Color.GRAY)
        setPadding(getDp(12), 0, getDp(12), 0)
        if (!loading) setOnClickListener { retry() }
    }

    // Picks one image, uploads the file, saves its URL as a background through the API, and
    // applies the saved result.
    private fun uploadBackground() {
        selectImages(
            activity,
            false,
            false,
            false,
            false,
            0,
            null,
            activity.getString(R.string.home_camera_upload_permission),
            mediaResultCallback { media ->
                val path = media?.firstOrNull()?.getAvailablePath() ?: return@mediaResultCallback
                // Guards against a pick that returns while an upload is already running.
                if (uploading) return@mediaResultCallback
                uploading = true
                if (backgroundTab) render()
                activity.lifecycleScope.launch {
                    try {
                        val imageUrl = AlyUploadRepository.uploadFile(File(path))
                        when (val result = safeApiCall { api.saveBackground(imageUrl) }) {
                            is NetworkResult.Success -> {
                                val saved = result.data
                                // Moves the saved item to the front and drops any older copy with
                                // the same id. Example: [B2, B5] with saved B5 becomes [B5, B2].
                                backgrounds = listOf(saved) + backgrounds.orEmpty().filterNot { it.id == saved.id }
                                // Prefers the server's image URL and falls back to the uploaded
                                // file's URL.
                                applyBackground(saved.imageUrl ?: imageUrl, saved.videoUrl)
                            }
                            is NetworkResult.Failure -> toast(activity, result.message)
                        }
                    } catch (error: CancellationException) {
                        // Rethrowing cancellation keeps a coroutine ended by the lifecycle from
                        // being reported as a failed upload.
                        throw error
                    } catch (_: Exception) {
                        toast(activity, activity.getString(R.string.diary_background_failed))
                    } finally {
                        // Runs on every path, so the add tile never stays stuck in its uploading
                        // state.
                        uploading = false
                        if (backgroundTab && !activity.isDestroyed) render()
                    }
                }
            },
        )
    }

    private fun applyBackground(url: String?, videoUrl: String? = null) {
        if (destroyed || activity.isDestroyed) return
        // Reports a change as soon as a different URL is requested, even if the load later fails.
        if (url != chosenBackground) onChanged()
        val generation = ++backgroundGeneration
        // Cancels only the previous in-flight load; the displayed target stays until its
        // replacement is ready.
        pendingBackgroundTarget?.let(imageRequests::clear)
        pendingBackgroundTarget = null
        // Stops any video immediately; the new video starts only with its image.
        binding.diaryBackground.setVideoSource(null)
        // The default choice clears everything at once without starting a load.
        if (url == null) {
            backgroundTarget?.let(imageRequests::clear)
            backgroundTarget = null
            chosenBackground = null
            binding.diaryBackground.setImageDrawable(null)
            updateBackgroundSelection()
            return
        }
        val target = object : CustomTarget<Drawable>(1080, 1440) {
            // Remembers the drawable this target put on the view, so clearing blanks the view only
            // if it still shows that drawable.
            private var displayed: Drawable? = null

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // Results of superseded loads are ignored.
                if (destroyed || activity.isDestroyed || generation != backgroundGeneration) return
                // Clearing the old target runs its onLoadCleared, which may blank the view for a
                // moment; the next lines set the new image.
                backgroundTarget?.let(imageRequests::clear)
                backgroundTarget = this
                pendingBackgroundTarget = null
                displayed = resource
                chosenBackground = url
                binding.diaryBackground.setImageDrawable(resource)
                // The error callback is installed before the video source is set, so a playback
                // failure on this source can report it.
                binding.diaryBackground.onPlaybackError = {
                    toast(activity, activity.getString(R.string.diary_background_failed))
                }
                binding.diaryBackground.setVideoSource(videoUrl)
                updateBackgroundSelection()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                if (displayed != null && binding.diaryBackground.drawable === displayed) {
                    binding.diaryBackground.setImageDrawable(null)
                }
                displayed = null
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // Only the current load reports failure; the displayed background is left
                // unchanged.
                if (!destroyed && !activity.isDestroyed && generation == backgroundGeneration) {
                    toast(activity, activity.getString(R.string.diary_background_failed))
                }
            }
        }
        pendingBackgroundTarget = target
        imageRequests.load(url).into(target)
    }

    private fun updateBackgroundSelection() {
        // Moves the highlight to whichever tile's URL equals chosenBackground.
        backgroundTiles.forEach { (tile, url) ->
            tile.foreground = if (chosenBackground == url) rounded(Color.TRANSPARENT, true) else null
        }
    }

    private fun addSticker(sticker: DiarySticker, source: View) {
        if (destroyed || activity.isDestroyed) return
        // A sticker with a missing or blank image URL is ignored.
        val url = sticker.image?.takeIf(String::isNotBlank) ?: return
        val stickerLayer = binding.diaryStickers
        val size = getDp(96)
        val frame = FrameLayout(activity)
        val image = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(getDp(14), getDp(14), getDp(14), getDp(14))
            contentDescription = sticker.name
        }
        frame.addView(image, FrameLayout.LayoutParams(-1, -1))
        // Unlike text items, stickers have no tap action, only delete and transform.
        val selection = FoodEditSelectionView(activity).apply {
            setOnDelete {
                imageRequests.clear(image)
                stickerLayer.removeView(frame)
                frames.remove(frame)
                if (selected === frame) selected = null
                onChanged()
            }
            setOnTransform { onChanged() }
        }
        frame.addView(selection, FrameLayout.LayoutParams(-1, -1))
        stickerLayer.addView(frame, FrameLayout.LayoutParams(size, size))
        frame.x = ((stickerLayer.width - size) / 2f).coerceAtLeast(0f)
        frame.y = ((stickerLayer.height - size) / 2f).coerceAtLeast(0f)
        frames[frame] = selection
        frame.setOnClickListener { if (editing) select(frame) }
        select(frame)
        // The frame stays invisible while already selected; it is revealed once the image loads.
        frame.visibility = View.INVISIBLE
        // The tapped tile's center is read now, because the panel may be rebuilt before the image
        // arrives.
        val started = IntArray(2).also(source::getLocationOnScreen)
        val startX = started[0] + source.width / 2f
        val startY = started[1] + source.height / 2f
        imageRequests.load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    errorValue: GlideException?, modelValue: Any?,
                    targetValue: Target<Drawable>, firstResource: Boolean,
                ): Boolean {
                    // A failed load removes the placeholder frame without calling onChanged,
                    // because the addition was never reported.
                    frame.post {
                        stickerLayer.removeView(frame)
                        frames.remove(frame)
                        if (selected === frame) selected = null
                    }
                    // Returning false lets Glide still set the image into the view.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, modelValue: Any, targetValue: Target<Drawable>?,
                    sourceValue: DataSource, firstResource: Boolean,
                ): Boolean {
                    frame.post {
                        // Skips the reveal if the item was deleted meanwhile (its parent changed)
                        // or the controller was destroyed.
                        if (destroyed || frame.parent != stickerLayer || activity.isDestroyed) return@post
                        onChanged()
                        // Outside edit mode the sticker appears without animation.
                        if (!editing) frame.visibility = View.VISIBLE
                        else animateStickerArrival(frame, resource, startX, startY)
                    }
                    return false
                }
            })
            .into(image)
    }

    // Flies a copy of the sticker from the tapped tile to the new frame in the root overlay; the
    // frame stays invisible until the flight finishes.
    private fun animateStickerArrival(
        frame: FrameLayout, source: Drawable, startX: Float, startY: Float,
    ) {
        val root = binding.root
        val rootLocation = IntArray(2).also(root::getLocationOnScreen)
        val frameLocation = IntArray(2).also(frame::getLocationOnScreen)
        val width = frame.width.coerceAtLeast(1)
        val height = frame.height.coerceAtLeast(1)
        val ghost = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(getDp(14), getDp(14), getDp(14), getDp(14))
            // The copy comes from the drawable's constant state and is mutated, so its changes do
            // not reach the sticker's own drawable; without a constant state it shares the
            // original.
            setImageDrawable(source.constantState?.newDrawable()?.mutate() ?: source)
            // Overlay views are not laid out by a parent, so the copy is given the frame's size by
            // hand.
            layout(0, 0, width, height)
            pivotX = width / 2f
            pivotY = height / 2f
        }
        // Converts screen positions to root-relative top-left corners; the start is the tile
        // center minus half the frame size.
        val fromX = startX - rootLocation[0] - width / 2f
        val fromY = startY - rootLocation[1] - height / 2f
        val toX = frameLocation[0] - rootLocation[0].toFloat()
        val toY = frameLocation[1] - rootLocation[1].toFloat()
        root.overlay.add(ghost)
        val animation = ValueAnimator.ofFloat(0f, 1f)
        // Removes the copy, shows the frame if it still exists, and shows its overlay only if it
        // is still selected while editing.
        val finish = {
            root.overlay.remove(ghost)
            ghost.setImageDrawable(null)
            if (frame.parent != null) {
                frame.visibility = View.VISIBLE
                frames[frame]?.visibility = if (editing && selected === frame) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        stickerAnimations[animation] = finish
        animation.duration = 480L
        animation.interpolator = DecelerateInterpolator(1.2f)
        animation.addUpdateListener { animator ->
            val progress = animator.animatedValue as Float
            // lift = sin(pi*p) is 0 at both ends and 1 midway. At p = 0.5 the copy is shifted 20dp
            // right and 28dp up, rotated -75 degrees, and scaled 0.45 + 0.275 + 0.12 = 0.845. At p
            // = 1 it rests at the frame with scale 1 and no rotation.
            val lift = sin(progress * Math.PI).toFloat()
            ghost.translationX = fromX + (toX - fromX) * progress +
                lift * getDp(20)
            ghost.translationY = fromY + (toY - fromY) * progress -
                lift * getDp(28)
            ghost.rotation = -150f * (1f - progress)
            val scale = 0.45f + progress * 0.55f + lift * 0.12f
            ghost.scaleX = scale
            ghost.scaleY = scale
        }
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                // remove returns null once finishStickerAnimations has already settled this entry,
                // so finish runs only once.
                stickerAnimations.remove(animation)?.invoke()
            }
        })
        animation.start()
    }

    fun finishStickerAnimations() {
        // Iterates a copy of the map. Removing listeners before cancel keeps onAnimationEnd from
        // also invoking finish and changing the map during the loop.
        stickerAnimations.toMap().forEach { (animation, finish) ->
            animation.removeAllListeners()
            animation.cancel()
            finish()
        }
        stickerAnimations.clear()
    }

    private fun select(frame: FrameLayout) {
        // Notifies the host first, then hides all overlays, shows this one only while editing, and
        // raises the frame above its siblings.
        onSelectSticker()
        deselect()
        selected = frame
        frames[frame]?.visibility = if (editing) View.VISIBLE else View.GONE
        frame.bringToFront()
    }

    fun applyExportBackground(root: ConstraintLayout) {
        // Does nothing when no background is shown. Otherwise it inserts a copy of the drawable at
        // index 0, below every other child, and 0 by 0 constrained to all four parent edges makes
        // it fill root.
        val source = binding.diaryBackground.drawable ?: return
        val image = ImageView(activity).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageDrawable(source.constantState?.newDrawable()?.mutate() ?: source)
        }
        root.addView(image, 0, ConstraintLayout.LayoutParams(0, 0).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    fun drawExportStickers(canvas: Canvas, width: Int, height: Int) {
        // Ending animations first puts every sticker in its final, visible place before drawing.
        finishStickerAnimations()
        val layer = binding.diaryStickers
        // A layer not yet measured draws nothing and avoids dividing by zero.
        if (layer.width == 0 || layer.height == 0) return
        // Overlays visible now are hidden so handles stay out of the image, then shown again in
        // finally, even if drawing throws.
        val hiddenSelectionHandles = frames.values.filter { it.visibility == View.VISIBLE }
        hiddenSelectionHandles.forEach { it.visibility = View.GONE }
        canvas.save()
        try {
            // Scales the layer to the output size. Example: a 360x480 layer drawn into 1080x1440
            // scales by 3 on both axes.
            canvas.scale(width.toFloat() / layer.width, height.toFloat() / layer.height)
            layer.draw(canvas)
        } finally {
            canvas.restore()
            hiddenSelectionHandles.forEach { it.visibility = View.VISIBLE }
        }
    }

    fun destroy() {
        // Runs only once. Raising the generation makes any in-flight background load ignore its
        // result; then playback is released and animations and targets are cleared.
        if (destroyed) return
        destroyed = true
        backgroundGeneration++
        backgroundScroll = null
        backgroundTiles.clear()
        binding.diaryBackground.release()
        finishStickerAnimations()
        pendingBackgroundTarget?.let(imageRequests::clear)
        pendingBackgroundTarget = null
        backgroundTarget?.let(imageRequests::clear)
        backgroundTarget = null
    }
}
