/*
 * Wraps a generated recipe as a no-argument function that makes the guide activity switch to it.
 */
package com.thin.app.guide

import com.thin.app.home.CustomRecipePayload

class CustomRecipeSwitchAction(
    private val activity: GuideActivity,
    private val generatedRecipe: CustomRecipePayload
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        activity.switchToGeneratedCustomRecipe(generatedRecipe, true)
    }
}
