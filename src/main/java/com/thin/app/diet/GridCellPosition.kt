/*
 * Row and column of one cell in the edit food grid.
 */
package com.thin.app.diet

data class GridCellPosition(val row: Int, val column: Int)
