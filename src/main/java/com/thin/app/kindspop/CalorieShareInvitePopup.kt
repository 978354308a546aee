/*
 * Bottom sheet for pairing with a friend: shows the user's own invite code with a copy button,
 * and takes the friend's code. Bind trims the entered code; a blank code shows a toast and keeps
 * the sheet open, otherwise the sheet closes and onBind receives the code.
 */
package com.thin.app.kindspop

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast

class CalorieShareInvitePopup(
    context: Context,
    private val inviteCode: String,
    private val onBind: (String) -> Unit
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_calorie_share_invite

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.inviteCodeText).text = inviteCode
        findViewById<View>(R.id.copyButton).setDebouncedClickListener {
            context.getSystemService(ClipboardManager::class.java)
                ?.setPrimaryClip(ClipData.newPlainText("invite_code", inviteCode))
            context.toast(context.getString(R.string.calorie_share_invite_code_copied))
        }
        val friendCodeInput = findViewById<EditText>(R.id.friendCodeInput)
        findViewById<View>(R.id.bindButton).setDebouncedClickListener {
            val friendCode = friendCodeInput.text?.toString().orEmpty().trim()
            if (friendCode.isBlank()) {
                context.toast(context.getString(R.string.calorie_share_friend_code_empty))
                return@setDebouncedClickListener
            }
            dismissWith { onBind(friendCode) }
        }
        findViewById<View>(R.id.closeButton).setDebouncedClickListener { dismiss() }
    }
}
