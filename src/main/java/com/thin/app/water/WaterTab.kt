/*
 * Declares three fixed values, DAY, WEEK and MONTH, in that order.
 */
package com.thin.app.water

enum class WaterTab { DAY, WEEK, MONTH }
