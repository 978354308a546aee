/*
 * Cancel handler that only dismisses the dialog and runs no other callback.
 */
package com.thin.app.sport

import android.app.Dialog

internal class DismissAction(
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() = dialog.dismiss()
}
