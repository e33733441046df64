/*
 * Grid coordinate that neighbour lookup collects into sets. Equality and hash use only x and y, so
 * (2, 3) hashes to 65.
 */
package com.pelrarix.globan

data class BoardPlace(val x: Int, val y: Int) {
    constructor(xy: Pair<Int, Int>) : this(xy.first, xy.second)

    override fun toString(): String = "($x, $y)"
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is BoardPlace -> x == other.x && y == other.y
            else -> false
        }
    }

    override fun hashCode(): Int {
        return x * 31 + y
    }
}
