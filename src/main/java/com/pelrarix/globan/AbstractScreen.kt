/*
 * Base for screens that draw one root view over a full-screen background and feed that view touch
 * input. Each update drains the pending touch events, projects them into the GUI camera's
 * coordinates and hands them to the view. Each present clears the screen, draws the background,
 * then draws the view through the canvas with alpha blending on. Subclasses supply only the view;
 * the camera, batcher and canvas are shared by all drawing.
 */
package com.pelrarix.globan

import com.pelrarix.gl.Camera2D
import com.pelrarix.gl.GlCanvas
import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlRootView
import com.pelrarix.gl.GlScreen
import com.pelrarix.gl.SpriteBatcher
import com.pelrarix.gl.projectTo

import javax.microedition.khronos.opengles.GL10

import timber.log.Timber

abstract class AbstractScreen(glGame: GlGame, maxSpritesCount: Int) : GlScreen(glGame) {
    val centerX = screenWidth / 2.0
    val centerY = screenHeight / 2.0
    val guiCam = Camera2D(glGraphics, screenWidth, screenHeight)
    val batcher = SpriteBatcher(glGraphics, maxSpritesCount)
    val canvas = GlCanvas(batcher)
    val font by lazy { Assets.font }
    /**
     * A thirteenth of the screen height, so a 1040-pixel-tall screen gives 80.
     */
    val normalItemMaxHeight = screenHeight / 13.0

    abstract val view: GlRootView

    override fun update(deltaTime: Double) {
        glGame.input.takeTouchEvents()
            .map { rte -> rte.projectTo(guiCam) }
            .forEach { view.onRawTouch(it) }
    }

    override fun present(deltaTime: Double) = render { canvas.draw(view) }

    override fun pause() = Timber.i("Screen: pause")
    override fun resume() = Timber.i("Screen: resume")
    override fun dispose() = Timber.i("Screen: dispose")

    // Draws the background, then runs the block with blending enabled
    inline fun render(block: () -> Unit) = with(glGraphics) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT)
        guiCam.setViewportAndMatrices()
        gl.glEnable(GL10.GL_TEXTURE_2D)

        // The background gets its own batch, drawn before GL_BLEND is enabled.
        batcher.beginBatch(Assets.tBackground)
        batcher.render(centerX, centerY, screenWidth, screenHeight, Assets.background)
        batcher.endBatch()

        gl.glEnable(GL10.GL_BLEND)
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)

        block()

        // Blending is switched off again so the next frame's background starts without it.
        gl.glDisable(GL10.GL_BLEND)
    }

    companion object {
        val LAST_GAME_PREF = "LAST_GAME"
    }
}
