/*
 * Metrics of one glyph: its texture rectangle, draw offsets and advance.
 */
package com.pelrarix.gl

data class FontCharInfo(
    val id: Int,
    val x: Int,
    val y: Int,
    val w: Int,
    val h: Int,
    val xofs: Int,
    val yofs: Int,
    val xadv: Int
)
