package com.pelrarix.globan

import com.pelrarix.stubs.GlobanDriver

fun GlobanDriver.openNewGame() {
    tap("[blackPlayButton]")
    tap("NEW GAME")
}

/** Starts a game from the new-game screen: modeSteps back from TORUS, sizeSteps down from 13. */
fun GlobanDriver.startGame(modeSteps: Int = 0, sizeSteps: Int = 0) {
    openNewGame()
    repeat(modeSteps) { tap("[blackLeftArrowButton]", 1) }
    repeat(sizeSteps) { tap("[blackLeftArrowButton]") }
    tap("[blackPlayButton]")
}

/** A classic 9x9 game. */
fun GlobanDriver.startClassicGame() = startGame(modeSteps = 1, sizeSteps = 4)

/** Taps the given board intersections in turn. */
fun GlobanDriver.play(vararg points: Pair<Int, Int>) = points.forEach { (x, y) -> tapPoint(x, y) }

fun GlobanDriver.scores() = texts().take(2)
