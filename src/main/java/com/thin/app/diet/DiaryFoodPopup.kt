/*
 * Bottom popup that lets the user choose which of a day's diary food records to include, keyed by
 * recordId. onCreate builds a header with cancel and confirm icons and a scroll area of capped
 * height, then calls render. render rebuilds every row from foods and the mutable selected set.
 * Each plus/minus tap or row tap changes selected and calls render again, which first clears the
 * Glide requests of the old rows. Confirm hands the chosen ids to onConfirm and dismisses, while
 * cancel dismisses without calling it.
 */
package com.thin.app.diet

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.getDp
import com.thin.app.kindspop.FoodResultBottomPopup

class DiaryFoodPopup(
    context: Context,
    private val foods: List<DietDiaryFood>,
    initialIds: List<Int>,
    private val onConfirm: (List<Int>) -> Unit
) : FoodResultBottomPopup(context) {
    /**
     * Seeded from initialIds, so duplicates collapse into one id. Ids that match no entry in foods
     * stay in the set and still reach onConfirm.
     */
    private val selected = initialIds.toMutableSet()
    /**
     * Assigned only in onCreate, so onDismiss has to check whether it is initialized before
     * clearing images.
     */
    private lateinit var rows: LinearLayout

    override fun getImplLayoutId() = R.layout.popup_diary_food

    override fun onCreate() {
        super.onCreate()
        val sheet = popupImplView.findViewById<LinearLayout>(R.id.foodPickerContent)
        val header = FrameLayout(context)
        // -1 is MATCH_PARENT, and the header has a fixed height of 56dp.
        sheet.addView(header, -1, getDp(56))
        header.addView(
            ImageView(context).apply {
                setImageResource(R.drawable.ic_gray_circle_close)
                contentDescription = "取消"
                setPadding(getDp(3), getDp(3), getDp(3), getDp(3))
                setOnClickListener { dismiss() }
            },
            FrameLayout.LayoutParams(getDp(40), getDp(40), Gravity.START or Gravity.CENTER_VERTICAL)
        )
        header.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(label("选择食物", 16f).apply {
                    gravity = Gravity.CENTER
                    setTypeface(typeface, Typeface.BOLD)
                }, -1, -2)
                addView(label("选择添加，减号移除", 11f, Color.GRAY).apply {
                    gravity = Gravity.CENTER
                }, -1, -2)
            },
            FrameLayout.LayoutParams(-1, -2, Gravity.CENTER).apply {
                // The 54dp side margins keep the centered title clear of the 40dp and 44dp icon
                // buttons at either edge.
                marginStart = getDp(54)
                marginEnd = getDp(54)
            }
        )
        header.addView(
            ImageView(context).apply {
                setImageResource(R.drawable.ic_green_sure)
                contentDescription = "确认"
                setPadding(getDp(3), getDp(3), getDp(3), getDp(3))
                setOnClickListener {
                    // toMutableSet gives an insertion-ordered set, so the list keeps the initial
                    // ids first and later additions after them.
                    onConfirm(selected.toList())
                    dismiss()
                }
            },
            FrameLayout.LayoutParams(getDp(44), getDp(44), Gravity.END or Gravity.CENTER_VERTICAL)
        )
        rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val scroll = ScrollView(context).apply {
            isFillViewport = true
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            addView(rows)
        }
        // Takes the smaller of 240dp and 35% of the screen height. For example, if 240dp comes to
        // 720px on a 2000px-tall screen, 35% is 700px, so the scroll area is 700px tall.
        val maxHeight = minOf(
            getDp(240),
            (resources.displayMetrics.heightPixels * 0.35f).toInt()
        )
        sheet.addView(scroll, LinearLayout.LayoutParams(-1, maxHeight).apply { topMargin = getDp(16) })
        render()
    }

    private fun render() {
        // Cancels pending loads before the views are discarded. clearImages finds each image as
        // the first child of a row, so it must run while the old rows are still attached.
        clearImages()
        rows.removeAllViews()
        // An empty list shows one gray message instead of rows and leaves the selection untouched.
        if (foods.isEmpty()) {
            rows.addView(label("当天暂无食物记录", 14f, Color.GRAY).apply { gravity = Gravity.CENTER })
            return
        }
        foods.forEach { food ->
            val isSelected = food.recordId in selected
            val row = LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(getDp(14), getDp(8), getDp(14), getDp(8))
                background = rounded(Color.WHITE, 16).apply {
                    setStroke(getDp(1), Color.rgb(233, 233, 233))
                }
            }
            rows.addView(row, LinearLayout.LayoutParams(-1, getDp(76)).apply { bottomMargin = getDp(12) })
            row.addView(FoodOutlineImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }, LinearLayout.LayoutParams(getDp(54), getDp(54)))
            (row.getChildAt(0) as ImageView).let {
                Glide.with(context).asBitmap().load(food.imageUrl)
                    .placeholder(R.drawable.ic_home_default_food)
                    .error(R.drawable.ic_home_default_food)
                    .transform(FoodStickerDisplayTransformation)
                    .into(it)
            }
            row.addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(label(food.name, 14f).apply { maxLines = 2 })
                // Keeps only the first HH:MM match. For example, "x 08:30:15" gives "08:30". With
                // no match the string is empty and the time label is hidden.
                val time = Regex("""\d{2}:\d{2}""").find(food.recordTime)?.value.orEmpty()
                addView(label(time, 12f, Color.GRAY).apply { visibility = if (time.isEmpty()) View.GONE else View.VISIBLE })
            }, LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = getDp(12) })
            row.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(if (isSelected) R.drawable.ic_jian_shiwu else R.drawable.ic_jia_shiwu)
                contentDescription = if (isSelected) "从打印移除${food.name}" else "添加${food.name}"
                setOnClickListener {
                    // Toggles based on the row's state at render time, then rebuilds every row so
                    // the icons and descriptions match.
                    if (isSelected) selected.remove(food.recordId) else selected.add(food.recordId)
                    render()
                }
            }, LinearLayout.LayoutParams(getDp(30), getDp(30)))
            row.setOnClickListener {
                // A tap on the row body only adds an id. add returns false for an id already
                // chosen, so no re-render happens, and removal is possible only through the minus
                // icon.
                if (selected.add(food.recordId)) render()
            }
        }
    }

    override fun onDismiss() {
        if (::rows.isInitialized) clearImages()
        super.onDismiss()
    }

    /** 释放各行食物图片的 Glide 请求。 */
    private fun clearImages() {
        for (i in 0 until rows.childCount) {
            ((rows.getChildAt(i) as? LinearLayout)?.getChildAt(0) as? ImageView)?.let {
                Glide.with(context).clear(it)
            }
        }
    }

    /**
     * The text size is in sp, and the color defaults to near-black.
     */
    private fun label(text: String, size: Float, color: Int = Color.rgb(17, 17, 17)) =
        TextView(context).apply {
            this.text = text
            textSize = size
            setTextColor(color)
        }

    /**
     * radius is given in dp and converted with getDp.
     */
    private fun rounded(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = getDp(radius).toFloat()
    }
}
