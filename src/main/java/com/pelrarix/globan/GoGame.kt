/*
 * Keeps the state of a Go game on a Board built for a chosen BoardVariant, applies stone
 * placements, passes and undos, and scores the final position. Each placement passes canPutStone,
 * goes on the board, captures enemy groups left without liberties through findDeadNeighbors and
 * removeDeadStones, and is logged as a Move.Put holding those groups so undoMove can put them
 * back. The move list, the color to play and the capture counters change together in every move
 * method. When preComputeSuicideMoves is on, the suicide set is rebuilt for the side to move after
 * each change. Scoring comes later through markOrUnmarkDead and markTerritory, and encodeGame and
 * decodeGame turn the move list into a comma-separated string and replay it.
 */
package com.pelrarix.globan

import android.support.v4.util.SparseArrayCompat
import java.util.ArrayDeque
import timber.log.Timber

/**
 * With preComputeSuicideMoves on, each move, pass or undo refills suicideMoves by trying every
 * empty place; with it off, canPutStone tests only the requested place through isSuicide.
 */
class GoGame(val board: Board, val preComputeSuicideMoves: Boolean = true) {
    val stonesOnBoard = StoneGroup()
    var colorToPlay : StoneColor = StoneColor.BLACK
    private val moves = ArrayList<Move>()
    private val colorOnMark = Array(board.size) { IntArray(board.size) { 0 } } //0 - not visited,-1 - not assigned,>0 - assigned
    /**
     * Stones captured during play, counted by the color of the captured stones; undoMove subtracts
     * them again.
     */
    private var deadWhiteCount: Int = 0
    private var deadBlackCount: Int = 0
    /**
     * Stones flagged dead for scoring, recounted from scratch by markOrUnmarkDead.
     */
    private var blackMarkedDeadCount = 0
    private var whiteMarkedDeadCount = 0
    private var blackTerritoryCount = 0
    private var whiteTerritoryCount = 0
    val suicideMoves : HashSet<Stone> = HashSet()

    /**
     * Example: 3 captured white stones, 2 white stones marked dead and 10 black territory places
     * give 15.
     */
    val blackScore : Int get() = deadWhiteCount + whiteMarkedDeadCount + blackTerritoryCount

    val whiteScore : Int get() = deadBlackCount + blackMarkedDeadCount + whiteTerritoryCount

    val isBlackToPlay get() = colorToPlay.isBlack

    val isFinished : Boolean get() {
        // Finished only when the last two moves are both passes; a single pass or an empty list is
        // not.
        if (moves.size > 1 && moves.last() == Move.Pass && moves[moves.size-2] == Move.Pass) {
            return true
        }

        return false
    }

    fun undoMove() : Boolean {
        if (moves.isEmpty()) {
            return false //nothing to undo
        }

        // Only a Move.Put changes the board; a pass just hands the turn back below.
        val lastMove = moves.removeAt(moves.size - 1)

        if (lastMove is Move.Put) {
            stonesOnBoard.remove(lastMove.stone)
            board.remove(lastMove.stone)

            // Captured groups stored in the move return to the board and to stonesOnBoard, and the
            // capture counter for their color drops by one per stone.
            for (deadGroup in lastMove.deadGroups) {
                for (deadStone in deadGroup) {
                    stonesOnBoard.add(deadStone)
                    board.add(deadStone)

                    if (deadStone.isBlack) {
                        deadBlackCount--
                    } else {
                        deadWhiteCount--
                    }
                }
            }
        }

        colorToPlay = colorToPlay.flipped
        if (preComputeSuicideMoves) determineSuicideMoves(colorToPlay)
        return true
    }

    fun undoPasses() {
        // Drops every trailing pass so isFinished reports false again; colorToPlay and the suicide
        // set are left as they are.
        while (moves.isNotEmpty() && moves[moves.size-1] == Move.Pass) {
            moves.removeAt(moves.size-1)
        }
    }

    fun makePass() {
        colorToPlay = colorToPlay.flipped
        // The suicide set is rebuilt for the side that now moves, before the pass is logged.
        if (preComputeSuicideMoves) determineSuicideMoves(colorToPlay)
        moves.add(Move.Pass)
    }

    fun putStone(stone: Stone) : Move.Put.Reply {
        val result = canPutStone(stone)

        if (result == Move.Put.Reply.OK) {
            // The stone goes on the board first so that enemy neighbours have already lost this
            // liberty when findDeadNeighbors counts theirs.
            board.add(stone)

            val opponentColor = colorToPlay.flipped

            val deadGroups = findDeadNeighbors(stone)

            if (deadGroups.isEmpty()) {
                // No neighboring enemy groups died. So groups with our color
                // now count one more liberty. But those groups may currently
                // have no liberty.
                val group = findGroup(stone)
                val liberties = countLiberties(group)

                if (liberties == 0) {
                    throw IllegalStateException("Suicide move")
                }
            } else {
                // Enemy groups died. So the freed fields that those
                // groups occupied were liberties of the newly placed stone.
                removeDeadStones(opponentColor, deadGroups.flatMap { it })
            }

            // The captured groups are kept with the move so undoMove can restore exactly those
            // stones.
            moves.add(Move.Put(stone,deadGroups))

            stonesOnBoard.add(stone)

            if (preComputeSuicideMoves) {
                // Rebuilt after captured stones are removed, since freed places change which moves
                // are suicide for the opponent.
                determineSuicideMoves(opponentColor)
            }

            colorToPlay = opponentColor
        }

        return result
    }

    fun canPutStone(stone: Stone): Move.Put.Reply {
        return when {
            // Bounds are checked first so that isOccupied and the suicide tests only see places on
            // the board.
            !board.isOnBoard(stone.x, stone.y) -> Move.Put.Reply.BAD_INDICES
            board.isOccupied(stone.x, stone.y) -> Move.Put.Reply.OCCUPIED
            preComputeSuicideMoves && suicideMoves.contains(stone) -> Move.Put.Reply.SUICIDE
            !preComputeSuicideMoves && isSuicide(stone) -> Move.Put.Reply.SUICIDE
            else -> Move.Put.Reply.OK
        }
    }

    fun markOrUnmarkDead(x: Int, y : Int) {
        val stone = board.stones[x][y]

        if (stone != null) {
            //Mark whole group at the same time
            val group = findGroup(stone)

            // Each stone's marker is flipped on its own, so toggling the same group twice returns
            // it to unmarked.
            for(groupStone in group) {
                val x1 = groupStone.x
                val y1 = groupStone.y

                board.stoneMarkers[x1][y1] = if (board.stoneMarkers[x1][y1] == StoneMarker.DEAD) {
                    null
                } else {
                    StoneMarker.DEAD
                }
            }

            // Counts are rebuilt by scanning the whole board, and territory is recomputed because
            // dead-marked stones become part of the surrounding area.
            blackMarkedDeadCount = 0
            whiteMarkedDeadCount = 0

            for (x1 in board.boardRange) {
                for (y1 in board.boardRange) {
                    if (board.stoneMarkers[x1][y1] == StoneMarker.DEAD) {
                        // markOrUnmarkDead only sets DEAD on places holding a stone.
                        if (board.stones[x1][y1]!!.isBlack) {
                            blackMarkedDeadCount++
                        } else {
                            whiteMarkedDeadCount++
                        }
                    }
                }
            }

            markTerritory()
        }
    }

    /**
     * Territory markers and territory counts are not recomputed here.
     */
    fun unmarkDeadStones() {
        board.stoneMarkers.forEach {
            it.fill(null)
        }

        blackMarkedDeadCount = 0
        whiteMarkedDeadCount = 0
    }

    fun unmarkTerritory() {
        board.boardMarkers.forEach {
            it.fill(null)
        }

        // colorOnMark is reset as well, so the next flood fill starts with every place unvisited.
        colorOnMark.forEach {
            it.fill(0)
        }

        blackTerritoryCount = 0
        whiteTerritoryCount = 0
    }

    fun markTerritory() {
        unmarkTerritory()

        // Each area of empty or dead-marked places gets its own positive id; territoryColors maps
        // an id to the colors of live stones on its border.
        var markColor = 0
        val territoryColors = SparseArrayCompat<HashSet<StoneColor>>()

        for(x in board.boardRange) {
            for(y in board.boardRange) {
                val stone = board.stones[x][y]

                // Skips places already in an area and live stones set to -1; a live stone never
                // starts an area.
                if (colorOnMark[x][y] != 0) {
                    continue
                }

                if (stone != null && board.stoneMarkers[x][y] != StoneMarker.DEAD) {
                    continue
                }

                // Start new color
                markColor++;

                val queue = ArrayDeque<Pair<Int, Int>>()
                queue.add(x to y)
                colorOnMark[x][y] = markColor;

                while (queue.isNotEmpty()) {
                    val area = queue.poll()

                    // The <= 0 filter lets a border stone already set to -1 by one area be reached
                    // again from the next, so each area records every color on its border.
                    board.getNeighbourPlaces(area.first, area.second).filter { colorOnMark[it.x][it.y] <= 0 }.forEach { neighbour ->
                        val nStone = board.stones[neighbour.x][neighbour.y]
                        val marker = board.stoneMarkers[neighbour.x][neighbour.y]

                        if (nStone != null && marker != StoneMarker.DEAD) {
                            // Live stone - border of the area, remember its color
                            colorOnMark[neighbour.x][neighbour.y] = -1
                            val cs = territoryColors.get(markColor)

                            if (cs == null) {
                                territoryColors.put(markColor, hashSetOf(nStone.color))
                            } else {
                                cs.add(nStone.color)
                            }
                        } else {
                            //Empty area or DEAD marked stone
                            colorOnMark[neighbour.x][neighbour.y] = markColor;
                            // Dead-marked stones are walked through like empty places and become
                            // part of the area.
                            queue.add(neighbour.x to neighbour.y)
                        }
                    }
                }
            }
        }

        for(x in board.boardRange) {
            for (y in board.boardRange) {
                val color = colorOnMark[x][y]

                if (color <= 0) {
                    continue
                }

                val cs = territoryColors.get(color)

                // An area bordered only by black stones has the set {BLACK} and becomes black
                // territory; one touching both colors has a set of size 2, and an area with no
                // live border stone, such as an empty board, has no entry, so neither of these
                // counts.
                if (cs != null && cs.size == 1) {
                    val territoryColor = cs.first()
                    board.boardMarkers[x][y] = BoardMarker.Territory(territoryColor)

                    if (territoryColor.isBlack) {
                        blackTerritoryCount++
                    } else {
                        whiteTerritoryCount++
                    }
                }
            }
        }
    }

    /**
     * Tries a stone of the given color on every empty place, adding it and removing it again so
     * the board ends as it started.
     */
    private fun determineSuicideMoves(color: StoneColor) {
        suicideMoves.clear()
        for(x in board.boardRange) {
            for (y in board.boardRange) {
                if (board.isOccupied(x,y)) {
                    continue
                }

                val stone = Stone(color,x,y)

                board.add(stone)

                val deadNeighbors = findDeadNeighbors(stone)

                // A move that captures is never suicide, so only tries that take nothing are
                // checked for a group with no liberties.
                if (deadNeighbors.isEmpty()) {
                    // No neighboring enemy groups died. So groups with our color
                    // now count one more liberty. But those groups may currently
                    // have no liberty.
                    val group = findGroup(stone)

                    if (countLiberties(group) == 0) {
                        suicideMoves.add(stone)
                    }
                }

                board.remove(stone)
            }
        }
    }

    /**
     * Tries the stone on its empty place and takes it back, as determineSuicideMoves does for
     * every place: suicide leaves its group without liberties and takes no enemy group.
     */
    private fun isSuicide(stone: Stone): Boolean {
        board.add(stone)
        val suicide = findDeadNeighbors(stone).isEmpty() && countLiberties(findGroup(stone)) == 0
        board.remove(stone)
        return suicide
    }

    private fun findDeadNeighbors(stone: Stone): Set<StoneGroup> {
        val dead = StoneGroup()
        val deadGroups = HashSet<StoneGroup>()

        // An enemy group is dead when, with the new stone already placed, it has no liberty left.
        board.getNeighboursOfColor(stone.x,stone.y,stone.color.flipped).filter { !dead.contains(it) }
            .map { findGroup(it) }.filter { countLiberties(it) == 0 }.forEach {
                deadGroups.add(it)
                dead.addAll(it)}

        return deadGroups
    }

    private fun removeDeadStones(deadColor: StoneColor, dead: Collection<Stone>) {
        Timber.i("Dead stones: ${dead.joinToString { it.toString() }}")

        // The capture counter grows by the number of stones before they leave stonesOnBoard and
        // the board.
        if (deadColor.isBlack) {
            deadBlackCount += dead.size
        } else {
            deadWhiteCount += dead.size
        }

        stonesOnBoard.removeAll(dead)

        dead.forEach {
            board.remove(it)
        }
    }

    /**
     * Liberties are the empty places next to any stone of the group, taken from the board's
     * neighbour rule; distinct() drops places reached from two stones.
     */
    private fun countLiberties(group: StoneGroup): Int = group.flatMap {
        board.getNeighbourPlaces(it.x,it.y)
    }.filter { !board.isOccupied(it.x,it.y) }.distinct().size

    /**
     * Breadth-first walk from the stone through board.getNeighboursOfStone, skipping stones
     * already in the group.
     */
    private fun findGroup(stone: Stone) : StoneGroup {
        val group = StoneGroup()
        val queue = ArrayDeque<Stone>()
        queue.add(stone)

        while (queue.isNotEmpty()) {
            val item = queue.poll()
            group.add(item)

            board.getNeighboursOfStone(item).filter { !group.contains(it) }.mapTo(queue) { it }
        }

        return group
    }

    /**
     * The filter drops the moves field when it is empty, so a game with no moves encodes as just
     * the letter and size, such as C,9.
     */
    fun encodeGame(): String {
        val boardSize = board.size

        //Format: {boardLetter,boardSize,{Move}} ; Move is encoded as Int: x * boardSize + y ; or PASS_MOVE_ENCODING for pass
        return arrayListOf(
            boardEncoding(board.boardVariant),
            boardSize.toString(),
            moves.joinToString(",") {
                when (it) {
                    is Move.Put -> (it.stone.x * boardSize + it.stone.y).toString()
                    Move.Pass -> PASS_MOVE_ENCODING
                }
            }
        ).filter { (it.isNotEmpty()) }.joinToString(",")
    }

    companion object {
        const val PASS_MOVE_ENCODING = "P"

        /**
         * One letter per variant; boardDecoding maps the same letters back and returns null for
         * any other string.
         */
        fun boardEncoding(boardVariant: BoardVariant) : String {
            return when(boardVariant) {
                BoardVariant.CLASSIC -> "C"
                BoardVariant.TORUS -> "T"
                BoardVariant.MOBIUS -> "M"
                BoardVariant.RING -> "R"
                BoardVariant.KLEIN -> "K"
            }
        }

        fun boardDecoding(boardEncoding: String) : BoardVariant? {
            return when(boardEncoding) {
                "C" -> BoardVariant.CLASSIC
                "T" -> BoardVariant.TORUS
                "M" -> BoardVariant.MOBIUS
                "R" -> BoardVariant.RING
                "K" -> BoardVariant.KLEIN
                else -> null
            }
        }

        fun decodeGame(encoding: String): GoGame? {
            val parts = encoding.split(',')

            if (parts.size < 2) {
                return null
            }

            // An unknown letter, a size that is not a number or not positive, a bad move or an
            // illegal placement makes the whole decode return null rather than a partial game.
            val boardVariant = boardDecoding(parts[0]) ?: return null
            val boardSize = parts[1].toIntOrNull() ?: return null

            if (boardSize <= 0) {
                return null
            }

            val game = GoGame(createGoBoard(boardVariant,boardSize))

            //Decode moves

            val moves = parts.takeLast(parts.size-2)

            for(move in moves) {
                if (move == PASS_MOVE_ENCODING) {
                    game.makePass()
                } else {
                    // Example with size 9: 21 gives x 2, y 3. A negative number such as -5 gives y
                    // -5 and fails the range check, as does 100, which gives x 11.
                    val coords = move.toIntOrNull() ?: return null
                    val x = coords / boardSize
                    val y = coords % boardSize

                    if (!game.board.boardRange.contains(x) || !game.board.boardRange.contains(y)) {
                        return null
                    }

                    // Colors are not stored in the encoding; each stone takes the color to play,
                    // which alternates as putStone and makePass flip it.
                    val stone = Stone(game.colorToPlay,x,y)

                    if (game.putStone(stone) != Move.Put.Reply.OK) {
                        return null
                    }
                }
            }

            return game
        }
    }
}
