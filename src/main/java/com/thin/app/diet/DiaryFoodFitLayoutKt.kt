/*
 * Pure helpers for the fit layout: the column count it may use, and each child's row and column.
 */
@file:JvmName("DiaryFoodFitLayoutKt")

package com.thin.app.diet

/** At least two columns, and never fewer than [current]. */
fun safeGridColumnCount(requested: Int, current: Int): Int =
    maxOf(2, maxOf(requested, current))

/**
 * Row-major grid cell for the child at [index] when laid out in [columns] columns.
 */
fun gridCellPosition(index: Int, columns: Int): GridCellPosition {
    // Example: index 7 with 3 columns gives row 2, column 1.
    require(index >= 0) { "index must be non-negative" }
    require(columns > 0) { "columns must be positive" }
    return GridCellPosition(index / columns, index % columns)
}
