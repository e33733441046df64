// Stand-in for the GL device's thread: under Robolectric a GLSurfaceView never calls its
// renderer, as no GL surface exists. This shadow plays GLSurfaceView's GL thread instead: once
// the view is resumed and has a size, onSurfaceCreated and onSurfaceChanged, then onDrawFrame
// again and again on a thread of its own, with the GL10 of StubGl10. onPause ends the thread, and
// so the surface; onResume makes the surface anew.
package com.pelrarix.stubs

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

@Implements(GLSurfaceView::class)
class ShadowGlSurfaceView : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: GLSurfaceView
    private var renderer: GLSurfaceView.Renderer? = null
    private var glThread: GlThread? = null

    @Implementation
    fun setRenderer(renderer: GLSurfaceView.Renderer) {
        this.renderer = renderer
        failure = null
    }

    @Implementation
    fun onResume() {
        val renderer = renderer ?: return
        if (glThread == null) glThread = GlThread(view, renderer).apply {
            // One surface is shown at a time: a thread left by an earlier activity stops.
            current?.running = false
            current = this
            start()
        }
    }

    @Implementation
    fun onPause() {
        glThread?.finish()
        glThread = null
    }

    private class GlThread(val view: GLSurfaceView, val renderer: GLSurfaceView.Renderer) : Thread("GLThread") {
        @Volatile
        var running = true

        override fun run() {
            try {
                while (running && (view.width == 0 || view.height == 0)) sleep(FRAME_MILLIS)
                if (!running) return
                val gl = StubGl10.create()
                renderer.onSurfaceCreated(gl, object : EGLConfig() {})
                renderer.onSurfaceChanged(gl, view.width, view.height)
                while (running) {
                    renderer.onDrawFrame(gl)
                    synchronized(frameLock) {
                        if (this === current) frames++
                        frameLock.notifyAll()
                    }
                    sleep(FRAME_MILLIS)
                }
            } catch (e: Throwable) {
                // The GL thread died, as a real one does on an uncaught throw.
                synchronized(frameLock) {
                    if (this === current) failure = e
                    frameLock.notifyAll()
                }
            }
        }

        fun finish() {
            running = false
            join()
        }
    }

    companion object {
        private const val FRAME_MILLIS = 5L
        private val frameLock = Object()
        private var frames = 0L
        @Volatile
        private var current: GlThread? = null

        /**
         * What the GL thread of the newest renderer died of, if it did.
         */
        @Volatile
        var failure: Throwable? = null
            private set

        /**
         * Waits until the GL thread has drawn count more frames; fails if it died or stalled.
         */
        fun awaitFrames(count: Int = 2) = synchronized(frameLock) {
            val target = frames + count
            val deadline = System.currentTimeMillis() + 10_000
            while (frames < target) {
                failure?.let { throw IllegalStateException("GL thread died", it) }
                val left = deadline - System.currentTimeMillis()
                check(left > 0) { "GL thread drew no frame for 10 s" }
                frameLock.wait(left)
            }
            failure?.let { throw IllegalStateException("GL thread died", it) }
        }
    }
}
