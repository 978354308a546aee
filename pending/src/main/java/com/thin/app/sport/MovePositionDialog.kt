/*
 * Fills a dialog with one tappable row per target position, inside a scroll view, followed by a
 * cancel row. Picking a row dismisses the dialog and asks the activity to move the item at index
 * to that position.
 */
package com.thin.app.sport

import android.app.Dialog
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView

class MovePositionDialog(
    private val thisWith: SportUi,
    private val positions: List<Int>,
    private val activity: SportActivity,
    private val index: Int,
) : (LinearLayout, Dialog) -> Unit {
    override fun invoke(container: LinearLayout, dialog: Dialog) {
        thisWith.addRow(container, ScrollView(container.context).apply {
            addView(thisWith.column().apply {
                positions.forEach { position ->
                    thisWith.addRow(this, thisWith.label("移到第 ${position + 1} 位", 14, thisWith.green).apply {
                        gravity = Gravity.CENTER
                        background = thisWith.shape(thisWith.softGreen, 14)
                        thisWith.action(this, 14) { dialog.dismiss(); activity.reorderMove(index, position) }
                    }, 6, 44)
                }
            })
        }, 8, (positions.size * 50).coerceAtMost(200))
        thisWith.addRow(container, thisWith.label("取消", 14).apply {
            gravity = Gravity.CENTER
            background = thisWith.shape(0xFFF0F0F0.toInt(), 17)
            thisWith.action(this, 17) { dialog.dismiss() }
        }, 17, 46)
    }
}
