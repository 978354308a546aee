/*
 * Shows the explanation that precedes a permission request. onConfirm starts the request and
 * onCancel reports the permissions as not granted.
 */
package com.thin.app.core.media.permission

import android.app.Activity

fun interface PermissionTipDialogShower {
    fun show(
        activity: Activity,
        tipTitle: String,
        tipContent: String,
        tipStartText: String,
        tipEndText: String,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    )
}
