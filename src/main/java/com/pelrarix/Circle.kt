/*
 * A circle given by its center and radius, with the center precomputed as a Vector2.
 */
package com.pelrarix

data class Circle(val x: Double, val y: Double, val radius: Double) {
    val center: Vector2 = Vector2(x, y)
}
