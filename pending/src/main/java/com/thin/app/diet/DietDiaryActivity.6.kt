/*
 * Shows a diet diary screen with a row of day cells and exports a receipt file that can be shared
 * or saved. `renderWeekDays` builds the cells once per day count, then restyles them on every call
 * from `HomeWeekDay` state, such as selection, enablement and calorie status. Taps on a cell go to
 * `viewModel.selectDay` unless the `editing` flag is set. Sharing and saving both go through
 * `exportReceipt`, which hands each a receipt `File` and a failure message resource.
 */
package com.thin.app.diet

import android.content.ClipData
import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.thin.app.R
import com.thin.app.core.common.dp
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.ext.logE
import com.thin.app.core.common.ext.deleteSafely
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityDietDiaryBinding
import com.thin.app.databinding.ItemHomeWeekDayBinding
import com.thin.app.home.HomeWeekDay
import com.thin.app.home.renderCalorieStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@EventBusRegister
class DietDiaryActivity : BaseMVVMActivity<ActivityDietDiaryBinding, DietDiaryViewModel>() {
    /**
     * While true, taps on day cells are ignored, so the selected day cannot change during editing.
     */
    private var editing = false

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
}
