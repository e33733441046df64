/*
 * Lays out a string as sprites cut from the font texture. Glyphs are placed left to right by
 * advance plus pair kerning, and the row is then shifted so it is centred on zero.
 */
package com.pelrarix.gl

class Font(val texture: Texture, val info: FontInfo) {
    data class Glyph(
        val spriteSource: SpriteSource,
        val info: FontCharInfo
    )

    private val glyphs = info.chars.mapValues { (c, i) ->
        Glyph(SpriteSource(texture, "$c", i.x, i.y, i.w, i.h), i)
    }

    /**
     * Any character missing from the font uses the '#' glyph, and construction throws if the font
     * has no '#'.
     */
    private val defaultGlyph = glyphs['#']!!

    fun renderText(text: String): SpriteGroup {
        if (text.isEmpty())
            return SpriteGroup(text, emptyList(), 0.0)

        val textGlyphs = text.map { glyphs[it] ?: defaultGlyph }
        val sprites = mutableListOf<Sprite>()
        var x = 0.0
        val height = info.lineHeight.toDouble()
        var prevId: Int? = null
        for (g in textGlyphs) {
            val ci = g.info
            // Kerning is 0 for the first character or for an unlisted pair of ids.
            val kerning = prevId?.let { info.kernings[Pair(it, ci.id)] } ?: 0
            // The x centre is the pen position plus half the width, xofs and kerning. With y
            // pointing up, the glyph top sits yofs below height/2.
            sprites.add(Sprite(
                g.spriteSource,
                x + ci.w / 2 + ci.xofs + kerning,
                -(ci.h / 2 + ci.yofs) + height / 2,
                ci.w.toDouble(), ci.h.toDouble()
            ))
            x += ci.xadv + kerning
            prevId = ci.id
        }

        val halfWidth = x / 2
        // For example, a total advance of 40 gives halfWidth 20, so a sprite at dx 5 moves to -15.
        val centeredRenders = sprites.map { it.copy(dx = it.dx - halfWidth) }
        return SpriteGroup(text, centeredRenders, x, height)
    }
}
