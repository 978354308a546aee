/*
 * Opens the editor on a copy of the plan, built from a one-item list holding the fetched move's
 * default set.
 */
package com.thin.app.sport

class EditorOpenAction(
    private val activity: SportActivity,
    private val plan: SportPlan,
) : (SportMoveDetail) -> Unit {
    override fun invoke(move: SportMoveDetail) {
        activity.openEditor(plan.copy(listOf(move.move.defaultSet())))
    }
}
