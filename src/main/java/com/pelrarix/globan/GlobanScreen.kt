/*
 * Base screen that gives subclasses a screen-sized camera, a sprite batcher with a caller-chosen
 * capacity, a canvas on that batcher and a shared font. render clears the screen and draws the
 * full-screen background. It then runs the caller's drawing with alpha blending on, and turns
 * blending off again afterwards.
 */
package com.pelrarix.globan

import com.pelrarix.gl.Camera2D
import com.pelrarix.gl.Font
import com.pelrarix.gl.GlCanvas
import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlScreen
import com.pelrarix.gl.SpriteBatcher
import javax.microedition.khronos.opengles.GL10

abstract class GlobanScreen(game: GlGame, maxSpritesCount: Int) : GlScreen(game) {

    val centerX = screenWidth / 2
    val centerY = screenHeight / 2

    val guiCam = Camera2D(glGraphics, screenWidth, screenHeight)
    val batcher = SpriteBatcher(glGraphics, maxSpritesCount)
    val canvas = GlCanvas(batcher)

    /**
     * Lazy, so Assets.font is read only on first use rather than when the screen is built.
     */
    val font: Font by lazy { Assets.font }

    fun render(block: () -> Unit) {
        val gl = glGraphics.gl

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
        guiCam.setViewportAndMatrices()
        gl.glEnable(GL10.GL_TEXTURE_2D)

        // The background is drawn before blending is enabled, so it covers the cleared screen
        // opaquely.
        batcher.run {
            beginBatch(Assets.tBackground)
            render(centerX, centerY, screenWidth, screenHeight, Assets.background)
            endBatch()
        }

        gl.glEnable(GL10.GL_BLEND)
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)

        block()

        gl.glDisable(GL10.GL_BLEND)
    }
}
