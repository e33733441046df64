/*
 * Converts Android MotionEvents into RawTouchEvents kept in a queue, and takeTouchEvents drains
 * that queue as a snapshot. Adding and draining both lock on the handler, so copying and clearing
 * happen together.
 */
package com.pelrarix.game

import android.view.MotionEvent

class RawTouchHandler : Input {
    private val touchEvents = mutableListOf<RawTouchEvent>()

    /**
     * An empty queue yields an empty list, and an event is returned by only one call.
     */
    override fun takeTouchEvents(): List<RawTouchEvent> = synchronized(this) {
        val events = touchEvents.toList()
        touchEvents.clear()
        events
    }

    private fun queueEvent(kind: RawTouchEventKind, x: Float, y: Float) =
        queueEvent(RawTouchEvent(kind, x.toDouble(), y.toDouble()))

    private fun queueEvent(event: RawTouchEvent) = synchronized(this) {
        touchEvents.add(event)
        true
    }

    /**
     * Returns true for the four handled actions and false for any other action.
     */
    override fun onTouch(e: MotionEvent) = when (e.actionMasked) {
        MotionEvent.ACTION_DOWN -> queueEvent(RawTouchEventKind.DOWN, e.x, e.y)
        MotionEvent.ACTION_MOVE -> queueEvent(RawTouchEventKind.MOVE, e.x, e.y)
        MotionEvent.ACTION_UP -> queueEvent(RawTouchEventKind.UP, e.x, e.y)
        MotionEvent.ACTION_CANCEL -> queueEvent(RawTouchEvent.CANCEL)
        else -> false
    }
}
