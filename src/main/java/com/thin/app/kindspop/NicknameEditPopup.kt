/*
 * A centered popup for editing a nickname. It opens with the current nickname filled in and shows
 * a live character count against a fixed maximum. On confirm it passes the trimmed text to the
 * callback. Blank input shows a toast and keeps the popup open.
 */
package com.thin.app.kindspop

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener

class NicknameEditPopup(
    context: Context,
    private val currentNickname: String,
    private val onConfirm: (String) -> Unit
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_nickname_edit

    override fun onCreate() {
        super.onCreate()

        val input = findViewById<EditText>(R.id.nicknameInput)
        val countText = findViewById<TextView>(R.id.nicknameCount)
        input.setText(currentNickname)
        // Puts the cursor after the prefilled text, so typing adds to the end instead of the
        // start.
        input.setSelection(input.text.length)
        // Sets the count once here because the watcher only fires on later edits; a prefill of
        // "Tom" shows 3 against 10.
        updateCount(countText, input.text.length)

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Counts the raw length, spaces included, so "  ab" shows 4 even though confirm
                // trims it to "ab".
                updateCount(countText, s?.length ?: 0)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        findViewById<View>(R.id.cancelButton).setDebouncedClickListener {
            dismiss()
        }
        findViewById<View>(R.id.confirmButton).setDebouncedClickListener {
            // Trims before checking, so input made only of spaces counts as blank and is rejected.
            val nickname = input.text?.toString().orEmpty().trim()
            if (nickname.isBlank()) {
                context.toast(context.getString(R.string.personal_info_nickname_empty))
                return@setDebouncedClickListener
            }
            // The popup is dismissed first, then the callback gets the nickname.
            dismiss()
            onConfirm(nickname)
        }
    }

    private fun updateCount(view: TextView, length: Int) {
        view.text = context.getString(R.string.personal_info_nickname_count, length, NICKNAME_MAX_LENGTH)
    }

    private companion object {
        /**
         * This is only passed into the count text; it is not applied to the input here.
         */
        const val NICKNAME_MAX_LENGTH = 10
    }
}
