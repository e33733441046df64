package com.pelrarix.gl

import android.graphics.BitmapFactory
import android.opengl.GLUtils
import javax.microedition.khronos.opengles.GL10

/**
 * A PNG from the assets, uploaded to GL. Textures are compared by identity.
 */
class Texture(private val game: GlGame, private val fileName: String) {
    var width = 0
        private set
    var height = 0
        private set
    private var textureId = 0

    init {
        load()
    }

    private fun load() {
        val gl = game.glGraphics.gl
        val ids = IntArray(1)
        gl.glGenTextures(1, ids, 0)
        textureId = ids[0]
        val bitmap = game.fileIO.readAsset(fileName).use { BitmapFactory.decodeStream(it) }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0)
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR.toFloat())
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR.toFloat())
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0)
        width = bitmap.width
        height = bitmap.height
        bitmap.recycle()
    }

    /**
     * Uploads the texture again, as a new GL context has lost it.
     */
    fun reload() = load()

    fun bind() {
        game.glGraphics.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId)
    }
}
