/*
 * Bottom sheet with the latest calorie-share exchanges: the friend's latest text message and up to
 * three of the friend's latest emojis, then the user's own latest text message and latest emoji.
 * messages is taken in the order given, so the first match of each kind is shown; a kind with no
 * message is hidden. Times show as "MM-dd HH:mm" when createdAt is a "yyyy-MM-dd HH:mm..." stamp.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareEventType
import com.thin.app.calorieshare.CalorieShareMessage
import com.thin.app.core.auth.SessionManager
import com.thin.app.home.emojiDrawable

class CalorieShareHistoryPopup(
    context: Context,
    private val messages: List<CalorieShareMessage>
) : FoodResultBottomPopup(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_calorie_share_history

    override fun onCreate() {
        super.onCreate()
        val (outgoing, incoming) = messages.partition { it.direction.equals(OUTGOING, ignoreCase = true) }

        val incomingText = incoming.firstOrNull { it.isText() }
        val friendAvatar = findViewById<ImageView>(R.id.friendAvatarFirst)
        showIf(incomingText != null, friendAvatar, findViewById(R.id.incomingMessage), findViewById(R.id.incomingTime))
        incomingText?.let {
            findViewById<TextView>(R.id.incomingMessage).text = it.text
            findViewById<TextView>(R.id.incomingTime).text = displayTime(it.createdAt)
        }
        loadAvatar(friendAvatar, incoming.firstOrNull()?.sender?.avatarUrl)

        val incomingEmojis = incoming.filter { it.type == CalorieShareEventType.EMOJI }
        listOf(R.id.historyEmojiFirst, R.id.historyEmojiSecond, R.id.historyEmojiThird).forEachIndexed { index, id ->
            val view = findViewById<ImageView>(id)
            val emoji = incomingEmojis.getOrNull(index)
            view.visibility = if (emoji != null) View.VISIBLE else View.GONE
            if (emoji != null) view.setImageResource(emojiDrawable(emoji.emojiCode))
        }

        val selfAvatarUrl = SessionManager.get().currentSession()?.avatarUrl
        val outgoingText = outgoing.firstOrNull { it.isText() }
        val selfAvatarMessage = findViewById<ImageView>(R.id.selfAvatarMessage)
        showIf(outgoingText != null, selfAvatarMessage, findViewById(R.id.outgoingMessage), findViewById(R.id.outgoingMessageTime))
        outgoingText?.let {
            findViewById<TextView>(R.id.outgoingMessage).text = it.text
            findViewById<TextView>(R.id.outgoingMessageTime).text = displayTime(it.createdAt)
        }
        loadAvatar(selfAvatarMessage, selfAvatarUrl)

        val outgoingEmoji = outgoing.firstOrNull { it.type == CalorieShareEventType.EMOJI }
        val selfAvatarEmoji = findViewById<ImageView>(R.id.selfAvatarEmoji)
        val emojiBubble = findViewById<ViewGroup>(R.id.outgoingEmojiBubble)
        showIf(outgoingEmoji != null, selfAvatarEmoji, emojiBubble, findViewById(R.id.outgoingEmojiTime))
        outgoingEmoji?.let {
            (emojiBubble.getChildAt(0) as ImageView).setImageResource(emojiDrawable(it.emojiCode))
            findViewById<TextView>(R.id.outgoingEmojiTime).text = displayTime(it.createdAt)
        }
        loadAvatar(selfAvatarEmoji, selfAvatarUrl)
    }

    private fun CalorieShareMessage.isText(): Boolean = type.equals(TYPE_TEXT, ignoreCase = true)

    private fun showIf(shown: Boolean, vararg views: View) {
        views.forEach { it.visibility = if (shown) View.VISIBLE else View.GONE }
    }

    private fun loadAvatar(view: ImageView, url: String?) {
        if (url.isNullOrBlank()) return
        Glide.with(view)
            .load(url)
            .placeholder(R.drawable.ic_default_head)
            .error(R.drawable.ic_default_head)
            .into(view)
    }

    private fun displayTime(createdAt: String): String =
        STAMP.find(createdAt)?.let { "${it.groupValues[1]} ${it.groupValues[2]}" } ?: createdAt

    private companion object {
        const val OUTGOING = "outgoing"
        const val TYPE_TEXT = "text"
        val STAMP = Regex("^\\d{4}-(\\d{2}-\\d{2})[ T](\\d{2}:\\d{2})")
    }
}
