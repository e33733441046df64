/*
 * Turns raw touches into taps and draws itself shrunk while pressed. A DOWN stores the press, and
 * an UP with a stored press calls every tap listener. A MOVE too far from the press, or a CANCEL,
 * drops it. The stored press also decides whether onDraw scales the canvas.
 */
package com.pelrarix.gl

import com.pelrarix.game.RawTouchEvent
import com.pelrarix.game.RawTouchEventKind
import kotlin.math.abs

open class GlButtonView : GlAbsoluteLayout() {
    /**
     * Non-null only while a press is still eligible to become a tap.
     */
    private var downEvent: RawTouchEvent? = null
    private val pressedScale = 0.9
    private val onTapListeners = ArrayList<() -> Unit>()

    fun addTapListener(listener: () -> Unit) {
        onTapListeners += listener
    }

    override fun onRawTouch(touch: RawTouchEvent) {
        val localDown = downEvent
        when(touch.kind) {
            RawTouchEventKind.DOWN -> downEvent = touch
            RawTouchEventKind.MOVE -> {
                if (localDown != null) {
                    // Moving too far away from the press point cancels the tap
                    if (abs(localDown.x - touch.x) > w / 10 || abs(localDown.y - touch.y) > h / 10)
                        downEvent = null
                }
            }
            RawTouchEventKind.UP -> {
                if (localDown != null) {
                    onTapListeners.forEach { it() }
                }
                downEvent = null
            }
            RawTouchEventKind.CANCEL -> {
                downEvent = null
            }
        }
    }

    override fun onDraw(canvas: GlCanvas) {
        // Saved so the pressed scale affects only this view's drawing and its children.
        val oldScale = canvas.scale

        if (downEvent != null) canvas.scale *= pressedScale
        super.onDraw(canvas)
        if (downEvent != null) canvas.scale = oldScale
    }
}
