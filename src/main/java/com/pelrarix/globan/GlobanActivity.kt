/*
 * Game activity whose first screen is a StartScreen. Assets load fully on the first surface
 * creation, and each later surface creation calls reload instead.
 */
package com.pelrarix.globan

import com.pelrarix.gl.GlGame
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlobanActivity : GlGame() {

    /**
     * Survives surface recreation because it lives on the activity.
     */
    internal var firstTimeCreate = true

    override fun createStartScreen() = StartScreen(this)

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        super.onSurfaceCreated(gl, config)
        if (firstTimeCreate) {
            Assets.load(this)
            firstTimeCreate = false
        } else {
            Assets.reload()
        }
    }
}
