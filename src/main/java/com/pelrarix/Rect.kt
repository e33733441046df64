/*
 * An axis-aligned rectangle stored by its center and size, with its edges derived once and a
 * containment test that includes the borders.
 */
package com.pelrarix

/**
 * Rectangle
 */
data class Rect(val centerX: Double, val centerY: Double, val width: Double, val height: Double = width) {

    val left: Double = centerX - width / 2
    val right: Double = centerX + width / 2
    val bottom: Double = centerY - height / 2
    val top: Double = centerY + height / 2

    inline fun isVectorInside(p: Vector2): Boolean = p.x >= left && p.x <= right && p.y >= bottom && p.y <= top
}
