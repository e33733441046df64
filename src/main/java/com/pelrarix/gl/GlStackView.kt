package com.pelrarix.gl

import kotlin.math.max

/**
 * Дочерние элементы помещаются вертикальной стопкой. По умолчанию hSpec = MatchParent.
 */
class GlStackView : GlView() {
    /**
     * CENTER centres the column on newY. ODD spreads the children from the top edge to the bottom
     * with equal gaps. DOWN packs them against the bottom edge.
     */
    enum class Gravity { CENTER, ODD, DOWN }

    var gravity = Gravity.CENTER

    init {
        // A stack fills its parent's height unless this is overridden.
        hSpec = GlMeasureSpec.MatchParent
    }

    /**
     * В минимальную ширину записываем максимальную из минимальных ширин дочерних view,
     * а в минимальную высоту - суммарную высоту. Для стопок width = wrapContent - это всегда
     * максимальная дочерняя ширина, выходит, с минимальной шириной всё равно.
     */
    override fun addChildren(newChildren: List<GlView>): Int {
        // minWidth only grows to the widest child. minHeight keeps adding heights plus vertical
        // margins on every call.
        var newMinWidth = 0.0
        var newMinHeight = 0.0
        newChildren.forEach { child ->
            newMinWidth = max(newMinWidth, child.minWidth)
            newMinHeight += child.minHeight + (child.topMargin + child.bottomMargin)
        }
        minWidth = max(minWidth, newMinWidth)
        minHeight += newMinHeight
        return super.addChildren(newChildren)
    }

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)
        val wrapW = wSpec is GlMeasureSpec.WrapContent
        val wrapH = hSpec is GlMeasureSpec.WrapContent
        // Сразу измеряем все дочерние размеры.
        children.forEach { child ->
            child.measure(
                wSpec = child.wSpec,
                hSpec = if (wrapH) GlMeasureSpec.WrapContent else child.hSpec
            )
        }
        // Если нужно, вычисляем измеренную ширину
        if (wrapW) {
            // With no children this is the stack's own margins only.
            measuredWidth =
                leftRightMargins + (children.map { child -> child.measuredWidth + child.leftRightMargins }
                    .maxOrNull() ?: 0.0)
        }
        // Если нужно, вычисляем измеренную высоту
        if (wrapH) {
            measuredHeight = topBottomMargins + children.fold(0.0) { acc, child ->
                acc + child.measuredHeight + child.topBottomMargins
            }
        }
    }

    /**
     * The centre of the stack is x and y. Each child is centred horizontally on newX. The y value
     * falls from child to child, so the first child sits at the top.
     */
    override fun onLayout(newX: Double, newY: Double, newWidth: Double, newHeight: Double) {
        super.onLayout(newX, newY, newWidth, newHeight)
        // Если дочерних элементов нет, то и размещать нечего.
        if (children.isNotEmpty()) {
            // Перемеряем дочерние элементы: MatchParent по высоте заменяем на WrapContent,
            // попутно вычисляем суммарную высоту
            val childrenHeight = children.onEach { child ->
                child.measure(
                    wSpec = child.wSpec,
                    hSpec = if (child.hSpec == GlMeasureSpec.MatchParent) GlMeasureSpec.WrapContent else child.hSpec
                )
            }.fold(0.0) { acc, child ->
                acc + child.measuredHeight + child.topBottomMargins
            }
            // Высота без собственных отступов
            val marginedHeight = newHeight - topBottomMargins
            // Рассчитываем оставшуюся количество пространства
            val remainingHeight = marginedHeight - childrenHeight
            // A column taller than the space gives no negative gap in ODD.
            val actualRemainingHeight = if (remainingHeight < 0.0) 0.0 else remainingHeight

            // Теперь нужно пройтись по дочерним элементам и разместить их.
            when (gravity) {
                Gravity.CENTER -> {
                    // Example: newY = 0 and two children of 10 with no margins gives centres 5 and
                    // -5.
                    var currentY = newY + childrenHeight / 2.0
                    children.forEach { child ->
                        currentY -= child.topMargin
                        child.layout(
                            x = newX,
                            y = currentY - child.measuredHeight / 2.0,
                            w = child.measuredWidth,
                            h = child.measuredHeight,
                        )
                        currentY -= child.measuredHeight + child.bottomMargin
                    }
                }
                Gravity.ODD -> {
                    if (children.size == 1) {
                        // Если один дочерний элемент, то его можно сразу разместить по всей высоте,
                        // измерив его либо высотой своего измерения, либо растягиванием по всей высоте,
                        // в зависимости от того, какой spec получен.
                        children.first().apply {
                            // A lone child is centred on the stack. If its height spec is
                            // MatchParent it gets the whole height left after margins.
                            layout(
                                x = newX,
                                y = newY,
                                w = measuredWidth,
                                h = if (hSpec == GlMeasureSpec.MatchParent) marginedHeight else measuredHeight,
                            )
                        }
                    } else {
                        // Если больше одного элемента, распределяем их по всей доступной высоте от начала
                        // до конца с равными промежутками.
                        val addSpacing = actualRemainingHeight / (children.size - 1)
                        // Start at the top edge. children.size is at least 2 here, so the divisor
                        // is at least 1.
                        var currentY = newY + marginedHeight / 2.0
                        children.forEach { child ->
                            currentY -= child.topMargin
                            child.layout(
                                x = newX,
                                y = currentY - child.measuredHeight / 2.0,
                                w = child.measuredWidth,
                                h = child.measuredHeight,
                            )
                            currentY -= child.measuredHeight + child.bottomMargin + addSpacing
                        }
                    }
                }
                Gravity.DOWN -> {
                    // Example: newY = 0, height 100, and children totalling 20 start at -30. The
                    // last child then ends at -50, the bottom edge.
                    var currentY = newY - marginedHeight / 2.0 + childrenHeight
                    children.forEach { child ->
                        currentY -= child.topMargin
                        child.layout(
                            x = newX,
                            y = currentY - child.measuredHeight / 2.0,
                            w = child.measuredWidth,
                            h = child.measuredHeight
                        )
                        currentY -= child.measuredHeight + child.bottomMargin
                    }
                }
            }
        }
    }
}
