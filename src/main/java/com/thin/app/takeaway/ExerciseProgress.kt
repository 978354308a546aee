/*
 * The result of each update: the count so far, hint text, and whether landmarks were tracked.
 */
package com.thin.app.takeaway

data class ExerciseProgress(val count: Int, val hint: String, val tracked: Boolean)
