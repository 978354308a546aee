/*
 * Builds a new RecipeRepository on every invocation, usable as a function value.
 */
package com.thin.app.home

object RecipeRepositoryFactory : () -> RecipeRepository {
    override fun invoke(): RecipeRepository = RecipeRepository()
}
