/*
 * Routes sprite draws into a SpriteBatcher, grouping consecutive draws that share a texture into
 * one batch. Each draw first ensures a batch is open for its texture, ending the current batch
 * when the texture differs. Drawing a view closes whatever batch is still open afterwards.
 */
package com.pelrarix.gl

import com.pelrarix.Angle

class GlCanvas(val batcher: SpriteBatcher, var scale: Double = 1.0) {
    fun draw(x: Double, y: Double, w: Double, h: Double, source: SpriteSource, angle: Angle) {
        preDraw(source.texture)
        batcher.render(x, y, w, h, angle, source)
    }

    fun draw(x: Double, y: Double, w: Double, h: Double, source: SpriteSource) {
        preDraw(source.texture)
        batcher.render(x, y, w, h, source)
    }

    fun draw(view: GlView) {
        view.onDraw(this)
        if (batcher.hasTexture) batcher.endBatch()
    }

    /**
     * Starts a batch if none is open, or restarts it when the bound texture differs.
     */
    private fun preDraw(texture: Texture) {
        if (!batcher.hasTexture) batcher.beginBatch(texture)
        else if (batcher.boundTexture != texture) {
            batcher.endBatch()
            batcher.beginBatch(texture)
        }
    }
}
