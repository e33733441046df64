/*
 * A board whose columns wrap around horizontally into a ring.
 */
package com.pelrarix.globan

class RingBoard(size: Int) : Board(size) {

    override val boardVariant = BoardVariant.RING
    override val boardClosures = setOf(BoardClosure.HORIZONTAL)

    /**
     * Adding size first keeps a negative x in range: with size 9, x = -1 maps to 8.
     */
    override fun resolveIndices(x: Int, y: Int): Pair<Int, Int> =
        (((x + size) % size) to y)
}
