/*
 * Holds resource ids and the allowed min and max for one target input.
 */
package com.thin.app.mine

data class TargetInputConfig(
    val titleRes: Int,
    val hintRes: Int,
    val invalidRes: Int,
    val unitRes: Int,
    val min: Int,
    val max: Int,
)
