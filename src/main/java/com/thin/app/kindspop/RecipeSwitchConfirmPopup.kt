/*
 * Centered confirmation dialog. Cancel only dismisses. Confirm passes onConfirm to dismissWith
 * instead of calling it directly, so the caller's action is tied to the popup closing.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View

import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class RecipeSwitchConfirmPopup(
    context: Context,
    private val onConfirm: () -> Unit
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.popup_recipe_switch_confirm

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener { dismiss() }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            dismissWith { onConfirm() }
        }
    }
}
