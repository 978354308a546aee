/*
 * A centered popup that asks whether to turn on notifications. Each button calls its callback and
 * dismisses the popup, but the order differs: "later" calls its callback before dismissing, and
 * "enable" dismisses first.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class NotificationPermissionPopup(
    context: Context,
    private val onLater: () -> Unit,
    private val onEnable: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_notification_permission

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            // Runs the callback while the popup is still showing, the reverse of the confirm order
            // below.
            onLater()
            dismiss()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            dismiss()
            onEnable()
        }
    }
}
