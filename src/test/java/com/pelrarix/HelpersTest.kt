/*
 * Checks the shared math helpers: angles, square rectangles built from several anchors with
 * edge-inclusive containment, vectors, circles, rounding, zero-safe division and formatting.
 */
package com.pelrarix

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HelpersTest {
    @Test
    fun anglesRectanglesVectorsCirclesAndMath() {
        assertEquals(Math.PI, 180.degrees.radians, 1e-12)
        assertEquals(270.0, (90.degrees + Angle.Radians(Math.PI)).degrees, 1e-9)

        val square = rectByLeftBottom(0.0, 0.0, 4.0)
        // Rect takes centre x, centre y and side, so the 4-wide square from the origin centres at
        // (2,2).
        assertEquals(Rect(2.0, 2.0, 4.0), square)
        assertEquals(square, rectByRightBottom(4.0, 0.0, 4.0))
        assertEquals(square, rectByCenter(2.0, 2.0, 4.0))
        assertTrue(Vector2(4, 4) inside square)
        assertFalse(Vector2(4.1, 2.0) inside square)
        assertFalse(Vector2(1, 1) inside Rect(0.0, 0.0, -4.0))

        assertEquals(5.0, Vector2(3, 4).length, 0.0)
        assertEquals(Vector2(1, 2), Circle(1.0, 2.0, 3.0).center)

        assertEquals(9.0, 3.0.sqr(), 0.0)
        // round sends halves upward, 2.5 to 3 and -2.5 to -2, while rint sends 2.5 to the even 2.
        assertEquals(3L, 2.5.round())
        assertEquals(-2L, (-2.5).round())
        assertEquals(2.0, 2.5.rint(), 0.0)
        assertEquals(Math.PI / 2, 1.0.atan2(0.0), 1e-12)
        assertEquals(0.0, 1.0.div0(0.0), 0.0)
        assertEquals(2.0, 4.0.div0(2.0), 0.0)

        // A fixed locale keeps fmt's decimal separator a dot.
        Locale.setDefault(Locale.US)
        assertEquals("3.1~", 3.14159.fmt())
        assertEquals("180.0~°", 180.degrees.toString())
    }
}
