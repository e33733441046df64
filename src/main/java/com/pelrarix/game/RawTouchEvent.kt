package com.pelrarix.game

/**
 * One touch as it came from the device, before any projection to a camera.
 */
data class RawTouchEvent(val kind: RawTouchEventKind, val x: Double, val y: Double) {
    companion object {
        /**
         * Given to views that a touch missed, so they can end their gesture.
         */
        val CANCEL = RawTouchEvent(RawTouchEventKind.CANCEL, 0.0, 0.0)
    }
}
