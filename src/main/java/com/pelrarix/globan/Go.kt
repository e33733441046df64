/*
 * Stone-color helpers, plus a factory that maps each board variant to its Board subclass of the
 * given size.
 */
package com.pelrarix.globan

val StoneColor.isBlack get() = this == StoneColor.BLACK

/**
 * Any color that is not BLACK flips to BLACK.
 */
val StoneColor.flipped get() = if (this.isBlack) StoneColor.WHITE else StoneColor.BLACK

fun createGoBoard(variant: BoardVariant, size: Int): Board = when (variant) {
    BoardVariant.CLASSIC -> Board(size)
    BoardVariant.TORUS -> TorusBoard(size)
    BoardVariant.MOBIUS -> MobiusBoard(size)
    BoardVariant.RING -> RingBoard(size)
    BoardVariant.KLEIN -> KleinBoard(size)
}
