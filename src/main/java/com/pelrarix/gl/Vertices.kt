/*
 * Holds interleaved 2D vertices and optional 16-bit indices in direct, native-order buffers for
 * GL's fixed-function client arrays. Callers fill the buffers with setVertices and setIndices,
 * then call bind to point the vertex, colour and texture-coordinate arrays into the one float
 * buffer, then draw any ranges, then unbind. draw only issues the draw call, so it relies on bind
 * having run first on the same GL.
 */
package com.pelrarix.gl

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import javax.microedition.khronos.opengles.GL10

/**
 * Vertices of x, y, then r, g, b, a if hasColor, then u, v if hasTexCoords, drawn through the
 * indices when there are any.
 */
class Vertices(
    private val glGraphics: GlGraphics,
    maxVertices: Int,
    maxIndices: Int,
    private val hasColor: Boolean,
    private val hasTexCoords: Boolean
) {
    /**
     * Floats per vertex: 2 for position, 4 more with colour, 2 more with texture coordinates; with
     * both, 8 floats, a 32-byte stride.
     */
    private val vertexFloats = 2 + (if (hasColor) 4 else 0) + (if (hasTexCoords) 2 else 0)
    private val vertexBytes = vertexFloats * Float.SIZE_BYTES
    private val vertices: FloatBuffer = ByteBuffer.allocateDirect(maxVertices * vertexBytes)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * With maxIndices of 0 or less no index buffer exists, setIndices does nothing and draw falls
     * back to glDrawArrays.
     */
    private val indices: ShortBuffer? = if (maxIndices > 0) {
        ByteBuffer.allocateDirect(maxIndices * Short.SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer()
    } else null

    fun setVertices(vertices: FloatArray, offset: Int, length: Int) {
        this.vertices.clear()
        this.vertices.put(vertices, offset, length)
        // flip sets the limit to the floats just written and the position back to 0.
        this.vertices.flip()
    }

    fun setIndices(indices: ShortArray, offset: Int, length: Int) {
        this.indices?.run {
            clear()
            put(indices, offset, length)
            flip()
        }
    }

    fun bind() {
        val gl = glGraphics.gl
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY)
        vertices.position(0)
        gl.glVertexPointer(2, GL10.GL_FLOAT, vertexBytes, vertices)
        if (hasColor) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY)
            vertices.position(2)
            gl.glColorPointer(4, GL10.GL_FLOAT, vertexBytes, vertices)
        }
        if (hasTexCoords) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
            vertices.position(if (hasColor) 6 else 2)
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexBytes, vertices)
        }
    }

    fun draw(mode: Int, offset: Int, count: Int) {
        val gl = glGraphics.gl
        if (indices != null) {
            indices.position(offset)
            gl.glDrawElements(mode, count, GL10.GL_UNSIGNED_SHORT, indices)
        } else {
            gl.glDrawArrays(mode, offset, count)
        }
    }

    fun unbind() {
        val gl = glGraphics.gl
        if (hasTexCoords) gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY)
        if (hasColor) gl.glDisableClientState(GL10.GL_COLOR_ARRAY)
    }
}
