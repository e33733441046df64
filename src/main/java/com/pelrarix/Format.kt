/*
 * Produces fixed-decimal text with a trailing tilde, so 3.14159.fmt() gives "3.1~".
 */
package com.pelrarix

fun Double.fmt(digitsAfterDot: Int = 1): String = "%.${digitsAfterDot}f~".format(this)
