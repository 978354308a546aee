/*
 * A factory function that returns a fresh RecipeRepository on each invocation.
 */
package com.thin.app.guide

import com.thin.app.home.RecipeRepository

object RecipeRepositoryProvider : () -> RecipeRepository {
    override fun invoke(): RecipeRepository = RecipeRepository()
}
