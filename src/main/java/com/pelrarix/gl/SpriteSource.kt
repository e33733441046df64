/*
 * Maps a pixel rectangle within a texture to normalized texture coordinates for drawing.
 */
package com.pelrarix.gl

class SpriteSource(
    val texture: Texture,
    val name: String,
    srcX: Int = 0,
    srcY: Int = 0,
    val srcW: Int,
    val srcH: Int
) {
    constructor(texture: Texture, name: String, srcX: Int = 0, srcY: Int = 0, srcSide: Int)
            : this(texture, name, srcX, srcY, srcSide, srcSide)

    internal val u1: Float = srcX.toFloat() / texture.width
    internal val v1: Float = srcY.toFloat() / texture.height

    /**
     * Example: srcX 32 and srcW 16 on a 128-wide texture give u1 0.25 and u2 0.375.
     */
    internal val u2: Float = u1 + srcW.toFloat() / texture.width
    internal val v2: Float = v1 + srcH.toFloat() / texture.height

    override fun toString() = name
}
