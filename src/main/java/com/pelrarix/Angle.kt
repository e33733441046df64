/*
 * Stores every angle in radians; Degrees converts its input at construction, and both subclasses
 * print from the shared values.
 */
package com.pelrarix

sealed class Angle(rads: Double) {

    companion object {
        val zero = Radians(0.0)
    }

    class Degrees(v: Double) : Angle(TO_RADIANS * v) {
        override fun toString(): String = degrees.fmt() + "°"
    }

    class Radians(v: Double) : Angle(v) {
        override fun toString(): String = radians.fmt()
    }

    val degrees: Double = TO_DEGREES * rads
    val radians: Double = rads

    /**
     * The sum is always Radians, even when adding two Degrees.
     */
    operator fun plus(other: Angle): Radians = Radians(radians + other.radians)
}
