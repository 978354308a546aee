/*
 * Groups the id-and-position pairs into one request object under "items".
 */
package com.thin.app.home

data class WaterBeverageSortRequest(
    val items: List<WaterBeverageSortItem>
)
