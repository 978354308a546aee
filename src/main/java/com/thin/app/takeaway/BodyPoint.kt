/*
 * One landmark's image position and confidence, keyed by index in counter frames, and the joint
 * angle the rep counters compare with their thresholds.
 */
package com.thin.app.takeaway

data class BodyPoint(val x: Float, val y: Float, val confidence: Float)

/**
 * The angle at vertex b between the rays to a and c, in degrees from 0 to 180: a straight limb
 * gives 180. A point that coincides with b gives 180, which counts as extended.
 */
fun jointAngle(a: BodyPoint, b: BodyPoint, c: BodyPoint): Double {
    val ax = (a.x - b.x).toDouble()
    val ay = (a.y - b.y).toDouble()
    val cx = (c.x - b.x).toDouble()
    val cy = (c.y - b.y).toDouble()
    val lengths = kotlin.math.hypot(ax, ay) * kotlin.math.hypot(cx, cy)
    if (lengths == 0.0) return 180.0
    return Math.toDegrees(kotlin.math.acos(((ax * cx + ay * cy) / lengths).coerceIn(-1.0, 1.0)))
}
