package com.pelrarix.gl

class GlSpriteGroupView(group: SpriteGroup) : GlView() {
    init {
        // The width is scaled to keep the group's aspect ratio. Example: a 40×20 group with a
        // measured height of 30 gets a width of 60. A zero group height gives width 0 instead of
        // dividing by zero.
        measuredHeight = heightify(group.height)
        measuredWidth = group.width * if (group.height == 0.0) 0.0 else measuredHeight / group.height
        // The default specs are fixed to this initial size.
        hSpec = GlMeasureSpec.ExactSize(measuredHeight)
        wSpec = GlMeasureSpec.ExactSize(measuredWidth)
    }

    var group: SpriteGroup by layoutable(group) { }

    /**
     * GlSpriteGroupView не может иметь дочерних элементов
     */
    override fun addChildren(newChildren: List<GlView>): Int =
        throw UnsupportedOperationException("SpriteGroupView must not have children")

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)
        val wWrap = wSpec is GlMeasureSpec.WrapContent
        val hWrap = hSpec is GlMeasureSpec.WrapContent
        // Если wrap у обоих, то высота берётся из размера группы, а ширина рассчитывается
        // исходя из соотношения сторон спрайта
        if (wWrap && hWrap) {
            measuredHeight = heightify(group.height)
            // widthify is applied only when both sides wrap.
            measuredWidth = widthify(group.width * if (group.height == 0.0) 0.0 else measuredHeight / group.height)
        } else if (wWrap) {
            // Если только высота задана, то ширина рассчитывается от неё
            measuredWidth = group.width * if (group.height == 0.0) 0.0 else measuredHeight / group.height
        } else if (hWrap) {
            // Аналогично, но только в другую сторону
            measuredHeight = group.height * if (group.width == 0.0) 0.0 else measuredWidth / group.width
        }
    }

    /**
     * The factors map group units to the view's size times canvas.scale. Each sprite's offset and
     * size are scaled with them from x and y.
     */
    override fun onDraw(canvas: GlCanvas) {
        // Коэффициенты масштабирования спрайтов по ширине и высоте
        val kw = w / group.width * canvas.scale
        val kh = h / group.height * canvas.scale
        for (sprite: Sprite in group.sprites) {
            canvas.draw(
                x = x + sprite.dx * kw,
                y = y + sprite.dy * kh,
                w = sprite.w * kw,
                h = sprite.h * kh,
                source = sprite.src,
                angle = sprite.angle
            )
        }
    }

    /**
     * The group name is put in front of the base description.
     */
    override fun toString(): String = "[${group.name}], ${super.toString()}"
}
