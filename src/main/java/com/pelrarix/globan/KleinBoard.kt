package com.pelrarix.globan

class KleinBoard(size: Int) : Board(size) {
    override val boardVariant = BoardVariant.KLEIN

    /**
     * Both edges wrap. For example, with size 5, (-1, 1) resolves to (4, 3).
     */
    override val boardClosures = setOf(BoardClosure.HORIZONTAL, BoardClosure.VERTICAL)

    // Wrapping across the horizontal edge mirrors the row.
    override fun resolveIndices(x: Int, y: Int) =
        (size + x) % size to (size + if (x !in boardRange) size - 1 - y else y) % size
}
