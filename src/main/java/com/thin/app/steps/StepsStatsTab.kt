/*
 * Lists the four time spans that steps statistics can cover.
 */
package com.thin.app.steps

enum class StepsStatsTab { DAY, WEEK, MONTH, YEAR }
