/*
 * Holds a start time and, when invoked, submits the recipe plan with replaceExisting set to
 * true.
 */
package com.thin.app.home

/** Resubmits the recipe plan, overwriting the existing one. */
private class RecipePlanSubmitAction(
    private val activity: RecipeDetailActivity,
    private val startAt: Long
) : () -> Unit {
    override fun invoke() = activity.submitRecipePlan(startAt, replaceExisting = true)
}
