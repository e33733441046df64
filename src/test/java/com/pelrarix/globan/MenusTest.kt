/*
 * Walks the menus by tapping labelled buttons, checking that each step back returns the very same
 * screen object. The second test opens a default game and tries each entry of its stop menu: back,
 * pass, main menu and resign.
 */
package com.pelrarix.globan

import com.pelrarix.globan.StoneColor.BLACK
import com.pelrarix.globan.StoneColor.WHITE
import com.pelrarix.stubs.GlobanDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    @Test
    fun startScreenAndMainMenu() {
        val driver = GlobanDriver.start()
        val start = driver.screen
        driver.tap("[blackPlayButton]")
        val menu = driver.screen as MainMenuScreen
        assertEquals(listOf("NEW GAME", "BACK"), driver.texts())
        // The main menu's buttons get the margins of its style, as the other menus' do.
        assertEquals(menu.margins, driver.button("NEW GAME").topMargin, 0.0)

        driver.tap("NEW GAME")
        assertTrue(driver.screen is NewGameScreen)
        driver.tap("[blackCancelButton]")
        assertSame(menu, driver.screen)
        driver.tap("BACK")
        assertSame(start, driver.screen)
    }

    @Test
    fun playMenu() {
        val driver = GlobanDriver.start()
        // Default settings give a 13x13 torus, as the save string starting T,13 below shows.
        driver.startGame()
        val play = driver.screen as PlayScreen
        val game = driver.board().goGame
        // Black plays (3,3), so white is to move and BACK must leave it so.
        driver.tapPoint(3, 3)

        driver.tap("[blackStopButton]")
        assertEquals(listOf("PASS", "RESIGN", "MAIN MENU", "BACK"), driver.texts())
        driver.tap("BACK")
        assertSame(play, driver.screen)
        assertEquals(WHITE, game.colorToPlay)

        driver.tap("[blackStopButton]")
        driver.tap("PASS")
        assertSame(play, driver.screen)
        // White's pass hands the move back to black and is saved as the P entry.
        assertEquals(BLACK, game.colorToPlay)
        assertEquals("T,13,42,P", game.encodeGame())

        driver.tap("[blackStopButton]")
        driver.tap("MAIN MENU")
        assertEquals(listOf("RESUME", "NEW GAME"), driver.texts())

        // A new game started from the main menu is resigned at once, which leads to a fresh start
        // screen.
        driver.tap("NEW GAME")
        driver.tap("[blackPlayButton]")
        driver.tap("[blackStopButton]")
        driver.tap("RESIGN")
        assertTrue(driver.screen is StartScreen)
        assertNotSame(play, driver.screen)
    }
}
