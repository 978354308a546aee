/*
 * Lets the user describe the correct food in free text when recognition was wrong. It sends that
 * description with the current recognition state to the repository and hands the returned state to
 * the caller. A submission locks the input and the button and sets the submitting flag until the
 * network result arrives. On success the callback runs and then the popup dismisses; on failure
 * the controls are restored and a message is toasted. The coroutine scope belongs to the popup and
 * is cancelled on dismiss.
 */
package com.thin.app.kindspop

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.thin.app.R
import com.thin.app.camera.FoodRecognizeUiState
import com.thin.app.camera.FoodRepository
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.network.NetworkResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 饮食识别结果不准时，用自然语言描述正确食材。
 */
class FoodCorrectionPopup(
    context: Context,
    private val current: FoodRecognizeUiState,
    private val onCorrected: (FoodRecognizeUiState) -> Unit,
) : FoodResultBottomPopup(context) {

    /**
     * Main.immediate keeps the result branches on the main thread, where they touch views and the
     * submitting flag directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Blocks double submission and clearing while a request is in flight. It is set just before
     * the launch and reset only on failure, because success dismisses the popup.
     */
    private var submitting = false

    override fun getImplLayoutId(): Int = R.layout.popup_food_correction

    override fun onCreate() {
        super.onCreate()
        val input = findViewById<EditText>(R.id.correctionInput)
        val count = findViewById<TextView>(R.id.correctionCount)
        val submit = findViewById<TextView>(R.id.correctionSubmit)
        input.addTextChangedListener(SimpleTextWatcher { text ->
            count.text = context.getString(R.string.food_correction_count, text.length)
        })
        findViewById<View>(R.id.correctionClear).setDebouncedClickListener {
            if (!submitting) input.text?.clear()
        }
        submit.setDebouncedClickListener {
            if (submitting) return@setDebouncedClickListener
            // Trimmed, so input made only of spaces counts as empty. It shows the empty toast and
            // no request is sent.
            val description = input.text.toString().trim()
            if (description.isBlank()) {
                context.toast(context.getString(R.string.food_correction_empty))
                return@setDebouncedClickListener
            }
            submitting = true
            input.isEnabled = false
            submit.isEnabled = false
            submit.text = context.getString(R.string.food_correction_submitting)
            scope.launch {
                when (val result = FoodRepository().correctRecognition(description, current)) {
                    is NetworkResult.Success -> {
                        onCorrected(result.data)
                        dismiss()
                    }

                    is NetworkResult.Failure -> {
                        submitting = false
                        input.isEnabled = true
                        submit.isEnabled = true
                        submit.text = context.getString(R.string.food_correction_submit)
                        // Falls back to the generic failure string when the server message is
                        // blank.
                        context.toast(result.message.ifBlank {
                            context.getString(R.string.food_correction_failed)
                        })
                    }
                }
            }
        }
    }

    override fun onDismiss() {
        scope.cancel()
        super.onDismiss()
    }
}
