/*
 * Bottom sheet offering select, take or cancel. Each button goes through finish, which marks the
 * choice as handled before dismissing. onDismiss then reports cancel only when the sheet closed
 * without a button.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView

import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class SelectOrTakeMediaPopup(
    context: Context,
    private val takeText: String,
    private val onSelect: () -> Unit,
    private val onTake: () -> Unit,
    private val onCancel: () -> Unit
) : FoodResultBottomPopup(context) {
    /**
     * Once true, onDismiss skips onCancel, so the cancel button does not trigger it a second time.
     */
    private var handled = false

    override fun getImplLayoutId(): Int = R.layout.popup_select_or_take_media

    override fun onCreate() {
        super.onCreate()
        // The take button's label is supplied by the caller.
        findViewById<TextView>(R.id.takeButton).text = takeText
        findViewById<View>(R.id.selectButton).setDebouncedClickListener {
            finish(onSelect)
        }
        findViewById<View>(R.id.takeButton).setDebouncedClickListener {
            finish(onTake)
        }
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            finish(onCancel)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Closing without picking an option counts as cancel
        if (!handled) onCancel()
    }

    private fun finish(action: () -> Unit) {
        // Set before dismiss so that onDismiss, whenever it runs, already sees that a button was
        // chosen.
        handled = true
        dismiss()
        // The chosen callback runs after dismissal has been requested.
        action()
    }
}
