/*
 * Holds one page of food candidates read by Gson, with the has_more key mapped to hasMore and
 * defaults for any absent field.
 */
package com.thin.app.home

import com.google.gson.annotations.SerializedName

data class RecipeFoodRecommendationPayload(
    val page: Int = 1,
    val limit: Int = 10,
    val total: Int = 0,
    @SerializedName("has_more") val hasMore: Boolean = false,
    val list: List<RecipeFoodCandidatePayload> = emptyList()
)
