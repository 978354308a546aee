/*
 * Fills a dialog card with a confirmation layout: an optional centered message, a row of two
 * equal-width buttons, and an optional muted text action below them. It is invoked with the card
 * and its dialog. Every handler captures that dialog, so any tap dismisses it. After that, confirm
 * and the alternate action run their callbacks, while cancel does nothing more. All views and
 * helpers come from the SportUi receiver used through with.
 */
package com.thin.app.sport

import android.app.Dialog
import android.widget.LinearLayout

internal class ConfirmDialogBuilder(
    private val message: String?,
    private val sportUi: SportUi,
    private val alternateAction: Pair<String, () -> Unit>?,
    private val confirmText: String,
    private val cancelText: String,
    private val onConfirm: () -> Unit
) : (LinearLayout, Dialog) -> Unit {
    override fun invoke(card: LinearLayout, dialog: Dialog) {
        with(sportUi) {
            // A null message adds no row, so the button row becomes the first row of the card.
            message?.let {
                card.addRow(
                    label(it, 14).apply {
                        gravity = android.view.Gravity.CENTER
                        setPadding(dp(12), 0, dp(12), 0)
                        setLineSpacing(dp(3).toFloat(), 1f)
                    },
                    marginDp = 12
                )
            }
            // Both buttons are added with addWeight in one row, so they share its width. Each is
            // 46 tall, and its action gets the same 17 that its background shape uses.
            card.addRow(
                row().apply {
                    addWeight(
                        label(confirmText, 14, color = white)
                            .apply {
                                gravity = android.view.Gravity.CENTER
                                // Confirm is drawn on the accent color with white text. Cancel,
                                // below, uses a fixed color constant with the default text color.
                                background = shape(
                                    accent,
                                    17
                                )
                            }
                            .also {
                                action(
                                    it,
                                    17,
                                    ConfirmAction(
                                        dialog,
                                        onConfirm
                                    )
                                )
                            },
                        height = 46
                    )
                    // Only cancel has marginDp 12, which is the sole gap between the two buttons.
                    addWeight(
                        label(cancelText, 14)
                            .apply {
                                gravity = android.view.Gravity.CENTER
                                background = shape(
                                    -986896,
                                    17
                                )
                            }
                            .also({
                                action(
                                    it,
                                    17,
                                    DismissAction(dialog)
                                )
                            }),
                        marginDp = 12,
                        height = 46
                    )
                },
                marginDp = 17
            )
            // The pair is destructured into label text and callback, and a null pair adds no third
            // row. When present, the row is a muted label with no background, 40 tall with a
            // margin of 4.
            alternateAction?.let { (text, onClick) ->
                card.addRow(
                    label(text, 14, color = muted)
                        .apply {
                            gravity = android.view.Gravity.CENTER
                        }
                        .also({
                            action(
                                it,
                                17,
                                ClickAction(
                                    dialog,
                                    onClick
                                )
                            )
                        }),
                    marginDp = 4,
                    height = 40
                )
            }
        }
    }
}
