/*
 * Activity that hosts a GL surface view and drives the current Screen from the GL thread. onCreate
 * builds the view, graphics, file, audio and input objects. The UI thread and the GL thread share
 * state under lock. onSurfaceCreated marks it Running, and onDrawFrame then updates and presents
 * the screen with elapsed seconds. onPause sets Paused or Finished and blocks until the GL thread
 * has paused, and on finish disposed, the screen and set Idle.
 */
package com.pelrarix.gl

import android.app.Activity
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager
import com.pelrarix.game.AndroidAudio
import com.pelrarix.game.AndroidFileIO
import com.pelrarix.game.AndroidInput
import com.pelrarix.game.Audio
import com.pelrarix.game.FileIO
import com.pelrarix.game.Game
import com.pelrarix.game.Input
import com.pelrarix.game.Screen
import com.pelrarix.globan.Toaster
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import timber.log.Timber

abstract class GlGame : Activity(), Game, GLSurfaceView.Renderer {
  enum class State {
    Initialized,
    Running,
    Paused,
    Finished,
    Idle
  }

  /**
   * Guards state and serves as the monitor for the pause handshake between onPause and
   * onDrawFrame.
   */
  internal var lock: Any = Any()

  internal lateinit var gl: GL10
  internal lateinit var glView: GLSurfaceView
  internal lateinit var glGraphics: GlGraphics
  override lateinit var fileIO: FileIO
    internal set
  override lateinit var audio: Audio
    internal set
  override lateinit var input: Input
    internal set
  /**
   * Placeholder until the start screen, so the setter always has an old screen to pause and
   * dispose.
   */
  override var screen: Screen = EmptyScreen
    set(value) {
      // The old screen is paused and disposed, and the new one is resumed and given a zero-length
      // update before it becomes current.
      field.pause()
      field.dispose()
      value.resume()
      value.update(0.0)
      field = value
    }

  internal var state: State = State.Initialized

  /**
   * Nanosecond time of the last frame, reset on surface creation so the first delta excludes
   * paused time.
   */
  internal var startTime = System.nanoTime()

  /**
   * Each read builds a new Toaster.
   */
  val toaster: Toaster
    get() = Toaster(this)

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Input sees touches first, and the Activity default handles them only when input returns
    // false.
    return input.onTouch(event) || super.onTouchEvent(event)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    glView = GLSurfaceView(this)
    glView.setRenderer(this)
    setContentView(glView)
    glGraphics = GlGraphics(glView)
    fileIO = AndroidFileIO(this)
    audio = AndroidAudio(this)
    input = AndroidInput(this, glView)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  public override fun onResume() {
    super.onResume()
    glView.onResume()
  }

  override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
    glGraphics.gl = gl
    this.gl = gl
    synchronized(lock) {
      // Only the first surface creation builds the start screen, which the screen setter resumes;
      // recreations after a pause keep and resume the current screen.
      if (state == State.Initialized) screen = createStartScreen()
      else screen.resume()
      state = State.Running
      startTime = System.nanoTime()
    }
  }

  override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
    Timber.i("onSurfaceChanged(width=$width, height=$height)")
  }

  override fun onDrawFrame(gl: GL10) {
    val state = synchronized(lock) {
      state
    }

    when (state) {
      State.Running -> {
        // A gap of 16,000,000 ns gives a deltaTime of 0.016 seconds.
        val deltaTime = (System.nanoTime() - startTime) / 1000000000.0
        startTime = System.nanoTime()
        screen.update(deltaTime)
        screen.present(deltaTime)
      }
      State.Paused -> {
        screen.pause()
        synchronized(lock) {
          this.state = State.Idle
          (lock as Object).notifyAll()
        }
      }
      State.Finished -> {
        // A finishing Activity also disposes the screen before the GL thread goes Idle.
        screen.pause()
        screen.dispose()
        synchronized(lock) {
          this.state = State.Idle
          (lock as Object).notifyAll()
        }
      }
      State.Initialized, State.Idle -> {
      }
    }
  }

  override fun onPause() {
    synchronized(lock) {
      // Before the first surface no screen runs on the GL thread, so there is nothing to wait for.
      if (state == State.Initialized) return@synchronized
      // isFinishing separates a final exit, which disposes the screen, from a plain pause.
      state = if (isFinishing) State.Finished
      else State.Paused
      // Wait until the GL thread has handled the pause
      while (true) {
        try {
          (lock as Object).wait()
          break
        } catch (ignored: InterruptedException) {
        }

      }
    }
    // The surface view is paused only after the GL thread has acknowledged.
    glView.onPause()
    super.onPause()
  }

  abstract fun createStartScreen(): Screen

  object EmptyScreen : Screen() {
    override fun update(deltaTime: Double) {}
    override fun present(deltaTime: Double) {}
    override fun pause() {}
    override fun resume() {}
    override fun dispose() {}
  }
}
