/*
 * A stone on the board: its color and integer x, y coordinates, which can be given separately or
 * as an (x, y) pair.
 */
package com.pelrarix.globan

data class Stone(val color: StoneColor, val x: Int, val y: Int)
{
    companion object {}

    constructor(color: StoneColor, xy: Pair<Int, Int>): this(color, xy.first, xy.second)

    val isBlack get() = color == StoneColor.BLACK

    fun isColor(c: StoneColor) = color == c

    /**
     * Gives B for black and W for white, so a black stone at 3, 4 prints as B(3, 4).
     */
    override fun toString() = "${if (isBlack) "B" else "W"}($x, $y)"
}
