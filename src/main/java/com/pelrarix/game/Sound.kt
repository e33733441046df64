/*
 * A playable sound that takes a volume, with dispose to release it.
 */
package com.pelrarix.game

interface Sound {
    fun play(volume: Double)
    fun dispose()
}
