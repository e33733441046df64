/*
 * Plays 9x9 games to their end through the UI. Two passes finish a game and switch the board to
 * dead-stone marking, where taps toggle marks and the score labels follow. Leaving to the main
 * menu or pausing stores the game in the activity's preferences, and a stored string that fails to
 * decode is refused with a toast.
 */
package com.pelrarix.globan

import android.content.Context
import android.os.Looper
import com.pelrarix.globan.GlBoardView.InteractMode.MARK_DEAD
import com.pelrarix.globan.GlBoardView.InteractMode.PUT_STONE
import com.pelrarix.globan.StoneColor.BLACK
import com.pelrarix.globan.StoneColor.WHITE
import com.pelrarix.stubs.GlobanDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EndGameTest {
    private lateinit var driver: GlobanDriver
    private val game get() = driver.board().goGame

    /**
     * Each pass goes through the stop menu; two in a row finish the game.
     */
    private fun passTwice() = repeat(2) {
        driver.tap("[blackStopButton]")
        driver.tap("PASS")
    }

    private fun lastGame() = driver.activity.getPreferences(Context.MODE_PRIVATE).getString(AbstractScreen.LAST_GAME_PREF, null)

    @Test
    fun deadStonesTerritoryScoresAndTheEndGameMenu() {
        driver = GlobanDriver.start()
        driver.startClassicGame()
        val play = driver.screen
        // Black (1,0) and (0,1) wall off the corner (0,0), one point of black territory; white
        // (5,5) stands apart.
        driver.play(1 to 0, 5 to 5, 0 to 1)
        passTwice()
        assertTrue(game.isFinished)
        assertEquals(MARK_DEAD, driver.board().interactMode)
        assertEquals("[blackOkButton]", driver.label(driver.buttons()[0]))
        assertEquals(BoardMarker.Territory(BLACK), game.board.boardMarkers[0][0])
        assertEquals(listOf("1", "0"), driver.scores())

        // With white (5,5) marked dead, black's score rises to 80; a second tap takes it back to
        // 1.
        driver.play(5 to 5)
        assertEquals(StoneMarker.DEAD, game.board.stoneMarkers[5][5])
        assertEquals(listOf("80", "0"), driver.scores())
        driver.play(5 to 5)
        assertEquals(listOf("1", "0"), driver.scores())
        // A third tap marks it dead again, so the scores after BACK below must show 80.
        driver.play(5 to 5)

        driver.tap("[blackStopButton]")
        assertEquals(listOf("RESUME PLAY", "MAIN MENU", "BACK"), driver.texts())
        driver.tap("BACK")
        assertSame(play, driver.screen)
        assertEquals(listOf("80", "0"), driver.scores())

        driver.tap("[blackStopButton]")
        // RESUME PLAY undoes both passes and clears the dead mark and territory, leaving white to
        // move as before the passes.
        driver.tap("RESUME PLAY")
        assertSame(play, driver.screen)
        assertFalse(game.isFinished)
        assertEquals(PUT_STONE, driver.board().interactMode)
        assertNull(game.board.stoneMarkers[5][5])
        assertNull(game.board.boardMarkers[0][0])
        assertEquals(listOf("0", "0"), driver.scores())
        driver.play(8 to 8)
        assertEquals(Stone(WHITE, 8, 8), game.board.stones[8][8])

        // After a second finish, leaving through the main menu and resuming shows the finished
        // game, whose OK button leads to the start screen.
        passTwice()
        driver.tap("[blackStopButton]")
        driver.tap("MAIN MENU")
        assertTrue(driver.screen is MainMenuScreen)
        driver.tap("RESUME")
        assertTrue(game.isFinished)
        driver.tap("[blackOkButton]")
        assertTrue(driver.screen is StartScreen)
    }

    @Test
    fun leavingSavesTheGameAndTheMainMenuResumesIt() {
        driver = GlobanDriver.start()
        driver.startClassicGame()
        // White (0,0) is taken by black (0,1), so the resumed game must bring back a capture.
        driver.play(1 to 0, 0 to 0, 0 to 1)
        driver.tap("[blackStopButton]")
        driver.tap("MAIN MENU")
        assertEquals("C,9,9,0,1", lastGame())
        assertEquals(listOf("RESUME", "NEW GAME"), driver.texts())

        driver.tap("RESUME")
        assertEquals(Stone(BLACK, 0, 1), game.board.stones[0][1])
        assertNull(game.board.stones[0][0])
        assertEquals(listOf("1", "0"), driver.scores())
        assertEquals(WHITE, game.colorToPlay)
        driver.play(4 to 4)
        driver.controller.pause()
        assertEquals("C,9,9,0,1,40", lastGame())
    }

    @Test
    fun aSavedGameThatDoesNotDecodeIsRefused() {
        driver = GlobanDriver.start()
        driver.activity.getPreferences(Context.MODE_PRIVATE).edit().putString(AbstractScreen.LAST_GAME_PREF, "C,9,81").commit()
        driver.tap("[blackPlayButton]")
        val menu = driver.screen
        driver.tap("RESUME")
        // Idling the main looper runs posted work, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Unable to load last game", ShadowToast.getTextOfLatestToast())
        assertSame(menu, driver.screen)
    }
}
