/*
 * Shows a plain vertical screen, built in code, explaining why step data is needed, with a
 * tappable privacy policy line that opens the policy in another app.
 */
package com.thin.app.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.thin.app.R

class StepsPermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 24dp converted to pixels; the top edge gets double this padding.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setContentView(
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding * 2, padding, padding)
                addView(
                    TextView(this@StepsPermissionActivity).apply {
                        textSize = 22f
                        setText(R.string.home_steps_rationale)
                    },
                )
                addView(
                    TextView(this@StepsPermissionActivity).apply {
                        textSize = 16f
                        // Vertical padding only, separating the body from the title above and the
                        // policy line below.
                        setPadding(0, padding, 0, padding)
                        setText(R.string.home_steps_rationale_body)
                    },
                )
                addView(
                    TextView(this@StepsPermissionActivity).apply {
                        textSize = 16f
                        setText(R.string.home_privacy_policy)
                        setOnClickListener {
                            // The intent is started only if some activity can handle it, so on a
                            // device with no browser the tap does nothing instead of throwing.
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://app.example/privacy-policy"),
                            ).takeIf { it.resolveActivity(packageManager) != null }
                                ?.let { startActivity(it) }
                        }
                    },
                )
            },
        )
    }
}
