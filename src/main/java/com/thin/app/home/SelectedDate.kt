package com.thin.app.home

// Passes the selected date through; the Int argument is ignored.
private suspend fun selectedDateOf(date: String, index: Int): String = date
