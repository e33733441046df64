/*
 * Per-place board annotations; Territory tags a place with a color.
 */
package com.pelrarix.globan

sealed class BoardMarker {
    data class Territory(val color: StoneColor) : BoardMarker()
}
