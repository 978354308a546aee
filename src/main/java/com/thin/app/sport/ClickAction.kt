/*
 * Handler for the optional extra action that dismisses the dialog first and then runs onClick.
 */
package com.thin.app.sport

import android.app.Dialog

internal class ClickAction(
    private val dialog: Dialog,
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onClick()
    }
}
