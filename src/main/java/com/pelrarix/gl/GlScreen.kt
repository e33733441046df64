/*
 * Screen base caching glGraphics and its width and height as Doubles at construction.
 */
package com.pelrarix.gl

import com.pelrarix.game.Screen

abstract class GlScreen(val glGame: GlGame) : Screen() {
    val glGraphics = glGame.glGraphics
    val screenWidth = glGraphics.width.toDouble()
    val screenHeight = glGraphics.height.toDouble()
}
