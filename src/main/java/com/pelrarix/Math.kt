/*
 * Inline shortcuts over java.lang.Math for Double and Int, plus absolute value and a division that
 * yields 0.0 for a zero divisor.
 */
package com.pelrarix

/**
 * Extension Methods section
 */

//--- inline quick math operations
inline fun Double.sqr(): Double = this.pow(2.0)
/**
 * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2, while NaN gives 0.
 */
inline fun Double.round(): Long = Math.round(this)
inline fun Double.sin(): Double = Math.sin(this)
inline fun Double.cos(): Double = Math.cos(this)
inline fun Double.tan(): Double = Math.tan(this)
inline fun Double.asin(): Double = Math.asin(this)
inline fun Double.acos(): Double = Math.acos(this)
inline fun Double.atan(): Double = Math.atan(this)
inline fun Double.sqrt(): Double = Math.sqrt(this)
inline fun Double.cbrt(): Double = Math.cbrt(this)
inline fun Double.ceil(): Double = Math.ceil(this)
inline fun Double.floor(): Double = Math.floor(this)
inline fun Double.rint(): Double = Math.rint(this)
/**
 * The receiver is the y argument, so y.atan2(x) equals Math.atan2(y, x); for example,
 * 1.0.atan2(0.0) is pi/2.
 */
inline fun Double.atan2(x: Double): Double = Math.atan2(this, x)
inline fun Double.pow(exp: Double): Double = Math.pow(this, exp)

inline fun Int.sin(): Double = Math.sin(this.toDouble())
inline fun Int.cos(): Double = Math.cos(this.toDouble())
inline fun Int.tan(): Double = Math.tan(this.toDouble())
inline fun Int.asin(): Double = Math.asin(this.toDouble())
inline fun Int.acos(): Double = Math.acos(this.toDouble())
inline fun Int.atan(): Double = Math.atan(this.toDouble())
inline fun Int.sqrt(): Double = Math.sqrt(this.toDouble())
inline fun Int.cbrt(): Double = Math.cbrt(this.toDouble())
inline fun Int.ceil(): Double = Math.ceil(this.toDouble())
inline fun Int.floor(): Double = Math.floor(this.toDouble())

/**
 * Math.abs(Int.MIN_VALUE) stays Int.MIN_VALUE, because its positive value overflows Int.
 */
inline fun absOf(x: Int): Int = Math.abs(x)
inline fun absOf(x: Double): Double = Math.abs(x)

/**
 * Returns 0.0 instead of infinity or NaN when the divisor equals 0.0; -0.0 also compares equal, so
 * 5.0.div0(-0.0) is 0.0.
 */
inline fun Double.div0(other: Double): Double = if (other != 0.0) this / other else 0.0
