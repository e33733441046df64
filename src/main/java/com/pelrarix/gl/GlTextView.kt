/*
 * Draws a text string as sprites rendered by a Font, stretched to fill the view's bounds. Setting
 * text re-renders the glyph group through updateGlyphs and pins the measure specs to exact sizes.
 * onMeasure fills any wrapped side from the other using the glyphs' aspect ratio, and onDraw
 * scales each sprite by the ratio of view size to glyph size.
 */
package com.pelrarix.gl

class GlTextView(val font: Font) : GlView() {
    var text: String by layoutable("", ::updateGlyphs)

    private var glyphs: SpriteGroup = font.renderText(text)

    private fun updateGlyphs(newText: String) {
        val oldTextWidth = glyphs.width
        // Measures while the old glyphs are still in place, so measuredWidth reflects the previous
        // text for the ratio below.
        measure(wSpec, hSpec)
        glyphs = font.renderText(newText)

        if (oldTextWidth == 0.0) {
            wSpec = GlMeasureSpec.ExactSize(glyphs.width)
            hSpec = GlMeasureSpec.ExactSize(glyphs.height)
        } else {
            // Only the width is rescaled and the height spec is kept; e.g. measuredWidth 100 with
            // glyph width going from 50 to 75 gives ExactSize(150).
            wSpec = GlMeasureSpec.ExactSize(measuredWidth * glyphs.width / oldTextWidth)
        }
    }

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)

        val wWrap = wSpec is GlMeasureSpec.WrapContent
        val hWrap = hSpec is GlMeasureSpec.WrapContent

        // Keep the glyphs' aspect ratio; a zero-sized side yields zero
        when {
            wWrap && hWrap -> {
                measuredHeight = heightify(glyphs.height)
                measuredWidth = widthify(if (glyphs.height != 0.0) measuredHeight * glyphs.width / glyphs.height else 0.0)
            }
            wWrap -> measuredWidth = widthify(if (glyphs.height != 0.0) measuredHeight * glyphs.width / glyphs.height else 0.0)
            hWrap -> measuredHeight = heightify(if (glyphs.width != 0.0) measuredWidth * glyphs.height / glyphs.width else 0.0)
        }
    }

    override fun onDraw(canvas: GlCanvas) {
        // Converts glyph units to view size times canvas.scale; e.g. w 200 over glyph width 50 at
        // scale 1 gives kw 4.
        val kw =  w / glyphs.width * canvas.scale
        val kh =  h / glyphs.height * canvas.scale

        glyphs.sprites.forEach {
            canvas.draw(
                x = x + it.dx * kw,
                y = y + it.dy * kh,
                w = it.w * kw,
                h = it.h * kh,
                it.src
            )
        }
    }

    override fun toString(): String = "[${glyphs.name}], ${super.toString()}"
}
