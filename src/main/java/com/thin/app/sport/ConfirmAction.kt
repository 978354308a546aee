/*
 * Confirm handler that dismisses the dialog first and then runs onConfirm, always in that order.
 */
package com.thin.app.sport

import android.app.Dialog

internal class ConfirmAction(
    private val dialog: Dialog,
    private val onConfirm: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onConfirm()
    }
}
