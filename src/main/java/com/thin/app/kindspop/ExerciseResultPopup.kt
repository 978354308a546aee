/*
 * Centred result card of an exercise challenge: a success or failure icon, the caller's title and
 * message, a confirm button and, when onRetry is given, a retry button. A success also sets off a
 * confetti burst once the card is shown. Each button closes the card and then runs its callback;
 * the builder in ShowPopUtils keeps back and outside taps from closing it.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.thin.app.R
import com.thin.app.core.common.ext.setDebouncedClickListener

class ExerciseResultPopup(
    context: Context,
    private val success: Boolean,
    private val title: String,
    private val message: String,
    private val onConfirm: () -> Unit,
    private val onRetry: (() -> Unit)?,
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_exercise_result

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.resultIcon).setImageResource(
            if (success) R.drawable.ic_tiaozhan_success else R.drawable.ic_tiaozhan_failed
        )
        findViewById<TextView>(R.id.resultTitle).text = title
        findViewById<TextView>(R.id.resultMessage).text = message
        findViewById<View>(R.id.resultConfirm).setDebouncedClickListener {
            dismissWith { onConfirm() }
        }
        val retry = findViewById<View>(R.id.resultRetry)
        retry.visibility = if (onRetry != null) View.VISIBLE else View.GONE
        retry.setDebouncedClickListener {
            dismissWith { onRetry?.invoke() }
        }
    }

    override fun onShow() {
        super.onShow()
        if (success) findViewById<ConfettiBurstView>(R.id.resultConfetti).burst()
    }
}
