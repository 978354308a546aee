/*
 * Dialog base that fills its window to full screen on creation. It catches failures from show and
 * dismiss and logs them via logE instead of passing them to the caller. Width and height helpers
 * return the display size in pixels from the context's resources.
 */
package com.thin.app.core.ui

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.thin.app.core.common.ext.logE

open class BaseDialog @JvmOverloads constructor(
    context: Context,
    themeResId: Int = 0
) : AppCompatDialog(context, themeResId) {

    fun getWindowWidth(): Int =
        context.resources.displayMetrics.widthPixels

    fun getWindowHeight(): Int =
        context.resources.displayMetrics.heightPixels

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun show() {
        runCatching {
            super.show()
        }.onFailure {
            it.logE()
        }
    }

    override fun dismiss() {
        runCatching {
            super.dismiss()
        }.onFailure {
            it.logE()
        }
    }
}
