// The start of the program here: GlobanActivity under Robolectric, with the GL stand-in. It reads
// commands from standard input, one a line, and prints the current screen, and any toast, after each:
//   tap LABEL[#N] | tapat X Y | point I J | drag X1 Y1 X2 Y2 | pause | resume | back
// LABEL is a button's text or [sprite group name], #N its N-th such button; X and Y are the
// screen's camera units, y up; I and J are a board intersection.
package com.pelrarix.stubs

import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class GlobanRun {
    @Test
    fun run() {
        val driver = GlobanDriver.start()
        println(driver.describe())
        for (line in generateSequence(::readLine)) {
            val words = line.trim().split(Regex("\\s+"))
            val numbers = words.drop(1).mapNotNull { it.toDoubleOrNull() }
            try {
                when (words[0]) {
                    "tap" -> line.trim().substringAfter(' ').split('#').let {
                        driver.tap(it[0], (it.getOrNull(1)?.toInt() ?: 1) - 1)
                    }
                    "tapat" -> driver.tapAt(numbers[0], numbers[1])
                    "point" -> driver.tapPoint(numbers[0].toInt(), numbers[1].toInt())
                    "drag" -> driver.drag(numbers[0], numbers[1], numbers[2], numbers[3])
                    "pause" -> driver.controller.pause()
                    "resume" -> driver.controller.resume().also { ShadowGlSurfaceView.awaitFrames() }
                    "back" -> driver.activity.finish().also { driver.controller.pause().stop().destroy() }
                    "" -> continue
                    else -> println("unknown command: $line")
                }
                val toasts = ShadowToast.shownToastCount()
                shadowOf(Looper.getMainLooper()).idle()
                println("> $line\n" + if (driver.activity.isDestroyed) "finished" else driver.describe())
                if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
            } catch (e: Exception) {
                println("> $line\n${e.message}")
            }
            if (driver.activity.isDestroyed) break
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(GlobanRun::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
