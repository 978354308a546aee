/*
 * A centered popup that asks the user to confirm removing a named food from a recipe. Only the
 * confirm button calls the callback; cancel just dismisses the popup.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class RecipeFoodRemoveConfirmPopup(
    context: Context,
    private val foodName: String,
    private val onConfirm: () -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_recipe_food_remove_confirm

    override fun onCreate() {
        super.onCreate()
        // Inserts the food name into the title's format string, so each popup names the item being
        // removed.
        findViewById<TextView>(R.id.titleText).text =
            context.getString(R.string.recipe_remove_food_title, foodName)

        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Dismisses before calling the callback, so the removal runs once the popup starts
            // closing.
            dismiss()
            onConfirm()
        }
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            dismiss()
        }
    }
}
