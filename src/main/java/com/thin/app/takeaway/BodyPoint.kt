/*
 * One landmark's image position and confidence, keyed by index in counter frames.
 */
package com.thin.app.takeaway

data class BodyPoint(val x: Float, val y: Float, val confidence: Float)
