/*
 * Exposes the GL surface view's current size and the GL10 handle that GlGame sets when the surface
 * is created.
 */
package com.pelrarix.gl

import android.opengl.GLSurfaceView
import javax.microedition.khronos.opengles.GL10

class GlGraphics(var glView: GLSurfaceView) {
  lateinit var gl: GL10
    internal set

  val width: Int
    get() = glView.width

  val height: Int
    get() = glView.height
}
