/*
 * Links screen pixels to a fixed-size world frustum. setViewportAndMatrices covers the whole
 * surface with an orthographic projection of the frustum. The map functions convert pixel
 * positions and deltas into world units, flipping y because screen y grows downward.
 */
package com.pelrarix.gl

import com.pelrarix.game.RawTouchEvent
import javax.microedition.khronos.opengles.GL10

class Camera2D(private val glGraphics: GlGraphics,
               private val frustumWidth: Double,
               private val frustumHeight: Double) {
    fun setViewportAndMatrices() {
        val gl = glGraphics.gl
        gl.glViewport(0, 0, glGraphics.width, glGraphics.height)
        gl.glMatrixMode(GL10.GL_PROJECTION)
        gl.glLoadIdentity()
        gl.glOrthof(0f, frustumWidth.toFloat(), 0f, frustumHeight.toFloat(), 1f, -1f)
        gl.glMatrixMode(GL10.GL_MODELVIEW)
        gl.glLoadIdentity()
    }

    fun mapX(x: Double) = x / glGraphics.width * frustumWidth
    /**
     * With height 800 and frustumHeight 15, pixel y 0 maps to 15 and y 800 maps to 0.
     */
    fun mapY(y: Double) = (1 - y / glGraphics.height) * frustumHeight
    fun mapDX(x: Double) = x / glGraphics.width * frustumWidth
    /**
     * Deltas get no offset; they are only scaled, and y is negated.
     */
    fun mapDY(y: Double) = -(y / glGraphics.height) * frustumHeight
}

/**
 * Only x and y are converted, and every other field is copied unchanged.
 */
fun RawTouchEvent.projectTo(camera: Camera2D) =
    copy(x = camera.mapX(x), y = camera.mapY(y))
