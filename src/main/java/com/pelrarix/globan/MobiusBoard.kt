/*
 * A board whose left and right edges join with a flip.
 */
package com.pelrarix.globan

class MobiusBoard(size: Int) : Board(size) {

  override val boardVariant = BoardVariant.MOBIUS
  override val boardClosures = setOf(BoardClosure.HORIZONTAL)

  /**
   * For example, with size 9, x=-1 and y=2 resolve to (8,6).
   */
  override fun resolveIndices(x: Int, y: Int): Pair<Int, Int> =
      ((size + x) % size) to (if (x !in boardRange) (size - 1) - y else y)
}
