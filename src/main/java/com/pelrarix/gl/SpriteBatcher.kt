/*
 * Collects textured quads for one texture into a float array and draws them all with one indexed
 * triangle call. A batch starts with beginBatch, which binds the texture and resets the counters,
 * then takes render calls, and ends with endBatch, which uploads and draws; renderFrom runs that
 * sequence around a block. Each public render overload reduces its input to four corner points,
 * and the private eight-coordinate render is the only method that writes the buffer.
 */
package com.pelrarix.gl

import com.pelrarix.Angle
import javax.microedition.khronos.opengles.GL10
import timber.log.Timber
import kotlin.math.cos
import kotlin.math.sin

class SpriteBatcher(glGraphics: GlGraphics, private val maxSprites: Int) {
    var boundTexture: Texture? = null
        private set
    /**
     * Holds 16 floats per sprite, four corners of x, y, u, v; with maxSprites 100 that is 1600
     * floats.
     */
    private val verticesBuffer = FloatArray(maxSprites * 4 * 4) // 4 for xyuv, 4 for points
    private val vertices: Vertices
    private var bufferIndex: Int = 0
    private var numSprites: Int = 0
    val hasTexture get() = boundTexture != null

    init {
        this.vertices = Vertices(glGraphics, maxSprites * 4, maxSprites * 6, false, true)
        // two triangles per quad
        val indices = ShortArray(maxSprites * 6)
        var j = 0
        var i = 0
        // Quad k owns vertices 4k to 4k+3 and is split into triangles (0,1,2) and (2,3,0) of
        // those; the second quad, for example, gets 4,5,6,6,7,4.
        while (i < indices.size) {
            indices[i + 0] = (j + 0).toShort()
            indices[i + 1] = (j + 1).toShort()
            indices[i + 2] = (j + 2).toShort()

            indices[i + 3] = (j + 2).toShort()
            indices[i + 4] = (j + 3).toShort()
            indices[i + 5] = (j + 0).toShort()

            i += 6
            j += 4
        }
        vertices.setIndices(indices, 0, indices.size)
    }

    fun beginBatch(texture: Texture) {
        texture.bind()
        numSprites = 0
        bufferIndex = 0
        boundTexture = texture
    }

    fun endBatch() {
        // bufferIndex counts floats written since beginBatch, so only this batch's part of the
        // array is uploaded.
        vertices.setVertices(verticesBuffer, 0, bufferIndex)
        vertices.bind()
        // Each sprite stored in the batch uses six indices.
        vertices.draw(GL10.GL_TRIANGLES, 0, numSprites * 6)
        vertices.unbind()
        boundTexture = null
    }

    fun renderFrom(texture: Texture, block: SpriteBatcher.() -> Unit) {
        beginBatch(texture)
        block()
        endBatch()
    }

    /**
     * The sprite's offset is rotated by the group angle and then scaled by kw/kh. The sprite keeps
     * its own angle, which is not combined with the group angle.
     */
    fun render(x: Double, y: Double, kw: Double, kh: Double, sprite: Sprite, angle: Angle = Angle.zero) {
        val cosFrom = cos(angle.radians)
        val sinFrom = sin(angle.radians)
        // Example: angle 90° with dx 1, dy 0 gives dx 0, dy 1, so the sprite moves from the right
        // of the centre to above it.
        val dx = sprite.dx * cosFrom - sprite.dy * sinFrom
        val dy = sprite.dx * sinFrom + sprite.dy * cosFrom
        render(x + dx * kw, y + dy * kh, sprite.w * kw, sprite.h * kh, sprite.angle, sprite.src)
    }

    fun render(x: Double, y: Double, w: Double, h: Double, group: SpriteGroup, angle: Angle = Angle.zero) {
        // Scale factors from the group's own size to the requested size; a group 2 wide drawn at w
        // 4 gives kw 2.
        val kw: Double = w / group.width
        val kh: Double = h / group.height
        group.sprites.forEach { sprite: Sprite ->
            render(x, y, kw, kh, sprite, angle)
        }
    }

    fun render(x: Double, y: Double, w: Double, h: Double = w, s: SpriteSource) {
        val minX = x + -w / 2
        val minY = y + -h / 2
        val maxX = x + w / 2
        val maxY = y + h / 2
        render(minX, minY, maxX, minY, maxX, maxY, minX, maxY, s)
    }

    fun render(x: Double, y: Double, w: Double, h: Double, angle: Angle, s: SpriteSource) {
        val hw = w / 2
        val hh = h / 2
        val sin = sin(angle.radians)
        val cos = cos(angle.radians)
        // Corners go bottom-left, bottom-right, top-right, top-left of the unrotated box, each
        // turned about (x, y) by the usual 2D rotation; at angle zero this matches the
        // axis-aligned overload.
        val x1 = x + (-hw * cos - -hh * sin)
        val y1 = y + (-hw * sin + -hh * cos)
        val x2 = x + (hw * cos - -hh * sin)
        val y2 = y + (hw * sin + -hh * cos)
        val x3 = x + (hw * cos - hh * sin)
        val y3 = y + (hw * sin + hh * cos)
        val x4 = x + (-hw * cos - hh * sin)
        val y4 = y + (-hw * sin + hh * cos)
        render(x1, y1, x2, y2, x3, y3, x4, y4, s)
    }

    private fun render(x1: Double, y1: Double, x2: Double, y2: Double, x3: Double, y3: Double, x4: Double, y4: Double, spriteSource: SpriteSource) {
        // Once maxSprites quads are stored, further ones are dropped with a warning, so the buffer
        // is never written past its end.
        if (numSprites >= maxSprites) {
            Timber.w("SpriteSource limit exceeded: $numSprites/$maxSprites")
        } else {
            verticesBuffer[bufferIndex++] = x1.toFloat()
            verticesBuffer[bufferIndex++] = y1.toFloat()
            // The first corner gets u1 with v2 and the third gets u2 with v1, so v runs opposite
            // to the corners' y order.
            verticesBuffer[bufferIndex++] = spriteSource.u1
            verticesBuffer[bufferIndex++] = spriteSource.v2

            verticesBuffer[bufferIndex++] = x2.toFloat()
            verticesBuffer[bufferIndex++] = y2.toFloat()
            verticesBuffer[bufferIndex++] = spriteSource.u2
            verticesBuffer[bufferIndex++] = spriteSource.v2

            verticesBuffer[bufferIndex++] = x3.toFloat()
            verticesBuffer[bufferIndex++] = y3.toFloat()
            verticesBuffer[bufferIndex++] = spriteSource.u2
            verticesBuffer[bufferIndex++] = spriteSource.v1

            verticesBuffer[bufferIndex++] = x4.toFloat()
            verticesBuffer[bufferIndex++] = y4.toFloat()
            verticesBuffer[bufferIndex++] = spriteSource.u1
            verticesBuffer[bufferIndex++] = spriteSource.v1

            ++numSprites
        }
    }
}
