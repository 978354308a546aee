/*
 * Builds a doodle toolbar that edits a DiaryDoodleView's brush style, width, colour and eraser
 * mode, and drives its clear, undo and redo actions. The constructor builds a collapsible palette
 * of brush previews and a width slider above a fixed tool row. It then subscribes to the view's
 * history callback, so button states refresh and onChanged fires after every edit. update() is the
 * one place that syncs icons and preview highlights with the view's state, so every control that
 * changes ink settings calls it afterwards.
 */
package com.thin.app.diet

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import com.thin.app.R
import com.thin.app.core.common.getDp

/**
 * onDone runs only from the confirm button; onChanged defaults to a no-op and runs after each
 * history change, once the buttons have refreshed.
 */
class DiaryDoodlePanel(
    private val activity: DietDiaryActivity,
    val ink: DiaryDoodleView,
    private val onDone: () -> Unit,
    private val onChanged: () -> Unit = {}
) : LinearLayout(activity) {
    // Keeps the six brush preview views so update() can redraw them all when the style, colour or
    // eraser mode changes.
    private val samples = mutableListOf<View>()
    private val palette: LinearLayout
    private val bottom: LinearLayout
    private val pen: ImageView
    private val eraser: ImageView
    private val clear: ImageView
    private val undo: ImageView
    private val redo: ImageView

    init {
        orientation = VERTICAL
        setPadding(16.getDp(), 8.getDp(), 16.getDp(), 8.getDp())
        setBackgroundColor(Color.rgb(246, 246, 246))
        palette = LinearLayout(activity).apply {
            orientation = VERTICAL
            setPadding(16.getDp(), 8.getDp(), 16.getDp(), 8.getDp())
            background = rounded()
            elevation = 2.getDp().toFloat()
        }
        // The fixed 132dp height fits the title (32dp), brush row (48dp) and slider (36dp) plus
        // 8dp top and bottom padding: 32 + 48 + 36 + 16 = 132.
        addView(palette, LayoutParams(-1, 132.getDp()))
        val title = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        palette.addView(title, LayoutParams(-1, 32.getDp()))
        title.addView(TextView(activity).apply {
            setText(R.string.diary_doodle_title)
            textSize = 14f
            setTextColor(Color.BLACK)
        }, LayoutParams(0, -1, 1f))
        title.addView(icon(R.drawable.ic_color_qushe, R.string.diary_text_color) {
            pickColor()
        }, LayoutParams(32.getDp(), 32.getDp()))
        val brushRow = LinearLayout(activity)
        palette.addView(brushRow, LayoutParams(-1, 48.getDp()))
        // Each index from 0 to 5 is both the brush style passed to drawBrush and the index into
        // the diary_doodle_brushes array, so that array needs at least six entries.
        repeat(6) { style ->
            val sample = object : View(activity) {
                private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                override fun onDraw(canvas: Canvas) {
                    val d = resources.displayMetrics.density
                    // The same Paint is reused on every draw, and the previous pass may have left
                    // it in STROKE style with a width set, so it is reset before the background
                    // fill.
                    paint.reset()
                    paint.isAntiAlias = true
                    paint.color = Color.rgb(247, 247, 247)
                    canvas.drawRoundRect(
                        3 * d,
                        3 * d,
                        width - 3 * d,
                        height - 3 * d,
                        10 * d,
                        10 * d,
                        paint
                    )
                    // The outline appears only when this style is selected and eraser mode is off,
                    // so no preview looks selected while erasing.
                    if (ink.brushStyle == style && !ink.erasing) {
                        paint.style = Paint.Style.STROKE
                        paint.strokeWidth = d
                        paint.color = Color.rgb(130, 149, 90)
                        canvas.drawRoundRect(
                            3 * d,
                            3 * d,
                            width - 3 * d,
                            height - 3 * d,
                            10 * d,
                            10 * d,
                            paint
                        )
                    }
                    // The coordinates are fractions of the view's size, so the curve scales with
                    // each cell.
                    val sampleInk = Path().apply {
                        moveTo(width * 0.7f, height * 0.2f)
                        cubicTo(width * 0.1f, height * 0.5f, width * 0.9f, height * 0.45f, width * 0.3f, height * 0.8f)
                    }
                    // The preview always uses 2 * density rather than ink.brushWidth, so previews
                    // do not change with the slider, but they do follow inkColor.
                    DiaryDoodleView.drawBrush(canvas, sampleInk, paint, style, 2 * d, ink.inkColor)
                }
            }.apply {
                contentDescription = resources.getStringArray(R.array.diary_doodle_brushes)[style]
                // Picking a style also leaves eraser mode; update() then redraws every preview so
                // the highlight moves.
                setOnClickListener {
                    ink.brushStyle = style
                    ink.erasing = false
                    update()
                }
            }
            samples += sample
            brushRow.addView(sample, LayoutParams(0, -1, 1f))
        }
        // Progress 0..23 maps to brush widths of 1..24 dp
        val seekBar = SeekBar(activity).apply {
            max = 23
            // This reverses the slider mapping and truncates. For example, a brush width of 10px
            // at density 3 gives 3.33dp, truncated to 3, so progress is 2. The listener is
            // attached afterwards, so this initial value does not write back to ink.
            progress = (ink.brushWidth / resources.displayMetrics.density).toInt() - 1
            progressTintList = ColorStateList.valueOf(Color.rgb(130, 149, 90))
            thumbTintList = progressTintList
            contentDescription = activity.getString(R.string.diary_doodle_width)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                    // For example, at density 2, progress 0 gives 2px and progress 23 gives 48px.
                    // fromUser is ignored, so changes made in code also set the width.
                    ink.brushWidth = (value + 1) * resources.displayMetrics.density
                }

                override fun onStartTrackingTouch(bar: SeekBar) = Unit
                override fun onStopTrackingTouch(bar: SeekBar) = Unit
            })
        }
        palette.addView(seekBar, LayoutParams(-1, 36.getDp()))

        bottom = LinearLayout(activity).apply { gravity = Gravity.CENTER_VERTICAL }
        addView(bottom, LayoutParams(-1, 60.getDp()).apply {
            topMargin = 12.getDp()
        })
        val tools = LinearLayout(activity).apply {
            background = rounded()
            gravity = Gravity.CENTER_VERTICAL
        }
        bottom.addView(tools, LayoutParams(0, 56.getDp(), 1f))
        fun addTool(view: View) = tools.addView(view, LayoutParams(0, 44.getDp(), 1f))
        addTool(icon(R.drawable.ic_color_qushe, R.string.diary_text_color) {
            pickColor()
        })
        // Only the pen reopens the brush palette; the eraser just switches mode.
        pen = icon(R.drawable.ic_tuya_gangbi, R.string.diary_doodle_pen) {
            ink.erasing = false
            setBrushSettingsVisible(true)
            update()
        }
        addTool(pen)
        eraser = icon(R.drawable.ic_diary_doodle_eraser, R.string.diary_doodle_eraser) {
            ink.erasing = true
            update()
        }
        addTool(eraser)
        // Clear, undo and redo do not call update() themselves; they rely on the history callback
        // registered below to refresh the buttons.
        clear = icon(R.drawable.ic_tuya_nocan_delete, R.string.diary_text_clear) {
            ink.clearInk()
        }
        addTool(clear)
        undo = icon(R.drawable.ic_tuya_nocan_houtui, R.string.diary_doodle_undo) {
            ink.undo()
        }
        addTool(undo)
        redo = icon(R.drawable.ic_tuya_nocan_qianjian, R.string.diary_doodle_redo) {
            ink.redo()
        }
        addTool(redo)
        bottom.addView(icon(R.drawable.ic_green_sure, R.string.common_confirm_ok) {
            onDone()
        }, LayoutParams(44.getDp(), 44.getDp()).apply {
            marginStart = 12.getDp()
        })
        ink.setOnHistoryChanged {
            update()
            onChanged()
        }
        // The palette starts hidden. This calls activity.positionDoodlePanel(false) during
        // construction, so the activity must already be able to handle that call.
        hideBrushSettings()
        update()
    }

    fun hideBrushSettings() {
        setBrushSettingsVisible(false)
    }

    private fun setBrushSettingsVisible(visible: Boolean) {
        // The activity is told the new palette visibility before this panel changes its own
        // layout.
        activity.positionDoodlePanel(visible)
        palette.visibility = if (visible) VISIBLE else GONE
        (bottom.layoutParams as LayoutParams).topMargin = if (visible) 12.getDp() else 0
        // Changing topMargin on the existing params object does not request a layout pass;
        // assigning the params again does.
        bottom.layoutParams = bottom.layoutParams
    }

    private fun rounded() = GradientDrawable().apply {
        setColor(Color.WHITE)
        cornerRadius = 28.getDp().toFloat()
    }

    private fun icon(res: Int, label: Int, action: () -> Unit) =
        ImageView(activity).apply {
            setImageResource(res)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(8.getDp(), 8.getDp(), 8.getDp(), 8.getDp())
            contentDescription = activity.getString(label)
            setOnClickListener { action() }
        }

    private fun update() {
        samples.forEach { it.invalidate() }
        // Eraser mode dims the pen to half opacity and gives the eraser a tinted rounded
        // background. A new drawable is created on each call, and the background is cleared
        // otherwise.
        pen.alpha = if (ink.erasing) .5f else 1f
        eraser.background = if (ink.erasing) GradientDrawable().apply {
            setColor(Color.rgb(232, 238, 222))
            cornerRadius = 12.getDp().toFloat()
        } else null
        // The enabled state and the icon are switched together, so disabled buttons also look
        // disabled.
        clear.isEnabled = ink.canClear
        clear.setImageResource(
            if (ink.canClear) R.drawable.ic_tuya_can_delete else R.drawable.ic_tuya_nocan_delete
        )
        undo.isEnabled = ink.canUndo
        undo.setImageResource(
            if (ink.canUndo) R.drawable.ic_tuya_can_houtui else R.drawable.ic_tuya_nocan_houtui
        )
        redo.isEnabled = ink.canRedo
        redo.setImageResource(
            if (ink.canRedo) R.drawable.ic_tuya_can_qianjian else R.drawable.ic_tuya_nocan_qianjian
        )
    }

    // Opens a colour dialog that starts at the current ink colour and offers brightness but not
    // alpha. Cancel closes it without changing anything.
    private fun pickColor() {
        ColorPickerDialog.Builder(activity)
            .setTitle(R.string.diary_text_color)
            .attachAlphaSlideBar(false)
            .attachBrightnessSlideBar(true)
            .setPositiveButton(R.string.common_confirm_ok, ColorEnvelopeListener { envelope, _ ->
                ink.inkColor = envelope.color
                // Redraws the previews so they show the new colour.
                update()
            })
            .setNegativeButton(R.string.common_confirm_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .apply {
                colorPickerView.setInitialColor(ink.inkColor)
            }
            .show()
    }
}
