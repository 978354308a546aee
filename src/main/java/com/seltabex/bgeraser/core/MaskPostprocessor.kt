/*
 * Turns a raw segmentation score map, stored row-major as width × height floats, into an alpha
 * matte for one subject. Both select functions rescale the map to 0..1, label 8-connected regions
 * above a core threshold with a breadth-first search, and score each region by nearness to the
 * image centre, area and mean strength to keep one. They then grow that region into weaker
 * neighbouring pixels and map the result to soft alpha. refineSubjectMask is a separate pass that
 * closes small gaps, blurs and re-stretches any mask. All working buffers are allocated per call;
 * the object holds only constants.
 */
package com.seltabex.bgeraser.core

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Resolution-independent postprocessing for segmentation masks.
 * Coordinates are normalized by image size; pixel tolerances scale from the
 * 320px reference so the same crop/feather intent applies across target sizes.
 */
object MaskPostprocessor {

    /**
     * Copies a square 2D mask into one row-major array, so pixel (x, y) lands at y * size + x;
     * mask needs at least size rows of at least size values each.
     */
    fun flatten(mask: Array<FloatArray>, size: Int): FloatArray {
        val out = FloatArray(size * size)
        var i = 0
        for (y in 0 until size) {
            for (x in 0 until size) {
                out[i++] = mask[y][x]
            }
        }
        return out
    }

    /**
     * Keeps model definition wherever it is coherent with a focused center core.
     * Soft alpha from the network is preserved only at mask edges; noisy background
     * islands below the local threshold are rejected deterministically.
     */
    fun selectFocusedSoftComponent(mask: FloatArray, width: Int, height: Int): FloatArray {
        require(mask.size == width * height)
        // An empty mask is returned as the same array, not a copy.
        if (mask.isEmpty()) return mask

        // A flat mask (all values within 1e-6 of each other) cannot be normalised, so the result
        // is fully transparent.
        val normalized = normalize(mask) ?: return FloatArray(mask.size)
        val core = BooleanArray(normalized.size) { normalized[it] >= STRONG_MODEL_CORE_THRESHOLD }
        val labels = IntArray(core.size)
        val queue = IntArray(core.size)
        // Regions smaller than 0.1% of the image cannot win on score; for 320×320 that is 102
        // pixels. The floor of 2 applies to tiny images.
        val minComponentSize = max(2, (core.size * MIN_COMPONENT_RATIO).toInt())
        val centerX = (width - 1) / 2f
        val centerY = (height - 1) / 2f
        // Distance from the centre to a corner, used to scale centroid offsets into 0..1. The
        // floor of 1 keeps it non-zero when an image is one pixel wide or tall.
        val maxDistance = hypot(
            max(centerX, 1f).toDouble(),
            max(centerY, 1f).toDouble(),
        ).toFloat()

        var selectedLabel = 0
        var selectedScore = Float.NEGATIVE_INFINITY
        var largestLabel = 0
        var largestArea = 0
        var nextLabel = 0

        // Labels each 8-connected region of core pixels in turn. A pixel is labelled when it is
        // enqueued, so it enters the queue at most once, and one full-size queue can be reused for
        // every region.
        for (start in core.indices) {
            if (!core[start] || labels[start] != 0) continue
            nextLabel++
            var head = 0
            var tail = 0
            queue[tail++] = start
            labels[start] = nextLabel

            var area = 0
            var sumX = 0f
            var sumY = 0f
            var sumValue = 0f
            while (head < tail) {
                val index = queue[head++]
                val x = index % width
                val y = index / width
                area++
                sumX += x
                sumY += y
                sumValue += normalized[index]

                for (dy in -1..1) {
                    for (dx in -1..1) {
                        if (dx == 0 && dy == 0) continue
                        val nx = x + dx
                        val ny = y + dy
                        if (nx !in 0 until width || ny !in 0 until height) continue
                        val neighbor = ny * width + nx
                        if (!core[neighbor] || labels[neighbor] != 0) continue
                        labels[neighbor] = nextLabel
                        queue[tail++] = neighbor
                    }
                }
            }

            // The largest region is tracked before the size filter, so a fallback exists even when
            // every region is too small to score.
            if (area > largestArea) {
                largestArea = area
                largestLabel = nextLabel
            }
            if (area < minComponentSize) continue

            val centroidX = sumX / area
            val centroidY = sumY / area
            val centralScore = 1f - hypot(
                (centroidX - centerX).toDouble(),
                (centroidY - centerY).toDouble(),
            ).toFloat() / maxDistance
            // Centrality dominates: a region centred exactly, covering 10% of the image with mean
            // 0.8, scores 1 × 0.65 + sqrt(0.1) × 0.25 + 0.8 × 0.10 ≈ 0.81.
            val score = centralScore.coerceIn(0f, 1f) * 0.65f +
                kotlin.math.sqrt(area.toFloat() / normalized.size) * 0.25f +
                sumValue / area * 0.10f
            if (score > selectedScore) {
                selectedScore = score
                selectedLabel = nextLabel
            }
        }

        // If no region passed the size filter, the largest one is used; if there were no core
        // pixels at all, the result is fully transparent.
        if (selectedLabel == 0) selectedLabel = largestLabel
        if (selectedLabel == 0) return FloatArray(mask.size)

        val selected = BooleanArray(labels.size) { labels[it] == selectedLabel }
        // Reuse the queue as the frontier; newly accepted pixels are appended and visited in turn.
        var frontierSize = 0
        for (index in selected.indices) {
            if (selected[index]) queue[frontierSize++] = index
        }
        // Growth has no distance limit here. A pixel joins when it touches the selection, is at
        // least 0.08, and is not a core pixel of another region, so two cores cannot merge through
        // weak pixels.
        var frontierHead = 0
        while (frontierHead < frontierSize) {
            val index = queue[frontierHead++]
            val x = index % width
            val y = index / width
            for (dy in -1..1) {
                for (dx in -1..1) {
                    if (dx == 0 && dy == 0) continue
                    val nx = x + dx
                    val ny = y + dy
                    if (nx !in 0 until width || ny !in 0 until height) continue
                    val neighbor = ny * width + nx
                    val labeledElsewhere = labels[neighbor] != 0 && labels[neighbor] != selectedLabel
                    if (selected[neighbor] || labeledElsewhere || normalized[neighbor] < STRONG_MODEL_SUPPORT_THRESHOLD) continue
                    selected[neighbor] = true
                    queue[frontierSize++] = neighbor
                }
            }
        }

        // Hole filling runs on the grown selection, so background pockets fully surrounded by the
        // subject become opaque.
        val filledHolesAndEnvelope = fillEnclosedHoles(selected, width, height)
        // Pixels whose whole 3×3 block is selected form the opaque interior; only the one-pixel
        // rim and weak grown pixels keep soft alpha.
        val confidentCore = erodeOnePixel(selected, width, height)
        return FloatArray(normalized.size) { index ->
            when {
                (!selected[index] && filledHolesAndEnvelope[index]) || confidentCore[index] -> 1f
                // Rim pixels ramp from 0.08 to 0.28; a value of 0.18 is halfway, so unit 0.5 gives
                // alpha 0.5.
                selected[index] -> smoothStep(STRONG_MODEL_SUPPORT_THRESHOLD, STRONG_MODEL_OPAQUE_THRESHOLD, normalized[index])
                else -> 0f
            }
        }
    }

    /**
     * Image-border pixels are never set, because the loops skip the outer row and column, so any
     * mask touching the frame loses its edge ring from the confident core.
     */
    private fun erodeOnePixel(mask: BooleanArray, width: Int, height: Int): BooleanArray {
        val output = BooleanArray(mask.size)
        for (y in 1 until height - 1) {
            for (x in 1 until width - 1) {
                val index = y * width + x
                if (!mask[index]) continue
                var all = true
                for (dy in -1..1) {
                    for (dx in -1..1) {
                        if (!mask[(y + dy) * width + x + dx]) {
                            all = false
                            break
                        }
                    }
                    if (!all) break
                }
                output[index] = all
            }
        }
        return output
    }

    /**
     * Flood-fills unselected pixels from all four image edges. Anything unselected that the fill
     * cannot reach is an enclosed hole.
     */
    private fun fillEnclosedHoles(mask: BooleanArray, width: Int, height: Int): BooleanArray {
        val outside = BooleanArray(mask.size)
        val queue = IntArray(mask.size)
        var tail = 0

        // Selected pixels stop the fill, and already-visited pixels are skipped, so each pixel is
        // queued at most once and the full-size queue cannot overflow.
        fun enqueue(index: Int) {
            if (mask[index] || outside[index]) return
            outside[index] = true
            queue[tail++] = index
        }

        // Corner pixels are offered twice by the two edge loops; the visited check in enqueue
        // drops the repeat.
        for (x in 0 until width) {
            enqueue(x)
            enqueue((height - 1) * width + x)
        }
        for (y in 0 until height) {
            enqueue(y * width)
            enqueue(y * width + width - 1)
        }

        var head = 0
        while (head < tail) {
            val index = queue[head++]
            val x = index % width
            val y = index / width
            // The fill moves diagonally too, so background escapes through a gap where two
            // selected pixels meet only at a corner, and such a pocket is not filled.
            for (dy in -1..1) {
                for (dx in -1..1) {
                    if (dx == 0 && dy == 0) continue
                    val nx = x + dx
                    val ny = y + dy
                    if (nx in 0 until width && ny in 0 until height) enqueue(ny * width + nx)
                }
            }
        }
        // The result is the original selection plus every enclosed hole.
        return BooleanArray(mask.size) { index -> mask[index] || !outside[index] }
    }

    /**
     * Selects one coherent subject and grows only its local evidence margin.
     * The model's high-confidence core remains authoritative; softer background
     * islands without spatial support stay outside, while hair/holes inside
     * the grown border retain their continuous network confidence, including
     * values below the body threshold.
     */
    fun selectFocusedComponent(
        mask: FloatArray,
        width: Int,
        height: Int,
        supportMask: FloatArray? = null,
    ): FloatArray {
        require(mask.size == width * height)
        require(supportMask == null || supportMask.size == mask.size)
        if (mask.isEmpty()) return mask

        val normalized = normalize(mask) ?: return FloatArray(mask.size)
        // With a support mask, each pixel takes the larger of the model value and 0.8 × the
        // normalised support value. This matte only guides growth and margin alpha; the core
        // threshold still comes from the model alone.
        val alphaMatte = supportMask?.let(::normalize)
            ?.let { matte -> FloatArray(normalized.size) { index -> max(normalized[index], matte[index] * SUPPORT_MASK_WEIGHT) } }
            ?: normalized
        // The Otsu split of the model histogram, clamped to 0.35..0.55, so a very bimodal or very
        // flat map cannot push the core cut to an extreme.
        val threshold = otsuThreshold(normalized).coerceIn(MIN_CORE_THRESHOLD, MAX_CORE_THRESHOLD)
        val core = BooleanArray(normalized.size) { normalized[it] >= threshold }
        val labels = IntArray(core.size)
        val queue = IntArray(core.size)
        val minComponentSize = max(2, (core.size * MIN_COMPONENT_RATIO).toInt())
        val centerX = (width - 1) / 2f
        val centerY = (height - 1) / 2f
        // The focus area is an ellipse with radii of 14% of each side around the centre; for a
        // 320-pixel side that is 44.8 pixels.
        val focusRadiusX = (width * FOCUS_RADIUS_RATIO).coerceAtLeast(1f)
        val focusRadiusY = (height * FOCUS_RADIUS_RATIO).coerceAtLeast(1f)
        val maxDistance = hypot(
            max(centerX, 1f).toDouble(),
            max(centerY, 1f).toDouble(),
        ).toFloat()

        var selectedLabel = 0
        var selectedScore = Float.NEGATIVE_INFINITY
        var borderLabel = 0
        var borderScore = Float.NEGATIVE_INFINITY
        var focusedLabel = 0
        var focusedScore = Float.NEGATIVE_INFINITY
        var focusedBorderLabel = 0
        var focusedBorderScore = Float.NEGATIVE_INFINITY
        var largestLabel = 0
        var largestArea = 0
        var nextLabel = 0

        for (start in core.indices) {
            if (!core[start] || labels[start] != 0) continue
            nextLabel++
            var head = 0
            var tail = 0
            queue[tail++] = start
            labels[start] = nextLabel

            var area = 0
            var touchesBorder = false
            var touchesFocus = false
            var sumX = 0f
            var sumY = 0f
            var sumValue = 0f
            while (head < tail) {
                val index = queue[head++]
                val x = index % width
                val y = index / width
                area++
                sumX += x
                sumY += y
                sumValue += normalized[index]
                // A region counts as touching the border if any of its pixels lies on the
                // outermost row or column.
                touchesBorder = touchesBorder || x == 0 || y == 0 || x == width - 1 || y == height - 1
                val dx = (x - centerX) / focusRadiusX
                val dy = (y - centerY) / focusRadiusY
                // Tests whether this pixel lies inside the focus ellipse. The neighbour loops
                // below declare their own dx and dy, which hide these two values inside the loops.
                touchesFocus = touchesFocus || dx * dx + dy * dy <= 1f

                for (dy in -1..1) {
                    for (dx in -1..1) {
                        if (dx == 0 && dy == 0) continue
                        val nx = x + dx
                        val ny = y + dy
                        if (nx !in 0 until width || ny !in 0 until height) continue
                        val neighbor = ny * width + nx
                        if (!core[neighbor] || labels[neighbor] != 0) continue
                        labels[neighbor] = nextLabel
                        queue[tail++] = neighbor
                    }
                }
            }

            val centroidX = sumX / area
            val centroidY = sumY / area
            val centralScore = 1f - hypot(
                (centroidX - centerX).toDouble(),
                (centroidY - centerY).toDouble(),
            ).toFloat() / maxDistance
            // Weights here are 0.50 centre, 0.30 area, 0.20 strength. A centred region covering
            // 10% of the image with mean 0.8 scores 0.5 + 0.095 + 0.16 ≈ 0.755.
            val score = centralScore.coerceIn(0f, 1f) * 0.50f +
                kotlin.math.sqrt(area.toFloat() / normalized.size) * 0.30f +
                (sumValue / area) * 0.20f
            if (area > largestArea) {
                largestArea = area
                largestLabel = nextLabel
            }
            if (area < minComponentSize) continue
            if (score > selectedScore) {
                selectedScore = score
                selectedLabel = nextLabel
            }
            if (!touchesBorder && score > borderScore) {
                borderScore = score
                borderLabel = nextLabel
            }
            if (touchesFocus && score > focusedScore) {
                focusedScore = score
                focusedLabel = nextLabel
            }
            if (touchesFocus && !touchesBorder && score > focusedBorderScore) {
                focusedBorderScore = score
                focusedBorderLabel = nextLabel
            }
        }

        // Choice order among regions that pass the size filter: reaches the focus ellipse and
        // stays off the border, then reaches the focus ellipse, then stays off the border, then
        // best score. The largest region of any size is the last resort.
        val componentLabel = when {
            focusedBorderLabel != 0 -> focusedBorderLabel
            focusedLabel != 0 -> focusedLabel
            borderLabel != 0 -> borderLabel
            selectedLabel != 0 -> selectedLabel
            largestLabel != 0 -> largestLabel
            else -> 0
        }
        if (componentLabel == 0) return FloatArray(mask.size)

        val selected = BooleanArray(labels.size) { labels[it] == componentLabel }
        // Depth 0 marks the chosen core and -1 marks pixels not yet reached; growth stores the
        // step on which each pixel was first added.
        val supportDepth = IntArray(labels.size) { if (selected[it]) 0 else -1 }
        var minX = width
        var minY = height
        var maxX = -1
        var maxY = -1
        for (index in selected.indices) {
            if (!selected[index]) continue
            val x = index % width
            val y = index / width
            minX = min(minX, x)
            minY = min(minY, y)
            maxX = max(maxX, x)
            maxY = max(maxY, y)
        }
        // The longer side of the chosen region's bounding box sets how far growth may reach.
        val subjectDiameter = max(maxX - minX + 1, maxY - minY + 1)
        // Growth is half the subject size, clamped between 3 and 18% of the longest image side.
        // For a 320-pixel image and a 200-pixel subject, 100 is cut to round(57.6) = 58 steps.
        val growthLimit = max(
            3,
            (max(width, height) * MAX_SUPPORT_GROWTH_IMAGE_RATIO).roundToInt(),
        )
        val growthPixels = (subjectDiameter * SUPPORT_GROWTH_SUBJECT_RATIO).roundToInt()
            .coerceIn(3, growthLimit)
        // Each step dilates by exactly one ring. New pixels go into a copy, so a pixel added
        // during this step does not spread again until the next one. Only pixels whose matte is at
        // least 0.20 can join.
        for (step in 0 until growthPixels) {
            val next = selected.copyOf()
            for (index in selected.indices) {
                if (!selected[index]) continue
                val x = index % width
                val y = index / width
                for (dy in -1..1) {
                    for (dx in -1..1) {
                        if (dx == 0 && dy == 0) continue
                        val nx = x + dx
                        val ny = y + dy
                        if (nx !in 0 until width || ny !in 0 until height) continue
                        val neighbor = ny * width + nx
                        if (!selected[neighbor] && alphaMatte[neighbor] >= SUPPORT_THRESHOLD) {
                            next[neighbor] = true
                            if (supportDepth[neighbor] < 0) supportDepth[neighbor] = step + 1
                        }
                    }
                }
            }
            next.copyInto(selected)
        }

        return FloatArray(normalized.size) { index ->
            when {
                // Pixels outside the grown selection are fully transparent.
                !selected[index] -> 0f
                // Chosen core pixels are all at or above the threshold, so this smoothStep always
                // yields 1.
                labels[index] == componentLabel -> smoothStep(0.10f, threshold, normalized[index])
                else -> {
                    // The floor falls linearly from 0.62 next to the core to 0.44 at the growth
                    // limit. With 58 steps, depth 1 gives about 0.617 and depth 58 gives 0.44.
                    val fractionalRank = (supportDepth[index].coerceAtLeast(1).toFloat() / growthPixels)
                        .coerceIn(0f, 1f)
                    val structuralSupport = SUPPORT_ALPHA_NEAR - fractionalRank *
                        (SUPPORT_ALPHA_NEAR - SUPPORT_ALPHA_FAR)
                    max(structuralSupport, smoothStep(SUPPORT_THRESHOLD, threshold, alphaMatte[index]))
                }
            }
        }
    }

    /**
     * Min-max rescales to 0..1. It returns null for an empty array or a near-constant one, which
     * both callers turn into a transparent mask.
     */
    private fun normalize(values: FloatArray): FloatArray? {
        val min = values.minOrNull() ?: return null
        val max = values.maxOrNull() ?: return null
        val range = max - min
        if (range <= 1e-6f) return null
        return FloatArray(values.size) { index ->
            ((values[index] - min) / range).coerceIn(0f, 1f)
        }
    }

    /**
     * Unlike the select functions, this works on the given values without normalising them first.
     */
    fun refineSubjectMask(mask: FloatArray, width: Int, height: Int): FloatArray {
        require(mask.size == width * height)
        if (mask.isEmpty()) return mask

        // Repair pinholes/small notches before feathering so the visible edge is not
        // merely a blurred staircase.
        val closed = minFilter(
            maxFilter(mask, width, height, CLOSING_RADIUS),
            width,
            height,
            CLOSING_RADIUS,
        )
        // The feather radius scales with the longest side: 4 at 320 pixels, 16 at 1280, and never
        // below 1.
        val longest = max(width, height).toFloat()
        val radius = (longest / 320f * FEATHER_RADIUS_AT_320)
            .roundToInt()
            .coerceAtLeast(1)
        // Two box blurs in a row give a tent-shaped falloff that is smoother than a single box.
        val blurred = boxBlur(boxBlur(closed, width, height, radius), width, height, radius)

        // A linear gain and offset restore a firm interior without exact 0/255 borders,
        // while the blurred alpha above keeps translucent detail.
        return FloatArray(mask.size) { index ->
            (blurred[index] * ALPHA_GAIN - ALPHA_OFFSET).coerceIn(0f, 1f)
        }
    }

    /**
     * Picks the 8-bit bin that maximises between-class variance and returns it as a 0..1 value.
     * Bins are 1/255 wide, so normalised input has 0.0 in bin 0 and 1.0 in bin 255.
     */
    private fun otsuThreshold(values: FloatArray): Float {
        val histogram = IntArray(256)
        for (value in values) histogram[(value * 255f).toInt().coerceIn(0, 255)]++

        val total = values.size.toDouble()
        var totalWeight = 0.0
        for (bin in histogram.indices) totalWeight += bin * histogram[bin].toDouble()

        var backgroundWeight = 0.0
        var backgroundSum = 0.0
        var bestVariance = -1.0
        var bestBin = 0
        // Bins are swept as the upper bound of the background class. Empty leading bins are
        // skipped, and the loop stops once nothing is left for the foreground. Since normalised
        // input fills bins 0 and 255, a split always exists.
        for (bin in histogram.indices) {
            backgroundWeight += histogram[bin]
            if (backgroundWeight == 0.0) continue
            val foregroundWeight = total - backgroundWeight
            if (foregroundWeight == 0.0) break
            backgroundSum += bin * histogram[bin].toDouble()
            val backgroundMean = backgroundSum / backgroundWeight
            val foregroundMean = (totalWeight - backgroundSum) / foregroundWeight
            val meanDelta = backgroundMean - foregroundMean
            // Between-class variance here is weight_b × weight_f × (mean_b − mean_f)², counted in
            // pixels and bin units; only which bin is largest matters.
            val betweenClassVariance = backgroundWeight * foregroundWeight * meanDelta * meanDelta
            if (betweenClassVariance > bestVariance) {
                bestVariance = betweenClassVariance
                bestBin = bin
            }
        }
        return bestBin / 255f
    }

    private fun maxFilter(values: FloatArray, width: Int, height: Int, radius: Int): FloatArray =
        neighbourhoodFilter(values, width, height, radius, findMaximum = true)

    private fun minFilter(values: FloatArray, width: Int, height: Int, radius: Int): FloatArray =
        neighbourhoodFilter(values, width, height, radius, findMaximum = false)

    /**
     * A separable square window of side 2 × radius + 1, taking the max or min along rows and then
     * along columns. The window shrinks at image edges, and it always contains the centre pixel,
     * so the infinite start value never survives.
     */
    private fun neighbourhoodFilter(
        values: FloatArray,
        width: Int,
        height: Int,
        radius: Int,
        findMaximum: Boolean,
    ): FloatArray {
        val horizontal = FloatArray(values.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                var selected = if (findMaximum) Float.NEGATIVE_INFINITY else Float.POSITIVE_INFINITY
                val start = max(0, x - radius)
                val end = min(width - 1, x + radius)
                for (column in start..end) {
                    val value = values[y * width + column]
                    selected = if (findMaximum) max(selected, value) else min(selected, value)
                }
                horizontal[y * width + x] = selected
            }
        }

        val output = FloatArray(values.size)
        for (x in 0 until width) {
            for (y in 0 until height) {
                var selected = if (findMaximum) Float.NEGATIVE_INFINITY else Float.POSITIVE_INFINITY
                val start = max(0, y - radius)
                val end = min(height - 1, y + radius)
                for (row in start..end) {
                    val value = horizontal[row * width + x]
                    selected = if (findMaximum) max(selected, value) else min(selected, value)
                }
                output[y * width + x] = selected
            }
        }
        return output
    }

    /**
     * Each output is the mean of the pixels inside the window, so edge pixels are divided by the
     * smaller count rather than padded with zeros.
     */
    private fun boxBlur(values: FloatArray, width: Int, height: Int, radius: Int): FloatArray {
        // Sliding-window mean, first along rows, then along columns.
        val horizontal = FloatArray(values.size)
        for (y in 0 until height) {
            var sum = 0f
            var count = 0
            // Before the first output, the window for x = 0 is preloaded with columns 0..radius.
            for (x in 0..min(width - 1, radius)) {
                sum += values[y * width + x]
                count++
            }
            // For x > 0, column x + radius enters and column x − radius − 1 leaves, so each row
            // costs one pass regardless of radius.
            for (x in 0 until width) {
                val entering = x + radius
                if (x > 0 && entering < width) {
                    sum += values[y * width + entering]
                    count++
                }
                val leaving = x - radius - 1
                if (leaving >= 0) {
                    sum -= values[y * width + leaving]
                    count--
                }
                horizontal[y * width + x] = sum / count
            }
        }

        val output = FloatArray(values.size)
        for (x in 0 until width) {
            var sum = 0f
            var count = 0
            // The same sliding sum runs down each column of the row-blurred buffer.
            for (y in 0..min(height - 1, radius)) {
                sum += horizontal[y * width + x]
                count++
            }
            for (y in 0 until height) {
                val entering = y + radius
                if (y > 0 && entering < height) {
                    sum += horizontal[entering * width + x]
                    count++
                }
                val leaving = y - radius - 1
                if (leaving >= 0) {
                    sum -= horizontal[leaving * width + x]
                    count--
                }
                output[y * width + x] = sum / count
            }
        }
        return output
    }

    private fun forEachNeighbour(x: Int, y: Int, width: Int, height: Int, action: (Int) -> Unit) {
        for (dy in -1..1) {
            for (dx in -1..1) {
                if (dx == 0 && dy == 0) continue
                val nx = x + dx
                val ny = y + dy
                if (nx in 0 until width && ny in 0 until height) action(ny * width + nx)
            }
        }
    }

    /**
     * A Hermite ramp, 3u² − 2u³ of the clamped position between low and high. At u = 0.25 it gives
     * 0.15625, at u = 0.5 it gives 0.5, and values outside the range give 0 or 1.
     */
    private fun smoothStep(low: Float, high: Float, value: Float): Float {
        val unit = ((value - low) / (high - low)).coerceIn(0f, 1f)
        return unit * unit * (3f - 2f * unit)
    }

    /**
     * Minimum region area as a fraction of all pixels, shared by both select functions.
     */
    private const val MIN_COMPONENT_RATIO = 0.001f
    private const val MIN_CORE_THRESHOLD = 0.35f
    private const val MIN_SOFT_EDGE_STEPS = 3
    private const val MAX_CORE_THRESHOLD = 0.55f
    private const val SOFT_THRESHOLD = 0.10f
    private const val SUPPORT_MASK_WEIGHT = 0.8f
    private const val SUPPORT_GROWTH_SUBJECT_RATIO = 0.50f
    private const val MAX_SUPPORT_GROWTH_IMAGE_RATIO = 0.18f
    private const val SUPPORT_ALPHA_NEAR = 0.62f
    private const val SUPPORT_ALPHA_FAR = 0.44f
    /**
     * Minimum matte value a pixel needs to join the grown margin; it is also the lower end of the
     * margin's alpha ramp.
     */
    private const val SUPPORT_THRESHOLD = 0.20f
    private const val FOCUS_RADIUS_RATIO = 0.14f
    /**
     * The soft variant uses these fixed cuts instead of an Otsu threshold: 0.48 seeds the core,
     * 0.08 allows growth, and 0.28 is where rim alpha reaches 1.
     */
    private const val STRONG_MODEL_CORE_THRESHOLD = 0.48f
    private const val STRONG_MODEL_SUPPORT_THRESHOLD = 0.08f
    private const val STRONG_MODEL_OPAQUE_THRESHOLD = 0.28f

    // Restores most saturation while clearing weak background alpha.
    private const val ALPHA_GAIN = 2.0f
    /**
     * With the gain of 2, a blurred value of 0.5 maps to 0.5 × 2 − 0.2509804 ≈ 0.749; values at or
     * below about 0.125 become 0, and values at or above about 0.625 become 1.
     */
    private const val ALPHA_OFFSET = 0.2509804f
    /**
     * A closing radius of 2 closes gaps up to a 5×5 square before blurring.
     */
    private const val CLOSING_RADIUS = 2

    // Feather radius at the 320px reference; scaled with the longest image side.
    private const val FEATHER_RADIUS_AT_320 = 4f
}
