package com.pelrarix.gl

/**
 * Корневой контейнер с единственным дочерним элементом.
 */
class GlRootView : GlView() {
    /**
     * У корневого view должен быть один ребёнок, с которым мы размещаем
     * и измеряем всё остальное.
     */
    override fun addChildren(newChildren: List<GlView>): Int {
        // The root takes exactly one child in a single call. A second call, or a list that is not
        // exactly one view, throws IllegalArgumentException.
        require(children.isEmpty() && newChildren.size == 1) { "root view must contain the only child" }
        return super.addChildren(newChildren)
    }

    /**
     * При размещении все дочерние элементы размещаются аналогично
     */
    override fun onLayout(newX: Double, newY: Double, newWidth: Double, newHeight: Double) {
        super.onLayout(newX, newY, newWidth, newHeight)
        // The child gets the root's whole rectangle.
        children.forEach { child ->
            child.layout(newX, newY, newWidth, newHeight)
        }
    }
}
