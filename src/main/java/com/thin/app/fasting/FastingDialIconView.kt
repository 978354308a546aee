/*
 * The small icon above the dial's title: cutlery while eating, an hourglass while fasting and a cup
 * while waiting for the next fast.
 */
package com.thin.app.fasting

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.thin.app.R

class FastingDialIconView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    fun showPhase(phase: FastingPhase) {
        setImageResource(
            when (phase) {
                FastingPhase.EATING -> R.drawable.ic_fasting_dial_cutlery
                FastingPhase.ACTIVE, FastingPhase.OVERTIME -> R.drawable.ic_fasting_dial_hourglass
                else -> R.drawable.ic_fasting_dial_cup
            }
        )
    }
}
