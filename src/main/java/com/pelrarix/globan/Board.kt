/*
 * Holds a square grid of stones, with per-place board and stone markers, all indexed [x][y].
 * Neighbour lookup takes the four orthogonal offsets, passes each through resolveIndices so
 * subclasses can wrap coordinates across closed edges, and drops any that are still off the board.
 * getNeighboursOfColor then gathers the stones of one color at those places into a StoneGroup.
 */
package com.pelrarix.globan

open class Board(val size: Int) {
    open val boardVariant = BoardVariant.CLASSIC
    open val boardClosures: Set<BoardClosure> = setOf()
    val hasHorizontalClosure: Boolean
        get() = boardClosures.contains(BoardClosure.HORIZONTAL)
    val hasVerticalClosure: Boolean
        get() = boardClosures.contains(BoardClosure.VERTICAL)

    val boardRange = 0..<size
    val neighbourDiffs = listOf(-1 to 0, 0 to -1, 1 to 0, 0 to 1)
    val stones = Array<Array<Stone?>>(size) { arrayOfNulls<Stone?>(size) }
    val boardMarkers = Array<Array<BoardMarker?>>(size) { arrayOfNulls<BoardMarker?>(size) }
    val stoneMarkers = Array<Array<StoneMarker?>>(size) { arrayOfNulls<StoneMarker?>(size) }

    fun add(stone: Stone) {
        // Overwrites any stone already at that place; an index outside 0..<size throws.
        stones[stone.x][stone.y] = stone
    }

    fun remove(stone: Stone) {
        stones[stone.x][stone.y] = null
    }

    open fun resolveIndices(x: Int, y: Int): Pair<Int, Int> = x to y
    /**
     * Wraps an index one step out of range: with size 9, -1 becomes 8 and 9 becomes 0.
     */
    protected fun boardSized(i: Int) = (size + i) % size

    fun isOccupied(x: Int, y: Int) = stones[x][y] != null
    fun isOnBoard(x: Int, y: Int) = boardRange.contains(x) && boardRange.contains(y)

    fun getNeighbourPlaces(x: Int, y: Int) = neighbourDiffs
        .map { (dx, dy) -> BoardPlace(resolveIndices(x + dx, y + dy)) }
        .filter { (_x, _y) -> isOnBoard(_x, _y) }
        .toSet()

    fun getNeighboursOfColor(x: Int, y: Int, c: StoneColor) = getNeighbourPlaces(x, y)
        .map { stones[it.x][it.y] }
        .filterNotNull()
        .filter { it.isColor(c) }
        .let { StoneGroup(it) }

    fun getNeighboursOfStone(stone: Stone) = getNeighboursOfColor(stone.x, stone.y, stone.color)
}
