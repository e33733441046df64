package com.pelrarix.gl

import com.pelrarix.Angle
import kotlin.math.cos
import kotlin.math.sin

/**
 * A sprite is one textured quad offset by (dx, dy) from its group's centre and turned by its own
 * angle.
 */
data class Sprite(
        val src: SpriteSource,
        val dx: Double = .0, val dy: Double = .0,
        val w: Double = src.srcW.toDouble(), val h: Double = src.srcH.toDouble(),
        val angle: Angle = Angle.zero
) {
    val projectedWidth: Double
    val projectedHeight: Double

    /**
     * The projected size is the axis-aligned box around the rotated quad. Example: w=2, h=1,
     * angle=90° gives projectedWidth 1, projectedHeight 2.
     */
    init {
        val sin = sin(angle.radians)
        val cos = cos(angle.radians)
        val halfW = w / 2
        val halfH = h / 2
        val halfWcos = halfW * cos
        val halfWsin = halfW * sin
        val halfHcos = halfH * cos
        val halfHsin = halfH * sin
        val xs = listOf(halfWcos + halfHsin, halfWcos - halfHsin, -halfWcos - halfHsin, -halfWcos + halfHsin)
        val ys = listOf(halfWsin + halfHcos, halfWsin - halfHcos, -halfWsin - halfHcos, -halfWsin + halfHcos)
        projectedWidth = xs.minmax().run { second - first }
        projectedHeight = ys.minmax().run { second - first }
    }

    override fun toString() = "Sprite(src=$src, dx=${"%.1f~".format(dx)}, dy=${"%.1f~".format(dy)}" +
            ", w=${"%.1f~".format(w)}, h=${"%.1f~".format(h)}" +
            ", angle=$angle)"
}

/**
 * Throws on an empty input; a single element gives (e, e).
 */
fun Iterable<Double>.minmax(): Pair<Double, Double> {
    val iter = iterator()
    if (!iter.hasNext()) throw UnsupportedOperationException("Empty collection can't be minmaxed.")
    var min = iter.next()
    var max = min
    while (iter.hasNext()) {
        val e = iter.next()
        if (min > e) min = e
        if (max < e) max = e
    }
    return min to max
}
