/*
 * Conversion factors plus shortcuts that build a Rect from its center or a bottom corner and wrap
 * numbers as Angle.
 */
package com.pelrarix

internal val TO_RADIANS = Math.PI / 180.0
internal val TO_DEGREES = 180.0 / Math.PI

inline fun rectByCenter(centerX: Double, centerY: Double, width: Double, height: Double = width): Rect = Rect(centerX, centerY, width, height)
/**
 * The corner shifts by half the size: left 0, bottom 0 and width 4 give center (2, 2).
 */
inline fun rectByLeftBottom(left: Double, bottom: Double, width: Double, height: Double = width): Rect = Rect(left + width / 2, bottom + height / 2, width, height)
inline fun rectByRightBottom(right: Double, bottom: Double, width: Double, height: Double = width): Rect = Rect(right - width / 2, bottom + height / 2, width, height)

inline infix fun Vector2.inside(r: Rect): Boolean = r.isVectorInside(this)
inline val Number.degrees: Angle get() = Angle.Degrees(toDouble())
