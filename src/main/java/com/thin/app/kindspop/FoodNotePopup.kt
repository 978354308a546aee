/*
 * Shows a centred dialog with a text field prefilled with the current note. Cancel only dismisses;
 * confirm dismisses first and then hands the field's text, which may be empty, to the callback.
 */
package com.thin.app.kindspop

import android.content.Context
import android.widget.EditText
import android.view.View

import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class FoodNotePopup(
    context: Context,
    private val currentNote: String,
    private val onConfirm: (String) -> Unit,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_food_note

    override fun onCreate() {
        super.onCreate()
        val input = findViewById<EditText>(R.id.noteInput)
        input.setText(currentNote)
        // Puts the cursor after the prefilled text so typing appends to it.
        input.setSelection(input.text.length)
        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            dismiss()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            dismiss()
            onConfirm(input.text.toString())
        }
    }
}
