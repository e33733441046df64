package com.pelrarix.gl

import com.pelrarix.game.RawTouchEvent
import kotlin.math.max
import kotlin.math.min

abstract class GlView {

    /**
     * Each change first runs block, then asks for layout. Setting an equal value does neither.
     */
    fun <T> layoutable(initialValue: T, block: (T) -> Unit = {}) = reactive(initialValue) {
        block(it)
        requestLayout()
    }

    /** In order to call multiple layout-related methods, run them
     * in this block to defer the layout.
     * Request layout to complete the request layout after.
     */
    protected fun layoutAfter(block: () -> Unit) {
        // The flag silences requestLayout from every setter inside block, so the batch causes one
        // layout instead of one per property.
        isLayoutRequested = true
        block()
        isLayoutRequested = false
        requestLayout()
    }

    var wSpec: GlMeasureSpec by layoutable(GlMeasureSpec.WrapContent)

    var hSpec: GlMeasureSpec by layoutable(GlMeasureSpec.WrapContent)

    var measuredWidth = 0.0
    var measuredHeight = 0.0

    protected val children = ArrayList<GlView>()

    var parent: GlView? = null
        internal set

    var x = 0.0
    var y = 0.0
    var w: Double = 0.0
        protected set
    var h = 0.0
        protected set

    var minWidth: Double by layoutable(0.0) {
        // The current size is clamped before the layout request, so w never stays below the new
        // minimum.
        if (it > w) w = it
    }
    var minHeight: Double by layoutable(0.0) {
        if (it > h) h = it
    }
    var maxWidth: Double by layoutable(Double.MAX_VALUE) {
        if (it < w) w = it
    }
    var maxHeight: Double by layoutable(Double.MAX_VALUE) {
        if (it < h) h = it
    }
    /**
     * When the bounds conflict, minWidth wins. Example: min 10, max 50 gives 80 → 50 and 5 → 10.
     */
    protected fun widthify(width: Double) = max(minWidth, minOf(maxWidth, width))
    protected fun heightify(height: Double) = max(minHeight, min(maxHeight, height))


    /**
     * x and y are the centre, and y grows upward, so top is y + h/2. Example: x=100, w=40 gives
     * left 80 and right 120.
     */
    val left: Double get() = x - w / 2
    val right: Double get() = x + w / 2
    val top: Double get() = y + h / 2
    val bottom: Double get() = y - h / 2

    var leftMargin: Double by layoutable(0.0)
    var rightMargin: Double by layoutable(0.0)
    var topMargin: Double by layoutable(0.0)
    var bottomMargin: Double by layoutable(0.0)

    val topBottomMargins get() = topMargin + bottomMargin
    /**
     * Reads the sum of both margins; assigning sets each of them, as setLeftRightMargins does.
     */
    var leftRightMargins
        get() = leftMargin + rightMargin
        @JvmName("assignLeftRightMargins") set(value) = setLeftRightMargins(value)
    /**
     * Reads the left margin; assigning sets all four, as setMargins does.
     */
    var margins
        get() = leftMargin
        @JvmName("assignMargins") set(value) = setMargins(value)

    fun setMargins(value: Double) {
        isLayoutRequested = true
        leftMargin = value
        rightMargin = value
        topMargin = value
        bottomMargin = value
        isLayoutRequested = false
        requestLayout()
    }
    fun setLeftRightMargins(value: Double) {
        isLayoutRequested = true
        leftMargin = value
        rightMargin = value
        isLayoutRequested = false
        requestLayout()
    }

    fun setMaxWidthHeight(value: Double) {
        isLayoutRequested = true
        maxWidth = value
        maxHeight = value
        isLayoutRequested = false
        requestLayout()
    }

    fun setWidthHeight(wh: GlMeasureSpec) {
        isLayoutRequested = true
        wSpec = wh
        hSpec = wh
        isLayoutRequested = false
        requestLayout()
    }

    fun setAbsolutePosition(x: Double, y: Double) {
        isLayoutRequested = true
        this.x  = x
        this.y = y
        isLayoutRequested = false
        requestLayout()
    }

    fun setAbsolutePosition(x: Double, y: Double, w: Double, h: Double) {
        isLayoutRequested = true
        this.x  = x
        this.y = y
        this.w  = w
        this.h = h
        // The size is pinned as an exact spec too, so a later measure keeps w and h.
        wSpec = GlMeasureSpec.ExactSize(w)
        hSpec = GlMeasureSpec.ExactSize(h)
        isLayoutRequested = false
        requestLayout()
    }

    fun scaleByWidth(newWidth: Double) {
        isLayoutRequested = true
        wSpec  = GlMeasureSpec.ExactSize(newWidth)
        // Only the width is fixed. The height comes from the content.
        hSpec = GlMeasureSpec.WrapContent
        isLayoutRequested = false
        requestLayout()
    }
    fun scaleByHeight(newHeight: Double) {
        isLayoutRequested = true
        wSpec  = GlMeasureSpec.WrapContent
        hSpec = GlMeasureSpec.ExactSize(newHeight)
        isLayoutRequested = false
        requestLayout()
    }

    // Pairs of (wSpec, hSpec)
    fun measure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) = onMeasure(wSpec, hSpec)

    /**
     * Upon return, the [measuredWidth] and [measuredHeight] of
     * this view must be set.
     * For WrapContent nothing is done here; subviews shall override this
     * and do the appropriate action.
     */
    protected open fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        // MatchParent needs a parent, or parent!! throws. WrapContent leaves the measured values
        // untouched.
        if (wSpec == GlMeasureSpec.MatchParent) {
            // As default, we measure based on the parent's width only.
            measuredWidth = widthify(parent!!.w)
        } else if (wSpec is GlMeasureSpec.ExactSize) {
            measuredWidth = widthify(wSpec.value)
        }

        if (hSpec == GlMeasureSpec.MatchParent) {
            measuredHeight = heightify(parent!!.h)
        } else if (hSpec is GlMeasureSpec.ExactSize) {
            measuredHeight = heightify(hSpec.value)
        }
    }

    fun layout(x: Double, y: Double, w: Double, h: Double) {
        // Property changes made inside onLayout must not start another layout of this view.
        isLayoutRequested = true
        onLayout(x, y, w, h)
        isLayoutRequested = false
    }

    protected var isLayoutRequested = false

    /**
     * Upon return, this [GlView] and all its children must be
     * positioned at the correct location and size.
     * @param newX the x position of the center of the view.
     * @param newY the y position of the center of the view.
     * @param newWidth the width of the view.
     * @param newHeight the height of the view.
     */
    protected open fun onLayout(newX: Double, newY: Double, newWidth: Double, newHeight: Double) {
        x = newX
        y = newY
        w = newWidth
        h = newHeight
    }

    /** By calling this, the parent of the view re-layout itself and its children. */
    fun requestLayout() {
        // With no parent this view is the root and lays itself out again with its current bounds.
        if (!isLayoutRequested) {
            val parent = parent
            if (parent != null) {
                parent.requestLayout()
            } else {
                layout(x, y, w, h)
            }
        }
    }

    var isVisible = true

    /**
     * @return index of the last added child in the list
     */
    open fun addChildren(newChildren: List<GlView>): Int {
        isLayoutRequested = true
        // Parents are set before the list changes, so the one requestLayout below reaches the
        // root.
        newChildren.forEach { it.parent = this }
        children += newChildren
        isLayoutRequested = false
        requestLayout()
        // With an empty list this is the last existing index, or -1 if there are no children.
        return children.size - 1
    }

    fun addChild(child: GlView) = addChildren(listOf(child))

    fun replaceChild(index: Int, newChild: GlView) {
        // Indices at or past the end are ignored. A negative index makes the list throw.
        if (index < children.size) {
            children[index].parent = null
            newChild.parent = this
            children[index] = newChild
            requestLayout()
        }
    }

    fun removeChild(child: GlView): Boolean {
        val removed = children.remove(child)
        if (removed) requestLayout()
        return removed
    }

    // To be overridden by subviews
    open fun onDraw(canvas: GlCanvas) {
        children.forEach {
            // A hidden child's whole subtree is skipped.
            if (it.isVisible)
                it.onDraw(canvas)
        }
    }

    /**
     * Edges count as inside.
     */
    fun RawTouchEvent.inside(v: GlView) =
        (this.x in v.left..v.right) &&
                (this.y in v.bottom..v.top)

    open fun onRawTouch(touch: RawTouchEvent) {
        // Every child gets an event, visible or not. Children the point misses get CANCEL, so they
        // can end a gesture.
        children.forEach { it.onRawTouch(
            if (touch.inside(it)) touch
            else RawTouchEvent.CANCEL
        ) }
    }

    override fun toString(): String {
        return super.toString() +
                "(x=${"%.0f~".format(x)}, y=${"%.0f~".format(y)}, " +
                "w=${"%.0f~".format(w)}, h=${"%.0f~".format(h)})"
    }
}
