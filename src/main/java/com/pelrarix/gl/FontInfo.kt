/*
 * Bundles a font's line height, baseline, per-character info and kerning values keyed by Int
 * pairs.
 */
package com.pelrarix.gl

data class FontInfo(
        val lineHeight: Int,
        val baseLine: Int,
        val chars: Map<Char, FontCharInfo>,
        val kernings: Map<Pair<Int, Int>, Int>)
