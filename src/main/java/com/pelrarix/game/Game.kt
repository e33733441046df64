/*
 * Bundles the file, audio and input services with the screen currently shown.
 */
package com.pelrarix.game

interface Game {
    val fileIO: FileIO
    val audio: Audio
    val input: Input
    var screen: Screen
}
