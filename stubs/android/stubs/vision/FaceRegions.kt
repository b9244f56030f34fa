// Shared by the stand-ins for the VisionLabs face engine (ru.visionlab...WrapperJNI) and the
// com.mv.engine face detector / liveness engine: finds the "faces" of a picture as the separate
// regions that differ from its background (the corners' colour), on a down-scaled grid.
package stubs.vision

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Reads a pixel as 0xRRGGBB. */
fun interface PixelSource {
    fun rgb(x: Int, y: Int): Int
}

/** A region in pixel coordinates; [cells] is its size on the grid (used to rank regions). */
class Region(val x: Int, val y: Int, val width: Int, val height: Int, val cells: Int, val fill: Float)

object FaceRegions {
    private const val GRID = 64          // cells on the long side of the picture
    private const val THRESHOLD = 60     // |dr|+|dg|+|db| that sets a colour apart from the background
    private const val MIN_CELLS = 3      // smaller spots are noise

    /** RGBA_8888 bytes (as Bitmap.copyPixelsToBuffer writes them), row stride = size / height. */
    fun rgba(data: ByteArray, width: Int, height: Int): PixelSource {
        require(width > 0 && height > 0 && data.size >= width * height * 4) { "not an RGBA image of ${width}x$height" }
        val stride = data.size / height
        return PixelSource { x, y ->
            val i = y * stride + x * 4
            (data[i].toInt() and 255 shl 16) or (data[i + 1].toInt() and 255 shl 8) or (data[i + 2].toInt() and 255)
        }
    }

    /** NV21 bytes (Y plane, then interleaved V/U at half resolution), BT.601 to RGB. */
    fun nv21(data: ByteArray, width: Int, height: Int): PixelSource {
        require(width > 0 && height > 0 && data.size >= width * height * 3 / 2) { "not an NV21 image of ${width}x$height" }
        return PixelSource { x, y ->
            val yy = (data[y * width + x].toInt() and 255).toFloat()
            val c = width * height + (y / 2) * width + (x and 1.inv())
            val v = (data[c].toInt() and 255) - 128f
            val u = (data[c + 1].toInt() and 255) - 128f
            val r = clamp(yy + 1.402f * v)
            val g = clamp(yy - 0.344f * u - 0.714f * v)
            val b = clamp(yy + 1.772f * u)
            (r shl 16) or (g shl 8) or b
        }
    }

    /** The regions that differ from the background, largest first. */
    fun find(src: PixelSource, width: Int, height: Int): List<Region> {
        val cell = max(1, (max(width, height) + GRID - 1) / GRID)
        val gw = (width + cell - 1) / cell
        val gh = (height + cell - 1) / cell
        val grid = IntArray(gw * gh) { average(src, (it % gw) * cell, (it / gw) * cell, cell, cell, width, height) }
        val bg = background(grid[0], grid[gw - 1], grid[(gh - 1) * gw], grid[gh * gw - 1])
        val fg = BooleanArray(grid.size) { distance(grid[it], bg) > THRESHOLD }

        val seen = BooleanArray(grid.size)
        val regions = ArrayList<Region>()
        val stack = IntArray(grid.size)
        for (start in grid.indices) {
            if (!fg[start] || seen[start]) continue
            // flood fill one 4-connected component of foreground cells
            var top = 0
            stack[top++] = start
            seen[start] = true
            val members = ArrayList<Int>()
            while (top > 0) {
                val c = stack[--top]
                members.add(c)
                val cx = c % gw
                val cy = c / gw
                for (n in intArrayOf(if (cx > 0) c - 1 else -1, if (cx < gw - 1) c + 1 else -1,
                        if (cy > 0) c - gw else -1, if (cy < gh - 1) c + gw else -1)) {
                    if (n >= 0 && fg[n] && !seen[n]) {
                        seen[n] = true
                        stack[top++] = n
                    }
                }
            }
            if (members.size >= MIN_CELLS) refine(src, width, height, cell, gw, gh, members, bg)?.let { regions.add(it) }
        }
        return regions.sortedByDescending { it.cells }
    }

    /**
     * Average colours of an n x n grid laid over the given box of a width x height picture, row by
     * row (n*n values 0xRRGGBB); the parts of the box outside the picture count as black.
     */
    fun sample(src: PixelSource, width: Int, height: Int, x: Int, y: Int, w: Int, h: Int, n: Int): IntArray =
        IntArray(n * n) {
            val x0 = x + (it % n) * w / n
            val y0 = y + (it / n) * h / n
            val x1 = x + (it % n + 1) * w / n
            val y1 = y + (it / n + 1) * h / n
            average(src, x0, y0, max(1, x1 - x0), max(1, y1 - y0), width, height)
        }

    /**
     * Pixel-exact bounds: the foreground pixels inside the component's cells and the cells next to
     * them, so that the same picture at another scale gives the same box.
     */
    private fun refine(src: PixelSource, width: Int, height: Int, cell: Int, gw: Int, gh: Int,
                       members: List<Int>, bg: Int): Region? {
        val near = HashSet<Int>()
        for (c in members) {
            val cx = c % gw
            val cy = c / gw
            for (dy in -1..1) for (dx in -1..1) {
                val nx = cx + dx
                val ny = cy + dy
                if (nx in 0 until gw && ny in 0 until gh) near.add(ny * gw + nx)
            }
        }
        var l = width
        var t = height
        var r = -1
        var b = -1
        for (c in near) {
            val x0 = (c % gw) * cell
            val y0 = (c / gw) * cell
            for (py in y0 until min(height, y0 + cell)) for (px in x0 until min(width, x0 + cell)) {
                if (distance(src.rgb(px, py), bg) > THRESHOLD) {
                    if (px < l) l = px
                    if (px > r) r = px
                    if (py < t) t = py
                    if (py > b) b = py
                }
            }
        }
        if (r < 0) return null
        val w = r - l + 1
        val h = b - t + 1
        val boxCells = max(1, ((w + cell - 1) / cell) * ((h + cell - 1) / cell))
        return Region(l, t, w, h, members.size, min(1f, members.size.toFloat() / boxCells))
    }

    private fun average(src: PixelSource, x: Int, y: Int, w: Int, h: Int, maxX: Int, maxY: Int): Int {
        var r = 0L
        var g = 0L
        var b = 0L
        var n = 0
        for (py in max(0, y) until min(y + h, maxY)) for (px in max(0, x) until min(x + w, maxX)) {
            val c = src.rgb(px, py)
            r += c shr 16 and 255
            g += c shr 8 and 255
            b += c and 255
            n++
        }
        if (n == 0) return 0
        return ((r / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
    }

    /** Per channel, the median of the four corners (so one corner covered by a face does not count). */
    private fun background(vararg corners: Int): Int {
        var out = 0
        for (shift in intArrayOf(16, 8, 0)) {
            val v = corners.map { it shr shift and 255 }.sorted()
            out = out or ((v[1] + v[2]) / 2 shl shift)
        }
        return out
    }

    fun distance(a: Int, b: Int): Int =
        abs((a shr 16 and 255) - (b shr 16 and 255)) + abs((a shr 8 and 255) - (b shr 8 and 255)) + abs((a and 255) - (b and 255))

    private fun clamp(v: Float): Int = if (v < 0f) 0 else if (v > 255f) 255 else v.toInt()
}
