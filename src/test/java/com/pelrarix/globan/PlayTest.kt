package com.pelrarix.globan

import android.view.MotionEvent
import com.pelrarix.globan.GlBoardView.InteractMode.MOVE_BOARD
import com.pelrarix.globan.GlBoardView.InteractMode.PUT_STONE
import com.pelrarix.globan.StoneColor.BLACK
import com.pelrarix.globan.StoneColor.WHITE
import com.pelrarix.stubs.GlobanDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private lateinit var driver: GlobanDriver
    private val game get() = driver.board().goGame

    @Test
    fun stonesCapturesRefusalsAndUndo() {
        driver = GlobanDriver.start()
        driver.startClassicGame()
        driver.play(1 to 0, 0 to 0)
        assertEquals(Stone(BLACK, 1, 0), game.board.stones[1][0])
        assertEquals(Stone(WHITE, 0, 0), game.board.stones[0][0])
        driver.play(0 to 1)
        assertNull(game.board.stones[0][0])
        assertEquals(listOf("1", "0"), driver.scores())

        // Occupied, then suicide: white is still to move.
        driver.play(1 to 0, 0 to 0)
        assertEquals(WHITE, game.colorToPlay)
        assertEquals(2, game.stonesOnBoard.size)
        // A finger held down previews the point and puts nothing.
        val (x, y) = driver.pointAt(4, 4)
        driver.touch(MotionEvent.ACTION_DOWN, x, y)
        assertNull(game.board.stones[4][4])
        driver.touch(MotionEvent.ACTION_CANCEL, x, y)
        assertNull(game.board.stones[4][4])

        driver.tap("[blackLeftArrowButton]")
        assertEquals(Stone(WHITE, 0, 0), game.board.stones[0][0])
        assertNull(game.board.stones[0][1])
        assertEquals(listOf("0", "0"), driver.scores())
        assertEquals(BLACK, game.colorToPlay)

        // The classic board has no join to move along.
        driver.tap("[blackStone]")
        assertEquals(PUT_STONE, driver.board().interactMode)
    }

    @Test
    fun joinedBoardsAndMoveBoardMode() {
        driver = GlobanDriver.start()
        driver.startGame()
        // The corner stone loses its liberties across both joins of the torus.
        driver.play(12 to 0, 0 to 0, 1 to 0, 5 to 5, 0 to 12, 6 to 6, 0 to 1)
        assertNull(game.board.stones[0][0])
        assertEquals(listOf("1", "0"), driver.scores())

        driver.tap("[whiteStone]")
        assertEquals(MOVE_BOARD, driver.board().interactMode)
        val cell = driver.board().boardSide / 14
        val (x, y) = driver.pointAt(1, 5)
        // Ten cells, then six more, to the right: a shift of -16, folded to 10; then two up.
        driver.drag(x, y, x + 10 * cell, y)
        driver.drag(x, y, x + 6 * cell, y)
        driver.drag(x, y, x, y + 2 * cell)
        driver.tap("[WHITEStoneWithTwoWayArrows]")
        assertEquals(PUT_STONE, driver.board().interactMode)
        driver.play(0 to 3)
        assertEquals(Stone(WHITE, 10, 1), game.board.stones[10][1])
    }
}
