/*
 * Shows a centred confirm popup with two choices, reset or complete. Each choice dismisses the
 * popup first and then runs its own callback, so at most one callback runs per tap and the popup
 * is already closing.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class TakeawayAutoStartConfirmPopup(
    context: Context,
    private val onReset: () -> Unit,
    private val onComplete: () -> Unit
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.popup_takeaway_autostart_confirm

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.takeawayAutoStartReset).setDebouncedClickListener {
            dismiss()
            onReset()
        }
        findViewById<View>(R.id.takeawayAutoStartComplete).setDebouncedClickListener {
            dismiss()
            onComplete()
        }
    }
}
