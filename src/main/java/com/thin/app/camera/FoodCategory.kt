/*
 * One row of the catalog's category list: the type code sent with food queries and its name.
 */
package com.thin.app.camera

data class FoodCategory(
    val code: String,
    val name: String,
)
