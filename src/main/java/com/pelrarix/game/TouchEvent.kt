/*
 * Touch gestures, each with a position; Move also carries the displacement dx and dy. The toString
 * overrides format each value to one decimal in the default locale and add a tilde, so x = 3.14159
 * prints as 3.1~.
 */
package com.pelrarix.game

sealed class TouchEvent(val x: Double, val y: Double) {
    class Tap(x: Double, y: Double) : TouchEvent(x, y) {
        override fun toString() =
            "Tap(x=${"%.1f~".format(x)}, y=${"%.1f~".format(y)})"
    }
    class Long(x: Double, y: Double) : TouchEvent(x, y) {
        override fun toString() =
            "Long(x=${"%.1f~".format(x)}, y=${"%.1f~".format(y)})"
    }
    class Move(x: Double, y: Double, val dx: Double, val dy: Double) : TouchEvent(x, y) {
        override fun toString() =
            "Move(x=${"%.1f~".format(x)}, y=${"%.1f~".format(y)}, " +
                    "dx=${"%.1f~".format(dx)}, dy=${"%.1f~".format(dy)})"
    }
    class MoveEnd(x: Double, y: Double) : TouchEvent(x, y) {
        override fun toString() =
            "MoveEnd(x=${"%.1f~".format(x)}, y=${"%.1f~".format(y)})"
    }
}
