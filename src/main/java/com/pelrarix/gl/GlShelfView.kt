package com.pelrarix.gl

import kotlin.math.max

/**
 * Дочерние элементы размещаются горизонтальным рядом. По умолчанию wSpec = MatchParent.
 */
class GlShelfView : GlView() {
    /**
     * CENTER packs the children around newX. ODD spreads them edge to edge with equal gaps. LEFT
     * and RIGHT pack them against one edge of the width left after the shelf's own margins.
     */
    enum class Gravity { CENTER, ODD, LEFT, RIGHT }

    /**
     * Setting it only stores the value. The new gravity takes effect on the next layout.
     */
    var gravity = Gravity.CENTER

    init {
        // A shelf fills its parent's width unless this is overridden.
        wSpec = GlMeasureSpec.MatchParent
    }

    /**
     * Кладём в минимальную ширину сумму дочерних вьюшек,
     * в минимальную высоту - максимальную дочернюю высоту
     */
    override fun addChildren(newChildren: List<GlView>): Int {
        // Each call adds the new children's widths and margins to minWidth, so batches add up. The
        // same view added twice is counted twice. minHeight is only ever raised.
        var maxHeight = 0.0
        var sumWidth = 0.0
        newChildren.forEach { child ->
            maxHeight = max(maxHeight, child.minHeight)
            sumWidth += child.minWidth + child.leftRightMargins
        }
        if (maxHeight > minHeight) {
            minHeight = maxHeight
        }
        minWidth += sumWidth
        return super.addChildren(newChildren)
    }

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)
        val wrapW = wSpec is GlMeasureSpec.WrapContent
        val wrapH = hSpec is GlMeasureSpec.WrapContent
        // Сразу измеряем все дочерние размеры.
        children.forEach { child ->
            // Если для нашего view указан wrap content, то для всех
            // дочерних элементов ширина должна быть измерена изнутри
            // т.е. мы её будем определять суммированием их ширин.
            child.measure(
                wSpec = if (wrapW) GlMeasureSpec.WrapContent else child.wSpec,
                hSpec = child.hSpec
            )
        }
        // Если нужно, вычисляем измеренную ширину
        if (wrapW) {
            // Example: own margins 4 and two children of 20 with margins 2 each gives 4 + 22 + 22
            // = 48.
            val childrenMeasuredWidth = children.fold(0.0) { acc, child ->
                acc + child.measuredWidth + child.leftRightMargins
            }
            measuredWidth = leftRightMargins + childrenMeasuredWidth
        }
        // Если нужно, вычисляем измеренную высоту
        if (wrapH) {
            // With no children this is the shelf's own margins only.
            measuredHeight =
                topBottomMargins + (children.map { child -> child.measuredHeight + child.topBottomMargins }
                    .maxOrNull() ?: 0.0)
        }
    }

    /**
     * The x and y passed to layout are centres. Each child gets y = newY, so it is centred
     * vertically on the shelf and keeps its measured height.
     */
    override fun onLayout(newX: Double, newY: Double, newWidth: Double, newHeight: Double) {
        super.onLayout(newX, newY, newWidth, newHeight)
        // Если дочерних элементов нет, то и размещать нечего.
        if (children.isNotEmpty()) {
            // Перемеряем дочерние элементы: MatchParent по ширине заменяем на WrapContent,
            // попутно вычисляем суммарную ширину
            val childrenWidth = children.onEach { child ->
                    child.measure(
                        wSpec = if (child.wSpec == GlMeasureSpec.MatchParent) GlMeasureSpec.WrapContent else child.wSpec,
                        hSpec = child.hSpec
                    )
                }
                .fold(0.0) { acc, child -> acc + child.measuredWidth + child.leftRightMargins }
            // Ширина без собственных отступов
            val marginedWidth = newWidth - leftRightMargins
            // Рассчитываем оставшуюся количество пространства
            val remainingWidth = marginedWidth - childrenWidth
            // A row wider than the space gives no negative gap in ODD. The children then still run
            // past the edges.
            val actualRemainingWidth = if (remainingWidth < 0.0) 0.0 else remainingWidth

            // Теперь нужно пройтись по дочерним элементам и разместить их.
            when (gravity) {
                Gravity.CENTER -> {
                    // The remaining width is ignored here. Example: newX = 100 and two children of
                    // 20 with no margins gives centres 90 and 110.
                    var currentChildX = newX - childrenWidth / 2.0
                    children.forEach { child ->
                        currentChildX += child.leftMargin
                        child.layout(
                            x = currentChildX + child.measuredWidth / 2.0,
                            y = newY,
                            w = child.measuredWidth,
                            h = child.measuredHeight
                        )
                        currentChildX += child.measuredWidth + child.rightMargin
                    }
                }
                Gravity.ODD -> {
                    // A lone child is centred on newX. If its width spec is MatchParent it gets
                    // the whole width left after margins. Otherwise it keeps its measured width.
                    if (children.size == 1) {
                        // Если один дочерний элемент, то его можно сразу разместить по всей ширине,
                        // измерив его либо шириной своего измерения, либо растягиванием по всей ширине,
                        // в зависимости от того, какой spec получен.
                        children.first().apply {
                            layout(
                                x = newX,
                                y = newY,
                                w = if (wSpec == GlMeasureSpec.MatchParent) marginedWidth else measuredWidth,
                                h = measuredHeight
                            )
                        }
                    } else {
                        // Если больше одного элемента, распределяем их по всей доступной ширине от начала
                        // до конца с равными промежутками.
                        val addSpacing = actualRemainingWidth / (children.size - 1)
                        // Start at the left edge. children.size is at least 2 here, so the divisor
                        // is at least 1. Example: newX = 100, width 100, two children of 20: the
                        // gap is 60 and the children span 50..70 and 130..150.
                        var currentChildX = newX - marginedWidth / 2.0
                        children.forEach { child ->
                            currentChildX += child.leftMargin
                            child.layout(
                                x = currentChildX + child.measuredWidth / 2.0,
                                y = newY,
                                w = child.measuredWidth,
                                h = child.measuredHeight,
                            )
                            // Every child is followed by the gap, so the last child's right margin
                            // ends on the right edge.
                            currentChildX += child.measuredWidth + child.rightMargin + addSpacing
                        }
                    }
                }
                Gravity.LEFT -> {
                    // Start at the left edge. Any remaining width stays empty on the right.
                    var currentChildX = newX - marginedWidth / 2
                    children.forEach { child ->
                        currentChildX += child.leftMargin
                        child.layout(
                            x = currentChildX + child.measuredWidth / 2.0,
                            y = newY,
                            w = child.measuredWidth,
                            h = child.measuredHeight,
                        )
                        currentChildX += child.measuredWidth + child.rightMargin
                    }
                }
                Gravity.RIGHT -> {
                    // Start one row-width before the right edge, so the last child's right margin
                    // ends exactly on it.
                    var currentChildX = marginedWidth / 2 + newX - childrenWidth
                    children.forEach { child ->
                        currentChildX += child.leftMargin
                        child.layout(
                            x = currentChildX + child.measuredWidth / 2.0,
                            y = newY,
                            w = child.measuredWidth,
                            h = child.measuredHeight,
                        )
                        currentChildX += child.measuredWidth + child.rightMargin
                    }
                }
            }
        }
    }
}
