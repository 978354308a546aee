/*
 * Produces a receipt image file from the diary in one of two ways, chosen by editing. When
 * editing, the live paper card is drawn straight to a bitmap, with selection handles hidden,
 * outline images in export mode and the background optionally hidden; all of these are restored in
 * a finally block. Otherwise a detached print view is filled from the UI state with one grid cell
 * per food, laid out at the paper width, laid out again once all food images load in parallel,
 * then drawn. Both paths trim transparent margins and save on the IO dispatcher.
 */
package com.thin.app.diet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import com.thin.app.R
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.getDp
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.databinding.ItemDietDiaryPrintFoodBinding
import com.thin.app.databinding.ViewDietDiaryPrintBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

// Builds the printable receipt image: lays out and measures the print view, captures the paper
// card or the print view as a bitmap, crops it, and binds food images into their cells.
// Members declared elsewhere in this class that are used here:
//   private fun getStickerNumberTypeface(): Typeface?
//   private fun allOutlineImages(): List<FoodOutlineImageView>
//   private fun paperDate(date: String): String
//   private suspend fun loadPrintFoodBitmap(url: String): Bitmap?
@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {

    /**
     * When true, captureReceiptFile exports the on-screen paper card instead of building a fresh
     * print view.
     */
    private var editing = false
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
            binding.diaryBackground.setHiddenForExport(transparentBackground)
            binding.paperCard.drawForExport(Canvas(bitmap), transparentBackground)
        } finally {
            outlineImages.forEach { it.setOutlineExportProgress(null) }
            binding.diaryBackground.setHiddenForExport(false)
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
        getStickerNumberTypeface()?.let { typeface ->
            text.setSpan(StickerNumberTypefaceSpan(typeface), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private suspend fun bindPrintFoodImage(item: ItemDietDiaryPrintFoodBinding, imageUrl: String) {
        // Both a timeout and a null from the loader fall back to the default food drawable.
        val bitmap = withTimeoutOrNull(8000) { loadPrintFoodBitmap(imageUrl) }
        if (bitmap != null) {
            item.foodImage.setImageBitmap(bitmap)
        } else {
            item.foodImage.setImageResource(R.drawable.ic_home_default_food)
        }
    }

}
