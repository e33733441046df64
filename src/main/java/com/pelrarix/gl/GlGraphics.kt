package com.pelrarix.gl

import android.opengl.GLSurfaceView
import javax.microedition.khronos.opengles.GL10

class GlGraphics(var glView: GLSurfaceView) {
  /**
   * Assigned by GlGame when the GL surface is created; reading it earlier throws.
   */
  lateinit var gl: GL10
    internal set

  fun getWidth(): Int {
    return glView.width
  }

  fun getHeight(): Int {
    return glView.height
  }
}
