/*
 * A source of raw touch events, handed over in batches.
 */
package com.pelrarix.game

interface TouchHandler {
    fun takeTouchEvents(): List<RawTouchEvent>
}
