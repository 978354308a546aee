/*
 * Gives the two recipe kind strings, "new" and "custom", as shared constants.
 */
package com.thin.app.home

object RecipeKind {
    const val NEW = "new"
    const val CUSTOM = "custom"
}
