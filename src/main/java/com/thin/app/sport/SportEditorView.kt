/*
 * Builds the editable card for a workout plan: a bold heading with the move count, one row per
 * planned move with steppers for reps, sets and weight, then an add button, a warm-up toggle and
 * rest-time pickers. The card never changes the plan it was given; every edit builds a SportPlan
 * copy and passes it to onPlanChanged, so the caller has to rebuild the card to show the result.
 * Reordering is reported through onReorder after a long-press drag, or through onChoosePosition
 * when a long click comes without a touch in progress or the reorder handle is tapped. On narrow
 * screens the thumbnail, handle and padding sizes shrink.
 */
package com.thin.app.sport

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.thin.app.R
import kotlin.math.abs

internal class SportEditorView(
    private val context: Context,
    private val ui: SportUi,
    private val onPlanChanged: (SportPlan) -> Unit,
    private val onAddMove: () -> Unit,
    private val onReorder: (Int, Int) -> Unit,
    private val onChoosePosition: (Int, SportSet) -> Unit,
) {
    /**
     * A screenWidthDp of 0 means the width is undefined in Android's Configuration, so the range
     * starts at 1 and that case falls back to the larger layout.
     */
    private val compact = context.resources.configuration.screenWidthDp in 1..343
    private val thumbnailSize = if (compact) 46 else 60
    private val handleWidth = if (compact) 30 else 36
    private val handleMargin = if (compact) 6 else 12

    fun card(
        plan: SportPlan,
        heading: String,
        protectedMoves: Set<String>,
    ): LinearLayout {
        val container = ui.column().apply {
            ui.pad(this, if (compact) 14 else 17, 20)
            background = ui.shape(ui.white, 26)
        }
        ui.addRow(
            container,
            ui.label(
                SpannableString("$heading（${plan.items.size}个动作）").apply {
                    // The bold span covers only the heading's characters, so the appended move
                    // count stays regular; for a four-character heading the span is 0 until 4.
                    setSpan(StyleSpan(Typeface.BOLD), 0, heading.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                },
                14,
            ),
        )
        // The top divider is added only when at least one move row follows it.
        if (plan.items.isNotEmpty()) container.addEditorDivider(indent = 70, top = 14)
        // Each row's drag binding gets this same list, which is filled while the rows are built.
        // By the time a drag can start, it holds every row in plan order, so its indexes match
        // plan.items.
        val rows = mutableListOf<View>()
        plan.items.forEachIndexed { index, item ->
            val row = moveRow(plan, index, item, item.move.id in protectedMoves, rows)
            rows += row
            ui.addRow(container, row)
            container.addEditorDivider(indent = 70)
        }
        ui.addRow(
            container,
            ui.label("＋ 添加动作", 15, ui.green).apply {
                gravity = Gravity.CENTER
                background = ui.shape(ui.softGreen, 22)
                ui.action(this, 22, onAddMove)
            },
            26,
            40,
        )
        // Warm-up counts as on only while warmUpSeconds is positive. warmUpDurationSeconds keeps
        // the chosen length while it is off.
        val warmUpEnabled = plan.warmUpSeconds > 0
        val warmUpSwitch = ui.row().apply {
            ui.addWeight(this, ui.label("训练前热身", 14, ui.muted))
            addView(
                ui.icon(
                    if (warmUpEnabled) R.drawable.ic_sport_editor_warmup_on
                    else R.drawable.ic_sport_editor_warmup_off,
                ),
                LinearLayout.LayoutParams(ui.dp(38), ui.dp(18)),
            )
            contentDescription = if (warmUpEnabled) "训练前热身，已开启" else "训练前热身，已关闭"
            ui.action(this, 16) {
                // Turning it off zeroes warmUpSeconds but leaves the duration alone, so turning it
                // back on restores the previous length.
                onPlanChanged(
                    plan.copy(
                        warmUpSeconds = if (warmUpEnabled) 0 else plan.warmUpDurationSeconds,
                    ),
                )
            }
        }
        ui.addRow(container, warmUpSwitch, 10, 46)
        container.addEditorDivider()
        if (warmUpEnabled) {
            ui.addRow(
                container,
                timeSetting(
                    "热身时长",
                    plan.warmUpDurationSeconds,
                    listOf(30, 60, 120, 180, 300),
                    asMinutes = true,
                ) { onPlanChanged(plan.copy(warmUpSeconds = it, warmUpDurationSeconds = it)) },
                height = 45,
            )
            container.addEditorDivider()
        }
        ui.addRow(
            container,
            timeSetting("组间休息", plan.setRestSeconds, listOf(0, 15, 30, 60, 90, 120)) {
                onPlanChanged(plan.copy(setRestSeconds = it))
            },
            height = 45,
        )
        container.addEditorDivider()
        ui.addRow(
            container,
            timeSetting("动作间休息", plan.moveRestSeconds, listOf(0, 30, 60, 90, 120, 180)) {
                onPlanChanged(plan.copy(moveRestSeconds = it))
            },
            height = 44,
        )
        return container
    }

    /**
     * Builds one move row from left to right: the marker or remove button, the thumbnail, the
     * title with its three steppers, and then the reorder handle or a spacer of the same width.
     */
    private fun moveRow(
        plan: SportPlan,
        index: Int,
        item: SportSet,
        protected: Boolean,
        moveRows: List<View>,
    ): LinearLayout {
        val row = ui.row().apply {
            setPadding(0, ui.dp(9), 0, ui.dp(10))
            gravity = Gravity.TOP
            outlineProvider = null
        }
        val marker = if (protected) {
            FrameLayout(row.context).apply {
                addView(
                    ui.label((index + 1).toString(), 13, ui.green).apply {
                        gravity = Gravity.CENTER
                        background = ui.shape(ui.softGreen, 12)
                        contentDescription = "第 ${index + 1} 个预设动作"
                    },
                    FrameLayout.LayoutParams(ui.dp(22), ui.dp(22), Gravity.CENTER),
                )
            }
        } else {
            touchIcon(R.drawable.ic_sport_editor_remove, 23, 23, "移除${item.move.title}") {
                // Removal filters by position rather than by value, so an equal item elsewhere in
                // the list is kept.
                onPlanChanged(plan.copy(items = plan.items.filterIndexed { candidate, _ -> candidate != index }))
            }
        }
        row.addView(marker, LinearLayout.LayoutParams(ui.dp(32), ui.dp(56)).apply { marginEnd = ui.dp(8) })
        row.addView(
            ui.cover(item.move.thumbnailUrl, 14),
            LinearLayout.LayoutParams(ui.dp(thumbnailSize), ui.dp(thumbnailSize)).apply { topMargin = ui.dp(4) },
        )
        val fields = ui.column()
        ui.addRow(fields, ui.label(item.move.title, 14, bold = true), 2)
        // Timed moves count seconds up to 600, and other moves count reps up to 99. The lower
        // bound is always 1.
        val maxValue = if (item.move.timed) 600 else 99
        val unitName = if (item.move.timed) "秒数" else "次数"
        ui.addRow(
            fields,
            stepper("${item.reps} ${item.move.unitLabel}", unitName, item.reps > 1, item.reps < maxValue) {
                // The delta is ±1, and the result is clamped as well as blocked by the disabled
                // buttons at the bounds; for example, 99 reps plus 1 stays at 99.
                replaceItem(plan, index, item.copy(reps = (item.reps + it).coerceIn(1, maxValue)))
            },
            4,
            24,
        )
        ui.addRow(
            fields,
            stepper("${item.sets} 组", "组数", item.sets > 1, item.sets < 20) {
                replaceItem(plan, index, item.copy(sets = (item.sets + it).coerceIn(1, 20)))
            },
            2,
            24,
        )
        // Whole weights are shown without a decimal: 20.0 is shown as "20", while 12.5 stays
        // "12.5".
        val weightText = if (item.kilograms % 1.0 == 0.0) item.kilograms.toInt().toString() else item.kilograms.toString()
        ui.addRow(
            fields,
            stepper("负重 ${weightText}kg", "负重", item.kilograms > 0, item.kilograms < 300) {
                // Each step changes the weight by 0.5 kg, clamped to 0 through 300, so 0.0 minus a
                // step stays at 0.0.
                replaceItem(plan, index, item.copy(kilograms = (item.kilograms + it * 0.5).coerceIn(0.0, 300.0)))
            },
            2,
            24,
        )
        ui.addWeight(row, fields, if (compact) 8 else 12)
        // A single move has nothing to reorder, so it gets an empty spacer instead of a handle.
        // The spacer keeps the field column the same width as in multi-move cards.
        if (plan.items.size > 1) {
            val handle = touchIcon(R.drawable.ic_sport_editor_reorder, 17, 14, "调整${item.move.title}的顺序") {
                onChoosePosition(index, item)
            }
            row.addView(handle, LinearLayout.LayoutParams(ui.dp(handleWidth), ui.dp(56)).apply { marginStart = ui.dp(handleMargin) })
            bindReorder(row, handle, moveRows, index, item)
        } else {
            row.addView(View(row.context), LinearLayout.LayoutParams(ui.dp(handleWidth), ui.dp(1)).apply { marginStart = ui.dp(handleMargin) })
        }
        return row
    }

    private fun replaceItem(plan: SportPlan, index: Int, replacement: SportSet) {
        // Copies the list and replaces the one index, then reports the changed plan.
        onPlanChanged(plan.copy(items = plan.items.toMutableList().also { it[index] = replacement }))
    }

    /**
     * Wires drag-to-reorder for one row. downY, dragging and targetIndex are shared by the touch
     * and long-click listeners of both the row and its handle. A drag begins only when a long
     * click arrives while a touch is down, and it ends on up, cancel or the first finger lifting.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindReorder(
        row: View,
        handle: View,
        rows: List<View>,
        index: Int,
        item: SportSet,
    ) {
        var downY: Float? = null
        var dragging = false
        var targetIndex = index

        fun updatePosition(rawY: Float) {
            // The row's layout center is shifted by how far the finger has moved in raw screen Y
            // since the down event.
            val top = row.center + rawY - checkNotNull(downY)
            // The position is clamped between the first and last row centers, so a drag cannot go
            // past either end of the list.
            val clampedTop = top.coerceIn(rows.first().center, rows.last().center)
            row.translationY = clampedTop - row.center
            // The previous target's dimming is cleared before the new one is picked. The target is
            // the row whose center is nearest: with centers 50, 150 and 250, a position of 180
            // selects index 1.
            rows[targetIndex].alpha = 1f
            // The fallback to index is used only when rows is empty.
            targetIndex = rows.indices.minByOrNull { abs(rows[it].center - clampedTop) } ?: index
            if (targetIndex != index) rows[targetIndex].alpha = .5f
        }

        // Restores the row's offset, elevation and background and resets the drag state, then lets
        // the parent intercept touches again.
        fun finish(view: View, cancelled: Boolean) {
            val target = targetIndex
            rows[target].alpha = 1f
            row.translationY = 0f
            row.translationZ = 0f
            row.background = null
            dragging = false
            targetIndex = index
            view.isPressed = false
            view.parent.requestDisallowInterceptTouchEvent(false)
            // A cancelled drag, or one that ends on its own slot, reports nothing. Posting the
            // callback makes it run after the current touch dispatch has returned.
            if (!cancelled && target != index) row.post { onReorder(index, target) }
        }

        // Consumes the event only if a drag was already running when it arrived.
        val touch = View.OnTouchListener { view, event ->
            val wasDragging = dragging
            when (event.actionMasked) {
                // A non-null downY is what lets the long-click listener tell a touch-driven long
                // press from a long click with no touch behind it.
                MotionEvent.ACTION_DOWN -> downY = event.rawY
                // Before the long press fires, moves are ignored and the event is not consumed, so
                // normal click and long-press detection still run.
                MotionEvent.ACTION_MOVE -> if (dragging) updatePosition(event.rawY)
                MotionEvent.ACTION_UP -> {
                    if (dragging) {
                        updatePosition(event.rawY)
                        finish(view, cancelled = false)
                    }
                    downY = null
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (dragging) finish(view, cancelled = true)
                    downY = null
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    // Action index 0 means the first pointer lifted. Its rawY is the one being
                    // tracked, so the drag is cancelled rather than letting the position jump.
                    if (dragging && event.actionIndex == 0) {
                        finish(view, cancelled = true)
                        downY = null
                    }
                }
            }
            // The up event that ends a drag is consumed, so the row does not also register a
            // click.
            wasDragging
        }
        // A long press during a touch starts dragging; otherwise it opens the position chooser.
        val longPress = View.OnLongClickListener {
            // With no touch in progress, such as a long click triggered through accessibility, the
            // position chooser opens instead of a drag.
            if (downY == null) {
                onChoosePosition(index, item)
            } else {
                dragging = true
                // Stops a scrolling parent from taking over the gesture while the row follows the
                // finger.
                it.parent.requestDisallowInterceptTouchEvent(true)
                row.background = ui.shape(ui.white, 12)
                // While dragging, the row is lifted and given a background so that it draws above
                // its neighbours.
                row.translationZ = ui.dp(4).toFloat()
            }
            true
        }
        row.setOnTouchListener(touch)
        row.setOnLongClickListener(longPress)
        handle.setOnTouchListener(touch)
        handle.setOnLongClickListener(longPress)
    }

    /**
     * The center is computed from the layout top, which ignores translationY, so moving the
     * dragged row does not change its own reference point or its neighbours'.
     */
    private val View.center: Float get() = top + height / 2f

    /**
     * Builds a value label that takes the remaining width and ellipsizes at the end, beside a
     * minus/plus pair that reports -1 or +1 through onDelta.
     */
    private fun stepper(
        value: String,
        unit: String,
        canDecrement: Boolean,
        canIncrement: Boolean,
        onDelta: (Int) -> Unit,
    ): LinearLayout {
        val row = ui.row()
        ui.addWeight(
            row,
            ui.label(value, 10, ui.muted).apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            },
        )
        row.addView(
            ui.row().apply {
                background = ui.shape(0xFFF7F6F5.toInt(), 11)
                addView(
                    touchIcon(R.drawable.ic_sport_editor_decrement, 9, 9, "减少$unit") { onDelta(-1) }.apply {
                        // A button at its bound is disabled and dimmed, so it stays visible but
                        // does nothing.
                        isEnabled = canDecrement
                        alpha = if (canDecrement) 1f else .35f
                    },
                    LinearLayout.LayoutParams(ui.dp(26), ui.dp(22)),
                )
                addView(ui.divider(), LinearLayout.LayoutParams(ui.dp(1), ui.dp(9)))
                addView(
                    touchIcon(R.drawable.ic_sport_editor_increment, 9, 9, "增加$unit") { onDelta(1) }.apply {
                        isEnabled = canIncrement
                        alpha = if (canIncrement) 1f else .35f
                    },
                    LinearLayout.LayoutParams(ui.dp(26), ui.dp(22)),
                )
            },
            LinearLayout.LayoutParams(ui.dp(53), ui.dp(22)),
        )
        return row
    }

    /**
     * Centers the icon in a frame that carries the accessibility description and the click action.
     */
    private fun touchIcon(
        resource: Int,
        width: Int,
        height: Int,
        description: String,
        click: () -> Unit,
    ): FrameLayout = FrameLayout(context).apply {
        contentDescription = description
        addView(ui.icon(resource), FrameLayout.LayoutParams(ui.dp(width), ui.dp(height), Gravity.CENTER))
        ui.action(this, 14, click)
    }

    private fun timeSetting(title: String, value: Int, choices: List<Int>, asMinutes: Boolean = false, onChange: (Int) -> Unit): LinearLayout {
        // Minutes are used only in minute mode and only for exact multiples of 60: 120 becomes two
        // minutes, but 90 stays in seconds.
        fun formatValue(seconds: Int) = if (asMinutes && seconds % 60 == 0) "${seconds / 60}分钟" else "${seconds}秒"
        val row = ui.row().apply {
            ui.addWeight(this, ui.label(title, 14, ui.muted))
            addView(ui.label(formatValue(value), 14))
            addView(ui.icon(R.drawable.ic_sport_editor_selector), LinearLayout.LayoutParams(ui.dp(8), ui.dp(8)).apply { marginStart = ui.dp(5) })
            // Passes the current value so that the popup can mark it as selected.
            ui.action(this, 12) { showTimeOptions(this, value, choices, ::formatValue, onChange) }
        }
        return row
    }

    private fun showTimeOptions(
        anchor: View,
        selected: Int,
        choices: List<Int>,
        format: (Int) -> String,
        onChange: (Int) -> Unit,
    ) {
        val optionWidth = ui.dp(124)
        // The height is 32dp for each option plus 16dp for the column's vertical padding; five
        // choices give 176dp.
        val optionHeight = ui.dp(choices.size * 32 + 16)
        val popup = PopupWindow(optionWidth, optionHeight)
        // The focusable popup closes when touched outside.
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        popup.elevation = ui.dp(8).toFloat()
        popup.setBackgroundDrawable(ui.shape(ui.white, 21))
        popup.contentView = ui.column().apply {
            ui.pad(this, 8, 8)
            choices.forEach { choice ->
                val option = FrameLayout(context).apply {
                    addView(
                        ui.row().apply {
                            ui.pad(this, 8, 0)
                            if (choice == selected) background = ui.shape(ui.softGreen, 16)
                            ui.addWeight(this, ui.label(format(choice), 12))
                            if (choice == selected) {
                                addView(ui.icon(R.drawable.ic_sport_editor_option_selected), LinearLayout.LayoutParams(ui.dp(9), ui.dp(7)))
                            }
                        },
                        FrameLayout.LayoutParams(-1, ui.dp(24), Gravity.CENTER_VERTICAL),
                    )
                    isSelected = choice == selected
                    ui.action(this, 12) {
                        popup.dismiss()
                        // Choosing the value that is already selected only closes the popup.
                        if (choice != selected) onChange(choice)
                    }
                }
                ui.addRow(this, option, height = 32)
            }
        }
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        val visibleFrame = Rect()
        anchor.getWindowVisibleDisplayFrame(visibleFrame)
        // The popup's right edge lines up with the anchor's right edge, but it is never placed
        // left of the visible frame.
        val targetX = (anchorLocation[0] + anchor.width - optionWidth).coerceAtLeast(visibleFrame.left)
        val preferredY = anchorLocation[1] + anchor.height
        // It opens below the anchor, unless that would pass the visible bottom; then it opens
        // above, no higher than the visible top.
        val targetY = if (preferredY + optionHeight > visibleFrame.bottom) {
            (anchorLocation[1] - optionHeight).coerceAtLeast(visibleFrame.top)
        } else preferredY
        val anchorInWindow = IntArray(2)
        anchor.getLocationInWindow(anchorInWindow)
        // The screen coordinates are converted into the anchor's window coordinates, so placement
        // stays correct when the window does not start at the screen origin.
        popup.showAtLocation(anchor, Gravity.TOP or Gravity.LEFT, targetX - anchorLocation[0] + anchorInWindow[0], targetY - anchorLocation[1] + anchorInWindow[1])
    }

    /**
     * Adds a full-width one-dp divider with its start indent and top gap given in dp.
     */
    private fun LinearLayout.addEditorDivider(indent: Int = 0, top: Int = 0) {
        addView(
            ui.divider(),
            LinearLayout.LayoutParams(-1, ui.dp(1)).apply {
                marginStart = ui.dp(indent)
                topMargin = ui.dp(top)
            },
        )
    }
}
