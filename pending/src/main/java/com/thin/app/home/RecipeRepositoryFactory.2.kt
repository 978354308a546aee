/*
 * Invoking the object, as RecipeRepositoryFactory(), builds a new RecipeRepository on every call.
 */
package com.thin.app.home

object RecipeRepositoryFactory {
    operator fun invoke(): RecipeRepository = RecipeRepository()
}
