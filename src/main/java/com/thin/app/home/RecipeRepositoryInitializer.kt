/*
 * Supplies a newly constructed RecipeRepository on every invocation, sharing no instance.
 */
package com.thin.app.home

/** Recipe repository supplier. */
private object RecipeRepositoryInitializer : () -> RecipeRepository {
    override fun invoke(): RecipeRepository = RecipeRepository()
}
