/*
 * One chart bar, holding a date for highlighting, an axis label and the step count.
 */
package com.thin.app.steps

data class StepsTrendPoint(
    val date: String,
    val label: String,
    val steps: Long
)
