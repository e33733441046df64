/*
 * Names a list of sprites and the width and height that SpriteBatcher scales them from; when no
 * size is given, the size is the bounding box of the sprites' projected boxes placed at their
 * offsets.
 */
package com.pelrarix.gl

class SpriteGroup(val name: String, val sprites: List<Sprite>, val width: Double, val height: Double = width) {
    constructor(name: String, sprites: List<Sprite>) : this(name, sprites, calcWidth(sprites), calcHeight(sprites))

    override fun toString() = "SpriteGroup(name='$name', width=$width, height=$height, sprites=$sprites)"

    companion object {
        private fun calcWidth(ss: List<Sprite>): Double {
            require(ss.isNotEmpty())
            // Right edge minus left edge: sprites at dx -1 and 1 with projectedWidth 2 give 2 -
            // (-2) = 4.
            val w = ss.map { it.dx + it.projectedWidth / 2 }.max() - ss.map { it.dx - it.projectedWidth / 2 }.min()
            require(w >= 0)
            return w
        }

        private fun calcHeight(ss: List<Sprite>): Double {
            require(ss.isNotEmpty())
            val h = ss.map { it.dy + it.projectedHeight / 2 }.max() - ss.map { it.dy - it.projectedHeight / 2 }.min()
            require(h >= 0)
            return h
        }
    }
}
