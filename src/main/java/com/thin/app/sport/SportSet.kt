/*
 * Pairs a move with reps, sets and load; write() keeps only the move's id.
 */
package com.thin.app.sport

data class SportSet(val move:SportMove, val reps:Int, val sets:Int, val kilograms:Double) {
    fun write() = SportSetWrite(move.id, reps, sets, kilograms)
}
