/*
 * Lists the time spans the weight screen can be viewed by.
 */
package com.thin.app.weight

enum class WeightTab { DAY, WEEK, MONTH, YEAR }
