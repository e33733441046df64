/*
 * Drives the new-game screen: the arrow buttons step the board size between 9 and 19 and cycle the
 * board variant, each change putting a new preview board view in place of the old one, and
 * dragging the preview shifts it by whole cells along its joins. PLAY then opens a game with an
 * empty board of the chosen size and variant.
 */
package com.pelrarix.globan

import com.pelrarix.stubs.GlobanDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewGameTest {
    @Test
    fun sizeModePreviewAndPlay() {
        val driver = GlobanDriver.start()
        driver.openNewGame()
        // The labels: title, preview, hint, size, mode.
        fun labels() = driver.texts().let { listOf(it[2], it[3], it[4]) }
        assertEquals(listOf("SCROLL OR SLIDE", "13x13", "TORUS"), labels())
        assertTrue(driver.board().goGame.stonesOnBoard.isNotEmpty())

        // Six steps take 13 to 19; a seventh changes nothing, not even the preview view.
        repeat(6) { driver.tap("[blackRightArrowButton]") }
        val largest = driver.board()
        assertEquals(19, largest.goGame.board.size)
        driver.tap("[blackRightArrowButton]")
        assertEquals("19x19", labels()[1])
        assertSame(largest, driver.board())
        // Ten steps reach 9 from 19; the eleventh is held at 9.
        repeat(11) { driver.tap("[blackLeftArrowButton]") }
        assertEquals("9x9", labels()[1])
        assertEquals(9, driver.board().goGame.board.size)

        // The second arrow pair, index 1, cycles ring, mobius, classic, torus, with a hint naming
        // the drags each variant allows.
        for (expected in listOf("SLIDE" to "RING", "SLIDE" to "MOBIUS", " " to "CLASSIC", "SCROLL OR SLIDE" to "TORUS")) {
            val before = driver.board()
            val parent = before.parent
            driver.tap("[blackRightArrowButton]", 1)
            assertEquals(listOf(expected.first, "9x9", expected.second), labels())
            assertEquals(expected.second, driver.board().goGame.board.boardVariant.name)
            assertNotSame(before, driver.board())
            // The new preview takes the old one's place in the tree.
            assertNotNull(parent)
            assertSame(parent, driver.board().parent)
            assertNull(before.parent)
        }
        // Stepping back from torus gives classic, then mobius, then ring.
        driver.tap("[blackLeftArrowButton]", 1)
        assertEquals(listOf(" ", "9x9", "CLASSIC"), labels())
        driver.tap("[blackLeftArrowButton]", 1)
        driver.tap("[blackLeftArrowButton]", 1)
        assertEquals("RING", labels()[2])

        // A drag of 2.4 cells to the right shifts the ring two whole cells; one upward, along no
        // join, shifts nothing.
        val (x, y) = driver.pointAt(2, 4)
        // pointAt divides the side by size plus one, so a 9x9 board spans 10 cells.
        val cell = driver.board().boardSide / 10
        driver.drag(x, y, x + 2.4 * cell, y)
        driver.drag(x, y, x, y + 2.4 * cell)
        // boardShiftX and boardShiftY are private fields, so they are read through reflection.
        fun shift(axis: String) = GlBoardView::class.java.getDeclaredField("boardShift$axis")
            .apply { isAccessible = true }.get(driver.board())
        assertEquals(-2 to 0, shift("X") to shift("Y"))

        // One size step up from 9 gives the 10x10 ring that PLAY starts.
        driver.tap("[blackRightArrowButton]")
        driver.tap("[blackPlayButton]")
        val game = driver.board().goGame
        assertTrue(driver.screen is PlayScreen)
        assertEquals(BoardVariant.RING to 10, game.board.boardVariant to game.board.size)
        assertTrue(game.stonesOnBoard.isEmpty())
    }
}
