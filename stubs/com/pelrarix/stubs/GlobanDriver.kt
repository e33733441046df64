// Part of the run under Robolectric, not of the game: drives a running GlobanActivity as a player
// does, with touches given to the activity, and reads back its current screen.
package com.pelrarix.stubs

import android.view.MotionEvent
import com.pelrarix.gl.GlButtonView
import com.pelrarix.gl.GlSpriteGroupView
import com.pelrarix.gl.GlTextView
import com.pelrarix.gl.GlView
import com.pelrarix.globan.AbstractScreen
import com.pelrarix.globan.BoardMarker
import com.pelrarix.globan.GlBoardView
import com.pelrarix.globan.GlobanActivity
import com.pelrarix.globan.StoneMarker
import com.pelrarix.globan.isBlack
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class GlobanDriver(val controller: ActivityController<GlobanActivity>) {
    val activity: GlobanActivity get() = controller.get()
    val screen get() = activity.screen as AbstractScreen

    /** Every view of the current screen, parents before their children. */
    fun views(): List<GlView> = flatten(screen.view)

    private fun flatten(view: GlView): List<GlView> =
        listOf(view) + (childrenGetter.invoke(view) as List<*>).flatMap { flatten(it as GlView) }

    /** A text view's text, a sprite group view's [group name], a button's first such label. */
    fun label(view: GlView): String? = when (view) {
        is GlTextView -> view.text
        is GlSpriteGroupView -> "[${view.group.name}]"
        is GlButtonView -> flatten(view).drop(1).firstNotNullOfOrNull { label(it) }
        else -> null
    }

    fun buttons() = views().filterIsInstance<GlButtonView>()
    /** The index-th button, from 0, that shows label. */
    fun button(label: String, index: Int = 0) = buttons().filter { label(it) == label }.getOrNull(index)
        ?: throw IllegalArgumentException("No button $label on ${describe()}")

    fun texts() = views().filterIsInstance<GlTextView>().map { it.text }
    fun board() = views().filterIsInstance<GlBoardView>().single()

    fun tap(label: String, index: Int = 0) = button(label, index).let { tapAt(it.x, it.y) }

    /** Touches at a point of the screen's camera, whose y grows upward. */
    fun tapAt(x: Double, y: Double) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    fun drag(x1: Double, y1: Double, x2: Double, y2: Double, steps: Int = 4) {
        touch(MotionEvent.ACTION_DOWN, x1, y1)
        for (i in 1..steps) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps)
        touch(MotionEvent.ACTION_UP, x2, y2)
    }

    /** Where the board view draws intersection (i, j) while the board is not shifted. */
    fun pointAt(i: Int, j: Int): Pair<Double, Double> {
        val board = board()
        val cell = board.boardSide / (board.goGame.board.size + 1)
        return board.left + (i + 1) * cell to board.bottom + (j + 1) * cell
    }

    fun tapPoint(i: Int, j: Int) = pointAt(i, j).let { (x, y) -> tapAt(x, y) }

    fun touch(action: Int, x: Double, y: Double) {
        val event = MotionEvent.obtain(0, 0, action, x.toFloat(), (screen.screenHeight - y).toFloat(), 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
        ShadowGlSurfaceView.awaitFrames()
    }

    fun describe(): String = buildString {
        val labels = views().filter { it is GlButtonView || (it is GlTextView && it.parent !is GlButtonView) }
        append(screen.javaClass.simpleName).append(": ").append(labels.map { label(it) }.joinToString(" | "))
        views().filterIsInstance<GlBoardView>().forEach { view ->
            val game = view.goGame
            val board = game.board
            append("\n${board.boardVariant} ${board.size}x${board.size}, ${game.colorToPlay} to play")
            for (y in board.boardRange.reversed()) {
                append("\n")
                for (x in board.boardRange) {
                    val stone = board.stones[x][y]
                    val dead = board.stoneMarkers[x][y] == StoneMarker.DEAD
                    val territory = board.boardMarkers[x][y] as BoardMarker.Territory?
                    append(when {
                        stone != null -> if (stone.isBlack) (if (dead) 'x' else 'X') else (if (dead) 'o' else 'O')
                        territory != null -> if (territory.color.isBlack) 'b' else 'w'
                        else -> '.'
                    })
                }
            }
        }
    }

    companion object {
        private val childrenGetter = GlView::class.java.getDeclaredMethod("getChildren").apply { isAccessible = true }

        /** Android creates, starts and resumes the activity; the first frames are then drawn. */
        fun start(): GlobanDriver {
            val driver = GlobanDriver(Robolectric.buildActivity(GlobanActivity::class.java).setup())
            ShadowGlSurfaceView.awaitFrames()
            return driver
        }
    }
}
