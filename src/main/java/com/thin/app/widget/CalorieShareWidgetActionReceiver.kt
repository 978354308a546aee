/*
 * Receives the widget's "remind your friend to record" tap, sends the reminder through the
 * calorie-share server and says how it went in a toast, then refreshes the widgets.
 */
package com.thin.app.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.thin.app.R
import com.thin.app.calorieshare.CalorieShareRepository
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CalorieShareWidgetActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_REMIND_RECORD) return
        val app = context.applicationContext
        // goAsync keeps the receiver alive until the request has answered.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val message = when (val result = CalorieShareRepository().remindRecord()) {
                    is NetworkResult.Success -> app.getString(R.string.calorie_share_remind_sent)
                    is NetworkResult.Failure -> result.message
                }
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
                CalorieShareWidgetUpdater.requestRefresh(app)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_REMIND_RECORD = "com.thin.app.action.REMIND_CALORIE_SHARE_RECORD"
    }
}
