package com.pelrarix.globan

import com.pelrarix.globan.Move.Put.Reply
import com.pelrarix.globan.StoneColor.BLACK
import com.pelrarix.globan.StoneColor.WHITE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GoGameTest {
    /** Plays the points in turn, black first; null is a pass. */
    private fun play(game: GoGame, vararg points: Pair<Int, Int>?) = points.forEach {
        if (it == null) game.makePass()
        else assertEquals("at $it", Reply.OK, game.putStone(Stone(game.colorToPlay, it)))
    }

    private fun stoneAt(game: GoGame, x: Int, y: Int) = game.board.stones[x][y]

    @Test
    fun capturesFollowLibertiesAndATakingMoveIsNoSuicide() {
        // The rules are the same with or without the precomputed suicide set.
        for (preCompute in listOf(true, false)) {
            val game = GoGame(Board(9), preCompute)
            // White (1,0) is taken by black (2,0) once (0,0) and (1,1) are black.
            play(game, 0 to 0, 1 to 0, 1 to 1, 5 to 5, 2 to 0)
            assertNull(stoneAt(game, 1, 0))
            assertEquals(1, game.blackScore)
            // White may not go back into (1,0): it takes no black group there.
            assertEquals(Reply.SUICIDE, game.canPutStone(Stone(WHITE, 1, 0)))

            // A point without liberties that takes a group is allowed.
            val ko = GoGame(Board(9), preCompute)
            play(ko, 1 to 0, 2 to 0, 0 to 1, 3 to 1, 1 to 2, 2 to 2, 2 to 1, 1 to 1)
            assertNull(stoneAt(ko, 2, 1))
            assertEquals(1, ko.whiteScore)

            // Black (0,1) would fill the last liberty of its own group at (0,0) and (1,0).
            val own = GoGame(Board(9), preCompute)
            play(own, 1 to 0, 2 to 0, 0 to 0, 1 to 1, 5 to 5, 0 to 2)
            assertEquals(Reply.SUICIDE, own.putStone(Stone(BLACK, 0, 1)))
        }
    }

    @Test
    fun occupiedAndSuicidePointsAreRefusedAlsoAfterAPassOrAnUndo() {
        val game = GoGame(Board(9))
        play(game, 1 to 0, 8 to 8, 0 to 1)
        assertEquals(Reply.OCCUPIED, game.putStone(Stone(WHITE, 1, 0)))
        assertEquals(Reply.SUICIDE, game.putStone(Stone(WHITE, 0, 0)))
        assertEquals(Reply.BAD_INDICES, game.canPutStone(Stone(WHITE, 9, 0)))

        // (0,0) is black's eye and (8,8) white's. After a pass or an undo, the eye of the other
        // side is still refused to the side that is then to move.
        val passed = GoGame(Board(9))
        play(passed, 1 to 0, 8 to 7, 0 to 1, 7 to 8, null)
        assertEquals(Reply.SUICIDE, passed.putStone(Stone(WHITE, 0, 0)))
        passed.makePass()
        assertEquals(Reply.SUICIDE, passed.putStone(Stone(BLACK, 8, 8)))

        val undone = GoGame(Board(9))
        play(undone, 1 to 0, 8 to 7, 0 to 1, 7 to 8, 4 to 4)
        undone.undoMove()
        assertEquals(Reply.SUICIDE, undone.putStone(Stone(BLACK, 8, 8)))
    }

    @Test
    fun undoBringsBackTakenStonesAndCounts() {
        val game = GoGame(Board(9))
        play(game, 1 to 0, 0 to 0, 0 to 1)
        assertNull(stoneAt(game, 0, 0))
        assertEquals(1, game.blackScore)
        assertTrue(game.undoMove())
        assertEquals(Stone(WHITE, 0, 0), stoneAt(game, 0, 0))
        assertNull(stoneAt(game, 0, 1))
        assertEquals(0, game.blackScore)
        assertEquals(BLACK, game.colorToPlay)
        assertEquals(2, game.stonesOnBoard.size)
        game.undoMove()
        game.undoMove()
        assertEquals(false, game.undoMove())
    }

    @Test
    fun eachBoardResolvesIndicesAcrossItsJoins() {
        assertEquals(-1 to 2, Board(9).resolveIndices(-1, 2))
        assertEquals(8 to 0, TorusBoard(9).resolveIndices(-1, 9))
        assertEquals(0 to 9, RingBoard(9).resolveIndices(9, 9))
        assertEquals(8 to 6, MobiusBoard(9).resolveIndices(-1, 2))
        assertEquals(3 to 2, MobiusBoard(9).resolveIndices(3, 2))
        assertEquals(4 to 3, KleinBoard(5).resolveIndices(-1, 1))
        assertEquals(2 to 4, KleinBoard(5).resolveIndices(2, -1))

        // A stone on the torus corner loses its liberties across both joins.
        val torus = GoGame(TorusBoard(9))
        play(torus, 8 to 0, 0 to 0, 1 to 0, 5 to 5, 0 to 8, 6 to 6, 0 to 1)
        assertNull(stoneAt(torus, 0, 0))
        // On a Möbius strip the row mirrors across the side join: (0,2) touches (8,6).
        val mobius = GoGame(MobiusBoard(9))
        play(mobius, 8 to 6, 0 to 2, 1 to 2, 5 to 5, 0 to 1, 5 to 6, 0 to 3)
        assertNull(stoneAt(mobius, 0, 2))
        assertEquals(1, mobius.blackScore)
    }

    @Test
    fun territoryDeadStonesAndScores() {
        val game = GoGame(Board(9))
        play(game, 1 to 0, 5 to 5, 0 to 1, null, null)
        assertTrue(game.isFinished)
        game.markTerritory()
        // (0,0) is bordered by black alone; the rest by both colours.
        assertEquals(BoardMarker.Territory(BLACK), game.board.boardMarkers[0][0])
        assertNull(game.board.boardMarkers[4][4])
        assertEquals(1 to 0, game.blackScore to game.whiteScore)

        game.markOrUnmarkDead(5, 5)
        // The white stone is a prisoner and its place is black territory, as is the whole board.
        assertEquals(StoneMarker.DEAD, game.board.stoneMarkers[5][5])
        assertEquals(1 + 79 to 0, game.blackScore to game.whiteScore)
        game.markOrUnmarkDead(5, 5)
        assertEquals(1 to 0, game.blackScore to game.whiteScore)

        game.undoPasses()
        game.unmarkTerritory()
        assertEquals(false, game.isFinished)
        assertNull(game.board.boardMarkers[0][0])
    }

    @Test
    fun gamesSurviveTheirSaveStringAndBadStringsAreRefused() {
        for (letter in listOf("C", "T", "R", "M", "K")) {
            val game = GoGame.decodeGame("$letter,9,21,40,P,1")!!
            assertEquals(letter, GoGame.boardEncoding(game.board.boardVariant))
            assertEquals("$letter,9,21,40,P,1", game.encodeGame())
            assertEquals(Stone(BLACK, 2, 3), stoneAt(game, 2, 3))
            assertEquals(Stone(WHITE, 4, 4), stoneAt(game, 4, 4))
            assertEquals(Stone(WHITE, 0, 1), stoneAt(game, 0, 1))
            assertEquals(BLACK, game.colorToPlay)
        }
        assertEquals("C,9", GoGame(Board(9)).encodeGame())
        assertNull(GoGame.decodeGame("X,9,21"))
        assertNull(GoGame.decodeGame("C,0"))
        assertNull(GoGame.decodeGame("C,nine"))
        assertNull(GoGame.decodeGame("C"))
        assertNull(GoGame.decodeGame("C,9,81"))
        assertNull(GoGame.decodeGame("C,9,21,21"))
        assertNull(GoGame.decodeGame("C,9,1,80,9,0"))
    }
}
