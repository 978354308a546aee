/*
 * Binds a start time and submits the activity's recipe plan, always replacing the existing
 * plan.
 */
package com.thin.app.home

/** Submits the recipe plan from the setup popup. */
private class RecipePlanSetupSubmit(
    private val activity: RecipeDetailActivity,
    private val startAt: Long
) : () -> Unit {
    override fun invoke() = activity.submitRecipePlan(startAt, replaceExisting = true)
}
