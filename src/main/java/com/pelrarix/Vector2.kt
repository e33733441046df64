package com.pelrarix

/**
 * Dumb geometric vector
 *
 * @property x - X coordinate
 * @property y - Y coordinate
 * @property length is a computed length of vector
 */
data class Vector2(val x: Double = 0.0, val y: Double = 0.0) {

    constructor(x: Number, y: Number) : this(x.toDouble(), y.toDouble())

    /**
     * Fixed at construction; coordinates above about 1e154 make it Infinity.
     */
    val length: Double = Math.sqrt(x * x + y * y)

    // toString as pair(x, y)
    override fun toString(): String = "($x, $y)"
}
