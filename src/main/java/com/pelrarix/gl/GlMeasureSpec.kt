/*
 * Size rule for one view dimension: wrap content, match parent, or an exact value.
 */
package com.pelrarix.gl

sealed class GlMeasureSpec {
    object WrapContent : GlMeasureSpec()
    object MatchParent : GlMeasureSpec()
    data class ExactSize(val value: Double) : GlMeasureSpec()
}
