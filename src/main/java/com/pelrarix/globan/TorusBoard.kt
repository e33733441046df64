package com.pelrarix.globan

/** A torus board is a cylinder with top and bottom ends glued */
class TorusBoard(size: Int): Board(size)
{
    override val boardVariant = BoardVariant.TORUS

    override val boardClosures = setOf(BoardClosure.HORIZONTAL, BoardClosure.VERTICAL)

    override fun resolveIndices(x: Int, y: Int): Pair<Int, Int>
    {
        // Adding size first keeps offsets down to -size non-negative: size 9, x -1 gives 8.
        return (size + x) % size to (size + y) % size
    }
}
