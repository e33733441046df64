/*
 * Gives every child the layout's full box and, on axes measured as wrap-content, sizes itself from
 * its children. The base measure runs first. Children are then measured with wrap-content on
 * wrapped axes and this view's exact measured size on the other axis. The wrapped size is taken
 * from each child's half-size plus margin on both sides of the centre.
 */
package com.pelrarix.gl

import kotlin.math.max
import kotlin.math.min

open class GlAbsoluteLayout : GlView() {
    override fun onLayout(newX: Double, newY: Double, newWidth: Double, newHeight: Double) {
        super.onLayout(newX, newY, newWidth, newHeight)

        // Each child is laid out with exactly the same box as this layout.
        children.forEach { it.layout(newX, newY, newWidth, newHeight) }
    }

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)

        val wWrap = wSpec is GlMeasureSpec.WrapContent
        val hWrap = hSpec is GlMeasureSpec.WrapContent

        // When neither axis wraps, children are not measured here and the base measurement stands.
        if (wWrap && hWrap) {
            children.forEach { it.measure(GlMeasureSpec.WrapContent, GlMeasureSpec.WrapContent) }
        } else if (wWrap) {
            children.forEach { it.measure(GlMeasureSpec.WrapContent, GlMeasureSpec.ExactSize(measuredHeight)) }
        } else if (hWrap) {
            children.forEach { it.measure(GlMeasureSpec.ExactSize(measuredWidth), GlMeasureSpec.WrapContent) }
        }

        // Children are centered, so the wrapped size spans the widest extent on each side
        if (wWrap) {
            var minLeft = 0.0
            var maxRight = 0.0

            children.forEach {
                minLeft = min(minLeft, -it.measuredWidth / 2 - it.leftMargin)
                maxRight = max(maxRight, it.measuredWidth / 2 + it.rightMargin)
            }

            // Both extents start at 0.0, so with no children the width is 0. For a 40-wide child
            // with left margin 4 and a 20-wide child with right margin 10: minLeft = -24, maxRight
            // = 20, width = 44.
            measuredWidth = maxRight - minLeft
        }
        if (hWrap) {
            var minBottom = 0.0
            var maxTop = 0.0

            children.forEach {
                minBottom = min(minBottom, -it.measuredHeight / 2 - it.bottomMargin)
                maxTop = max(maxTop, it.measuredHeight / 2 + it.topMargin)
            }

            measuredHeight = maxTop - minBottom
        }
    }
}
