/*
 * Animates food bitmaps that rain into a rectangular tray under gravity, plus a separate bouncing
 * drop of bitmaps onto image views elsewhere on screen. onDraw is the frame loop: it advances cell
 * drops, then moves tray pieces, pushes overlapping pieces apart, clamps them into the tray, draws
 * everything, and schedules the next frame while the view is active and something is still moving.
 * setTray must supply non-empty bounds before addFood adds anything, and setActive(true) starts
 * the loop. setTilt nudges landed pieces and wakes a settled tray, and taps on a piece run that
 * piece's click callback.
 */
package com.thin.app.diet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random

class FoodCalendarRainView(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * x and y are the piece's centre in view pixels, velocities are in pixels per second, angle is
     * in degrees and spin in degrees per second. enteredTray becomes true once the centre reaches
     * the tray top and never goes back to false; from then on the piece is clipped to the tray and
     * clamped inside it.
     */
    private data class Piece(
        val bitmap: Bitmap,
        val click: () -> Unit,
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        val size: Float,
        var angle: Float,
        var spin: Float,
        var enteredTray: Boolean = false
    )

    /**
     * elapsed starts negative to delay the drop. offsetY is the vertical distance from the cell
     * centre, negative while above it. bounced records the first contact with the cell.
     */
    private data class CellDrop(
        val bitmap: Bitmap,
        val target: ImageView,
        val onLanded: () -> Unit,
        var elapsed: Float,
        var offsetY: Float,
        var velocityY: Float = 0f,
        var bounced: Boolean = false
    )

    private val pieces = mutableListOf<Piece>()
    private val cellDrops = mutableListOf<CellDrop>()
    /**
     * Reused buffers for getLocationOnScreen, shared by dropIntoCell and drawCellDrops, so neither
     * needs a new array each frame.
     */
    private val overlayLocation = IntArray(2)
    private val cellLocation = IntArray(2)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val tray = RectF()
    private var active = false
    /**
     * Zero means the next frame uses a time step of 0, so a resumed loop does not jump by the
     * paused time.
     */
    private var lastFrame = 0L
    private var horizontalTilt = 0f
    private var forwardTilt = 0f
    /**
     * While true, onDraw skips all tray physics and only draws. addFood, setTilt, a resize in setTray
     * and clear set it back to false.
     */
    private var traySleeping = false
    private var settlingTime = 0f
    private var pressed: Piece? = null
    private var downX = 0f
    private var downY = 0f

    /**
     * When both the old and new bounds are non-empty, landed pieces are shifted by the movement of
     * the tray's top-left corner, so they stay in the same place relative to the tray. For
     * example, left moving from 10 to 30 takes a landed piece at x 50 to 70. Pieces still falling
     * keep their view position, and a resize is handled by the next frame's clamp.
     */
    fun setTray(bounds: RectF) {
        if (tray == bounds) return
        if (!tray.isEmpty && !bounds.isEmpty) {
            val deltaX = bounds.left - tray.left
            val deltaY = bounds.top - tray.top
            pieces.forEach {
                if (it.enteredTray) {
                    it.x += deltaX
                    it.y += deltaY
                }
            }
        }
        // A resize wakes a sleeping tray, so that the next frame's clamp runs.
        if (bounds.width() != tray.width() || bounds.height() != tray.height()) {
            traySleeping = false
            settlingTime = 0f
        }
        tray.set(bounds)
        invalidate()
    }

    fun setActive(value: Boolean) {
        active = value
        lastFrame = 0L
        if (value) postInvalidateOnAnimation()
    }

    /**
     * Both axes are clamped to ±5, and a change smaller than 0.35 on both axes is ignored.
     * Otherwise the difference from the previous tilt pushes each landed piece. For example, going
     * from (0,0) to (2,0) adds 90 dp/s to vx, sets vy to -76 dp/s and adds 48 to spin.
     */
    fun setTilt(horizontal: Float, forward: Float) {
        val nextHorizontal = horizontal.coerceIn(-MAX_TILT, MAX_TILT)
        val nextForward = forward.coerceIn(-MAX_TILT, MAX_TILT)
        val blendedHorizontal = nextHorizontal - horizontalTilt
        val blendedForward = nextForward - forwardTilt
        if (abs(blendedHorizontal) < 0.35f && abs(blendedForward) < 0.35f) return

        horizontalTilt = nextHorizontal
        forwardTilt = nextForward
        val scale = resources.displayMetrics.density
        pieces.forEach { piece ->
            if (!piece.enteredTray) return@forEach
            piece.vx += blendedHorizontal * TILT_SIDE_GRAVITY * scale
            // Only pieces that are not already rising get an upward kick, so repeated tilts do not
            // stack upward speed beyond 280 dp/s.
            if (piece.vy >= 0f) {
                piece.vy = -min(
                    abs(blendedHorizontal) * TILT_KICK + abs(blendedForward) * TILT_LIFT,
                    MAX_TILT_KICK
                ) * scale
            }
            piece.spin = (piece.spin + (blendedHorizontal + blendedForward) * 24f).coerceIn(-140f, 140f)
        }
        traySleeping = false
        settlingTime = 0f
        if (active) postInvalidateOnAnimation()
    }

    fun clear() {
        pieces.clear()
        cellDrops.clear()
        pressed = null
        lastFrame = 0L
        traySleeping = false
        settlingTime = 0f
        invalidate()
    }

    /**
     * Hides the target at once and waits for a post on the target so its layout has been measured.
     * The drop starts one cell height above this overlay's top. Its delay is (order % 7) × 0.055
     * s, so order 9 waits 0.11 s, and the delay pattern repeats every 7 orders.
     */
    fun dropIntoCell(bitmap: Bitmap, target: ImageView, order: Int, onLanded: () -> Unit) {
        target.alpha = 0f
        val overlayParent = this
        target.post {
            if (!target.isAttachedToWindow || !overlayParent.isAttachedToWindow) return@post
            overlayParent.getLocationOnScreen(overlayLocation)
            target.getLocationOnScreen(cellLocation)
            val finalY = cellLocation[1] - overlayLocation[1] + target.height / 2f
            cellDrops.add(
                CellDrop(
                    bitmap = bitmap,
                    target = target,
                    onLanded = onLanded,
                    elapsed = -(order % 7) * CELL_DROP_STAGGER,
                    offsetY = -finalY - target.height.toFloat()
                )
            )
            if (active) postInvalidateOnAnimation()
        }
    }

    /**
     * Does nothing until the tray has width. The count is clamped to 5..14 and the tray width is
     * shared among that many pieces, scaled by 1.6 and clamped to 36–68 dp. With a 300 dp tray, a
     * count of 3 gives 300/5×1.6 = 96, clamped to 68 dp, and a count of 20 gives about 34, raised
     * to 36 dp.
     */
    fun addFood(bitmap: Bitmap, count: Int, click: () -> Unit) {
        if (tray.width() <= 0f) return
        traySleeping = false
        settlingTime = 0f
        val density = resources.displayMetrics.density
        val visibleItems = count.coerceAtLeast(5).coerceAtMost(14)
        val preferredSize = (tray.width() / visibleItems) * PIECE_SPACING_FACTOR
        val size = preferredSize.coerceIn(36f * density, 68f * density)
        // Spawns above the view top, up to 0.8 of the view height higher, at a random x inside the
        // tray, with a small random drift, tilt and spin.
        pieces.add(
            Piece(
                bitmap = bitmap,
                click = click,
                x = tray.left + size / 2 + Random.nextFloat() *
                    (tray.width() - size).coerceAtLeast(1f),
                y = -size - Random.nextFloat() * height * 0.8f,
                vx = Random.nextFloat() * 60 - 30,
                vy = 0f,
                size = size,
                angle = Random.nextFloat() * 40 - 20,
                spin = Random.nextFloat() * 80 - 40
            )
        )
        if (active) postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = System.nanoTime()
        // The time step is capped at 25 ms, so a long gap between frames cannot move a piece far
        // in one step.
        val dt = if (lastFrame == 0L) 0f else ((now - lastFrame) / 1_000_000_000f).coerceAtMost(0.025f)
        lastFrame = now
        val scale = resources.displayMetrics.density
        // When inactive, drops are still drawn but frozen in place because they get a time step of
        // 0.
        drawCellDrops(canvas, if (active) dt else 0f, scale)

        if (active && !tray.isEmpty && !traySleeping) {
            pieces.forEach { piece ->
                val radius = piece.size / 2
                piece.vx += horizontalTilt * TILT_HORIZONTAL * scale * dt
                // Forward tilt changes gravity: a tilt of 5 adds 550 to the base 950, both in
                // dp/s².
                piece.vy += (GRAVITY + forwardTilt * TILT_VERTICAL) * scale * dt
                piece.x += piece.vx * dt
                piece.y += piece.vy * dt
                piece.angle += piece.spin * dt
                if (piece.y >= tray.top) piece.enteredTray = true
                // The side walls apply to falling pieces too, and each wall hit keeps 45% of the
                // horizontal speed.
                if (piece.x < tray.left + radius) {
                    piece.x = tray.left + radius
                    piece.vx = abs(piece.vx) * 0.45f
                }
                if (piece.x > tray.right - radius) {
                    piece.x = tray.right - radius
                    piece.vx = -abs(piece.vx) * 0.45f
                }
                // A landing faster than 60 dp/s bounces back at 38% speed, so 200 dp/s becomes -76
                // dp/s; anything slower stops dead.
                if (piece.y > tray.bottom - radius) {
                    piece.y = tray.bottom - radius
                    piece.vy = if (abs(piece.vy) > 60 * scale) -piece.vy * 0.38f else 0f
                    piece.vx *= 0.97f
                    piece.spin *= 0.9f
                }
            }

            // Push overlapping pieces inside the tray apart and damp their approach speed.
            repeat(2) {
                // Every pair is checked, so the cost grows with the square of the piece count.
                // This overlap pass runs twice per frame.
                for (i in pieces.indices) {
                    for (j in i + 1 until pieces.size) {
                        val first = pieces[i]
                        val second = pieces[j]
                        // Pieces still above the tray top pass through each other.
                        if (first.y < tray.top || second.y < tray.top) continue
                        val dx = second.x - first.x
                        val dy = second.y - first.y
                        val distance = sqrt(dx * dx + dy * dy).coerceAtLeast(0.01f)
                        // The allowed overlap grows as the tray fills. Two 60 px pieces must stay
                        // 45.6 px apart when there are 12 or fewer pieces, but only 26.4 px apart
                        // above 30.
                        val spacingFactor = when {
                            pieces.size <= 12 -> PIECE_COLLISION_FACTOR
                            pieces.size <= 30 -> 0.30f
                            else -> MAX_PIECE_COLLISION_FACTOR
                        }
                        val minimum = (first.size + second.size) * spacingFactor
                        if (distance >= minimum) continue
                        // Pieces with coincident centres are pushed apart along x, since their
                        // direction would otherwise be undefined.
                        val normalX = if (distance <= 0.01f) 1f else dx / distance
                        val normalY = dy / distance
                        val push = (minimum - distance) / 2
                        first.x -= normalX * push
                        first.y -= normalY * push
                        second.x += normalX * push
                        second.y += normalY * push
                        val relativeVelocity =
                            (second.vx - first.vx) * normalX + (second.vy - first.vy) * normalY
                        // A negative relative speed means the pieces are approaching, and 60% of
                        // that approach speed is cancelled between them.
                        if (relativeVelocity < 0f) {
                            val impulseX = normalX * relativeVelocity * 0.6f
                            val impulseY = relativeVelocity * normalY * 0.6f
                            first.vx += impulseX
                            first.vy += impulseY
                            second.vx -= impulseX
                            second.vy -= impulseY
                        }
                    }
                }
            }

            // The final clamp keeps landed pieces inside the tray. Velocity is zeroed on any axis
            // that had to be clamped. The damping is applied per frame, not per second.
            pieces.filter { it.enteredTray }.forEach { piece ->
                val radius = piece.size / 2
                val minX = tray.left + radius
                val maxX = (tray.right - radius).coerceAtLeast(minX)
                val minY = tray.top + radius
                val maxY = (tray.bottom - radius).coerceAtLeast(minY)
                if (piece.x < minX || piece.x > maxX) piece.vx = 0f
                if (piece.y < minY || piece.y > maxY) piece.vy = 0f
                piece.x = piece.x.coerceIn(minX, maxX)
                piece.y = piece.y.coerceIn(minY, maxY)
                piece.vx *= 0.94f
                piece.spin *= 0.9f
            }

            // Once every piece has landed, freeze the tray after a short settling period.
            if (pieces.isNotEmpty() && pieces.all { it.enteredTray }) {
                // The settling time is reset by addFood, setTilt, a resize in setTray and clear,
                // not here. After 1.8 s of every piece being inside, all motion is zeroed and the
                // frame loop stops.
                settlingTime += dt
                if (settlingTime >= SETTLE_SECONDS) {
                    pieces.forEach {
                        it.vx = 0f
                        it.vy = 0f
                        it.spin = 0f
                    }
                    traySleeping = true
                }
            }
        }

        // Each bitmap is fitted inside a square of the piece size, keeping its aspect ratio. A
        // 200×100 bitmap at size 60 draws as 60×30.
        pieces.forEach { piece ->
            val imageRatio = piece.bitmap.width.toFloat() / piece.bitmap.height.coerceAtLeast(1).toFloat()
            val drawWidth = if (imageRatio >= 1f) piece.size else piece.size * imageRatio
            val drawHeight = if (imageRatio >= 1f) piece.size / imageRatio else piece.size
            canvas.save()
            if (piece.enteredTray) canvas.clipRect(tray)
            canvas.rotate(piece.angle, piece.x, piece.y)
            canvas.drawBitmap(
                piece.bitmap,
                null,
                RectF(
                    piece.x - drawWidth / 2,
                    piece.y - drawHeight / 2,
                    piece.x + drawWidth / 2,
                    piece.y + drawHeight / 2
                ),
                paint
            )
            canvas.restore()
        }
        // A new frame is requested only while active and either the tray is still moving or drops
        // remain. Otherwise drawing happens only on explicit invalidates.
        if (active && ((pieces.isNotEmpty() && !traySleeping) || cellDrops.isNotEmpty())) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * The cell position is read again each frame, so a drop follows its target if it scrolls.
     * Targets that have been detached are discarded, and drops still in their delay are neither
     * moved nor drawn.
     */
    private fun drawCellDrops(canvas: Canvas, dt: Float, scale: Float) {
        getLocationOnScreen(overlayLocation)
        val iterator = cellDrops.iterator()
        while (iterator.hasNext()) {
            val drop = iterator.next()
            if (!drop.target.isAttachedToWindow) {
                iterator.remove()
                continue
            }
            drop.elapsed += dt
            if (drop.elapsed < 0f) continue
            drop.target.getLocationOnScreen(cellLocation)
            val centerX = cellLocation[0] - overlayLocation[0] + drop.target.width / 2f
            val centerY = cellLocation[1] - overlayLocation[1] + drop.target.height / 2f
            drop.velocityY += DROP_GRAVITY * scale * dt
            drop.offsetY += drop.velocityY * dt
            // The first contact bounces the bitmap up at 150 dp/s. The second contact reveals the
            // real view, runs onLanded and removes the drop; its bitmap is still drawn once more
            // in this frame.
            if (drop.offsetY >= 0f) {
                drop.offsetY = 0f
                if (!drop.bounced) {
                    drop.bounced = true
                    drop.velocityY = -DROP_BOUNCE * scale
                } else {
                    drop.target.alpha = 1f
                    drop.onLanded()
                    iterator.remove()
                }
            }
            // Scales the bitmap to fit inside the cell, keeping its aspect ratio.
            val scaleFactor = minOf(
                drop.target.width.toFloat() / drop.bitmap.width,
                drop.target.height.toFloat() / drop.bitmap.height
            )
            val width = drop.bitmap.width * scaleFactor
            val height = drop.bitmap.height * scaleFactor
            // Before the bounce, the bitmap leans back up to 12°, easing to upright as it nears
            // the cell. An offset of -125 dp gives -6°.
            val tilt = if (drop.bounced) 0f else {
                (drop.offsetY / (DROP_TILT_VELOCITY * scale)).coerceIn(-1f, 0f) * DROP_TILT_ANGLE
            }
            canvas.save()
            canvas.rotate(tilt, centerX, centerY + drop.offsetY)
            canvas.drawBitmap(
                drop.bitmap,
                null,
                RectF(
                    centerX - width / 2,
                    centerY + drop.offsetY - height / 2,
                    centerX + width / 2,
                    centerY + drop.offsetY + height / 2
                ),
                paint
            )
            canvas.restore()
        }
    }

    /**
     * A touch is consumed only when it starts on a piece, so touches elsewhere reach views
     * underneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Searches from the end of the list, the last piece drawn, so the topmost
                // overlapping piece wins. Hit areas are squares of the piece size.
                pressed = pieces.asReversed().firstOrNull {
                    abs(event.x - it.x) < it.size / 2 && abs(event.y - it.y) < it.size / 2
                }
                downX = event.x
                downY = event.y
                return pressed != null
            }
            MotionEvent.ACTION_UP -> {
                val target = pressed
                pressed = null
                // Counts as a tap only if the finger's total horizontal plus vertical movement
                // stays under 16 dp.
                if (target != null &&
                    abs(event.x - downX) + abs(event.y - downY) < 16 * resources.displayMetrics.density
                ) {
                    performClick()
                    target.click()
                }
                return target != null
            }
            MotionEvent.ACTION_CANCEL -> {
                pressed = null
                return true
            }
        }
        return pressed != null
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Stops the frame loop so no further animation frames are requested after detach.
     */
    override fun onDetachedFromWindow() {
        setActive(false)
        super.onDetachedFromWindow()
    }

    /**
     * Speeds are in dp per second and accelerations in dp per second squared, both multiplied by
     * density where they are used. Angles are in degrees and times in seconds. The TILT constants
     * are multiplied by the clamped tilt values.
     */
    companion object {
        private const val GRAVITY = 950f
        private const val MAX_TILT = 5f
        private const val TILT_SIDE_GRAVITY = 45f
        private const val TILT_LIFT = 105f
        private const val TILT_KICK = 38f
        private const val TILT_HORIZONTAL = 140f
        private const val TILT_VERTICAL = 110f
        private const val MAX_TILT_KICK = 280f
        private const val PIECE_COLLISION_FACTOR = 0.38f
        private const val MAX_PIECE_COLLISION_FACTOR = 0.22f
        private const val PIECE_SPACING_FACTOR = 1.6f
        private const val DROP_GRAVITY = 2300f
        private const val DROP_BOUNCE = 150f
        private const val DROP_TILT_ANGLE = 12f
        private const val DROP_TILT_VELOCITY = 250f
        private const val CELL_DROP_STAGGER = 0.055f
        private const val SETTLE_SECONDS = 1.8f
    }
}
