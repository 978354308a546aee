/*
 * Declares WATER_SHORTCUT_LIMIT, a package-wide constant fixed at five.
 */
package com.thin.app.water

internal const val WATER_SHORTCUT_LIMIT = 5
