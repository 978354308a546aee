/*
 * Shows a bottom popup with a month grid where the user picks a day no later than today and hands
 * it to onConfirm. Each month change cancels the running request, bumps a generation counter,
 * redraws an empty grid and then fetches that month's diet range, redrawing with one food image
 * and a record count per day. The generation counter drops responses that arrive late, and every
 * Glide target made while drawing is kept so it can be cleared before the next redraw and on
 * dismiss. onCreate binds the layout that loadMonth and drawDays both need, so it must run before
 * either.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.thin.app.R
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.dp
import com.thin.app.core.network.NetworkResult
import com.thin.app.databinding.PopupDietCalendarBinding
import com.thin.app.home.DietTodayPayload
import com.thin.app.home.HomeRepository
import com.thin.app.kindspop.FoodResultBottomPopup

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DietCalendarPopup(
    context: Context,
    initialDate: String,
    private val onConfirm: (String) -> Unit
) : FoodResultBottomPopup(context) {
    private lateinit var binding: PopupDietCalendarBinding

    /**
     * Strict parsing rejects impossible days such as the thirtieth of February, and "yyyy-MM-dd"
     * strings sort like the dates they hold, which the string comparisons with today rely on.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    /**
     * Always held at day 1 of the shown month; previous and next shift it by one month, and
     * drawDays reads the first weekday from it.
     */
    private val month: Calendar

    private val today = format.format(Calendar.getInstance().time)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var request: Job? = null

    /**
     * Raised on every load and on dismiss; a fetch result is applied only while its captured value
     * still matches.
     */
    private var generation = 0
    /**
     * Starts as initialDate even when that text fails to parse, in which case no cell is
     * highlighted until one is tapped.
     */
    private var selectedDate = initialDate
    /**
     * Keyed by the day's date string; emptied at the start of each load so a new month never shows
     * the old month's images.
     */
    private var days: Map<String, DietTodayPayload> = emptyMap()
    private val imageTargets = mutableListOf<CustomTarget<Bitmap>>()

    init {
        month = Calendar.getInstance().apply {
            // If parsing fails the calendar falls back to the current month.
            val parsed = runCatching { format.parse(initialDate) }.getOrNull()
            if (parsed != null) time = parsed
            set(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_diet_calendar

    override fun onCreate() {
        super.onCreate()
        binding = PopupDietCalendarBinding.bind(popupImplView)
        context.resources.getStringArray(R.array.diet_calendar_weekdays).forEach { title ->
            binding.calendarWeekdays.addView(
                TextView(context).apply {
                    text = title
                    textSize = 10f
                    gravity = Gravity.CENTER
                    setTextColor(Color.GRAY)
                },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            )
        }
        binding.calendarCancel.setOnClickListener { dismiss() }
        binding.calendarConfirm.setOnClickListener {
            onConfirm(selectedDate)
            dismiss()
        }
        binding.calendarPrevious.setOnClickListener {
            month.add(Calendar.MONTH, -1)
            loadMonth()
        }
        binding.calendarNext.setOnClickListener {
            month.add(Calendar.MONTH, 1)
            loadMonth()
        }
        binding.calendarStatus.setOnClickListener { loadMonth() }
        loadMonth()
    }

    private fun loadMonth() {
        // Cancels the previous month's fetch so only the newest one can update the views.
        request?.cancel()
        val requestGeneration = generation + 1
        generation = requestGeneration
        days = emptyMap()
        // Draws the month's empty grid at once, before any data arrives.
        drawDays()
        binding.calendarMonth.text = context.getString(
            R.string.diet_calendar_month,
            month.get(Calendar.YEAR),
            month.get(Calendar.MONTH) + 1
        )
        val start = format.format(month.time)
        val end = (month.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
        }
        val endText = format.format(end.time)
        // Compares the "yyyy-MM" prefixes, so Next is enabled only for months before the current
        // one.
        binding.calendarNext.isEnabled = start.substring(0, 7) < today.substring(0, 7)
        binding.calendarNext.alpha = if (binding.calendarNext.isEnabled) 1f else 0.3f
        binding.calendarStatus.setText(R.string.diet_calendar_loading)
        binding.calendarStatus.isEnabled = false
        request = scope.launch {
            // The range end is clamped to today, so the current month is fetched only up to today;
            // minOf works on strings, which is valid because of the date format.
            when (val result = HomeRepository().dietRange(start, minOf(endText, today))) {
                is NetworkResult.Success -> {
                    // A response for a month the user has already left is ignored.
                    if (requestGeneration != generation) return@launch
                    // Days with no date are dropped; if a date appears twice, toMap keeps the last
                    // one.
                    days = result.data.days.orEmpty().mapNotNull { day ->
                        day.date?.let { it to day }
                    }.toMap()
                    binding.calendarStatus.text = ""
                    drawDays()
                }
                is NetworkResult.Failure -> {
                    // On failure the status text becomes tappable and tapping it reloads the same
                    // month.
                    if (requestGeneration != generation) return@launch
                    binding.calendarStatus.setText(R.string.diet_calendar_retry)
                    binding.calendarStatus.isEnabled = true
                }
            }
        }
    }

    private fun drawDays() {
        clearImages()
        val grid = binding.calendarGrid
        grid.removeAllViews()
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 puts Monday in column 0
        // and Sunday in column 6; a month starting on Wednesday (4) gives offset (4 + 5) % 7 = 2,
        // so day 1 lands in the third column.
        val offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        // 42 cells fill six rows of seven, enough for any month; blank cells are still added so
        // every column keeps its weight.
        repeat(42) { index ->
            val day = index - offset + 1
            val cell = FrameLayout(context)
            grid.addView(cell, GridLayout.LayoutParams().apply {
                width = 0
                height = 58.dp
                columnSpec = GridLayout.spec(index % 7, 1f)
                rowSpec = GridLayout.spec(index / 7)
                setMargins(2.dp, 3.dp, 2.dp, 3.dp)
            })
            // Cells before day 1 or after the last day stay empty, with no background or click
            // listener.
            if (day !in 1..maxDay) return@repeat
            val date = (month.clone() as Calendar).apply {
                set(Calendar.DAY_OF_MONTH, day)
            }
            val value = format.format(date.time)
            cell.background = GradientDrawable().apply {
                setColor(Color.rgb(245, 243, 233))
                cornerRadius = 24.dp.toFloat()
                if (value == selectedDate) {
                    setStroke(1.dp, Color.rgb(82, 119, 44))
                }
            }
            // Days after today are disabled, so they ignore taps and get gray text.
            cell.isEnabled = value <= today
            cell.alpha = 1f
            cell.isSelected = value == selectedDate
            cell.contentDescription = value
            val dayText = TextView(context).apply {
                text = day.toString()
                textSize = 11f
                gravity = Gravity.CENTER
                setTextColor(
                    when {
                        !cell.isEnabled -> Color.rgb(153, 153, 153)
                        value == selectedDate -> Color.BLACK
                        else -> Color.rgb(17, 17, 17)
                    }
                )
            }
            cell.addView(dayText, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            val record = days[value]
            val recordItems = record?.records.orEmpty()
            val primaryRecord = recordItems.firstOrNull()
            // Uses the first record's own image, then its food's imageUrl, then its food's image;
            // blank values count as missing.
            val image = listOf(
                primaryRecord?.imageUrl,
                primaryRecord?.food?.imageUrl,
                primaryRecord?.food?.image
            ).firstOrNull { !it.isNullOrBlank() }
            if (image != null) {
                val imageView = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                cell.addView(imageView, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    setMargins(
                        3.dp,
                        5.dp,
                        3.dp,
                        5.dp
                    )
                })
                // Loads at 240 by 240; a loaded image hides the day number, and clearing the
                // target shows the number again.
                val target = object : CustomTarget<Bitmap>(240, 240) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                        dayText.visibility = View.INVISIBLE
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        imageView.setImageDrawable(null)
                        dayText.visibility = View.VISIBLE
                    }
                }
                // Kept so clearImages can release the load when the grid is redrawn or the popup
                // closes.
                imageTargets.add(target)
                Glide.with(context).asBitmap().load(image)
                    .transform(FoodStickerDisplayTransformation)
                    .into(target)
            }
            // The count badge shows only when a day has more than one record.
            if (recordItems.size > 1) {
                cell.addView(TextView(context).apply {
                    text = recordItems.size.toString()
                    textSize = 8f
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    setTextColor(Color.WHITE)
                    minWidth = 15.dp
                    setPadding(3.dp, 0, 3.dp, 0)
                    background = GradientDrawable().apply {
                        cornerRadius = 8.dp.toFloat()
                        setColor(Color.rgb(137, 156, 91))
                    }
                }, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    15.dp,
                    Gravity.TOP or Gravity.END
                ))
            }
            cell.contentDescription = "$value，${recordItems.size}个食物"
            // Selecting a day redraws the whole grid from cached days without refetching, so its
            // images are requested again.
            cell.setOnClickListener {
                selectedDate = value
                drawDays()
            }
        }
    }

    override fun onDismiss() {
        // Raising generation first makes any in-flight result be ignored; after scope.cancel the
        // scope launches nothing more.
        generation += 1
        scope.cancel()
        clearImages()
        super.onDismiss()
    }

    private fun clearImages() {
        // Clearing each target stops pending loads and runs its onLoadCleared, which empties the
        // image view.
        imageTargets.forEach { target -> Glide.with(context).clear(target) }
        imageTargets.clear()
    }
}
