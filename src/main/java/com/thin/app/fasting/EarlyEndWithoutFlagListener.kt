/*
 * Click handler that dismisses the sheet, then ends the plan early at endedAt with the flag false.
 */
package com.thin.app.fasting

import android.view.View

private class EarlyEndWithoutFlagListener(
    private val sheet: FastingSheet,
    private val fragment: FastingFragment,
    private val plan: FastingMyPlan,
    private val endedAt: Long,
) : (View) -> Unit {

    override fun invoke(it: View) {
        sheet.dismiss()
        fragment.viewModel.finishEarly(plan, endedAt, false)
    }
}
