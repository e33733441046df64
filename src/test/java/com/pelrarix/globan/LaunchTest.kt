/*
 * Checks the activity's life cycle under Robolectric. After launch the start screen shows and the
 * assets are loaded; a pause and resume keeps the same screen and texture objects without
 * disposing the screen, while pausing a finishing activity disposes it. A second test pauses
 * before any GL surface exists and requires onPause to return rather than wait.
 */
package com.pelrarix.globan

import com.pelrarix.gl.GlGame
import com.pelrarix.stubs.GlobanDriver
import com.pelrarix.stubs.ShadowGlSurfaceView
import java.util.Collections
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val logs = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Removes the planted tree so it stops writing into this test's list once the test is over.
     */
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun launchPauseResumeAndFinish() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logs += message
            }
        })
        val driver = GlobanDriver.start()
        val start = driver.screen
        assertTrue(start is StartScreen)
        assertEquals("StartScreen: GLOBAN | [blackPlayButton]", driver.describe())
        assertEquals(95, Assets.font.info.chars.size)
        assertTrue(Assets.font.info.kernings.isNotEmpty())
        assertEquals(512 to 1024, Assets.tBackground.width to Assets.tBackground.height)
        assertEquals(1024 to 512, Assets.tItems.width to Assets.tItems.height)
        assertEquals(15, Assets.blackMenuButton.sprites.size)
        val items = Assets.tItems

        // Returns only once the GL thread has paused the screen.
        driver.controller.pause()
        assertEquals(GlGame.State.Idle, driver.activity.state)
        driver.controller.resume()
        ShadowGlSurfaceView.awaitFrames()
        assertEquals(GlGame.State.Running, driver.activity.state)
        assertSame(start, driver.screen)
        // The resume keeps the loaded Texture object instead of creating a new one.
        assertSame(items, Assets.tItems)
        assertTrue("Screen: dispose" !in logs)

        // Only a pause after finish disposes the screen, which logs Screen: dispose.
        driver.activity.finish()
        driver.controller.pause()
        assertTrue("Screen: dispose" in logs)
    }

    @Test
    fun pausedBeforeItsFirstSurfaceItStartsWhenResumed() {
        // Not yet visible, the view has no size, so no surface exists when the activity pauses.
        val controller = Robolectric.buildActivity(GlobanActivity::class.java).create().start().resume()
        // Cast to Object for wait and notifyAll, which Kotlin's Any does not expose.
        val lock = controller.get().lock as Object
        // Releases an onPause stuck waiting for a GL thread, so that the test fails, not hangs.
        val watchdog = thread(isDaemon = true) {
            // Interrupted once onPause has returned, the watchdog exits without notifying.
            try { Thread.sleep(10_000) } catch (e: InterruptedException) { return@thread }
            synchronized(lock) { lock.notifyAll() }
        }
        controller.pause()
        // A watchdog still alive means onPause returned within the ten seconds, without its
        // notify.
        assertTrue("onPause waited for a surface", watchdog.isAlive)
        watchdog.interrupt()
        // Made visible, the view gets a size and a surface, so frames can start.
        controller.resume().visible()
        ShadowGlSurfaceView.awaitFrames()
        assertTrue(controller.get().screen is StartScreen)
    }
}
